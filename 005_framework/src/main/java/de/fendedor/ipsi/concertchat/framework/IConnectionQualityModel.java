package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.concertchat.model.ChannelQualityListener;

/**
 * A simple interface which provides a method for determine the current
 * connection quality.
 */
public interface IConnectionQualityModel
{


    /**
     * Registers a listener for channel quality changes. What the listener is told, and when, is up
     * to the implementation.
     */
    public void addChannelQualityListener(ChannelQualityListener listener);


    /**
     * Removes a listener that was added before.
     */
    public void removeChannelQualityListener(ChannelQualityListener listener);


    /**
     * Returns the current quality of the connection between client and channel-
     * server.
     * 
     * @return current quality
     */
    public int getCurrentQuality();

    /**
     * Sets the current quality.
     * 
     * @param quality
     */
    public void setQuality(int quality);
}

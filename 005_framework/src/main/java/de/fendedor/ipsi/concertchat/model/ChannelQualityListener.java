package de.fendedor.ipsi.concertchat.model;

/**
 * Told when the quality of the connection changed.
 */
public interface ChannelQualityListener
{

    public void channelQualityChanged(int quality);
}

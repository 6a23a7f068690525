/*
 * Stores one int quality and pushes each new value to the registered ChannelQualityListeners. The
 * object's lock guards the listener list, while notification runs outside it.
 */
package de.fendedor.ipsi.concertchat.persistency;

import de.fendedor.ipsi.concertchat.framework.IConnectionQualityModel;
import de.fendedor.ipsi.concertchat.model.ChannelQualityListener;

import java.util.ArrayList;

/**
 * Holds the connection quality and tells its listeners of every change.
 */
public class ConnectionQualityModel implements IConnectionQualityModel
{

    private int quality;

    private ArrayList listeners = new ArrayList();

    public ConnectionQualityModel()
    {
        super();
    }

    public synchronized void addChannelQualityListener(ChannelQualityListener listener)
    {
        listeners.add(listener);
    }

    public synchronized void removeChannelQualityListener(ChannelQualityListener listener)
    {
        listeners.remove(listener);
    }

    public int getCurrentQuality()
    {
        return quality;
    }

    public void setQuality(int quality)
    {
        this.quality = quality;
        Object[] all;
        synchronized (this)
        {
            // Copying under the lock lets the listeners be called without holding it, so a
            // listener may add or remove listeners during the call without disturbing this loop.
            all = listeners.toArray();
        }
        for (int i = 0; i < all.length; i++)
        {
            ((ChannelQualityListener) all[i]).channelQualityChanged(quality);
        }
    }
}

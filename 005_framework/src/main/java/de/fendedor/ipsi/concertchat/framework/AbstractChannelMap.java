package de.fendedor.ipsi.concertchat.framework;

import de.fendedor.ipsi.concertchat.persistency.AbstractPersistentChannel;
import de.fendedor.ipsi.concertchat.persistency.DefaultPersistentChannel;
import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.utils.Log;

import java.util.HashMap;

/**
 * All messages received will be forwarded to this class - this
 * class has to serialize them so that it's consistent throughout
 * the system.
 * 
 */
public abstract class AbstractChannelMap
{

    /**
     * Process-wide instance. It is null until setChannelMap is called; FenvenixClientConnection sets
     * it in its constructor.
     */
    private static AbstractChannelMap channelMap;

    public static AbstractChannelMap getChannelMap()
    {
        return channelMap;
    }


    public static void setChannelMap(AbstractChannelMap channelMap)
    {
        AbstractChannelMap.channelMap = channelMap;
    }

    /**
     * Maps each channel ID to its AbstractChannel. A channel registered under an ID that is
     * already present replaces the earlier one.
     */
    private HashMap idToChannelMap;

    protected AbstractChannelMap()
    {
        super();
        idToChannelMap = new HashMap();
    }

    /**
     * Registers a channel so that incoming messages can be passed to it.
     */
    public void registerChannel(AbstractChannel channel)
    {
        // Keyed by the channel's own ID, so that ID has to be set before the channel is
        // registered.
        idToChannelMap.put(channel.getChannelID(), channel);
    }

    /**
     * Removes a channel from the list of listeniable channels - you use
     * this to leave a channel.
     */
    public void deregisterChannel(String channelID)
    {
        idToChannelMap.remove(channelID);
    }

    protected AbstractChannel getChannel(String channelID)
    {
        return (AbstractChannel) idToChannelMap.get(channelID);
    }

    /**
     * Returns the channel with the given ID; if it isn't registered yet, it is
     * created, registered and a join message is sent.
     * 
     * @param channelID
     *            the ID of the channel to join
     * @param isPersistentChannel
     *            whether a persistent channel should be created
     */
    public AbstractChannel tryToJoin(String channelID, boolean isPersistentChannel)
    {

        // A channel that is already registered is returned as it is, even while its join is still
        // pending, so no second join message is sent for it.
        AbstractChannel channel = getChannel(channelID);
        if (channel == null)
        {
            if (isPersistentChannel)
            {
                channel = new DefaultPersistentChannel(channelID);
            }
            else
            {
                channel = new DefaultChannel(channelID);
            }
            // Registered before the join message goes out, so that channelJoined can find the
            // channel when the acknowledgement arrives.
            registerChannel(channel);
            sendChannelJoinMessage(channelID, isPersistentChannel);
        }

        return channel;
    }

    protected abstract void sendChannelJoinMessage(String channelID, boolean isPersistent);

    /**
     * This method is used by the ClientConnection to pass incoming messages
     */
    public void messageReceived(String channelID, MessageContainer message)
    {
        // Messages for channels that are not registered, or no longer registered, are only logged
        // and then dropped.
        AbstractChannel channel = getChannel(channelID);
        if (channel != null)
        {
            channel.fireMessageEvent(message);
        }
        else
        {
            Log.debug("Received a message ("
                    + message
                    + "), but there is no channel: "
                    + channelID);
        }
    }

    /**
     * Passes the answer to the channel registered under the ID as an AbstractPersistentChannel.
     * Unknown IDs are only logged.
     */
    public void historyAnswerReceived(String channelID, HistoryAnswer answer)
    {
        AbstractChannel channel = getChannel(channelID);
        if (channel != null)
        {
            ((AbstractPersistentChannel) channel).answerReceived(answer);
        }
        else
        {
            Log.debug("Received a history answer ("
                    + answer
                    + "), but there is no channel: "
                    + channelID);
        }
    }

    /**
     * This is to be called by the implementation of
     * {@link #sendChannelJoinMessage(String, boolean)}.
     * The implementation should receive a join acknowledgement from the server
     * and call this method in order to do stuff (and then marks the channel as
     * joined)
     * 
     * @param channelID
     *            the channel to join to
     * @param success
     *            if the join was successful
     * @param lastMessage
     *            the last message - e.g. important parameters for the channel
     *            -
     *            can be null
     */
    public void channelJoined(String channelID, boolean success, MessageContainer lastMessage)
    {
        AbstractChannel channel = getChannel(channelID);

        if (channel != null)
        {
            if (success)
            {
                // Marked joined before the last message is fired, so listeners already see a
                // joined channel.
                channel.setJoined(true);

                if (lastMessage != null)
                {
                    channel.fireMessageEvent(lastMessage);
                }
            }
            else
            {
                // A failed join removes the channel, so the next tryToJoin creates a fresh one and
                // sends a new join message.
                deregisterChannel(channelID);
                Log.debug("Couldn't connect to channel "
                        + channelID);
            }
        }
        else
        {
            Log.debug("Received a join, but there is no channel: "
                    + channelID);
        }
    }

}

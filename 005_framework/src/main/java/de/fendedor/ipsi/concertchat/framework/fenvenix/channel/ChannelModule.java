/*
 * Receives from the client framework only the three message types its filter names. It routes each
 * one to the process-wide channel map, which it looks up again for every message. Channel messages
 * go to messageReceived under the container's own channel ID, join answers to channelJoined, and
 * history answers to historyAnswerReceived. A history answer without content is only logged at
 * debug level, and the channel map is not called.
 */
package de.fendedor.ipsi.concertchat.framework.fenvenix.channel;

import de.fendedor.ipsi.concertchat.framework.AbstractChannelMap;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.utils.Log;
import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypesFilter;

/**
 * The client plug-in "channel": passes channel messages, channel join answers
 * and history answers from the server to the channel map.
 */
public class ChannelModule extends AbstractClientModule
{

    protected IMessageFilter createMessageFilter()
    {
        // A type added here without a branch below would arrive and be dropped silently.
        return new MessageTypesFilter(new Class[] { ChannelMessage.class,
                ChannelJoinAckMsg.class, FenvenixHistoryAnswer.class });
    }

    public void messageReceived(IMessage message)
    {
        AbstractChannelMap channelMap = AbstractChannelMap.getChannelMap();
        if (message instanceof ChannelMessage)
        {
            MessageContainer container = ((ChannelMessage) message).getContainer();
            // The channel ID comes from the container, not from the wrapper message.
            channelMap.messageReceived(container.getChannelID(), container);
        }
        else if (message instanceof ChannelJoinAckMsg)
        {
            ChannelJoinAckMsg ack = (ChannelJoinAckMsg) message;
            channelMap.channelJoined(ack.getChannelID(), ack.isSuccess(), ack.getLatestMessage());
        }
        else if (message instanceof FenvenixHistoryAnswer)
        {
            FenvenixHistoryAnswer answer = (FenvenixHistoryAnswer) message;
            // A null answer marks a request the server could not answer.
            if (answer.getAnswer() == null)
            {
                Log.debug("The server could not answer a history request for "
                        + answer.getChannelID());
            }
            else
            {
                channelMap.historyAnswerReceived(answer.getChannelID(), answer.getAnswer());
            }
        }
    }
}

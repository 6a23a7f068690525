package de.fendedor.ipsi.concertchat.framework.fenvenix.channel;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * Base of the messages a client sends about channels: channel messages, history
 * requests and channel joins.
 */
public abstract class AbstractChannelMessage extends AbstractMessage
{
}

package de.fraunhofer.ipsi.agilo.common.connection;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/** 
 * This class represents a connection ping message.
 */
public class PingMessage extends AbstractMessage implements IConnectionMessage {
}

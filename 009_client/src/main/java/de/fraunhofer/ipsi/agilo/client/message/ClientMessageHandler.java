package de.fraunhofer.ipsi.agilo.client.message;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessageHandler;
import de.fraunhofer.ipsi.agilo.common.message.IMessageListener;
import de.fraunhofer.ipsi.agilo.common.message.IMessageQueue;
import de.fraunhofer.ipsi.agilo.common.message.MessageQueue;

/**
 * Message handler of a client connection. It routes the messages from the server to the client
 * modules in the order they arrive.
 */
public class ClientMessageHandler extends AbstractMessageHandler {

	/**
	 * @param clientSide	true for synchronous requests (always on the client)
	 * @param connection	the connection whose incoming messages are handled
	 */
	public ClientMessageHandler(boolean clientSide, IConnection connection) {
		super(clientSide);
	}

	protected IMessageQueue createMessageQueue() {
		return new MessageQueue();
	}

	/**
	 * Routing starts with the first subscriber. Until then the messages wait in the queue, so a
	 * message the server sends right after the handshake (e.g. a LicenseInvalidMessage) is not
	 * lost before the modules are started.
	 */
	public boolean subscribe(IMessageListener listener) {
		boolean subscribed = super.subscribe(listener);
		startRouting();
		return subscribed;
	}
}

package de.fraunhofer.ipsi.agilo.server.message;

import de.fraunhofer.ipsi.agilo.common.message.IMessageHandler;
import de.fraunhofer.ipsi.agilo.server.module.IServerModule;

/**
 * Message handler that is also a server module, registered under MODULE_NAME.
 */
public interface IServerMessageHandler extends IServerModule, IMessageHandler {

	/**
	 * Name of the module used for storing and retrieving.
	 */
	static final String MODULE_NAME = "MessageHandler";

	
}

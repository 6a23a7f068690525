package de.fraunhofer.ipsi.agilo.client.module;

import de.fraunhofer.ipsi.agilo.common.message.IMessageListener;
import de.fraunhofer.ipsi.agilo.common.module.IFenvenixModule;

/**
 * A module which runs on the client. It receives the messages from the server that its filter
 * accepts.
 */
public interface IClientModule extends IFenvenixModule, IMessageListener {

}

package de.fraunhofer.ipsi.agilo.client.module;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.module.AbstractFenvenixModule;

/**
 * An fenvenix client module. The client module registry hands it the connection to the server
 * before it is started and subscribes it to the connection's message handler.
 */
public abstract class AbstractClientModule extends AbstractFenvenixModule implements IClientModule {

	private IMessageFilter filter;

	/** The connection to the server, set by the registry */
	private IConnection connection;

	protected abstract IMessageFilter createMessageFilter();

	/** constant filter for the whole module */
	public final IMessageFilter getMessageFilter() {
		if (filter == null) {
			filter = createMessageFilter();
			Assert.isTrue(filter != null);
		}
		return filter;
	}

	/**
	 * Does nothing by default. Subclasses override it to handle the messages their filter accepts.
	 */
	public void messageReceived(IMessage message) {
		//override me if you like
	}

	/**
	 * @return the connection to the server, or null before the registry has one
	 */
	protected IConnection getConnection() {
		return connection;
	}

	void setConnection(IConnection connection) {
		this.connection = connection;
	}
}

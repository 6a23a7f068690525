/*
 * Base class for server modules that both receive and send messages. It supplies one message
 * filter for the whole module, built on first request and then reused. Its send helpers forward to
 * the client registry, which ModuleRegistry is asked for again on each call. sendResponse copies
 * the request's correlation ID and connection ID onto the response before handing it to sendBack,
 * so the reply is tied to the request it answers.
 */
package de.fraunhofer.ipsi.agilo.server.module;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IRequestResponseMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.Filters;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.util.ScopedKey;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;

public abstract class AbstractMessageModule extends AbstractServerModule implements IMessageModule {
    
    private static final ILogger log = LogFactory.getLogger(AbstractMessageModule.class);
    
	/**
	 * Filled lazily by getMessageFilter and never replaced afterwards.
	 */
	private IMessageFilter filter;

    protected AbstractMessageModule(){
        super();
    }
    
    public void recoveryFinished(String sessionID){
        //override me if you like
    }
    
	/**
	 * Factory hook that getMessageFilter calls at most once while it returns non-null; the default
	 * filter is Filters.ALL_FILTER, and subclasses override this to narrow it.
	 */
	protected IMessageFilter createMessageFilter() {
		return Filters.ALL_FILTER;
	}
	
	/** constant filter for the whole module*/
	public final IMessageFilter getMessageFilter() {
		// The first call builds the filter and asserts that it is not null; later calls return the
		// cached value.
		if (filter == null) {
			filter = createMessageFilter();
            Assert.isTrue(this.filter != null);
		}
		return filter;
	}
	
	/**
	 * Addresses the message to a ScopedKey made from the scope and the client group name.
	 */
	protected void send(String scope, String clientGroupName, IMessage message){
		this.getRegistry().send(new ScopedKey(scope, clientGroupName), message);
	}
	
    protected void broadcast(IMessage message){
        this.getRegistry().broadcast(message);
    }

    protected void broadcastToAll(IMessage message){
        this.getRegistry().broadcastToAll(message);
    }

	protected void sendBack(IMessage response){
		this.getRegistry().sendBack(response);
	}
    
    /**
     * Same as sendResponse; this overload is picked when both arguments are request/response
     * messages.
     */
    protected void sendBack(IRequestResponseMessage response, IRequestResponseMessage request) {
        sendResponse(response, request);
    }

    /**
     * The request must already carry a correlation ID.
     */
    protected void sendResponse(IRequestResponseMessage response, IRequestResponseMessage request) {
        Assert.isTrue(request.getRequestResponseID() != null,
                "request.getRequestResponseID() must have been set");
        response.setRequestResponseID(request.getRequestResponseID());
        response.setConnectionID(request.getConnectionID());
        sendBack(response);
    }

	/**
	 * Throws AssertionError, after logging a fatal message, if ModuleRegistry yields no registry.
	 */
	private IClientRegistry getRegistry(){
		IClientRegistry registry = ModuleRegistry.getClientRegistry();
		if(registry == null){
			log.fatal("There is no ClientRegistry module registered. Unable to send any messages");
			throw new AssertionError("No ClientRegistry module registered");
		}
		return registry;
	}
}

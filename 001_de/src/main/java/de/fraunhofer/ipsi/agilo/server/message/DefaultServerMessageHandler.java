/*
 * Server module that wraps an inner AbstractMessageHandler and forwards the message-handler calls
 * to it. The inner handler is built in the constructor, and its queue type comes from the module's
 * configuration. doStartup subscribes any listeners that were held back, applies the configured
 * priority and starts routing; doShutdown stops routing. When a listener throws while handling a
 * message, the throwable becomes a bug report message that is fed back through the same handler.
 * Synchronous request-response sending is rejected by both the wrapper and the inner handler.
 */
package de.fraunhofer.ipsi.agilo.server.message;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.debug.BugReport;
import de.fraunhofer.ipsi.agilo.common.debug.BugReportFactory;
import de.fraunhofer.ipsi.agilo.common.debug.SubmitBugReportMessage;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessageHandler;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IMessageHandler;
import de.fraunhofer.ipsi.agilo.common.message.IMessageListener;
import de.fraunhofer.ipsi.agilo.common.message.IMessageQueue;
import de.fraunhofer.ipsi.agilo.common.message.IRequestResponseMessage;
import de.fraunhofer.ipsi.agilo.common.message.MessagePriorityQueue;
import de.fraunhofer.ipsi.agilo.common.message.MessageQueue;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule;

import java.util.HashSet;
import java.util.Iterator;

public class DefaultServerMessageHandler extends AbstractServerModule 
							implements IServerMessageHandler {

	private final static ILogger log = LogFactory.getLogger(DefaultServerMessageHandler.class);
	/** delegate/facade */
	private IMessageHandler messageHandler;
	/** IMessageListeners that has been added before doStartup was called */
	private HashSet subscribedListeners = new HashSet();
	
	/**
	 * Builds the delegate eagerly, so messageHandler is normally non-null from here on; setup is
	 * called only when the delegate is an AbstractMessageHandler.
	 */
	public DefaultServerMessageHandler() {
		messageHandler = createMessageHandler();
		if (messageHandler instanceof AbstractMessageHandler)
		((AbstractMessageHandler)messageHandler).setup();
	}
	
	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule#doStartup()
	 */
	protected void doStartup() throws Exception {
		//subscribe all IMessageListeners that have been added before
		synchronized (this) {
			// Drains the listeners that subscribe stored while messageHandler was null. It holds
			// the same lock as subscribe and unsubscribe, so no listener is added or removed
			// during the drain.
			for (Iterator listenerIt = subscribedListeners.iterator(); listenerIt.hasNext();) {
				IMessageListener listener = (IMessageListener)listenerIt.next();
				messageHandler.subscribe(listener);
				// Removing through the iterator empties the set as it goes without a
				// ConcurrentModificationException.
				listenerIt.remove();
			}
		}
		
		// Priority comes from the module property priority and defaults to 5; it is applied before
		// routing starts, after all pending listeners are subscribed.
		setPriority(getPriorityFromConfiguration());
		startRouting();
	}
	
	protected IMessageHandler createMessageHandler() {
		return new AbstractMessageHandler(false) {

			protected IMessageQueue createMessageQueue() {
				return createMessageQueueFromConfiguration();
			}
			
			public IRequestResponseMessage sendSyncMessage(
					IRequestResponseMessage message, IConnection connection) 
					{
				throw new UnsupportedOperationException("Sending synchronous " +
						"messages not supported on server side");
			}
			
			/* (non-Javadoc)
			 * @see de.fraunhofer.ipsi.agilo.common.message.AbstractMessageHandler#handleThrowable(de.fraunhofer.ipsi.agilo.common.message.IMessage, de.fraunhofer.ipsi.agilo.common.message.IMessageListener, java.lang.Throwable)
			 */
			protected void handleThrowable(IMessage message, IMessageListener listener,
					Throwable t) {
				// The default handling runs first, and only then is the bug report raised.
				super.handleThrowable(message, listener, t);
				
				// a failing bug report is not reported again, which would loop forever
				if (message instanceof SubmitBugReportMessage)
					return;

				// report the throwable as a bug report message
				BugReport report = BugReportFactory.createFromMessage(Thread.currentThread(), message, listener, t);
				SubmitBugReportMessage msg = new SubmitBugReportMessage(report);
				msg.setID(0L);
				// The report enters through this handler's own handleIncomingMessage, the same
				// entry point used for any other message.
				handleIncomingMessage(msg);
			}
		};
	}

	/**
	 * Reads queueType without regard to case: unset or PRIORITY_QUEUE gives a
	 * MessagePriorityQueue, and FIFO_QUEUE (for example fifo_queue) gives a plain MessageQueue.
	 * Any other value is logged and falls back to the priority queue.
	 */
	protected IMessageQueue createMessageQueueFromConfiguration() {
		String queueType = SystemProperties.getProperty(getProperties(), "queueType",	
				"PRIORITY_QUEUE");
		if (queueType.equalsIgnoreCase("PRIORITY_QUEUE")) {
			log.debug("Using PriorityQueue for message processing");
			return new MessagePriorityQueue();

		} else if (queueType.equalsIgnoreCase("FIFO_QUEUE")) {
			log.debug("Using plain MessageQueue for message processing");
			return  new MessageQueue();

		} else {
			log.warn("Unknown queueType: " + queueType +
					". Using default: PRIORITY_QUEUE");
			return new MessagePriorityQueue();
		}

	}
	
	private int getPriorityFromConfiguration() {
		return SystemProperties.getIntProperty(getProperties(), "priority",
			5);
	}

	/**
	 * Routing is stopped only after the base class shutdown has run.
	 */
	protected void doShutdown() {
		super.doShutdown();
		
		stopRouting();
	}

	/** delegates all method calls to message handler */
	public void startRouting() {
		messageHandler.startRouting();
	}
	
	public void stopRouting() {
		messageHandler.stopRouting();
	}

	/**
	 * While the delegate is null, this returns the result of adding to the pending set; otherwise
	 * it returns whatever the delegate's subscribe returns.
	 */
	public synchronized boolean subscribe(IMessageListener listener) {
		if (messageHandler == null)
			//delay subscription until messageHandler is initialised
			return subscribedListeners.add(listener);
		else
			return messageHandler.subscribe(listener);
	}

	/* (non-Javadoc)
	 * @see de.fraunhofer.ipsi.agilo.common.message.IMessageHandler#unsubscribe(de.fraunhofer.ipsi.agilo.common.message.IMessageListener)
	 */
	public synchronized boolean unsubscribe(IMessageListener listener) {
		if (messageHandler == null)
			return subscribedListeners.remove(listener);
		else
			return messageHandler.unsubscribe(listener);
	}

	public void handleIncomingMessage(IMessage message) {
		messageHandler.handleIncomingMessage(message);
	}

	public int getQueueLength() {
		return messageHandler.getQueueLength();
	}

	public void setPriority(int priority) {
		messageHandler.setPriority(priority);
	}

	/**
	 * Always throws, even though the other public handler methods forward to the delegate.
	 */
	public IRequestResponseMessage sendSyncMessage(
			IRequestResponseMessage message, IConnection conn) throws InterruptedException {
		throw new UnsupportedOperationException("Sending synchronous messages only allowed on client side");
	}

	public void interruptWaitingThreads() throws InterruptedException {
		messageHandler.interruptWaitingThreads();
	}
}

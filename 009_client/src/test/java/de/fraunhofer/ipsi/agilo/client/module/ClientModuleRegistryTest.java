/*
 * Checks that a registered module receives its messages across registry startup, shutdown and
 * restart. Messages enter through the handler of a connection that is never started, and the test
 * thread reads what the module got from a blocking queue. A message sent before startup must reach
 * the module first, in order. After shutdown the module must still be registered, and after a new
 * startup it must receive messages again.
 */
package de.fraunhofer.ipsi.agilo.client.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.agilo.client.connection.NIOConnectionToServer;
import de.fraunhofer.ipsi.agilo.common.license.LicenseInvalidMessage;
import de.fraunhofer.ipsi.agilo.common.marshalling.DefaultMarshaller;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IMessageHandler;
import de.fraunhofer.ipsi.agilo.common.message.LogoutMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ClientModuleRegistryTest {

	static class RecordingModule extends AbstractClientModule {
		/**
		 * Polling with a timeout lets the test wait for deliveries that may arrive on another
		 * thread, instead of failing at once on an empty queue.
		 */
		final BlockingQueue received = new LinkedBlockingQueue();

		protected IMessageFilter createMessageFilter() {
			return new MessageTypeFilter(LicenseInvalidMessage.class);
		}

		public void messageReceived(IMessage message) {
			// The cast relies on the filter from createMessageFilter passing only
			// LicenseInvalidMessage.
			received.add(((LicenseInvalidMessage) message).getReason());
		}
	}

	@Test
	public void modulesReceiveTheirMessagesAgainAfterARestart() throws Exception {
		ClientModuleRegistry registry = new ClientModuleRegistry();
		// never started: only its message handler is used
		NIOConnectionToServer connection = new NIOConnectionToServer("127.0.0.1", 1, registry, 1, 1, new DefaultMarshaller());
		registry.setConnection(connection);
		RecordingModule module = new RecordingModule();
		registry.registerModule("recorder", module, false);
		IMessageHandler handler = connection.getMessageHandler();

		// a message that arrives before any module subscribed waits for it
		handler.handleIncomingMessage(new LicenseInvalidMessage("early"));
		// Gives the handler time to take in the early message while no module is subscribed,
		// before startup adds the subscriber.
		Thread.sleep(200);
		registry.startup();
		assertTrue(module.isStarted());
		assertSame(connection, module.getConnection());
		// This message is not of the filtered type. Because the next poll expects "next" right
		// after "early", it must not reach the module's queue.
		handler.handleIncomingMessage(new LogoutMessage());
		handler.handleIncomingMessage(new LicenseInvalidMessage("next"));
		// Polling in this order checks that the early message is delivered before the one sent
		// after startup.
		assertEquals("early", module.received.poll(5, TimeUnit.SECONDS));
		assertEquals("next", module.received.poll(5, TimeUnit.SECONDS));

		// shutdown stops the module but keeps it registered
		registry.shutdown();
		assertFalse(module.isStarted());
		// Lookup by the registered name must return the same instance after shutdown.
		assertSame(module, registry.lookup("recorder"));

		registry.startup();
		assertTrue(module.isStarted());
		// Delivery after the second startup shows that startup subscribes the module again.
		handler.handleIncomingMessage(new LicenseInvalidMessage("after restart"));
		assertEquals("after restart", module.received.poll(5, TimeUnit.SECONDS));
	}
}

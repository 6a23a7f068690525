/*
 * Starts a TestClient against TestServer, a thread on a local port that serves each accepted
 * socket in turn: a ConnectRequest gets a ConnectResponse, a LogoutMessage a LogoutACKMessage, and
 * a RegistrationResponse is sent straight back as the echo that RecordingModule collects. Each
 * accepted socket gets the next connection ID, c1, c2 and so on, so a test can see when the client
 * has reconnected. The tests cover registering, reconnecting after the server drops the socket,
 * logging off, retrying a host that does not resolve, and delivery of the licence notice sent
 * right after the handshake.
 */
package de.fraunhofer.ipsi.agilo.client.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.agilo.client.connection.NIOConnectionToServer;
import de.fraunhofer.ipsi.agilo.client.license.LicenseModule;
import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectRequest;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectResponse;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.IConnectionMessage;
import de.fraunhofer.ipsi.agilo.common.license.LicenseInvalidMessage;
import de.fraunhofer.ipsi.agilo.common.marshalling.DefaultMarshaller;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.LogoutACKMessage;
import de.fraunhofer.ipsi.agilo.common.message.LogoutMessage;
import de.fraunhofer.ipsi.agilo.common.message.RegistrationResponse;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * Runs a client against a small server on 127.0.0.1 that speaks the server's side of the
 * protocol: handshake (a new connection ID per socket), echo, logout and, if asked, the notice
 * of an invalid licence right after the handshake. (The real server's acceptor is in 008_ipsi,
 * which depends on this module.)
 */
public class BasicClientTest {

	private TestServer server;
	private TestClient client = new TestClient();

	/** A client as applications write one: its modules in registerPlugins, then startClient */
	static class TestClient extends BasicClient {
		final RecordingModule recorder = new RecordingModule();
		final BlockingQueue reasons = new LinkedBlockingQueue();

		protected void registerPlugins() {
			registerPlugin("recorder", recorder);
		}

		protected LicenseModule createLicenseModule() {
			return new LicenseModule() {
				// Calls super first so the reason is still logged, then queues it for the test to
				// poll.
				protected void licenseInvalid(String reason) {
					super.licenseInvalid(reason);
					reasons.add(reason);
				}
			};
		}
	}

	static class RecordingModule extends AbstractClientModule {
		final BlockingQueue received = new LinkedBlockingQueue();

		protected IMessageFilter createMessageFilter() {
			// Only RegistrationResponse messages are accepted, which is what the server sends back
			// as the echo.
			return new MessageTypeFilter(RegistrationResponse.class);
		}

		public void messageReceived(IMessage message) {
			received.add(message);
		}
	}

	static class TestServer extends Thread {
		final ServerSocket serverSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		final String licenseReason;
		volatile Socket socket;
		/**
		 * Touched only by the server thread; the pre-increment in run makes the first socket c1.
		 */
		int connections;

		TestServer(String licenseReason) throws Exception {
			this.licenseReason = licenseReason;
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				while (true) {
					socket = serverSocket.accept();
					// serve returns once the client's socket is closed, and the loop then accepts
					// the next connection.
					serve("c" + ++connections, socket.getInputStream(), socket.getOutputStream());
				}
			} catch (Exception e) {
				// server socket closed
			}
		}

		private void serve(String id, InputStream in, OutputStream out) throws Exception {
			DefaultMarshaller marshaller = new DefaultMarshaller();
			long nextID = 0;
			byte[] buf = new byte[4096];
			int n;
			try {
				// read returns -1 once the peer closes, ending this connection; one read may carry
				// several messages, so each message unmarshal returns is handled.
				while ((n = in.read(buf)) > 0) {
					for (Iterator it = marshaller.unmarshal(buf, 0, n).iterator(); it.hasNext();) {
						IMessage message = (IMessage) it.next();
						if (!(message instanceof IConnectionMessage)) {
							// Only messages that are not connection messages count as received for
							// the marshaller.
							marshaller.setMarshalLastMsgReceivedID(message.getID());
						}
						IMessage reply = null;
						if (message instanceof ConnectRequest) {
							reply = new ConnectResponse(-1);
						} else if (message instanceof LogoutMessage) {
							reply = new LogoutACKMessage();
						} else if (message instanceof RegistrationResponse) {
							reply = message;
						}
						if (reply != null) {
							reply.setConnectionID(id);
							if (!(reply instanceof IConnectionMessage)) {
								// Reply IDs count up from 0 per socket and share the counter with
								// the licence notice.
								reply.setID(nextID++);
							}
							out.write(marshaller.marshal(reply));
						}
						// The notice follows the handshake reply at once, so it can arrive before
						// any module is subscribed; ClientMessageHandler keeps it queued until the
						// first subscription.
						if (message instanceof ConnectRequest && licenseReason != null) {
							LicenseInvalidMessage notice = new LicenseInvalidMessage(licenseReason);
							notice.setConnectionID(id);
							notice.setID(nextID++);
							out.write(marshaller.marshal(notice));
						}
					}
				}
			} catch (java.net.SocketException e) {
				// closed by the test
			}
		}
	}

	private void startServerAndClient(String licenseReason) throws Exception {
		server = new TestServer(licenseReason);
		System.setProperty(ClientProperties.SERVER_NAME, "127.0.0.1");
		System.setProperty(ClientProperties.SERVER_PORT, String.valueOf(server.serverSocket.getLocalPort()));
		// A reconnect wait of 100 ms instead of the default 2000 keeps the reconnect tests short.
		System.setProperty(ClientProperties.CONNECTION_RECONNECT_WAIT, "100");
		client.startClient();
	}

	@After
	public void stop() throws Exception {
		client.shutdown();
		server.serverSocket.close();
		System.getProperties().remove(ClientProperties.SERVER_NAME);
		System.getProperties().remove(ClientProperties.SERVER_PORT);
		System.getProperties().remove(ClientProperties.CONNECTION_RECONNECT_WAIT);
	}

	private void assertEcho() throws InterruptedException {
		client.getConnection().sendMessage(new RegistrationResponse());
		// poll returns null after 10 s without an echo, which fails the assertion.
		assertNotNull("no echo", client.recorder.received.poll(10, TimeUnit.SECONDS));
	}

	/**
	 * Waits until the client has the server-side connection and has (re)started its modules.
	 */
	private void awaitConnection(String id) throws InterruptedException {
		NIOConnectionToServer connection = (NIOConnectionToServer) client.getConnection();
		long end = System.currentTimeMillis() + 10000;
		// Waits at most 10 s, polling every 10 ms; it does not fail by itself, so a timeout shows
		// up in the assertion that follows.
		while ((!id.equals(connection.getID()) || connection.isRestarting())
				&& System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	@Test
	public void clientRegistersReconnectsAndLogsOff() throws Exception {
		startServerAndClient(null);
		assertEcho();
		assertEquals(ConnectionStatus.REGISTERED, client.getConnection().getStatus());

		// the server closes the socket; the client gets a new server-side connection
		server.socket.close();
		// The server names the second socket c2, so this waits until the connection ID changes
		// from c1 and the module restart has finished.
		awaitConnection("c2");
		assertEcho();

		client.shutdown();
		assertEquals(ConnectionStatus.DISCONNECTED, client.getConnection().getStatus());
		assertFalse(client.recorder.isStarted());
	}

	@Test
	public void clientKeepsTryingWhileTheServerNameDoesNotResolve() throws Exception {
		// The server is never contacted here, but stop() closes its socket after every test.
		server = new TestServer(null);
		// The .invalid top-level domain is reserved and never resolves, so every connection
		// attempt fails.
		System.setProperty(ClientProperties.SERVER_NAME, "no-such-host.invalid");
		System.setProperty(ClientProperties.CONNECTION_RECONNECT_WAIT, "100");
		client.startClient();
		Thread.sleep(1000);
		// After a second of failed attempts the connection is still processing I/O, so the client
		// keeps trying rather than giving up.
		assertTrue(((NIOConnectionToServer) client.getConnection()).isProcessingIO());
	}

	@Test
	public void licenseModuleGetsTheReasonTheServerRefusesTheLicenseFor() throws Exception {
		startServerAndClient("License expired");
		// Waits for the handshake of the first socket before polling up to 10 s for the reason.
		awaitConnection("c1");
		assertEquals("License expired", client.reasons.poll(10, TimeUnit.SECONDS));
	}
}

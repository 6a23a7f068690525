/*
 * Drives ServerDiscovery the way a user would: a background thread waits for the
 * NotAvailableDialog, first types the address of a port nobody listens on and then that of a small
 * local HTTP server, pressing the default button each time. The HTTP server answers services.jsp
 * with a server name and port, and the test checks that these end up in the system properties that
 * ClientProperties reads.
 */
package de.fraunhofer.ipsi.agilo.client.discover;

import static org.junit.Assert.assertEquals;

import de.fraunhofer.ipsi.agilo.client.main.ClientProperties;
import de.fraunhofer.ipsi.agilo.common.startup.LogStartup;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The user names the server in the dialog; a wrong address shows the dialog again. The server's
 * properties come from http://host:port/services.jsp, here served on 127.0.0.1.
 */
public class ServerDiscoveryTest {

	@Test(timeout = 30000)
	public void loadsThePropertiesOfTheServerTheUserNames() throws Exception {
		// The dialog needs a display, so the test is skipped on headless machines.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/services.jsp", exchange -> {
			// Port 4712 differs from DEFAULT_SERVER_PORT 4711, so the port assertion shows the
			// value came from the server and not from the default.
			byte[] body = "fenvenix.server.name=127.0.0.1\nfenvenix.server.port=4712\n".getBytes("ISO-8859-1");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		// Binding port 0 and closing the socket again yields a free port with nothing listening,
		// so the first address fails and the dialog has to be shown a second time.
		ServerSocket closed = new ServerSocket(0);
		final int noServerPort = closed.getLocalPort();
		closed.close();
		final String address = "127.0.0.1:" + http.getAddress().getPort();
		Thread user = new Thread() {
			public void run() {
				try {
					enter("127.0.0.1:" + noServerPort);
					enter(address);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		// Daemon so a user thread still waiting for a dialog does not keep the JVM alive once the
		// test has ended.
		user.setDaemon(true);
		user.start();
		try {
			new ServerDiscovery().discoverServers(new LogStartup());
			assertEquals("127.0.0.1", new ClientProperties().getServerName());
			assertEquals(4712, new ClientProperties().getServerPort());
		} finally {
			http.stop(0);
			// Removing the properties keeps the discovered server from leaking into other tests in
			// the same JVM.
			System.getProperties().remove(ClientProperties.SERVER_NAME);
			System.getProperties().remove(ClientProperties.SERVER_PORT);
		}
	}

	/**
	 * Waits for the dialog, types the address and presses OK.
	 */
	private static void enter(final String address) throws Exception {
		JDialog dialog = null;
		while (dialog == null) {
			Thread.sleep(50);
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				// isShowing skips dialogs that still exist but are hidden.
				if (windows[i] instanceof NotAvailableDialog && windows[i].isShowing()) {
					dialog = (JDialog) windows[i];
				}
			}
		}
		final JDialog shown = dialog;
		// The components are changed on the event dispatch thread, and invokeAndWait returns only
		// after the click has run there.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				textField(shown.getContentPane()).setText(address);
				shown.getRootPane().getDefaultButton().doClick();
			}
		});
	}

	/**
	 * Depth-first search for the first JTextField in the container tree; returns null if there is
	 * none.
	 */
	private static JTextField textField(Container container) {
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			if (components[i] instanceof JTextField) {
				return (JTextField) components[i];
			}
			if (components[i] instanceof Container) {
				JTextField field = textField((Container) components[i]);
				if (field != null) {
					return field;
				}
			}
		}
		return null;
	}
}

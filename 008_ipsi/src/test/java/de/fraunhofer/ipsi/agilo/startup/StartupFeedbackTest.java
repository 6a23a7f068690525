/*
 * Checks the windows shown during startup. A server subclass installs a splash plugin whose dialog
 * keeps every message it shows while on screen, and a Swing client subclass builds a frame holding
 * a status label bound to its connection. Setup skips the whole class on a headless JVM and starts
 * the server from the copied configuration; the client test sets the connection and theme
 * properties, starts the client, and clears them again afterwards. flushEvents lets queued
 * event-thread work, such as closing a splash, finish before the assertions run.
 */
package de.fraunhofer.ipsi.agilo.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.agilo.client.main.ClientProperties;
import de.fraunhofer.ipsi.agilo.client.main.SwingClient;
import de.fraunhofer.ipsi.agilo.client.module.IClientModule;
import de.fraunhofer.ipsi.agilo.common.beans.ConnectionStatusLabel;
import de.fraunhofer.ipsi.agilo.common.laf.XMLTheme;
import de.fraunhofer.ipsi.agilo.common.main.Main;
import de.fraunhofer.ipsi.agilo.common.startup.ISplashDialog;
import de.fraunhofer.ipsi.agilo.common.startup.IStartupFeedback;
import de.fraunhofer.ipsi.agilo.common.startup.SimpleSplashDialog;
import de.fraunhofer.ipsi.agilo.server.main.Server;
import de.fraunhofer.ipsi.agilo.server.main.ShippedConfiguration;
import de.fraunhofer.ipsi.agilo.server.module.IServerModule;
import de.fraunhofer.ipsi.fenvenix.server.startup.SplashDialogStartupPlugin;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The startup windows (under a display, e.g. Xvfb): the splash of a server started from
 * 001_de/conf, and a Swing client with a theme whose frame shows its connection's status.
 */
public class StartupFeedbackTest {

    /** A server that shows its startup in a splash window; nothing else registers the plugin (W3) */
    static class SplashServer extends Server {
        /**
         * Created together with the server object, before startup runs, so it receives every
         * progress step.
         */
        final RecordingSplashDialog splash = new RecordingSplashDialog();

        protected IServerModule createStartupFeedback() {
            return new SplashDialogStartupPlugin(toString(), splash) {
                public void setProgressAndMessage(int addedValue, String message) {
                    // The dialog is updated first, then the event queue is flushed so the new
                    // message is painted before the next step.
                    super.setProgressAndMessage(addedValue, message);
                    // the window shows the latest step only: let it show each one
                    flushEvents();
                }
            };
        }
    }

    /** The splash window; keeps the messages it showed while on screen */
    static class RecordingSplashDialog extends SimpleSplashDialog {
        /**
         * Thread-safe list: written while startup runs, read later by the test thread.
         */
        final List shownMessages = new CopyOnWriteArrayList();
        /**
         * Volatile, so the test thread sees the last value set during startup.
         */
        volatile int progress;

        RecordingSplashDialog() {
            super("Fenvenix Server");
        }
        /**
         * Records only while the window is showing, so messages set before it appears or after it
         * closes are not counted.
         */
        public synchronized void setMessage(String message) {
            super.setMessage(message);
            if (isShowing()) {
                shownMessages.add(message);
            }
        }
        public void setProgress(int value) {
            super.setProgress(value);
            progress = value;
        }
    }

    /** A Swing client as applications write one; its frame shows the connection's status */
    static class StatusClient extends SwingClient {
        JFrame mainFrame;
        ConnectionStatusLabel label;
        IStartupFeedback splash;

        protected IClientModule createStartupFeedback() {
            IClientModule feedback = super.createStartupFeedback();
            // Kept so the test can compare the splash's current and maximum values once startup is
            // done.
            splash = (IStartupFeedback) feedback;
            return feedback;
        }

        protected JFrame createMainFrame() {
            label = new ConnectionStatusLabel(getConnection());
            mainFrame = new JFrame("Status");
            mainFrame.getContentPane().add(label);
            mainFrame.pack();
            return mainFrame;
        }
        /**
         * Lets the test call the protected startClient.
         */
        void start() {
            startClient();
        }
    }

    private static SplashServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Skips the whole class on a headless JVM; server then stays null, which stopServer checks
        // for.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        port = ShippedConfiguration.freePort();
        Path dir = ShippedConfiguration.copy(port);
        server = new SplashServer();
        Server.startServer(new String[] {"fenvenix.server.properties=" + dir.resolve("server.xml")}, server);
        assertTrue(Server.isRunning());
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            Main.shutdownLifeCycle(server);
        }
    }

    /** Waits until the event thread has run what was queued, e.g. closing a splash */
    private static void flushEvents() {
        try {
            // The empty task returns only after every event queued before it has run.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        } catch (Exception e) {
            // Wrapped because setProgressAndMessage, which calls this method, cannot throw checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    private static void waitForText(ConnectionStatusLabel label, String text) throws Exception {
        // Polls every 50 ms for at most about 5 s, then asserts the exact text.
        for (int i = 0; i < 100 && !text.equals(label.getText()); i++) {
            Thread.sleep(50);
        }
        assertEquals(text, label.getText());
    }

    @Test
    public void serverSplashShowsTheModuleProgressAndCloses() throws Exception {
        // Lets the splash close before isDisplayable is checked below.
        flushEvents();
        List messages = server.splash.shownMessages;
        // Both messages must have been shown while the window was on screen; the module counts in
        // them come from the configuration.
        assertTrue(messages.toString(), messages.contains("Starting module 1 of 6: MessageHandler"));
        assertTrue(messages.toString(), messages.contains("Starting module 2 of 2: Broadcast"));
        assertEquals(100, server.splash.progress);
        // Not displayable means the splash window has been disposed.
        assertFalse(server.splash.isDisplayable());
    }

    @Test
    public void swingClientShowsItsThemedFrameAfterTheSplash() throws Exception {
        System.setProperty(ClientProperties.SERVER_NAME, "127.0.0.1");
        System.setProperty(ClientProperties.SERVER_PORT, String.valueOf(port));
        // The theme file is a resource next to XMLTheme.
        System.setProperty(ClientProperties.LOOK_AND_FEEL_CONFIG_URL,
                XMLTheme.class.getResource("res/sample-theme.xml").toString());
        StatusClient client = new StatusClient();
        try {
            client.start();
            // Lets the event thread show the main frame before the assertions.
            flushEvents();
            assertTrue(client.mainFrame.isShowing());
            // the last step fills the bar (Integer.MAX_VALUE)
            assertEquals(client.splash.getMaxValue(), client.splash.getCurrentValue());
            Frame[] frames = Frame.getFrames();
            for (int i = 0; i < frames.length; i++) {
                // No splash frame may still be displayable once the client has started.
                assertFalse(frames[i] instanceof ISplashDialog && frames[i].isDisplayable());
            }
            // The theme named by the property is installed as the Metal theme, along with its
            // colors.
            assertEquals("Sample Green", MetalLookAndFeel.getCurrentTheme().getName());
            assertEquals(new Color(0xDDE8DD), UIManager.getColor("control"));
            waitForText(client.label, "Registered");

            // Shutting the client down must switch the label from Registered to Disconnected.
            Main.shutdownLifeCycle(client);
            waitForText(client.label, "Disconnected");
        } finally {
            System.clearProperty(ClientProperties.SERVER_NAME);
            System.clearProperty(ClientProperties.SERVER_PORT);
            System.clearProperty(ClientProperties.LOOK_AND_FEEL_CONFIG_URL);
            // mainFrame stays null when startup fails before the frame is created.
            if (client.mainFrame != null) {
                client.mainFrame.dispose();
            }
        }
    }
}

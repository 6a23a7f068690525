/*
 * Starts a server in this JVM from configuration files copied to a temporary directory and
 * rewritten to free ports, connects one client to it, and checks the tray-icon module, the server
 * console window and the statistics monitor against that live server. The class setup records
 * every WARN log message in a shared list and waits until the client is registered; all tests then
 * share the static server and client. Console tests build and show the frame on the event thread,
 * pause after each action before reading, and read every table through helpers that also run on
 * the event thread.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.agilo.client.main.BasicClient;
import de.fraunhofer.ipsi.agilo.client.main.ClientProperties;
import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.logging.ILogListener;
import de.fraunhofer.ipsi.agilo.common.logging.LogEvent;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.main.Main;
import de.fraunhofer.ipsi.agilo.common.message.RegistrationResponse;
import de.fraunhofer.ipsi.agilo.common.util.treetable.JTreeTable;
import de.fraunhofer.ipsi.agilo.server.main.Server;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.modules.EchoHandler;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.ScopedKey;
import de.fraunhofer.ipsi.agilo.statistics.common.IAverageLogger;
import de.fraunhofer.ipsi.agilo.statistics.common.IStatisticsMonitor;
import de.fraunhofer.ipsi.agilo.trayicon.common.TrayIconHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server, started in this JVM from the configuration shipped in 001_de/conf (on free ports),
 * with a client connected, and its console as the TrayIcon module builds it (needs a display:
 * Xvfb).
 */
public class ServerConsoleTest {

    /**
     * Set once in the class setup and shut down in stop; every test uses the same instance.
     */
    private static Server server;
    private static TestClient client;
    /**
     * Raw list of WARN messages. Every access synchronizes on the list itself, because the log
     * listener may be called on other threads than the test's.
     */
    private static final List warnings = new ArrayList();

    /** A client without modules of its own. */
    static class TestClient extends BasicClient {
        /**
         * Redeclared so that the enclosing test, which is in this package, may call the protected
         * method; it adds no behavior of its own.
         */
        protected void startClient() {
            super.startClient();
        }
    }

    /**
     * Copies four files unchanged, then writes two rewritten ones: the connection handler gets a
     * free port in place of 4711, and modules.xml gets a second free port in place of 8080 and
     * paths inside the temporary directory for htdocs and webapps.
     */
    @BeforeClass
    public static void startServerAndClient() throws Exception {
        Path dir = Files.createTempDirectory("server");
        // Relative to the working directory, so the tests must run where ../001_de/conf exists.
        File conf = new File("../001_de/conf");
        Files.createDirectories(dir.resolve("modules"));
        for (String name : new String[] {"server.xml", "log4j.xml", "modules/message-handler.xml",
            "modules/client-registry.xml"}) {
            Files.copy(new File(conf, name).toPath(), dir.resolve(name));
        }
        // The same port goes to the server's acceptor and to the client's SERVER_PORT property.
        int port = freePort();
        Files.write(dir.resolve("modules/connection-handler.xml"), read(new File(conf, "modules/connection-handler.xml"))
            .replace("4711", String.valueOf(port)).getBytes(StandardCharsets.UTF_8));
        // String.replace matches the literal text, not a regex; the ">8080<" delimiters keep it to
        // an element whose whole text is 8080.
        Files.write(dir.resolve("modules.xml"), read(new File(conf, "modules.xml"))
            .replace(">8080<", ">" + freePort() + "<").replace("../htdocs", dir.resolve("htdocs").toString())
            .replace("../webapps/", dir.resolve("webapps").toString()).getBytes(StandardCharsets.UTF_8));
        // Added before the server starts, so warnings logged during startup are recorded as well.
        LogFactory.addLogListener(new ILogListener() {
            public void logged(LogEvent event) {
                if ("WARN".equalsIgnoreCase(event.getLevel())) {
                    synchronized (warnings) {
                        warnings.add(event.getMessage());
                    }
                }
            }
        });
        server = new Server();
        // The single argument is a key=value pair naming the rewritten server.xml.
        Server.startServer(new String[] {"fenvenix.server.properties=" + dir.resolve("server.xml")}, server);

        // The client reads these properties; stop removes them again.
        System.setProperty(ClientProperties.SERVER_NAME, "127.0.0.1");
        System.setProperty(ClientProperties.SERVER_PORT, String.valueOf(port));
        client = new TestClient();
        client.startClient();
        // Polls every 100 ms, at most 100 times (about 10 s); the assertion after it makes setup
        // fail if the client never registered.
        for (int i = 0; i < 100 && client.getConnection().getStatus() != ConnectionStatus.REGISTERED; i++) {
            Thread.sleep(100);
        }
        assertEquals(ConnectionStatus.REGISTERED, client.getConnection().getStatus());
    }

    @AfterClass
    public static void stop() {
        // The client is shut down before the server it is connected to.
        client.shutdown();
        Main.shutdownLifeCycle(server);
        System.getProperties().remove(ClientProperties.SERVER_NAME);
        System.getProperties().remove(ClientProperties.SERVER_PORT);
    }

    @Test
    public void trayIconModuleRunsAndStopsOnLinux() throws Exception {
        // The module registered as TrayIcon must be a WindowsTrayIcon, or this cast fails.
        WindowsTrayIcon trayIcon = (WindowsTrayIcon) ModuleRegistry.lookup("TrayIcon");
        assertTrue(trayIcon.isStarted());
        // Server.finishStartup reached the module through ITrayIcon
        synchronized (warnings) {
            // contains compares whole messages, so only a warning with exactly this text fails the
            // test.
            assertFalse(warnings.toString(), warnings.contains("Failed to invoke methods on trayicon module"));
        }
        // Stopping and restarting checks that isStarted follows the module's life cycle in both
        // directions.
        ModuleRegistry.stopModule("TrayIcon");
        assertFalse(trayIcon.isStarted());
        ModuleRegistry.startModule("TrayIcon");
        assertTrue(trayIcon.isStarted());
    }

    @Test
    public void consoleShowsTheRunningServer() throws Exception {
        ServerInfoFrame frame = openConsole();
        try {
            // The first showing JList, in depth-first order, is the tab list; index 2 below is
            // Properties, 3 Connections, 4 Modules and 5 Logging.
            JList tabs = (JList) find(frame, JList.class, 0);
            // General, License, Properties, Connections, Modules, Logging, and with the
            // StatisticsMonitor Messages and Memory
            assertEquals(8, tabs.getModel().getSize());
            selectTab(tabs, 2);
            assertTrue(contains(find(frame, JTable.class, 0), 0, "java.version"));
            // the table sorted by key shows a property set, and then cleared, while it is open
            JTable properties = (JTable) find(frame, JTable.class, 0);
            // With the table sorted by key, the checks below also cover updates while a row sorter
            // is active.
            SwingUtilities.invokeAndWait(() -> properties.getRowSorter().toggleSortOrder(0));
            System.setProperty("console.test.property", "set");
            Thread.sleep(1200);
            // The row count must equal the full property count after each change, so no stale or
            // duplicate rows may remain.
            assertEquals(System.getProperties().size(), properties.getRowCount());
            assertTrue(contains(properties, 0, "console.test.property"));
            System.clearProperty("console.test.property");
            Thread.sleep(1200);
            assertEquals(System.getProperties().size(), properties.getRowCount());
            assertFalse(contains(properties, 0, "console.test.property"));
            // the tree view shows a property set, and then changed, while it is open
            SwingUtilities.invokeAndWait(() -> ((JToggleButton) find(frame, JToggleButton.class, 0)).doClick());
            JTreeTable tree = (JTreeTable) find(frame, JTreeTable.class, 0);
            System.setProperty("user.console.test", "console test value");
            Thread.sleep(1200);
            // Expanded because nested keys stay hidden under collapsed nodes; column 0 holds the
            // key, column 1 the value.
            SwingUtilities.invokeAndWait(tree::expandAll);
            assertTrue(contains(tree, 0, "user.console.test"));
            assertTrue(contains(tree, 1, "console test value"));
            // Changing the value checks that an existing node is updated, not only that new ones
            // are added.
            System.setProperty("user.console.test", "console test value 2");
            Thread.sleep(1200);
            assertTrue(contains(tree, 1, "console test value 2"));
            System.clearProperty("user.console.test");
            selectTab(tabs, 3);
            // The Connections table lists the client's connection ID in column 0.
            assertTrue(contains(find(frame, JTable.class, 0), 0, client.getConnection().getID()));
            selectTab(tabs, 4);
            assertTrue(contains(find(frame, JTable.class, 0), 0, "TrayIcon"));
            // a module registered while the console is open is added to the sorted table
            ModuleRegistry.registerModule("Echo2", new EchoHandler(), true);
            try {
                Thread.sleep(200);
                assertTrue(contains(find(frame, JTable.class, 0), 0, "Echo2"));
            } finally {
                ModuleRegistry.deregisterModule("Echo2");
            }
            // Logged before switching to the Logging tab; column 6 of that table holds the message
            // text.
            LogFactory.getLogger(ServerConsoleTest.class).info("console test line");
            selectTab(tabs, 5);
            assertTrue(contains(find(frame, JTable.class, 0), 6, "console test line"));

            // Help > About
            JMenu help = frame.getJMenuBar().getMenu(frame.getJMenuBar().getMenuCount() - 1);
            SwingUtilities.invokeAndWait(() -> help.getItem(0).doClick());
            // isShowing scans all windows of the JVM, so it finds the dialog without looking
            // inside the frame.
            assertTrue(isShowing(AboutDialog.class));
        } finally {
            // Disposed on the event thread even when an assertion fails, so no console stays open
            // for the next test.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    public void connectionTreeShowsAClientRegisteredTwiceOnce() throws Exception {
        ServerInfoFrame frame = openConsole();
        IClientRegistry registry = ModuleRegistry.getClientRegistry();
        ScopedKey key = new ScopedKey("room", "lobby");
        String id = client.getConnection().getID();
        try {
            selectTab((JList) find(frame, JList.class, 0), 3);
            // Switches the Connections tab to its tree view before the registrations are made.
            SwingUtilities.invokeAndWait(() -> ((JToggleButton) find(frame, JToggleButton.class, 0)).doClick());
            // the registry reports a repeated registration again
            registry.registerConnection(key, id);
            registry.registerConnection(key, id);
            Thread.sleep(200);
            JTreeTable tree = (JTreeTable) find(frame, JTreeTable.class, 0);
            // One-element array, so the lambda on the event thread can hand its count back.
            int[] rows = new int[1];
            SwingUtilities.invokeAndWait(() -> {
                tree.expandAll();
                for (int row = 0; row < tree.getRowCount(); row++) {
                    // Counts every row whose first column equals the client's ID; expanding first
                    // makes rows under all keys visible.
                    rows[0] += String.valueOf(tree.getValueAt(row, 0)).equals(id) ? 1 : 0;
                }
            });
            // once under the key ALL that every connection has, once under room/lobby
            assertEquals(2, rows[0]);
        } finally {
            // Restores the registry for the other tests, which share the same client.
            registry.deregisterConnection(key, id);
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    @Test
    public void statisticsMonitorMeasuresMessageFlow() throws Exception {
        IStatisticsMonitor monitor = (IStatisticsMonitor) ModuleRegistry.lookup("StatisticsMonitor");
        // Twenty messages 50 ms apart give about one second of traffic; the 1.5 s pause afterwards
        // leaves time for the averages to be computed.
        for (int i = 0; i < 20; i++) {
            client.getConnection().sendMessage(new RegistrationResponse());
            Thread.sleep(50);
        }
        Thread.sleep(1500);
        // Each of the three counters, for incoming, outgoing and processed messages, must show an
        // average above zero.
        assertTrue(((IAverageLogger) monitor.getLogger("Msg IN")).getAverageValue() > 0);
        assertTrue(((IAverageLogger) monitor.getLogger("Msg OUT")).getAverageValue() > 0);
        assertTrue(((IAverageLogger) monitor.getLogger("Msg PROC")).getAverageValue() > 0);
    }

    /** Opens the console as WindowsTrayIcon.showServerConsole does. */
    private static ServerInfoFrame openConsole() throws Exception {
        // One-element array, so the frame built inside the lambda can be returned; invokeAndWait
        // returns only after the frame is shown.
        ServerInfoFrame[] frame = new ServerInfoFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new ServerInfoFrame(TrayIconHelper.getInstance("fenvenix"),
                new ImageIcon(WindowsTrayIcon.class.getResource("res/trayicon.gif")).getImage(),
                AboutDialog.class.getName());
            // A fixed size makes the components lay out and show, which find requires.
            frame[0].setSize(750, 500);
            frame[0].setLocationRelativeTo(null);
            frame[0].setVisible(true);
        });
        // the first update cycle
        Thread.sleep(1500);
        return frame[0];
    }

    private static void selectTab(JList tabs, int index) throws Exception {
        // The 1.2 s pause gives the newly selected tab time to build and fill its content.
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(index));
        Thread.sleep(1200);
    }

    /**
     * Also called with a JTreeTable, which is passed as a JTable to this cast. Cells are compared
     * through String.valueOf, so a null cell matches only "null"; all rows are scanned with no
     * early exit.
     */
    private static boolean contains(Component table, int column, String value) throws Exception {
        boolean[] found = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            JTable t = (JTable) table;
            for (int row = 0; row < t.getRowCount(); row++) {
                found[0] |= String.valueOf(t.getValueAt(row, column)).equals(value);
            }
        });
        return found[0];
    }

    private static boolean isShowing(Class type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The n-th showing component of the type, in depth-first order. */
    private static Component find(Container root, Class type, int n) {
        // Only showing components count, so tables on hidden tabs are skipped and index 0 finds
        // the selected tab's table; fewer than n + 1 matches throws IndexOutOfBoundsException.
        List found = new ArrayList();
        collect(root, type, found);
        return (Component) found.get(n);
    }

    private static void collect(Container parent, Class type, List found) {
        // Children of a matched component are searched too, so matches come in pre-order.
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && c.isShowing()) {
                found.add(c);
            }
            if (c instanceof Container) {
                collect((Container) c, type, found);
            }
        }
    }

    /**
     * Port 0 lets the system pick a free port; the socket is closed again before the number is
     * returned.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}

/*
 * Runs as a server module that, on Windows only, puts an icon in the system tray with a popup menu
 * for opening the server console, exiting the server and, once a web server module is known,
 * opening its homepage. Startup loads the icon image from the classpath or from a URL, builds the
 * popup, and wires double clicks to the console window. The homepage item is added at once if a
 * web server module is already registered; otherwise a registry listener adds it when one starts.
 * Tooltip and balloon calls return without effect off Windows, and shutdown removes any pending
 * listener and releases the tray helper.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.TrayIconPopupSeparator;
import com.jeans.trayicon.TrayIconPopupSimpleItem;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.module.IFenvenixModule;
import de.fraunhofer.ipsi.agilo.common.module.ModuleRegistrationAdapter;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.common.util.SystemHelper;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.jetty.server.IWebServer;
import de.fraunhofer.ipsi.agilo.server.main.Server;
import de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.trayicon.common.TrayIconHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Implementation of a Windows tray icon using the com.jeans.trayicon library.
 */
public class WindowsTrayIcon extends AbstractServerModule implements ITrayIcon {

    /*-------------------------------------------------------------
    ---------------------------- Attributes ----------------------
    -------------------------------------------------------------*/

    private static final ILogger log = LogFactory.getLogger(WindowsTrayIcon.class);

    /* main frame object to control the server */
    protected ServerInfoFrame infoFrame;

    /**
     * Native tray icon; stays null off Windows or when its creation throws before assignment.
     */
    private com.jeans.trayicon.WindowsTrayIcon icon;

    private TrayIconHelper trayIconHelper;

    /**
     * Kept so the console frame can reuse the same image as its window icon.
     */
    private ImageIcon imageIcon;

    /**
     * Shared by createPopup, addPopupMenuItem, addPopupMenuSeparator and the web server listener,
     * so createPopup must assign it before any item is added.
     */
    private TrayIconPopup popup;

    /**
     * Non-null only while waiting for a web server module to start; doShutdown uses it to
     * unregister the listener.
     */
    private ModuleRegistrationAdapter webserverListener;

    /*-------------------------------------------------------------
    ---------------------- AbstractServerModule -------------------
    -------------------------------------------------------------*/

    /**
     * @see de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule#doStartup()
     */
    protected void doStartup() throws Exception {
        super.doStartup();

        // Runs after the superclass startup so the module's properties are available to getIconURL
        // and the popup setup.
        initTrayIcon();
    }

    /*-------------------------------------------------------------
    ---------------------------- Methods -------------------------
    -------------------------------------------------------------*/

    private void initTrayIcon() {
        if (!checkPlatform()) { return; }

        // Swing's UIDefaults loads UI delegate classes through the loader stored under
        // "ClassLoader", so this makes it the loader that loaded this module.
        UIManager.getLookAndFeelDefaults().put("ClassLoader", this.getClass().getClassLoader());

        log.debug("Initializing tray icon");
        // Assigned before the try block, so on Windows doShutdown can call cleanup even if
        // creating the icon below fails.
        this.trayIconHelper = TrayIconHelper.getInstance("fenvenix");
        try {
            this.imageIcon = new ImageIcon(getIconURL());
            this.icon = new com.jeans.trayicon.WindowsTrayIcon(
                    this.imageIcon.getImage(), 16, 16);
            // createPopup runs after icon is assigned, so its web server listener can later call
            // icon.setPopup.
            this.icon.setPopup(createPopup());
            this.icon.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    // The press with a click count of 2 is treated as a double click; single
                    // presses are left to the popup.
                    if (e.getClickCount() == 2) { doubleClicked(); }
                }
            });
            this.icon.setVisible(true);
        }
        catch (TrayIconException e) {
            log.warn("Failed to instantiate TrayIcon class", e);
        }
        catch (InterruptedException e) {
            log.warn("Thread interrupted while instantiation TrayIcon class", e);
        }
        catch (NoClassDefFoundError e) {
            // Catching this Error lets startup finish without a tray icon when the native library
            // cannot be loaded.
            log.warn("No TrayIcon DLL found in path. Check your PATH variable");
        }
    }

    /**
     * Executed when the tray icon is double clicked.
     */
    protected void doubleClicked() {
        showServerConsole();
    }

    private URL getIconURL() {
        // Both settings come from the module's properties; with neither set, the icon is the GIF
        // bundled under this package on the classpath.
        boolean isResourceURL = SystemProperties.getBooleanProperty(
                getProperties(), "isResource", true);
        String resourceLocation = SystemProperties.getProperty(
                getProperties(), "trayIconURL",
                "/de/fraunhofer/ipsi/agilo/trayicon/server/res/trayicon.gif");

        if (isResourceURL) {
            log.debug("Loading icon from classpath: " + resourceLocation);
            // The leading slash makes the lookup absolute on the classpath rather than relative to
            // this class's package.
            return this.getClass().getResource(resourceLocation);
        }

        log.debug("Loading icon from URL: " + resourceLocation);
        try {
            return new URL(resourceLocation);
        }
        catch (MalformedURLException e) {
            log.warn(
                    "Failed to create URL from " + resourceLocation
                            + " - Returning default icon");
            // A relative name resolves against this class's package, so this is the same file as
            // the default trayIconURL above.
            return this.getClass().getResource("res/trayicon.gif");
        }
    }

    /**
     * Creates the tray icons PopupMenu.
     */
    protected TrayIconPopup createPopup() {
        this.popup = new TrayIconPopup();
        // Index 0 and the default flag make the console item the first entry and the popup's
        // default item.
        addPopupMenuItem(Res.getString("menu.info.title"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showServerConsole();
            }
        }, true, 0);

        // The separator goes at index 1, and the exit item follows at index 2.
        addPopupMenuSeparator(1);

        addPopupMenuItem(Res.getString("menu.exit.title"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Server.shutdownServer(0);
            }
        }, false, 2);

        // check if the webserver module is already registered
        String webserverURL = getWebserverURL();
        // A null URL means no web server module is registered yet or its classes are absent, so
        // the listener below takes over.
        if (webserverURL != null) {
            addHomepageMenuItem(webserverURL);
        }
        else {
            // register a ModuleRegistrationListener and wait
            // for the webserver to register
            ModuleRegistry.addModuleRegistrationListener(this.webserverListener = new ModuleRegistrationAdapter() {
                public void moduleStarted(String name, IFenvenixModule module) {
                    try {
                        if (module instanceof IWebServer) {
                            log.debug("Webserver started - Adding TrayIcon PopupMenuItem to open the server homepage");
                            String url = ((IWebServer) module).getFullURL();
                            addHomepageMenuItem(url);
                            // The popup is set on the icon again after the homepage item is added
                            // to it.
                            icon.setPopup(popup);

                            // unregister this listener
                            ModuleRegistry.removeModuleRegistrationListener(this);
                        }
                    }
                    catch (NoClassDefFoundError e) {
                        // Thrown when the web server interface cannot be loaded; the listener then
                        // stays registered and waits for later module starts.
                        log.trace("No webserver in classpath");
                    }
                }
            });
        }

        return this.popup;
    }

    private String getWebserverURL() {
        try {
            // Looks the module up under the fixed name "WebServer"; either failure below leads to
            // null.
            IWebServer webserver = (IWebServer) ModuleRegistry.lookup("WebServer");
            return webserver.getFullURL();
        }
        catch (NoSuchModuleException e) {
            log.trace("No webserver module registered");
        }
        catch (NoClassDefFoundError e) {
            log.trace("No webserver in classpath");
        }

        return null;
    }

    private void addHomepageMenuItem(final String webserverURL) {
        // Asks for position 1 in the popup, the index where the separator was placed.
        addPopupMenuItem(Res.getString("menu.homepage.title"), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                BrowserHelper.openBrowser(webserverURL); 
            }
        }, false, 1);
    }

    /**
     * Adds an SimpleItem to the tray icons PopupMenu.
     */
    protected void addPopupMenuItem(
        String title, ActionListener listener, boolean def, int index)
    {
        TrayIconPopupSimpleItem infoItem = new TrayIconPopupSimpleItem(title);
        infoItem.addActionListener(listener);
        // When def is true the item is flagged as the popup's default item.
        infoItem.setDefault(def);
        this.popup.addMenuItem(infoItem, index);
    }

    /**
     * Adds a Separator item to the tray icons PopupMenu.
     */
    protected void addPopupMenuSeparator(int index) {
        this.popup.addMenuItem(new TrayIconPopupSeparator(), index);
    }

    /**
     * Shows the server console window.
     */
    protected void showServerConsole() {
        String aboutDialogClassName = SystemProperties.getProperty(
                getProperties(),
                "aboutDialog",
                AboutDialog.class.getName());
        log.info("Showing Server Console with AboutDialog: " + aboutDialogClassName);

        // The frame is built once and reused, so the aboutDialog name read above only takes effect
        // on the first call.
        if (this.infoFrame == null) {
            this.infoFrame = new ServerInfoFrame(
                    this.trayIconHelper, this.imageIcon.getImage(), aboutDialogClassName);
            this.infoFrame.setSize(750, 500);
            // A null argument centres the 750 by 500 frame on the screen.
            this.infoFrame.setLocationRelativeTo(null);
        }

        this.infoFrame.setVisible(true);
    }

    /*--------------------------------------------------------------------------
    ----------------------------- implements ITrayIcon -------------------------
    --------------------------------------------------------------------------*/

    /*
     * (non-Javadoc)
     * @see de.fraunhofer.ipsi.agilo.trayicon.server.ITrayIcon#setToolTipText(java.lang.String)
     */
    public void setToolTipText(String text) {
        // Returns silently when the icon was never created, for example when startup failed to
        // load the native library.
        if (!checkPlatform() || this.icon == null) { return; }

        this.icon.setToolTipText(text);
    }

    /*
     * (non-Javadoc)
     * @see de.fraunhofer.ipsi.agilo.trayicon.server.ITrayIcon#showInfoMessage(java.lang.String, java.lang.String)
     */
    public void showInfoMessage(String message, String title) {
        // Info, warning and error messages differ only in the flags value passed to showBalloon:
        // 1, 2 and 3 respectively.
        showBalloon(message, title, 1);
    }

    /*
     * (non-Javadoc)
     * @see de.fraunhofer.ipsi.agilo.trayicon.server.ITrayIcon#showWarningMessage(java.lang.String, java.lang.String)
     */
    public void showWarningMessage(String message, String title) {
        showBalloon(message, title, 2);
    }

    /*
     * (non-Javadoc)
     * @see de.fraunhofer.ipsi.agilo.trayicon.server.ITrayIcon#showErrorMessage(java.lang.String, java.lang.String)
     */
    public void showErrorMessage(String message, String title) {
        showBalloon(message, title, 3);
    }

    /**
     * Shows a balloon message on windows systems.
     */
    protected void showBalloon(String message, String title, int flags) {
        if (!checkPlatform()) { return; }

        try {
            // Passes 1000 as the display time and the caller's flags through to the native call.
            this.icon.showBalloon(message, title, 1000, flags);
        }
        catch (TrayIconException e) {
            log.warn("Failed to show balloon message: " + e);
        }
        catch (NullPointerException e) {}
    }

    private boolean checkPlatform() {
        return SystemHelper.isWindowsPlatform();
    }

    /*--------------------------------------------------------------------------
    ----------------------------- implements IFenvenixModule ----------------------
    --------------------------------------------------------------------------*/

    /**
     * @see de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule#doShutdown()
     */
    protected void doShutdown() {
        super.doShutdown();

        if (this.webserverListener != null) {
            // Covers the case where no web server ever started, so the listener would otherwise
            // remain registered after shutdown.
            ModuleRegistry.removeModuleRegistrationListener(this.webserverListener);
            this.webserverListener = null;
        }

        if (SystemHelper.isWindowsPlatform()) {
            log.info("Cleaning up WindowsTrayIcon resources");
            // trayIconHelper is only assigned by initTrayIcon on Windows, which is why this call
            // is guarded by the same platform check.
            this.trayIconHelper.cleanup();
        }
    }
}

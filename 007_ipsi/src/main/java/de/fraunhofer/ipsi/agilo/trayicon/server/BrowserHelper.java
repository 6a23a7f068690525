package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens web pages in the desktop's browser.
 */
public class BrowserHelper {

    private static final ILogger log = LogFactory.getLogger(BrowserHelper.class);

    /**
     * Only static access; no instances.
     */
    private BrowserHelper() {
    }

    /**
     * Opens the given URL in the browser. Failures are logged only.
     */
    public static void openBrowser(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        }
        catch (Exception e) {
            log.warn("Failed to open browser on " + url, e);
        }
    }
}

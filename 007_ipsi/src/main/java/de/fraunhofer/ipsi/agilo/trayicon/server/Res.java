package de.fraunhofer.ipsi.agilo.trayicon.server;

import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Utility class for easy access to various resources like images and resource
 * bundle strings used in the server monitor application.
 *
 */
public class Res {

    /** Cache of loaded images. */
    private static HashMap iconCache = new HashMap();
    
    /**
     * Only static access; no instances.
     */
    private Res() {
    }
    
    /**
     * Get the specified image object from the resources directory.
     * 
     * @param iconName
     *            The name of the image without directory but including the
     *            extension
     * @return The (cached) ImageIcon object of the given icon file.
     */
    public static ImageIcon getIcon(String iconName) {
        ImageIcon icon = (ImageIcon) iconCache.get(iconName);
        if (icon == null) {
            // The path is resolved relative to this class's package directory, under res/.
            icon = new ImageIcon(Res.class.getResource("res/" + iconName));
            iconCache.put(iconName, icon);
        }
        return icon;
    }
    
    //-----------------------------------------------------------------
    
    /**
     * Returns the string mapped to the given key from within the GUI strings
     * kept in a resource file.
     */
    public static String getString(String key) {
        // The bundle is named after this package plus ".res.trayicon". ResourceBundle caches
        // loaded bundles. A missing key throws MissingResourceException.
        return ResourceBundle.getBundle(
                Res.class.getPackage().getName() + ".res.trayicon")
                .getString(key);
    }
}

package de.fendedor.ipsi.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resource bundle lookup. A missing bundle or key gives the key itself.
 */
public class ResBundle
{

    public static String getString(String bundleName, String key)
    {
        try
        {
            return ResourceBundle.getBundle(bundleName).getString(key);
        }
        catch (MissingResourceException e)
        {
            Log.error("Missing resource " + key + " in " + bundleName);
            return key;
        }
    }
}

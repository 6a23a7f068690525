package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads strings from a resource bundle; a missing bundle or key gives the default.
 */
public class ResourceManager
{
	private ResourceBundle bundle;

	public ResourceManager(String bundleBaseName)
	{
		try
		{
			bundle = ResourceBundle.getBundle(bundleBaseName);
		}
		catch (MissingResourceException e)
		{
			// no bundle, every key gives its default
		}
	}

	public String getString(String key, String deflt)
	{
		if (bundle == null)
		{
			return deflt;
		}

		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return deflt;
		}
	}
}

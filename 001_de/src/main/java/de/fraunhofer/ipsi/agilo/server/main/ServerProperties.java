package de.fraunhofer.ipsi.agilo.server.main;

import de.fraunhofer.ipsi.agilo.common.util.FileHelper;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;

public class ServerProperties implements IPropertyKeys {

	/**
	 * Falls back to the working directory when fenvenix.baseDir is not set.
	 */
	public static String getBaseDir() {
		return SystemProperties.getProperty(FENVENIX_BASE_DIR, System
				.getProperty("user.dir"));
	}

	/**
	 * A null url, or a custom file that fails to load, falls back to server.xml in the working
	 * directory.
	 */
	protected void loadProperties(String url) {
		if (url == null) {
			loadPropsFromDefaultLocation();

		} else {
			boolean propsLoaded = doLoadProperties(url);
			if (propsLoaded) {
				System.out.println("Server properties loaded "
						+ "from custom properties file at "
						+ url);
				// The base directory follows the custom file, so relative paths resolve next to
				// it.
				String baseDir = FileHelper.getDirectoryFromFileOrURL(url);
				System.setProperty(FENVENIX_BASE_DIR, baseDir);

			} else {
				loadPropsFromDefaultLocation();
			}

		}

	}

	/**
	 * @return whether the properties were loaded from the default location
	 */
	private boolean loadPropsFromDefaultLocation() {
		String defaultDir = System.getProperty("user.dir");
		String defaultLocation = defaultDir + "/server.xml";
		// The base directory is set before loading and stays set even if loading fails.
		System.setProperty(FENVENIX_BASE_DIR, defaultDir);
		System.out.println("Loading server properties from "
				+ "default location: " + defaultLocation);
		return doLoadProperties(defaultLocation);
	}

	private boolean doLoadProperties(String fileOrURL) {
		return SystemProperties.loadProperties(fileOrURL);
	}

	public String getFenvenixLicenseFileURL() {
		// Defaults to fenvenix.lic, which is resolved relative to the process rather than the base
		// directory.
		return SystemProperties.getProperty(FENVENIX_LICENSE_FILE, "fenvenix.lic");
	}

	public String getFenvenixLicenseModuleClassName() {
		return SystemProperties.getProperty(FENVENIX_LICENSE_MODULE_CLASSNAME,
				"de.fraunhofer.ipsi.agilo.server.sender.DefaultClientRegistry");
	}
}

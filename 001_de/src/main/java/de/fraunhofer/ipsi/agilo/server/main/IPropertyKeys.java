/*
 * Names of the system properties the server reads, such as the properties file, the base
 * directory, the license file and the license module class.
 */
package de.fraunhofer.ipsi.agilo.server.main;

public interface IPropertyKeys {

	public static final String FENVENIX_PROPERTIES_FILE = "fenvenix.server.properties";
	public static final String FENVENIX_ENFORCE_STARTUP = "fenvenix.server.enforceStartup";
	public static final String FENVENIX_LICENSE_FILE = "fenvenix.server.licenseFile";
	public static final String FENVENIX_LICENSE_MODULE_CLASSNAME = "fenvenix.server.licenseModuleClassName";
	
	/**
	 * ServerProperties sets this key to the directory of the loaded properties file, or to the
	 * working directory when it falls back to the default location.
	 */
	public static final String FENVENIX_BASE_DIR = "fenvenix.baseDir";
	
	public static final String FENVENIX_SERVER_CLASS = "fenvenix.server.class";

}

package de.fraunhofer.ipsi.agilo.server.license;

import de.fraunhofer.ipsi.agilo.server.module.IServerModule;

import java.util.Date;

/**
 * License queries offered by a server module. NullLicenseManager answers them without any real
 * limit and never rejects the license.
 */
public interface ILicenseManager extends IServerModule {

	/**
	 * The name of the LicenseManager module.
	 */
	String MODULE_NAME = "LicenseManager";
	
	/**
	 * The LicenseManager signals that a Client is allowed to
	 * interact with any version. No matter how new the Client is.
	 */
	String ANY_VERSION = "*";

	Date getIssueDate();

	String getLicensee();

	int getMaxClients();

	Date getExpirationDate();

	/**
	 * Returns ANY_VERSION when clients of every version are accepted.
	 */
	String getLicensedVersion();

	/**
	 * Checks the license and throws an exception when the license is invalid.
	 * 
	 * @throws InvalidLicenseException
	 *             if the license is invalid
	 */
	void checkLicense() throws InvalidLicenseException;

}

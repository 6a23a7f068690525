package de.fraunhofer.ipsi.agilo.server.license;

/**
 * Thrown by ILicenseManager.checkLicense() when the license is invalid.
 */
public class InvalidLicenseException extends Exception {

	public InvalidLicenseException(String message) {
		super(message);
	}

}

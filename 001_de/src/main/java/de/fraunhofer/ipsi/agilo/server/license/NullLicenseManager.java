package de.fraunhofer.ipsi.agilo.server.license;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The LicenseManager grants or denies the access to the fenvenix server.
 * 
 * This is a unlimited LicenseManager. The fenvenix server is always accessible 
 * within this class.
 * 
 */
public class NullLicenseManager extends AbstractServerModule implements ILicenseManager {

	/**
	 * Licensing is off here, so startup only logs a warning.
	 */
	private static final ILogger log = LogFactory
			.getLogger(NullLicenseManager.class);

    /**
     * The epoch, used as a fixed issue date because no real license was issued.
     */
    private final static Date ISSUE_DATE = new Date(0);

    private static Date expirationDate = null;

    /**
     * Only logs that licensing is disabled.
     * 
     */
    protected void doStartup() throws Exception {
        log.warn("Licensing disabled");
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.fraunhofer.ipsi.agilo.server.license.ILicenseManager#getIssueDate()
     */
    public Date getIssueDate() {
        return ISSUE_DATE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.fraunhofer.ipsi.agilo.server.license.ILicenseManager#getLicensee()
     */
    public String getLicensee() {
        // Fixed licensee name, since no license file is read.
        return "Unlimited";
    }

    /*
     * (non-Javadoc)
     * 
     * @see de.fraunhofer.ipsi.agilo.server.license.ILicenseManager#getMaxClients()
     */
    public int getMaxClients() {
        // Stands for "no client limit". Adding to this value overflows int.
        return Integer.MAX_VALUE;
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.fraunhofer.ipsi.agilo.server.license.ILicenseManager#getLicensedVersion()
	 */
	public String getLicensedVersion() {
		// The wildcard tells callers that no client version is refused.
		return ILicenseManager.ANY_VERSION;
	}

	/*
     * (non-Javadoc)
     * 
     * @see de.fraunhofer.ipsi.agilo.server.license.ILicenseManager#getExpirationDate()
     */
    public Date getExpirationDate() {
        // Built on the first call and then cached in a static field, so every instance returns the
        // same Date.
        if (expirationDate == null) {
            // A far-future midnight in the default time zone, so the license never expires in
            // practice.
            Calendar c = new GregorianCalendar(2100, Calendar.JANUARY, 1, 0, 0, 0);
            // Clears milliseconds so the instant is exactly midnight.
            c.set(Calendar.MILLISECOND, 0);
            expirationDate = c.getTime();
        }
        return expirationDate;
    }

    /* (non-Javadoc)
     * @see de.fraunhofer.ipsi.agilo.server.license.ILicenseManager#checkLicense()
     */
    public void checkLicense() throws InvalidLicenseException {
    }
}

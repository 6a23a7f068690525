/*
 * Holds a module's version string, build number and build date as given to the constructor, with
 * one getter for each and no setters.
 */
package de.fraunhofer.ipsi.agilo.common.version;

import java.io.Serializable;
import java.util.Date;

/**
 * Version, build number and build date of a module.
 */
public class ModuleVersionInfo implements Serializable {
    /**
     * This fixed stream ID has to stay unchanged for instances serialized earlier to read back.
     */
    private static final long serialVersionUID = 1L;

    private final String moduleVersion;
    private final int buildNumber;
    private final Date buildDate;

    public ModuleVersionInfo(String moduleVersion, int buildNumber, Date buildDate) {
        this.moduleVersion = moduleVersion;
        this.buildNumber = buildNumber;
        this.buildDate = buildDate;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public Date getBuildDate() {
        return buildDate;
    }
}

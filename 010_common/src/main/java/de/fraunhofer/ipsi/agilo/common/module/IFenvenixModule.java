package de.fraunhofer.ipsi.agilo.common.module;

import java.util.Properties;

/**
 * A module that is registered by name in a module registry, and started
 * and shut down by it.
 */
public interface IFenvenixModule {
    public void startup() throws Exception;
    public void shutdown();
    public boolean isStarted();
    /**
     * @return the properties of the module, never null
     */
    public Properties getProperties();
    /**
     * @return the URL of the module's configuration file, or null
     */
    public String getConfigurationURL();
    public void setConfigurationURL(String configurationURL);
}

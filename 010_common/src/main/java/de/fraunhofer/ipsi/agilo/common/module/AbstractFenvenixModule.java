package de.fraunhofer.ipsi.agilo.common.module;

import de.fraunhofer.ipsi.agilo.common.main.AbstractLifeCycle;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;

import java.util.Properties;

/**
 * Base of modules: a life cycle with properties and a configuration file.
 */
public abstract class AbstractFenvenixModule extends AbstractLifeCycle implements IFenvenixModule {
    private final Properties properties = new Properties();
    private String configurationURL;

    public Properties getProperties() {
        return properties;
    }
    public String getConfigurationURL() {
        return configurationURL;
    }
    public void setConfigurationURL(String configurationURL) {
        this.configurationURL = configurationURL;
    }
    /**
     * Puts the properties of the configuration file into the module's
     * properties (see {@link SystemProperties} for the file formats).
     * 
     * @return false if there is no configuration URL or it cannot be loaded
     */
    protected boolean loadConfiguration() {
        if (configurationURL == null) {
            return false;
        }
        Properties loaded = SystemProperties.loadNewProperties(configurationURL);
        if (loaded == null) {
            return false;
        }
        properties.putAll(loaded);
        return true;
    }
}

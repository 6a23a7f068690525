package de.fraunhofer.ipsi.agilo.common.module;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * How a module is to be created and registered, as read from a module
 * definition file.
 * 
 * @see ModuleXMLParser
 */
public class ModuleDefinition {
    private final String name;
    private final String className;
    private final Properties properties = new Properties();
    private String configurationURL;
    private boolean startup = true;
    private boolean fatal = false;
    private String startupFailureMessage;

    public ModuleDefinition(String name, String className) {
        this.name = name;
        this.className = className;
    }
    public String getName() {
        return name;
    }
    String getClassName() {
        return className;
    }
    /**
     * @return the properties given with the definition
     */
    Properties getProperties() {
        return properties;
    }
    String getConfigurationURL() {
        return configurationURL;
    }
    void setConfigurationURL(String configurationURL) {
        this.configurationURL = configurationURL;
    }
    /**
     * @return whether the module is started when registered
     */
    boolean isStartup() {
        return startup;
    }
    void setStartup(boolean startup) {
        this.startup = startup;
    }
    /**
     * @return whether a start failure ends the startup of the program
     */
    boolean isFatal() {
        return fatal;
    }
    void setFatal(boolean fatal) {
        this.fatal = fatal;
    }
    String getStartupFailureMessage() {
        if (startupFailureMessage == null) {
            return getDefaultStartupFailureMessage(name);
        }
        return startupFailureMessage;
    }
    void setStartupFailureMessage(String startupFailureMessage) {
        this.startupFailureMessage = startupFailureMessage;
    }
    /**
     * @return the text telling the end user that the module failed to start
     */
    public static String getDefaultStartupFailureMessage(String moduleName) {
        ResourceBundle bundle = ResourceBundle.getBundle(
                ModuleDefinition.class.getPackage().getName() + ".res.gui");
        return MessageFormat.format(bundle.getString("startup.failed.message"),
                new Object[] { moduleName });
    }
}

package de.fraunhofer.ipsi.agilo.common.util;

import java.util.Iterator;
import java.util.Properties;

/**
 * Reads properties from command line arguments.
 */
public class CommandLineParser {
    private CommandLineParser() {
        // static only
    }
    /**
     * Accepts <code>key=value</code>, <code>-Dkey=value</code>,
     * <code>-key=value</code> and <code>--key=value</code>; a key without a
     * value is set to <code>true</code>.
     */
    public static Properties parseProperties(String[] args) {
        Properties props = new Properties();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.startsWith("-D")) {
                arg = arg.substring(2);
            }
            while (arg.startsWith("-")) {
                arg = arg.substring(1);
            }
            int eq = arg.indexOf('=');
            if (eq < 0) {
                props.setProperty(arg, "true");
            } else {
                props.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        return props;
    }
    public static void setAsSystemProperties(Properties props) {
        Iterator it = props.stringPropertyNames().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            System.setProperty(key, props.getProperty(key));
        }
    }
}

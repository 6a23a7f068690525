package de.fraunhofer.ipsi.agilo.common.util;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;

import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Access to the system the VM runs on.
 */
public class SystemHelper {
    public static final String LINE_SEP = System.getProperty("line.separator");

    private SystemHelper() {
        // static only
    }
    /**
     * Logs all system properties at level DEBUG.
     */
    public static void appendPropertiesToLogger() {
        // created here, since the logging configuration may come with the system properties
        ILogger log = LogFactory.getLogger(SystemHelper.class);
        log.debug("System properties:" + LINE_SEP + propertiesToString());
    }
    /**
     * Prints all system properties to standard output.
     */
    public static void dumpProperties() {
        System.out.println(propertiesToString());
    }
    private static String propertiesToString() {
        Properties props = System.getProperties();
        StringBuffer buf = new StringBuffer();
        Iterator it = new TreeSet(props.stringPropertyNames()).iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            buf.append(key).append('=').append(props.getProperty(key)).append(LINE_SEP);
        }
        return buf.toString();
    }
    public static void invokeGC() {
        System.gc();
    }
    public static boolean isWindowsPlatform() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
    /**
     * Sets the default locale from the system properties user.language and
     * user.country, which may have been set after the VM started.
     */
    public static void setDefaultLocale() {
        String language = System.getProperty("user.language");
        if (language != null) {
            Locale.setDefault(new Locale(language, System.getProperty("user.country", "")));
        }
    }
}

package de.fraunhofer.ipsi.agilo.common.util;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Typed access to properties, and loading of property files into the
 * system properties.
 * <p>
 * A file whose name ends with <code>.xml</code> holds
 * <code>&lt;property name="key"&gt;value&lt;/property&gt;</code> elements in a
 * <code>&lt;properties&gt;</code> element below the root element; any other
 * file is in the format of {@link Properties#load(InputStream)}.
 * </p>
 * No logger is created here: the logging configuration itself may be among
 * the loaded properties.
 */
public class SystemProperties {
    private SystemProperties() {
        // static only
    }
    public static String getProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
    public static String getProperty(Properties props, String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }
    public static int getIntProperty(String key, int defaultValue) {
        return getIntProperty(System.getProperties(), key, defaultValue);
    }
    /**
     * @return the value as int, or the default if it is missing or no number
     */
    public static int getIntProperty(Properties props, String key, int defaultValue) {
        String value = props.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    public static boolean getBooleanProperty(String key, boolean defaultValue) {
        return getBooleanProperty(System.getProperties(), key, defaultValue);
    }
    /**
     * @return the value as boolean, or the default if it is missing or
     * neither true nor false
     */
    public static boolean getBooleanProperty(Properties props, String key, boolean defaultValue) {
        String value = props.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        value = value.trim();
        if (value.equalsIgnoreCase("true")) {
            return true;
        } else if (value.equalsIgnoreCase("false")) {
            return false;
        }
        return defaultValue;
    }
    /**
     * Replaces every <code>${name}</code> in the values by the property
     * <code>name</code> of the given properties, else of the system
     * properties, else of the environment, until nothing changes. Unknown
     * names are left as they are.
     */
    public static void expandProperties(Properties props) {
        // a bound for values that refer to each other in a cycle
        for (int round = 0; round < 10; round++) {
            boolean changed = false;
            Iterator it = props.stringPropertyNames().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = props.getProperty(key);
                String expanded = expand(props, value);
                if (!expanded.equals(value)) {
                    props.setProperty(key, expanded);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
    }
    private static String expand(Properties props, String value) {
        StringBuffer buf = new StringBuffer();
        int pos = 0;
        int start;
        while ((start = value.indexOf("${", pos)) >= 0) {
            int end = value.indexOf('}', start);
            if (end < 0) {
                break;
            }
            String name = value.substring(start + 2, end);
            String replacement = props.getProperty(name, System.getProperty(name, System.getenv(name)));
            buf.append(value.substring(pos, start));
            buf.append(replacement != null ? replacement : value.substring(start, end + 1));
            pos = end + 1;
        }
        buf.append(value.substring(pos));
        return buf.toString();
    }
    /**
     * Loads a property file into the system properties.
     * 
     * @param fileOrURL a URL, or a file path; a relative path is looked for
     * in the base directory, the working directory and on the class path
     * @return whether the file was loaded
     */
    public static boolean loadProperties(String fileOrURL) {
        return loadProperties(fileOrURL, null);
    }
    /**
     * Like {@link #loadProperties(String)}, and logs the outcome.
     */
    public static boolean loadProperties(String fileOrURL, ILogger log) {
        Properties props = loadNewProperties(fileOrURL);
        if (props == null) {
            if (log != null) {
                log.warn("Failed to load properties from " + fileOrURL);
            }
            return false;
        }
        System.getProperties().putAll(props);
        if (log != null) {
            log.info("Properties loaded from " + fileOrURL);
        }
        return true;
    }
    /**
     * Loads a property file without touching the system properties.
     * 
     * @return the loaded properties, or null if the file is missing or
     * cannot be read
     */
    public static Properties loadNewProperties(String fileOrURL) {
        URL url = findURL(fileOrURL);
        if (url == null) {
            return null;
        }
        Properties props = new Properties();
        try {
            InputStream in = url.openStream();
            try {
                if (fileOrURL.toLowerCase().endsWith(".xml")) {
                    loadXML(in, props);
                } else {
                    props.load(in);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
        return props;
    }
    private static URL findURL(String fileOrURL) {
        try {
            if (fileOrURL.indexOf(":/") > 1) {
                return new URL(fileOrURL);
            }
            File file = new File(fileOrURL);
            if (!file.isAbsolute()) {
                File inBaseDir = new File(URLHelper.getBaseDir(), fileOrURL);
                if (inBaseDir.isFile()) {
                    return inBaseDir.toURI().toURL();
                }
                if (!file.isFile()) {
                    return Thread.currentThread().getContextClassLoader().getResource(fileOrURL);
                }
            }
            return file.isFile() ? file.getAbsoluteFile().toURI().toURL() : null;
        } catch (Exception e) {
            return null;
        }
    }
    private static void loadXML(InputStream in, Properties props) throws Exception {
        Element root = newDocumentBuilder().parse(in).getDocumentElement();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("properties")) {
                putProperties((Element) n, props);
            }
        }
    }
    /**
     * @return a parser that reads no external entities, for the property, module and theme
     * files
     */
    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }
    /**
     * Puts the <code>property</code> child elements of the given element
     * into the properties, with trimmed values.
     */
    public static void putProperties(Element parent, Properties props) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("property")) {
                Element property = (Element) n;
                props.setProperty(property.getAttribute("name"), property.getTextContent().trim());
            }
        }
    }
}

package de.fraunhofer.ipsi.agilo.common.util;

import java.io.File;

/**
 * Resolves the names of configuration files against the base directory:
 * the system property <code>fenvenix.baseDir</code>, else
 * <code>fenvenix.configBasePath</code> (set by the chat server's servlet
 * listener), else the working directory.
 */
public class URLHelper {
    private URLHelper() {
        // static only
    }
    public static String getBaseDir() {
        String baseDir = System.getProperty("fenvenix.baseDir");
        if (baseDir == null) {
            baseDir = System.getProperty("fenvenix.configBasePath", System.getProperty("user.dir"));
        }
        return baseDir;
    }
    /**
     * @param relative a path relative to the base directory; URLs and
     * absolute paths are taken as they are
     * @return the URL of the file as a string
     */
    public static String getURL(String relative) {
        if (relative.indexOf(":/") > 1) {
            return relative;
        }
        File file = new File(relative);
        if (!file.isAbsolute()) {
            file = new File(getBaseDir(), relative);
        }
        return file.getAbsoluteFile().toURI().toString();
    }
}

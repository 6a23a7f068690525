package de.fraunhofer.ipsi.agilo.common.util;

/**
 * String utilities.
 */
public class StringHelper {
    private StringHelper() {
        // static only
    }
    /**
     * @return the name of the class without its package
     */
    public static String getClassName(Class clazz) {
        return getClassName(clazz.getName());
    }
    /**
     * @return the text after the last dot of a fully qualified class name
     */
    public static String getClassName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }
}

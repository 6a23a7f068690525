package de.fraunhofer.ipsi.agilo.common.module;

/**
 * No module is registered under the name.
 */
public class NoSuchModuleException extends RuntimeException {
    public NoSuchModuleException(String moduleName) {
        super("No such module: " + moduleName);
    }
}

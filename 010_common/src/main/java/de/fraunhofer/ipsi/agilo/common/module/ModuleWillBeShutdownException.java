package de.fraunhofer.ipsi.agilo.common.module;

/**
 * A module is not started because the registry is shutting down.
 */
public class ModuleWillBeShutdownException extends Exception {
    public ModuleWillBeShutdownException(String moduleName) {
        super("Registry is shutting down - module not started: " + moduleName);
    }
}

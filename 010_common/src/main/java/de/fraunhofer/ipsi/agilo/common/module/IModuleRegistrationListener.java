/*
 * Callbacks that BasicModuleRegistry invokes around each module's registration, deregistration,
 * start and stop, passing the module name and instance.
 */
package de.fraunhofer.ipsi.agilo.common.module;

import java.util.EventListener;

/**
 * Is told about the modules of a registry.
 */
public interface IModuleRegistrationListener extends EventListener {
    public void moduleRegistered(String name, IFenvenixModule module);
    public void moduleDeregistered(String name, IFenvenixModule module);
    /**
     * Called before startup; moduleStarted follows only if startup succeeds.
     */
    public void moduleStarting(String name, IFenvenixModule module);
    public void moduleStarted(String name, IFenvenixModule module);
    public void moduleStopping(String name, IFenvenixModule module);
    public void moduleStopped(String name, IFenvenixModule module);
}

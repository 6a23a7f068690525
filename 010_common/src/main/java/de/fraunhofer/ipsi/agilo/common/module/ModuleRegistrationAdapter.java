/*
 * Implements every listener callback with an empty body, so a subclass overrides only the events
 * it needs and can still be added to a registry's listener list.
 */
package de.fraunhofer.ipsi.agilo.common.module;

/**
 * An {@link IModuleRegistrationListener} that ignores everything;
 * subclasses override what they need.
 */
public abstract class ModuleRegistrationAdapter implements IModuleRegistrationListener {
    public void moduleRegistered(String name, IFenvenixModule module) {
    }
    public void moduleDeregistered(String name, IFenvenixModule module) {
    }
    /**
     * No callback reports a failed start; after moduleStarting, moduleStarted is simply not
     * called.
     */
    public void moduleStarting(String name, IFenvenixModule module) {
    }
    public void moduleStarted(String name, IFenvenixModule module) {
    }
    public void moduleStopping(String name, IFenvenixModule module) {
    }
    public void moduleStopped(String name, IFenvenixModule module) {
    }
}

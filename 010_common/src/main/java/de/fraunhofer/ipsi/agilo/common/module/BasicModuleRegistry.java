package de.fraunhofer.ipsi.agilo.common.module;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds modules by name, starts and stops them and tells the listeners.
 * Modules are kept in registration order.
 */
public class BasicModuleRegistry {
    private static final ILogger log = LogFactory.getLogger(BasicModuleRegistry.class);

    private static final IRegistrationErrorHandler errorHandler = new OptionPaneErrorHandler();

    private final Map modules = new LinkedHashMap();
    private final List listeners = new CopyOnWriteArrayList();
    private volatile boolean shuttingDown = false;

    /**
     * Creates, registers and (if the definition says so) starts the modules
     * of the given {@link ModuleDefinition}s in order. A module that cannot
     * be created or started is reported through
     * {@link #showErrorMessage(String, boolean, String, StartFailedException)}.
     * 
     * @throws StartFailedException if the error handler ends the startup
     */
    public void registerModules(Collection moduleDefinitions) throws Exception {
        Iterator it = moduleDefinitions.iterator();
        while (it.hasNext()) {
            ModuleDefinition definition = (ModuleDefinition) it.next();
            String name = definition.getName();
            try {
                registerModule(name, createModule(definition), definition.isStartup());
            } catch (StartFailedException e) {
                log.error("Module " + name + " could not be started", e.getCause());
                showErrorMessage(name, definition.isFatal(),
                        definition.getStartupFailureMessage(), e);
            }
        }
    }
    private IFenvenixModule createModule(ModuleDefinition definition) throws StartFailedException {
        IFenvenixModule module;
        try {
            module = (IFenvenixModule) Class.forName(definition.getClassName())
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new StartFailedException(e, null);
        }
        module.getProperties().putAll(definition.getProperties());
        if (definition.getConfigurationURL() != null) {
            module.setConfigurationURL(definition.getConfigurationURL());
        }
        return module;
    }
    /**
     * @param startNow whether to start the module right away
     * @throws RegistrationFailedException if the name is taken, or a
     * {@link StartFailedException} if the module does not start
     */
    public void registerModule(String moduleName, IFenvenixModule module, boolean startNow)
            throws RegistrationFailedException {
        synchronized (modules) {
            if (modules.containsKey(moduleName)) {
                throw new RegistrationFailedException("Module already registered: " + moduleName, null);
            }
            modules.put(moduleName, module);
        }
        log.debug("Module registered: " + moduleName);
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            ((IModuleRegistrationListener) it.next()).moduleRegistered(moduleName, module);
        }
        if (startNow) {
            try {
                startModule(moduleName);
            } catch (ModuleWillBeShutdownException e) {
                throw new RegistrationFailedException(e.getMessage(), e);
            }
        }
    }
    /**
     * Stops the module if it runs, and removes it.
     */
    public void deregisterModule(String moduleName) throws NoSuchModuleException {
        IFenvenixModule module = lookup(moduleName);
        if (module.isStarted()) {
            stopModule(moduleName);
        }
        synchronized (modules) {
            modules.remove(moduleName);
        }
        log.debug("Module deregistered: " + moduleName);
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            ((IModuleRegistrationListener) it.next()).moduleDeregistered(moduleName, module);
        }
    }
    /**
     * Starts the module unless it runs already.
     * 
     * @throws ModuleWillBeShutdownException while all modules are shut down
     */
    public void startModule(String moduleName) throws NoSuchModuleException,
            StartFailedException, ModuleWillBeShutdownException {
        if (shuttingDown) {
            throw new ModuleWillBeShutdownException(moduleName);
        }
        IFenvenixModule module = lookup(moduleName);
        if (module.isStarted()) {
            return;
        }
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            ((IModuleRegistrationListener) it.next()).moduleStarting(moduleName, module);
        }
        try {
            module.startup();
        } catch (Exception e) {
            throw new StartFailedException(e, module);
        }
        log.debug("Module started: " + moduleName);
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            ((IModuleRegistrationListener) it.next()).moduleStarted(moduleName, module);
        }
    }
    public void stopModule(String moduleName) throws NoSuchModuleException {
        IFenvenixModule module = lookup(moduleName);
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            ((IModuleRegistrationListener) it.next()).moduleStopping(moduleName, module);
        }
        module.shutdown();
        log.debug("Module stopped: " + moduleName);
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            ((IModuleRegistrationListener) it.next()).moduleStopped(moduleName, module);
        }
    }
    public IFenvenixModule lookup(String moduleName) throws NoSuchModuleException {
        IFenvenixModule module;
        synchronized (modules) {
            module = (IFenvenixModule) modules.get(moduleName);
        }
        if (module == null) {
            throw new NoSuchModuleException(moduleName);
        }
        return module;
    }
    /**
     * @return a copy of the module names in registration order
     */
    public List getModuleNames() {
        synchronized (modules) {
            return new ArrayList(modules.keySet());
        }
    }
    /**
     * Stops and deregisters all modules; no module can be started meanwhile.
     * 
     * @param reverse whether to go in reverse registration order
     */
    public void shutdownAllModules(boolean reverse) {
        shuttingDown = true;
        try {
            List names = getModuleNames();
            if (reverse) {
                Collections.reverse(names);
            }
            for (Iterator it = names.iterator(); it.hasNext();) {
                String name = (String) it.next();
                try {
                    deregisterModule(name);
                } catch (NoSuchModuleException e) {
                    // deregistered meanwhile
                } catch (RuntimeException e) {
                    log.error("Failed to shut down module " + name, e);
                }
            }
        } finally {
            shuttingDown = false;
        }
    }
    public void addModuleRegistrationListener(IModuleRegistrationListener listener) {
        listeners.add(listener);
    }
    public void removeModuleRegistrationListener(IModuleRegistrationListener listener) {
        listeners.remove(listener);
    }
    /**
     * Reports a module that failed to start through the error handler, by
     * default an {@link OptionPaneErrorHandler}.
     * 
     * @throws StartFailedException if the startup is to end
     */
    public static void showErrorMessage(String moduleName, boolean isFatal, String message,
            StartFailedException cause) throws StartFailedException {
        errorHandler.showErrorMessage(moduleName, isFatal, message, cause);
    }
}

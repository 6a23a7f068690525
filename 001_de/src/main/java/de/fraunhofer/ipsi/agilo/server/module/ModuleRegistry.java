/*
 * Static facade over a single shared ServerModuleRegistry, a BasicModuleRegistry subclass, for
 * registering, starting, stopping and looking up server modules by name. Starting a module that
 * implements IMessageModule also subscribes it to the module registered as "MessageHandler".
 * Stopping such a module unsubscribes it before the base stop runs. The "MessageHandler" and
 * "ClientRegistry" lookups register and start a default instance when nothing is registered under
 * that name, so later lookups return that same instance.
 */
package de.fraunhofer.ipsi.agilo.server.module;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IMessageListener;
import de.fraunhofer.ipsi.agilo.common.module.BasicModuleRegistry;
import de.fraunhofer.ipsi.agilo.common.module.IFenvenixModule;
import de.fraunhofer.ipsi.agilo.common.module.IModuleRegistrationListener;
import de.fraunhofer.ipsi.agilo.common.module.ModuleWillBeShutdownException;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.common.module.RegistrationFailedException;
import de.fraunhofer.ipsi.agilo.common.module.StartFailedException;
import de.fraunhofer.ipsi.agilo.server.message.DefaultServerMessageHandler;
import de.fraunhofer.ipsi.agilo.server.message.IServerMessageHandler;
import de.fraunhofer.ipsi.agilo.server.sender.DefaultClientRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;

import java.util.Collection;
import java.util.List;

public class ModuleRegistry {
    private static final ILogger log = LogFactory.getLogger(ModuleRegistry.class);
    
    /**
     * Created eagerly when the class loads; every static method reaches the delegate through this
     * one instance.
     */
    private static ModuleRegistry instance = new ModuleRegistry();
    private ServerModuleRegistry registry = new ServerModuleRegistry();
    
    private ModuleRegistry(){
        // singleton
    }
    
    private static ModuleRegistry get(){
        return instance;
    }

    private static ServerModuleRegistry getRegistryDelegate(){
        return get().registry;
    }
    
    public static void registerModules(Collection moduleDefinitions) throws Exception {
        getRegistryDelegate().registerModules(moduleDefinitions);
    }
    /**
     * Adds a listener which will be notified about any registered/deregistered modules
     * @param listener
     */
	public static void addModuleRegistrationListener(IModuleRegistrationListener listener){
		getRegistryDelegate().addModuleRegistrationListener(listener);
	}
    
	public static void removeModuleRegistrationListener(IModuleRegistrationListener listener){
        getRegistryDelegate().removeModuleRegistrationListener(listener);
	}
    
    /**
     * Registers a module instance with a specified name.
     * @param moduleName The name under which this module will be available.
     * @param module The module to provide via the module registry.
     */
    public static void registerModule(String moduleName, IServerModule module, boolean startNow) throws RegistrationFailedException {
        getRegistryDelegate().registerModule(moduleName, module, startNow);
    }
	
	/**
	 * Deregisters a module with a specified name.
	 * @param moduleName The name under which the module was previously registered.
	 */
	public static void deregisterModule(String moduleName) throws NoSuchModuleException {
	    getRegistryDelegate().deregisterModule(moduleName);
	}
    
    public static void startModule(String moduleName) throws NoSuchModuleException, StartFailedException, ModuleWillBeShutdownException {
        getRegistryDelegate().startModule(moduleName);
    }
    
    public static void stopModule(String moduleName) throws NoSuchModuleException {
        getRegistryDelegate().stopModule(moduleName);
    }
    
    public static List getModuleNames() {
        return getRegistryDelegate().getModuleNames();
    }
	
	/**
	 * Returns the server module with a specific name if such a module was
	 * registered.
	 * @param name The name of the module to return.
	 * @return The module with the specified name.
	 * @throws NoSuchModuleException If no module with the specified name can be found.
	 */
	public static IServerModule lookup(String name) throws NoSuchModuleException {
		// The cast throws ClassCastException if the module under this name does not implement
		// IServerModule.
		return (IServerModule) getRegistryDelegate().lookup(name);
	}	
	
    public static void  shutdown(){
        log.info("Shutting down ModuleRegistry");
        // Asks the delegate to shut its modules down, passing true as the flag.
        getRegistryDelegate().shutdownAllModules(true);
    }
    
    /**
     * Looks up the handler under the fixed name "MessageHandler". If it is missing, a
     * DefaultServerMessageHandler is created and registered with startNow set to true, so the next
     * call finds it by lookup and does not create a second one.
     */
    private static IServerMessageHandler getMessageHandler(){
        IServerMessageHandler messageHandler;
    	try {
            messageHandler = (IServerMessageHandler) getRegistryDelegate().lookup("MessageHandler");
        } catch (NoSuchModuleException e) {
            log.warn("WEIRD - NO MESSAGEHANDLER module registered - Creating new one");
            messageHandler = new DefaultServerMessageHandler();
            getRegistryDelegate().registerModule("MessageHandler", messageHandler, true);
        }
        Assert.isTrue(messageHandler != null, "Always return a default message handler");
        return messageHandler;
    }

    /**
     * Follows the same lookup-or-create rule as getMessageHandler under the name "ClientRegistry",
     * but without logging a warning. AbstractMessageModule calls this on every send, so the first
     * send creates a DefaultClientRegistry if none is registered.
     */
    public static IClientRegistry getClientRegistry(){
        IClientRegistry registry;
        try {
            registry = (IClientRegistry) getRegistryDelegate().lookup("ClientRegistry");
        } catch (NoSuchModuleException e) {
            registry = new DefaultClientRegistry();
            getRegistryDelegate().registerModule("ClientRegistry", registry, true);
        }
        Assert.isTrue(registry != null, "Always return a default client registry");
        return registry;
    }
    
    /**
     * Ties the message-module lifecycle to handler subscription: a started IMessageModule is
     * subscribed, and a stopped one is unsubscribed.
     */
    private static class ServerModuleRegistry extends BasicModuleRegistry {
        
        public void startModule(String moduleName) throws NoSuchModuleException,
                StartFailedException, ModuleWillBeShutdownException {
            // The base start runs first, so a module whose start throws is never subscribed and
            // receives no messages.
            super.startModule(moduleName);
            IFenvenixModule module = this.lookup(moduleName);
            if(module instanceof IMessageModule){
                // This first call may create and register the default handler; the call below then
                // returns that same registered instance.
                Assert.isTrue(getMessageHandler() != null, "Could not register module "+module+" because MessageHandler is null");
                getMessageHandler().subscribe((IMessageModule) module);
                log.debug("MessageModule subscribed: "+module+" ["+moduleName+"]");
            }
        }

        /**
         * Uses a plain lookup instead of getMessageHandler, so stopping a module never creates a
         * default handler. If no handler is registered, it only logs and goes on to the base stop.
         */
        public void stopModule(String moduleName) throws NoSuchModuleException {
            IFenvenixModule module = this.lookup(moduleName);
            if(module instanceof IMessageModule){
                try {
                    IServerMessageHandler msgHandler = (IServerMessageHandler) lookup("MessageHandler");
                    msgHandler.unsubscribe((IMessageListener) module);
                    log.debug("MessageModule unsubscribed: "+module+" ["+moduleName+"]");
                } catch (NoSuchModuleException e) {
                    log.debug("No MessageHandler registered - No need to unsubscribe message module");
                }
            }
            // Runs after unsubscribing, so the module is removed from the handler before it is
            // stopped.
            super.stopModule(moduleName);
        }
        
        
    }
}

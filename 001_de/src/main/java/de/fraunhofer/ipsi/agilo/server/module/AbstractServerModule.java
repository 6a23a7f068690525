package de.fraunhofer.ipsi.agilo.server.module;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.module.AbstractFenvenixModule;

import java.util.Properties;

/**
 * An fenvenix server module which runs on the server.
 */
public abstract class AbstractServerModule extends AbstractFenvenixModule implements IServerModule {
    
    private static final ILogger log = LogFactory.getLogger(AbstractServerModule.class);  
    
    /**
     * Final, so the order cannot change: the configuration is loaded before super.startup(). A
     * failed load is warned about only when a configuration URL is set, and startup goes on either
     * way.
     */
    public final void startup() throws Exception {
        boolean loaded = this.loadConfiguration();
        if(loaded)
            log.trace("Module configuration loaded successfully");
        else if(this.getConfigurationURL() != null)
            log.warn("Failed to load module configuration from URL "+this.getConfigurationURL());
        
        super.startup();
    }
    
    /**
     * Hook for module specific startup operations. Does nothing by default;
     * subclasses may override it.
     * 
     * @throws Exception If the module could not be started.
     */
    protected void doStartup() throws Exception {
        //override this
    }    
    
    /**
     * Final, so subclasses hook in through doShutdown. The trace and debug lines bracket
     * super.shutdown().
     */
    public final void shutdown() {
        log.trace("Stopping module: "+this);
        super.shutdown();
        log.debug("Module stopped: "+this);
    }
    
    /**
     * Hook for module specific shutdown operations. Does nothing by default;
     * subclasses may override it.
     */    
    protected void doShutdown() {
        //override this
    }    
    
	/**
     * Returns the module's properties. This method may be 
     * overwritten by a subclass to return only part of the complete
     * properties, e.g. only those that may be transferred to a client.
     * 
     * @return The public properties of a module.
     */	
	public Properties getPublicProperties() {
		// By default every property counts as public.
		return this.getProperties();
	}	
}

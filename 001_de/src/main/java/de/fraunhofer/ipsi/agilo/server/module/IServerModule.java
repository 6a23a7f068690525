package de.fraunhofer.ipsi.agilo.server.module;

import de.fraunhofer.ipsi.agilo.common.module.IFenvenixModule;

import java.util.Properties;

/**
 * IServerModule is a basic interface of a Server Fenvenix Module.
 */
public interface IServerModule extends IFenvenixModule {

    /**
     * Delivers the public properties of the module
     * @return the public properties
     */
    Properties getPublicProperties();
}

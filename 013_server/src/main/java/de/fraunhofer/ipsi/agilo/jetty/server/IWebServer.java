package de.fraunhofer.ipsi.agilo.jetty.server;

import de.fraunhofer.ipsi.agilo.server.module.IServerModule;

public interface IWebServer extends IServerModule {
    
    static final String MODULE_WEBSERVER = "WebServer";
    
    String getRootDirectory();
    
    int getPort();
    
    /**
     * @return The path portion of the URL (e.g. "/fenvenix"
     *         for an URL "http://localhost:8080/fenvenix")
     */
    String getPathPrefix();
    
    /**
     * @return the full URL of the webserver
     *         (e.g. "http://localhost:8080/fenvenix")
     */
    String getFullURL();
}

/*
 * Boots the server inside a servlet container. On context start it resolves a base directory,
 * derives config file paths from it, picks a server class, then creates and starts an instance; on
 * context stop it shuts that same instance down. Each setting is read first from a JVM system
 * property, then from the web application, then a default, and the chosen value is written back as
 * a system property. The static instance field links the two callbacks.
 */
package org.fenvenix.server.http;

import de.fraunhofer.ipsi.agilo.common.main.Main;
import de.fraunhofer.ipsi.agilo.server.main.Server;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Starts the server when the servlet context is initialized and shuts it
 * down when the context is destroyed.
 */
public class ServerLauncherListener implements ServletContextListener {

    private static final String[] EMPTY_ARGS = new String[0];
    private static final String DEFAULT_CLASS_NAME = Server.class.getName();
    
    /**
     * Shared between the two callbacks; stays null until contextInitialized has created an
     * instance.
     */
    private static Server serverInstance;
    

    public void contextInitialized(ServletContextEvent sce) {
        String baseDir = getFenvenixBaseDir(sce);
        
        // Paths are only filled in when absent, so values passed to the JVM win; with base dir
        // /srv/app the log4j config becomes /srv/app/log4j.xml.
        if (System.getProperty("fenvenix.logging.log4jConfig") == null)
            System.setProperty("fenvenix.logging.log4jConfig", baseDir+ "/log4j.xml");
        if (System.getProperty("fenvenix.server.properties") == null)
            System.setProperty("fenvenix.server.properties", baseDir+ "/server.xml");
        
        // The properties are set first so they are already in place when the server is created and
        // started.
        serverInstance = createServerInstance(sce);
        Server.startServer(EMPTY_ARGS, serverInstance);
    }

    private Server createServerInstance(ServletContextEvent sce) {
        String serverClassName = System.getProperty("fenvenix.server.class");
        if (serverClassName == null) {
            serverClassName = sce.getServletContext().getInitParameter("fenvenix.server.class");
            if (serverClassName == null) {
                serverClassName = DEFAULT_CLASS_NAME;
            }
            // Only reached when the name did not come from a system property, so later lookups see
            // the resolved choice.
            System.setProperty("fenvenix.server.class", serverClassName);
        }
        return createInstance(sce, serverClassName);
    }

    private Server createInstance(ServletContextEvent sce, String serverClassName) {

        try {
            Class clazz = Class.forName(serverClassName);
            // Needs an accessible no-argument constructor; the cast throws ClassCastException if
            // the class is not a Server.
            return (Server) clazz.newInstance();
        }
        catch (ClassNotFoundException e) {
            sce.getServletContext().log("Failed to create server instance from class " + serverClassName, e);
        }
        catch (IllegalAccessException e) {
            sce.getServletContext().log("Failed to access default constructor of server class " + serverClassName, e);
        }
        catch (InstantiationException e) {
            sce.getServletContext().log("Failed to instantiate server class " + serverClassName, e);
        }
        catch (ClassCastException e) {
            sce.getServletContext().log("Server class name does not extend class " + DEFAULT_CLASS_NAME + ": " + serverClassName, e);
        }
        
        // fall back if nothing else worked
        sce.getServletContext().log("Creating default server from class " + DEFAULT_CLASS_NAME);
        // Reached after any of the four caught failures; exceptions of other types are not caught
        // and propagate to the container.
        return new Server();
    }

    private String getFenvenixBaseDir(ServletContextEvent sce) {
        String baseDir = System.getProperty("fenvenix.baseDir");
        if (baseDir == null) {
            
            // check if there is a folder called agiloserverconfig in the WEB-INF directory
            baseDir = sce.getServletContext().getRealPath("/WEB-INF/agiloserverconfig");
            
            // fall back on 'baseDir'
            if (baseDir == null || !new File(baseDir).isDirectory()) {
                baseDir = sce.getServletContext().getInitParameter("baseDir");
            }
            // When neither source gives a path, the working directory is used.
            if (baseDir == null) {
                baseDir = System.getProperty("user.dir");
            }
            // Stored as a system property, so later calls skip the lookup and return the same
            // path.
            System.setProperty("fenvenix.baseDir", baseDir);
        }
        return baseDir;
    }

    public void contextDestroyed(ServletContextEvent sce) {
        // Guards against a destroy without a prior start.
        if (serverInstance != null) 
            Main.shutdownLifeCycle(serverInstance);
        
    }
}

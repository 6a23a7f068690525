package de.fraunhofer.ipsi.agilo.jetty.server;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.util.FileHelper;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.UnknownHostException;
import java.util.Properties;

import org.mortbay.http.HashUserRealm;
import org.mortbay.http.HttpContext;
import org.mortbay.http.NCSARequestLog;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.ResourceHandler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.jetty.servlet.ServletHolder;
import org.mortbay.util.InetAddrPort;

public class JettyConnector extends AbstractServerModule implements IWebServer {
    
    private static final ILogger log = LogFactory.getLogger(JettyConnector.class);
    
    private Server server;
    
    /**
     * {@inheritDoc}
     * @see de.fraunhofer.ipsi.agilo.server.module.IServerModule#doStartup()
     */
    public void doStartup() throws Exception {
        System.setProperty("jetty.home", ".");
        
        // TODO: correct for multiple network interfaces
        
        server = new Server();
        
        // Create a port listener
        InetAddrPort iap = new InetAddrPort(InetAddress.getLocalHost(), getPort());
        server.addListener(new SocketListener(iap));
        
        // create localhost listener to make access from browser on server possible
        addLocalHostListenerIfConfigured(iap);
        
        // create server root if necessary
        try {
            FileHelper.createDirectoryIfNecessary(getRootDirectory());
        } catch (IOException e) {
            // try to continue
            log.warn("Failed to get canonical path of directory: " + getRootDirectory());
        }
        
        // Create a context for the resources
        HttpContext context = new HttpContext();
        context.setResourceBase(getRootDirectory());
        context.setContextPath(getPathPrefix());
        
        // add handlers to the context
        addHandlers(context);
        
        server.addContext(context);
        
        addUserRealms();
        
        setupWebApplications();
        
        addLogIfConfigured();
        
        // Start the server thread
        server.start();
        
        log.info("Jetty Webserver is running on: " + getFullURL());
    }
    
    private void addLocalHostListenerIfConfigured(InetAddrPort iap) throws UnknownHostException {
        boolean addLocalhostListener = SystemProperties.getBooleanProperty(getProperties(), "addLocalhostListener", true);
        String hostName = iap.getHost();
        if (addLocalhostListener && (!"localhost".equals(hostName)) && (!"127.0.0.1".equals(hostName))) {
            server.addListener(new SocketListener(new InetAddrPort("localhost", getPort())));
        }
    }
    
    protected void addHandlers(HttpContext context) {
        // the JSP compiler takes the class path from the context's class loader, which it casts to URLClassLoader
        context.setClassLoader(new URLClassLoader(new URL[0], getClass().getClassLoader()));
        ServletHandler handler = new ServletHandler();
        addServlets(handler);
        context.addHandler(handler);
        // allow serving of static resources
        context.addHandler(new ResourceHandler());
    }
    
    protected void addServlets(ServletHandler handler) {
        // Add an AdminServlet (if available)
        String context = SystemProperties.getProperty(getProperties(), "adminServletContext", null);
        if ((context != null) && (context.trim().length() > 0)) {
            handler.addServlet("Jetty-Admin", context, "org.mortbay.servlet.AdminServlet");
        } else {
            log.trace("No AdminServlet available (property 'adminServletContext' not set in jetty-connector.xml)");
        }
        
        // add a JSP Servlet
        ServletHolder sh = handler.addServlet("JSP", "*.jsp",
                "org.apache.jasper.servlet.JspServlet");
        sh.setInitParameter("fork", String.valueOf(getForkJSPCompiler()));
        // the compiler's default (1.5) is below what current javac accepts
        sh.setInitParameter("compilerSourceVM", "1.8");
        sh.setInitParameter("compilerTargetVM", "1.8");
    }
    
    protected void addUserRealms() {
        // add user realm
        // TODO add original jetty user realm if available
        HashUserRealm realm = new HashUserRealm("Fenvenix Administration");
        realm.put("admin", SystemProperties.getProperty(getProperties(), "adminPassword", "admin"));
        realm.addUserToRole("admin", "admin");
        server.addRealm(realm);
    }
    
    protected void setupWebApplications() {
        String webappsDirectory = SystemProperties.getProperty(getProperties(), "webappsDirectory", "../webapps/");
        if (!webappsDirectory.endsWith("/")) {
            webappsDirectory += "/";
        }
        // create webapps directory if necessary
        try {
            boolean dirExists = FileHelper.createDirectoryIfNecessary(webappsDirectory);
            if (dirExists) {
                server.addWebApplications(null,webappsDirectory,"de/fraunhofer/ipsi/agilo/jetty/server/webdefault.xml",true);
            } else {
                log.warn("WebApps directory could not be created - WebApplication support NOT available");
            }
        } catch (IOException e) {
            log.warn("WebApps directory could not be created - WebApplication support NOT available");
        }
    }
    
    private void addLogIfConfigured() {
        String logFileName = SystemProperties.getProperty(getProperties(), "logFile", null);
        if ((logFileName != null) && (logFileName.length() > 0)) {
            // create all directories necessary
            try {
                boolean logDirExists = FileHelper.createParentDirectoryIfNecessary(logFileName);
                if (!logDirExists) {
                    log.warn("Failed to create directories of Webserver Log " + logFileName);
                    return;
                }
            } catch (IOException e) {
                log.warn("Failed to create directories of Webserver Log " + logFileName);
                return;
            }
            try {
                NCSARequestLog requestLog = new NCSARequestLog(logFileName);
                requestLog.setBuffered(false);
                server.setRequestLog(requestLog);
            } catch (IOException e) {
                log.warn("Failed to create Webserver Log " + logFileName, e);
            } catch (Exception e) {
                log.warn("Failed to start Webserver Log", e);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     * @see de.fraunhofer.ipsi.agilo.server.module.IServerModule#isStarted()
     */
    public boolean isStarted() {
        return ((server != null) && (server.isStarted()));
    }

    /**
     * {@inheritDoc}
     * @see de.fraunhofer.ipsi.agilo.server.module.IServerModule#doShutdown()
     */
    public void doShutdown() {
        try {
            // Stop the server thread
            server.stop();
        } catch (InterruptedException e) {
            log.info("Error while stopping Jetty HTTP server", e);
        } finally {
            server = null;
        }
    }
    
    /** 
     * Return the current host of this server.  
     * <p/> 
     * In order to be able to return the hostname, the property 'hostName' 
     * has to be specified in the component configuration: 
     * </p> 
     * <pre>
     * ...
     * <strong><module name="WebServer" className="de.fraunhofer.ipsi.agilo.jetty.server.JettyConnector">
     *   <properties>
     *     <strong>property name="hostName">192.168.3.8</property></strong>
     *     ...
     *   </properties>
     * </module></strong>
     * ...
     * </pre>
     * Return the hostname or if that can't be retrieved "localhost".
     * The hostname will be returned as pure IP address as no 
     * DNS lookup is done in order to avoid this. 
     * @return returns 'localhost' or the local hosts IP address
     *         in order to avoid DNS lookups, that might not work quickly
     */
    private String getHostName() {
    	String hostName = SystemProperties.getProperty(getProperties(), "hostName", null);
    	if (hostName != null) {
    		return hostName;
    	}
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            log.warn("Could not resolve host name. Returning 'localhost'", e);
            return "localhost";
        }
    }
    
    protected Server getServer() {
    	return this.server;
    }
    
    protected void setServer(Server server) {
    	this.server = server;
    }
    
    public int getPort() {
        return SystemProperties.getIntProperty(getProperties(), "port", 8080);
    }
    
    public String getRootDirectory() {
        return SystemProperties.getProperty(getProperties(), "rootDirectory", "../htdocs");
    }
    
    public String getPathPrefix() {
        return SystemProperties.getProperty(getProperties(), "pathPrefix", "/");
    }
    
    protected boolean getForkJSPCompiler() {
    	return SystemProperties.getBooleanProperty(getProperties(), "forkJSPCompiler", false);
    }
    
    /** 
     * Returns the public properties of the module (such as "port" etc.),
     * extended by the full URL of the webserver.
     */
    public Properties getPublicProperties() {
    	Properties props = super.getPublicProperties();
    	props.setProperty("url", getFullURL());
    	return props;
    }
    
    /* (non-Javadoc)
     * @see de.fraunhofer.ipsi.agilo.jetty.server.IWebServer#getFullURL()
     */
    public String getFullURL() {
        String portString = (getPort() != 80 ? ":"+getPort() : "");
        // make sure URL path starts with a path separator
        String baseURL = getPathPrefix();
        String baseURLString = baseURL.startsWith("/") ? baseURL : "/" + baseURL;
        return "http://" + getHostName() + portString + baseURLString;
    }
    
    /*
     * Returns the URL of the webserver without the port.
     */
    public String getURL() {
        // make sure URL path starts with a path separator
        String baseURL = getPathPrefix();
        String baseURLString = baseURL.startsWith("/") ? baseURL : "/" + baseURL;
        return "http://" + getHostName() + baseURLString;
    }
    
    /** {@inheritDoc} */
    public String toString() {
        return "Jetty Webserver (" + getURL() + ")";
    }
}

/*
 * Answers a client's connect request with the ID of an HTTP connection it can use: either the
 * existing one registered under the requested ID or a newly created one. init reads the timeout
 * and maxResponseSize init parameters once through parseIntParam, and every new connection made
 * afterwards gets these values in its properties. GET and POST both go through handleRequest. It
 * looks the ID up in the ClientRegistry module via getConnection and falls back to
 * ConnectionFactory when that lookup gives nothing usable. The ID goes back to the client in the
 * connection-id header, with an empty body.
 */
package de.fraunhofer.ipsi.agilo.server.http;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.server.connection.ConnectionFactory;
import de.fraunhofer.ipsi.agilo.server.connection.HttpConnectionToClient;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.NoSuchConnectionException;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implements the http-connect method: creates a new connection or opens an
 * existing one.
 * 
 */
public class ConnectServlet extends HttpServlet {

    /** logger of this class */
    private static final ILogger log = LogFactory.getLogger(ConnectServlet.class);
    
    /** timeout passed to new HTTP connections. */
    private int timeout = HttpConnectionToClient.DEFAULT_TIMEOUT;

    /** the maximum response size passed to new HTTP connections. */
    private int maxResponseSize = HttpConnectionToClient.DEFAULT_MAX_RESPONSE_SIZE;
    
    /**
     * super.init stores the config that the later getInitParameter call in handleRequest reads, so
     * it must run first. A missing or non-numeric value leaves the field initializer's default in
     * place.
     */
    public void init(ServletConfig servletConfig) throws ServletException {
        log.debug("Initializing ConnectServlet");
        super.init(servletConfig);
        timeout = parseIntParam(servletConfig, "timeout", timeout);
        maxResponseSize = parseIntParam(servletConfig, "maxResponseSize", maxResponseSize);
    }

    /**
     * Integer.parseInt throws NumberFormatException both for a non-numeric string and for null, so
     * an absent parameter also logs a warning and yields defaultValue. For example, timeout="abc"
     * keeps HttpConnectionToClient.DEFAULT_TIMEOUT.
     */
    private int parseIntParam(ServletConfig servletConfig, String paramName, int defaultValue) {
        String paramValue;
        paramValue = servletConfig.getInitParameter(paramName);
        try {
            return Integer.parseInt(paramValue);
        } catch (NumberFormatException e) {
            log.warn("Failed to parse init-parameter '" + paramName + "' - Using default value of " + defaultValue);
            return defaultValue;
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handleRequest(request, response);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handleRequest(request, response);
    }

    /**
     * An unknown ID, or one that belongs to a non-HTTP connection, is not an error here. Both
     * cases only log and leave connection null, so a new connection is created and its fresh ID
     * replaces the requested one. A missing ClientRegistry module, by contrast, escapes the inner
     * try and ends in a 500 response.
     */
    private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String id = request.getParameter("id");
        try {
            IConnection connection = null;
            if (id != null) {
                log.info("Trying to connect to old connection with ID " + id);
                try {
                    connection = getConnection(id);
                } catch (NoSuchConnectionException e) {
                    log.debug("No connection with ID " + id + " registered - creating new one");
                } catch (IllegalArgumentException e) {
                    log.warn("Connection with ID " + id + " is not an HTTP connection - creating new one");
                }
            }
            if (connection == null) {
                log.debug("Creating new HTTP connection");
                String marshallerClassName = getInitParameter("marshallerClassName");
                // Hashtable rejects null values, so hostName and ip are stored as remoteHost and
                // remoteIP only when the client actually sent them. timeout and maxResponseSize
                // always come from the servlet's init values.
                Hashtable connProperties = new Hashtable();
                String hostName = request.getParameter("hostName");
                if (hostName != null) {
                    connProperties.put("remoteHost", hostName);
                }
                String remoteIP = request.getParameter("ip");
                if (remoteIP != null) {
                    connProperties.put("remoteIP", remoteIP);
                }
                connProperties.put("timeout", new Integer(timeout));
                connProperties.put("maxResponseSize", new Integer(maxResponseSize));

                // The marshaller class name comes from the servlet's init parameters and is passed
                // to the factory unchanged, together with the "http" connection type.
                connection = ConnectionFactory.createConnection(
                        "http", connProperties, marshallerClassName);
                id = connection.getID();
            }
            
            // When an existing connection is reused, id is the one the client sent. In every case
            // the client learns its ID only from this header, because the body is empty.
            response.setContentType("text/plain");
            response.setHeader("connection-id", id);
            response.setContentLength(0);
        } catch (NoSuchModuleException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "Weird - No ClientRegistry module available");
        }
    }

    /**
     * instanceof is false for null as well as for other connection types, so a null result from
     * the registry also ends in IllegalArgumentException. handleRequest turns that exception into
     * creating a new connection.
     */
    private HttpConnectionToClient getConnection(String connectionID) throws NoSuchModuleException {
        IClientRegistry registry = (IClientRegistry) ModuleRegistry.lookup("ClientRegistry");
        IConnection connection = registry.getConnection(connectionID);
        if (!(connection instanceof HttpConnectionToClient)) {
            throw new IllegalArgumentException("Can only handle HttpConnections");
        }
        return (HttpConnectionToClient) connection;
    }
}

/*
 * Carries one HTTP round trip for an already connected client: the request body is read into the
 * connection, and pending outgoing data is written into the response body. handleRequest finds the
 * connection by the id parameter through the ClientRegistry module. It tags log output with the ID
 * and an IN or OUT marker on LogContext. It uses the client's last-received-id and bytes-received
 * headers, via setWritePosition, to decide where writing resumes. A missing ID gives a 400
 * response; each lookup or I/O failure caught here gives a 500.
 */
package de.fraunhofer.ipsi.agilo.server.http;

import de.fraunhofer.ipsi.agilo.common.connection.ConnectionStatus;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogContext;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.server.connection.HttpConnectionToClient;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.NoSuchConnectionException;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class to handle messages between client and server via the HTTP protocol.
 */
public class MessageServlet extends HttpServlet {
    private static final ILogger log = LogFactory.getLogger(MessageServlet.class);

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handleRequest(request, response);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        handleRequest(request, response);
    }

    private void handleRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String connectionID = request.getParameter("id");
        if (connectionID == null || connectionID.length() == 0) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No connection ID specified (parameter 'id')");
            return;
        }

        try {
            HttpConnectionToClient connection = getConnection(connectionID);
            // The two pushes are matched by the two pops in finally. Between read and write, the
            // "IN " marker is swapped for "OUT" so that log lines from performRead and
            // performWrite can be told apart.
            LogContext.push(connectionID);
            LogContext.push("IN ");
            // if connection should be disconnected - don't update the status
            if (connection.getStatus() != ConnectionStatus.LOGGING_OFF) {
                // remember that the connection is used
                connection.setStatus(ConnectionStatus.REGISTERED);
            }
            // The request stream is passed together with the declared content length, which the
            // servlet API reports as -1 when the request states none.
            connection.performRead(request.getInputStream(), request.getContentLength());
            LogContext.pop();
            LogContext.push("OUT");
            // The position is set before performWrite so that output resumes after what the client
            // confirmed. The two headers that follow report what the server itself has received,
            // so the client can do the same on its side.
            setWritePosition(connection, request);
            response.setContentType(connection.getMIMEType());
            response.setHeader("last-received-id", Long.toString(connection.getLastReceivedID()));
            response.setHeader("bytes-received", Integer.toString(connection.getCurrentMessageBytesRead()));
            // performWrite gets the connection's own size cap and returns the number of bytes it
            // wrote, which becomes the Content-Length.
            int contentLength = connection.performWrite(response.getOutputStream(), connection.getMaxResponseSize());
            response.setContentLength(contentLength);
            response.setStatus(HttpServletResponse.SC_OK);
            // A connection in LOGGING_OFF still gets this last exchange to deliver its output, and
            // only then is marked DISCONNECTED. The check before the read kept it from being reset
            // to REGISTERED.
            if (connection.getStatus() == ConnectionStatus.LOGGING_OFF) {
                connection.setStatus(ConnectionStatus.DISCONNECTED);
            }
        } catch (NoSuchModuleException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                    "No ClientRegistry module registered");
        } catch (NoSuchConnectionException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No connection with ID " + connectionID
                    + " registered");
        } catch (IllegalArgumentException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Connection with ID " + connectionID
                    + " is not an HTTP connection");
        } catch (IOException e) {
            // Failures while reading the request or writing the response become a 500 that carries
            // the exception's message.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        } finally {
            LogContext.pop();
            LogContext.pop();
        }

    }

    /**
     * instanceof is false for null too, so a null from the registry also ends in
     * IllegalArgumentException, which handleRequest reports as a 500.
     */
    private HttpConnectionToClient getConnection(String connectionID) throws NoSuchModuleException {
        IClientRegistry registry = (IClientRegistry) ModuleRegistry.lookup("ClientRegistry");
        IConnection connection = registry.getConnection(connectionID);
        if (!(connection instanceof HttpConnectionToClient)) {
            throw new IllegalArgumentException("Can only handle HttpConnections");
        }
        return (HttpConnectionToClient) connection;
    }

    // continue writing after the last message the client reports as received
    private void setWritePosition(HttpConnectionToClient connection, HttpServletRequest request) {
        try {
            // Example: headers last-received-id 41 and bytes-received 120 give
            // setWritePosition(42, 120).
            long lastReceivedID = Long.parseLong(request.getHeader("last-received-id"));
            // If a header is missing, getHeader returns null and parsing throws
            // NumberFormatException. Only a warning is logged then, and
            // connection.setWritePosition is not called.
            int bytesReceived = Integer.parseInt(request.getHeader("bytes-received"));
            connection.setWritePosition(lastReceivedID + 1, bytesReceived);
        } catch (NumberFormatException e) {
            log.warn("Failed to parse header fields - Cannot set OutBuffer write position!", e);
        }
    }
}

<%@ page contentType="text/plain" import="de.fraunhofer.ipsi.agilo.server.connection.IConnectionHandler,de.fraunhofer.ipsi.agilo.server.connection.acceptor.IAcceptor,de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry" %><%
    // The properties a client loads when it finds the server: the server's NIO acceptor (the only
    // kind of acceptor) and this web server, both under the host name the client used
    IConnectionHandler connectionHandler = (IConnectionHandler) ModuleRegistry.lookup(IConnectionHandler.MODULE_NAME);
    IAcceptor acceptor = (IAcceptor) connectionHandler.getAcceptors().iterator().next();
%>fenvenix.server.name=<%= request.getServerName() %>
fenvenix.server.port=<%= acceptor.getPort() %>
fenvenix.webserver.name=<%= request.getServerName() %>
fenvenix.webserver.port=<%= request.getServerPort() %>

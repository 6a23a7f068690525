<%@ page contentType="text/html" import="de.fendedor.ipsi.concertchat.server.ChannelCleanupModule, de.fendedor.ipsi.concertchat.servlets.applications.export.AbstractHTMLExport" %>
<html>
<head><title>Cleanup task</title></head>
<body>
<% if ("POST".equals(request.getMethod())) { %>
<p><%= AbstractHTMLExport.escapeHtml(ChannelCleanupModule.tryTaskCreation(request)) %></p>
<% } %>
<form method="post" enctype="multipart/form-data">
Room: <input type="text" name="channelID"><br>
Period (days): <input type="text" name="<%= ChannelCleanupModule.PERIODKEY %>"><br>
Initial content (optional): <input type="file" name="content"><br>
File name for the content (optional): <input type="text" name="<%= ChannelCleanupModule.OPTIONALNAME %>"><br>
Existing content file (optional): <input type="text" name="<%= ChannelCleanupModule.EXISTINGFILE %>"><br>
<input type="submit" value="Create">
</form>
</body>
</html>

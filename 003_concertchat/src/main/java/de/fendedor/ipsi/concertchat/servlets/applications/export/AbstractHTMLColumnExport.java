package de.fendedor.ipsi.concertchat.servlets.applications.export;

import de.fendedor.ipsi.chatblocks2.model.IChatMessage;

import java.util.ArrayList;

/**
 * Creates an html-export with one column per chat member for the
 * contributions of the chat members
 */
public abstract class AbstractHTMLColumnExport extends AbstractHTMLExport {
    // users currently in chat room 
    private ArrayList currentUsers;

    public static final String CS = "<table border=1 cellspacing=0 cellpadding=0 width=\"100%\"><tr>";

    public static final String CE = "</tr></table>";

    public AbstractHTMLColumnExport() {
	super();
    }

    public AbstractHTMLColumnExport(final String[] type) {
	super(type);
    }

    /**
     * Resets the column list for every export, so columns only ever reflect join and leave
     * messages of this transcript; it must run before the messages are rendered.
     */
    protected StringBuffer chatToStringbuffer() {
	currentUsers = new ArrayList();
	return super.chatToStringbuffer();
    }

    /**
     * A join adds its author before rendering, so the join message already gets its own column. A
     * leave removes the author only after rendering, so the leave message still sits in the
     * leaver's column.
     */
    protected String getMessageString(IChatMessage message) {
	if ("messagetype.join".equalsIgnoreCase(message
		.getTypeLogicalName()))
	    currentUsers.add(message.getAuthorName());

	String msgString = super.getMessageString(message);

	if ("messagetype.leave".equalsIgnoreCase(message
		.getTypeLogicalName()))
	    currentUsers.remove(message.getAuthorName());

	return msgString;
    }

    // This method is called to create a Chatmessage in an HTML
    // format for the chat room transcript. Please use this method
    // for all customization
    // All html-parameters that are used for displaying the table of the chat
    // transcript
    // can be changed in the method getChatRoomHeader()
    protected String createMessageDescription(final String messageID,
	    final String nickName, final String creationTime,
	    final String messageText, final String referenceDescription) {

	StringBuffer html_buf = new StringBuffer();
	html_buf.append("\n<tr>");
	html_buf.append("\n<td width=\"20\" valign=\"top\" align=\"right\">");
	html_buf.append("<a name=\"" + "Message_" + messageID + "\">"
		+ messageID + "</a></td>");
	String msg = createCellEntry(nickName, creationTime, messageText,
		referenceDescription);

	StringBuffer cellBuffer = new StringBuffer(CS);

	// Math.max keeps the division defined when nobody has joined. For example, 3 users give 33%
	// per cell, leaving 1% of the width unassigned.
	int authorCount = Math.max(currentUsers.size(), 1);
	int cellPercent = 100 / authorCount;

	// Columns follow join order and shift left when an earlier user leaves. With duplicate
	// nicknames, indexOf and remove use the first match. An author not in the list gets -1: the
	// message goes in the first cell, followed by authorCount empty cells.
	int authorIndex = currentUsers.indexOf(nickName);
	for (int i = 0; i < authorIndex; i++)
	    cellBuffer.append("<td width=\"").append(cellPercent).append(
		    "%\">&nbsp;</td>");

	cellBuffer.append("<td width=\"").append(cellPercent).append("%\">");
	cellBuffer.append(msg).append("</td>");

	for (int i = authorIndex + 1; i < authorCount; i++)
	    cellBuffer.append("<td width=\"").append(cellPercent).append(
		    "%\">&nbsp;</td>");

	cellBuffer.append(CE);

	// The whole inner table fills one cell, matching the two-column header of getChatRoomHeader.
	addCell(html_buf, "", cellBuffer.toString());
	html_buf.append("\n</tr>\n\n");

	return html_buf.toString();
    }

    /**
     * Example: "nick, 9:05 (3.04): hello @: ...". An empty nickname also drops the time. The
     * nickname and text are escaped, while the time and reference description are inserted as
     * built.
     */
    private String createCellEntry(final String nickName,
	    final String creationTime, final String messageText,
	    final String referenceDescription) {
	String msg = "";
	if (!"".equals(nickName)) {
	    msg = msg + escapeHtml(nickName);
	    if (!"".equals(creationTime))
		msg = msg + ", " + creationTime;
	}

	if (!"".equals(msg))
	    msg = msg + ": ";

	msg = msg + escapeHtml(messageText);
	if (!referenceDescription.trim().equals(""))
	    msg = msg + " @: " + referenceDescription;
	return msg;
    }

    // This method is called to write the beginning of the description of the
    // chat room transcript.
    // All html-parameters that are used for displaying the table of the chat
    // transcript
    // can be changed in this method
    protected String getChatRoomHeader() {
	// Only the number and Message headers are written, because each row holds the number cell and
	// one cell with the column table.
	StringBuffer transcriptHeader = new StringBuffer();

	transcriptHeader.append("\n\t<tbody><tr><td colspan=\"2\">");
	transcriptHeader.append("\n\t</td></tr></tbody>");
	transcriptHeader.append("\n\t<tbody><tr>");
	transcriptHeader.append("\n\t\t<th>").append(
		loadString("html.header.no")).append("</th>");
	transcriptHeader.append("\n\t\t<th>").append("Message").append(
		"</th>");
	transcriptHeader.append("\n\t</tr></tbody><tbody>");

	return transcriptHeader.toString();
    }

    /**
     * this method is called to write the end of the description of the chat
     * rooms transcript. Please do all customizations in this method
     */
    protected String getChatRoomFooter() {
	return "\n\t<tr><td colspan=\"2\"><br></td></tr></tbody>";
    }
}

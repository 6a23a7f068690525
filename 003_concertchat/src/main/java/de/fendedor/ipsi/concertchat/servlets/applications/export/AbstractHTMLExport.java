/*
 * Builds an HTML transcript of one chat channel and writes it to a Writer in a single call. export
 * stores the channel ID, loads materials and the complete message history from the channel's
 * storage, and resolves message references against a shared referencing context. It then joins the
 * page header, transcript header, one row per message, transcript footer and page footer, in that
 * order. Subclasses supply how materials are loaded and shown and how references to targets other
 * than history messages are rendered; the remaining steps are protected or public hooks they may
 * override. A message's number is its position in the loaded history, starting at 1, and is used
 * both as the row anchor and as the link target of references.
 */
package de.fendedor.ipsi.concertchat.servlets.applications.export;

import de.fendedor.ipsi.chatblocks2.model.DefaultReferencingContext;
import de.fendedor.ipsi.chatblocks2.model.IChatMessage;
import de.fendedor.ipsi.chatblocks2.model.IMarker;
import de.fendedor.ipsi.chatblocks2.model.IReference;
import de.fendedor.ipsi.chatblocks2.model.IReferenceableDocument;
import de.fendedor.ipsi.chatblocks2.model.IReferencingDocument;
import de.fendedor.ipsi.chatblocks2.model.TextMarker;
import de.fendedor.ipsi.chatblocks2.model.messagebased.ChatMessage;
import de.fendedor.ipsi.concertchat.model.ChannelReference;
import de.fendedor.ipsi.concertchat.model.server.IExportHandler;
import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.PersistencyManager;
import de.fendedor.ipsi.utils.ArrayUtilities;
import de.fendedor.ipsi.utils.Log;
import de.fendedor.ipsi.utils.ResBundle;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public abstract class AbstractHTMLExport implements IExportHandler {
    /**
     * Shared by all instances, and SimpleDateFormat is not thread-safe, so getCreationTime locks
     * on this object before formatting.
     */
    private static DateFormat creationTimeFormat = new SimpleDateFormat(
    "H:mm (d.MM)");

    /**
     * History in stored order, filled by loadChatContent and read by chatToStringbuffer and
     * getIndex, so content must be loaded before any rendering step runs.
     */
    private Object[] chatMessages;

    private Object[] materials;

    private String channelID;

    public static final String REFS_SEPARATOR = " & ";

    private static String RES_BUNDLE = "de.fendedor.ipsi.chatblocks2.export.res.export";

    /**
     * Message type names passed to queryCompleteHistory; the no-argument constructor uses
     * "Chatroom1" and "presenceType".
     */
    private String[] type;

    public static String loadString(final String key) {
	return ResBundle.getString(RES_BUNDLE, key);
    }

    public AbstractHTMLExport() {
	this(new String[] { "Chatroom1", "presenceType" });
    }

    public AbstractHTMLExport(final String[] type) {
	super();
	this.type = type;
    }

    public String getChannelID() {
	return channelID;
    }

    public void export(final String channelID, final Writer writer)
	throws IOException {
	// Must be set first: loadContent uses it to look up the channel storage and getHeader prints
	// it as the page title.
	this.channelID = channelID;
	// Fills materials and chatMessages, which every later step reads; the messages are rendered
	// before getHeader, which lists the materials.
	loadContent();
	StringBuffer messages = chatToStringbuffer();
	StringBuffer result = new StringBuffer();
	result.append(getHeader());
	result.append(getChatRoomHeader());
	result.append(messages);
	result.append(getChatRoomFooter());
	result.append(getFooter());

	writer.write(result.toString());
    }

    /**
     * Materials are put into the referencing context before the history is loaded, so message
     * references can resolve to materials as well as to earlier messages.
     */
    protected void loadContent() {
	IChannelStorage channelStorage = PersistencyManager
	.getPersistencyManager().getChannelStorage(channelID);
	DefaultReferencingContext referencingContext = new DefaultReferencingContext();

	materials = loadMaterial(channelStorage, referencingContext);

	for (int i = 0; i < materials.length; i++) {
	    Log.trace("material " + materials[i]);
	    if (materials[i] instanceof IReferenceableDocument)
		referencingContext.add((IReferenceableDocument) materials[i]);
	}
	loadChatContent(channelStorage, referencingContext);
    }

    protected void loadChatContent(final IChannelStorage channelStorage,
	    final DefaultReferencingContext referencingContext) {
	// Each reference is resolved against the context as it stands, and only then is the message
	// itself added, so a reference can resolve only to materials or to messages earlier in the
	// history.
	HistoryAnswer chatMsgAnswer = channelStorage.queryCompleteHistory(type);
	chatMessages = chatMsgAnswer.getMessages();

	for (int i = 0; i < chatMessages.length; i++) {
	    // Every history entry is cast to ChatMessage and every reference to ChannelReference; an
	    // entry of another class ends the load with a ClassCastException.
	    ChatMessage message = (ChatMessage) chatMessages[i];
	    if (message instanceof IReferencingDocument) {
		IReferencingDocument document = (IReferencingDocument) message;
		Iterator iterator = document.referencesTo();
		while (iterator.hasNext()) {
		    ChannelReference reference = (ChannelReference) iterator
			    .next();
		    reference.resolveDocumentIDs(document, referencingContext
			    .iterator());
		}
	    }
	    if (message instanceof IReferenceableDocument)
		referencingContext.add((IReferenceableDocument) message);
	}
    }

    /**
     * Returns the channel's materials; loadContent adds those that are IReferenceableDocument to
     * the referencing context.
     */
    protected abstract Object[] loadMaterial(IChannelStorage channelStorage,
	    final DefaultReferencingContext referencingContext);

    /**
     * returns the index (starting from 1) of the given chat message in the
     * array of chatMessage
     */
    protected int getIndex(final IChatMessage message) {
	// getReferenceString treats a result below 1 as a target that is not part of this history.
	return ArrayUtilities.indexOf(chatMessages, message) + 1;
    }

    // Write down all chat messages in a list
    protected StringBuffer chatToStringbuffer() {
	StringBuffer messages = new StringBuffer();

	for (int i = 0; i < chatMessages.length; i++) {
	    IChatMessage message = (IChatMessage) chatMessages[i];
	    messages.append(getMessageString(message));
	}

	return messages;
    }

    /**
     * Collects number, author, formatted time, text and, for referencing messages, the reference
     * markup, then hands them to createMessageDescription, which subclasses override to change the
     * row layout.
     */
    protected String getMessageString(final IChatMessage message) {
	String messageID = getMsgIndex(message);
	String messageAuthorname = message.getAuthorName();
	String creationTime = getCreationTime(message.getCreationTime());
	String messageText = message.getMessageText();
	String referenceDescription = "";
	if (message instanceof IReferencingDocument) {
	    referenceDescription = getReferenceString((IReferencingDocument) message);
	}

	return createMessageDescription(messageID, messageAuthorname,
	    creationTime, messageText, referenceDescription);
    }

    protected String getMsgIndex(final IChatMessage message) {
	return Integer.toString(getIndex(message));
    }

    // This method is called to write down the header of the HTML
    // document. It is called first. Please do all customization for the
    // HTML header in this method
    public String getHeader() {
	StringBuffer intro = new StringBuffer();

	intro.append("<html>\n\t<head></head>");
	intro.append("\n<body bgcolor=\"#FFFFFF\">");
	// The channel ID goes into markup, so it is escaped here as in the transcript title.
	intro.append("<h1 align=\"center\">").append(escapeHtml(channelID)).append("</h1>");
	// Materials are listed above the transcript; the table opened next stays open until getFooter
	// closes it.
	createMaterialTable(intro);
	intro
	.append("\n<table width=\"100%\" border=\"0\" rules=\"groups\" cellpadding=\"3\">");

	return intro.toString();
    }

    // This method is called to write the beginning of the description of the
    // chat room transcript.
    // All html-parameters that are used for displaying the table of the chat
    // transcript
    // can be changed in this method
    protected String getChatRoomHeader() {
	StringBuffer transcriptHeader = new StringBuffer();
	String transcriptTitle = escapeHtml(channelID);
	// colspan 5 spans the five header columns below and the five cells each row gets in
	// createMessageDescription.
	transcriptHeader.append("\n\t<tbody><tr><td colspan=\"5\">");
	transcriptHeader.append("<h2 align=\"center\">").append(
		transcriptTitle).append("</h2>");
	transcriptHeader.append("\n\t</td></tr></tbody>");
	transcriptHeader.append("\n\t<tbody><tr>");
	transcriptHeader.append("\n\t\t<th>").append(
		loadString("html.header.no")).append("</th>");
	transcriptHeader.append("\n\t\t<th>").append(
		loadString("html.header.creationtime")).append("</th>");
	transcriptHeader.append("\n\t\t<th>").append(
		loadString("html.header.author")).append("</th>");
	transcriptHeader.append("\n\t\t<th>").append(
		loadString("html.header.messagetext")).append("</th>");
	transcriptHeader.append("\n\t\t<th>").append(
		loadString("html.header.references")).append("</th>");
	transcriptHeader.append("\n\t</tr></tbody><tbody>");

	return transcriptHeader.toString();
    }

    protected void createMaterialTable(final StringBuffer intro) {
	for (int i = 0; i < materials.length; i++) {
	    Object material = materials[i];
	    addMaterialIntoTable(material, intro);
	}
    }

    protected abstract void addMaterialIntoTable(final Object material,
	    final StringBuffer intro);

    // This method is called to write down the footer of the HTML
    // document. It is called last.
    public String getFooter() {
	return "\n</table>\n</body>\n</html>";
    }

    // this method is called to write the end of the description of the chat
    // rooms transcript
    // Please do all customizations in this method
    protected String getChatRoomFooter() {
	return "\n\t<tr><td colspan=\"5\"><br></td></tr></tbody>";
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
	// The anchor name "Message_" plus the number is the target of links built in
	// getMessageReferenceDesc; the third message, for example, gets the anchor Message_3.
	addCell(html_buf, "align=\"right\"", "<a name=\"" + "Message_"
		+ messageID + "\">" + messageID + "</a>");
	addCell(html_buf, "style=\"white-space:nowrap\"", creationTime);

	addCell(html_buf, "", escapeHtml(nickName));
	addCell(html_buf, "", escapeHtml(messageText));
	// Not escaped, because it already holds link markup from getReferenceString, whose marker text
	// is escaped there.
	addCell(html_buf, "", referenceDescription);

	html_buf.append("\n</tr>\n\n");

	return html_buf.toString();
    }

    protected String getCreationTime(final Date time) {
	synchronized (creationTimeFormat) {
	    return creationTimeFormat.format(time);
	}
    }

    protected void addCell(final StringBuffer buffer, final String fmt,
	    final String cellText) {
	// fmt is raw attribute text placed inside the opening td tag; pass "" for none.
	buffer.append("\n\t<td valign=\"top\"").append(fmt).append(">\n\t\t")
	.append(cellText).append("\n\t</td>");
    }

    protected String getReferenceString(
	    final IReferencingDocument referencingMessage) {
	// Null references are skipped. References to messages found in this history become links,
	// joined by REFS_SEPARATOR; other targets and messages not found are collected and handed to
	// handleUnknownReference, which writes into the same buffer after the links.
	StringBuffer buf = new StringBuffer();
	Iterator referenceIterator = referencingMessage.referencesTo();
	ArrayList unknownReferences = new ArrayList();

	while (referenceIterator.hasNext()) {
	    IReference reference = (IReference) referenceIterator.next();
	    if (reference != null) {
		IReferenceableDocument target = reference.getTarget();
		IMarker marker = reference.getMarker();

		if (target instanceof IChatMessage) {
		    int index = getIndex((IChatMessage) target);
		    if (index < 1) {
			unknownReferences.add(reference);
		    } else {
			buf.append(getMessageReferenceDesc(
			    (IChatMessage) target, marker, index));
			if (referenceIterator.hasNext())
			    buf.append(REFS_SEPARATOR);
		    }
		} else
		    unknownReferences.add(reference);
	    }
	}
	handleUnknownReference(buf, unknownReferences);
	return buf.toString();
    }

    protected abstract void handleUnknownReference(StringBuffer buf,
	    ArrayList unknownReferences);

    // This method is called to write down a reference in an HTML
    // format for the chat room transcript. It is called if a reference
    // points to a message.
    private String getMessageReferenceDesc(final IChatMessage message,
	    final IMarker marker, final int index) {
	StringBuffer buf = new StringBuffer();

	// reference
	buf.append("<a href =\"#" + "Message_" + index + "\">");
	buf.append(loadString("html.label.message")).append(" ").append(index)
	.append("</a>: ");
	// reference marker
	buf.append(escapeHtml(getMarkerText(message, marker)));
	return buf.toString();
    }

    /**
     * Replaces the five characters that are special in HTML text and attributes with entities, so
     * "a<b" becomes "a&lt;b"; null input returns null.
     */
    public static String escapeHtml(final String text) {
	if (text == null)
	    return null;
	StringBuffer out = new StringBuffer(text.length());
	for (int i = 0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    switch (c) {
	    case '<': out.append("&lt;"); break;
	    case '>': out.append("&gt;"); break;
	    case '&': out.append("&amp;"); break;
	    case '"': out.append("&quot;"); break;
	    case '\'': out.append("&#39;"); break;
	    default: out.append(c);
	    }
	}
	return out.toString();
    }

    protected String getMarkerText(final IChatMessage message, final IMarker marker) {
	// A missing or empty marker means the whole message and is shown as a resource text.
	if (marker == null || marker.isEmpty())
	    return loadString("reference.wholemessage");

	if (marker instanceof TextMarker) {
	    String messageText = message.getMessageText();
	    TextMarker textMarker = (TextMarker) marker;
	    // The text marker selects the span from offset to end, so offset 4 and end 9 in "see the
	    // point" gives "the p".
	    return messageText.substring(textMarker.getOffset(),
		textMarker.getEnd());
	}
	return marker.toString();
    }
}

/*
 * Writes one channel's complete history as comma-separated lines, one per message: number, author,
 * text, creation time and reference count. All work happens in the constructor: it loads the
 * history, resolves references in stored order, then writes every line to the given Writer, which
 * it neither flushes nor closes.
 */
package de.fendedor.ipsi.concertchat.servlets.applications.export;

import de.fendedor.ipsi.chatblocks2.model.DefaultReferencingContext;
import de.fendedor.ipsi.chatblocks2.model.IReferenceableDocument;
import de.fendedor.ipsi.chatblocks2.model.IReferencingDocument;
import de.fendedor.ipsi.chatblocks2.model.messagebased.ChatMessage;
import de.fendedor.ipsi.concertchat.model.ChannelReference;
import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.PersistencyManager;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;

public class SimpleExport {

  /**
   * Belongs to one instance and is used only while the constructor runs.
   */
  private DateFormat timeFormat = new SimpleDateFormat("H:mm (d.MM)");

  private Object[] chatMessages;
  private Writer outWriter;

  public SimpleExport(final String channelID, Writer writer) throws IOException {
    outWriter = writer;
    chatMessages = getChatMessages(channelID);
    resolveReferences(chatMessages);
    writeMessages();
  }
  
  private void writeMessages() throws IOException {
    for (int i = 0; i < chatMessages.length; i++) {
      ChatMessage chatMessage = (ChatMessage)chatMessages[i];
      // Numbering starts at 1, matching the message numbers of the HTML export.
      String no = String.valueOf(i+1);
      String author = chatMessage.getAuthorName();
      String text = chatMessage.getMessageText();
      String date = timeFormat.format(chatMessage.getCreationTime());
      // Messages that cannot hold references report "0"; the others are counted by walking their
      // reference iterator.
      String noReferences = "0";
      if (chatMessage instanceof IReferencingDocument) {
        IReferencingDocument refMessage = (IReferencingDocument)chatMessage;
        Iterator iterator = refMessage.referencesTo();
        int noRefs = 0;
        while (iterator.hasNext()) {
          iterator.next();
          noRefs++;
        }
        noReferences = String.valueOf(noRefs);
      }
      writeAttribute(no);
      writeAttribute(author);
      writeAttribute(text);
      writeAttribute(date);
      // The last field ends the line with "\n" instead of a comma, giving lines such as
      // "3,author,text,9:05 (4.03),1".
      writeAttributeAndLF(noReferences);
    }
  }
  
  private void writeAttribute(String attribute) throws IOException {
    outWriter.write(attribute+",");
  }
  
  private void writeAttributeAndLF(String attribute) throws IOException {
    outWriter.write(attribute+"\n");
  }
  
  private Object[] getChatMessages(final String channelID) {
    IChannelStorage channelStorage = PersistencyManager.getPersistencyManager().getChannelStorage(channelID);
    // Same message type names as the default of AbstractHTMLExport.
    HistoryAnswer chatMsgAnswer = channelStorage.queryCompleteHistory(new String[]{"Chatroom1","presenceType"});
    return chatMsgAnswer.getMessages();
  }

  private void resolveReferences(Object[] chatMessages) {
    // The context starts empty and gets only messages, added after their own references are
    // resolved, so it never holds materials or later messages.
    DefaultReferencingContext referencingContext = new DefaultReferencingContext();
    for (int i = 0; i < chatMessages.length; i++) {
      ChatMessage message = (ChatMessage) chatMessages[i];
      if (message instanceof IReferencingDocument) {
        IReferencingDocument document = (IReferencingDocument) message;
        Iterator iterator = document.referencesTo();
        while (iterator.hasNext()) {
          ChannelReference reference = (ChannelReference) iterator.next();
          reference.resolveDocumentIDs(document, referencingContext
              .iterator());
        }
      }
      if (message instanceof IReferenceableDocument)
        referencingContext.add((IReferenceableDocument) message);
    }
  }

  
}

/*
 * Builds one stored room, "talk", in an H2 database inside a class-wide temporary folder. The room
 * holds a join notice, two chat messages (the second referencing part of the first) and an
 * awareness message. It then checks three exports: comma-separated lines, XML with its stylesheet
 * transform to HTML, and the table of an anonymous AbstractHTMLExport. setUp shuts down any
 * persistency manager before setting the database properties, and tearDown shuts it down after all
 * tests, so the three tests read one database.
 */
package de.fendedor.ipsi.concertchat.servlets.applications.export.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fendedor.ipsi.chatblocks2.model.DefaultReferencingContext;
import de.fendedor.ipsi.chatblocks2.model.IReferencingMessage;
import de.fendedor.ipsi.chatblocks2.model.TextMarker;
import de.fendedor.ipsi.chatblocks2.model.messagebased.ChatMessage;
import de.fendedor.ipsi.concertchat.model.ChannelReference;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.IPersistencyBackend;
import de.fendedor.ipsi.concertchat.persistency.server.PersistencyManager;
import de.fendedor.ipsi.concertchat.servlets.applications.DefaultDescription;
import de.fendedor.ipsi.concertchat.servlets.applications.export.AbstractHTMLExport;
import de.fendedor.ipsi.concertchat.servlets.applications.export.SimpleExport;
import de.fendedor.ipsi.concertchat.usermanagement.PresenceMessageFactory;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Transcripts of a stored room: simple lines, XML (and HTML through the stylesheet) and the HTML
 * table of an application's export handler.
 */
public class TranscriptExportTest {

  /**
   * A ClassRule keeps the folder, and so the database files, for all tests of the class.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  /** A message that points to others, as an application would define one. */
  public static class ReferencingChatMessage extends ChatMessage implements IReferencingMessage {
    private List references = new ArrayList();

    public Iterator referencesTo() {
      return references.iterator();
    }
  }

  /**
   * All messages share this creation time, so every exported line shows the same time.
   */
  private static Date time;

  private static ChatMessage join, plan, reply;

  /**
   * Every message built here is a ReferencingChatMessage, even those that never get a reference.
   */
  private static ChatMessage message(String author, String text) {
    ChatMessage message = new ReferencingChatMessage();
    message.setAuthorName(author);
    message.setMessageText(text);
    message.setCreationTime(time);
    return message;
  }

  /**
   * Each message is stored in channel "talk" under the given type, with its document ID as key.
   */
  private static void store(IChannelStorage room, String type, ChatMessage message) {
    room.addMessage(new MessageContainer("talk", type, message.getDocumentID().toString(),
        message));
  }

  @BeforeClass
  public static void setUp() {
    PersistencyManager.shutDown();
    System.setProperty("ipsi.persistency.jdbcDriver", "org.h2.Driver");
    // MODE=MySQL runs H2 in its MySQL compatibility mode.
    System.setProperty("ipsi.persistency.dbURL",
        "jdbc:h2:" + folder.getRoot().getAbsolutePath() + "/cc;MODE=MySQL");
    System.setProperty("ipsi.persistency.autoreconnect", "false");
    Calendar calendar = Calendar.getInstance();
    // Calendar.set leaves the milliseconds of the current moment, which none of the checked
    // formats show.
    calendar.set(2024, Calendar.MARCH, 5, 14, 5, 0);
    time = calendar.getTime();

    join = PresenceMessageFactory.createPresenceMessage("messagetype.join",
        "chatblocks.presencemessage.text.join", "anna");
    join.setCreationTime(time);
    plan = message("anna", "see the <plan>");
    reply = message("bert", "agreed");
    ((ReferencingChatMessage) reply).references.add(new ChannelReference(plan.getDocumentID(),
        new TextMarker(4, 3)));

    IPersistencyBackend backend = PersistencyManager.getPersistencyManager()
        .getPersistencyBackend();
    IChannelStorage room = backend.createChannelStorage("talk", new DefaultDescription("Talk"),
        "app.Chat");
    store(room, "presenceType", join);
    store(room, "Chatroom1", plan);
    // The awareness message is stored third, yet the simple export numbers only three lines, so it
    // leaves this message out.
    store(room, "awareness", message("anna", "typing"));
    store(room, "Chatroom1", reply);
  }

  @AfterClass
  public static void tearDown() {
    PersistencyManager.shutDown();
  }

  @Test
  public void simpleExport() throws Exception {
    StringWriter out = new StringWriter();
    // The constructor alone writes the export into out.
    new SimpleExport("talk", out);
    // Text is written unescaped. The last field is 1 only on the reply, the one message holding a
    // reference.
    assertEquals("1,anna,anna has entered the room,14:05 (5.03),0\n"
        + "2,anna,see the <plan>,14:05 (5.03),0\n"
        + "3,bert,agreed,14:05 (5.03),1\n", out.toString());
  }

  @Test
  public void xmlAndHtmlByStylesheet() throws Exception {
    DefaultReferencingContext context = new DefaultReferencingContext();
    context.add(plan);
    ReferencingChatMessage referencing = (ReferencingChatMessage) reply;
    ((ChannelReference) referencing.referencesTo().next()).resolveDocumentIDs(referencing,
        context.iterator());
    List chat = Arrays.asList(new Object[] { join, plan, reply });

    XMLExport export = new XMLExport();
    export.registerReferenceHandler(new RefMessageHandler());
    StringWriter out = new StringWriter();
    export.export(Collections.EMPTY_LIST, Collections.singletonList(chat), out);
    String xml = out.toString();
    // The XML escapes angle brackets, ends lines with CRLF, zero-pads day and month, and writes
    // the time with dots.
    assertTrue(xml, xml.contains("<message ID=\"" + plan.getDocumentID() + "\">\r\n"
        + "      <date>\r\n        <day>05</day>\r\n        <month>03</month>\r\n"
        + "        <year>2024</year>\r\n      </date>\r\n      <time>14.05.00</time>\r\n"
        + "      <author>anna</author>\r\n      <text>see the &lt;plan&gt;</text>\r\n"));
    // The ref carries the resolved document ID of the referenced message and its marker offset 4,
    // length 3.
    assertTrue(xml, xml.contains("<ref IDREF=\"" + plan.getDocumentID() + "\">\r\n"
        + "        <marker type=\"text\"> \r\n            <offset>4</offset>\r\n"
        + "            <length>3</length>\r\n"));

    // XSL_LOCATION is a static field, so this path stays set for the rest of the JVM.
    XMLExport.XSL_LOCATION = "bin/chattranskript.xsl";
    StringWriter html = new StringWriter();
    export.exportToHTML(Collections.EMPTY_LIST, Collections.singletonList(chat), html);
    assertTrue(html.toString(), html.toString().contains("<td>see the &lt;plan&gt;</td>"));
  }

  @Test
  public void htmlTable() throws Exception {
    // Returning no material and ignoring unknown references leaves only the stored messages in the
    // table.
    AbstractHTMLExport export = new AbstractHTMLExport() {
      protected Object[] loadMaterial(IChannelStorage channelStorage,
          DefaultReferencingContext referencingContext) {
        return new Object[0];
      }

      protected void addMaterialIntoTable(Object material, StringBuffer intro) {
      }

      protected void handleUnknownReference(StringBuffer buf, ArrayList unknownReferences) {
      }
    };
    StringWriter out = new StringWriter();
    export.export("talk", out);
    String html = out.toString();
    assertTrue(html, html.contains("<th>No.</th>"));
    assertTrue(html, html.contains("<a name=\"Message_3\">3</a>"));
    assertTrue(html, html.contains("see the &lt;plan&gt;"));
    // The reply links to message 2, followed by the three marked characters "the".
    assertTrue(html, html.contains("<a href =\"#Message_2\">Message 2</a>: the"));
    assertTrue(html, html.contains("anna has entered the room"));
  }
}

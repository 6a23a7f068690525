/*
 * Drives the JDBC history backend through PersistencyManager against a file-based H2 database in
 * MySQL mode, configured by system properties before the manager is first obtained. The first test
 * stores five messages, runs each history request type and round-trips the room through native
 * export and import. It then shuts the manager down and gets a new one, to check that the rooms
 * and message indices are read back from the database. The second test covers an unknown room and
 * empty results. Both tests share one database, so the channel count after the reload depends on
 * the second test deleting its room.
 */
package de.fendedor.ipsi.concertchat.persistency.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.HistoryRequest;
import de.fendedor.ipsi.concertchat.persistency.HistorySize;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.concertchat.servlets.RoomNativeExport;
import de.fendedor.ipsi.concertchat.servlets.applications.DefaultDescription;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The JDBC history storage on H2 in MySQL mode, through PersistencyManager.
 */
public class JDBCHistoryTest {

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static final String[] CHAT = { "Chatroom1" };

  private static final String[] ALL = { "Chatroom1", "presenceType" };

  @BeforeClass
  public static void setUp() {
    // Set before any test obtains the manager: the driver, the database file under the temporary
    // folder and the reconnect setting.
    System.setProperty("ipsi.persistency.jdbcDriver", "org.h2.Driver");
    System.setProperty("ipsi.persistency.dbURL",
        "jdbc:h2:" + folder.getRoot().getAbsolutePath() + "/cc;MODE=MySQL");
    System.setProperty("ipsi.persistency.autoreconnect", "false");
  }

  @AfterClass
  public static void tearDown() {
    // Runs after every test; the class rule removes the temporary folder only after this.
    PersistencyManager.shutDown();
  }

  /**
   * Builds a request from channel, request type, message types, an exclusive upper-bound message
   * ID and a type-specific option; the answer can be null.
   */
  private static HistoryAnswer query(String channelID, String type, String[] types,
      String before, String opt) {
    return PersistencyManager.getPersistencyManager().queryHistory(
        new HistoryRequest(channelID, type, types, before, opt));
  }

  /**
   * Collects the message IDs of an answer in answer order, for comparison with list.
   */
  private static List ids(HistoryAnswer answer) {
    List ids = new ArrayList();
    MessageContainer[] messages = answer.getChannelMessages();
    for (int i = 0; i < messages.length; i++)
      ids.add(messages[i].getMessageID());
    return ids;
  }

  private static List list(String... ids) {
    return Arrays.asList(ids);
  }

  @Test
  public void storeQueryExportImportAndReload() throws Exception {
    IPersistencyBackend backend = PersistencyManager.getPersistencyManager()
        .getPersistencyBackend();
    IChannelStorage room = backend.createChannelStorage("room", new DefaultDescription("Room"),
        "app.Chat");
    // Messages m1 to m5 get these types, timestamps 1000 to 5000 and global indices 1 to 5; only
    // m3 is a presence message.
    String[] types = { "Chatroom1", "Chatroom1", "presenceType", "Chatroom1", "Chatroom1" };
    for (int i = 0; i < types.length; i++) {
      MessageContainer container = new MessageContainer("room", types[i], "m" + (i + 1),
          "text " + (i + 1));
      container.setTimeStamp(1000 * (i + 1));
      room.addMessage(container);
      assertEquals(i + 1, container.getGlobalIndex());
    }

    // m5 is the exclusive upper bound of the queries
    assertEquals(list("m1", "m2"), ids(query("room", "HistoryComplete", CHAT, "m4", null)));
    // With no types and no bound, all five come back.
    assertEquals(5, ids(query("room", "HistoryComplete", null, null, null)).size());
    // The chat messages before m5 are m1, m2 and m4, so the last 2 are m2 and m4.
    assertEquals(list("m2", "m4"), ids(query("room", "HistoryLastNMessages", CHAT, "m5", "2")));
    // From m2 inclusive up to m5, chat type only: m2 and m4, with m3 dropped by its type.
    assertEquals(list("m2", "m4"),
        ids(query("room", "HistorySinceMessageID", CHAT, "m5", "m2")));
    // From time 3000 with both types: m3 at 3000 and m4 at 4000, so the time bound is inclusive
    // and m5 falls to the upper bound.
    assertEquals(list("m3", "m4"), ids(query("room", "HistorySinceTime", ALL, "m5", "3000")));
    assertEquals(list("m3"), ids(query("room", "HistoryElement", null, "m3", null)));
    HistoryAnswer sizeAnswer = query("room", "HistorySize", ALL, "m5", null);
    HistorySize[] sizes = sizeAnswer.getHistorySizes();
    // Before m5 there are three chat messages (m1, m2, m4) and one presence message (m3); the
    // sizes follow the order of ALL.
    assertEquals(3, sizes[0].getSize());
    assertEquals(1, sizes[1].getSize());
    assertEquals("HistorySize", sizeAnswer.getRequestType());
    // A count that is not a number makes the answer null instead of throwing.
    assertNull(query("room", "HistoryLastNMessages", CHAT, "m5", "many"));
    assertEquals("text 3",
        query("room", "HistoryElement", null, "m3", null).getMessages()[0]);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    RoomNativeExport.exportRoom("room", out);
    // Imports the export under a new channel ID; a second import to the same ID must fail with
    // IOException.
    RoomNativeExport.importRoom("copy", new ByteArrayInputStream(out.toByteArray()));
    try {
      RoomNativeExport.importRoom("copy", new ByteArrayInputStream(out.toByteArray()));
      throw new AssertionError("import over an existing room");
    } catch (java.io.IOException expected) {
    }

    // restart: the rooms come back from the database
    PersistencyManager.shutDown();
    // A fresh manager after shutDown reads the channels back from the database; room and copy make
    // 2.
    backend = PersistencyManager.getPersistencyManager().getPersistencyBackend();
    assertEquals(2, backend.getAllChannels().size());
    IChannelStorage copy = backend.getChannelStorage("copy");
    assertEquals("app.Chat", copy.getApplicationClassName());
    assertEquals("Room", copy.getDescription().getShortDescription());
    assertEquals(5, copy.getSize());
    assertEquals(list("m3", "m4"), ids(query("copy", "HistorySinceTime", ALL, "m5", "3000")));
    room = backend.getChannelStorage("room");
    assertEquals("m5", room.getLastMessage().getMessageID());
    MessageContainer next = new MessageContainer("room", "Chatroom1", "m6", "text 6");
    room.addMessage(next);
    // The next index continues from the stored messages, giving 6 rather than restarting at 1.
    assertEquals(6, next.getGlobalIndex());
  }

  @Test
  public void emptyAnswers() {
    IPersistencyBackend backend = PersistencyManager.getPersistencyManager()
        .getPersistencyBackend();
    IChannelStorage room = backend.createChannelStorage("quiet", new DefaultDescription("Quiet"),
        "app.Chat");
    room.addMessage(new MessageContainer("quiet", "Chatroom1", "q1", "text 1"));
    room.addMessage(new MessageContainer("quiet", "Chatroom1", "q2", "text 2"));
    try {
      // An unknown channel answers null.
      assertNull(query("nowhere", "HistoryComplete", CHAT, "q2", null));
      // A count of 0 gives an empty answer, not null.
      assertEquals(list(), ids(query("quiet", "HistoryLastNMessages", CHAT, "q2", "0")));
      // q1 is the first message and the bound is exclusive, so both type counts are 0.
      HistorySize[] sizes = query("quiet", "HistorySize", ALL, "q1", null).getHistorySizes();
      assertEquals(0, sizes[0].getSize());
      assertEquals(0, sizes[1].getSize());
    } finally {
      // Deleting the room keeps the shared database at the two channels the reload test expects.
      backend.deleteChannel("quiet");
    }
  }
}

/*
 * Starts the whole chat server once for the class from an edited copy of bin/ and tests it from
 * outside: room export and import over HTTP, the cleanup page and its module, the admin login, and
 * two clients chatting. startServer rewrites the copied configuration so the acceptor and web
 * server use free ports, paths point into the copy, and history goes to an H2 file database in
 * MySQL mode. Client properties then point at the acceptor. Clients come from client() in class
 * loaders of their own, and expect reads their events. All tests share one server and one
 * database, so each test uses its own room names.
 */
package de.fendedor.ipsi.concertchat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.PersistencyManager;
import de.fendedor.ipsi.concertchat.servlets.RoomNativeExport;
import de.fendedor.ipsi.concertchat.servlets.applications.DefaultDescription;
import de.fendedor.ipsi.concertchat.usermanagement.server.MemoryUserManager;
import de.fendedor.ipsi.utils.StringUtilities;
import de.fraunhofer.ipsi.agilo.client.main.ClientProperties;
import de.fraunhofer.ipsi.agilo.common.main.Main;
import de.fraunhofer.ipsi.agilo.server.main.Server;
import de.fraunhofer.ipsi.agilo.server.module.IServerModule;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The chat server started from a copy of the distribution folder bin/ (its history on H2 in MySQL
 * mode, its acceptor and web server on free ports, its web server serving htdocs): clients chat
 * through it, rooms go out and in over HTTP, and a cleanup task made on the page runs.
 */
public class ConcertChatServerTest {

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  static Path bin;

  /**
   * Port of the client acceptor, written into connection-handler.xml in place of its default.
   */
  static int port;

  static int webPort;

  private static ConcertChatServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    port = freePort();
    bin = folder.newFolder("bin").toPath();
    copy(new File("bin").toPath(), bin);
    edit("modules/connection-handler.xml", "4711", String.valueOf(port));
    webPort = freePort();
    edit("modules/jetty-connector.xml", ">8080<", ">" + webPort + "<");
    // Relative paths are made absolute so the web server finds htdocs of the module folder and
    // webapps of the copy.
    edit("modules/jetty-connector.xml", "../htdocs", new File("htdocs").getAbsolutePath());
    edit("modules/jetty-connector.xml", "../webapps/", bin.resolve("webapps").toString());
    // The cleanup test expects uploaded content to be stored under this initialcontent folder of
    // the copy.
    edit("modules.xml", ">initialcontent<", ">" + bin.resolve("initialcontent") + "<");
    // Gives the login module the admin password that adminLogsInWithThePasswordOfTheModuleProperty
    // checks.
    edit("modules.xml", "ServerLoginModule\"/>", "ServerLoginModule\"><properties>"
        + "<property name=\"adminPassword\">chat-admin</property></properties></module>");
    edit("concertchat-persistency.properties", "org.gjt.mm.mysql.Driver", "org.h2.Driver");
    edit("concertchat-persistency.properties", "jdbc:mysql://localhost/concertchat",
        "jdbc:h2:" + folder.getRoot() + "/concertchat;MODE=MySQL");
    edit("concertchat-persistency.properties", "autoreconnect=true", "autoreconnect=false");
    server = new ConcertChatServer();
    Server.startServer(new String[] { "fenvenix.server.properties=" + bin.resolve("server.xml") },
        server);
    assertTrue(Server.isRunning());
    // Clients created later connect to the local acceptor through these properties.
    System.setProperty(ClientProperties.SERVER_NAME, "127.0.0.1");
    System.setProperty(ClientProperties.SERVER_PORT, String.valueOf(port));
  }

  @AfterClass
  public static void stopServer() {
    // Stops the server, then the persistency manager, and clears the client properties so later
    // test classes do not inherit them.
    Main.shutdownLifeCycle(server);
    PersistencyManager.shutDown();
    System.clearProperty(ClientProperties.SERVER_NAME);
    System.clearProperty(ClientProperties.SERVER_PORT);
  }

  /**
   * Binding port 0 lets the system choose a free port; the socket is closed so the server can bind
   * that number.
   */
  static int freePort() throws Exception {
    ServerSocket free = new ServerSocket(0);
    int port = free.getLocalPort();
    free.close();
    return port;
  }

  static void edit(String name, String from, String to) throws Exception {
    Path file = bin.resolve(name);
    String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    // A missing text fails here, so a changed distribution file is reported before the server
    // starts; replace changes every occurrence.
    assertTrue(name + " lacks " + from, text.contains(from));
    Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Recursive copy; each target directory is created before its content is copied into it.
   */
  private static void copy(Path from, Path to) throws Exception {
    for (File f : from.toFile().listFiles()) {
      if (f.isDirectory()) {
        Files.createDirectories(to.resolve(f.getName()));
        copy(f.toPath(), to.resolve(f.getName()));
      } else {
        Files.copy(f.toPath(), to.resolve(f.getName()));
      }
    }
  }

  /**
   * A client in a class loader of its own, as in a process of its own.
   */
  static Function<String, String> client() throws Exception {
    // Prefers the class path that Surefire reports for the tests and falls back to
    // java.class.path.
    String[] path = System.getProperty("surefire.test.class.path",
        System.getProperty("java.class.path")).split(File.pathSeparator);
    List<URL> urls = new ArrayList<URL>();
    for (String entry : path) {
      urls.add(new File(entry).toURI().toURL());
    }
    // With the platform loader as parent instead of the application loader, the client framework's
    // classes and statics are loaded anew for each client rather than shared with the server in
    // this JVM.
    ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]),
        ClassLoader.getPlatformClassLoader());
    // The instance is used only as a Function, a platform type both loaders share, because its
    // class differs from the ChatClientDriver this loader sees.
    return (Function<String, String>) loader.loadClass(ChatClientDriver.class.getName())
        .getConstructor().newInstance();
  }

  /** Skips the client's other events up to the expected one. */
  static void expect(Function<String, String> client, String event) {
    // Each next waits up to 10 seconds. Null fails the test, and earlier events are discarded.
    String next;
    do {
      next = client.apply("next");
      assertNotNull("no " + event, next);
    } while (!next.equals(event));
  }

  /**
   * Creates the room directly in the backend with Chatroom1 messages whose IDs are the channel ID
   * plus the index, for example talks0 and talks1.
   */
  private static IChannelStorage room(String channelID, String... texts) {
    IChannelStorage room = PersistencyManager.getPersistencyManager().getPersistencyBackend()
        .createChannelStorage(channelID, new DefaultDescription(channelID), "app.Chat");
    for (int i = 0; i < texts.length; i++) {
      room.addMessage(new MessageContainer(channelID, "Chatroom1", channelID + i, texts[i]));
    }
    return room;
  }

  @Test
  public void exportAndImportRoomOverHttp() throws Exception {
    room("talks", "first", "second");
    URL url = new URL("http://127.0.0.1:" + webPort + "/nativeExport");
    HttpURLConnection get = (HttpURLConnection) url.openConnection();
    // The servlet reads the channel ID from a request header.
    get.setRequestProperty("channelID", "talks");
    assertEquals(200, get.getResponseCode());
    byte[] export = get.getInputStream().readAllBytes();

    // The copy keeps the application class, the size of 2 and the last message, "second".
    assertEquals(200, importOverHttp("talks2", export));
    IChannelStorage copy = PersistencyManager.getPersistencyManager().getChannelStorage("talks2");
    assertEquals("app.Chat", copy.getApplicationClassName());
    assertEquals(2, copy.getSize());
    assertEquals("second", copy.getLastMessage().getMessage());
  }

  @Test
  public void importOverHttpRefusesAClassThatNoExportWrites() throws Exception {
    // Writes a channel ID, application class, description and message array by hand, with a File
    // as the message payload.
    ByteArrayOutputStream export = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(export);
    out.writeObject("notes");
    out.writeObject("app.Chat");
    out.writeObject(new DefaultDescription("notes"));
    out.writeObject(new MessageContainer[] {
        new MessageContainer("notes", "Chatroom1", "n1", new File("notes.txt")) });
    out.close();
    // The import is refused with status 500, and no room is created.
    assertEquals(500, importOverHttp("notes", export.toByteArray()));
    assertNull(PersistencyManager.getPersistencyManager().getChannelStorage("notes"));
  }

  /** PUTs a room export to the export servlet, as a new room; gives the HTTP status. */
  private static int importOverHttp(String channelID, byte[] export) throws Exception {
    HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + webPort
        + "/nativeExport").openConnection();
    put.setRequestMethod("PUT");
    put.setRequestProperty("channelID", channelID);
    put.setDoOutput(true);
    put.getOutputStream().write(export);
    return put.getResponseCode();
  }

  @Test
  public void cleanupTaskFromThePageRecreatesRoomFromUploadedContent() throws Exception {
    // The export holds only "welcome", and "later" is added afterwards, so a rebuilt room can be
    // told apart by its size.
    IChannelStorage seminar = room("seminar", "welcome");
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    RoomNativeExport.exportRoom("seminar", content);
    seminar.addMessage(new MessageContainer("seminar", "Chatroom1", "late", "later"));

    // the page's form: the room, the period and the room's initial content as a file
    HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + webPort
        + "/cleanup.jsp").openConnection();
    post.setRequestMethod("POST");
    post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
    post.setDoOutput(true);
    OutputStream body = post.getOutputStream();
    // Three form fields separated by the boundary XyZ named in the Content-Type header: channelID,
    // period 1, and the content as a file.
    body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"channelID\"\r\n\r\n"
        + "seminar\r\n--XyZ\r\nContent-Disposition: form-data; name=\"period\"\r\n\r\n1\r\n"
        + "--XyZ\r\nContent-Disposition: form-data; name=\"content\"; filename=\"seminar.jno\"\r\n"
        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    body.write(content.toByteArray());
    body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
    assertEquals(200, post.getResponseCode());
    String page = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The page names the stored file: under initialcontent, then the application class, with the
    // hex-encoded channel ID plus .jno as its name.
    assertTrue(page, page.contains("Cleanup task created for seminar with period 1 loading content"
        + " from " + bin.resolve("initialcontent/app.Chat/"
        + StringUtilities.encodeHex("seminar".getBytes()) + ".jno")));

    // the module's timer looks for due tasks when it starts, then every minute
    IServerModule cleanup = ModuleRegistry.lookup("ChannelCleanupModule");
    // Restarting the module makes the start-time check run now instead of within a minute.
    cleanup.shutdown();
    cleanup.startup();
    IChannelStorage recreated = seminar;
    // Polls up to 100 times 50 ms until the storage for seminar is a non-null object other than
    // the original.
    for (int i = 0; i < 100 && (recreated == seminar || recreated == null); i++) {
      Thread.sleep(50);
      recreated = PersistencyManager.getPersistencyManager().getChannelStorage("seminar");
    }
    // A single message, "welcome", shows the room was rebuilt from the uploaded content without
    // "later".
    assertEquals(1, recreated.getSize());
    assertEquals("welcome", recreated.getLastMessage().getMessage());
    assertTrue(CleanupTasksModel.getModel().getCleanupTask("seminar").getLastCleanup() > 0);
  }

  @Test
  public void adminLogsInWithThePasswordOfTheModuleProperty() {
    ServerLoginModule login = (ServerLoginModule) ModuleRegistry.lookup("ServerLoginModule");
    // Only the password from the module property is accepted; the value "admin" is refused.
    assertNotNull(login.handleRegisteredUserLogin("admin", "chat-admin"));
    assertNull(login.handleRegisteredUserLogin("admin", "admin"));
  }

  @Test
  public void twoGuestsChat() throws Exception {
    PersistencyManager.getPersistencyManager().getPersistencyBackend()
        .createChannelStorage("lobby", new DefaultDescription("Lobby"), "app.Chat");
    Function<String, String> anna = client();
    Function<String, String> bob = client();
    try {
      anna.apply("connect");
      bob.apply("connect");
      anna.apply("login anna");
      expect(anna, "login true anna");
      bob.apply("login bob");
      expect(bob, "login true bob");
      // Joining a room that has no storage is refused.
      bob.apply("join nowhere app.Chat");
      expect(bob, "refused nowhere");

      anna.apply("join lobby app.Chat");
      expect(anna, "joined lobby");
      // The presence message for entering also reaches the client that enters.
      expect(anna, "msg presenceType anna: anna has entered the room");
      bob.apply("join lobby app.Chat");
      expect(bob, "joined lobby");
      expect(anna, "msg presenceType bob: bob has entered the room");
      expect(bob, "msg presenceType bob: bob has entered the room");
      assertEquals("[anna, bob]", bob.apply("users"));

      anna.apply("say hello bob");
      expect(bob, "msg Chatroom1 anna: hello bob");
      bob.apply("say hi anna");
      expect(anna, "msg Chatroom1 bob: hi anna");
      bob.apply("history");
      expect(bob, "history anna: hello bob|bob: hi anna");

      // The kicked client gets the notice, the room gets a chat message about the kick, and the
      // kicker gets the acknowledgement with success true.
      anna.apply("kick bob");
      expect(bob, "kicked lobby");
      expect(anna, "msg Chatroom1 anna: bob was kicked out and banned from the room");
      expect(anna, "kickack bob true");
      // After the kick, leaving still sends the left-room presence message to the other member.
      bob.apply("leave");
      expect(anna, "msg presenceType bob: bob has left the room");
      assertEquals("[anna]", anna.apply("users"));

      // the client logs off and ends its connection under its own ID, so it does not reconnect
      String loggedOff = anna.apply("status").replace("REGISTERED", "DISCONNECTED");
      anna.apply("logout");
      assertEquals(loggedOff, anna.apply("status"));
      // Polls up to 100 times 50 ms, about 5 seconds, until the server has removed the logged-out
      // user from the room's list.
      for (int i = 0; i < 100 && MemoryUserManager.getUserListFor("lobby").getList().size() > 0;
          i++) {
        Thread.sleep(50);
      }
      assertEquals(0, MemoryUserManager.getUserListFor("lobby").getList().size());
      // An unchanged status after the wait shows that no reconnect happened.
      assertEquals(loggedOff, anna.apply("status"));
      // and the client then ends without waiting for a second logoff's ACK
      long start = System.currentTimeMillis();
      anna.apply("shutdown");
      assertTrue(System.currentTimeMillis() - start < 4000);
    } finally {
      // Shutting down in finally ends both clients even when an assertion fails; for the first
      // client this is a second call.
      anna.apply("shutdown");
      bob.apply("shutdown");
    }
  }
}

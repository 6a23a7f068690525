package de.fendedor.ipsi.concertchat.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.fendedor.ipsi.concertchat.framework.ClientConnection;
import de.fendedor.ipsi.concertchat.framework.FenvenixClientConnection;
import de.fendedor.ipsi.concertchat.framework.ILoginObserver;
import de.fendedor.ipsi.concertchat.framework.LoginEvent;
import de.fraunhofer.ipsi.agilo.client.main.ClientProperties;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mortbay.http.SocketListener;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.WebApplicationContext;

/**
 * The web application, as the war plugin lays it out, deployed in a servlet container (Jetty) on
 * 127.0.0.1: it runs the chat server while it is deployed.
 */
public class ServerLauncherListenerTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Binds port 0 so the OS picks an unused port, then releases it; the port is free when probed,
   * not reserved.
   */
  private static int freePort() throws Exception {
    ServerSocket free = new ServerSocket(0);
    int port = free.getLocalPort();
    free.close();
    return port;
  }

  /**
   * Asserts that the expected text is present, so a changed default in the packaged configuration
   * fails here rather than leaving the file unchanged; every occurrence is replaced.
   */
  private static void edit(Path file, String from, String to) throws Exception {
    String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    assertTrue(file + " lacks " + from, text.contains(from));
    Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Copies a directory tree recursively, creating each target directory before its contents;
   * Files.copy throws if a target file already exists.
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

  @Test
  public void deployedWebApplicationRunsTheChatServer() throws Exception {
    Path webapp = folder.newFolder("chat").toPath();
    copy(new File("target/006_server-1.0").toPath(), webapp);
    Path config = webapp.resolve("WEB-INF/agiloserverconfig");
    int port = freePort();
    // The packaged default chat port 4711 becomes the free port the client later connects to.
    edit(config.resolve("modules/connection-handler.xml"), "4711", String.valueOf(port));
    Path persistency = config.resolve("concertchat-persistency.properties");
    // An H2 file database under the temporary folder stands in for the MySQL server, so no
    // database server is needed.
    edit(persistency, "org.gjt.mm.mysql.Driver", "org.h2.Driver");
    edit(persistency, "jdbc:mysql://localhost/concertchat",
        "jdbc:h2:" + folder.getRoot() + "/concertchat;MODE=MySQL");
    edit(persistency, "autoreconnect=true", "autoreconnect=false");

    Server container = new Server();
    SocketListener http = new SocketListener();
    http.setHost("127.0.0.1");
    http.setPort(freePort());
    container.addListener(http);
    WebApplicationContext context = container.addWebApplication("/chat", webapp.toString());
    container.start();
    try {
      System.setProperty(ClientProperties.SERVER_NAME, "127.0.0.1");
      System.setProperty(ClientProperties.SERVER_PORT, String.valueOf(port));
      FenvenixClientConnection client = new FenvenixClientConnection();
      ClientConnection.setClientConnection(client);
      // Polls up to 200 times at 50 ms, about ten seconds, for the login module to start; if it
      // never starts, the loop ends quietly and login is tried anyway.
      for (int i = 0; i < 200 && !client.getClientLoginModule().isStarted(); i++) {
        Thread.sleep(50);
      }
      final BlockingQueue<LoginEvent> logins = new LinkedBlockingQueue<LoginEvent>();
      client.login("anna", "", true, null, new ILoginObserver() {
        public void loggedIn(LoginEvent e) {
          logins.add(e);
        }
      });
      // poll returns null if no login event arrives within ten seconds, and the call on that null
      // then fails the test.
      assertTrue(logins.poll(10, TimeUnit.SECONDS).isSuccessfull());
      client.getClient().shutdown();

      // undeploying stops the chat server
      context.stop();
      // A refused connection is the expected result; any other IOException propagates and fails
      // the test.
      try {
        new Socket("127.0.0.1", port).close();
        fail("the chat server still accepts clients");
      } catch (ConnectException expected) {
      }
    } finally {
      container.stop();
      for (String key : new String[] { ClientProperties.SERVER_NAME, ClientProperties.SERVER_PORT,
          "fenvenix.baseDir", "fenvenix.server.properties", "fenvenix.logging.log4jConfig" }) {
        System.clearProperty(key);
      }
    }
  }
}

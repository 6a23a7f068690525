/*
 * Runs the ServerConfig program in a separate JVM inside a temporary folder that holds copies of
 * the distribution's configuration and script files, feeds it flags or answers on standard input,
 * and compares each rewritten copy with the original in bin/. serverConfig builds the copy and
 * runs the process, and assertRewritten derives the expected file from the original. The tests
 * must run with the module folder as working directory, since bin/ and target/classes are resolved
 * relative to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ServerConfig, run as its own program in the parent folder of a copy of the distribution bin/.
 */
public class ServerConfigTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Reads a file of the unmodified distribution, relative to the working directory.
   */
  private List<String> original(String name) throws Exception {
    return lines(new File("bin", name).toPath());
  }

  /**
   * Reads the same file from the temporary copy that ServerConfig edited.
   */
  private List<String> copied(String name) throws Exception {
    return lines(folder.getRoot().toPath().resolve("bin").resolve(name));
  }

  /**
   * Splitting on LF or CRLF lets files with either line ending compare line by line; split also
   * drops trailing empty lines.
   */
  private static List<String> lines(Path file) throws Exception {
    return Arrays.asList(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).split("\r?\n"));
  }

  /** Runs ServerConfig in a fresh copy of the distribution and returns its output. */
  private String serverConfig(String input, String... args) throws Exception {
    Path bin = folder.newFolder("bin").toPath();
    // modules/ must exist before jetty-connector.xml can be copied into it.
    Files.createDirectories(bin.resolve("modules"));
    for (String name : new String[] { "Client.xml", "modules/jetty-connector.xml",
        "concertchat-persistency.properties", "Server.bat", "shutdown.bat", "start.sh",
        "shutdown.sh" }) {
      Files.copy(new File("bin", name).toPath(), bin.resolve(name));
    }
    // Uses the java launcher of the JVM running the test and the compiled main classes; the
    // working directory is the temporary folder, so ServerConfig sees the copied bin/.
    List<String> command = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        new File("target/classes").getAbsolutePath(), "ServerConfig"));
    command.addAll(Arrays.asList(args));
    Process process = new ProcessBuilder(command).directory(folder.getRoot())
        .redirectErrorStream(true).start();
    // Closing stdin after the answers means any read past them sees end of input.
    process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
    process.getOutputStream().close();
    // Reading all output before waitFor keeps the child from stalling on a full pipe; the output
    // also becomes the failure message if the exit code is not 0.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(output, 0, process.waitFor());
    return output;
  }

  /** The file is the original with each old line replaced by the new one and the old one kept. */
  private void assertRewritten(String name, String... oldAndNew) throws Exception {
    List<String> expected = new ArrayList<String>(original(name));
    // oldAndNew holds triples: the line to find, its replacement, and the commented-out old line
    // inserted after it. With no triples the copy must equal the original, as for start.sh and
    // Server.bat in the flag test.
    for (int i = 0; i < oldAndNew.length; i += 3) {
      // indexOf finds only the first match, so a line that occurs twice is expected to change at
      // its first occurrence only.
      int at = expected.indexOf(oldAndNew[i]);
      assertTrue(name + " lacks " + oldAndNew[i], at >= 0);
      expected.set(at, oldAndNew[i + 1]);
      expected.add(at + 1, oldAndNew[i + 2]);
    }
    assertEquals(expected, copied(name));
  }

  @Test
  public void flagsChangeOnlyTheirSettings() throws Exception {
    String output = serverConfig("", "-port", "9090", "-dbname", "chat2");
    assertTrue(output, output.contains("Port: 9090"));
    assertRewritten("Client.xml",
        "    <property name=\"port\">8080</property>", "    <property name=\"port\">9090</property>",
        "<!--     <property name=\"port\">8080</property> -->");
    assertRewritten("modules/jetty-connector.xml",
        "    <property name=\"port\">8080</property>", "    <property name=\"port\">9090</property>",
        "<!--     <property name=\"port\">8080</property> -->");
    assertRewritten("concertchat-persistency.properties",
        "ipsi.persistency.dbURL=jdbc:mysql://localhost/concertchat",
        "ipsi.persistency.dbURL=jdbc:mysql://localhost/chat2",
        "# ipsi.persistency.dbURL=jdbc:mysql://localhost/concertchat");
    // Neither script may change, because no flag touched JAVA_HOME.
    assertRewritten("start.sh");
    assertRewritten("Server.bat");
  }

  @Test
  public void answersOnStandardInput() throws Exception {
    // Six answer lines, two of them empty. The asserts show the empty answers taking the defaults,
    // port 80 and database name ccpersistency2, while the others land in the host name, database
    // user, password and JAVA_HOME lines.
    String output = serverConfig("\nchat.example.org\nbob\nsecret\n/opt/jdk\n\n");
    assertTrue(output, output.contains("DB-Name: ccpersistency2"));
    assertRewritten("Client.xml",
        "    <property name=\"name\">localhost</property>",
        "    <property name=\"name\">chat.example.org</property>",
        "<!--     <property name=\"name\">localhost</property> -->",
        // an empty answer writes the default
        "    <property name=\"port\">8080</property>", "    <property name=\"port\">80</property>",
        "<!--     <property name=\"port\">8080</property> -->");
    assertRewritten("concertchat-persistency.properties",
        "ipsi.persistency.dbURL=jdbc:mysql://localhost/concertchat",
        "ipsi.persistency.dbURL=jdbc:mysql://localhost/ccpersistency2",
        "# ipsi.persistency.dbURL=jdbc:mysql://localhost/concertchat",
        "ipsi.persistency.rwUser=sa", "ipsi.persistency.rwUser=bob", "# ipsi.persistency.rwUser=sa",
        "ipsi.persistency.rwPass=sa", "ipsi.persistency.rwPass=secret",
        "# ipsi.persistency.rwPass=sa");
    assertRewritten("start.sh", "export JAVA_HOME=\"$JAVA_HOME\"", "export JAVA_HOME=\"/opt/jdk\"",
        "# export JAVA_HOME=\"$JAVA_HOME\"");
    // The Windows script gets the same JAVA_HOME answer, with the old line commented out by rem
    // instead of #.
    assertRewritten("shutdown.bat", "set JAVA_HOME=\"C:\\Program Files\\Java\\jdk-17\"",
        "set JAVA_HOME=\"/opt/jdk\"", "rem set JAVA_HOME=\"C:\\Program Files\\Java\\jdk-17\"");
  }
}

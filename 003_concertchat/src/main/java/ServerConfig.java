/*
 * Command-line tool that rewrites the server configuration files under the relative bin directory.
 * It changes the port and host in Client.xml, the port in modules/jetty-connector.xml, the
 * database user, password and name in concertchat-persistency.properties, and JAVA_HOME in two
 * .bat and two .sh scripts. main collects values from prompts or from flag/value pairs, stores
 * them in the shared static fields and calls the change method for each setting at once. Each
 * change method reads its whole file and then overwrites it, keeping every replaced line below as
 * a comment. ausgabe finally prints the field values.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class ServerConfig {
	
	// Standard Werte
	private static String port = "80";
	/**
	 * Defaults used when a prompt is left empty or a flag is absent; main overwrites them, and
	 * ausgabe prints whatever they hold at the end.
	 */
	private static String hostName = "localhost";
	private static String dbUser = "sa";
	private static String dbPassword = "sa";
	private static String javaPath = "C:\\j2sdk1.4.2_11";
	private static String dbName = "ccpersistency2";
	/**
	 * Holds the latest console line in main only; the change methods declare their own local tmp.
	 */
	private static String tmp = "";
	
	/**
	 * Dispatches on the argument count: none means interactive prompts, a lone -h or -help prints
	 * usage, an even count is read as flag/value pairs, and any other odd count prints an error.
	 * Both the usage and the error branch exit with status 1 before the summary.
	 */
	public static void main(String[] args) throws IOException {
		/*
		 * port => bin\Client.xml
		 * 		=> bin\modules\jetty-connector.xml
		 * host => bin\Client.xml
		 * rwUser => bin\\concertchat-persistency.properties
		 * rwPass => bin\\concertchat-persistency.properties
		 * dbname => bin\\concertchat-persistency.properties
		 * jdkPath => bin\Server.bat, bin\shutdown.bat, bin\start.sh, bin\shutdown.sh
		 * 			set JAVA_HOME=path
		 */
		
		System.out.println(args.length);
		
		// Interactive mode asks for all six values in turn. Pressing Enter keeps the field's
		// default, but the matching change method still runs, so every file is rewritten with
		// either the typed value or the default.
		if (args.length == 0) {
			BufferedReader din = new BufferedReader(new InputStreamReader(System.in));
			System.out.print("Port: ");
			tmp = din.readLine();			
			if (!tmp.equals("")) port = tmp;
			// Each file is changed right after its prompt, so an IOException ends main before the
			// later prompts appear, and the files already changed stay changed.
			changePort(port);
			System.out.print("Hostname: ");
			tmp = din.readLine();
			if (!tmp.equals("")) hostName = tmp;
			changeHost(hostName);
			System.out.print("DB User: ");
			tmp = din.readLine();
			if (!tmp.equals("")) dbUser = tmp;
			changeDBUser(dbUser);
			System.out.print("DB Passwort: ");
			tmp = din.readLine();
			if (!tmp.equals("")) dbPassword = tmp;
			changeDBPassword(dbPassword);
			System.out.print("Java JDK Class Path: ");
			tmp = din.readLine();
			if (!tmp.equals("")) javaPath = tmp;
			changeJDKPath(javaPath);
			System.out.print("DB-Name: ");
			tmp = din.readLine();
			if (!tmp.equals("")) dbName = tmp;
			changeDBName(dbName);
		}
		else if (args.length == 1 && (args[0].equalsIgnoreCase("-h")|| args[0].equalsIgnoreCase("-help"))) {
			System.out.println("Hilfe");
			System.out.println("-port -host -user -password -classpath -dbname");
			System.exit(1);
		}
		else if (args.length > 0 && args.length % 2 == 0) {
			// Every position is compared with the flag names and the next element is taken as its
			// value; unknown flags are ignored. Flags that are not given leave their files
			// untouched, and their defaults only show in the summary. For example, -port 8080
			// -dbname chat changes Client.xml, jetty-connector.xml and the properties file, and
			// nothing else.
			for (int i = 0; i < args.length-1; i++) {
				if(args[i].equals("-port")) {
					port = args[i+1];
					changePort(port);
				}
				if(args[i].equals("-host")) {
					hostName = args[i+1];
					changeHost(hostName);
				}
				if(args[i].equals("-user")) {
					dbUser = args[i+1];
					changeDBUser(dbUser);
				}
				if(args[i].equals("-password")) {
					dbPassword = args[i+1];
					changeDBPassword(dbPassword);
				}
				if(args[i].equals("-classpath")) {
					javaPath = args[i+1];
					changeJDKPath(javaPath);
				}
				if(args[i].equals("-dbname")) {
					dbName = args[i+1];
					changeDBName(dbName);
				}
			}
		}
		else if (args.length > 0 && args.length % 2 != 0) {
			// Reached for any odd count other than a lone help flag, for example '-port' with no
			// value after it.
			System.out.println("Fehler");
			System.exit(1);
		}
		// Prints the fields, not the file contents, so the summary shows the requested values even
		// where a file had no matching line.
		ausgabe();
	}
	
	/**
	 * Ausgabe der gewünschten Änderungen nach STD OUT
	 */
	private static void ausgabe() {
		System.out.println(
				"Zusammenfassung\n" + 
				"Port: " + port + "\n" + 
				"Host: " + hostName + "\n" + 
				"DB User: " + dbUser + "\n" + 
				"DB Passwort: " + dbPassword + "\n" + 
				"Java Classpath: " + javaPath + "\n" + 
				"DB-Name: " + dbName);
	}
	
	/**
	 * ChangeDB Name
	 * @param name
	 * @throws IOException
	 */
	private static void changeDBName(String name) throws IOException {
		// The whole file is collected in buffer and closed before the FileWriter opens, because
		// opening a FileWriter truncates the file that is still being read. Every change method
		// below follows the same pattern.
		String buffer = "";
		String c;
		int index;
		String tmp;
		BufferedReader file = new BufferedReader(new FileReader("bin/concertchat-persistency.properties"));
		BufferedWriter writer;
		
		while ((c = file.readLine()) != null) {
			// Any line containing '#' anywhere is skipped, so only the active dbURL line changes
			// and earlier commented copies are left alone. Each run therefore adds one more
			// commented copy.
			if (c.indexOf("ipsi.persistency.dbURL=")>-1 && c.indexOf("#")==-1) {
				// The database name is taken as everything after the last '/'. For example,
				// 'ipsi.persistency.dbURL=a/b/old' with name 'new' becomes
				// 'ipsi.persistency.dbURL=a/b/new' followed by '# ipsi.persistency.dbURL=a/b/old'.
				// If the line has no '/', lastIndexOf gives -1 and the line becomes just the name.
				index = c.lastIndexOf("/");
				tmp = c.substring(0, index + 1);				
				c = tmp + name + "\n" + "# " + c;
			}
			// Lines are rejoined with '\n', so the rewritten file always ends with a newline and
			// uses '\n' whatever line endings it had before.
			buffer += c + "\n";
		}
		file.close();
		writer = new BufferedWriter(new FileWriter("bin/concertchat-persistency.properties"));
		writer.write(buffer);
		writer.close();
	}
	
	/**
	 * ChangePort im ganzen File
	 * @param port
	 * @throws IOException
	 */
	private static void changePort (String port) throws IOException {
		String buffer = "";
		String c;
		int index;
		String tmp;
		boolean isWebServer = false;
		BufferedReader file = new BufferedReader(new FileReader("bin/Client.xml"));
		BufferedWriter writer;
		
		while ((c = file.readLine()) != null) {
			// isWebServer is true from a line containing <webserver> up to one containing
			// </webserver>, so only port properties inside that section of Client.xml are
			// replaced. The closing check runs second, so a line holding both tags leaves the flag
			// false.
			if (c.indexOf("<webserver>")>-1) isWebServer = true;
			if (c.indexOf("</webserver>")>-1) isWebServer = false;
			if (c.indexOf("<property name=\"port\">")>-1 && isWebServer && c.indexOf("<!--")==-1) {
				// The first '>' ends the opening property tag, and everything after it is dropped.
				// For example, '  <property name="port">8080</property>' with port 80 becomes '
				// <property name="port">80</property>' plus the old line wrapped in <!-- -->.
				// Lines containing '<!--' are skipped, so old copies are never rewritten.
				index = c.indexOf(">");
				tmp = c.substring(0, index + 1);				
				c = tmp + port + "</property>\n" + "<!-- " + c + " -->";
			}
			buffer += c + "\n";
		}
		file.close();
		writer = new BufferedWriter(new FileWriter("bin/Client.xml"));
		writer.write(buffer);
		writer.close();
		
		// buffer is reset so the second file does not receive the first file's lines.
		buffer = "";
		file = new BufferedReader(new FileReader("bin/modules/jetty-connector.xml"));
		while ((c = file.readLine()) != null) {
			// In jetty-connector.xml every uncommented port property is replaced, with no section
			// check.
			if (c.indexOf("<property name=\"port\">")>-1 && c.indexOf("<!--")==-1) {
				index = c.indexOf(">");
				tmp = c.substring(0, index + 1);				
				c = tmp + port + "</property>\n" + "<!-- " + c + " -->";
			}
			buffer += c + "\n";
		}
		file.close();
		writer = new BufferedWriter(new FileWriter("bin/modules/jetty-connector.xml"));
		writer.write(buffer);
		writer.close();
	}
	
	/**
	 * Ändert den DB User String, der in properties gespeichert ist.
	 * @param dbUser
	 * @throws IOException
	 */
	
	private static void changeDBUser(String dbUser) throws IOException {
		String buffer = "";
		String c;
		int index;
		String tmp;
		
		BufferedReader file = new BufferedReader(new FileReader("bin/concertchat-persistency.properties"));
		BufferedWriter writer;
		
		while ((c = file.readLine()) != null) {
			// The value starts after the first '='. For example, 'ipsi.persistency.rwUser=old'
			// becomes 'ipsi.persistency.rwUser=' followed by the new user, then '#
			// ipsi.persistency.rwUser=old'.
			if (c.indexOf("ipsi.persistency.rwUser=")>-1 && c.indexOf("#")==-1) {
				index = c.indexOf("=");
				tmp = c.substring(0, index + 1);				
				c = tmp + dbUser + "\n" + "# " + c;
			}
			buffer = buffer + c + "\n";
		}
		file.close();
		writer = new BufferedWriter(new FileWriter("bin/concertchat-persistency.properties"));
		writer.write(buffer);
		writer.close();
	}
	
	/**
	 * Ändert DB Passwort String, der in properties gespeichert ist
	 * @param dbPassword
	 * @throws IOException
	 */
	
	private static void changeDBPassword(String dbPassword) throws IOException {
		String buffer = "";
		String c;
		int index;
		String tmp;
		
		BufferedReader file = new BufferedReader(new FileReader("bin/concertchat-persistency.properties"));
		BufferedWriter writer;
		
		while ((c = file.readLine()) != null) {
			// As in changeDBUser, only the rwPass line without '#' is replaced, and the previous
			// password remains in the file as a '#' comment line.
			if (c.indexOf("ipsi.persistency.rwPass=")>-1 && c.indexOf("#")==-1) {
				index = c.indexOf("=");
				tmp = c.substring(0, index + 1);				
				c = tmp + dbPassword + "\n" + "# " + c;
			}
			buffer = buffer + c + "\n";
		}
		file.close();
		writer = new BufferedWriter(new FileWriter("bin/concertchat-persistency.properties"));
		writer.write(buffer);
		writer.close();
	}
	
	/**
	 * Ändert Java JDK Classpath in den Dateien bat/sh
	 * @param jdkPath
	 * @throws IOException
	 */
	private static void changeJDKPath(String jdkPath) throws IOException {
		String buffer = "";
		String c;
		int index;
		String tmp;
		
		BufferedReader file = new BufferedReader(new FileReader("bin/Server.bat"));
		BufferedWriter writer;
		
		while ((c = file.readLine()) != null) {
			// A line counts as commented when it contains lowercase 'rem' anywhere. The new value
			// is written in double quotes, so 'set JAVA_HOME=C:\old' becomes 'set
			// JAVA_HOME="C:\new"' followed by 'rem set JAVA_HOME=C:\old'.
			if (c.indexOf("set JAVA_HOME=")>-1 && c.indexOf("rem")==-1) {
				index = c.indexOf("=");
				tmp = c.substring(0, index + 1);				
				c = tmp + 
					"\"" + jdkPath + "\"" + "\n" + 
					"rem " + c;
			}
			buffer = buffer + c + "\n";
		}
		file.close();
		writer = new BufferedWriter(new FileWriter("bin/Server.bat"));
		writer.write(buffer);
		writer.close();
		
		buffer = "";
		file = new BufferedReader(new FileReader("bin/shutdown.bat"));
		
		while ((c = file.readLine()) != null) {
			// shutdown.bat gets the same rewrite as Server.bat.
			if (c.indexOf("set JAVA_HOME=")>-1 && c.indexOf("rem")==-1) {
				index = c.indexOf("=");
				tmp = c.substring(0, index + 1);				
				c = tmp + 
					"\"" + jdkPath + "\"" + "\n" + 
					"rem " + c;
			}
			buffer = buffer + c + "\n";
		}
		file.close();
		writer = new BufferedWriter(new FileWriter("bin/shutdown.bat"));
		writer.write(buffer);
		writer.close();
		
		buffer = "";
		file = new BufferedReader(new FileReader("bin/start.sh"));
		
		while ((c = file.readLine()) != null) {
			// Only exports whose value starts with a double quote are matched, and the cut is made
			// at the first quote. For example, 'export JAVA_HOME="/opt/old"' becomes 'export
			// JAVA_HOME="/opt/new"' with '# export JAVA_HOME="/opt/old"' below it.
			if (c.indexOf("export JAVA_HOME=\"")>-1 && c.indexOf("#")==-1) {
				index = c.indexOf("\"");
				tmp = c.substring(0, index + 1);				
				c = tmp +
					jdkPath + "\"\n" + 
					"# " + c;
			}
			buffer = buffer + c + "\n";
		}
		file.close();
		writer = new BufferedWriter(new FileWriter("bin/start.sh"));
		writer.write(buffer);
		writer.close();
		
		buffer = "";
		file = new BufferedReader(new FileReader("bin/shutdown.sh"));
		
		while ((c = file.readLine()) != null) {
			// shutdown.sh gets the same rewrite as start.sh.
			if (c.indexOf("export JAVA_HOME=\"")>-1 && c.indexOf("#")==-1) {
				index = c.indexOf("\"");
				tmp = c.substring(0, index + 1);				
				c = tmp +
					jdkPath + "\"\n" +
					"# " + c;
			}
			buffer = buffer + c + "\n";
		}
		file.close();
		writer = new BufferedWriter(new FileWriter("bin/shutdown.sh"));
		writer.write(buffer);
		writer.close();
	}
	
	/**
	 * Ändert Hostname im WebServer-Abschnitt von Client.xml
	 * @param hostname
	 * @throws IOException
	 */
	private static void changeHost(String hostname) throws IOException {
		String buffer = "";
		String c;
		int index;
		String tmp;
		boolean isWebServer = false;
		BufferedReader file = new BufferedReader(new FileReader("bin/Client.xml"));
		BufferedWriter writer;
		
		while ((c = file.readLine()) != null) {
			if (c.indexOf("<webserver>")>-1) isWebServer = true;
			if (c.indexOf("</webserver>")>-1) isWebServer = false;
			// Uses the same webserver-section tracking and first-'>' cut as changePort, but for
			// the name property. In main this runs after changePort has already rewritten
			// Client.xml.
			if (c.indexOf("<property name=\"name\">")>-1 && isWebServer == true && c.indexOf("<!--")==-1) {
				index = c.indexOf(">");
				tmp = c.substring(0, index + 1);				
				c = tmp + hostname + "</property>\n" +
					"<!-- " + c + " -->";
			}
			buffer = buffer + c + "\n";
		}
		file.close();
		writer = new BufferedWriter(new FileWriter("bin/Client.xml"));
		writer.write(buffer);
		writer.close();
	}
}

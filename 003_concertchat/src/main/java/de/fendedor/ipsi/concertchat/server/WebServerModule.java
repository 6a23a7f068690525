package de.fendedor.ipsi.concertchat.server;

import de.fendedor.ipsi.concertchat.servlets.NativeExport;
import de.fendedor.ipsi.concertchat.usermanagement.server.RegisteredUserRealm;
import de.fendedor.ipsi.utils.Log;
import de.fraunhofer.ipsi.agilo.common.util.FileHelper;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.jetty.server.JettyConnector;

import java.io.IOException;

import org.mortbay.jetty.servlet.ServletHandler;

/**
 * The WebServerModul creates a Realm and sets up the web applications for
 * Jetty.
 */
public class WebServerModule extends JettyConnector {
	/**
	 * Creates a realm for session users.
	 */
	protected void addUserRealms() {
		RegisteredUserRealm registeredUserRealm = new RegisteredUserRealm(
				"RegisteredUsers");
		// A single admin account is created and given the admin role before the realm is added to
		// the server. Its password is the module property adminPassword.
		String adminPassword = SystemProperties.getProperty(getProperties(),
				"adminPassword", "<ADMIN_PASSWORD>");
		registeredUserRealm.put("admin", adminPassword);
		registeredUserRealm.addUserToRole("admin", "admin");
		getServer().addRealm(registeredUserRealm);
	}

	/**
	 * Maps the room export/import servlet besides the connector's servlets.
	 */
	protected void addServlets(ServletHandler handler) {
		super.addServlets(handler);
		handler.addServlet("NativeExport", "/nativeExport/*", NativeExport.class.getName());
	}

	/**
	 * Sets the Jetty log factory discovery property before starting up.
	 */
	public void doStartup() throws Exception {
		// This must be set before super.doStartup so it is in place when Jetty starts. The value
		// is the string "false".
		System.setProperty("org.mortbay.log.LogFactory.noDiscovery", Boolean
				.toString(false));
		super.doStartup();
	}

	/**
	 * Websites can be sorted into different directories. All directories reside
	 * in the webappsDirectory. This directory is specified in the servers
	 * settings. By default it is ../webapps.
	 */
	protected void setupWebApplications() {
		// Fill webappsDirectory from properties or use default
		String webappsDirectory = SystemProperties.getProperty(getProperties(),
				"webappsDirectory", "../webapps/");
		// Check if slash is at the end!
		if (!webappsDirectory.endsWith("/"))
			webappsDirectory += "/";

		// Both a false result and an IOException only log a warning. The server keeps running
		// without serving web applications.
		try {
			// create requested webappsDirectory
			boolean directoryCreated = FileHelper
					.createDirectoryIfNecessary(webappsDirectory);

			// only if the directory exists now
			if (directoryCreated) {
				// add web-app content
				getServer().addWebApplications(
						null,
						webappsDirectory,
						"de/fraunhofer/ipsi/agilo/jetty/server/webdefault.xml",
						true);
			} else {
				Log
						.warn("WebApps directory could not be created - WebApplication support NOT available");
			}
		} catch (IOException e) {
			Log
					.warn("WebApps directory could not be created - WebApplication support NOT available");
		}
	}
}

package de.fendedor.ipsi.concertchat.server;

import de.fraunhofer.ipsi.agilo.common.main.Main;
import de.fraunhofer.ipsi.agilo.server.main.Server;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

@SuppressWarnings("nls")
public class ServerLauncherListener implements ServletContextListener{

	private static final String[] EMPTY_ARGS = new String[0];
	private static ConcertChatServer serverInstance = null;

	public ServerLauncherListener() {
		super();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
	 */
	@Override
	public void contextInitialized(final ServletContextEvent sce) {
		// In standalone mode the server is started elsewhere, so the container must neither start
		// nor shut it down.
		if(! ConcertChatServer.isStartedStandalone()){
			String prop = System.getProperty("fenvenix.baseDir");
			if(prop == null) {
				// getRealPath returns null when the web application is not unpacked on disk, and
				// the folder may be missing, so the init parameter is the fallback.
				prop = sce.getServletContext().getRealPath("/WEB-INF/agiloserverconfig");
				if(prop == null || !new File(prop).isDirectory()) {
					prop = sce.getServletContext().getInitParameter("configBasePath");
				}
				System.setProperty("fenvenix.baseDir", prop);
			}			
			if(System.getProperty("fenvenix.server.properties") == null) {
				// without it the server loads server.xml from the container's working directory
				System.setProperty("fenvenix.server.properties", prop + "/server.xml");
			}
			if(System.getProperty("fenvenix.logging.log4jConfig") == null) {
				// Defaults to log4j.xml inside the config base path; an explicitly set property
				// wins.
				System.setProperty("fenvenix.logging.log4jConfig", prop + "/log4j.xml");
			}

			// Starting the fenvenix server-framework
			serverInstance = new ConcertChatServer();
			Server.startServer(EMPTY_ARGS, serverInstance);
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
	 */
	@Override
	public void contextDestroyed(final ServletContextEvent sce) {
		if(! ConcertChatServer.isStartedStandalone()){
			Main.shutdownLifeCycle(serverInstance);
		}
	}

}

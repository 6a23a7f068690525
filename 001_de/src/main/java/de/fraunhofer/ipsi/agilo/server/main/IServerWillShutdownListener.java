package de.fraunhofer.ipsi.agilo.server.main;

/**
 * This listener is notified before the server is shutdown.
 */
public interface IServerWillShutdownListener {

	/**
	 * This method is called before the server is going to shutdown.
	 * 
	 * @param exitCode the exit code the server shuts down with
	 */
	void serverWillShutdown(int exitCode);

}

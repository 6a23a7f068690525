package de.fraunhofer.ipsi.agilo.shutdown.server;

import de.fraunhofer.ipsi.agilo.server.module.IMessageModule;

/**
 * A <tt>IMessageModule</tt> that handles stopping the server and clients.
 */
public interface IShutdownModule extends IMessageModule {

  /** Name of this server module. */
  public static final String MODULE_NAME = "ShutdownModule";

  /**
   * Shuts down the server.
   * @param exitCode The exit code of the server.
   */
  public void shutdownServer(int exitCode);
}

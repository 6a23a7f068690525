/*
 * Entry point for running the chat server on its own: main marks the standalone start before
 * launching, and the server supplies a NullLicenseManager as its license manager.
 */
package de.fendedor.ipsi.concertchat.server;

import de.fraunhofer.ipsi.agilo.server.license.ILicenseManager;
import de.fraunhofer.ipsi.agilo.server.license.NullLicenseManager;
import de.fraunhofer.ipsi.agilo.server.main.Server;

public class ConcertChatServer extends Server {

  protected static boolean startedStandalone = false;

  public static void main(String[] args) {
    startedStandalone = true;
    startServer(args, new ConcertChatServer());
  }

  public static boolean isStartedStandalone() {
    return startedStandalone;
  }

  protected ILicenseManager createLicenseManager() {
    return new NullLicenseManager();
  }
}

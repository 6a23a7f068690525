/*
 * Channel storage that also offers delete, used when removing channels.
 */
package de.fendedor.ipsi.concertchat.persistency.server.jdbc;

import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;

public interface IJDBCChannelStorage extends IChannelStorage {
  public void delete();
}

/*
 * Database-specific hooks used by the JDBC history backend's channel map: make sure the channel
 * table exists, load storages for stored channels, and create new storages.
 */
package de.fendedor.ipsi.concertchat.persistency.server.jdbc;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public interface IChannelStorageFactory {
  void createChannelTable(Connection dbConnection);

  List getExistingChannels(Connection dbConnection) throws SQLException;
  IJDBCChannelStorage createChannelStorage(Connection dbConnection, String roomID,
      String applicationClassName, IRoomDescription description)
      throws SQLException;
}

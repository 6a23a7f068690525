package de.fendedor.ipsi.concertchat.persistency.server;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;

import java.util.List;

/**
 * 
 * The PersistencyBackends stores the persistency manager's state. This state
 * comprises a set of channels and the messages belonging to each channel.
 *
 */
public interface IPersistencyBackend
{

  /**
   * Must run before any other method; PersistencyManager calls it right after creating the
   * backend.
   */
  void init();

  IChannelStorage getChannelStorage( String channelName );

  IChannelStorage createChannelStorage( String channelID,
      IRoomDescription description, String applicationClassName );

  /**
   * The JDBC backend throws when the channel still has users.
   */
  void deleteChannel( String channelID ) throws IllegalStateException;

  List getAllChannels();

  List getAllChannels( String applicationClassName );

  void shutDown();
}

/*
 * Keeps channel storages in memory, in a map keyed by channel ID. A MemoryChannelStorage is
 * created on the first lookup of an unknown ID. init must run before any other method because it
 * creates the map, and running it again discards every channel. createChannelStorage goes through
 * the same lookup as getChannelStorage, so it returns the existing storage when the ID is already
 * known.
 */
package de.fendedor.ipsi.concertchat.persistency.server.memory;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;
import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.IPersistencyBackend;
import de.fendedor.ipsi.concertchat.persistency.server.jdbc.JDBCHistoryManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * An in-memory implementation of IPersistencyBackend.
 */
public class MemoryHistoryManager implements IPersistencyBackend
{
  /**
   * Null until init. Access to it goes through synchronized methods, apart from the read inside
   * getAllChannels(String), which calls one of them.
   */
  private HashMap channelStorages;

  public IChannelStorage createChannelStorage(String channelID,
                                        IRoomDescription description, 
                                        String applicationClassName)
  {
    // The description and application class name are not applied, so the storage comes from the
    // same lookup path as getChannelStorage.
    return getChannelStorage(channelID);
  }

  public synchronized void deleteChannel(String channelID) throws IllegalStateException
  {
    // Removing an unknown ID does nothing.
    channelStorages.remove(channelID);
  }

  public synchronized void init()
  {
    channelStorages = new HashMap();
  }

  public synchronized IChannelStorage getChannelStorage(String channelID)
  {
    IChannelStorage storage = (IChannelStorage) channelStorages.get(channelID);
    if(storage==null)
    {
      // create an anonymous channel
      storage = new MemoryChannelStorage(channelID, "", null);
      channelStorages.put(channelID, storage);
    }

    return storage;
  }
  
  /**
   * Returns storage objects, not IDs, in a new list. Callers can therefore iterate it without
   * holding this object's lock.
   */
  public synchronized List getAllChannels()
  {
    ArrayList allIDs = new ArrayList();
    Set set = channelStorages.keySet();
    Iterator iterator = set.iterator();
    while(iterator.hasNext())
    {
      String channelID = (String) iterator.next();
      allIDs.add(channelStorages.get(channelID));
    }
    return allIDs;
  }

  /**
   *  @see IPersistencyBackend#shutDown()
   */
  public void shutDown()
  {
    // nothing to do here.
  }

  /**
   * Matches the application class name exactly, so storages created on lookup match only the empty
   * string. The results are sorted with JDBCHistoryManager's channel-name comparator.
   */
  public List getAllChannels(String applicationClassName)
  {
    ArrayList list = new ArrayList();

    List allChannels = getAllChannels();
    for(int i=0; i<allChannels.size(); i++)
    {
      IChannelStorage storage = (IChannelStorage) allChannels.get(i);
      if(storage.getApplicationClassName().equals(applicationClassName))
      {
        list.add(storage);
      }
    }
    Collections.sort(list, JDBCHistoryManager.CHANNELNAME_COMPARATOR);

    return list;
  }
}

package de.fendedor.ipsi.concertchat.usermanagement.server;

import de.fendedor.ipsi.concertchat.framework.session.SessionUserList;
import de.fendedor.ipsi.framework.Transaction;
import de.fendedor.ipsi.replication.common.SharedCollection;
import de.fendedor.ipsi.replication.server.ServerObjectManager;
import de.fendedor.ipsi.user.IUser;
import de.fendedor.ipsi.user.UserManager;
import de.fendedor.ipsi.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Memory based storage of logged and checked in users
 *
 * @see de.fendedor.ipsi.replication.server.ServerObjectManager
 */
public class MemoryUserManager
{
  private static MemoryUserManager singleton = null;
  private HashMap connectionIDtoUserMap      = new HashMap();
  private HashMap userIDtoConnectionIDMap    = new HashMap();

  /**
   * stores the only instance of theis class
   */
  public static void setUserManager(MemoryUserManager memoryUserManager)  
  {
    if (singleton != null)
    {
      Log.debug("User manager already exists: " + singleton, new Exception());
    }
    else
    {
      singleton = memoryUserManager;
    }
  }

  /**
   * @return
   * the only instance of the user manager
   */
  public static synchronized MemoryUserManager getUserManager() 
  {
    if (singleton == null)
    {
      singleton = new MemoryUserManager();
    }
    return singleton;
  }

  public static synchronized void shutDown()
  {
    if (singleton != null)
    {
      Log.debug("Shutting down MemoryUserManager " + singleton);
    }
  }

  protected MemoryUserManager()
  {
  }

  /**
   * @param uid id of a user
   * @return
   * true, if the user is actually logged ion the whole
   * chat service
   */
  public boolean isLoggedIn(Object uid)
  {
    return connectionIDtoUserMap.containsValue(uid);  // i.e. contains the UIDs overall
  }
  
  /**
   * storoe details of a user which logs in the chat service
   */
  public void store(String connectionID, Object uid)
  {
    connectionIDtoUserMap.put(connectionID, uid);
    userIDtoConnectionIDMap.put(uid, connectionID);
  }

  /**
   * @param uid userid of the intereted user
   * @return
   * connection id of the user, or null
   */
  public String getConnectionFor(Object uid)
  {
    return (String)userIDtoConnectionIDMap.get(uid);
  }
  
  /**
   * @return
   * count of all logged in users
   */
  public int getCurrentUserCount()
  {
    return connectionIDtoUserMap.size();
  }

  /**
   * @return
   * list of all user ids of all logged in users
   */
  public Collection getCurrentUserIDs()
  {
    return connectionIDtoUserMap.values();
  }

  /**
   * remove a user with his connectionID 
   * due to logout or session timeout.
   * @return
   * the removed user id, or null
   */
  public Object remove(String connectionID)
  {
    Object uid = connectionIDtoUserMap.remove(connectionID);

    if (uid != null && connectionID != null
        && connectionID.equals(userIDtoConnectionIDMap.get(uid)))
    {
      userIDtoConnectionIDMap.remove(uid);
    }

    return uid;
  }
  
  /**
   * @param connectionID connection id of interest
   * @return
   * user id of the user with the given connectionID
   */
  public Object getUIDFor(String connectionID)
  {
    return connectionIDtoUserMap.get(connectionID);
  }

  /**
   * @param connectionID connection id of an logged in user
   * @return
   * user instance of the user with this connection id
   */
  public IUser getUserFor(String connectionID)
  {
    return UserManager.getUserForUID(getUIDFor(connectionID));
  }

  /**
   * use for moderated chat lobbies
   *
   * @effects
   * creates for a new thread an user list (from the jms layer).
   */
  public boolean isEmpty(String channelID)
  {
    return getUserListFor(channelID).isEmpty();
  }

  /**
   * Reads the member users for a jmd destination and
   * generates a more or less meaningful display name.
   *
   * @return
   * a list with user names (instances of <code>String</code>).
   */
  public List getCurrentUsers(String channelID)
  {
    SharedCollection list = getUserListFor(channelID).getList();

    ArrayList allNames = new ArrayList(list.size());

    for (int i = 0; i < list.size(); ++i)
    {
      Object element = list.get(i);
      String name    = null;

      if (element instanceof String)
      {
        // In some instances, the JMS connections in list
        // have an unknown/unregistered UID attached to them.
        // In such cases, the list keeps the string
        // representation of the user's connectionID.
        name = element.toString();
      }
      else if (element instanceof IUser)
      {
        name = ((IUser)element).getHandleName();
      }
      else
      {
	Log.debug("Couldn't identify object " + element);
      }

      if (name != null)
      {
	allNames.add(name);
      }
    }

    return allNames;
  }

  /**
   * @param channelID a concrete channel id
   * @return
   * logged in users to this channel; the list is created and made
   * persistent if it does not exist yet
   */
  public static SessionUserList getUserListFor(String channelID)
  {
    SessionUserList sessionUserList = SessionUserList.lookup(channelID);

    if (sessionUserList == null)
    {
      Transaction trans;

      trans = new Transaction("")
      {
      	public void txBody()
      	{
    	  result = new SessionUserList(SessionUserList.getIDFor(channelID));
    	}
      };

      sessionUserList = (SessionUserList)trans.doIt().result();

      ServerObjectManager.getManager().makePersistent(sessionUserList);
    }

    return sessionUserList;
  }
}

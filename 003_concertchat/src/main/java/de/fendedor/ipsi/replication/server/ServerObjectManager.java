package de.fendedor.ipsi.replication.server;

import de.fendedor.ipsi.framework.ObjectReference;
import de.fendedor.ipsi.replication.common.ObjectID;
import de.fendedor.ipsi.replication.common.SharedObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the server's shared objects. They live in memory only and are gone
 * after a restart.
 */
public class ServerObjectManager {

  private static ServerObjectManager manager = new ServerObjectManager();

  /** ObjectID -> Set of connection IDs of the clients that use the object */
  private static final Map clientsOfObjects = new HashMap();

  public static ServerObjectManager getManager() {
    return manager;
  }

  /**
   * Makes the object known under its ObjectID.
   */
  public void makePersistent(SharedObject object) {
    ObjectReference.register(object.getObjectID(), object);
  }

  public static void registerClientToObject(ObjectID objectID, String connectionID) {
    synchronized (clientsOfObjects) {
      Set clients = (Set) clientsOfObjects.get(objectID);
      if (clients == null) {
        clients = new HashSet();
        clientsOfObjects.put(objectID, clients);
      }
      clients.add(connectionID);
    }
  }
}

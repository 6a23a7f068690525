/*
 * Holds one channel's awareness entries as a shared object whose single slot contains an
 * AwarenessMap. Each instance is keyed by an object ID made of a fixed prefix plus the channel ID.
 * getModel looks a model up by that ID and, when none exists, builds one inside a transaction and
 * makes it persistent. Every mutating method changes the map and then writes it back into the
 * slot. The query methods only read the map through the display-transaction getter.
 */
package de.fendedor.ipsi.concertchat.model.server.awareness;

import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessInfo;
import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessListener;
import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessModel;
import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessOperation;
import de.fendedor.ipsi.concertchat.framework.awareness.AwarenessMap;
import de.fendedor.ipsi.framework.ObjectReference;
import de.fendedor.ipsi.framework.Transaction;
import de.fendedor.ipsi.replication.common.ObjectID;
import de.fendedor.ipsi.replication.common.SharedObject;
import de.fendedor.ipsi.replication.server.ServerObjectManager;
import de.fendedor.ipsi.user.IUser;

import java.util.Collection;
import java.util.Map;

/**
 * Manages awareness data
 */
public class ServerAwarenessModel extends SharedObject implements IAwarenessModel {

  /**
   * Name of the only slot; initializeSlots, getAwarenessMap and set all address the map through
   * it.
   */
  private final static String MAP_SLOTNAME = "awarenessMap";
  /**
   * getIDFor prepends this prefix and getChannelID strips it by length, so for channel "lobby" the
   * ID is "AwarenessMap:lobby" and getChannelID returns "lobby".
   */
  private static String OID_PREFIX = "AwarenessMap:";

  public ServerAwarenessModel() {
  }

  public ServerAwarenessModel(ObjectID objectID) {
    super(objectID);
  }

  public ServerAwarenessModel(ObjectID ID, Map slotsMap) {
    super(ID, slotsMap);
  }

  protected void initializeSlots() {
    // Each new instance starts with an empty map in its slot.
    newSlot(MAP_SLOTNAME, new AwarenessMap());
  }

  public AwarenessMap getAwarenessMap() {
    return (AwarenessMap) getWithDisplayTransaction(MAP_SLOTNAME);
  }

  public void set(AwarenessMap awarenessMap) {
    setInTransaction(MAP_SLOTNAME, awarenessMap);
  }

  public String getChannelID() {
    // The object ID must begin with the prefix. The first prefix-length characters are cut off
    // without being checked.
    return getObjectID().getId().substring(OID_PREFIX.length());
  }

  public static ObjectID getIDFor(String channelID) {
    return new ObjectID(OID_PREFIX + channelID);
  }

  /**
   * Looks up the existing awareness model described by channelID. Returns null,
   * if none exists.
   */
  private static ServerAwarenessModel lookup(String channelID) {
    // Returns null when no object is registered under the derived ID, which is what makes getModel
    // create one.
    return (ServerAwarenessModel) ObjectReference.getObject(getIDFor(channelID));
  }

  /**
   * Looks up or creates the awareness model described by channelID
   */
  public static ServerAwarenessModel getModel(String channelID) {
    ServerAwarenessModel awarenessModel = lookup(channelID);
    if (awarenessModel == null) {
      // The model is constructed inside a transaction body, and the instance is handed back
      // through the transaction's result.
      Transaction transaction = new Transaction("") {
        public void txBody() {
          result = new ServerAwarenessModel(getIDFor(channelID));
        }
      };
      awarenessModel = (ServerAwarenessModel) transaction.doIt().result();
      // Persistence is requested only for a newly created model; a model found by lookup is
      // returned as is.
      ServerObjectManager.getManager().makePersistent(awarenessModel);
    }
    return awarenessModel;
  }

  public void addAwarenessListener(IAwarenessListener awarenessListener) {
  }

  public void removeAwarenessListener(IAwarenessListener awarenessListener) {
  }

  public void clear() {
    // Writing the same map back after changing it routes the change through the slot's
    // transactional setter rather than leaving it as a bare in-place mutation; add, remove and the
    // removeXxx methods follow the same two steps.
    getAwarenessMap().clear();
    set(getAwarenessMap());
  }

  public void sendAwarenessOperation(IAwarenessOperation awarenessOperation) {
  }

  public void add(IAwarenessInfo awarenessInfo) {
    getAwarenessMap().add(awarenessInfo);
    set(getAwarenessMap());
  }

  public void remove(IAwarenessInfo awarenessInfo) {
    getAwarenessMap().remove(awarenessInfo);
    set(getAwarenessMap());
  }

  public void removeUserInfos(Object userID) {
    getAwarenessMap().removeUserInfos(userID);
    set(getAwarenessMap());
  }

  public void removeUserInfos(IUser user) {
    getAwarenessMap().removeUserInfos(user);
    set(getAwarenessMap());
  }

  public void removeObjectInfos(Object objectID) {
    getAwarenessMap().removeObjectInfos(objectID);
    set(getAwarenessMap());
  }

  public Collection getInfosForUser(IUser user) {
    return getAwarenessMap().getInfosForUser(user);
  }

  public Collection getInfosForType(String infoType) {
    return getAwarenessMap().getInfosForType(infoType);
  }

  public Collection getInfosForObject(Object objectID) {
    return getAwarenessMap().getInfosForObject(objectID);
  }
}

/*
 * Shared, persistent registry of CleanupTask entries, held as a SharedCollection in one slot of a
 * single server object found under a fixed ObjectID. getModel loads that object, or creates and
 * persists it on first use; every change runs in a Transaction and lookups run in a
 * DisplayTransaction. Because CleanupTask equality compares channel IDs, addTask replaces a task
 * with the same channel ID instead of adding a second one.
 */
package de.fendedor.ipsi.concertchat.server;

import de.fendedor.ipsi.framework.DisplayTransaction;
import de.fendedor.ipsi.framework.ObjectReference;
import de.fendedor.ipsi.framework.Transaction;
import de.fendedor.ipsi.replication.common.ObjectID;
import de.fendedor.ipsi.replication.common.SharedCollection;
import de.fendedor.ipsi.replication.common.SharedObject;
import de.fendedor.ipsi.replication.server.ServerObjectManager;

import java.util.Iterator;
import java.util.Map;

public class CleanupTasksModel extends SharedObject {

  /**
   * Fixed ID under which the model is looked up and persisted, so all server code shares one
   * instance.
   */
  public final static ObjectID UNIQUE_ID = new ObjectID("channelCleanUpModel");

  private static CleanupTasksModel singleton = null;

  /**
   * Synchronized so concurrent first calls create and persist at most one model.
   */
  synchronized public static CleanupTasksModel getModel() {
    if (singleton == null) {
      // the singleton is assigned before the new model is made persistent
      CleanupTasksModel tmpModel = (CleanupTasksModel) ObjectReference.getObject(UNIQUE_ID);
      if (tmpModel == null) {
        tmpModel = new CleanupTasksModel(UNIQUE_ID);
        singleton = tmpModel;
        ServerObjectManager.getManager().makePersistent(tmpModel);
      }
      singleton = tmpModel;
    }
    return singleton;
  }

  public static String CLEANUPTASKS_SLOTNAME = "CLEANUPTASKS";

  public CleanupTasksModel() {
  }

  public CleanupTasksModel(ObjectID id) {
    super(id);
  }

  public CleanupTasksModel(ObjectID id, Map map) {
    super(id, map);
  }

  @Override
  protected void initializeSlots() {
    // Every new model starts with an empty task list in this slot.
    newSlot(CLEANUPTASKS_SLOTNAME, new SharedCollection());
  }

  public SharedCollection getTasksList() {
    return (SharedCollection) get(CLEANUPTASKS_SLOTNAME);
  }

  public void addTask(final CleanupTask task) {
    new Transaction() {
      public void txBody() {
        int index = getTasksList().indexOf(task);
        // indexOf uses CleanupTask.equals, i.e. the channel ID, so a task for a known channel
        // replaces the old entry, e.g. when a cleanup records its new time.
        if (index > -1) {
          getTasksList().set(index, task);
        } else {
          getTasksList().add(task);
        }
      }
    }.doIt();
  }

  public void removeTask(final CleanupTask task) {
    new Transaction() {
      public void txBody() {
        getTasksList().remove(task);
      }
    }.doIt();
  }
  
  /**
   * Changes the day interval of the first task for channelID, and does nothing if no task matches.
   */
  public void modifyTask(final String channelID, final int period) {
    new Transaction() {
      public void txBody() {
        Iterator iterator = getTasksList().iterator();
        while (iterator.hasNext()) {
          CleanupTask cleanupTask = (CleanupTask) iterator.next();
          if (cleanupTask.getChannelID().equals(channelID)) {
            cleanupTask.setDayInterval(period);
            // Writes the changed task back into its slot, so the change goes through the shared
            // collection and not only through the task object.
            getTasksList().set(getTasksList().indexOf(cleanupTask), cleanupTask);
            return;
          }
        }
      }
    }.doIt();
  }

  /**
   * Returns the task for channelID, or null when none is registered; the lookup runs read-only in
   * a DisplayTransaction.
   */
  public CleanupTask getCleanupTask(final String channelID) {
    return (CleanupTask) new DisplayTransaction() {
      public void txBody() {
        SharedCollection cleanupModel = getTasksList();
        Iterator iteratorCleanupModel = cleanupModel.iterator();
        while (iteratorCleanupModel.hasNext()) {
          CleanupTask cleanupTask = (CleanupTask) iteratorCleanupModel.next();
          if (cleanupTask.getChannelID().equals(channelID)) {
            result = cleanupTask;
            return;
          }
        }
        result = null;
      }
    }.doIt().result();
  }

}

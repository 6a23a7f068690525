/*
 * Checks that the server's awareness model and cleanup-task model keep their contents across
 * lookups. Each is fetched through a static getModel call: the awareness model is keyed by channel
 * ID, while the cleanup-task model takes no key. Entries are added inside a Transaction run by
 * doIt, then read back or removed outside it.
 */
package de.fendedor.ipsi.concertchat.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.fendedor.ipsi.chatblocks2.awareness.DefaultRemoveUserOperation;
import de.fendedor.ipsi.chatblocks2.awareness.IAwarenessInfo;
import de.fendedor.ipsi.concertchat.model.server.awareness.ServerAwarenessModel;
import de.fendedor.ipsi.framework.Transaction;

import org.junit.Test;

/**
 * The server's shared models keep what transactions change in them.
 */
public class SharedModelsTest {

  /**
   * Every info built here has the same object ID, so infos from different users can be counted
   * together with getInfosForObject.
   */
  private static IAwarenessInfo info(final String user, final String type) {
    return new IAwarenessInfo() {
      public Object getUserID() {
        return user;
      }

      public String getInfoType() {
        return type;
      }

      public Object getObjectID() {
        return "doc";
      }
    };
  }

  @Test
  public void awarenessModel() {
    final ServerAwarenessModel model = ServerAwarenessModel.getModel("room1");
    // assertSame shows that getModel returns the same instance for the same channel ID.
    assertSame(model, ServerAwarenessModel.getModel("room1"));
    assertEquals("room1", model.getChannelID());
    new Transaction() {
      public void txBody() {
        model.add(info("anna", "typing"));
        model.add(info("bert", "typing"));
      }
    }.doIt();
    assertEquals(2, ServerAwarenessModel.getModel("room1").getInfosForType("typing").size());
    new DefaultRemoveUserOperation("anna").execute(model);
    // Both infos had object "doc", so removing one user's info lowers the count from 2 to 1.
    assertEquals(1, model.getAwarenessMap().getInfosForObject("doc").size());
    // A different channel ID gives a separate model that holds none of the first room's infos.
    assertEquals(0, ServerAwarenessModel.getModel("room2").getInfosForType("typing").size());
  }

  @Test
  public void cleanupTasks() {
    final CleanupTasksModel model = CleanupTasksModel.getModel();
    // a task added inside another transaction, as the cleanup timer does
    new Transaction() {
      public void txBody() {
        model.addTask(new CleanupTask("lobby", 1, null, null, false));
      }
    }.doIt();
    // This second task for the same room is added without an enclosing transaction. It replaces
    // the first one, so the list still has 1 entry and the interval is now 7.
    model.addTask(new CleanupTask("lobby", 7, "a.jno", null, false));
    assertEquals(1, CleanupTasksModel.getModel().getTasksList().size());
    assertEquals(7, model.getCleanupTask("lobby").getDayInterval());
    // The test expects a task built from the room name alone to match the stored task for removal.
    model.removeTask(new CleanupTask("lobby"));
    assertNull(model.getCleanupTask("lobby"));
  }
}

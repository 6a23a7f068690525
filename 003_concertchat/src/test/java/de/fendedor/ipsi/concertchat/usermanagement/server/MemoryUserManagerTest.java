package de.fendedor.ipsi.concertchat.usermanagement.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.fendedor.ipsi.concertchat.framework.session.SessionUserList;
import de.fendedor.ipsi.framework.user.common.MBActiveUsersModel;
import de.fendedor.ipsi.framework.user.common.MBActiveUsersModelObject;
import de.fendedor.ipsi.framework.user.common.User;
import de.fendedor.ipsi.user.GuestUser;
import de.fendedor.ipsi.user.IUser;
import de.fendedor.ipsi.user.UserFactory;
import de.fendedor.ipsi.user.UserManager;

import java.util.Collections;

import org.junit.Test;

/**
 * Connections, users and session user lists, as the login and session modules use them.
 */
public class MemoryUserManagerTest {

  @Test
  public void guestInSession() {
    MemoryUserManager manager = MemoryUserManager.getUserManager();
    IUser anna = new GuestUser("anna", "guest1");
    manager.store("conn1", anna.getUID());
    assertSame(anna, manager.getUserFor("conn1"));
    assertEquals("conn1", manager.getConnectionFor(anna.getUID()));
    assertTrue(manager.isLoggedIn(anna.getUID()));
    assertTrue(UserManager.isGuestUser(anna.getUID()));

    SessionUserList list = MemoryUserManager.getUserListFor("lobby");
    assertSame(list, SessionUserList.lookup("lobby"));
    assertTrue(manager.isEmpty("lobby"));
    list.add(anna.getUID());
    assertTrue(list.containsUser("anna"));
    assertEquals(Collections.singletonList("anna"), manager.getCurrentUsers("lobby"));

    assertEquals(anna.getUID(), manager.remove("conn1"));
    assertFalse(manager.isLoggedIn(anna.getUID()));
    assertNull(manager.getConnectionFor(anna.getUID()));
    list.remove(anna.getUID());
    assertTrue(manager.isEmpty("lobby"));
  }

  @Test
  public void registeredUser() {
    User admin = (User) UserFactory.getFactory().createUser("admin", "", "");
    admin.setPassword("admin");
    assertEquals(MBActiveUsersModelObject.getIDFor("admin"), admin.getUID());
    assertEquals("User:nobody", UserManager.getLoginHandleFor(MBActiveUsersModelObject
        .getIDFor("nobody")));
    MBActiveUsersModel.getActiveUsersModelObject().addUser(admin);
    IUser found = UserManager.getUserForUID(MBActiveUsersModelObject.getIDFor("admin"));
    assertSame(admin, found);
    assertEquals("admin", found.getPassword());
    assertEquals("admin", UserManager.getLoginHandleFor(admin.getUID()));
    assertFalse(UserManager.isGuestUser(admin.getUID()));
  }
}

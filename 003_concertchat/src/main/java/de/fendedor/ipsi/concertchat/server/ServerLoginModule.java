/*
 * Handles login and logout for the chat server. Login messages go through login(), which chooses
 * guest or registered-user authentication. A successful login maps the connection to the user's
 * UID in the in-memory user manager and registers the user's object with the replication layer. On
 * the user's first connection it also adds them to the active-users model inside a transaction. An
 * ack is sent whether the login succeeds or fails. Connection removal, reported to the listener
 * registered in the constructor, drives logout(), which drops the mapping and removes the user
 * from the active users once no connection is left.
 */
package de.fendedor.ipsi.concertchat.server;

import de.fendedor.ipsi.concertchat.framework.fenvenix.login.LoginAckMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.login.LoginMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.login.LogoutMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.login.RegistrationMsg;
import de.fendedor.ipsi.concertchat.framework.session.SessionUserList;
import de.fendedor.ipsi.concertchat.usermanagement.server.MemoryUserManager;
import de.fendedor.ipsi.framework.ObjectReference;
import de.fendedor.ipsi.framework.Transaction;
import de.fendedor.ipsi.framework.user.common.MBActiveUsersModel;
import de.fendedor.ipsi.framework.user.common.MBActiveUsersModelObject;
import de.fendedor.ipsi.framework.user.common.User;
import de.fendedor.ipsi.replication.common.ObjectID;
import de.fendedor.ipsi.replication.server.ServerObjectManager;
import de.fendedor.ipsi.user.GuestUser;
import de.fendedor.ipsi.user.IUser;
import de.fendedor.ipsi.user.UserFactory;
import de.fendedor.ipsi.user.UserManager;
import de.fendedor.ipsi.utils.Log;
import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.ClientConnectionAdapter;

import java.util.Map;

/**
 * Provides user login for the chat server.<br>
 */
public class ServerLoginModule extends AbstractMessageModule {
  public static final String MODULE_NAME = "ServerLoginModule";

  /**
   * This is the number for the next guest handle. It starts at 1 and goes up only when an
   * anonymous login passes the name check, so handles run guest1, guest2, and so on within one
   * module instance.
   */
  private int guestCount;

  public ServerLoginModule() {
    guestCount = 1;

    // register connection listener
    ModuleRegistry.getClientRegistry().addClientListener(createClientListener());
  }

  protected IMessageFilter createMessageFilter() {
    // Accepted messages that are neither LoginMsg nor LogoutMsg fall through messageReceived
    // unhandled.
    return new MessageTypeFilter(RegistrationMsg.class);

  }

  public void messageReceived(IMessage msg) {
    if (msg instanceof LoginMsg) {
      LoginMsg loginMsg = (LoginMsg) msg;
      processLogin(loginMsg);

    }
    else if (msg instanceof LogoutMsg) {
      LogoutMsg logoutMsg = (LogoutMsg) msg;
      processLogout(logoutMsg);

    }
  }

  protected void processLogout(LogoutMsg logoutMsg) {
    String connectionID = logoutMsg.getConnectionID();
    // Only the registry entry is removed here; the user bookkeeping is left to the connection
    // listener's call to logout().
    ModuleRegistry.getClientRegistry().removeConnection(connectionID, false);
  }

  /**
   * Handle a login request.
   */
  protected LoginAckMsg processLogin(LoginMsg loginMsg) {
    String loginHandle = loginMsg.getLoginHandle();
    String password = loginMsg.getPassword();
    String connectionID = loginMsg.getConnectionID();
    boolean anonymousLogin = loginMsg.isAnonymousLogin();
    Map params = loginMsg.getParamMap();

    IUser user = login(loginHandle, password, anonymousLogin, params);
    boolean success = (user != null);

    if (success) {
      // see if the user is logged in already
      boolean newUser = !MemoryUserManager.getUserManager().isLoggedIn(user.getUID());

      // store login handle and connection
      MemoryUserManager.getUserManager().store(connectionID, user.getUID());

      handleSuccessfullLogin(user, connectionID, newUser);
    }

    // On failure, user is null and the message text is "failed"; the login handle is echoed back
    // exactly as the client sent it.
    LoginAckMsg response = createLoginAckMsg(connectionID, loginHandle, user, success, params);
    sendBack(response);
    return response;
  }

  protected LoginAckMsg createLoginAckMsg(String connectionID, String loginHandle, IUser user, boolean success, Map params) {
    String msg = success ? "OK" : "failed";
    return new LoginAckMsg(connectionID, loginHandle, user, msg, success, params);
  }

  protected void logout(String connectionID) {
    // A null UID means no user was stored for this connection, for example one that never logged
    // in successfully.
    Object uid = MemoryUserManager.getUserManager().remove(connectionID);
    if (uid == null) {
      Log.fatal("Removing connection for non-existing user: " + connectionID);
    }
    else {
      IUser user = UserManager.getUserForUID(uid);
      // When a user has several connections, only the removal of the last one makes finallyGone
      // true.
      boolean finallyGone = !MemoryUserManager.getUserManager().isLoggedIn(uid);
      handleLogout(user, finallyGone);
    }
  }

  protected void handleLogout(final IUser user, boolean finallyGone) {
    if (finallyGone) {
      // Only User instances are added to the active-users model in handleSuccessfullLogin, so
      // guests have nothing to remove.
      if (user instanceof User) {
        new Transaction("") {
          public void txBody() {
            MBActiveUsersModel.getActiveUsersModelObject().removeUser(user);
          }
        }.doIt();
      }
    }
    else {
      // While connections remain, the user stays in the active-users model, and the event is
      // logged at fatal level.
      Log.fatal("connection for " + user + " removed, but user is still logged in");
    }
  }

  protected IUser login(String loginHandle, String password, boolean anonymousLogin, Map params) {
    // See if we have a channel first
    String channelID = (String) params.get("channelID");

    // see if this is the anonymous login or the normal one
    return anonymousLogin ? handleAnonymousLogin(loginHandle, channelID) :
        handleRegisteredUserLogin(loginHandle, password);
  }

  protected IUser handleRegisteredUserLogin(String loginHandle, String password) {
    // check user data
    ObjectID userID = MBActiveUsersModelObject.getIDFor(loginHandle);
    IUser user = (IUser) ObjectReference.getObject(userID);

    if (user == null) {
      // check registered admin user
      user = checkAdminUser(loginHandle);
    }
    // Unknown handles and wrong passwords both give null, so the ack cannot tell the two cases
    // apart.
    if (user == null || !user.getPassword().equals(password)) {
      user = null;
    }
    return user;
  }

  protected void handleSuccessfullLogin(IUser user, String connectionID, boolean newUser) {
    if (user instanceof User) {
      final User loggedInUser = (User) user;

      // register connection <-> objectID relation in replication system
      ServerObjectManager.registerClientToObject(loggedInUser.
          getObjectID(), connectionID);

      // newly logged in? then add user to active usersList
      if (newUser) {
        new Transaction("") {
          public void txBody() {
            MBActiveUsersModel.getActiveUsersModelObject().addUser(loggedInUser);
          }
        }.doIt();
      }
    }
  }

  protected IUser checkAdminUser(String loginHandle) {
    if ("admin".equals(loginHandle)) {
      // The admin user is built fresh on each attempt instead of being looked up. Its password
      // comes from the module property, with a built-in default.
      IUser user = UserFactory.getFactory().createUser("admin", "", "");
      // the password is the module property adminPassword
      user.setPassword(SystemProperties.getProperty(getProperties(), "adminPassword", "admin"));
      return user;
    }
    else return null;
  }

  protected IUser handleAnonymousLogin(String loginHandle, String channelID) {
    // Without a channel ID, no duplicate-name check is made.
    if (channelID != null) {
      SessionUserList userList = MemoryUserManager.getUserListFor(channelID);

      //Check if User Name already exists
      if (userList.containsUser(loginHandle)) {
        // Returning null makes processLogin send a "failed" ack.
        return null;
      }
    }

    String uniqueLoginHandle = "guest" + guestCount;

    // assign unique guest id
    guestCount++;

    // The guest keeps the requested handle alongside the generated one; for example, with
    // guestCount at 3, a guest named "bob" is paired with "guest3".
    return new GuestUser(loginHandle, uniqueLoginHandle);
  }

  protected ClientConnectionAdapter createClientListener() {
    return new ClientConnectionAdapter() {
      // Both explicit logouts and dropped connections end up here.
      public void connectionRemoved(IConnection connection) {
        String connectionID = connection.getID();
        logout(connectionID);
      }
    };
  }
}

package de.fendedor.ipsi.concertchat.usermanagement.server;

import de.fendedor.ipsi.framework.user.common.MBActiveUsersModelObject;
import de.fendedor.ipsi.replication.common.ObjectID;
import de.fendedor.ipsi.user.IUser;
import de.fendedor.ipsi.user.UserManager;
import de.fendedor.ipsi.utils.Log;

import java.security.Principal;

import org.mortbay.http.HashUserRealm;
import org.mortbay.http.HttpRequest;

/**
 * Ensures that only checked in usres can access a session.
 */
public class RegisteredUserRealm
  extends HashUserRealm
{
  public static final String REALM_NAME = "RegisteredUsers";
  public static final String USER_ROLE  = "chatUser";

  /**
   * Create the realm with no name - you must call setName before 
   * passing it to HttpServer.addRealm(Realm). This constructor exists 
   * to support configuration by reflection.
   */
  public RegisteredUserRealm()
  {
    super();
  }

  /** 
   * Create the realm with the given name.
   * @param name The name of the realm.
   */
  public RegisteredUserRealm(String name)
  {
    super(name);
  }

  /** 
   * Authenticates this user against the specified credentials. 
   * @param credentials authentication credentials used to check the identity of the user. For example, 
   *    in HTTP Basic authentication this is the password String. For HTTP Digest authentication, this is 
   *     a DigestAuthentication.Digest object. You can also pass X509Certificate[] objects for
   *    clientAuthentication.
   * @return UserPrincipal if authentication succeeded or null.
   */
  public Principal authenticate(String              username,
				Object              credentials,
				HttpRequest         request)
  {
    Log.trace("Try to authenticate " + username);

    // get user id from the username
    ObjectID uid = MBActiveUsersModelObject.getIDFor(username);
    
    IUser registeredUser = UserManager.getUserForUID(uid);
    
    // put it in the realm's internal map
    
    if (registeredUser != null)
    {
      put(username, registeredUser.getPassword());
      addUserToRole(username, USER_ROLE);
    }
      
    // let the hash realm handle the rest.
    return super.authenticate(username, credentials, request);
  }
}

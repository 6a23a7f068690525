/*
 * Handles kick-out requests. An overridable precondition check runs first. If it passes, the
 * module posts a notice into the channel, sends a kicked-out message to each entry of the banned
 * user in the channel's session user list, and builds a positive ack. An exception from any of
 * these steps turns into a negative ack that carries the exception's message. In both cases the
 * ack goes back to the connection that sent the request. Subclasses adjust the behaviour through
 * checkKickBanPrecondition and createKickBanNotificationMessage.
 */
package de.fendedor.ipsi.concertchat.server;

import de.fendedor.ipsi.chatblocks2.model.messagebased.ChatMessage;
import de.fendedor.ipsi.concertchat.framework.kickban.KickOutAckMsg;
import de.fendedor.ipsi.concertchat.framework.kickban.KickOutMsg;
import de.fendedor.ipsi.concertchat.framework.kickban.YouAreKickedOutMsg;
import de.fendedor.ipsi.concertchat.framework.session.SessionUserList;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.concertchat.usermanagement.server.MemoryUserManager;
import de.fendedor.ipsi.replication.common.SharedCollection;
import de.fendedor.ipsi.user.UserManager;
import de.fendedor.ipsi.utils.Log;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;

import java.util.Date;

public class KickBanModule extends AbstractChannelMessageModule {

  public static final String MODULE_NAME = "KickBanModule";

  protected IMessageFilter createMessageFilter() {
    // Only KickOutMsg instances pass this filter, which is what lets messageReceived cast without
    // checking.
    return new MessageTypeFilter(KickOutMsg.class);
  }

  public void messageReceived(IMessage msg) {
    KickOutMsg kickMsg = (KickOutMsg) msg;

    String banningUser = kickMsg.getBanningUser();
    String bannedUser = kickMsg.getBannedUser();
    String channelID = kickMsg.getChannelID();
    KickOutAckMsg ack;
    // check the preconditions for the kick/ban
    try {
      // Throwing here skips the room notice and the kicked-out message, and the exception text
      // becomes the error in the ack.
      checkKickBanPrecondition(banningUser, bannedUser, channelID);
      // kick ban ok
      ack = new KickOutAckMsg(bannedUser, channelID, true, null);

      // send notification message for everyone to see
      ChatMessage cmsg = new ChatMessage();
      cmsg.setAuthorName(banningUser);
      cmsg.setCreationTime(new Date());
      cmsg.setMessageText(createKickBanNotificationMessage(banningUser, bannedUser));
      MessageContainer container = new MessageContainer(channelID, "Chatroom1", cmsg.getDocumentID().toString(), cmsg);
      sendMessageToChannel(container);

      // find the user and send the sorry message to him
      SessionUserList userList = SessionUserList.lookup(channelID);
      SharedCollection users = userList.getList();
      // The loop does not stop at the first match, so every list entry whose login handle equals
      // the banned user gets its own notice.
      for (int ii = 0; ii < users.size(); ii++) {
        Object id = users.getWithoutResolution(ii);
        String loginHandle = UserManager.getLoginHandleFor(id);
        if (loginHandle.equals(bannedUser)) {
          // found it!
          String bannedUserConnection = MemoryUserManager.getUserManager().getConnectionFor(id);
          YouAreKickedOutMsg sorryMsg = new YouAreKickedOutMsg(channelID);
          sorryMsg.setConnectionID(bannedUserConnection);
          sendBack(sorryMsg);
        }
      }
    }
    catch (Exception e) {
      // This also catches failures that happen after the room notice was sent, so the requester
      // can get a negative ack even though the channel already saw the notice.
      Log.debug("Caught Exception: " + e, e);
      ack = new KickOutAckMsg(bannedUser, channelID, false, e.getMessage());
    }
    ack.setConnectionID(kickMsg.getConnectionID());
    sendBack(ack);
  }

  /**
   * The default accepts every request; a subclass refuses by throwing, and the exception message
   * is reported back to the requester.
   */
  protected void checkKickBanPrecondition(String banningUser, String bannedUser, String channelID) throws Exception {
    // the normal module does not do any checks
  }

  protected String createKickBanNotificationMessage(String banningUser, String bannedUser) {
    return bannedUser + " was kicked out and banned from the room";
  }
}

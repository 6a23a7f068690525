package de.fendedor.ipsi.concertchat.server;

import de.fendedor.ipsi.chatblocks2.awareness.DefaultRemoveUserOperation;
import de.fendedor.ipsi.chatblocks2.model.messagebased.ChatMessage;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.ChannelMessage;
import de.fendedor.ipsi.concertchat.framework.fenvenix.session.AbstractSessionMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.session.SessionJoinAckMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.session.SessionJoinMessage;
import de.fendedor.ipsi.concertchat.framework.fenvenix.session.SessionLeaveMsg;
import de.fendedor.ipsi.concertchat.framework.awareness.AwarenessMap;
import de.fendedor.ipsi.concertchat.framework.session.SessionUserList;
import de.fendedor.ipsi.concertchat.framework.session.SessionUserListMsg;
import de.fendedor.ipsi.concertchat.model.server.awareness.ServerAwarenessModel;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.PersistencyManager;
import de.fendedor.ipsi.concertchat.usermanagement.PresenceMessageFactory;
import de.fendedor.ipsi.concertchat.usermanagement.server.MemoryUserManager;
import de.fendedor.ipsi.framework.Transaction;
import de.fendedor.ipsi.replication.common.SharedCollection;
import de.fendedor.ipsi.user.UserManager;
import de.fraunhofer.ipsi.agilo.common.util.IDGenerator;
import de.fendedor.ipsi.utils.Log;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;
import de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.ClientConnectionAdapter;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.ScopedKey;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * This module answers session join messages with an acknowledgement showing
 * whether the user could enter the session. Furthermore it handles session
 * leave messages and channel deregistration, i.e. from the server's point of
 * view users entering/leaving.
 */
public class ServerSessionModule extends AbstractMessageModule {
	/** holds all session instances ids */
	private Set allSessionIDs = new HashSet();

	public ServerSessionModule() {
		ModuleRegistry.getClientRegistry().addClientListener(
				new ClientConnectionAdapter() {
					public void clientDeregistered(String connectionID,
							String scope, String key) {
						if ("channel".equals(scope)) {
							String channelID = key;
							// Only channels currently holding a session are handled. Once the last
							// user has left, the channel is no longer in the set, so a later
							// registry deregistration for it is ignored.
							if (allSessionIDs.contains(channelID)) {
								deregisterUser(channelID, connectionID);
							}
						}
					}
				});
	}

	/**
	 * Remove all instances of a user from a session and therefore leave this
	 * session.
	 * 
	 * @param channelID
	 *            the session to leave
	 * @param connectionID
	 *            the connection we came in
	 */
	private void deregisterUser(String channelID, String connectionID) {
		Object UID = MemoryUserManager.getUserManager().getUIDFor(connectionID);
		if (UID != null) {
			SessionUserList sessionUserList = MemoryUserManager
					.getUserListFor(channelID);
			// Matches are collected first because each deregistration removes an entry from the
			// list, and removing entries during this index loop would skip some of them.
			ArrayList allUserInstances = new ArrayList();
			SharedCollection list = sessionUserList.getList();
			for (int i = 0; i < list.size(); i++) {
				Object userID = list.getWithoutResolution(i);
				if (UID.equals(userID)) {
					allUserInstances.add(userID);
				}
			}
			// Each matching entry gets its own leave pass, so a user listed twice gets two
			// removals and two leave presence messages.
			for (int i = 0; i < allUserInstances.size(); i++) {
				Object userID = allUserInstances.get(i);
				deregisterUser(channelID, connectionID, UserManager
						.getLoginHandleFor(userID));
			}
		} else {
			// For an unknown connection nothing is removed. The new exception is only there to log
			// a stack trace.
			Log.debug("User for connection " + connectionID
					+ " not known", new Exception("UNKNOWN CONNECTION"));
		}
	}

	/**
	 * Remove user instance from a session.
	 * 
	 * @param channelID
	 *            the session to leave
	 * @param connectionID
	 *            the connection we came in
	 * @param loginHandle
	 *            the login handle of the user
	 */
	private void deregisterUser(String channelID, String connectionID,
			String loginHandle) {

		// The awareness removal goes out while this connection is still registered under the
		// channel scope. The leave presence message is sent after deregistration, so it reaches
		// only the remaining members.
		updateSessionUserList(connectionID, channelID, false);
		deregisterChannel(channelID, connectionID);

		handleLeaving(loginHandle, channelID);
	}

	/**
	 * The module answers with a sessionjoinack message to a sessionjoin message
	 * and handles leaving sessions.
	 */
	protected IMessageFilter createMessageFilter() {
		// This matches the abstract session message type. Messages that are neither join nor leave
		// pass the filter but are ignored in messageReceived.
		return new MessageTypeFilter(AbstractSessionMsg.class);
	}

	/**
	 * Sends a reply back to the client to signal the join result or handles
	 * leaving.
	 * 
	 * @param message
	 *            may be a session join or a session leave message
	 */
	public void messageReceived(IMessage message) {
		if (message instanceof SessionJoinMessage) {
			// first get the message
			SessionJoinMessage request = (SessionJoinMessage) message;

			// create reply
			String connectionID = request.getConnectionID();
			String channelID = request.getChannelID();
			String application = request.getApplicationClass();
			AwarenessMap awarenessMap = null;

			Object uid = MemoryUserManager.getUserManager().getUIDFor(
					connectionID);
			String result = tryToEnter(channelID, application, uid,
					connectionID);
			// Any result other than "OK" counts as a refusal, and that string is passed to the
			// client in the acknowledgement.
			boolean success = result.equals("OK");
			if (success) {
				ServerAwarenessModel model = ServerAwarenessModel
						.getModel(channelID);
				awarenessMap = model.getAwarenessMap();
			}

			SessionJoinAckMsg ackMsg = new SessionJoinAckMsg(request, success,
					result, awarenessMap);

			// The acknowledgement goes straight back to the requester before the join is
			// registered. The awareness map is attached only on success and is null otherwise.
			sendBack(ackMsg);

			// we are registered now
			if (success) {
				String loginhandle = UserManager.getLoginHandleFor(uid);
				handleJoin(channelID, connectionID, loginhandle);
			}
		} else if (message instanceof SessionLeaveMsg) {
			SessionLeaveMsg request = (SessionLeaveMsg) message;
			String channelID = request.getChannelID();
			String connectionID = request.getConnectionID();
			deregisterUser(channelID, connectionID);
		}
	}

	protected void handleJoin(String channelID, String connectionID,
			String loginHandle) {
		// The connection is registered before the presence broadcast, so the joining client
		// receives its own join message too.
		registerChannel(channelID, connectionID);
		registerUser(channelID, connectionID, loginHandle);
	}

	/**
	 * Register a user instance to a session.
	 */
	private void registerUser(String channelID, String connectionID,
			String loginHandle) {
		updateSessionUserList(connectionID, channelID, true);
		handleEntering(loginHandle, channelID);
	}

	protected void updateSessionUserList(String connectionID,
			final String channelID, final boolean enter) {
		Object UID = MemoryUserManager.getUserManager().getUIDFor(connectionID);

		final SessionUserList sessionUserList = MemoryUserManager
				.getUserListFor(channelID);
		final ServerAwarenessModel awarenessModel = ServerAwarenessModel
				.getModel(channelID);

		if (enter) {
			new Transaction() {
				public void txBody() {
					// The first entry into a session not in the set clears any user list and
					// awareness state left from earlier. The clearing and the adding run inside
					// one transaction.
					if (!allSessionIDs.contains(channelID)) {
						sessionUserList.getList().clear();
						awarenessModel.clear();
					}
					allSessionIDs.add(channelID);
					sessionUserList.add(UID);
				}
			}.doIt();
		} else {
			// Unlike entering, leaving does not run inside a Transaction.
			sessionUserList.remove(UID);

			awarenessModel.removeUserInfos(UID);

			// Each removal operation gets a fresh ID. It is stored in the channel history before
			// it is broadcast.
			MessageContainer messageContainer = new MessageContainer(channelID,
					"awareness", IDGenerator.newID(),
					new DefaultRemoveUserOperation(UID));

			ChannelMessage channelMessage = new ChannelMessage(messageContainer);
			storeMessage(channelMessage.getContainer());
			send("channel", channelID, channelMessage);

			// Removing the empty session means the next entry starts from cleared state. It also
			// makes the registry listener ignore this channel.
			if (sessionUserList.isEmpty()) {
				allSessionIDs.remove(channelID);
			}
		}
		send("channel", channelID, new SessionUserListMsg(sessionUserList));
	}

	/**
	 * Register connection of a user to a channel to facilitate sending of
	 * session messages towards him.
	 * 
	 * @param channelID
	 *            the channel
	 * @param connectionID
	 *            the connection of the user
	 */
	private void registerChannel(String channelID, String connectionID) {
		// create scope and key
		IClientRegistry registry = ModuleRegistry.getClientRegistry();
		registry.registerConnection(new ScopedKey("channel",
				channelID), connectionID);
	}

	/**
	 * De-register connection of a user to a channel to facilitate sending of
	 * session messages towards him.
	 * 
	 * @param channelID
	 *            the channel
	 * @param connectionID
	 *            the connection of the user
	 */
	private void deregisterChannel(String channelID, String connectionID) {
		// create scope and key
		IClientRegistry registry = ModuleRegistry.getClientRegistry();
		registry.deregisterConnection(new ScopedKey("channel",
				channelID), connectionID);
	}

	/**
	 * Tries to enter a session.
	 * 
	 * @param channelID
	 *            the session
	 * @param applicationClass
	 *            the kind of session
	 * @param uid
	 *            the user
	 * @param connectionID
	 *            the connection to be entered
	 * @return can be "OK" or an error string
	 */
	protected String tryToEnter(String channelID, String applicationClass,
			Object uid, String connectionID) {
		IChannelStorage channelStorage = PersistencyManager
				.getPersistencyManager().getPersistencyBackend()
				.getChannelStorage(channelID);

		// Check rights for entering the channel
		String result = null;
		// The checks run in order and the first failure decides the result. The nickname clash is
		// checked only for guest users.
		if (channelStorage == null) {
			result = "unexisting room";
		} else if (!channelStorage.getApplicationClassName().equals(
				applicationClass)) {
			result = "wrongApplication";
		} else {
			String nickname = UserManager.getLoginHandleFor(uid);

			if (!channelStorage.getDescription().hasAccess(nickname)) {
				result = "noAccess";
			} else if (UserManager.isGuestUser(uid)
					&& !nickNameFree(connectionID, nickname, channelID)) {
				result = "userInRoom";
			} else {
				result = "OK";
			}
		}
		Log.debug("USERS ENTERING " + result);
		return result;
	}

	/**
	 * Checks whether nickname is used in the session.
	 * 
	 * @param connectionID
	 *            the connection
	 * @param loginHandle
	 *            the nickname
	 * @return true if the nickname is free, else false
	 */
	protected boolean nickNameFree(String connectionID, String loginHandle,
			String channelID) {

		SessionUserList userList = MemoryUserManager
				.getUserListFor(channelID);
		// The check is against the login handle, so a guest is refused when any listed user has
		// the same handle.
		return !userList.containsUser(loginHandle);
	}

	/**
	 * Handle a user entering a session.
	 * 
	 * @param nickName
	 *            the user who enters
	 * @param channelID
	 *            the session
	 */
	protected void handleEntering(String nickName, String channelID) {
		sendPresenceMessage(true, nickName, channelID);
	}

	/**
	 * Handle a user leaving a session.
	 * 
	 * @param nickName
	 *            the user who left
	 * @param channelID
	 *            the session
	 */
	protected void handleLeaving(String nickName, String channelID) {
		sendPresenceMessage(false, nickName, channelID);
	}

	/**
	 * Create a presence message for a user.
	 * 
	 * @param entering
	 *            is the user entering or leaving the session
	 * @param loginHandle
	 *            the user name
	 * @return a ChatMessage with contents like "User entered the room"
	 */
	public static ChatMessage createPresenceMessage(boolean entering,
			String loginHandle) {
		String messageType = entering
				? "messagetype.join"
				: "messagetype.leave";
		String textKey = entering
				? "chatblocks.presencemessage.text.join"
				: "chatblocks.presencemessage.text.leave";
		ChatMessage presenceMessage = PresenceMessageFactory
				.createPresenceMessage(messageType, textKey, loginHandle);
		// The creation time is stamped here on the server when the message is built.
		presenceMessage.setCreationTime(new Date());
		return presenceMessage;
	}

	private void sendPresenceMessage(boolean entering, String loginHandle,
			String channelID) {
		ChatMessage channelMessage = createPresenceMessage(entering,
				loginHandle);
		sendPresenceMessageToChannel(channelMessage, channelID);
	}

	public void sendPresenceMessageToChannel(ChatMessage message,
			String channelID) {
		String msgType = "presenceType";
		sendMessageToChannel(message, msgType, channelID);
	}

	public void sendMessageToChannel(ChatMessage message, String msgType,
			String channelID) {
		MessageContainer messageContainer = new MessageContainer(channelID,
				msgType, message.getDocumentID().toString(), message);

		ChannelMessage channelMessage = new ChannelMessage(messageContainer);
		storeMessage(channelMessage.getContainer());
		send("channel", channelID, channelMessage);
	}

	protected void storeMessage(MessageContainer message) {
		PersistencyManager.getPersistencyManager().getChannelStorage(
				message.getChannelID()).addMessage(message);
	}
}

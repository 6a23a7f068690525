/*
 * Gives a test one chat client as a Function from command strings to reply strings, so a test that
 * loads it through a separate class loader can use it without sharing the client framework's
 * static connection. Each command is a keyword and an argument split at the first space. Commands
 * act on the connection, session and handle set by earlier ones, so connect comes before login,
 * and join comes before say, history, kick, users and leave. Observers, channel listeners and the
 * kick module write asynchronous results as text into events, and next takes them out one at a
 * time.
 */
package de.fendedor.ipsi.concertchat.server;

import de.fendedor.ipsi.chatblocks2.model.messagebased.ChatMessage;
import de.fendedor.ipsi.concertchat.framework.ChannelListener;
import de.fendedor.ipsi.concertchat.framework.ClientConnection;
import de.fendedor.ipsi.concertchat.framework.FenvenixClientConnection;
import de.fendedor.ipsi.concertchat.framework.ILoginObserver;
import de.fendedor.ipsi.concertchat.framework.IPersistentSession;
import de.fendedor.ipsi.concertchat.framework.ISessionJoinObserver;
import de.fendedor.ipsi.concertchat.framework.LoginEvent;
import de.fendedor.ipsi.concertchat.framework.MessageEvent;
import de.fendedor.ipsi.concertchat.framework.kickban.KickOutAckMsg;
import de.fendedor.ipsi.concertchat.framework.kickban.KickOutMsg;
import de.fendedor.ipsi.concertchat.framework.kickban.YouAreKickedOutMsg;
import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.HistoryRequest;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.concertchat.persistency.QueryListener;
import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypesFilter;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * One chat client, run in a class loader of its own (the client framework keeps its connection in
 * statics). Takes commands as strings and reports what the client sees as strings.
 */
public class ChatClientDriver implements Function<String, String> {

  /** filled by the connection's modules, which are made before its fields */
  static final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

  /** A chat application's connection: it adds a module for the kick messages. */
  static class Connection extends FenvenixClientConnection {
    /**
     * Keeps the framework's modules and adds one under the key kick that turns kick notices and
     * kick acknowledgements into events.
     */
    protected Map createModules() {
      Map modules = super.createModules();
      modules.put("kick", new AbstractClientModule() {
        protected IMessageFilter createMessageFilter() {
          // Only these two message types reach the module, which is why messageReceived casts to
          // KickOutAckMsg in the else branch.
          return new MessageTypesFilter(new Class[] { YouAreKickedOutMsg.class,
              KickOutAckMsg.class });
        }

        public void messageReceived(IMessage message) {
          if (message instanceof YouAreKickedOutMsg) {
            // The kicked client reports "kicked <channel>", and the kicking client reports
            // "kickack <user> <success>".
            events.add("kicked " + ((YouAreKickedOutMsg) message).getChannelID());
          } else {
            events.add("kickack " + ((KickOutAckMsg) message).getBannedUser() + " "
                + ((KickOutAckMsg) message).isSuccess());
          }
        }
      });
      return modules;
    }
  }

  private Connection connection;

  private IPersistentSession session;

  private String handle;

  public String apply(String command) {
    // Limit 2 keeps everything after the first space together, so "say hello there" yields the
    // text "hello there".
    String[] words = command.split(" ", 2);
    try {
      if (words[0].equals("connect")) {
        connection = new Connection();
        // Registers the connection as the framework's current one, in the statics of this class
        // loader only.
        ClientConnection.setClientConnection(connection);
        // Waits up to 200 times 50 ms, about 10 seconds, for the login module to start, and goes
        // on without error if it never does.
        for (int i = 0; i < 200 && !connection.getClientLoginModule().isStarted(); i++) {
          Thread.sleep(50);
        }
      } else if (words[0].equals("login")) {
        handle = words[1];
        // The result arrives later through the observer as "login <success> <handle>".
        connection.login(handle, "", true, null, new ILoginObserver() {
          public void loggedIn(LoginEvent e) {
            events.add("login " + e.isSuccessfull() + " " + e.getUser().getHandleName());
          }
        });
      } else if (words[0].equals("join")) {
        String[] args = words[1].split(" ");
        connection.joinSession(args[0], args[1], new ISessionJoinObserver() {
          public void sessionJoined(IPersistentSession joined, String channelID) {
            // A null session means the join was refused; the refusal is reported with the channel
            // ID.
            if (joined == null) {
              events.add("refused " + channelID);
              return;
            }
            session = joined;
            // The listener is added before "joined" is queued, so the presence message of one's
            // own entry follows it as "msg <type> <text>".
            session.getChannel().addChannelListener(new ChannelListener() {
              public void messageReceived(MessageEvent e) {
                MessageContainer container = e.getContainer();
                events.add("msg " + container.getType() + " " + text(container.getMessage()));
              }
            });
            events.add("joined " + channelID);
          }
        });
      } else if (words[0].equals("say")) {
        ChatMessage chat = new ChatMessage();
        chat.setAuthorName(handle);
        chat.setMessageText(words[1]);
        // The chat message's document ID becomes the message ID, and Chatroom1 its type.
        session.getChannel().send(new MessageContainer(session.getChannel().getChannelID(),
            "Chatroom1", chat.getDocumentID().toString(), chat));
      } else if (words[0].equals("history")) {
        // Asks for the complete chat-type history with no bound. The answer becomes one event:
        // "history " followed by the texts joined by "|".
        session.getChannel().query(new QueryListener() {
          public void answerReceived(HistoryAnswer answer) {
            StringBuffer texts = new StringBuffer("history");
            Object[] messages = answer.getMessages();
            for (int i = 0; i < messages.length; i++) {
              texts.append(i == 0 ? " " : "|").append(text(messages[i]));
            }
            events.add(texts.toString());
          }
        }, new HistoryRequest(session.getChannel().getChannelID(), "HistoryComplete",
            new String[] { "Chatroom1" }, null, null));
      } else if (words[0].equals("kick")) {
        // Sends the kick with this client's handle, the named user and the current channel ID.
        connection.sendMessage(new KickOutMsg(handle, words[1],
            session.getChannel().getChannelID()));
      } else if (words[0].equals("users")) {
        // Returns the session's user list directly in its String.valueOf form, such as "[a, b]",
        // instead of through events.
        return String.valueOf(session.getUsersInSession());
      } else if (words[0].equals("leave")) {
        session.leave();
      } else if (words[0].equals("logout")) {
        connection.logout();
      } else if (words[0].equals("status")) {
        // Status and ID, separated by a space, let the test compare the connection before and
        // after logout.
        return connection.getClient().getConnection().getStatus() + " "
            + connection.getClient().getConnection().getID();
      } else if (words[0].equals("shutdown")) {
        connection.getClient().shutdown();
      } else if (words[0].equals("next")) {
        // Takes the oldest queued event, or null after 10 seconds without one.
        return events.poll(10, TimeUnit.SECONDS);
      }
    } catch (InterruptedException e) {
      // apply cannot declare checked exceptions, so an interrupt while waiting is rethrown
      // unchecked.
      throw new RuntimeException(e);
    }
    // Every command except users, status and next answers null, and so does an unknown keyword.
    return null;
  }

  private static String text(Object message) {
    // Chat messages render as "author: text"; any other payload, such as a plain string, renders
    // through String.valueOf.
    if (message instanceof ChatMessage) {
      return ((ChatMessage) message).getAuthorName() + ": "
          + ((ChatMessage) message).getMessageText();
    }
    return String.valueOf(message);
  }
}

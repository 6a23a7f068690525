/*
 * Dispatches the channel messages that the server receives. A chat message gets a server timestamp
 * and is forwarded to its channel. A history request is answered from the persistency manager, and
 * the answer is wrapped together with the original request. A join registers the sender's
 * connection under a "channel"-scoped key and is acknowledged, including the last stored message
 * when the channel is persistent. Other AbstractChannelMessage subtypes pass the filter but match
 * no branch, so they are ignored.
 */
package de.fendedor.ipsi.concertchat.server;

import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.AbstractChannelMessage;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.FenvenixHistoryAnswer;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.FenvenixHistoryRequest;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.ChannelJoinAckMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.ChannelJoinMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.ChannelMessage;
import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.HistoryRequest;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.PersistencyManager;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.ScopedKey;

public class ServerChannelModule extends AbstractChannelMessageModule {

  protected IMessageFilter createMessageFilter() {
    return new MessageTypeFilter(AbstractChannelMessage.class);
  }

  public void messageReceived(IMessage msg) {
    if (msg instanceof ChannelMessage) {
      ChannelMessage ccmsg = (ChannelMessage) msg;
      MessageContainer container = ccmsg.getContainer();
      // The container is stamped with the server's clock before forwarding, so every recipient
      // sees a server-assigned time and not the sender's.
      container.setTimeStamp(System.currentTimeMillis());
      sendMessageToChannel(container);
    }
    else if (msg instanceof FenvenixHistoryRequest) {
      FenvenixHistoryRequest ahr = (FenvenixHistoryRequest) msg;
      HistoryRequest request = ahr.getRequest();
      HistoryAnswer answer = getPersistencyManager().queryHistory(request);
      sendBack(new FenvenixHistoryAnswer(ahr, answer));
    }
    else if (msg instanceof ChannelJoinMsg) {
      ChannelJoinMsg cjm = (ChannelJoinMsg) msg;
      String channelID = cjm.getChannelID();
      String connectionID = cjm.getConnectionID();
      // Now add the connection ID to the channel
      IClientRegistry registry = ModuleRegistry.getClientRegistry();
      // Registration happens before the ack is built, so the connection is already in the
      // channel's scope by the time the client receives the ack.
      registry.registerConnection(new ScopedKey("channel", channelID), connectionID);

      // Finally, create and send the ack message to the client
      // answer includes the latest message in the channel.
      // important: check if there are persistent or transient channels
      // for the transient ones there is no latest message
      // for the persistent ones, look up the channel storage and retrieve it from
      // there.
      boolean persistent =  cjm.isPersistentChannel();
      MessageContainer latestMessage = null;
      if (persistent) {
        IChannelStorage storage =  PersistencyManager.getPersistencyManager().
            getChannelStorage(channelID);
        // A persistent channel with no storage yet gets one created on its first join, so the
        // last-message lookup below always has a storage to query.
        if (storage == null) {
          storage = PersistencyManager.getPersistencyManager().
                    getPersistencyBackend().createChannelStorage(channelID, null, "dummy");
        }
        latestMessage = storage.getLastMessage();
      }

      // For a transient channel, latestMessage stays null. Success is reported without any
      // condition, and the ack is addressed to the joining connection.
      ChannelJoinAckMsg ack = new ChannelJoinAckMsg(channelID, true, latestMessage, persistent);
      ack.setConnectionID(cjm.getConnectionID());
      sendBack(ack);
    }
  }
}

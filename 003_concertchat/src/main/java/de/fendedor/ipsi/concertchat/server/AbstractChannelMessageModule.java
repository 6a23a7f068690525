/*
 * Base for server modules that post channel messages: a container is first stored in the channel's
 * storage, when the channel has one, and then always forwarded as a ChannelMessage through the
 * messaging layer.
 */
package de.fendedor.ipsi.concertchat.server;

import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.ChannelMessage;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.PersistencyManager;
import de.fendedor.ipsi.utils.Log;
import de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule;

public abstract class AbstractChannelMessageModule extends AbstractMessageModule {

  /**
   * Looked up once per instance when it is created; subclasses reach it through
   * getPersistencyManager.
   */
  private PersistencyManager persistencyManager = PersistencyManager.getPersistencyManager();

  protected AbstractChannelMessageModule() {
    super();
  }

  protected void sendMessageToChannel(MessageContainer container) {
    // 1. if the message is persistent, add it to the store
    String channelID = container.getChannelID();
    IChannelStorage channelStorage = persistencyManager.getChannelStorage(channelID);
    // A null storage means the channel keeps no history; the message is still sent, only not
    // stored.
    if (channelStorage != null) {
      channelStorage.addMessage(container);
    } else {
      Log.debug("Trying to send a persistent msg to a non-persistent channel " + channelID + " - " + container.getType());
    }

    // now send message to processors through the channel server
    ChannelMessage newMessage = new ChannelMessage(container);
    // Sent to the "channel" destination with the channel ID as key, and only after storing, so the
    // stored copy exists before processors get the message.
    send("channel", channelID, newMessage);
  }

  protected PersistencyManager getPersistencyManager() {
    return persistencyManager;
  }

}

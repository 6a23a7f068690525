/*
 * Checks that MemoryChannelStorage queries with a null type list return messages of every type,
 * both for the complete history without a bound and for the last N messages before a given ID.
 */
package de.fendedor.ipsi.concertchat.persistency.server.memory;

import static org.junit.Assert.assertEquals;

import de.fendedor.ipsi.concertchat.persistency.MessageContainer;

import org.junit.Test;

/**
 * The in-memory channel storage.
 */
public class MemoryChannelStorageTest {

  @Test
  public void completeHistoryWithoutBeforeIDHasEveryType() {
    MemoryChannelStorage room = new MemoryChannelStorage("room", "app.Chat", null);
    room.addMessage(new MessageContainer("room", "Chatroom1", "m1", "hello"));
    room.addMessage(new MessageContainer("room", "presenceType", "m2", "bob has left the room"));
    // Both arguments null: no type filter and no bound, so the presence message m2 is included, in
    // insertion order.
    MessageContainer[] messages = room.queryCompleteHistory(null, null).getChannelMessages();
    assertEquals(2, messages.length);
    assertEquals("m1", messages[0].getMessageID());
    assertEquals("m2", messages[1].getMessageID());
  }

  @Test
  public void lastNWithoutTypesHasEveryType() {
    MemoryChannelStorage room = new MemoryChannelStorage("room", "app.Chat", null);
    room.addMessage(new MessageContainer("room", "chat", "m1", "hello"));
    room.addMessage(new MessageContainer("room", "note", "m2", "a note"));
    room.addMessage(new MessageContainer("room", "chat", "m3", "bye"));
    // The last 2 before m3 leave out m3 itself, so the result is m1 and m2, which have different
    // types.
    MessageContainer[] messages = room.queryHistoryNMessages(null, "m3", 2).getChannelMessages();
    assertEquals(2, messages.length);
    assertEquals("m1", messages[0].getMessageID());
    assertEquals("m2", messages[1].getMessageID());
  }
}

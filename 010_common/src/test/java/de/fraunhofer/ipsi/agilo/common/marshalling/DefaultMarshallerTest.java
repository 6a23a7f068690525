/*
 * Tests how DefaultMarshaller frames and reassembles messages. One frame carrying an
 * acknowledgement ID is cut at every offset and fed to a fresh receiver in two parts. Then a
 * buffer holding three frames and the first 4 bytes of a fourth is parsed to check the messages,
 * the acknowledgement kept, the pending bytes and reset.
 */
package de.fraunhofer.ipsi.agilo.common.marshalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;
import de.fraunhofer.ipsi.agilo.common.message.RegistrationRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DefaultMarshallerTest {

    static class TextMsg extends AbstractMessage {
        final String text;

        TextMsg(String text) {
            this.text = text;
        }
    }

    /**
     * The fixed ID and connection ID let both values be checked after the round trip.
     */
    private static TextMsg message(long id, String text) {
        TextMsg msg = new TextMsg(text);
        msg.setID(id);
        msg.setConnectionID("conn-1");
        return msg;
    }

    @Test
    public void frameSplitAtEveryOffsetIsReassembled() throws Exception {
        DefaultMarshaller sender = new DefaultMarshaller();
        // The sender writes this acknowledgement ID into each frame, and the receiver reports it
        // through getUnmarshalLastMsgReceivedID.
        sender.setMarshalLastMsgReceivedID(41);
        byte[] frame = sender.marshal(message(7, "hello"));

        // The split runs from 0 to frame.length inclusive, which covers an empty first part and an
        // empty second part. A new receiver each time means no bytes are left over from an earlier
        // split.
        for (int split = 0; split <= frame.length; split++) {
            DefaultMarshaller receiver = new DefaultMarshaller();
            List first = receiver.unmarshal(frame, 0, split);
            // Until the frame is whole, nothing is returned and every byte given is kept pending.
            // For example, at split 3, first is empty and 3 bytes are pending. At split ==
            // frame.length the message comes out of the first call and nothing is pending.
            assertEquals(split == frame.length ? 1 : 0, first.size());
            assertEquals(split == frame.length ? 0 : split, receiver.getUnmarshalPendingBytes());
            List second = receiver.unmarshal(frame, split, frame.length - split);
            List all = new ArrayList(first);
            all.addAll(second);
            assertEquals(1, all.size());
            TextMsg msg = (TextMsg) all.get(0);
            assertEquals("hello", msg.text);
            assertEquals(7, msg.getID());
            assertEquals("conn-1", msg.getConnectionID());
            assertEquals(41, receiver.getUnmarshalLastMsgReceivedID());
            assertEquals(0, receiver.getUnmarshalPendingBytes());
        }
    }

    @Test
    public void severalFramesInOneBufferKeepTheHighestAck() throws Exception {
        DefaultMarshaller sender = new DefaultMarshaller();
        sender.setMarshalLastMsgReceivedID(5);
        byte[] a = sender.marshal(message(0, "a"));
        RegistrationRequest request = new RegistrationRequest();
        request.addKey("channel", "42");
        byte[] b = sender.marshal(request);
        // A later frame carries a lower acknowledgement, 3, but the receiver keeps the highest one
        // seen, 5.
        sender.setMarshalLastMsgReceivedID(3); // an older frame sent again
        byte[] c = sender.marshal(message(2, "c"));

        // The 4 extra bytes hold the start of frame a again, an incomplete frame that has to stay
        // pending.
        byte[] all = new byte[a.length + b.length + c.length + 4];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        System.arraycopy(c, 0, all, a.length + b.length, c.length);
        System.arraycopy(a, 0, all, a.length + b.length + c.length, 4);

        DefaultMarshaller receiver = new DefaultMarshaller();
        List messages = receiver.unmarshal(all, 0, all.length);
        assertEquals(3, messages.size());
        assertEquals("a", ((TextMsg) messages.get(0)).text);
        assertTrue(((RegistrationRequest) messages.get(1)).getValues("channel").contains("42"));
        assertEquals("c", ((TextMsg) messages.get(2)).text);
        assertEquals(5, receiver.getUnmarshalLastMsgReceivedID());
        assertEquals(4, receiver.getUnmarshalPendingBytes());

        // Reset drops the 4 pending bytes and sets the acknowledgement back to -1. The next buffer
        // is therefore read from a frame start, so frame b alone gives one message.
        receiver.reset();
        assertEquals(0, receiver.getUnmarshalPendingBytes());
        assertEquals(-1, receiver.getUnmarshalLastMsgReceivedID());
        assertEquals(1, receiver.unmarshal(b, 0, b.length).size());
    }
}

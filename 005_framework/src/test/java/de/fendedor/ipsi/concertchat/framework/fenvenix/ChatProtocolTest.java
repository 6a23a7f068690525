package de.fendedor.ipsi.concertchat.framework.fenvenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.fendedor.ipsi.chatblocks2.model.messagebased.ChatMessage;
import de.fendedor.ipsi.concertchat.framework.LocalClientConnectionTest;
import de.fendedor.ipsi.concertchat.framework.awareness.AwarenessMap;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.AwarenessInitMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.AwarenessInitMsgResponse;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.ChannelJoinAckMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.ChannelJoinMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.ChannelMessage;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.FenvenixHistoryAnswer;
import de.fendedor.ipsi.concertchat.framework.fenvenix.channel.FenvenixHistoryRequest;
import de.fendedor.ipsi.concertchat.framework.fenvenix.login.LoginAckMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.login.LoginMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.login.LogoutMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.session.SessionJoinAckMsg;
import de.fendedor.ipsi.concertchat.framework.fenvenix.session.SessionJoinMessage;
import de.fendedor.ipsi.concertchat.framework.fenvenix.session.SessionLeaveMsg;
import de.fendedor.ipsi.concertchat.framework.kickban.KickOutAckMsg;
import de.fendedor.ipsi.concertchat.framework.kickban.KickOutMsg;
import de.fendedor.ipsi.concertchat.framework.kickban.YouAreKickedOutMsg;
import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.HistoryRequest;
import de.fendedor.ipsi.concertchat.persistency.HistorySize;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.user.GuestUser;
import de.fraunhofer.ipsi.agilo.common.marshalling.DefaultMarshaller;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * Every chat message crosses the wire through the agilo marshaller, with the objects it carries.
 */
public class ChatProtocolTest
{

    @Test
    public void roundTrip() throws Exception
    {
        ChatMessage chat = new ChatMessage();
        chat.setMessageText("hello");
        HistoryRequest request = new HistoryRequest("lobby", "HistorySize", new String[] { "a" },
                "m1", null);
        FenvenixHistoryRequest historyRequest = new FenvenixHistoryRequest(request);
        historyRequest.setConnectionID("c1");
        SessionJoinMessage join = new SessionJoinMessage("lobby", "app.Chat");
        join.setConnectionID("c2");
        AwarenessMap map = new AwarenessMap();
        map.add(new LocalClientConnectionTest.Typing());
        HashMap params = new HashMap();
        params.put("channelID", "lobby");

        IMessage[] messages =
        {
                new ChannelMessage(new MessageContainer("lobby", "Chatroom1", "m1", chat)),
                new ChannelJoinMsg("lobby", true),
                new ChannelJoinAckMsg("lobby", true, null, true),
                historyRequest,
                new FenvenixHistoryAnswer(historyRequest, new HistoryAnswer(null,
                        new HistorySize[] { new HistorySize("a", 3) })),
                new AwarenessInitMsg("lobby"),
                new AwarenessInitMsgResponse("lobby", map),
                new LoginMsg("anna", "", true, params),
                new LogoutMsg("anna"),
                new LoginAckMsg("c3", "anna", new GuestUser("anna", "guest1"), "OK", true, params),
                join,
                new SessionJoinAckMsg(join, true, "OK", map),
                new SessionLeaveMsg("lobby"),
                new KickOutMsg("bert", "anna", "lobby"),
                new KickOutAckMsg("anna", "lobby", false, "no"),
                new YouAreKickedOutMsg("lobby") };

        DefaultMarshaller marshaller = new DefaultMarshaller();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        for (int i = 0; i < messages.length; i++)
            wire.write(marshaller.marshal(messages[i]));
        byte[] bytes = wire.toByteArray();
        List received = new DefaultMarshaller().unmarshal(bytes, 0, bytes.length);

        assertEquals(messages.length, received.size());
        for (int i = 0; i < messages.length; i++)
            assertSame(messages[i].getClass(), received.get(i).getClass());
        assertEquals("hello", ((ChatMessage) ((ChannelMessage) received.get(0)).getContainer()
                .getMessage()).getMessageText());
        FenvenixHistoryAnswer answer = (FenvenixHistoryAnswer) received.get(4);
        assertEquals("c1", answer.getConnectionID());
        assertEquals("lobby", answer.getChannelID());
        assertEquals(3, answer.getAnswer().getHistorySizes()[0].getSize());
        assertEquals(1, ((AwarenessInitMsgResponse) received.get(6)).getAwarenessMap()
                .getInfosForType("typing").size());
        assertEquals("lobby", ((LoginMsg) received.get(7)).getParamMap().get("channelID"));
        LoginAckMsg loginAck = (LoginAckMsg) received.get(9);
        assertEquals("c3", loginAck.getConnectionID());
        assertEquals("anna", loginAck.getUser().getHandleName());
        SessionJoinAckMsg joinAck = (SessionJoinAckMsg) received.get(11);
        assertEquals("c2", joinAck.getConnectionID());
        assertEquals("lobby", joinAck.getChannelID());
    }
}

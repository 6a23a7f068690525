package de.fendedor.ipsi.concertchat.usermanagement;

import de.fendedor.ipsi.chatblocks2.model.messagebased.ChatMessage;
import de.fendedor.ipsi.utils.ResBundle;

import java.text.MessageFormat;

/**
 * Creates the messages telling that a user entered or left a session.
 */
public class PresenceMessageFactory
{

    private static final String RES_BUNDLE = "de.fendedor.ipsi.chatblocks2.res.chatblocks";

    /**
     * @param messageType the type logical name, e.g. "messagetype.join"
     * @param textKey the bundle key of the text; {0} in it is the login handle
     * @param loginHandle the user, who is also the author
     */
    public static ChatMessage createPresenceMessage(String messageType, String textKey,
            String loginHandle)
            {
        ChatMessage message = new ChatMessage();
        message.setTypeLogicalName(messageType);
        message.setAuthorName(loginHandle);
        message.setMessageText(MessageFormat.format(ResBundle.getString(RES_BUNDLE, textKey),
                new Object[] { loginHandle }));
        return message;
    }
}

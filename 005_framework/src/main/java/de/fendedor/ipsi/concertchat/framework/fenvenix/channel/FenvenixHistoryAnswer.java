package de.fendedor.ipsi.concertchat.framework.fenvenix.channel;

import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * Carries a history answer back to the client that asked.
 */
public class FenvenixHistoryAnswer extends AbstractMessage
{

    private String channelID;

    private HistoryAnswer answer;

    /**
     * The answer goes to the connection and channel of the request.
     */
    public FenvenixHistoryAnswer(FenvenixHistoryRequest request, HistoryAnswer answer)
    {
        setConnectionID(request.getConnectionID());
        this.channelID = request.getRequest().getChannelID();
        this.answer = answer;
    }

    public String getChannelID()
    {
        return channelID;
    }

    /**
     * null if the request could not be answered.
     */
    public HistoryAnswer getAnswer()
    {
        return answer;
    }
}

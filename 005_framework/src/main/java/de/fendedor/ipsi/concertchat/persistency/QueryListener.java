package de.fendedor.ipsi.concertchat.persistency;

/**
 * Receives the answer to a history query.
 */
public interface QueryListener
{

    public void answerReceived(HistoryAnswer answer);
}

package de.fendedor.ipsi.concertchat.persistency.server;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;
import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;

/**
 * This interface allows to query a history for a single channel.
 * 
 * channelID, roomDescription and applicationClassName may not change during the
 * lifecycle of the channel.
 */

public interface IChannelStorage {
  /**
   * These three values are fixed for the channel's lifetime, so callers may keep them.
   */
  public IRoomDescription getDescription();

  public String getApplicationClassName();

  public String getChannelID();

  /**
   * Stores one message in this channel's history.
   */
  public void addMessage(MessageContainer messageContainer);

  /***************************************************************************
   * <CODE>history</CODE> will look like
   * [... messages with timestamps which are >= timeStamp]. If no messages with
   * messages with timestamp in the new history are available, the history will
   * be empty/null.
   */
  public HistoryAnswer queryHistorySinceTime(String[] types, Object context,
      long timeStamp);

  /***************************************************************************
   * <CODE>history</CODE> will look like [... last n messages" ].
   */
  public HistoryAnswer queryHistoryNMessages(String[] types, Object context,
      int n);

  /***************************************************************************
   * <CODE>history</CODE> will look like [... messages since msg with id
   * messageID]. The message with id messageID is not contained in
   * <CODE>history</CODE>. If the msg is not in the current history (anymore),
   * the <CODE>history</CODE> will be empty/null. If <CODE>messageID</CODE> is
   * <CODE>null</CODE>, no message is removed.
   */
  public HistoryAnswer queryHistorySinceID(String[] types, Object context,
      Object messageID);

  /***************************************************************************
   * <CODE>history</CODE> will look like [...all messages].
   */
  public HistoryAnswer queryCompleteHistory(String[] types, Object context);

  /**
   * Same as the query above, but without a context argument.
   */
  public HistoryAnswer queryCompleteHistory(String[] types);

  /**
   * PersistencyManager passes the request's beforeMessageID here as the element to fetch.
   */
  public HistoryAnswer queryHistoryElement(Object messageID);

  /**
   * Returns a HistoryAnswer rather than a number, filtered by types and context like the queries.
   */
  public HistoryAnswer getHistorySize(String[] types, Object context);

  public long getLastUse();

  public int getSize();

  public MessageContainer getLastMessage();

}

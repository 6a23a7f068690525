/*
 * Keeps one channel's messages in an in-memory list in arrival order and answers history queries
 * as index ranges over that list. Lookups by message ID scan backward from the newest entry and
 * compare IDs case-insensitively. Lookups by time use the stamp taken when the entry was stored,
 * not the message's own timestamp. Most queries compute a start index and an end index just before
 * beforeMessageID, so that message itself is excluded, and then filter by type.
 */
package de.fendedor.ipsi.concertchat.persistency.server.memory;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;
import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.HistorySize;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.utils.ArrayUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel storage that keeps its data in memory.
 * <b>NEVER use this class for production systems</b> as
 * this storage will grow and grow without ever being trimmed.
 */
class MemoryChannelStorage implements IChannelStorage
{
  /**
   * Entries are appended with System.currentTimeMillis, so their stamps are non-decreasing in list
   * order unless the clock steps back. getIndex(long) relies on this ordering.
   */
  static private class EntryList
  {
    static private class Entry
    {
      private long                   timeStamp;
      private MessageContainer       message;
      
      public Entry(MessageContainer message, long timeStamp)
      {
        this.message   = message;
        this.timeStamp = timeStamp;
      }
      
      public long getTimeStamp()
      {
        return timeStamp;
      }
      
      public MessageContainer getMessage()
      {
        return message;
      }
    }
    
    /**
     * Raw list of Entry objects, where index 0 is the oldest.
     */
    ArrayList entries = new ArrayList();

    public void addMessage(MessageContainer message)
    {
      // The stamp is the storage time, which can differ from message.getTimeStamp().
      long timeStamp = System.currentTimeMillis();
      Entry entry = new Entry(message, timeStamp);
      entries.add(entry);
    }
    
    /**
     * Returns the newest index whose ID matches, so duplicate IDs resolve to the latest message.
     * Returns -1 if no ID matches.
     */
    public int getIndex(String id) 
    {
      int last = entries.size()-1;
      for (int i=last; i>=0; i--)
      {
        MessageContainer message = getMessageAt(i);
        String  messageID = message.getMessageID();
        if (messageID.equalsIgnoreCase(id))
        {
          return i;
        }
      }
      return -1;
    }

    /**
     * This returns the first index whose stamp is at or after timeStamp. For stamps [10,20,30], 25
     * gives 2 and 20 gives 1. If several stamps are equal, the oldest of them is returned.
     */
    public int getIndex(long timeStamp)
    {
      int last = entries.size()-1;
      for (int i=last; i>=0; i--)
      {
        Entry entry = (Entry) entries.get(i);
        long entryTime = entry.getTimeStamp();
        // For stamps [10,20,20,30] and 20, index 2 is skipped because index 1 is also 20, and
        // index 1 is returned because index 0 is 10 < 20.
        if(entryTime==timeStamp && (i==0 || ((Entry) entries.get(i-1)).getTimeStamp()<timeStamp))
        {
          return i;
        }
        if(entryTime<timeStamp)
        {
          // A stamp newer than every entry returns the size, e.g. [10,20] with 25 gives 2, which
          // later yields an empty range.
          return i+1;
        }
      }
      // all entries are newer than the given time stamp
      return 0;
    }
    
    public MessageContainer getMessageAt(int index)
    {
      // An index outside 0..size-1, such as -1 from a failed ID lookup, makes ArrayList.get throw
      // IndexOutOfBoundsException.
      return ((Entry)entries.get(index)).getMessage();
    }

    public int getSize()
    {
      return entries.size();
    }

  }
  
  private EntryList  entries;
  private String     channelID;
  private String     applicationClass;
  private IRoomDescription shortDesc;   
  /**
   * Holds -1 until the first addMessage. After that it holds the last added message's own
   * timestamp.
   */
  private long       lastTimestamp;  
  
  public MemoryChannelStorage(String channelID, String applicationClass, IRoomDescription desc)
  {
    this.applicationClass           = applicationClass;
    this.shortDesc                  = desc;
    this.entries                    = new EntryList();
    this.channelID                  = channelID;
    this.lastTimestamp              = -1;
  }
  
  public String getChannelID()
  {
    return channelID;
  }

  public IRoomDescription getDescription()
  {
    return shortDesc;
  }
  
  public String getApplicationClassName()
  {
    return applicationClass;
  }
  
  public void addMessage(MessageContainer message)
  {
    this.lastTimestamp = message.getTimeStamp();
    entries.addMessage(message);
  }
  

  public HistoryAnswer queryHistoryElement(Object messageID)
  {
    // An unknown ID gives -1, which getMessageAt rejects by throwing.
    int index = entries.getIndex(messageID.toString());
    MessageContainer message = entries.getMessageAt(index);
    MessageContainer[] messages = {message};
    return new HistoryAnswer(messages, null);
    
  }
  
  public int getSize()
  {
    return entries.getSize();
  }
  
  private int getIndex(String lastID)
  {
    return entries.getIndex(lastID);
  }
  
  /**
   * Both bounds are inclusive. An endIndex below startIndex yields an empty list.
   */
  private List getMessages(int startIndex,int endIndex, String[] messageTypes)
  {
    ArrayList result = new ArrayList();

    for(int i=startIndex; i<=endIndex; i++)
    {
      MessageContainer message = entries.getMessageAt(i);
      if(hasType(message, messageTypes))
      {
        result.add(message);
      }
    }
    return result;
  }
  
  /** Null or empty types match every message. */
  private static boolean hasType(MessageContainer message, String[] types)
  {
    return types==null || types.length==0 || ArrayUtilities.contains(types, message.getType());
  }
  
  private HistoryAnswer collectMessages(int startIndex, int endIndex, String[] messageTypes)
  {
    List answerList = getMessages(startIndex, endIndex, messageTypes);
    MessageContainer[] messages = new MessageContainer[answerList.size()];
    messages = (MessageContainer[]) answerList.toArray(messages);
    return new HistoryAnswer(messages, null);
  }

  public HistoryAnswer queryHistorySinceTime(String[] type, Object beforeMessageID, long timeStamp)
  { 
    // The start index comes from storage time and the end stops one before beforeMessageID. If
    // that ID is unknown, the end is -2 and the answer is empty.
    int startIndex = entries.getIndex(timeStamp);
    int endIndex = entries.getIndex(beforeMessageID.toString())-1;
    return collectMessages(startIndex,  endIndex, type);
  }

  public HistoryAnswer queryHistoryNMessages(String[] type, Object beforeMessageID, int noOfMessages)
  {
    // Walks backward and inserts at the front, so the answer stays oldest first. For example, with
    // endIndex 4, n=2 and all types matching, index 4 then index 3 are collected, giving [3,4].
    int    endIndex  = entries.getIndex(beforeMessageID.toString())-1;
    List   answerList = new ArrayList();
    int    collectedN = 0;
    for(int i=endIndex; i>=0 && collectedN<noOfMessages; i--)
    {
      MessageContainer message = entries.getMessageAt(i);
      if(hasType(message, type))
      {
        answerList.add(0, message);
        collectedN++;
      }
    }
    MessageContainer[] messages = new MessageContainer[answerList.size()];
    messages = (MessageContainer[]) answerList.toArray(messages);
    return new HistoryAnswer(messages, null);
    
    
  }

  public HistoryAnswer queryHistorySinceID(String[] type, Object beforeMessageID, Object messageID)
  {
    // The message with messageID is itself included, because the start index is its own position.
    int startIndex = entries.getIndex(messageID.toString());
    int endIndex = entries.getIndex(beforeMessageID.toString())-1;
    return collectMessages(startIndex,  endIndex, type);
  }

  public HistoryAnswer queryCompleteHistory(String[] type, Object beforeMessageID)
  {
    // A null beforeMessageID means no upper bound, so the whole history is returned.
    if(beforeMessageID==null)
      return queryCompleteHistory(type);
    int endIndex = getIndex(beforeMessageID.toString());
    return collectMessages(0,  endIndex-1, type);
  }

  /* (non-Javadoc)
   * @see de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage#queryCompleteHistory(java.lang.String[])
   */
  public HistoryAnswer queryCompleteHistory(String[] type)
  {
    // An empty list gives the range 0..-1 and therefore an empty answer.
    int endIndex = entries.getSize();
    return collectMessages(0,  endIndex-1, type);
  }

  public HistoryAnswer getHistorySize(String[] types, Object beforeMessageID)
  { 
    int endIndex   = entries.getIndex(beforeMessageID.toString()) - 1;
    // slot 0 counts messages whose type is not among the requested types
    int[] count    = new int[types.length+1];
    
    for(int i=endIndex; i>=0; i--)
    {
      MessageContainer message = entries.getMessageAt(i);
      String          type      = message.getType();
      int             index     = ArrayUtilities.indexOf(types, type);
      // For types {a,b}, a message of type b has indexOf 1 and increments count[2]. An unlisted
      // type increments count[0].
      count[index+1]            = count[index+1]+1;
    }
    
    
    // Slot 0 is dropped, and the sizes keep the order of the types array.
    HistorySize[] sizes = new HistorySize[types.length];
    for (int i=0; i<sizes.length; i++)
    {
      sizes[i] = new HistorySize(types[i], count[i+1]);
    }
    return new HistoryAnswer(null, sizes);
  }

  public long getLastUse()
  {
    return this.lastTimestamp;
  }

  /* (non-Javadoc)
   * @see de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage#getLastMessage()
   */
  public MessageContainer getLastMessage()
  {
    // The newest message is the last entry. Returns null when the channel is empty.
    int size = entries.getSize();
    if(size>0)
    {
      return entries.getMessageAt(size-1);
    }
    return null;
  }

}

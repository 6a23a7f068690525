package de.fendedor.ipsi.concertchat.server;

import java.io.Serializable;

/**
 * A CleanupTask determines:
 * <ul>
 * <li/> which channel to clean up
 * <li/> when to do the cleanup (interval)
 * <li/> when the cleanup was last performed.
 * <li/> which file has to be used to restore the channel to an initial state
 * </ul>
 */
public class CleanupTask implements Serializable {

  static final long serialVersionUID = 5941527160838360353L;

  /** The ID of the channel to cleanup */
  private String channelID;

  /** The relative file path for the initial content file */
  private String fileNameInitialContent;

  /** The channel id from where the initial content come from */
  private String channelIDFromInitialContent;

  /** The interval in days between consecutive cleanups */
  private int dayInterval;

  /** The time (in ms since 1970) that the last cleanup was performed */
  private long lastCleanup;

  public CleanupTask(String channelID) {
    this(channelID, 0, null, null, false);
  }

  public CleanupTask(String channelID, int dayInterval, String fileName, String originalChannelID, boolean doCleanupNow) {
    if (channelID == null) {
      throw new NullPointerException("ChannelID is null");
    }
    fileNameInitialContent = fileName;
    channelIDFromInitialContent = originalChannelID;
    this.channelID = channelID;
    this.dayInterval = dayInterval;
    // if the do-clean-Now flag is set, put lastCleanup to its minimum
    // value, thereby forcing the still incomplete CleanupTask to be
    // done the first time the model is searched for tasks which need to
    // be done.
    lastCleanup = (doCleanupNow) ? Long.MIN_VALUE : System.currentTimeMillis();
  }

  public String getChannelID() {
    return channelID;
  }

  public int getDayInterval() {
    return dayInterval;
  }
  
  public void setDayInterval(int dayInterval) {
    this.dayInterval = dayInterval;
  }

	public long getInterval() {
    return dayInterval * 24L * 60 * 60 * 1000;
  }

  public long getLastCleanup() {
    return lastCleanup;
  }

  public void setLastCleanup(long lastCleanup) {
    this.lastCleanup = lastCleanup;
  }

  public String getFileNameInitialContent() {
    return fileNameInitialContent;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    CleanupTask that = (CleanupTask) o;

    return channelID.equals(that.channelID);

  }

  public void setFileNameInitialContent(String fileNameInitialContent) {
    this.fileNameInitialContent = fileNameInitialContent;
  }

  @Override
  public int hashCode() {
    return channelID.hashCode();
  }

  public String getChannelIDFromInitialContent() {
    return channelIDFromInitialContent;
  }

}

/*
 * Message carrying the exit code for a server stop; the command-line Shutdown tool sends it with
 * 0, and DefaultShutdownModule passes the code on to the server shutdown.
 */
package de.fraunhofer.ipsi.agilo.shutdown.common;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * <tt>Message</tt> indicating that the server is to be stopped.
 */
public class StopServerMessage extends AbstractMessage {
  private static final long serialVersionUID = 682790357869343703L;

  private int exitCode;

  public StopServerMessage(int exitCode) {
    this.exitCode = exitCode;
  }

  public int getExitCode() {
    return exitCode;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return super.toString() + " ExitCode = " + exitCode;
  }

}

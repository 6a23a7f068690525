package de.fraunhofer.ipsi.agilo.shutdown.common;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * Typesafe string enumeration class for possible actions to take to stop a client.
 * <p>
 * Used in <tt>StopClientMessage</tt> and <tt>StopClientsRequest</tt>.
 * </p>
 */
public class StopAction implements Serializable {

  /**
   * Specifies to stop the client process.
   */
  public static final StopAction STOP = new StopAction("stop");

  /**
   * Specifies to shut the client machine down.
   */
  public static final StopAction SHUTDOWN = new StopAction("shutdown");

  /**
   * Specifies to restart the client machine.
   */
  public static final StopAction REBOOT = new StopAction("reboot");

  /** This class is <tt>Serializable</tt>. */
  private static final long serialVersionUID = -264700243262342828L;


  /** Name of this <tt>StopAction</tt> instance for easy serialization. */
  private final String myName;


  /** Constructor: Only instancable by this class (static constants). */
  private StopAction(String name) {
    myName = name;
  }


  /**
   * Returns the internal name of this <tt>StopAction</tt> instance.
   */
  public String toString() {
    return myName;
  }


  /**
   * Returns the localized name of this <tt>StopAction</tt> instance, that can be used e.g.
   * for displaying it in a GUI.
   */
  public String getDisplayName() {
    return ResourceBundle.getBundle("de.fraunhofer.ipsi.agilo.shutdown.common.res.actions")
        .getString(myName);
  }


  /**
   * Provide custom un-serialization of this object.
   * <p>
   * Necessary so that methods using <tt>==</tt> on this typesafe enum type will continue to work
   * and no duplicates are possible after serialization.
   * </p>
   */
  protected Object readResolve() throws ObjectStreamException {
    if(STOP.myName.equals(myName)) {
      return STOP;
    }
    else if(SHUTDOWN.myName.equals(myName)) {
      return SHUTDOWN;
    }
    else if(REBOOT.myName.equals(myName)) {
      return REBOOT;
    }
    else {
      throw new InvalidObjectException("Unknown StopAction: " + myName);
    }
  }


  /**
   * Given a String representation of a <tt>StopAction</tt> constant, this method returns
   * that <tt>StopAction</tt> constant.
   * @return The corresponding <tt>StopAction</tt> or <tt>null</tt> if no <tt>StopAction</tt>
   * constant with the name <tt>name</tt> could be found.
   */
  public static StopAction fromString(String name) {
    if(STOP.myName.equalsIgnoreCase(name)) {
      return STOP;
    }
    else if(SHUTDOWN.myName.equalsIgnoreCase(name)) {
      return SHUTDOWN;
    }
    else if(REBOOT.myName.equalsIgnoreCase(name)) {
      return REBOOT;
    }

    return null;
  }
}

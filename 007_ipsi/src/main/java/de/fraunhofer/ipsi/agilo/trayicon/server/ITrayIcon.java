package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.server.module.IServerModule;

/**
 * <p>
 * Allows showing popup messages and setting the tool tip.
 * </p>
 */
public interface ITrayIcon extends IServerModule {

  /**
   * Shows a popup message with the given title and text at the tray icon.
   */
  void showInfoMessage(String title, String msg);

  void showWarningMessage(String title, String msg);

  void showErrorMessage(String title, String msg);

  /**
   * Sets the tool tip text of the tray icon.
   */
  void setToolTipText(String toolTip);

}

/*
 * Lets a panel's displayed contents be refreshed on demand through updatePanel.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

public interface IUpdatablePanel {
  void updatePanel();
}

/*
 * Declares what ConnectionView needs from each card: its selected connections and registration of
 * listeners for selection changes.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import java.util.Collection;

import javax.swing.event.ListSelectionListener;

interface IConnectionView extends IUpdatablePanel {

  public Collection getSelectedConnections();

  public void addListSelectionListener(ListSelectionListener lsl);

  public void removeListSelectionListener(ListSelectionListener lsl);

}

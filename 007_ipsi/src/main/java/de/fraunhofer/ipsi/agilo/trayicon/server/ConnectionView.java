/*
 * Builds a server-console panel with a client count label, two connection views (a table and a
 * tree) stacked in a CardLayout, and a toolbar of actions. The toolbar actions work on the
 * connections selected in whichever view is visible. Registry callbacks refresh the count label.
 * Selection listeners on both views and the view toggle call updateEnabledState. The toggle button
 * decides which card is shown and, through the expand action's enabled flag, which view
 * getVisibleView returns. Stop, shutdown and reboot send a StopClientMessage to each selected
 * connection, while delete removes the selected connections from the client registry.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.connection.IConnection;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.ClientConnectionAdapter;
import de.fraunhofer.ipsi.agilo.shutdown.common.StopAction;
import de.fraunhofer.ipsi.agilo.shutdown.common.StopClientMessage;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.text.ChoiceFormat;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>
 * A panel that shows information about all connections in the
 * server.
 * </p>
 */
class ConnectionView extends JPanel implements IUpdatablePanel  {

  private static final ILogger LOGGER
      = LogFactory.getLogger(ConnectionView.class);

  /**
   * Card names under which the table and tree views are registered in viewContainer and later
   * shown by ToggleViewAction.
   */
  private static final String TABLE = "table";

  private static final String TREE = "tree";

  /**
   * Shared by all instances; setupGUI replaces argument 0's format with a ChoiceFormat on every
   * construction, so the pattern picks its none, one or more wording from the client count.
   */
  private static final MessageFormat CLIENT_COUNT
      = new MessageFormat(Res.getString("panel.connections.summary"));


  private static final int SMALL_GAB = 6;
  private JLabel connectionCountLabel;
  
  /**
   * Holds the table view at index 0 and the tree view at index 1. getVisibleView, ExpandAction,
   * CollapseAction and ToggleViewAction index into it by these positions, so the add order in
   * setupGUI must stay as it is.
   */
  private JPanel viewContainer;

  private ExpandAction expandAction;
  private CollapseAction collapseAction;
  /**
   * The stop, shutdown and reboot actions stay null when the shutdown module class cannot be
   * loaded; updateEnabledState uses a null stopAction as the signal to skip all enable updates.
   */
  private StopClientsAction stopAction;
  
  private ShutdownAction shutdownAction;
  
  private RebootAction rebootAction;
  
  private DeleteClientConnectionAction deleteClientConnectionAction;
  

  public ConnectionView() {
    super(new BorderLayout());
    setupGUI();
    // Sets the count label once up front; later changes arrive through the client listener
    // registered in setupGUI.
    updatePanel();
    // Runs after setupGUI so that both views exist; with nothing selected yet, the client actions
    // start disabled when present.
    updateEnabledState();
  }

  private void setupGUI() {
    // toolbar
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    addToolBarActions(toolBar);
    add(toolBar, BorderLayout.NORTH);


    // With limits 0, 1 and 2, a count of 0 selects the none text, 1 the one text, and 2 or higher
    // (for example 5) the more text.
    double[] limits = new double[]{0d, 1d, 2d};

    String none = Res.getString("panel.connections.summary.none");
    String one = Res.getString("panel.connections.summary.one");
    String more = Res.getString("panel.connections.summary.more");
    String[] messages = new String[]{none, one, more};

    ChoiceFormat choiceFormat = new ChoiceFormat(limits, messages);
    CLIENT_COUNT.setFormatByArgumentIndex(0, choiceFormat);

    JPanel mainPanel = new JPanel(new BorderLayout(SMALL_GAB, SMALL_GAB));
    connectionCountLabel = new JLabel();
    connectionCountLabel.setBorder(new EmptyBorder(SMALL_GAB, 0, 0, 0));
    mainPanel.add(connectionCountLabel, BorderLayout.NORTH);


    // Keeps the label current as connections are added and removed; both callbacks re-read the
    // total from the registry instead of adjusting a local counter.
    ModuleRegistry.getClientRegistry().addClientListener(new ClientConnectionAdapter() {
      public void connectionAdded(String connectionID) {
        updateClientCountLabel();
      }

      public void connectionRemoved(IConnection connection) {
        updateClientCountLabel();
      }
    });

    viewContainer = new JPanel(new CardLayout());

    // toggle button switches between views
    TableConnectionView table = new TableConnectionView(this);
    TreeConnectionView tree = new TreeConnectionView(this);
    viewContainer.add(TABLE, table);
    viewContainer.add(TREE, tree);

    // add view carousel
    mainPanel.add(viewContainer, BorderLayout.CENTER);
    // add to main
    add(mainPanel, BorderLayout.CENTER);

   

    // update enabled state after list selection changes
    ListSelectionListener listener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        updateEnabledState();
      }
    };
    // One listener serves both views, so a selection change in either of them re-evaluates the
    // action states.
    table.addListSelectionListener(listener);
    tree.addListSelectionListener(listener);

  }


  private void addToolBarActions(JToolBar toolBar) {
    // Expand and collapse must exist before ToggleViewAction is constructed, because its
    // constructor disables them, and that disabled state is how isTreeVisible recognises the
    // initial table view.
    expandAction = new ExpandAction();
    collapseAction = new CollapseAction();
    
    JToggleButton toggleViewButton
        = new JToggleButton(new ToggleViewAction());
    toggleViewButton.setFocusPainted(false);
    toolBar.add(toggleViewButton);
    toolBar.add(Box.createHorizontalStrut(SMALL_GAB));

    JButton expandButton = new JButton(expandAction);
    expandButton.setFocusPainted(false);
    toolBar.add(expandButton);
    JButton collapseButton = new JButton(collapseAction);
    collapseButton.setFocusPainted(false);
    toolBar.add(collapseButton);
    
    // add client actions only if the shutdown module is available
    try {
      // Loading the class by name decides whether the stop, shutdown and reboot actions are
      // created; if the load fails, both catch blocks only log and leave those fields null.
      Class.forName("de.fraunhofer.ipsi.agilo.shutdown.common." 
          + "StopAction");
     
      JToolBar stopBar = new JToolBar();
      stopBar.setFloatable(false);
      add(stopBar, BorderLayout.NORTH);
      
      stopAction = new StopClientsAction();
      // JToolBar.add(Action) creates a button bound to the action, so enabling or disabling the
      // action also updates its button.
      toolBar.add(stopAction);
      shutdownAction = new ShutdownAction();
      toolBar.add(shutdownAction);
      rebootAction = new RebootAction();
      toolBar.add(rebootAction);
    } catch (ClassNotFoundException ex) {
      LOGGER.trace("Shutdown module not found - No possibility to stop"
          + " clients in server console");
    } catch (NoClassDefFoundError ex) {
      LOGGER.trace("Shutdown module not found - No possibility to stop"
          + " clients in server console");
    }
    
    // Created whether or not the shutdown module is present.
    deleteClientConnectionAction = new DeleteClientConnectionAction();
    toolBar.add(deleteClientConnectionAction);
  }
  
//==========================================================================
//= CONNECTION SELECTION
//==========================================================================
  Collection getSelectedConnections() {
    // Returns only the selection of the currently visible view; the empty-container guard yields
    // an empty set if called before the views are added.
    if (viewContainer.getComponentCount() == 0) {
      return Collections.EMPTY_SET;
    }
    
    return getVisibleView().getSelectedConnections();
  }

  public void updatePanel() {
    updateClientCountLabel();
  }

  protected void updateEnabledState() {
    if (stopAction != null) {
      // Any non-empty selection enables all four client actions at once; no check is made per
      // connection.
      boolean enable = !getSelectedConnections().isEmpty();
      stopAction.setEnabled(enable);
      shutdownAction.setEnabled(enable);
      rebootAction.setEnabled(enable);
      deleteClientConnectionAction.setEnabled(enable);
    }
  }

  private void updateClientCountLabel() {
    // The count comes from the registry, not from the views' rows, so it is independent of the
    // current selection and of which view is shown.
    int clientCount = ModuleRegistry.getClientRegistry().getNumberOfClients();
    connectionCountLabel.setText(
        CLIENT_COUNT.format(new Object[]{new Integer(clientCount)})
    );
  }


//==========================================================================
//= VIEW TOGGLING
//==========================================================================
  
  private IConnectionView getVisibleView() {
    // Tree visibility is read from the expand action's enabled flag rather than from the
    // CardLayout, so ToggleViewAction must keep the two in step.
    if (isTreeVisible()) {
      return (IConnectionView) viewContainer.getComponent(1);
    } else {
      return (IConnectionView) viewContainer.getComponent(0);
    }
  }
  
  // the expand action is only enabled while the tree is shown
  private boolean isTreeVisible() {
    return expandAction.isEnabled();
  }
  
//==========================================================================
//= INNER CLASSES
//==========================================================================

  private class ToggleViewAction extends AbstractAction {

    /**
     * Starts in table mode: the tooltip offers the tree, and expand and collapse are disabled to
     * match.
     */
    public ToggleViewAction() {
      super(null, Res.getIcon("treetable.gif"));
      putValue(SHORT_DESCRIPTION,
          Res.getString("panel.properties.show.tree"));
    
      expandAction.setEnabled(false);
      collapseAction.setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
      JToggleButton button = (JToggleButton) e.getSource();

      String showString = null;
      // Selected means tree mode: the tooltip then offers the way back to the table, and the
      // target view is refreshed before its card is shown.
      if (button.isSelected()) {
        showString = TREE;
        putValue(SHORT_DESCRIPTION,
            Res.getString("panel.properties.show.table"));
      ((IUpdatablePanel)viewContainer.getComponent(1)).updatePanel();
      } else {
        showString = TABLE;
        putValue(SHORT_DESCRIPTION,
            Res.getString("panel.properties.show.tree"));
        ((IUpdatablePanel)viewContainer.getComponent(0)).updatePanel();
      }
      ((CardLayout)(viewContainer.getLayout()))
          .show(viewContainer, showString);
     
      // Enabling expand and collapse only in tree mode fits the buttons to the view and also
      // records the mode that isTreeVisible reads.
      expandAction.setEnabled(button.isSelected());
      collapseAction.setEnabled(button.isSelected());
      
      // Selection is kept per view, so after a switch the action states are recomputed from the
      // newly visible view's selection.
      updateEnabledState();
    }
  }

  private class ExpandAction extends AbstractAction {
    public ExpandAction() {
      super(null, Res.getIcon("expand.gif"));
      putValue(SHORT_DESCRIPTION,
          Res.getString("panel.properties.tree.expand"));
    }

    public void actionPerformed(ActionEvent e) {
      // Addresses the tree card by index 1 whichever card is showing; the button is clickable only
      // in tree mode.
      TreeConnectionView treeView = (TreeConnectionView) viewContainer.getComponent(1);
      treeView.expandAll();
    }
  }

  private class CollapseAction extends AbstractAction {
    public CollapseAction() {
      super(null, Res.getIcon("collapse.gif"));
      putValue(SHORT_DESCRIPTION,
          Res.getString("panel.properties.tree.collapse"));
    }

    public void actionPerformed(ActionEvent e) {
      TreeConnectionView treeView = (TreeConnectionView) viewContainer.getComponent(1);
      treeView.collapseAll();
    }
  }
   
  private class StopClientsAction extends AbstractAction {
    
    public StopClientsAction() {
      super(null, Res.getIcon("client-stop.png"));
      putValue(SHORT_DESCRIPTION,
          Res.getString("panel.connections.action.stop.tooltip"));
    }

    public void actionPerformed(ActionEvent e) {
        String msg = Res.getString(
            "panel.connections.action.stop.message");
        String title = Res.getString(
            "panel.connections.action.stop.title");
        int result = JOptionPane.showConfirmDialog(
            ConnectionView.this, msg, title, JOptionPane.YES_NO_OPTION);
        // Only an explicit Yes proceeds; choosing No or closing the dialog sends nothing. The
        // shutdown, reboot and delete actions follow the same rule.
        if (result == JOptionPane.YES_OPTION) {
            LOGGER.debug("Stopping clients");
            sendStopClientMessage(StopAction.STOP);
        }
    }
    
  }
  
  private class ShutdownAction extends AbstractAction {
    
    public ShutdownAction() {
      super(null, Res.getIcon("client-shutdown.png"));
      putValue(SHORT_DESCRIPTION,
          Res.getString("panel.connections.action.shutdown.tooltip"));
    }

    public void actionPerformed(ActionEvent e) {
        String msg = Res.getString(
            "panel.connections.action.shutdown.message");
        String title = Res.getString(
            "panel.connections.action.shutdown.title");
        int result = JOptionPane.showConfirmDialog(
            ConnectionView.this, msg, title, JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            LOGGER.debug("Shutting down clients");
            sendStopClientMessage(StopAction.SHUTDOWN);
        }
    }
    
  }
  
  private class RebootAction extends AbstractAction {
    
    public RebootAction() {
      super(null, Res.getIcon("client-reboot.png"));
      putValue(SHORT_DESCRIPTION,
          Res.getString("panel.connections.action.reboot.tooltip"));
    }

    public void actionPerformed(ActionEvent e) {
        String msg = Res.getString(
            "panel.connections.action.reboot.message");
        String title = Res.getString(
            "panel.connections.action.reboot.title");
        int result = JOptionPane.showConfirmDialog(
            ConnectionView.this, msg, title, JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            LOGGER.debug("Rebooting clients");
            sendStopClientMessage(StopAction.REBOOT);
        }
    }
    
  }
  
  /**
   * Builds one message carrying the chosen action and sends it to each non-null connection
   * selected in the visible view; an empty selection sends nothing.
   */
  private void sendStopClientMessage(StopAction action) {
    StopClientMessage message = new StopClientMessage(action);
    IConnectionView view = getVisibleView();
    for (Iterator connIt = view.getSelectedConnections().iterator(); connIt
        .hasNext();) {
      IConnection connection = (IConnection) connIt.next();
      if (connection != null) {
        connection.sendMessage(message);
      }
    }
  }
  
  private class DeleteClientConnectionAction extends AbstractAction {
    
    public DeleteClientConnectionAction() {
      super(null, Res.getIcon("client-delete.png"));
      putValue(SHORT_DESCRIPTION,
          Res.getString("panel.connections.action.delete.tooltip"));
    }

    public void actionPerformed(ActionEvent e) {
        String msg = Res.getString(
            "panel.connections.action.delete.message");
        String title = Res.getString(
            "panel.connections.action.delete.title");
        int result = JOptionPane.showConfirmDialog(
            ConnectionView.this, msg, title, JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            LOGGER.debug("Deleting client connections");
            deleteConnections();
        }
    }

    /**
     * Removes each non-null connection selected in the visible view from the client registry,
     * looked up by its ID.
     */
    private void deleteConnections() {
      IConnectionView view = getVisibleView();
      for (Iterator connIt = view.getSelectedConnections().iterator(); connIt
          .hasNext();) {
        IConnection connection = (IConnection) connIt.next();
        if (connection != null) {
          ModuleRegistry.getClientRegistry().removeConnection(
              connection.getID(), false);
        }
      }
    }
  }
  
}

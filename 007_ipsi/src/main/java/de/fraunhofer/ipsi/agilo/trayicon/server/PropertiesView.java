package de.fraunhofer.ipsi.agilo.trayicon.server;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * A panel that displays all the server's current properties. The view is
 * divided into two views; the table view displays all the properties in
 * simple table form (key/value), the tree view shows the properties in a
 * tree path layout, which can be expanded and collapsed.
 * 
 * The properties view can be switched from one view to another by clicking on
 * a switch-button in the toolbar.
 *
 */
class PropertiesView extends JPanel implements IUpdatablePanel {
    /**
     * Card names are used both when adding the cards and when switching between them.
     */
    private static final String TABLE = "table";
    private static final String TREE = "tree";
    
    /**
     * The parent panel holding the two components, the tree view and the
     * table view. The container will display one of them only and will 
     * switch this state if the user selects a different show option.
     */
    private JPanel viewContainer;
    
    private ExpandAction expandAction;
    private CollapseAction collapseAction;
    
    //-----------------------------------------------------------------
    
    PropertiesView() {
        super(new BorderLayout());
        
        setupGUI();
    }

    //-----------------------------------------------------------------
    
    private void setupGUI() {
        JToolBar toolBar = new JToolBar();
        // The toolbar stays fixed at the top and cannot be dragged out.
        toolBar.setFloatable(false);
        addToolBarActions(toolBar);
        add(toolBar, BorderLayout.NORTH);
        
        // CardLayout shows the first card added, so the table view is visible initially. This
        // matches the toggle button starting unselected.
        viewContainer = new JPanel(new CardLayout());
        TablePropertiesView tableView = new TablePropertiesView();
        TreePropertiesView treeView = new TreePropertiesView();

        // The order of these two adds matters: updatePanel and the actions reach the table as
        // component 0 and the tree as component 1.
        viewContainer.add(TABLE, tableView);
        viewContainer.add(TREE, treeView);
        add(viewContainer, BorderLayout.CENTER);
    }
    
    //-----------------------------------------------------------------
    
    /**
     * Fills the given toolbar with the necessary toggle buttons and action
     * buttons.
     */
    private void addToolBarActions(JToolBar toolBar) {
        // These two must exist before ToggleViewAction is created, because its constructor
        // disables them.
        expandAction = new ExpandAction();
        collapseAction = new CollapseAction();
        
        JToggleButton toggleViewButton = new JToggleButton(new ToggleViewAction());
        toggleViewButton.setFocusPainted(false);
        toolBar.add(toggleViewButton);
        toolBar.add(Box.createHorizontalStrut(6));
        
        JButton expandButton = new JButton(expandAction);
        expandButton.setFocusPainted(false);
        toolBar.add(expandButton);
        JButton collapseButton = new JButton(collapseAction);
        collapseButton.setFocusPainted(false);
        toolBar.add(collapseButton);
    }
    
    //-----------------------------------------------------------------
    
    /**
     * @see de.fraunhofer.ipsi.agilo.trayicon.server.IUpdatablePanel
     */
    public void updatePanel() {
        // The panel in the view container that is currently visible is 
        // the view to be updated. The other view will be updated once
        // it is shown by the user (but only then).
        Component tableView = viewContainer.getComponent(0);
        // CardLayout hides cards that are not shown, so visibility tells which view is current.
        if (tableView.isVisible()) {
            ((IUpdatablePanel) tableView).updatePanel();
        } else {
            ((IUpdatablePanel) viewContainer.getComponent(1)).updatePanel();
        }
    }

    //---------------------------------------------------------------------
    // Inner Classes
    //---------------------------------------------------------------------

    private class ToggleViewAction extends AbstractAction {
        public ToggleViewAction() {
            // A null name gives an icon-only button. The tooltip names the view the button will
            // switch to.
            super(null, Res.getIcon("treetable.gif"));
            putValue(SHORT_DESCRIPTION, Res.getString("panel.properties.show.tree")); 
            
            // The table is shown first, so the tree-only actions start disabled.
            expandAction.setEnabled(false);
            collapseAction.setEnabled(false);
        }
        
        //-----------------------------------------------------------------
        
        public void actionPerformed(ActionEvent e) {
            // This cast holds because the action is attached only to the toggle button.
            JToggleButton button = (JToggleButton) e.getSource();
            
            // Selected means the tree is shown. The tooltip then offers the table.
            if (button.isSelected()) {
                // First update selected view to cause any possible updates
                // to happen, then show it.
                putValue(SHORT_DESCRIPTION, Res.getString("panel.properties.show.table"));
                ((IUpdatablePanel) viewContainer.getComponent(1)).updatePanel();
                ((CardLayout) viewContainer.getLayout()).show(
                        viewContainer, TREE);
                
            } else {

                // First update selected view to cause any possible updates
                // to happen, then show it.
                putValue(SHORT_DESCRIPTION, Res.getString("panel.properties.show.tree"));
                ((IUpdatablePanel) viewContainer.getComponent(0)).updatePanel();
                ((CardLayout) viewContainer.getLayout()).show(
                        viewContainer, TABLE);
            }
            
            // Expand and collapse are enabled only while the tree view is showing.
            expandAction.setEnabled(button.isSelected());
            collapseAction.setEnabled(button.isSelected());
        }
    }
    
    //-----------------------------------------------------------------
    
    /**
     * Expands all nodes in the tree view.
     */
    private class ExpandAction extends AbstractAction {
        public ExpandAction() {
            super(null, Res.getIcon("expand.gif"));
            putValue(SHORT_DESCRIPTION, Res.getString("panel.properties.tree.expand"));
        }
        
        public void actionPerformed(ActionEvent e) {
            // Get the tree view and expand it
            TreePropertiesView treeView = (TreePropertiesView)
                    viewContainer.getComponent(1);
            // Component 1 is the tree view, as set by the add order in setupGUI.
            treeView.expandAll();
        }
    }
    


    //-----------------------------------------------------------------
    
    /**
     * Collapses all nodes in the tree view.
     */
    private class CollapseAction extends AbstractAction {
        public CollapseAction() {
            super(null, Res.getIcon("collapse.gif"));
            putValue(SHORT_DESCRIPTION, Res.getString("panel.properties.tree.collapse"));
        }
        
        public void actionPerformed(ActionEvent e) {
            // Get the tree view and collapse it
            TreePropertiesView treeView = (TreePropertiesView)
                    viewContainer.getComponent(1);
            treeView.collapseAll();
        }
    }
}

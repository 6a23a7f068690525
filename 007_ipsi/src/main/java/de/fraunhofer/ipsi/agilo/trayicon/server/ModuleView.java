package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.main.AbstractLifeCycle;
import de.fraunhofer.ipsi.agilo.common.module.IFenvenixModule;
import de.fraunhofer.ipsi.agilo.common.module.IModuleRegistrationListener;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.common.util.TableSorter;
import de.fraunhofer.ipsi.agilo.common.version.ModuleVersionInfo;
import de.fraunhofer.ipsi.agilo.server.module.IServerModule;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.version.IVersionManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Panel that displays the list of registered modules and their current
 * run state.
 *
 */
class ModuleView extends JPanel implements IUpdatablePanel {

    private static final ILogger log =
            LogFactory.getLogger(ModuleView.class);
    
    //---------------------------------------------------------------------
    
    /**
     * Creates a new panel.
     */
    ModuleView() {
        // BorderLayout lets the split pane added in setupGUI fill the whole panel.
        super(new BorderLayout());
        setupGUI();
    }
    
    /**
     * Creates all the GUI components and initializes them properly.
     */
    private void setupGUI() {
        /* The panel is composed of two areas: the top one displays a list of
         * all the registered modules and their current state while the bottom
         * one shows the selected module's properties.
         */
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        pane.setBorder(null);

        // Create the module list table model and the table itself
        JPanel modulesPanel = new JPanel(new BorderLayout(0, 3));
        modulesPanel.add(new JLabel(Res.getString("panel.modules.title")), BorderLayout.NORTH);
        // The sorter sits between the table and the model. Row indices seen by the table are view
        // indices, and the sorter maps them to model rows.
        TableSorter sorter = new TableSorter(new ModuleTableModel());
        JTable table = new JTable(sorter);
        // Hooking the sorter to the header lets users sort by clicking a column title.
        sorter.setTableHeader(table.getTableHeader());
        
        // With auto-resize off, the preferred widths below are kept as given and a horizontal
        // scrollbar appears when needed.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Column order is fixed by ModuleTableModel.getValueAt: 0 name, 1 state, 2 version, 3
        // build date, 4 class name.
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setMinWidth(50);
        column.setPreferredWidth(120);
        column = table.getColumnModel().getColumn(1);
        column.setMinWidth(50);
        // Column 1 must stay the state column, because this renderer colours cells by comparing
        // them with the state texts.
        column.setCellRenderer(new StatusTableCellRenderer());
        table.getColumnModel().getColumn(0).setPreferredWidth(150);
        table.getColumnModel().getColumn(2).setPreferredWidth(50);
        table.getColumnModel().getColumn(3).setPreferredWidth(50);
        table.getColumnModel().getColumn(4).setPreferredWidth(450);
        
        modulesPanel.add(new JScrollPane(table), BorderLayout.CENTER);
        pane.setTopComponent(modulesPanel);
        
        // Create the properties table and add it all up in another scrollpane
        JPanel propertiesPanel = new JPanel(new BorderLayout(0, 3));
        propertiesPanel.setBorder(new EmptyBorder(6, 0, 0, 0));
        propertiesPanel.add(new JLabel(Res.getString("panel.modules.properties")), BorderLayout.NORTH);
        final PropertiesTableModel propTableModel = new PropertiesTableModel();
        JTable propertiesTable = new JTable(propTableModel);
        propertiesPanel.add(new JScrollPane(propertiesTable), BorderLayout.CENTER);
        pane.setBottomComponent(propertiesPanel);

        add(pane);
        
        // Make sure the divider goes to the middle of the panel
        pane.setDividerLocation(0.5);
        // Extra space from resizing is shared equally between the module list and the properties
        // table.
        pane.setResizeWeight(0.5);
        
        // Whenever a selection change happens in the module list, reflect
        // it on the table of properties displayed further below.
        table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    // This listener is registered before the first row is selected further below,
                    // so that initial selection already fills the properties table.
                    public void valueChanged(ListSelectionEvent e) {
                        // This is a view index. Reading the name through table.getValueAt goes via
                        // the sorter, so no index conversion is needed.
                        int row = table.getSelectedRow();
                        // The row is -1 when nothing is selected, for example after the selected
                        // row was removed.
                        if (row == -1) {
                            
                            // No selection - clear
                            propTableModel.setProperties(null);
                            
                        } else {
                            
                            // Retrieve the name of the selected module and
                            // lookup and get the properties, sort them and 
                            // display them below.
                            String moduleName = (String) table.getValueAt(row, 0);
                            // The module may have been deregistered after the row was selected. In
                            // that case only a warning is logged and the previous properties stay
                            // visible.
                            try {
                                IServerModule module = 
                                        ModuleRegistry.lookup(moduleName);
                                Properties props = module.getPublicProperties();
                                propTableModel.setProperties(props);
                            } catch (NoSuchModuleException e1) {
                                log.warn("Weird - No such module: " + moduleName);
                            }
                        }
                    }
                });
        
        // Select the first row
        table.getSelectionModel().setSelectionInterval(0, 0);
    }
    
    //---------------------------------------------------------------------
    // Public Methods
    //---------------------------------------------------------------------
    
    public void updatePanel() {
        // The Table Model is listening to module events and updating
        // itself as they appear/get removed.
        
        // The properties table below is populated on demand only.
    }

    //---------------------------------------------------------------------
    // Inner Classes
    //---------------------------------------------------------------------

    /**
     * The model used for displaying the list of registered modules and their 
     * run state. Listens on the Module Registry and updates itself accordingly.
     */
    private static class ModuleTableModel extends AbstractTableModel
            implements IModuleRegistrationListener {
        /**
         * Five columns. COL_TYPES, the switch in getValueAt and the widths set in setupGUI all
         * assume this count. The names are shared statically but filled in by each constructor.
         */
        private static final String[] COL_NAMES = new String[5];
        private static final Class[] COL_TYPES = new Class[] { 
            String.class, String.class, String.class, String.class, String.class
        };
        
        /**
         * Uses the default locale's date/time style. The instance is shared by all models.
         */
        private static final DateFormat FORMAT = DateFormat.getDateTimeInstance();
        private static final String NOT_AVAIL = "N/A";
        
        /** Sorted list of all module names registered in the module registry. */
        private ArrayList moduleNames;
        
        public ModuleTableModel() {
            for (int i = 0; i < COL_NAMES.length; ++i)
                COL_NAMES[i] = Res.getString("panel.modules.col" + i);

            // The registry's names are copied, so sorting and removing here never touch the
            // registry's own collection.
            moduleNames = new ArrayList(ModuleRegistry.getModuleNames());
            // Names are kept in natural String order. moduleRegistered and moduleDeregistered rely
            // on the list staying sorted.
            Collections.sort(moduleNames);
            
            // From here on the model follows registrations and state changes.
            ModuleRegistry.addModuleRegistrationListener(this);
        }
        
        //-----------------------------------------------------------------
        
        public void moduleRegistered(String name, IFenvenixModule module) {
            // A name that is already present is not added again, so re-registering a module never
            // produces a duplicate row.
            int rowIndex = moduleNames.indexOf(name);
            if (rowIndex < 0) moduleNames.add(name);
            
            // Re-sort
            Collections.sort(moduleNames);
            
            // Notify the table about the change of all rows (there may be one
            // more), which makes the sorter resort all of them.
            fireTableDataChanged();
        }
        
        //-----------------------------------------------------------------

        public void moduleDeregistered(String name, IFenvenixModule module) {
            // Removal keeps the remaining names in sorted order, so no re-sort is needed here.
            int rowIndex = moduleNames.indexOf(name);
            if (rowIndex >= 0) {
                moduleNames.remove(rowIndex);
                fireTableRowsDeleted(rowIndex, rowIndex);
            }
        }
        
        //-----------------------------------------------------------------
        
        public void moduleStarting(String name, IFenvenixModule module) {
            updateStatus(name);
        }
        
        //-----------------------------------------------------------------
        
        public void moduleStarted(String name, IFenvenixModule module) {
            updateStatus(name);
        }

        //-----------------------------------------------------------------

        public void moduleStopping(String name, IFenvenixModule module) {
            updateStatus(name);
        }
        
        //-----------------------------------------------------------------

        public void moduleStopped(String name, IFenvenixModule module) {
            updateStatus(name);
        }
        
        //-----------------------------------------------------------------
        
        /**
         * Updates the module status for the module with the given name.
         */
        private void updateStatus(String name) {
            // Names that are not in the list are ignored. Only the state column (1) is refreshed.
            int rowIndex = moduleNames.indexOf(name);
            if (rowIndex >= 0)
                fireTableCellUpdated(rowIndex, 1);
        }

        //-----------------------------------------------------------------
        
        public int getColumnCount() {
            // Must match COL_TYPES and the cases in getValueAt.
            return COL_NAMES.length;
        }
        
        //-----------------------------------------------------------------
        
        public String getColumnName(int columnIndex) {
            return COL_NAMES[columnIndex];
        }
        
        //-----------------------------------------------------------------
        
        public Class getColumnClass(int columnIndex) {
            return COL_TYPES[columnIndex];
        }
        
        //-----------------------------------------------------------------
        
        public int getRowCount() {
            return moduleNames.size();
        }
        
        //-----------------------------------------------------------------
        
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Safety check
            if (rowIndex < 0) return "";

            try {
                // The lookup runs before the switch. If the module is gone from the registry,
                // every column of its row, including the name, shows an empty string.
                IServerModule module = ModuleRegistry.lookup((String) moduleNames.get(rowIndex));
                
                switch (columnIndex) {
                    case 0:
                        // Name
                        return moduleNames.get(rowIndex);
                        
                    case 1:
                        // State
                        return getStatusString(module);
                        
                    case 2:
                        // Version
                        return getVersionString(module);
                        
                    case 3:
                        // Build Date
                        return getBuildDate(module);
                        
                    // This is the implementing class, not the interface.
                    case 4:
                        // Class Name
                        return module.getClass().getName();
                        
                    default:
                        return "";
                }
            } catch (NoSuchModuleException e) {
                return "";
            }
        }
        
        //-----------------------------------------------------------------

        private String getVersionString(IServerModule module) {
            try {
                ModuleVersionInfo info = getVersionInfo(module);
                String version = info.getModuleVersion();
                
                // Without a version, the build number is not shown either.
                if (version == null || version.length() == 0) 
                    return NOT_AVAIL;

                // The build number is appended only when positive. For example, version "2.1" with
                // build 37 gives "2.1 (<build label> #37)".
                int buildNumber = info.getBuildNumber();
                return buildNumber > 0
                        ? version + " (" + Res.getString("panel.general.server.build") + 
                                " #" + buildNumber + ")"
                        : version;
            } catch (NoSuchModuleException e) {
                // This is reached when the VersionManager module itself is not registered.
                return NOT_AVAIL;
            }
        }
        
        //-----------------------------------------------------------------

        private String getBuildDate(IServerModule module) {
            try {
                ModuleVersionInfo info = getVersionInfo(module);
                Date buildDate = info.getBuildDate();
                
                // A time of 0 (the epoch) counts as "no build date".
                if (buildDate == null || buildDate.getTime() == 0) 
                    return NOT_AVAIL;

                return FORMAT.format(buildDate);
            } catch (NoSuchModuleException e) {
                return NOT_AVAIL;
            }
        }
        
        //-----------------------------------------------------------------

        private ModuleVersionInfo getVersionInfo(IServerModule module) throws NoSuchModuleException {
            // The version manager is looked up by name on every call and is not cached.
            IVersionManager mgr = (IVersionManager) ModuleRegistry.lookup("VersionManager");
            return mgr.getVersionInfo(module.getClass());
        }

        //-----------------------------------------------------------------
        
        /**
         * Returns a text representation of the module state.
         */
        private String getStatusString(IServerModule module) {
            // Started wins over the starting/stopping flags. Modules that are not
            // AbstractLifeCycle can only show running or stopped.
            if (module.isStarted())
                return Res.getString("panel.modules.state.running");
            
            if (module instanceof AbstractLifeCycle) {
                AbstractLifeCycle a = (AbstractLifeCycle) module;
                if (a.isStarting())
                    return Res.getString("panel.modules.state.starting");
                if (a.isStopping())
                    return Res.getString("panel.modules.state.stopping");
            }
            
            return Res.getString("panel.modules.state.stopped");
        }
    }

    //---------------------------------------------------------------------
    
    /**
     * This is a table model that allows to display content in simple tabular
     * form. It can be used to display the selected module's properties.
     */
    private static class PropertiesTableModel extends AbstractTableModel {
        
        /**
         * Resolved once, when the class is initialised, so later changes of the bundle's locale do
         * not affect these headers.
         */
        private static final String[] COL_NAMES = {
            Res.getString("panel.properties.key"),
            Res.getString("panel.properties.value")
        };
        private static final Class[] COL_TYPES = { 
            String.class, String.class
        };

        /** Keys of the current properties. Used for sorting. */
        private ArrayList keys;
        
        /** 
         * The values, kept in sync with <code>keys</code>.
         */
        private ArrayList values;
        
        //-----------------------------------------------------------------
        //Public Methods
        //-----------------------------------------------------------------

        /**
         * Set a new set of properties to be displayed. <code>null</code> is
         * permitted, which causes the current data to be cleared.
         */
        public void setProperties(Properties properties) {
            // An empty Properties object is treated like null. Both give zero rows and null lists.
            if (properties == null || properties.isEmpty()) {
               keys = null;
               values = null;
            } else {
                // All keys must be Strings: the sort and the cast below depend on it. keySet does
                // not include the defaults of the Properties object.
                keys = new ArrayList(properties.keySet());
                Collections.sort(keys);
                // values.get(i) always belongs to keys.get(i). Both lists are rebuilt together.
                values = new ArrayList(keys.size());
                for (int i = 0; i < keys.size(); ++i) {
                    String key = (String) keys.get(i);
                    values.add(properties.getProperty(key));
                }
                
                // Safety valve
                Assert.isTrue(keys.size() == values.size());
            }
            
            // Make sure the table updates itself
            fireTableDataChanged();
        }
        
        //-----------------------------------------------------------------
        // Implemented Interfaces
        //-----------------------------------------------------------------
        
        public int getColumnCount() {
            return 2;
        }
        
        //-----------------------------------------------------------------
        
        public int getRowCount() {
            // Zero rows while cleared, so getValueAt is never called while the lists are null.
            return keys != null ? keys.size() : 0;
        }
        
        //-----------------------------------------------------------------

        public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 is the key. Every other column index returns the value.
            return columnIndex == 0 ? keys.get(rowIndex) : values.get(rowIndex);
        }
        
        //-----------------------------------------------------------------
        
        public Class getColumnClass(int columnIndex) {
            return COL_TYPES[columnIndex];
        }
        
        //-----------------------------------------------------------------
        
        public String getColumnName(int columnIndex) {
            return COL_NAMES[columnIndex];
        }
    }
    
    //---------------------------------------------------------------------
    
    /**
     * Renderer for the state of table rows which renders the table column 
     * "Status" in the ModuleTableModel.
     *
     */
    private static class StatusTableCellRenderer extends DefaultTableCellRenderer {

        /**
         * DefaultTableCellRenderer hands back the same component for every cell. The background
         * must therefore be set on each call, or colours would carry over between rows.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // Get the default component from the lower implementations
            Component c = super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);

            // Change the background color depending on the value
            if (value.equals(Res.getString("panel.modules.state.stopped")))
                c.setBackground(IColors.ERROR);
            else c.setBackground(IColors.OKAY);
            
            // Starting, stopping and running all show OKAY. Only the exact localized "stopped"
            // text shows ERROR. The colour replaces the selection background.
            return c;
        }
    }
}

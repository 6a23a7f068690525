/*
 * Builds a two-pane panel where a single-selection list of icon-and-label entries on the left
 * switches a CardLayout deck of info panels on the right. Each addPanel call appends a list entry
 * and adds the component as a card named by the same label, so a list entry and its card always
 * share one key. The message and memory panels are added only when a "StatisticsMonitor" module is
 * registered. The selection listener remembers the previous index so that a cleared selection can
 * be restored, and updatePanel forwards refreshes to every card that implements IUpdatablePanel.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.trayicon.server.statistics.MemoryView;
import de.fraunhofer.ipsi.agilo.trayicon.server.statistics.MessageView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel holding a tab-like list on the left side and the 
 * information panels of the server info frame on the right side.
 * 
 */
public class ServerInfoComponent extends JPanel implements IUpdatablePanel {

	private static final ILogger log = LogFactory.getLogger(ServerInfoComponent.class);

	/** 
	 * We use a JList to fake a JTabbedPane on the left side with 
	 * icon and name entries. 
	 */
	private JList tableOfContents = new JList(new DefaultListModel());
	
	/** 
	 * The panel with a CardLayout holding the actual content panels which 
	 * in turn are swapped while navigating the tab list. 
	 */
	private JPanel mainPanel;
	
	/** The list index remembered for the case when a non legal index was selected */
	private int oldSelectedIndex;
	
	/**
	 * Constructor.
	 */
	public ServerInfoComponent() {
		super(new BorderLayout(6, 6));

		tableOfContents.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The list takes the panel's background so it reads as a strip of tabs rather than a white
		// list box.
		tableOfContents.setBackground(getBackground());
		tableOfContents.setCellRenderer(new IconLabelRenderer());
				
		mainPanel = new JPanel(new CardLayout());
		tableOfContents.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int i = tableOfContents.getSelectedIndex();
				int first = e.getFirstIndex();
				// The event reports the changed range first..last, and whichever end is not the
				// new selection is the one left behind: moving from 2 to 5 gives first=2, i=5, so
				// 2 is kept; moving from 5 to 2 gives first=2=i, so last (5) is kept.
				oldSelectedIndex = (first == i) ? e.getLastIndex() : first;
				showPanel(i);
			}
		});
				
		JScrollPane scrollPane = new JScrollPane(tableOfContents);
		
		add(scrollPane, BorderLayout.WEST);
		add(mainPanel, BorderLayout.CENTER);
		// Entries must exist before selecting index 0; that selection fires the listener, which
		// shows the first card.
		addPanels();
		tableOfContents.setSelectedIndex(0);

	}
	
	
	private void addPanels() {		
		addPanel(
				Res.getIcon("general.png"), 
				Res.getString("console.tab.general"),
				new GeneralInfoPanel());
		addPanel(
				Res.getIcon("license.png"), 
				Res.getString("console.tab.license"),
				new LicenseInfoPanel());
		addPanel(
				Res.getIcon("properties.png"), 
				Res.getString("console.tab.properties"),
				new PropertiesView());
		addPanel(
				Res.getIcon("connections.png"), 
				Res.getString("console.tab.connections"),
				new ConnectionView());
		addPanel(
				Res.getIcon("modules.png"), 
				Res.getString("console.tab.modules"),	
				new ModuleView());
		addPanel(
				Res.getIcon("logging.png"), 
				Res.getString("console.tab.logging"),	
				new LoggingView());		
		
		// The two statistics panels depend on the monitor module, so without it they are left out
		// entirely and the list has six entries instead of eight.
		if (isStatisticsAvailable()) {
			addPanel(
					Res.getIcon("statistics.png"),
					Res.getString("console.tab.messages"),
					new MessageView());
			addPanel(
					Res.getIcon("statistics-mem.png"),
					Res.getString("console.tab.memory"),
					new MemoryView());
		} else {
			log.warn("StatisticsModule not found - Message and memory panels not available");
		}		
	}

	
	private void addPanel(Icon icon, String label, Component component) {
		getListModel().addElement(new IconLabel(icon, label));
		// The label doubles as the card name that showPanel looks up, so labels must be distinct
		// for each entry to reach its own card.
		mainPanel.add(component, label);
	}

	private void showPanel(int index) {
		// A negative index means the selection was cleared; reselecting the remembered index fires
		// the listener again, which then shows that card, so one entry always stays selected.
		if (index >= 0) {
			IconLabel iconLabel = (IconLabel) getListModel().getElementAt(index);
			CardLayout cl = (CardLayout) mainPanel.getLayout();
			cl.show(mainPanel, iconLabel.label);
		} else {
			tableOfContents.setSelectedIndex(oldSelectedIndex);
		}
	}

	private DefaultListModel getListModel() {
		return (DefaultListModel) tableOfContents.getModel();
	}
	
	private boolean isStatisticsAvailable() {
		try {
			// Only whether the lookup throws matters; the returned module is discarded.
			ModuleRegistry.lookup("StatisticsMonitor");
			return true;
		} catch (NoSuchModuleException e) {
			return false;
		}
	}
	
	
	/**
	 * <p>Calls <code>updatePanel()</code> on all sub components 
	 * which implement the <code>IUpdatablePanel</code> interface.</p> 
	 * 
	 * @see de.fraunhofer.ipsi.agilo.trayicon.server.IUpdatablePanel#updatePanel()
	 */
	public void updatePanel() {
		Component[] children = mainPanel.getComponents();
		for (int i = 0; i < children.length; i++) {
			Component child = children[i];
			// Cards that do not implement IUpdatablePanel fail the cast and are simply skipped.
			try {
				((IUpdatablePanel) child).updatePanel();
			} catch (ClassCastException e) {
				continue; // no problem, we ignore non-suported panels
			}
		}		
	}


	/**
	 * List element pairing the tab icon with the label that also serves as the card key.
	 */
	private static final class IconLabel {
		private Icon icon;
		private String label;

		public IconLabel(Icon icon, String label) {
			this.icon = icon;
			this.label = label;
		}
	}

	private static final class IconLabelRenderer extends DefaultListCellRenderer {

		private Border innerBorder = new EmptyBorder(3, 3, 3, 9);
		private CompoundBorder focusBorder;
		private CompoundBorder paddedNoFocusBorder;

		public IconLabelRenderer() {
			super();
			// The same inner padding (3 on top, left and bottom, 9 on the right) wraps both the
			// plain and the focus border, so the text does not shift when focus moves.
			paddedNoFocusBorder = new CompoundBorder(noFocusBorder, innerBorder);
			focusBorder = new CompoundBorder(
					UIManager.getBorder("List.focusCellHighlightBorder"),
					innerBorder);
		}

		public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {
			setComponentOrientation(list.getComponentOrientation());

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// The cast relies on addPanel being the only code that fills the model, always with
			// IconLabel entries.
			IconLabel iconLabel = (IconLabel) value;
			setIcon(iconLabel.icon);
			setText(iconLabel.label);

			setEnabled(list.isEnabled());
			setFont(list.getFont());

			if (cellHasFocus) {
				setBorder(focusBorder);
			} else {
				setBorder(paddedNoFocusBorder);
			}
			
			// One renderer component is reconfigured and returned for every cell.
			return this;
		}

	}

}

package de.fraunhofer.ipsi.agilo.trayicon.server.statistics;

import de.fraunhofer.ipsi.agilo.common.debug.JVMInfo;
import de.fraunhofer.ipsi.agilo.trayicon.server.IUpdatablePanel;
import de.fraunhofer.ipsi.agilo.trayicon.server.Res;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The MemoryView class is responsible for showing memory usage information.
 */
public class MemoryView extends JPanel implements IUpdatablePanel {
	
	/** The DataLine for the free memory. */
	private DataLine memFree;
	
	/** The DataLine for the used memory. */
	private DataLine memUsed;
	
	/** The DataLine for the direct memory in use. */
	private DataLine dirMemUsed;
	
	/** The HistoryPanel with the gathered data. */
	private HistoryPanel historyPanel;
	
	/** Constructs a new MemoryView. */
	public MemoryView() {
		super(new BorderLayout(2,2));
		
		setBorder(new EmptyBorder(6,6,6,6));
		
		addMemoryCharts();
	}
	
	private void addMemoryCharts() {
		memFree = new DataLine(Res.getString("panel.memory.free"), "KB", Color.green); //$NON-NLS-1$
		memUsed = new DataLine(Res.getString("panel.memory.used"), "KB", Color.red); //$NON-NLS-1$
		dirMemUsed = new DataLine(Res.getString("panel.memory.direct"), "KB", Color.orange); //$NON-NLS-1$
		
		// The bar chart and the history panel get this same list, so both show the three lines in
		// this order.
		ArrayList<DataLine> list = new ArrayList<DataLine>();
		list.add(memFree);
		list.add(memUsed);
		list.add(dirMemUsed);
 
		BarChartHorizontal display = new BarChartHorizontal(list);
		display.setBorder(LoweredBorder.INSTANCE);
		add(display, BorderLayout.NORTH);
		
		// initialize HistoryPanel
		historyPanel = new HistoryPanel(list);
		historyPanel.setPreferredSize(new Dimension(100,100));
		historyPanel.setBorder(LoweredBorder.INSTANCE);
		add(historyPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Updates the GUI.
	 * 
	 * @see IUpdatablePanel.updatePanel()
	 */
	public void updatePanel() {
		// unit selector passed to JVMInfo for all memory values
		long memTotal = JVMInfo.getTotalMemory((byte) 1);
		// All three values are added against the same total, read once before them, so within one
		// update they share one reference value.
		memFree.addValue(JVMInfo.getFreeMemory((byte) 1), memTotal);
		memUsed.addValue(JVMInfo.getUsedMemory((byte) 1), memTotal);
		dirMemUsed.addValue(JVMInfo.getUsedDirectMemory((byte) 1), memTotal);
		
		// The history panel is updated only after all three lines got their new value, so it sees
		// the values of this update.
		historyPanel.updatePanel();
	}
}

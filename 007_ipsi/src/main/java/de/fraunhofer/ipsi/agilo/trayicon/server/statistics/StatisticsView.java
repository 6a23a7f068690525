package de.fraunhofer.ipsi.agilo.trayicon.server.statistics;

import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.statistics.common.IAverageLogger;
import de.fraunhofer.ipsi.agilo.statistics.common.IStatisticsMonitor;
import de.fraunhofer.ipsi.agilo.trayicon.server.IUpdatablePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The StatisticsView class is responsible for showing statistics information of the server.
 */
public class StatisticsView extends JPanel implements IUpdatablePanel {

	/** The DoubleDiscreteBarChart with the display of the statistics data. */
	private DoubleDiscreteBarChart doubleDiscreteBarChart;

	/** The HistoryPanel with the gathered data. */
	private HistoryPanel historyPanel;

	/** The DataLine for the inbound messages. */
	private DataLine msgIn;
	
	/** DataLine for all outbound messages. */
	private DataLine msgOut;

	/**
	 * Constructs a new StatisticsView.
	 */
	public StatisticsView() {
		super(new BorderLayout(6, 6));
		
		setBorder(new EmptyBorder(6, 6, 6, 6));
		
		// The data lines have to exist before setupGUI, because the chart, the history panel and
		// the legend all read them.
		createDataLines();
		setupGUI();
	}
	
	/**
	 * Creates the DataLines which should be displayed in the StatisticsView.
	 */
	private void createDataLines() {
		// The second colour serves as background. The legend draws it as the outline of the colour
		// square.
		msgIn = new DataLine("Msg IN", "Msg/s", Color.green, new Color(0, 96, 32)); //$NON-NLS-1$
		// all msg/s
		msgOut = new DataLine("Msg OUT", "Msg/s", Color.red, new Color(96, 32, 32)); //$NON-NLS-1$
	}
	
	/**
	 * Sets up the GUI - the bar chart, the HistoryPanel and the legend.
	 */
	private void setupGUI() {
		// show Msg IN/OUT Chart
		doubleDiscreteBarChart = new DoubleDiscreteBarChart(msgIn, msgOut);
		doubleDiscreteBarChart.setPreferredSize(new Dimension(80, 100));
		add(doubleDiscreteBarChart, BorderLayout.WEST);
		
		// initialize HistoryPanel
		ArrayList<DataLine> list = new ArrayList<DataLine>();
		list.add(msgIn);
		list.add(msgOut);
		// The history panel gets the same two lines as the bar chart, in the same order.
		historyPanel = new HistoryPanel(list);
		add(historyPanel, BorderLayout.CENTER);
		
		JPanel legendPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		legendPanel.setBackground(Color.BLACK);
		legendPanel.add(new LegendLabel(msgIn));
		legendPanel.add(new LegendLabel(msgOut));
		add(legendPanel, BorderLayout.SOUTH);
	}
		
	/**
	 * Updates the GUI with statistics data from the StatisticsMonitor module.
	 * 
	 * @see IUpdatablePanel.updatePanel()
	 */
	public void updatePanel() {
		// If the module is missing, nothing is logged, no value is added and neither chart is
		// updated.
		try {
			IStatisticsMonitor stat = (IStatisticsMonitor) ModuleRegistry.lookup("StatisticsMonitor"); //$NON-NLS-1$

			// insert actual data into the DataLines for display
			IAverageLogger logger = (IAverageLogger) stat.getLogger("Msg IN"); //$NON-NLS-1$
			msgIn.addValue(logger.getAverageValue());
			logger = (IAverageLogger) stat.getLogger("Msg OUT"); //$NON-NLS-1$
			msgOut.addValue(logger.getAverageValue());
			
			// update BarChart
			doubleDiscreteBarChart.updatePanel();
			
			// update historyPanel
			historyPanel.updatePanel();
		}
		catch (NoSuchModuleException e) {
			// no statistics module available, nothing to display
		}
	}
	
	private class LegendLabel extends JLabel {
		private static final int SIZE = 14;

		public LegendLabel(DataLine columnInfo) {
			setIcon(createColorImage(columnInfo));
			// For example "Msg IN [Msg/s]".
			setText(columnInfo.getName() + " [" + columnInfo.getUnit() + "]");
			setFont(getFont().deriveFont(Font.PLAIN));
			setForeground(Color.white);
		}
		
		private ImageIcon createColorImage(DataLine columnInfo) {
			BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(columnInfo.getForegroundColor());
			g.fillRect(0, 0, SIZE, SIZE);
			g.setColor(columnInfo.getBackgroundColor());
			// drawRect covers width + 1 pixels, so SIZE - 1 keeps the outline inside the SIZE x
			// SIZE image.
			g.drawRect(0, 0, SIZE - 1, SIZE - 1);
			
			return new ImageIcon(img);
		}
	}
}

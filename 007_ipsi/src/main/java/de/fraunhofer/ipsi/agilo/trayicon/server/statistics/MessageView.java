package de.fraunhofer.ipsi.agilo.trayicon.server.statistics;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.statistics.common.IAverageLogger;
import de.fraunhofer.ipsi.agilo.statistics.common.IStatisticsMonitor;
import de.fraunhofer.ipsi.agilo.trayicon.server.IUpdatablePanel;
import de.fraunhofer.ipsi.agilo.trayicon.server.Res;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The MessageView class is responsible for showing message statistics provided by the
 * StatisticsMonitor module.
 */
public class MessageView extends JPanel implements IUpdatablePanel {
	
	/** The logger for this class. */
	private static final ILogger log = LogFactory.getLogger(MessageView.class);

	/** The DataLine for the inbound messages. */
	private DataLine msgIn;

	/** The DataLine for the outbound messages. */
	private DataLine msgOut;

	/** The DataLine for the "messages in progress". */
	private DataLine msgProc;

	/** The DataLine for the messages waiting in queue. */
	private DataLine queueLength;

	/** The HistoryPanel with the gathered data. */
	private HistoryPanel historyPanel;
	
	/**
	 * Constructs a new MessageView.
	 */
	public MessageView() {
		super(new BorderLayout(2, 2));

		setBorder(new EmptyBorder(6, 6, 6, 6));
		
		addMessageCharts();
	}

	/**
	 * Adds bar chart elements to the GUI.
	 */
	private void addMessageCharts() {
		String name = Res.getString("panel.messages.in.name"); //$NON-NLS-1$
		// all msg/s
		msgIn = new DataLine(name, Res.getString("panel.messages.in.unit"), Color.green); //$NON-NLS-1$

		name = Res.getString("panel.messages.out.name"); //$NON-NLS-1$
		// all msg/s
		msgOut = new DataLine(name, Res.getString("panel.messages.out.unit"), Color.red); //$NON-NLS-1$

		name = Res.getString("panel.messages.proc.name"); //$NON-NLS-1$
		// all msg in progress 
		msgProc = new DataLine(name, Res.getString("panel.messages.proc.unit"), Color.orange); //$NON-NLS-1$

		name = Res.getString("panel.messages.waiting.name"); //$NON-NLS-1$
		// all msg waiting in queue
		queueLength = new DataLine(name, Res.getString("panel.messages.waiting.unit"), new Color(0, 128, 128)); //$NON-NLS-1$
		// The queue length is a count of messages, so it is shown without decimals.
		queueLength.setFormat(new DecimalFormat("0")); //$NON-NLS-1$

		// The bar chart and the history panel get this same list, so both show the four lines in
		// this order.
		ArrayList<DataLine> list = new ArrayList<DataLine>();
		list.add(msgIn);
		list.add(msgOut);
		list.add(msgProc);
		list.add(queueLength);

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
	 * Updates the GUI with statistics data from the StatisticsMonitor module.
	 * 
	 * @see IUpdatablePanel.updatePanel()
	 */
	public void updatePanel() {
		try {
			// The module is looked up again on each update. If it is missing, no line gets a
			// value, the history panel is not updated, and a warning is logged on every call for
			// as long as it stays missing.
			IStatisticsMonitor stat = (IStatisticsMonitor) ModuleRegistry.lookup("StatisticsMonitor"); //$NON-NLS-1$

			//insert actual data into the DataLines for display
			IAverageLogger logger = (IAverageLogger) stat.getLogger("Msg IN"); //$NON-NLS-1$
			msgIn.addValue(logger.getAverageValue());
			logger = (IAverageLogger) stat.getLogger("Msg OUT"); //$NON-NLS-1$
			msgOut.addValue(logger.getAverageValue());
			logger = (IAverageLogger) stat.getLogger("Msg PROC"); //$NON-NLS-1$
			msgProc.addValue(logger.getAverageValue());
			logger = (IAverageLogger) stat.getLogger("Msg Queue Length"); //$NON-NLS-1$
			// The queue length takes the current value, while the other three lines take averages.
			queueLength.addValue(logger.getCurrentValue());
			
			// update historyPanel
			historyPanel.updatePanel();
		}
		catch (NoSuchModuleException e) {
			log.warn("No StatisticsMonitor module found - No message statistics available");
		}
	}
}

/*
 * Frame that shows the ServerInfoComponent above a StatusBar, with menus to close it, shut the
 * server down, keep it on top, pick a refresh rate and open an about dialog. While the frame is
 * shown, an UpdateTimerTask on the shared DefaultTimer fires every updatePeriod milliseconds and
 * hands the refresh of both panels to the Swing event thread. Showing the frame starts the task,
 * and hiding or closing it cancels the task; the task field is first set in restartUpdateTimer, so
 * the hide and close listeners rely on the frame having been shown once. Choosing a speed stores
 * the new period, passes it to the statistics monitor if one is registered, and restarts the
 * timer.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.common.util.DefaultTimer;
import de.fraunhofer.ipsi.agilo.server.main.Server;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.statistics.common.IStatisticsMonitor;
import de.fraunhofer.ipsi.agilo.trayicon.common.TrayIconHelper;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Constructor;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

class ServerInfoFrame extends JFrame {

	private static final ILogger log = LogFactory.getLogger(ServerInfoFrame.class);
	
	/** Main panel to display server infos */
	private ServerInfoComponent serverInfoPanel;

	/** Status bar panel */
	private StatusBar statusBar;

	/** Timertask to schedule update cycle */
	private UpdateTimerTask task;

	/** Close action */
	private CloseAction closeAction = new CloseAction();
	
	/** Button to close the dialog */
	private JButton	closeButton	= new JButton(closeAction);
	
	/** Helper class */
	private TrayIconHelper trayIconHelper; 

	/** Update period */
	private int updatePeriod = 1000;
	
	/** Custom about dialog class name */
	private String aboutDialogClassName;

	/**
	 * Constructor.
	 */
	public ServerInfoFrame(TrayIconHelper trayIconHelper, Image iconImage, String aboutDialogClassName) {
		super(Res.getString("console.frame.title")); //$NON-NLS-1$
		this.trayIconHelper = trayIconHelper;
		setIconImage(iconImage);
		this.aboutDialogClassName = aboutDialogClassName;

		serverInfoPanel = new ServerInfoComponent();
		statusBar = new StatusBar();

		createActions();

		setContentPane(createMainPanel());

		// With the close button as default, pressing Enter in the frame closes it.
		getRootPane().setDefaultButton(closeButton);

		// Refreshing runs only while the frame is visible: hiding stops the task and showing
		// starts a fresh one at the current period.
		addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				task.cancel();
			}

			public void componentShown(ComponentEvent e) {
				restartUpdateTimer();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				task.cancel();
			}
		});
		
	}
	
	
	private void createActions() {
		JMenuBar menu = new JMenuBar();

		JMenu fileMenu = new JMenu(Res.getString("console.menu.file.name")); //$NON-NLS-1$
		fileMenu.add(closeAction);
		fileMenu.addSeparator();
		fileMenu.add(new ServerExitAction());
		menu.add(fileMenu);

		// The always-on-top toggle delegates to the tray helper, so its menu appears only when the
		// helper reports itself initialized.
		if (trayIconHelper.isInitialized()) {
			JMenu optionsMenu = new JMenu(Res.getString("console.menu.options.name")); //$NON-NLS-1$
			optionsMenu.add(new JCheckBoxMenuItem(new AlwaysOnTopToggleAction()));
			menu.add(optionsMenu);
		}

		// The speed menu's action refers to the statistics monitor type; if those classes cannot
		// be loaded the error is caught here and the frame is built without a View menu.
		try {
			addSpeedMenuIfAvailable(menu);
		} catch (NoClassDefFoundError e) {
			log.info("No Statistics available - Check classpath for statistics module");
		}
		
		JMenu helpMenu = new JMenu(Res.getString("console.menu.help.name")); //$NON-NLS-1$
		helpMenu.add(new AboutAction(ServerInfoFrame.this, aboutDialogClassName));
		menu.add(helpMenu);

		setJMenuBar(menu);

	}


	private void addSpeedMenuIfAvailable(JMenuBar menu) {
		JMenu viewMenu = new JMenu(Res.getString("console.menu.view.name")); //$NON-NLS-1$
		JMenu updateMenu = new JMenu(Res.getString("console.menu.view.update.name")); //$NON-NLS-1$

		String name = Res.getString("console.menu.view.update.high"); //$NON-NLS-1$
		// Refresh periods are in milliseconds: 500 for high, 1000 for medium and 3000 for low.
		JRadioButtonMenuItem item1 = new JRadioButtonMenuItem(new SetSpeedAction(name, 500));

		name = Res.getString("console.menu.view.update.medium"); //$NON-NLS-1$
		JRadioButtonMenuItem item2 = new JRadioButtonMenuItem(new SetSpeedAction(name, 1000));

		name = Res.getString("console.menu.view.update.low"); //$NON-NLS-1$
		JRadioButtonMenuItem item3 = new JRadioButtonMenuItem(new SetSpeedAction(name, 3000));

		ButtonGroup group = new ButtonGroup();
		group.add(item1);
		group.add(item2);
		group.add(item3);
		
		updateMenu.add(item1);
		updateMenu.add(item2);
		updateMenu.add(item3);
		viewMenu.add(updateMenu);
		
		menu.add(viewMenu);
		
		// Medium is preselected because it matches the initial updatePeriod of 1000.
		item2.setSelected(true);

	}

	
	private JPanel createMainPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout(6, 6));

		serverInfoPanel.setBorder(new EmptyBorder(6, 6, 6, 6));
		mainPanel.add(serverInfoPanel, BorderLayout.CENTER);

		mainPanel.add(statusBar, BorderLayout.SOUTH);

		return mainPanel;
	}

	
	private void restartUpdateTimer() {
		// A TimerTask cannot be rescheduled once cancelled, so the old one is stopped and a new
		// instance scheduled; this also keeps a single task running at any time.
		if (task != null) {
			task.cancel();
		}
		task = new UpdateTimerTask();
		// A delay of 0 makes the first refresh happen at once instead of after one full period.
		DefaultTimer.getDefaultTimer().scheduleAtFixedRate(task, 0, updatePeriod);		
	}

	
	private class UpdateTimerTask extends TimerTask {
		/** @see DefaultTimer */
		public void run() {
			// The timer thread is not the Swing event thread, so the panel updates are queued onto
			// it.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					serverInfoPanel.updatePanel();
					statusBar.updatePanel();
				}
			});
		}
	}

	
	private static class AboutAction extends AbstractAction {
		private Frame owner;
		private String dialogClassName;
		private Dialog aboutDialog;
	
		public AboutAction(Frame owner, String className) {
			super(Res.getString("console.menu.help.about")); //$NON-NLS-1$
			this.owner = owner;
			this.dialogClassName = className;
		}
	
		public void actionPerformed(ActionEvent e) {
			// The dialog is built on first use and cached, so later clicks show the same instance
			// again.
			if (aboutDialog == null) {
				Dialog dlg = instantiateDialog(dialogClassName);
				Assert.isTrue(dlg != null);
				aboutDialog = dlg;
			}
			System.out.println("aboutDialog = " + System.identityHashCode(aboutDialog));
			if (!aboutDialog.isVisible()) {
				aboutDialog.setVisible(true);
			}
		}
		
		private Dialog instantiateDialog(String className) {
			// Without a configured class name the built-in AboutDialog is used.
			if (className == null) {
				return new AboutDialog(owner);
			}
			try {
				Class clazz = Class.forName(className);
				// A custom class needs a public constructor taking a Frame; any failure while
				// loading or constructing it is logged and falls back to the built-in dialog.
				Constructor constr = clazz.getConstructor(new Class[] {Frame.class});
				return (Dialog) constr.newInstance(new Object[] {owner});
			} catch (Exception e) {
				log.error("Failed to create about dialog from class " + className + ": " + e.getMessage(), e);
				return new AboutDialog(owner);
			}
		}
	}

	
	private class AlwaysOnTopToggleAction extends AbstractAction {

		private boolean alwaysOnTop;

		/**
		 * Constructor.
		 */
		public AlwaysOnTopToggleAction() {
			super(Res.getString("console.menu.options.ontop")); //$NON-NLS-1$
		}

		/** @see AbstractAction */
		public void actionPerformed(ActionEvent e) {
			// The flag starts false and flips on each click, tracking the state that was last
			// passed to the helper.
			alwaysOnTop = !alwaysOnTop;
			trayIconHelper.setAlwaysOnTop(ServerInfoFrame.this, alwaysOnTop);
		}
	}

	
	private class CloseAction extends AbstractAction {
		public CloseAction() {
			super(Res.getString("console.menu.file.close")); //$NON-NLS-1$
			// Alt+F4 is bound as the accelerator for this action.
			putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK));
		}
		/** @see AbstractAction */
		public void actionPerformed(ActionEvent e) {
			// Only this window is disposed; the server keeps running.
			dispose();
		}
	};

	
	private class ServerExitAction extends AbstractAction {
		/**
		 * Constructor.
		 */
		public ServerExitAction() {
			super(Res.getString("console.menu.file.exit")); //$NON-NLS-1$
		}

		/** @see AbstractAction */
		public void actionPerformed(ActionEvent e) {
			String message = Res.getString("console.menu.file.exit.dlg.message");
			String title = Res.getString("console.menu.file.exit.dlg.title");
			// Only an explicit Yes shuts the server down with status 0; No or closing the dialog
			// does nothing.
			int result = JOptionPane.showConfirmDialog(ServerInfoFrame.this, message, title, JOptionPane.YES_NO_OPTION);
			if (result == JOptionPane.YES_OPTION) {
				Server.shutdownServer(0);
			}
		}
	}

	
	private class SetSpeedAction extends AbstractAction {

		private int period;

		/**
		 * Constructor.
		 */
		public SetSpeedAction(String name, int period) {
			super(name);
			this.period = period;
		}

		/** @see AbstractAction */
		public void actionPerformed(ActionEvent event) {
			// The period is stored before the restart so the new task uses it; the refresh rate
			// still changes even when no statistics monitor is registered.
			updatePeriod = period;
			try {
				IStatisticsMonitor mon = (IStatisticsMonitor)ModuleRegistry.lookup("StatisticsMonitor");
				mon.setPollingInterval(period);
			}
			catch (NoSuchModuleException e) {
				log.info("No Statistics available - Module 'StatisticsMonitor' not registered");
			}
			restartUpdateTimer();
		}
	}

}

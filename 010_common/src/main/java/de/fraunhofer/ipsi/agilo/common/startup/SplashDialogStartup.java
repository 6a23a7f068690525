package de.fraunhofer.ipsi.agilo.common.startup;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.util.CountDownLatch;

import javax.swing.SwingUtilities;

/**
 * Displays a splash dialog during startup showing information about the
 * currently running  {@link de.fraunhofer.ipsi.agilo.common.startup.Startup}.
 * 
 * <p> 
 * /---------------------\
 * |  Starting up ...    |
 * | xxxxxxxxxxxxxxxx... |
 * \---------------------/
 * </p>
 */
public class SplashDialogStartup extends LogStartup {
private static final ILogger log = LogFactory.getLogger(SplashDialogStartup.class);
	private String title;
	private ISplashDialog splashDialog;
	private Thread dialogThread;
	/**
	 * Create a new SplashDialogStartup.
	 * 
	 * @param title the title of the splash dialog.
	 */
	public SplashDialogStartup(final String title) {
		this.title = title;
		// This overridable hook runs inside the constructor, so subclass fields are not yet
		// initialised when createSplashDialog executes.
		this.splashDialog = createSplashDialog(title);
		Assert.isTrue(splashDialog!=null);
	}
	/**
	 * Create a new SplashDialogStartup with a custom splash dialog.
	 * 
	 * @param title the title used if a default dialog has to be created.
	 * @param splashDialog the dialog to use for feedback.
	 */
	public SplashDialogStartup(String title, ISplashDialog splashDialog) {
		this.title = title;
		this.splashDialog = splashDialog;
	}
	/**
	 * Hook method for subclasses to provide custom dialogs.
	 */
	protected ISplashDialog createSplashDialog(final String title) {
		return new SimpleSplashDialog(title);
	}
	/**
	 * @see LogStartup
	 */
	protected void update() {
		super.update();
		// Message and progress are read when the event thread runs this, not at the call, so they
		// may show a later state.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				splashDialog.setMessage(getMessage());
				splashDialog.setProgress(getCurrentValue());
			}
		});
	}
	/**
	 * {@inheritDoc}
	 */
	public void doStartup() throws Exception {
		// Only reachable when the second constructor was given a null dialog.
		if (splashDialog==null) {
			splashDialog = new SimpleSplashDialog(title);
		}
		final CountDownLatch latch = new CountDownLatch(1);
		dialogThread = new DialogThread(latch);
		// show the dialog on a separate thread
		dialogThread.start();
		// wait until the dialog has been shown
		latch.acquire();
	}
	private class DialogThread extends Thread {
		private CountDownLatch latch;
		public DialogThread(final CountDownLatch latch) {
			this.latch = latch;
			// As a daemon this thread never keeps the VM alive if doShutdown is not called.
			setDaemon(true);
		}
		public void run() {
			splashDialog.show();
			splashDialog.toFront();
			latch.release();
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public void doShutdown() {
		if(splashDialog!=null) {
			log.debug("Cleaning up SplashDialog");
			// Hiding and disposing are queued to the event thread, so splashDialog is still set
			// when this method returns.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					splashDialog.hide();
					splashDialog.dispose();
					splashDialog=null;
				}
			});
		}
		if(dialogThread!=null) {
			log.debug("Cleaning up DialogThread");
			dialogThread.interrupt();
			try {
				dialogThread.join();
			} catch (InterruptedException e) {
				log.debug("Thread interrupted while waiting for DialogThread to die", e);
			} finally {
				dialogThread = null;
			}
		}
	}
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return "StartupFeedback";
	}
}

/*
 * Runs a SplashDialogStartup as a server module that also reports startup feedback. Progress
 * queries, progress updates, startup and shutdown are all forwarded unchanged to one delegate
 * built in the constructor.
 */
package de.fraunhofer.ipsi.fenvenix.server.startup;

import de.fraunhofer.ipsi.agilo.common.startup.ISplashDialog;
import de.fraunhofer.ipsi.agilo.common.startup.IStartupFeedback;
import de.fraunhofer.ipsi.agilo.common.startup.SplashDialogStartup;
import de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule;

/**
 * {@link SplashDialogStartup} as server module
 */
public class SplashDialogStartupPlugin extends AbstractServerModule implements IStartupFeedback {
	/**
	 * Assigned once by either constructor and never replaced, so every call goes to the same
	 * splash startup instance.
	 */
	private SplashDialogStartup delegate;

	/**
	 * @param title
	 */
	public SplashDialogStartupPlugin(String title) {
		super();
		this.delegate = new SplashDialogStartup(title);
	}

	/**
	 * @param title
	 * @param splashDialog
	 */
	public SplashDialogStartupPlugin(String title, ISplashDialog splashDialog) {
		super();
		this.delegate = new SplashDialogStartup(title, splashDialog);
	}

	/** {@inheritDoc} */
	public int getMaxValue() {
		return this.delegate.getMaxValue();
	}

	/** {@inheritDoc} */
	public int getCurrentValue() {
		return this.delegate.getCurrentValue();
	}

	/** {@inheritDoc} */
	public String getMessage() {
		return this.delegate.getMessage();
	}

	/** {@inheritDoc} */
	public void setProgressAndMessage(int addedValue, String message) {
		// The added value and message are passed through untouched, so any range checks or
		// accumulation happen in the delegate.
		this.delegate.setProgressAndMessage(addedValue, message);
	}

	/**
	 * Create a SplashDialog
	 * 
	 * @throws Exception
	 */
	@Override
	public void doStartup() throws Exception {
		// Any exception from the delegate's startup propagates unchanged to the module's caller.
		this.delegate.doStartup();
	}

	/** {@inheritDoc} */
	@Override
	public void doShutdown() {
		this.delegate.doShutdown();
	}
}

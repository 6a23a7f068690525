/*
 * Lets a SplashDialogStartup be registered as a client module and serve as startup feedback. Every
 * progress query, progress update, startup and shutdown call is passed on to that single delegate.
 * Either constructor creates the delegate, and one of them takes a caller-supplied splash dialog.
 */
package de.fraunhofer.ipsi.agilo.client.startup;

import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.client.module.IClientModule;
import de.fraunhofer.ipsi.agilo.common.message.filter.Filters;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.startup.ISplashDialog;
import de.fraunhofer.ipsi.agilo.common.startup.IStartupFeedback;
import de.fraunhofer.ipsi.agilo.common.startup.SplashDialogStartup;

public class SplashDialogStartupPlugin extends AbstractClientModule
												implements IStartupFeedback, IClientModule {

	/**
	 * Only the constructors assign this, so every forwarding method works on a non-null delegate.
	 */
	private SplashDialogStartup delegate;

	public SplashDialogStartupPlugin(String title) {
		delegate = new SplashDialogStartup(title);
	}

	public SplashDialogStartupPlugin(String title, ISplashDialog splashDialog) {
		delegate = new SplashDialogStartup(title, splashDialog);
	}

	protected IMessageFilter createMessageFilter() {
		return Filters.NONE_FILTER;
	}

	public int getMaxValue() {
		return delegate.getMaxValue();
	}

	public int getCurrentValue() {
		return delegate.getCurrentValue();
	}

	public String getMessage() {
		return delegate.getMessage();
	}

	public void setProgressAndMessage(int addedValue, String message) {
		delegate.setProgressAndMessage(addedValue, message);
	}

	public void doStartup() throws Exception {
		delegate.doStartup();
	}

	public void doShutdown() {
		delegate.doShutdown();
	}

}

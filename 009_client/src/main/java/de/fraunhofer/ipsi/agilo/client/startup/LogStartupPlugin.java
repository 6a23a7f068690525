package de.fraunhofer.ipsi.agilo.client.startup;

import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.common.message.filter.Filters;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.startup.IStartupFeedback;
import de.fraunhofer.ipsi.agilo.common.startup.LogStartup;

/**
 * Exposes the startup feedback of a LogStartup it creates itself, so it can be plugged in as a
 * client module. It is the startup feedback of clients without a GUI.
 */
public class LogStartupPlugin extends AbstractClientModule implements IStartupFeedback {

	private LogStartup delegate = new LogStartup();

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
}

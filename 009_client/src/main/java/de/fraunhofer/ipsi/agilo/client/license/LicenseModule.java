package de.fraunhofer.ipsi.agilo.client.license;

import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.common.license.LicenseInvalidMessage;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;

/**
 * Receives the server's notice that its licence is not valid.
 */
public class LicenseModule extends AbstractClientModule {

	private final static ILogger log = LogFactory.getLogger(LicenseModule.class);

	protected IMessageFilter createMessageFilter() {
		return new MessageTypeFilter(LicenseInvalidMessage.class);
	}

	public void messageReceived(IMessage message) {
		licenseInvalid(((LicenseInvalidMessage) message).getReason());
	}

	/**
	 * Only logs the reason. Subclasses call this first and then tell the user.
	 */
	protected void licenseInvalid(String reason) {
		log.fatal("License of the server is not valid: " + reason);
	}
}

/*
 * Answers ModuleInfoRequest messages on the server: createMessageFilter selects that message type,
 * and messageReceived looks the named module up in ModuleRegistry and copies its public properties
 * into a new ModuleInfo. A ModuleInfoResponse is sent back either way; when the module is not
 * registered it carries no info, which the client side turns into NoSuchServerModuleException.
 */
package de.fraunhofer.ipsi.agilo.info.server;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.message.filter.MessageTypeFilter;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.info.common.ModuleInfo;
import de.fraunhofer.ipsi.agilo.info.common.ModuleInfoRequest;
import de.fraunhofer.ipsi.agilo.info.common.ModuleInfoResponse;
import de.fraunhofer.ipsi.agilo.server.module.AbstractMessageModule;
import de.fraunhofer.ipsi.agilo.server.module.IServerModule;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;

import java.util.Iterator;
import java.util.Map;

/**
 * A server module that returns information about modules registered on the server.
 */
public class DefaultInfoModule extends AbstractMessageModule implements IInfoModule {
	
	private static final ILogger log = LogFactory.getLogger(DefaultInfoModule.class);

	protected IMessageFilter createMessageFilter() {
		return new MessageTypeFilter(ModuleInfoRequest.class);
	}

	public void messageReceived(final IMessage message) {
		// Relies on the type filter above; the casts below need it.
		Assert.isTrue(message instanceof ModuleInfoRequest);
		log.debug("Received ModuleInfo request: " + message);
		
		final String moduleName = ((ModuleInfoRequest)message).getModuleName();
		final ModuleInfoResponse response = new ModuleInfoResponse();
		
		try {
			final IServerModule module = ModuleRegistry.lookup(moduleName);
			// Built only after the lookup succeeds, so an unregistered name leaves the response's
			// info null.
			final ModuleInfo moduleInfo = new ModuleInfo(moduleName);
			final Map properties = module.getPublicProperties();
			addProperties(moduleInfo, properties);
			response.setModuleInfo(moduleInfo);
		} catch (NoSuchModuleException e) {
			// Module is not registered
			log.warn("Requested information about module " + moduleName + " but module is not registered");
		}
		
		// Sent outside the try, so the requester waiting on the synchronous request gets a reply
		// even when the module is unknown.
		sendResponse(response, (ModuleInfoRequest)message);
	}

	/**
	 * Copies each key and its value one by one into the ModuleInfo's own table.
	 */
	private void addProperties(final ModuleInfo moduleInfo, final Map properties) {
		final Iterator keyIt = properties.keySet().iterator();
		while (keyIt.hasNext()) {
			final Object key = keyIt.next();
			moduleInfo.addProperty(key, properties.get(key));
		}
	}
	
}

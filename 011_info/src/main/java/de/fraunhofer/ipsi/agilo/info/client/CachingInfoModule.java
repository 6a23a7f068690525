package de.fraunhofer.ipsi.agilo.info.client;

import de.fraunhofer.ipsi.agilo.client.module.AbstractClientModule;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.message.IRequestResponseMessage;
import de.fraunhofer.ipsi.agilo.common.message.filter.Filters;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.info.common.ModuleInfo;
import de.fraunhofer.ipsi.agilo.info.common.ModuleInfoRequest;
import de.fraunhofer.ipsi.agilo.info.common.ModuleInfoResponse;

import java.util.HashMap;
import java.util.Map;

/**
* 
* CachingInfoModule caches modulInfos
* 
*/
public class CachingInfoModule extends AbstractClientModule implements IInfoModule {
	
	private static final ILogger log = LogFactory.getLogger(CachingInfoModule.class);
	
	/**
	 * Entries are only added, never removed, so a module's properties are fetched at most once for
	 * the life of this module.
	 */
	private Map /* moduleName -> ModuleInfo */ moduleInfos = new HashMap();
	
	protected IMessageFilter createMessageFilter() {
		return Filters.NONE_FILTER;
	}
	
	/**
	 * Retrieves the properties for the requested module. The first request
	 * for {@link ModuleInfo} is sent to the server. The info is cached so that each following
	 * requests results in a local lookup. Therefore properties retrieved once remain static 
	 * 
	 */
	public Map getProperties(final String moduleName) throws NoSuchServerModuleException {
		ModuleInfo moduleInfo = (ModuleInfo) moduleInfos.get(moduleName);
		
		if (moduleInfo == null) {
			log.info("Fetching information about server module: " + moduleName);
			// A failed fetch throws before the put, so unknown modules are never cached and are
			// asked for again on every call.
			moduleInfo = fetchModuleInfo(moduleName);
			moduleInfos.put(moduleName, moduleInfo);
		}
		
		return moduleInfo.getProperties();
	}
	
	private ModuleInfo fetchModuleInfo(final String moduleName) throws NoSuchServerModuleException {
		/* Ask server for moduleInfo */
		final ModuleInfoRequest request = new ModuleInfoRequest(moduleName);
		
		IRequestResponseMessage response;
		
		try {
			// An interrupted wait is reported the same way as an unknown module.
			response = getConnection().sendRequestAndWait(request);
		} catch (InterruptedException e) {
			throw new NoSuchServerModuleException(moduleName);
		}
		
		// Any other reply type, including a null reply, is taken to mean the module is unknown.
		if (!(response instanceof ModuleInfoResponse)) {
			throw new NoSuchServerModuleException(moduleName);
		}
		
		final ModuleInfo moduleInfo = ((ModuleInfoResponse)response).getModuleInfo();
		
		// The server leaves the info unset when the module is not registered.
		if (moduleInfo == null) {
			throw new NoSuchServerModuleException(moduleName);
		}
		
		return moduleInfo;
	}
	
}

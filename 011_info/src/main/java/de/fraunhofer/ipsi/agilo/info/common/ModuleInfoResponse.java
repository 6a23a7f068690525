/*
 * Reply message carrying one ModuleInfo to the requester, or none when the server found no module
 * by the requested name.
 */
package de.fraunhofer.ipsi.agilo.info.common;

import de.fraunhofer.ipsi.agilo.common.message.SynchronousMessage;

/**
* 
* Contains the resolved {@link ModuleInfo} for one
* {@link ModuleInfoRequest}
* 
*/
public class ModuleInfoResponse extends SynchronousMessage {
	
	private static final long serialVersionUID = -4831134276400346367L;
	private ModuleInfo moduleInfo;
	
	public ModuleInfoResponse() {
	}
	
	public ModuleInfo getModuleInfo() {
		return moduleInfo;
	}
	public void setModuleInfo(final ModuleInfo moduleInfo) {
		this.moduleInfo = moduleInfo;
	}
	
	protected String toStringExtra() {
		// String.valueOf prints null instead of throwing when no info was set.
		return String.valueOf(moduleInfo);
	}
	
}

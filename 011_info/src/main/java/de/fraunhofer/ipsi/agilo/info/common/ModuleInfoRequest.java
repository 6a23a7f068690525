/*
 * Carries one module name in a synchronous message that asks the server for that module's
 * information.
 */
package de.fraunhofer.ipsi.agilo.info.common;

import de.fraunhofer.ipsi.agilo.common.message.SynchronousMessage;

/**
* 
* Represents a request for a {@link ModuleInfo}.
* 
*/
public class ModuleInfoRequest extends SynchronousMessage {
	
	private static final long serialVersionUID = -4894522962261912329L;
	private String moduleName;
	
	public ModuleInfoRequest(final String moduleName) {
		// Only null is rejected here; an empty name passes.
		if (moduleName == null) throw new IllegalArgumentException("Module name must not be null");
		this.moduleName = moduleName;
	}
	
	public String getModuleName() {
		return moduleName;
	}
	
}

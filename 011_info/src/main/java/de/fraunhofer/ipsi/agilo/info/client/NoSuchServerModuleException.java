package de.fraunhofer.ipsi.agilo.info.client;

/**
 * This exception is thrown by a {@link IInfoModule} when a request for {@link ModuleInfo} of
 * an unknown module is sent
 * 
 */
public class NoSuchServerModuleException extends RuntimeException {

	/**
	 * Unchecked, and also thrown when the wait is interrupted or the reply is unusable.
	 */
	public NoSuchServerModuleException(final String moduleName) {
		super("No module registered on server: " + moduleName);
	}
	
}

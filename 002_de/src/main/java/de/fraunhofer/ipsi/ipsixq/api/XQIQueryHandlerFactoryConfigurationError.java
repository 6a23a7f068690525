package de.fraunhofer.ipsi.ipsixq.api;

/**
 * Thrown when a configured factory or manager class cannot be
 * loaded or instantiated.
 *
 */
public class XQIQueryHandlerFactoryConfigurationError extends Error
{
	/**
	 * Extends Error, so catch blocks for Exception do not intercept it.
	 */
	public XQIQueryHandlerFactoryConfigurationError(String message)
	{ super(message); }

	public XQIQueryHandlerFactoryConfigurationError(Throwable t)
	{ super(t); }
}

/*
 * Keeps an application's export handler class and creates a new handler from it on every
 * getExportHandler call.
 */
package de.fendedor.ipsi.concertchat.servlets.applications;

import de.fendedor.ipsi.concertchat.model.server.IExportHandler;

/**
 * Abstract application
 */
public abstract class AbstractApplication implements IApplication
{

	private Class exportHandlerClass;
	
	public AbstractApplication(Class exportHandlerClass)
	{
		this.exportHandlerClass = exportHandlerClass;
	}
	
	public IExportHandler getExportHandler()
	{
		IExportHandler exportHandler = null;
		try {
			// newInstance needs an accessible no-argument constructor. Its checked failures are
			// wrapped in RuntimeException, and a class that is not an IExportHandler fails with
			// ClassCastException.
			exportHandler = (IExportHandler)exportHandlerClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException("Cannot instantiate export handler " + exportHandlerClass, e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Cannot access export handler " + exportHandlerClass, e);
		}
		return exportHandler;
	}

}

/*
 * Lazily created single registry of chat applications, filled when the instance is built from
 * concertChat_applications.properties. Each key there is the application class name used for
 * lookup, and each value names the implementation that ImplementationsFactory instantiates as an
 * IApplication. The static helpers find a channel's stored application class in this registry and
 * ask that application for parameters built from the channel's room description. They then render
 * those parameters as applet PARAM tags or as webstart property elements.
 */
package de.fendedor.ipsi.concertchat.model.server;

import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.PersistencyManager;
import de.fendedor.ipsi.concertchat.servlets.applications.IApplication;
import de.fendedor.ipsi.framework.ImplementationsFactory;
import de.fendedor.ipsi.utils.Log;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class ApplicationManager {



	public static ApplicationManager getManager() {
		// The instance is created on the first call; its constructor runs init, so the properties
		// file is read once per instance.
		if (manager == null) {
			manager = new ApplicationManager();
		}
		return manager;
	}

	
	protected ApplicationManager() {
		init();
	}
	
	
	protected void init() {
		Properties properties = loadProperties();
		Enumeration enumeration = properties.propertyNames();
		
		while (enumeration.hasMoreElements()) {
			String applicationClassName = (String) enumeration.nextElement();
			String definitionClassName = properties.getProperty(applicationClassName);
		
			try {
				// An entry whose class cannot be created or cast is logged at debug level and
				// skipped, so the remaining entries still register. Registration order follows the
				// Properties enumeration, which is unordered.
				IApplication application = (IApplication) ImplementationsFactory.createObject(definitionClassName);
				registerApplication(applicationClassName, application);
			} catch (Exception e) {
				Log.debug(e.getMessage(), e);
			}
		}
	}

	
	private Properties loadProperties() {
		Properties properties = SystemProperties.loadNewProperties("concertChat_applications.properties");
		
		// A null result is replaced by an empty Properties, so init then registers nothing instead
		// of failing.
		if (properties == null) {
			properties = new Properties();
		}
		return properties;
	}


	public void registerApplication(String applicationClass, IApplication application) {
		Log.debug("Registered: " +applicationClass +", " +application.getClass().getName());
		// Registering the same name again replaces the map entry but appends the name to the list
		// a second time.
		handlerMap.put(applicationClass, application);
		allApplicationNames.add(applicationClass);
	}


	public ArrayList getAllApplicationNames() {
		// Returns the live list rather than a copy.
		return allApplicationNames;
	}
	public IApplication getApplication(String applicationClass) {
		// Returns null for a name that was never registered.
		return (IApplication) handlerMap.get(applicationClass);
	}
	
	
	public static String getAppletPropertiesCoding(String channelID) {
		Properties parameters = getParameterProperties(channelID);
		Enumeration enumeration = parameters.propertyNames();
		StringBuffer extraParametersBuffer = new StringBuffer();
		
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			String value = parameters.getProperty(key);
			// (char)34 is a double quote, so key color with value red yields NAME="color" and
			// VALUE="red"/> on tab-indented lines.
			extraParametersBuffer.append("\n\t\t\t<PARAM \tNAME=");
			extraParametersBuffer.append((char)34).append(key).append((char)34);
			extraParametersBuffer.append("\n\t\t\t\tVALUE=");
			extraParametersBuffer.append((char)34).append(value).append((char)34).append("/>");
		}
		return extraParametersBuffer.toString();
	}

	public static String getWebstartPropertiesCoding(String channelID) {
		Properties parameters = getParameterProperties(channelID);
		Enumeration enumeration = parameters.propertyNames();
		StringBuffer extraParametersBuffer = new StringBuffer();
		
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			String value = parameters.getProperty(key);
			extraParametersBuffer.append("\n<property name=");
			// (char)10 puts value= on its own line, giving '<property name="color"' and then
			// 'value="red"/>'.
			extraParametersBuffer.append((char)34).append(key).append((char)34).append((char)10);
			extraParametersBuffer.append("value=");
			extraParametersBuffer.append((char)34).append(value).append((char)34).append("/>");
		}
		return extraParametersBuffer.toString();
	}

	private static Properties getParameterProperties(String channelID) {
		IChannelStorage storage = PersistencyManager.getPersistencyManager().getChannelStorage(channelID);
		IRoomDescription description = storage.getDescription();
		
		String appClass = storage.getApplicationClassName();
		IApplication chatApplication = getManager().getApplication(appClass);
		return chatApplication.getParameters(description);
	}


	/**
	 * Field initializers run before the constructor body, so these collections already exist when
	 * init registers applications, even though they are declared last.
	 */
	private HashMap handlerMap = new HashMap();
	private ArrayList allApplicationNames = new ArrayList();
	private static ApplicationManager manager = null;

}

package de.fendedor.ipsi.concertchat.servlets.applications;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;
import de.fendedor.ipsi.concertchat.persistency.server.PersistencyManager;
import de.fendedor.ipsi.concertchat.servlets.applications.export.AbstractHTMLExport;
import de.fendedor.ipsi.utils.ResBundle;
import de.fendedor.ipsi.utils.StringUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Properties;

/**
 * Default application for chats without specific functionalities.
 */
public class DefaultApplication extends AbstractApplication 
{
	
	private String applicationClassName;
	
	public DefaultApplication(String applicationClassName, Class exportHandlerClass)
	{
		super(exportHandlerClass);
		this.applicationClassName = applicationClassName;
	}

	public String getCreateHTMLSnippet(String contextPath, String newRoomServletURL)
	{
		StringBuffer b = new StringBuffer();
		b.append("<form name=\"newRoom\"  method=POST action=\"").append(newRoomServletURL).append("\">\n");
		b.append("<b>").append(loadString("createroom.title")).append("</b><br>\n");
		b.append(loadString("createroom.roomname")).append(" ");
		b.append("<input name=\"").append("channelID").append('"');
		b.append(" size=\"20\" maxlength=\"20\" type=\"text\"/> <br>\n");
		b.append(loadString("createroom.description")).append(" <input name=\"").append(IApplication.SHORT_DESCRIPTION).append('"');
		b.append(" size=\"20\" maxlength=\"60\" type=\"text\"/>");
		appendFurtherParameterSnippet(b); // Add additional parameter snippet
		b.append("<input TYPE=\"submit\" name=\"CMD\" value=\"").append(loadString("createroom.submit")).append("\"/>");
		b.append("<input TYPE=\"hidden\" ");
		b.append("name=\"").append("application").append("\" ");
		b.append("value=\"").append(applicationClassName).append("\"/>");
		b.append("</form>");
		return b.toString();
	}
	
	
	/**
	 * Additional parameter can be added in the create room HTML snippet. Usefull
	 * when inheriting from this class.
	 * @param buffer StringBuffer
	 */
	protected void appendFurtherParameterSnippet(StringBuffer buffer)
	{
		// empty, since the default application does not use any of those parameter		
	}
	
	/**
	 * Create chat room
	 * @param parametersMap Parameters from an HTTP request. Keys are strings,
	 * values are String arrays.
	 */
	public void createRoom(Map parametersMap)
	{
		String channelID = getParameter(parametersMap, "channelID");
				
		IRoomDescription description = createRoomDescription(parametersMap);
		
		PersistencyManager.getPersistencyManager().getPersistencyBackend().createChannelStorage(
			channelID, description, applicationClassName);
	}
	
	/**
	 * Get a parameter from the given map.
	 * @param parameterMap Parameter map coming from an HTTP request. Keys are
	 * Strings, the values are String arrays.
	 * @param key Key to get the parameter for
	 * @return The parameter with that key
	 */
	protected static String getParameter(Map parameterMap, String key)
	{
		String[] values = getParameters(parameterMap, key);
		if(values != null && values.length >= 1)
		{
			return values[0];
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Return parameters for the given key
	 * @param parameterMap Parameter map coming from an HTTP request. Keys are
	 * Strings, the values are String arrays.
	 * @param key Key to get the parameters for
	 * @return The parameters mapped to that key
	 */
	protected static String[] getParameters(Map parameterMap, String key)
	{
		return (String[]) parameterMap.get(key);
	}
	
	/**
	 * Create an IRoomDescription out of further parameters in the parameters map.
	 * Can be overridden by subclasses for specific room implementations.
	 * @param parametersMap Map containing the parameters, keys are strings.
	 */
	public IRoomDescription createRoomDescription(Map parametersMap)
	{
		return new DefaultDescription(getParameter(parametersMap, IApplication.SHORT_DESCRIPTION));
	}
	
	/**
	 * Get application class name
	 * @return String
	 */
	public String getApplicationClassName()
	{
		return applicationClassName;
	}

	public String getEnterHTMLSnippet(String contextPath, IRoomDescription description, String channelID)
	{
		String enterFromBundle = loadString("enter");
		String parameters = createParameterString(channelID, description);
		String webstart = "<a href=\""+contextPath+"/webstart.jsp?" + AbstractHTMLExport.escapeHtml(parameters)+"\">Java Web Start</a>";
		enterFromBundle = StringUtilities.replacePlaceholder(enterFromBundle, 'w', webstart);
		return enterFromBundle;
	}

	protected static String loadString(String key)
	{
		return ResBundle.getString("de.fendedor.ipsi.concertchat.servlets.applications.res.pages", key);
	}
	
	/**
	 * Create a parameter string for Java Web Start  with the application
	 * parameters.
	 * @param channelID Parameter channel ID
	 * @param description The channel's description
	 * @return A parameter string (URI) for Java Web Start launches
	 */
	protected String createParameterString(String channelID, IRoomDescription description)
	{
		String parameters;
		try
		{
			parameters = "channelID="+URLEncoder.encode(channelID, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e.getMessage());
		}
		return parameters;
	}

	public Properties getParameters(IRoomDescription description)
	{
		Properties properties = new Properties();
		properties.setProperty("application", applicationClassName);
		return properties;
	}

}

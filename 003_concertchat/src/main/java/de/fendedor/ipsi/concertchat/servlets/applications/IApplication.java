package de.fendedor.ipsi.concertchat.servlets.applications;

import de.fendedor.ipsi.concertchat.model.server.IExportHandler;
import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;

import java.util.Map;
import java.util.Properties;

/**
 * Interface for applications. Possibly a specific implementation is needed to
 * create specific IRoomDescriptions, although only
 * the base functionality will be shown on the server side. This is the case, 
 * since the application (user) descriptions are created on the client side
 * automatically. Usually, only the application name is necessary for creating
 * the users implementation, so no further downcasting is necessary as soon as a
 * more general approach of the room description is used (implementation of
 * full get-methods).
 */
public interface IApplication
{
	
	/** Short description: "getShortDescription" /"shortDesc" */
	public static final String SHORT_DESCRIPTION = "shortDesc";

	/**
	 * Get the HTML snippet for entering the chat room with this specific
	 * implementation.
	 * @return HTML code for entering the chat
	 * @param contextPath The context root as defined in the application's web.xml
	 * @param description Description of the channel
	 * @param channelID The channel ID
	 */
	public String getEnterHTMLSnippet(String contextPath, IRoomDescription description, String channelID);

	/**
	 * Get the HTML snippet for creating a new channel for this application.
	 * @param contextPath The context root as defined in the application's web.xml
	 * @param newRoomServletURL The URL that the form should target
	 * @return HTML Code for creating a new room
	 */
	public String getCreateHTMLSnippet(String contextPath, String newRoomServletURL);

	/**
	 * Create a new room with parameters from the given parameter map. This
	 * request should contain the parameters entered in the create room form.
	 * @param parameters Map containing the parameter for the request. Keys are
	 * Strings, the values are String arrays.
	 */
	public void createRoom(Map parameters);
	
	/**
	 * Get export handler on server side for the message model.
	 * @return IExportHandler
	 */
	public IExportHandler getExportHandler();

	/**
	 * Create parameters out of the given description for this specific
	 * application that has been provided when entering/ creating a room.
	 * @param description IRoomDescription
	 * @return Properties containing the parameters
	 */
	public Properties getParameters(IRoomDescription description);
	
}

/*
 * Holds a room's short description, restricted flag and allowed-user list. Only the constructors
 * set these values.
 */
package de.fendedor.ipsi.concertchat.servlets.applications;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Default room description.
 */
public class DefaultDescription implements IRoomDescription
{

	private String shortDesc;
	
	private boolean restricted;
	
	private ArrayList allowedUsers;
	
	/**
	 * allowedUsers stays null here, so getAllowedUsers returns null for rooms built with this
	 * constructor.
	 */
	public DefaultDescription(String shortDesc)
	{
		this.shortDesc = shortDesc;
		this.restricted = false;
		this.allowedUsers = null;
	}
	
	public DefaultDescription(String shortDesc, boolean restricted, ArrayList allowedUsers)
	{
		this.shortDesc = shortDesc;
		this.restricted = restricted;
		this.allowedUsers = allowedUsers;
	}
	
	public String getShortDescription()
	{
		return shortDesc;
	}

	public boolean isRestricted()
	{
		return restricted;
	}

	/**
	 * Returns true for every handle without checking restricted or allowedUsers.
	 */
	public boolean hasAccess(String loginHandle)
	{
		return true;
	}

	public List getAllowedUsers()
	{
		return allowedUsers;
	}

}

/*
 * Serializable room description: short text, a restriction flag, per-user access checks, and
 * allowed users.
 */
package de.fendedor.ipsi.concertchat.model.server;

import java.io.Serializable;
import java.util.List;

public interface IRoomDescription extends Serializable {

	public String getShortDescription();

	public boolean isRestricted();
	
	public boolean hasAccess(String remoteUserID);

	public List getAllowedUsers();

}

/*
 * Reports the outcome of a kick-out request for one user and one channel: success says whether it
 * worked, and error carries the reason otherwise.
 */
package de.fendedor.ipsi.concertchat.framework.kickban;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * The server's answer to a KickOutMsg; error is null on success.
 */
public class KickOutAckMsg extends AbstractMessage
{

    private String bannedUser;

    private String channelID;

    private boolean success;

    private String error;

    /**
     * All four values are stored as given; bannedUser and channelID let the receiver match the
     * answer to its KickOutMsg.
     */
    public KickOutAckMsg(String bannedUser, String channelID, boolean success, String error)
    {
        this.bannedUser = bannedUser;
        this.channelID = channelID;
        this.success = success;
        this.error = error;
    }

    public String getBannedUser()
    {
        return bannedUser;
    }

    public String getChannelID()
    {
        return channelID;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public String getError()
    {
        return error;
    }
}

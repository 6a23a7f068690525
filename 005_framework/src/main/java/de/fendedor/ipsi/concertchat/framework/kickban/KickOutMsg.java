/*
 * Names the requesting user, the user to remove and the channel; the three values are fixed at
 * construction, as there are no setters.
 */
package de.fendedor.ipsi.concertchat.framework.kickban;

import de.fraunhofer.ipsi.agilo.common.message.AbstractMessage;

/**
 * A user asks to kick another user out of a channel.
 */
public class KickOutMsg extends AbstractMessage
{

    /**
     * The user asking for the kick, as opposed to bannedUser, the user to be removed.
     */
    private String banningUser;

    private String bannedUser;

    private String channelID;

    public KickOutMsg(String banningUser, String bannedUser, String channelID)
    {
        this.banningUser = banningUser;
        this.bannedUser = bannedUser;
        this.channelID = channelID;
    }

    public String getBanningUser()
    {
        return banningUser;
    }

    public String getBannedUser()
    {
        return bannedUser;
    }

    public String getChannelID()
    {
        return channelID;
    }
}

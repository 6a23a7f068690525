package de.fendedor.ipsi.concertchat.framework;

/**
 * Told when a session was joined.
 */
public interface ISessionJoinObserver
{

    public void sessionJoined(IPersistentSession session, String channelID);
}

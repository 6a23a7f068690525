package de.fendedor.ipsi.concertchat.framework;

/**
 * Told when a session was joined, or with a null session when the server refused the join.
 */
public interface ISessionJoinObserver
{

    public void sessionJoined(IPersistentSession session, String channelID);
}

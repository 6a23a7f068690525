package de.fendedor.ipsi.concertchat.framework;

/**
 * Told the outcome of a login.
 */
public interface ILoginObserver
{

    public void loggedIn(LoginEvent e);
}

package de.fraunhofer.ipsi.agilo.server.sender;

/**
 * Exception which is thrown when it turns out that a connection which should have
 * tracked by the ClientRegistry does not control the connection anymore.
 * 
 */
public class NoSuchConnectionException extends RuntimeException {

	/**
	 * Extends RuntimeException, so the throws clauses on registry methods do not force callers to
	 * catch it.
	 */
	private String connectionID;

	public NoSuchConnectionException(String connectionID) {
		super("No such connection: " + connectionID);
		this.connectionID = connectionID;
	}

	public String getConnectionID() {
		return connectionID;
	}

}

/*
 * Process exit codes for the server: zero means a clean shutdown, and each nonzero value names one
 * kind of startup failure.
 */
package de.fraunhofer.ipsi.agilo.server.main;

public interface IExitCodes {

	public static final int SHUTDOWN_CLEAN = 0;
	public static final int STARTUP_CONNECTIONHANDLER_FAILED = 1;
	public static final int STARTUP_LICENSE_FILE_NOT_FOUND = 2;
	public static final int STARTUP_LICENSE_FILE_IO_ERROR = 3;
	public static final int STARTUP_MESSAGEHANDLER_FAILED = 4;
	public static final int STARTUP_LICENSE_INVALID = 5;
	public static final int STARTUP_LICENSE_OTHER = 6;
	public static final int STARTUP_FAILED = 7;

}

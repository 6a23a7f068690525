/*
 * Stand-in for the com.jeans.trayicon library (no registry serves it): a small working
 * replacement over java.awt.SystemTray with only the members this project calls.
 */
package com.jeans.trayicon;

/**
 * Raised when the tray icon cannot be created or used.
 */
public class TrayIconException extends Exception {

	public TrayIconException(String message) {
		super(message);
	}
}

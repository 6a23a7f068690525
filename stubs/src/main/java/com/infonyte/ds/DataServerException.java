/*
 * Stand-in for the Infonyte PDOM library (no registry serves it): a small working replacement
 * with only the members this project calls.
 */
package com.infonyte.ds;

/**
 * Raised when a data server cannot read or write its storage.
 */
public class DataServerException extends Exception {

	public DataServerException(String message, Throwable cause) {
		super(message, cause);
	}
}

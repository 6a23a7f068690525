/*
 * Stand-in for the Infonyte PDOM library (no registry serves it): a small working replacement
 * with only the members this project calls.
 */
package com.infonyte.ds;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The storage a PDOM is read from and written to.
 */
public abstract class DataServerFactory {

	public abstract InputStream openInput(File file) throws DataServerException;

	public abstract OutputStream openOutput(File file) throws DataServerException;
}

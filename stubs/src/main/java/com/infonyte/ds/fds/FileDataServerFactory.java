/*
 * Stand-in for the Infonyte PDOM library (no registry serves it): a small working replacement
 * with only the members this project calls.
 */
package com.infonyte.ds.fds;

import com.infonyte.ds.DataServerException;
import com.infonyte.ds.DataServerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps each PDOM in a file of its own.
 */
public class FileDataServerFactory extends DataServerFactory {

	public InputStream openInput(File file) throws DataServerException {
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			throw new DataServerException("Cannot open " + file, e);
		}
	}

	public OutputStream openOutput(File file) throws DataServerException {
		try {
			return new FileOutputStream(file);
		} catch (IOException e) {
			throw new DataServerException("Cannot write " + file, e);
		}
	}
}

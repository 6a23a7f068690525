/*
 * Stand-in for the Infonyte PDOM library (no registry serves it): a small working replacement
 * with only the members this project calls.
 */
package com.infonyte.pdom.collection;

import com.infonyte.ds.DataServerException;

import java.io.File;

/**
 * Opens PDOM collections.
 */
public class PDOMCollectionFactory {

	public PDOMCollection open(File dir) throws DataServerException {
		return new PDOMCollection(dir);
	}
}

/*
 * Stand-in for the Infonyte PDOM library (no registry serves it): a small working replacement
 * with only the members this project calls.
 */
package com.infonyte.pdom;

import com.infonyte.ds.DataServerException;
import com.infonyte.ds.DataServerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Opens and creates PDOMs in the storage of a data server factory. A URI is a file path or a
 * file: URI.
 */
public class PDOMFactory {

	private final DataServerFactory storage;

	public PDOMFactory(DataServerFactory storage) {
		this.storage = storage;
	}

	public PDOM open(File file) throws DataServerException {
		InputStream in = storage.openInput(file);
		try {
			DOMParser parser = new DOMParser();
			parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
					PDocument.class.getName());
			parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
			parser.setFeature("http://apache.org/xml/features/create-cdata-nodes", false);
			InputSource source = new InputSource(in);
			source.setSystemId(file.toURI().toString());
			parser.parse(source);
			in.close();
			PDocument document = (PDocument) parser.getDocument();
			document.number(document);
			return new PDOM(storage, file, document);
		} catch (SAXException | IOException e) {
			throw new DataServerException("Cannot read " + file, e);
		}
	}

	public PDOM openFromURI(String uri) throws DataServerException {
		return open(toFile(uri));
	}

	/**
	 * A new, empty PDOM; its file is written on commit.
	 */
	public PDOM createFromURI(String uri) {
		return new PDOM(storage, toFile(uri), new PDocument());
	}

	private static File toFile(String uri) {
		return uri.startsWith("file:") ? new File(URI.create(uri)) : new File(uri);
	}
}

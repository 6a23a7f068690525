/*
 * Stand-in for the Infonyte PDOM library (no registry serves it): a small working replacement
 * with only the members this project calls.
 */
package com.infonyte.pdom;

import com.infonyte.ds.DataServerException;
import com.infonyte.ds.DataServerFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A persistent DOM: a document kept in a file as UTF-8 XML. Changes reach the file on commit.
 */
public class PDOM {

	private final DataServerFactory storage;
	private final File file;
	private PDocument document;

	PDOM(DataServerFactory storage, File file, PDocument document) {
		this.storage = storage;
		this.file = file;
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}

	public Node getNode(long id) {
		return document.getNode(id);
	}

	/**
	 * The number of a node of a PDOM document; it stays the same while the PDOM is open.
	 */
	public static long getNodeId(Node node) {
		PDocument doc = (PDocument) (node instanceof PDocument ? node : node.getOwnerDocument());
		return doc.getNodeId(node);
	}

	/**
	 * Writes the document to its file.
	 */
	public void commit() throws DataServerException {
		OutputStream out = storage.openOutput(file);
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(out));
			out.close();
		} catch (TransformerException | IOException e) {
			throw new DataServerException("Cannot write " + file, e);
		}
	}

	/**
	 * Closes the PDOM; changes not committed are dropped.
	 */
	public void close() throws DataServerException {
		release();
	}

	public void release() {
		document = null;
	}
}

/*
 * Stand-in for the Infonyte PDOM library (no registry serves it): a small working replacement
 * with only the members this project calls.
 */
package com.infonyte.pdom.collection;

import com.infonyte.ds.DataServerException;
import com.infonyte.ds.fds.FileDataServerFactory;
import com.infonyte.pdom.PDOM;
import com.infonyte.pdom.PDOMFactory;
import com.infonyte.pdom.PDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A collection of PDOMs: a folder of ".pdom" files and the index file "indexes.properties"
 * (one line "name=element" or "name=element@attribute" per index). Documents are numbered in
 * name order; the indexes are built when the collection is opened.
 */
public class PDOMCollection {

	private static final String INDEX_FILE = "indexes.properties";

	private final Map<String, PDOM> pdoms = new LinkedHashMap<String, PDOM>();
	private final Map<String, Index> indexes = new HashMap<String, Index>();
	private final PDOMCollectionSource source;

	PDOMCollection(File dir) throws DataServerException {
		String[] names = dir.list();
		if (names == null) {
			throw new DataServerException("Not a PDOM collection: " + dir, null);
		}
		Arrays.sort(names);
		PDOMFactory factory = new PDOMFactory(new FileDataServerFactory());
		List<PDOM> documents = new ArrayList<PDOM>();
		for (String name : names) {
			if (name.endsWith(".pdom")) {
				PDOM pdom = factory.open(new File(dir, name));
				((PDocument) pdom.getDocument()).setPDOMCollectionId(documents.size());
				documents.add(pdom);
				pdoms.put(name, pdom);
			}
		}
		source = new PDOMCollectionSource(documents);

		Properties definitions = new Properties();
		File indexFile = new File(dir, INDEX_FILE);
		if (indexFile.exists()) {
			try {
				InputStream in = new FileInputStream(indexFile);
				definitions.load(in);
				in.close();
			} catch (IOException e) {
				throw new DataServerException("Cannot read " + indexFile, e);
			}
		}
		for (String name : definitions.stringPropertyNames()) {
			Index index = new Index(definitions.getProperty(name).trim());
			for (PDOM pdom : documents) {
				index.add((PDocument) pdom.getDocument());
			}
			indexes.put(name, index);
		}
	}

	public Collection<String> getDocumentNames() {
		return pdoms.keySet();
	}

	public PDOM getPDOM(String name) {
		return pdoms.get(name);
	}

	public void acceptKeysFromIndex(String index, String min, String max, Index.KeyVisitor visitor) {
		getIndex(index).acceptKeys(min, max, visitor);
	}

	public void acceptNodesFromIndex(String index, int op, String key1, String key2, Index.NodeVisitor visitor) {
		getIndex(index).acceptNodes(op, key1, key2, source, visitor);
	}

	private Index getIndex(String name) {
		Index index = indexes.get(name);
		if (index == null) {
			throw new IllegalArgumentException("No such index: " + name);
		}
		return index;
	}
}

/*
 * Stand-in for the Infonyte PDOM library (no registry serves it): a small working replacement
 * with only the members this project calls.
 */
package com.infonyte.pdom.collection;

import com.infonyte.pdom.PDOM;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Resolves collection node ids (document number in the upper 32 bits, node id in the lower).
 */
public class PDOMCollectionSource {

	private final List<PDOM> documents;

	PDOMCollectionSource(List<PDOM> documents) {
		this.documents = documents;
	}

	public Node getNode(long id) {
		return documents.get((int) (id >>> 32)).getNode(id & 0xffffffffL);
	}
}

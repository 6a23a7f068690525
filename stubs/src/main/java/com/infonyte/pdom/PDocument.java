/*
 * Stand-in for the Infonyte PDOM library (no registry serves it): a small working replacement
 * with only the members this project calls.
 */
package com.infonyte.pdom;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The document of a PDOM. It gives every node a number: on loading the nodes are numbered in
 * document order, nodes added later get the next free numbers.
 */
public class PDocument extends DocumentImpl {

	private final Map<Node, Long> ids = new IdentityHashMap<Node, Long>();
	private final Map<Long, Node> nodes = new HashMap<Long, Node>();
	private long lastId = 0;
	private int collectionId = 0;

	/**
	 * Number of this document within its PDOM collection (0 outside a collection).
	 */
	public int getPDOMCollectionId() {
		return collectionId;
	}

	public void setPDOMCollectionId(int id) {
		collectionId = id;
	}

	long getNodeId(Node node) {
		Long id = ids.get(node);
		if (id == null) {
			id = ++lastId;
			ids.put(node, id);
			nodes.put(id, node);
		}
		return id;
	}

	Node getNode(long id) {
		return nodes.get(id);
	}

	/**
	 * Numbers the node, its attributes and its descendants in document order.
	 */
	void number(Node node) {
		getNodeId(node);
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				getNodeId(attributes.item(i));
			}
		}
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			number(child);
		}
	}
}

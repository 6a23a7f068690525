/*
 * Stand-in for the Infonyte PDOM library (no registry serves it): a small working replacement
 * with only the members this project calls.
 */
package com.infonyte.pdom.collection;

import com.infonyte.pdom.PDOM;
import com.infonyte.pdom.PDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An index of a PDOM collection, defined as "element" (key: the element's text) or
 * "element@attribute" (key: the attribute's value). Keys are kept in string order; each key
 * leads to the elements carrying it, as collection node ids (document number in the upper 32
 * bits, node id in the lower).
 */
public class Index {

	public interface KeyVisitor {
		void visit(Object key);
	}

	public interface NodeVisitor {
		void visit(PDOMCollectionSource source, long nid);
	}

	private final String element;
	private final String attribute;
	private final TreeMap<String, List<Long>> entries = new TreeMap<String, List<Long>>();

	Index(String definition) {
		int at = definition.indexOf('@');
		element = at < 0 ? definition : definition.substring(0, at);
		attribute = at < 0 ? null : definition.substring(at + 1);
	}

	void add(PDocument document) {
		NodeList elements = document.getElementsByTagName(element);
		for (int i = 0; i < elements.getLength(); i++) {
			Element e = (Element) elements.item(i);
			if (attribute != null && !e.hasAttribute(attribute)) {
				continue;
			}
			String key = attribute == null ? e.getTextContent() : e.getAttribute(attribute);
			List<Long> ids = entries.get(key);
			if (ids == null) {
				ids = new ArrayList<Long>();
				entries.put(key, ids);
			}
			ids.add(((long) document.getPDOMCollectionId() << 32) | PDOM.getNodeId(e));
		}
	}

	/**
	 * Visits the keys from min to max, both included; null leaves that side open.
	 */
	void acceptKeys(String min, String max, KeyVisitor visitor) {
		NavigableMap<String, List<Long>> range = entries;
		if (min != null) {
			range = range.tailMap(min, true);
		}
		if (max != null) {
			range = range.headMap(max, true);
		}
		for (String key : range.keySet()) {
			visitor.visit(key);
		}
	}

	/**
	 * Visits the nodes whose key compares to key1 by op: 0 &lt;, 1 &lt;=, 2 =, 3 &gt;=, 4 &gt;,
	 * 5 between key1 and key2 (both included).
	 */
	void acceptNodes(int op, String key1, String key2, PDOMCollectionSource source, NodeVisitor visitor) {
		Map<String, List<Long>> range;
		switch (op) {
		case 0: range = entries.headMap(key1, false); break;
		case 1: range = entries.headMap(key1, true); break;
		case 2: range = entries.subMap(key1, true, key1, true); break;
		case 3: range = entries.tailMap(key1, true); break;
		case 4: range = entries.tailMap(key1, false); break;
		case 5: range = entries.subMap(key1, true, key2, true); break;
		default: throw new IllegalArgumentException("Unknown index operator: " + op);
		}
		for (List<Long> ids : range.values()) {
			for (long id : ids) {
				visitor.visit(source, id);
			}
		}
	}
}

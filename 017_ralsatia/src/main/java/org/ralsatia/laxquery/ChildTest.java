package org.ralsatia.laxquery;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tool for testing child nodes.
 */
abstract class ChildTest extends XPathStep {
    /**
     * If true, elements are tested for. If false, attributes are tested for.
     */
    private boolean _testElements;

    /**
     * Creates a new child test step. 
     * @param testElements If true, elements are tested for; 
     * if false, attributes are tested for.
     */
    ChildTest(final boolean testElements) {
	_testElements = testElements;
    }

    /**
     * Checks two pairs of names for matching.
     * @param pathSpace Namespace name from XPath
     * @param pathName	Node name from XPath
     * @param nodeSpace Namespace name from InfoSet item
     * @param nodeName	Node name from InfoSet item
     * @return true if the XPath and InfoSet item spaces and names match.
     */
    protected boolean equalNames(final String pathSpace, final String pathName,
				 final String nodeSpace, 
				 final String nodeName) {
	// A path with no namespace, an empty one or "*" matches a node without namespace when the
	// names are equal or the path name is "*".
	if (((pathSpace == null) || pathSpace.equals("") 
	     || pathSpace.equals("*"))
	    && ((nodeSpace == null) || nodeSpace.equals("")) 
	    && (pathName.equals("*") || pathName.equals(nodeName))) {
	    return true;
	}
	// Otherwise both namespaces must be present. A path namespace "" therefore never matches a
	// node in namespace "urn", even if the names are equal.
	if ((pathSpace != null) && (nodeSpace != null)) {
	    if (pathSpace.equals("*") || pathSpace.equals(nodeSpace)) {
		return (pathName.equals("*") || pathName.equals(nodeName));
	    }
	}

	return false;
    }

    /**
     * Tests a node for its criteria.
     * @return True if the node meets the criteria for the sub-class.
     * @param node an InfoSet item.
     */
    protected abstract boolean meetsCriteria(final Node node);

    /**
     * Returns the element with a specific index from list of nodes.
     * @param list Either a list of child nodes or of attributes.
     * @param index The index of the element in the list.
     * @return The item at that index.
     */
    private Node item(final Object list, final int index) {
	// Children come as a NodeList and attributes as a NamedNodeMap, which are separate DOM
	// interfaces, so both are handled here.
	if (list instanceof NodeList) {
	    return ((NodeList) list).item(index);
	}
	return ((NamedNodeMap) list).item(index);
    }

    /**
     * Returns the length of the list of nodes.
     * @param list Either a list of child nodes or of attributes.
     */
    private int getLength(final Object list) {
	if (list instanceof NodeList) {
	    return ((NodeList) list).getLength();
	}
	return ((NamedNodeMap) list).getLength();
    }

    public List resolve(final NodeHolder previous, final XPath nextTest,
			final Context context) throws XPathException {
	List results = new LinkedList();
	int count = 0;

	// An earlier step has already released the node, so there is nothing to walk.
	if (previous.getNode() == null) {
	    return results;
	}

	Object children;
	if (_testElements) {
	    children = ((Node) previous.getNode()).getChildNodes();
	} else {
	    children = ((Node) previous.getNode()).getAttributes();
	}
	// The holder is released once the child list is fetched; previous.getNode() returns null from
	// here on.
	previous.finished();

	for (int childIndex = 0; childIndex < getLength(children);
	     childIndex++) {
	    Node child = item(children, childIndex);
	    // count numbers only matching children. For children a, b, a and a test for "a", the
	    // matches get indices 0 and 1, which is what positional predicates see.
	    if (meetsCriteria(child)) {
		results.addAll(apply(child, count, nextTest, context));
		count++;
	    }
	}
	return results;
    }
}

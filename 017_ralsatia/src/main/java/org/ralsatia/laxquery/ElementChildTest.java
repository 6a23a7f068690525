package org.ralsatia.laxquery;

import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Node;

/** An element test. */
class ElementChildTest extends ChildTest {
    /** The name expected. */
    private QName _name;

    /**
     * Creates a new element test. Strips any remaining string.
     * @param path The XPath string from which the remaining test is stripped.
     * @param namespaces The namespaces to meet the test.
     * @exception XPathException if no valid name is found.
     */
    public ElementChildTest(String path, final Map namespaces) 
    	throws XPathException, InternalMismatchException {
			// True selects child nodes. A test with a namespace never matches a child without one;
			// see ChildTest.equalNames.
			super(true); //elements
			// The test name is the same QName that meetsCriteria and toString use.
			_name = Utilities.stripPossibleQName(path, 0, namespaces, this, true);
	}

    protected boolean meetsCriteria(final Node node) {
	return node.getNodeType() == Node.ELEMENT_NODE
	    && equalNames(_name.getNamespaceURI(), _name.getLocalPart(),
			  node.getNamespaceURI(), node.getLocalName());
    }

    /**
     * Converts the element test to a readable string.
     * @return Element child test for "name".
     */
    public String toString() {
	return "Element child test for " + _name;
    }
}

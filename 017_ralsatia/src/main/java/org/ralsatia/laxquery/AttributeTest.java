package org.ralsatia.laxquery;

import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Node;

/** An attribute test. */
class AttributeTest extends ChildTest {
    /** The name expected. */
    private QName _name;

    /**
     * Creates a new attribute test. Strips any remaining string.
     * @param path The XPath string from which the remaining test is stripped.
     * @param namespaces The namespaces to meet the test.
     * @exception XPathException if no valid name is found.
     */
    public AttributeTest(String path, final Map namespaces) 
    	throws XPathException, InternalMismatchException {
			// False selects attributes, so the inherited resolve walks the node's attribute map
			// instead of its child nodes.
			super(false); //attributes
		
			Utilities.stripString(path, "@", this);
			_name = Utilities.stripPossibleQName(path, namespaces, this, true);
	}

    /**
     * Name matching follows ChildTest.equalNames: an attribute test with a namespace never matches
     * an attribute that has none.
     */
    protected boolean meetsCriteria(final Node node) {
	return equalNames(_name.getNamespaceURI(), _name.getLocalPart(),
			  node.getNamespaceURI(), node.getLocalName());
    }

    /**
     * Converts the attribute test to a readable string.
     * @return Attribute child test for "name".
     */
    public String toString() {
	return "Attribute child test for " + _name;
    }
}

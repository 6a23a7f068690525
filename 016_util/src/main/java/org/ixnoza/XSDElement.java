package org.ixnoza;

import javax.xml.namespace.QName;

/**
 * An element declaration, global or local. A reference to a global element is
 * the global element itself.
 */
public class XSDElement extends XSDStructure {

    QName name;

    XSDType type;

    boolean abstractElement;

    /**
     * @return The element's name, with the prefix the schema binds to its
     *         namespace.
     */
    public QName getName() {
        return name;
    }

    /**
     * @return The element's type, named or anonymous.
     */
    public XSDType getType() {
        return type;
    }

    /**
     * @return Whether the element is declared abstract.
     */
    public boolean getAbstract() {
        return abstractElement;
    }
}

package org.ixnoza;

import javax.xml.namespace.QName;

/**
 * A type of a schema: complex, simple, or the wildcard standing for any
 * content.
 */
public abstract class XSDType extends XSDStructure {

    /** The type's name, or null for an anonymous type. */
    QName name;

    /**
     * @return The type's name, or null for an anonymous type.
     */
    public QName getName() {
        return name;
    }
}

package org.ixnoza;

/**
 * A complex type. Its attributes are not read.
 */
public class XSDComplexType extends XSDType {

    /** The content: a model group, complex or simple content, or null if empty. */
    XSDStructure structure;

    boolean abstractType;

    /**
     * @return The content: an XSDSequence (also for xs:all), an XSDChoice, an
     *         XSDComplexContent, an XSDSimpleContent, or null if empty.
     */
    public XSDStructure getStructure() {
        return structure;
    }

    /**
     * @return Whether the type is declared abstract.
     */
    public boolean getAbstract() {
        return abstractType;
    }
}

package org.ixnoza;

/**
 * Complex content of a complex type, derived from another type.
 */
public class XSDComplexContent extends XSDStructure {

    XSDExtension item;

    /**
     * @return The derivation. A restriction also comes as an XSDExtension, of an
     *         empty base type, since it restates the whole content.
     */
    public XSDStructure getItem() {
        return item;
    }
}

package org.ixnoza;

import java.util.ArrayList;
import java.util.List;

/**
 * A derivation of complex content: the base type and the particles added to
 * it.
 */
public class XSDExtension extends XSDStructure {

    XSDType baseType;

    List<XSDStructure> extensions = new ArrayList<XSDStructure>();

    /**
     * @return The base type.
     */
    public XSDType getBaseType() {
        return baseType;
    }

    /**
     * @return The derivation's own particle, if any.
     */
    public List<XSDStructure> getExtensions() {
        return extensions;
    }
}

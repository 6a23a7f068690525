package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Represents the ID simple type from the XML Schema namespace.
 * 
 */
public class XS_ID extends XS_NCName {

    /**
     * Constructor.
     * @param value the internal value of this NCName object.
     */
    public XS_ID(final String value) {
        // The value goes unchanged to XS_NCName, with no extra checks here.
        super(value);
    }
}

package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Represents the ENTITY simple type from the XML Schema namespace.
 * 
 */
public class XS_ENTITY extends XS_NCName {

    /**
     * Constructor.
     * @param value the internal value of this NCName object.
     */
    public XS_ENTITY(final String value) {
        // The value goes unchanged to XS_NCName, with no extra checks here.
        super(value);
    }
}

package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Represents the IDREF simple type from the XML Schema namespace.
 * 
 */
public class XS_IDREF extends XS_NCName {

    /**
     * Constructor.
     * @param value the internal value of this NCName object.
     */
    public XS_IDREF(final String value) {
        // The value goes unchanged to XS_NCName, with no extra checks here.
        super(value);
    }
}

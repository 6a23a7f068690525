package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Represents the NCName simple type from the XML Schema namespace.
 * 
 */
public class XS_NCName extends XS_Name {

    /**
     * Constructor.
     * @param value the internal value of this Name object.
     */
    public XS_NCName(final String value) {
        // The value goes unchanged to XS_Name, with no extra checks here.
        super(value);
    }
}

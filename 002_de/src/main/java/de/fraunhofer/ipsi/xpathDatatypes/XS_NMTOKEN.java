package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Represents the NMTOKEN simple type from the XML Schema namespace.
 * 
 */
public class XS_NMTOKEN extends XS_Token {

    /**
     * Constructor. 
     * @param value the internal string value of this Token object.
     */
    public XS_NMTOKEN(final String value) {
        // The value goes unchanged to XS_Token, with no extra checks here.
        super(value);
    }
}

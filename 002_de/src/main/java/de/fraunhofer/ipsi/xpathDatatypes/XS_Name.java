package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Represents the Name simple type from the XML Schema namespace.
 * 
 */
public class XS_Name extends XS_Token {

    /**
     * Constructor. 
     * @param value the internal string value of this Token object.
     */
    public XS_Name(final String value) {
        // The value goes unchanged to XS_Token, with no extra checks here.
        super(value);
    }
}

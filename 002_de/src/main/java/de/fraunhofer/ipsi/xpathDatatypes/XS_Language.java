package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * Represents the language simple type from the XML Schema namespace.
 * 
 */
public class XS_Language extends XS_Token {

    /**
     * Constructor.
     * @param value the internal value of this Token object.
     */
    public XS_Language(final String value) {
        // The value goes unchanged to XS_Token, with no extra checks here.
        super(value);
    }
}

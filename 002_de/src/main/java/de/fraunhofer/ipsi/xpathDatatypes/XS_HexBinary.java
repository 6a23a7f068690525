/*
 * Holds an xs:hexBinary value as its lexical string and, when cast to xs:base64Binary or a
 * subclass, decodes the hex digits to bytes and re-encodes them as base64. Other targets go to the
 * superclass cast.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

import java.util.Base64;

/**
 * This class represents the xs:hexBinary datatype.
 *
 */
public class XS_HexBinary extends XDT_AnyAtomicType {

    private final String value;

    /**
	 * Constructor.
	 * @param hexBinary the hexBinary string representation.
	 */
    public XS_HexBinary( String hexBinary ) {
        this.value = hexBinary;
    }


    /* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
    public String toString(  ) {
        StringBuffer buf = new StringBuffer(  );
        // the String representation internally holds XML-Schema hexbinary 
        buf = buf.append( value );

        return ( buf.toString(  ) );
    }


    /* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
    public boolean equals( Object o ) {
        boolean result = false;

        if ( o instanceof XS_HexBinary ) {
            XS_HexBinary hex = (XS_HexBinary) o;
            // The raw strings are compared exactly, so "0A" and "0a" are unequal.
            result = ( hex.value.equals( value ) );
        }

        return ( result );
    }


    public < T extends XDT_AnyAtomicType > T castas( Class< T > type )
        throws ClassCastException, XPathDTException {
        if ( XS_Base64Binary.class.isAssignableFrom( type ) ) {
            XS_Base64Binary b = new XS_Base64Binary( hexToBase64( value ) );
            return b.castas( type );
        }
        else {
            return super.castas( type );
        }
    }


    private static String hexToBase64( String hex ) {
        String s = hex.trim();
        // Two hex digits make one byte; an odd length drops the final digit, since the division
        // rounds down.
        byte[] bytes = new byte[ s.length() / 2 ];
        for ( int i = 0; i < bytes.length; i++ ) {
            // Radix-16 parsing gives 0 to 255, and the byte cast keeps the low 8 bits, so "FF"
            // becomes -1. A non-hex character throws NumberFormatException.
            bytes[ i ] = (byte) Integer.parseInt( s.substring( 2 * i, 2 * i + 2 ), 16 );
        }
        // Padded standard base64: "0aFF" gives bytes 10 and -1, which encode as "Cv8=".
        return Base64.getEncoder().encodeToString( bytes );
    }
}

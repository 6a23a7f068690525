package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * The token datatype represents a sequence of zero or more words 
 * separated by single spaces.
 * A word is a sequence of one or more non-white space characters.
 * 
 * token is derived from normalizedString 
 * by discarding leading and trailing white space 
 * and replacing sequences of two or more spaces by a single space.
 */
public class XS_Token extends XS_NormalizedString {
	
	
	public XS_Token(final String value) {
		super(value);
		// Tabs and line breaks are already rejected by the superclass, so only spaces are checked
		// here. "a b" passes; " a", "a " and "a  b" throw.
		if(value.startsWith( " " )
		|| value.endsWith( " " )
		|| value.indexOf( "  " ) != -1	){
			throw new IllegalArgumentException("A token must not contain leading or trailing spaces (#x20) and " +
					"must not have internal sequences of two or more spaces");
		}
	}
}

package de.fraunhofer.ipsi.xpathDatatypes;

/**
 * The derived datatype normalizedString represents white space normalized strings.
 * normalizedString is derived from string by replacement of the character-tabulation,
 * carriage return, or line feed characters by white space characters (#x20). 
 * 
 * This means, that the value of the string must not contain 
 * the carriage return (#xD),
 * line feed (#xA)
 * nor tab (#x9) characters 
 */
public class XS_NormalizedString extends XS_String {
	
    
	/**
	 * Only the three characters carriage return, line feed and tab are rejected; plain spaces,
	 * including leading or repeated ones, are accepted.
	 */
	public XS_NormalizedString(final String value) {
		super(value);
		// The test runs after super(value), so a rejected string never leaves a usable object.
		if(value.indexOf( (char)0xD ) != -1
		|| value.indexOf( (char)0xA ) != -1
		|| value.indexOf( (char)0x9 ) != -1	){
			throw new IllegalArgumentException("A normalizedString must not contain the carriage return (#xD), " +
					"line feed (#xA) nor tab (#x9) characters.");
		}
	} 
}

/*
 * Dynamic XQuery error descriptions, each pairing an error code with a short message and an
 * optional detail pattern, returned through the ErrorDescription getters. All constants share one
 * specification label and one URI.
 */
package de.fraunhofer.ipsi.xquery.errors;

import de.fraunhofer.ipsi.util.ErrorDescription;

public enum DynamicError implements ErrorDescription {
    /**
     * CAST_FAILED and VALIDATION_FAILED are the only constants with a detail pattern; the rest
     * pass none.
     */
    CAST_FAILED("err:XPDY0021", "Cast not possible.", "Unable to cast \"{0}\" as type \"{1}\"."),
    /**
     * StaticError has a constant with this same name but a different code.
     */
    NON_DISTINCT_ATTRIBUTE_NAMES("err:XQDY0025", "Attribute names for element are not distinct."),
    VALIDATION_FAILED("err:XQDY0027", "Validation failed.", "{0}"),
    INVALID_ATTRIBUTE_NAME("err:XQ0044", "Invalid attribute name."),
    INVALID_TREAT_TYPE("err:XQ0050", "Dynamic type of treat expression does not match."),
    INVALID_PROCESSING_INSTRUCTION_NAME("err:XQ0064", "Invalid processing instruction name.");
    
    private final String code;
    private final String message;
    private final String detail;
    
    private final static String LABEL = "Show definition in XQuery 1.0 specification.";
    private final static String URI = "http://www.w3.org/TR/xquery/#ERR";
        
    /**
     * The two-argument form leaves detail null, so getDetailMessage returns null for these
     * constants.
     */
    private DynamicError (final String code, final String message) { 
        this.code = code;
        this.message = message;
        this.detail = null;
    }
    
    private DynamicError (final String code, final String message, final String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }
    
    @Override
    public String getCode () {
        return code;
    }
    
    @Override
    public String getShortMessage () {
        return message;
    }
    
    @Override
    public String getDetailMessage () {
        return detail;
    }
    
    @Override
    public String getSpecificationLabel () {
        return LABEL;
    }
    
    @Override
    public String getSpecificationURI () {
        return URI;
    }
}

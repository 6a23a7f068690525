/*
 * Type error descriptions, each with a code, a short message and, for the first five constants, a
 * detail pattern with placeholders. The getters return the stored fields, plus a label and URI
 * that every constant shares.
 */
package de.fraunhofer.ipsi.xquery.errors;

import de.fraunhofer.ipsi.util.ErrorDescription;

public enum TypeError implements ErrorDescription {
    /**
     * UNEXPECTED_TYPE_STATIC and UNEXPECTED_TYPE have identical code, message and detail, so only
     * the constant itself tells them apart; four constants share err:XPTY0004 in all.
     */
    UNEXPECTED_TYPE_STATIC("err:XPTY0004", "Unexpected type.", "Unexpected type of \"{0}\" expected was \"{1}\"."),
    UNEXPECTED_TYPE("err:XPTY0004", "Unexpected type.", "Unexpected type of \"{0}\" expected was \"{1}\"."),
    /**
     * Takes a single placeholder, {0}, for the list of accepted parameter types.
     */
    MISMATCHED_PARAMETER_TYPE("err:XPTY0004", "Unexpected type.", "Unexpected parameter types for function. Expected was one of \"{0}\"."),
    CAST_NOT_ALLOWED("err:XPTY0004", "Unexpected type.", "Cast from type \"{0}\" to type \"{1}\" is not allowed."),
    CONTEXT_ITEM_IS_NOT_A_NODE("err:XPTY0020", "Context item is not a node.", "Context item must be node, but was \"{0}\"."),
    UNEXPECTED_ATTRIBUTE_NODE("err:XQTY0024", "Unexpected attribute node."),
    UNEXPECTED_TYPE_FOR_VALIDATE("err:XQTY0030", "Unexpected type of validate argument."),
    UNKNOWN_TYPES_IN_MODULE("err:XQ0036", "Type used in imported module is not defined in importing module.");
    
    private final String code;
    private final String message;
    private final String detail;
    
    private final static String LABEL = "Show definition in XQuery 1.0 specification.";
    private final static String URI = "http://www.w3.org/TR/xquery/#ERR";
        
    /**
     * Leaves detail null, so getDetailMessage returns null for the last three constants.
     */
    private TypeError (final String code, final String message) { 
        this.code = code;
        this.message = message;
        this.detail = null;
    }
    
    private TypeError (final String code, final String message, final String detail) {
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

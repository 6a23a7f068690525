/*
 * Error descriptions for XQuery built-in functions and operators. Each constant holds a code and a
 * short message, and the ErrorDescription getters return them unchanged. The label and URI are
 * class-wide constants, so every constant reports the same specification reference. No constant
 * supplies a detail pattern.
 */
package de.fraunhofer.ipsi.xquery.errors;

import de.fraunhofer.ipsi.util.ErrorDescription;

public enum FunctionError implements ErrorDescription {
    /**
     * Every code here carries the err:FO prefix, and no two constants share a code, so getCode
     * identifies the constant uniquely.
     */
    UNIDENTIFIED_ERROR("err:FOER0000", "Unidentified error."),
    DIVISION_BY_ZERO("err:FOAR0001", "Division by zero."),
    NUMERIC_OPERATION_ERROR("err:FOAR0002", "Numeric operation overflow/underflow"),
    CODEPOINT_ERROR("err:FOCH0001", "Codepoint not valid"),
    UNSUPPORTTED_COLLATION("err:FOCH0002", "Unsupported collation."),
    UNSUPPORTTED_NORMALIZATION("err:FOCH0003", "Unsupported normalization form."),
    UNSUPPORTTED_COLLATION_UNITS("err:FOCH0004", "Collation does not support collation units."),
    NO_CONTEXT_DOC("err:FODC0001", "No context document."),
    RESOURCES_ERROR("err:FODC0002", "Error retrieving resource."),
    INVALID_ARGUMENT_FN_COLLECTION("err:FODC0004", "Invalid argument to fn:collection()."),
    INVALID_ARGUMENT_FN_DOC("err:FODC0005", "Invalid argument to fn:doc."),
    DATE_TIME_OVERFLOW("err:FODT0001", "Overflow in date/time arithmetic."),
    DURATION_OVERFLOW("err:FODT0002", "Overflow in duration arithmetic."),
    INVALID_TIMEZONE_VALUE("err:FODT0003", "Invalid timezone value."),
    UNDEFINED_CONTEXT_ITEM("err:FONC0001", "Undefined context item."),
    NO_PREFIX_DEFINED("err:FONS0003", "No prefix defined for namespace."),
    NAMESPACE_NOT_FOUND("err:FONS0004", "No namespace found for prefix."),
    BASEURI_NOT_DEFINED("err:FONS0005", "Base uri not defined in the static context."),
    INVALID_CAST_VALUE("err:FORG0001", "Invalid value for cast/constructor."),
    /**
     * The FORG0003 to FORG0005 constants state in their messages which cardinality check failed:
     * more than one item, no items, or not exactly one.
     */
    MORE_THAN_ONE_ITEM("err:FORG0003", "fn:zero-or-one called with a sequence containing more than one item."),
    NO_ITEMS("err:FORG0004", "fn:one-or-more called with a sequence containing no items."),
    ZERO_OR_MORE_THAN_ONE("err:FORG0005", "fn:exactly-one called with a sequence containing zero or more than one item."),
    INVALID_ARGUMENT_TYPE("err:FORG0006", "Invalid argument type"),
    INVALID_ARGUMENT_AGGREGATE_FUNC("err:FORG0007", "Invalid argument to aggregate function."),
    TWO_TZ_SPECIFIED("err:FORG0008", "Both arguments to fn:dateTime have a specified timezone."),
    RESOLVE_URI_ERROR("err:FORG0009", "Error in resolving a relative URI against a base URI in fn:resolve-uri."),
    MISSING_TYPED_VALUE("err:FOTY0012", "Argument node does not have a typed value.");
    
    private final String code;
    private final String message;
    private final String detail;
    
    /**
     * Shared by every constant; getSpecificationLabel returns it whichever constant is asked.
     */
    private final static String LABEL = "Show definition in XQuery 1.0 and XPath 2.0 Functions and Operators specification.";
    private final static String URI = "http://www.w3.org/TR/xpath-functions/#ERR";
        
    /**
     * Every listed constant is built through this form, so detail stays null throughout.
     */
    private FunctionError (final String code, final String message) { 
        this.code = code;
        this.message = message;
        this.detail = null;
    }
    
    private FunctionError (final String code, final String message, final String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }
    
    /**
     * Returns the code with its err: prefix included; for example, DIVISION_BY_ZERO gives
     * "err:FOAR0001".
     */
    @Override
    public String getCode () {
        return code;
    }
    
    @Override
    public String getShortMessage () {
        return message;
    }
    
    /**
     * Always null here because each constant uses the two-argument constructor, so callers must
     * handle a null detail.
     */
    @Override
    public String getDetailMessage () {
        return detail;
    }
    
    @Override
    public String getSpecificationLabel () {
        return LABEL;
    }
    
    /**
     * Returns the shared base reference without appending the constant's code.
     */
    @Override
    public String getSpecificationURI () {
        return URI;
    }
}

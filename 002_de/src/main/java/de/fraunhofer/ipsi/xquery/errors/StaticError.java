/*
 * Static XQuery errors, each pairing a code with a short message and, for a few constants, a
 * detail pattern with positional placeholders. The ErrorDescription getters return these fields as
 * stored, and the label and URI come from class-wide constants shared by every constant. Several
 * constants share one code, so a handler that must tell them apart has to compare the constant
 * itself rather than the result of getCode.
 */
package de.fraunhofer.ipsi.xquery.errors;

import de.fraunhofer.ipsi.util.ErrorDescription;

/*
 Static Errors for XQuery
*/
public enum StaticError implements ErrorDescription {
    /**
     * Only PARSE_ERROR, COULD_NOT_IMPORT_SCHEMA, WRONG_PARAMETER_COUNT and FUNCTION_NOT_FOUND have
     * a detail; PARSE_ERROR and COULD_NOT_IMPORT_SCHEMA pass the whole detail through a single
     * {0}.
     */
    PARSE_ERROR("err:XPST0003", "Parse error", "{0}"),
    /**
     * These three share err:XPST0008, and codes repeat further down as well: err:XPST0017 for both
     * function constants, err:XQ0037 for both imported-name clashes, err:XQST0038 for both
     * collation errors, and err:XQST0059 for the module and schema lookups.
     */
    VARIABLE_NOT_INSCOPE("err:XPST0008", "Variable not in scope."),
    PREFIX_NOT_FOUND("err:XPST0008", "Prefix not found."),
    TYPE_NOT_FOUND("err:XPST0008", "Type not found."),
    AXIS_NOT_SUPPORTED("err:XPST0010", "Implementation does not support the encountered axis."),
    COULD_NOT_IMPORT_SCHEMA("err:XQST0012", "Could not import schema.", "{0}"), // error/exception coming from other checker/schema API
    /**
     * In this pattern, {0} is the function and {1} is the required argument count, as the text
     * shows.
     */
    WRONG_PARAMETER_COUNT("err:XPST0017", "Wrong number of arguments.", "Function \"{0}\" must have \"{1}\" arguments."),
    FUNCTION_NOT_FOUND("err:XPST0017", "Function not found.", "Function \"{0}\" not declared in static context."),
    NAMESPACE_NOT_LITERAL("err:XQST0022", "Value of namespace declaration attribute is not a literal string."),
    UNSUPPORTED_VERSION("err:XQST0031", "Unsupported version."),
    MORE_THAN_ONE_BASE_URI("err:XQST0032", "More than one base URI specified."),
    MORE_THAN_ONE_NSDECL_FOR_PREFIX("err:XQST0033", "More than one namespace declaration for namespace prefix."),
    FUNCTION_ALREADY_DECLARED("err:XQST0034", "Function already declared."),
    TYPE_ALREADY_DECLARED("err:XQST0035", "Type already declared."),
    IMPORTED_VARIABLE_ALREADY_DECLARED("err:XQ0037", "Imported variable already declared in static context."),
    IMPORTED_FUNCTION_ALREADY_DECLARED("err:XQ0037", "Imported function already declared in static context."),
    UNKNOWN_COLLATION("err:XQST0038", "Unknown collation value."),
    MORE_THAN_ONE_DEFAULT_COLLATION("err:XQST0038", "More than one default collation specified."),
    PARAMETER_NAME_ALREADY_USED("err:XQST0039", "Parameter name already used in function."),
    /**
     * DynamicError has a constant of the same name with a different code.
     */
    NON_DISTINCT_ATTRIBUTE_NAMES("err:XQST0040", "Attribute names of element constructor are not distinct."),
    INVALID_CONTENT_SEQUENCE("err:XQ0042", "Invalid sequence of element constructor content expressions."),
    WRONG_NAMESPACE("err:XQST0045", "Wrong namespace of function."),
    MORE_THAN_ONE_MODULE_IMPORT("err:XQST0047", "More than one module import with same target namespace."),
    WRONG_NAMESPACE_FOR_MODULE("err:XQST0048", "Wrong namespace of function or variable."),
    VARIABLE_ALREADY_DECLARED("err:XQST0049", "Variable already declared."),
    ATOMIC_TYPE_NOT_FOUND("err:XPST0051", "Atomic type not found."),
    MORE_THAN_ONE_COPY_NS_DECL("err:XQST0055", "More than one copy namespaces declaration specified."),
    PREFIX_TO_EMPTY_NS("err:XQST0057", "Namespace prefix bind to empty namespace."),
    MORE_THAN_ONE_SCHEMA_IMPORT("err:XQST0058", "More than one schema import with same target namespace."),
    MODULE_NOT_FOUND("err:XQST0059", "Module with given target namespace not found."),
    SCHEMA_NOT_FOUND("err:XQST0059", "Schema with given target namespace not found."),
    EMPTY_NAMESPACE("err:XQST0060", "Empty namespace of function."),
    MORE_THAN_ONE_DEFAULT_ORDERING("err:XQST0065", "More than one default ordering mode specified."),
    MORE_THAN_ONE_DEFAULT_NS("err:XQST0066", "More than one default namespace specified."),
    MORE_THAN_ONE_DEFAULT_CONSTRUCTION("err:XQST0067", "More than one default construction mode specified."),
    MORE_THAN_ONE_EMPTY_ORDER_DECL("err:XQST0069", "More than one empty order declaration specified."),
    PROTECTED_PREFIX_REDECLARED("err:XQST0070", "Predefined prefix 'xml' or 'xmlns' is redeclared."),
    UNCOMPLETE_EXTENSION("err:XQST0079", "Extension contains no expression enclosed in curly braces."),
    PREFIX_NOT_DECLARED("err:XQST0081", "Prefix is not declared in statically known namespaces."),
    /**
     * The only code here with an IPSI prefix instead of the plain err:X form.
     */
    INVALID_OPTION_VALUE("err:IPSIXQST0090", "The value literal is not valid for the declared option.");

    /**
     * The label and URI are the same as in DynamicError and TypeError, and getSpecificationURI
     * does not append the constant's code.
     */
    private final static String LABEL = "Show definition in XQuery 1.0 specification.";
    private final static String URI = "http://www.w3.org/TR/xquery/#ERR";
    
    private final String code;
    private final String message;
    private final String detail;
    
    /**
     * Leaves detail null, so getDetailMessage returns null for every constant built with two
     * arguments.
     */
    private StaticError (final String code, final String message) { 
        this.code = code;
        this.message = message;
        this.detail = null;
    }
    
    private StaticError (final String code, final String message, final String detail) {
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
    
    /**
     * Null for all but the four constants that have a detail pattern.
     */
    @Override
    public String getDetailMessage() {
        return detail;
    }
    
    @Override
    public String getSpecificationLabel() {
        return LABEL;
    }
    
    @Override
    public String getSpecificationURI () {
        return URI;
    }
}

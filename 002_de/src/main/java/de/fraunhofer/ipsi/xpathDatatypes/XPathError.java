package de.fraunhofer.ipsi.xpathDatatypes;

import de.fraunhofer.ipsi.util.ErrorDescription;

/**
 * Enumeration of XPath function errors.
 */
public enum XPathError
        implements ErrorDescription {

    /**
     * Each constant pairs a specification error code of the form "err:XXXX" with a short message.
     * None passes a detail, so getDetailMessage returns null for every constant.
     */
    UNIDENTIFIED_ERROR(
            "err:FOER0000",
            "Unidentified error."),
    INVALID_ARBGUMENT_FN_RESOLVEURI(
            "err:FORG0002",
            "Invalid argument to fn:resolve-uri()."),
    INPUT_VALUE_TOO_LARGE_FOR_DEC(
            "err:FOCA0001",
            "Input value too large for decimal"),
    INVALID_LEXICAL_VALUE(
            "err:FOCA0002",
            "Invalid lexical value."),
    INPUT_VALUE_TOO_LARGE_FOR_INT(
            "err:FOCA0003",
            "Input value too large for integer."),
    NAN_ERROR(
            "err:FOCA0005",
            "NaN supplied as float/double value."),
    INVALID_REGEX_FLAG(
            "err:FORX0001",
            "Invalid regular expression flags."),
    INVALID_REGEX(
            "err:FORX0002",
            "Invalid regular expression."),
    REGEX_MATCHES_ZERO_L_STR(
            "err:FORX0003",
            "Regular expression matches zero-length string."),
    INVALID_REPLACEMENT_STR(
            "err:FORX0004",
            "Invalid replacement string.");
    private final String code;
    private final String message;
    private final String detail;
    /**
     * LABEL and URI are shared by all constants, so the link leads to the error section as a whole
     * rather than to the single code.
     */
    private final static String LABEL = "Show definition in XQuery 1.0 and XPath 2.0 Functions and Operators specification.";
    
    /**
     * URI of the error section in the specification document.
     */
    private final static String URI = "http://www.w3.org/TR/xpath-functions/#ERR";

    /**
     * Set code and message.
     *
     * @param code functions error code.
     * @param message the message of the error.
     */
    private XPathError(String code, String message) {
        // This constructor leaves detail null, so callers of getDetailMessage must handle null.
        this.code = code;
        this.message = message;
        this.detail = null;
    }

    /**
     * Set code, message and description.
     *
     * @param code functions error code.
     * @param message the message of the error.
     * @param detail description of a error to identify more exact the error reason.
     */
    private XPathError(String code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    /**
     * Functions error code according the specification.
     *
     * @return functions error code.
     */
    public String getCode() {
        return this.code;
    }

    /**
     * The error body/message.
     *
     * @return the message of an error.
     */
    public String getShortMessage() {
        return this.message;
    }

    /**
     * More detail information to find the error source.
     *
     * @return null, because XPath has no details.
     */
    public String getDetailMessage() {
        return this.detail;
    }

    /**
     * Label for the link to the specification, where this error is explained.
     *
     * @return label of the specification link.
     */
    public String getSpecificationLabel() {
        return LABEL;
    }

    /**
     * URI to the source of the specification, where this error is explained.
     *
     * @return URI to the error in the specification document.
     */
    public String getSpecificationURI() {
        return URI;
    }
}

/*
 * Carries an XPath datatype error message built in one of three ways: directly, from a
 * MessageFormat pattern with arguments, or from an ErrorDescription that is also kept for
 * getError.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

import de.fraunhofer.ipsi.util.ErrorDescription;

import java.text.MessageFormat;

public class XPathDTException extends Exception {
    private ErrorDescription error;

    public XPathDTException(String message) {
        super(message);
    }

    public XPathDTException(String message, String[] args) {
        this(MessageFormat.format(message, (Object[]) args));
    }

    public XPathDTException(ErrorDescription error) {
        // The pattern receives the error code, the error's class name after its last dot, and the
        // short message; getError returns null after either string constructor.
        this(MessageFormat.format(XPATH_ERROR, error.getCode(), error.getClass().toString()
                .substring(error.getClass().toString().lastIndexOf(".") + 1), error.getShortMessage()));
        this.error = error;
    }

    public ErrorDescription getError() {
        return error;
    }

    public static final String URI_ERROR = "An URI error occured: \"{0}\".";
    
    private static final String XPATH_ERROR = "An XPath error (\"{0}\") occured in: \"{1}\". \"{2}\"";
}

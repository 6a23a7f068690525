package de.fraunhofer.ipsi.xquery.api;

import de.fraunhofer.ipsi.util.ErrorDescription;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.text.MessageFormat;

/**
 * Error raised while a query is parsed, analysed or evaluated. The message names the error code,
 * its short message, the details and the position in the query.
 */
public class XQueryException extends Exception {

    public XQueryException(PositionInfo pos, String message) {
        super(message + position(pos));
    }

    public XQueryException(PositionInfo pos, ErrorDescription error) {
        this(pos, error, new String[0]);
    }

    /**
     * The detail message of the error is a MessageFormat pattern filled with params.
     */
    public XQueryException(PositionInfo pos, ErrorDescription error, String[] params) {
        super(error.getCode() + " " + error.getShortMessage() + detail(error, params) + position(pos));
    }

    private static String detail(ErrorDescription error, String[] params) {
        String detail = error.getDetailMessage();
        if (detail == null || detail.length() == 0)
            return "";
        return ": " + MessageFormat.format(detail, (Object[]) params);
    }

    private static String position(PositionInfo pos) {
        if (pos == null)
            return "";
        return " (line " + pos.getBeginLine() + ", column " + pos.getBeginColumn() + ")";
    }
}

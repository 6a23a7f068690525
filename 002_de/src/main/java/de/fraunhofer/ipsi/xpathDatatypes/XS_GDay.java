package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/**
 * This class represents the GDay datatype from XML-Schema and is
 * used internally to handle days in dates.
 *
 */
public class XS_GDay extends XDT_AnyAtomicType {
    private final BigInteger days;

    public XS_GDay( BigInteger days ) {
        this.days = days;
    }


    public XS_GDay( String gday ) {
        // Expects "---DD" and skips the three dashes, e.g. "---05" gives 5.
        days = new BigInteger( gday.substring( 3 ) );
    }


    public XS_Integer getDay(  ) {
        return new XS_Integer( days );
    }


    /**
     * The day is padded to two digits, so day 5 gives "---05".
     */
    public String toString(  ) {
        StringBuffer buf = new StringBuffer(  );
        buf.append( days.compareTo( BigInteger.TEN ) < 0 ? "---0" : "---" );
        buf.append( days );

        return buf.toString(  );
    }


    public boolean equals( Object o ) {
        boolean result = false;

        if ( o instanceof XS_GDay ) {
            XS_GDay gday = (XS_GDay) o;
            result = days.equals( gday.days );
        }

        return result;
    }
}

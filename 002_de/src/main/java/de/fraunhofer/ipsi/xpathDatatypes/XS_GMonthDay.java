package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

/**
 * This class represents the GMonthDay datatype from XML-Schema and is
 * used internally to handle dates, with only the month and day
 * given.
 *
 */
public class XS_GMonthDay extends XDT_AnyAtomicType {
    private final BigInteger months;
    private final BigInteger days;


    public XS_GMonthDay( BigInteger months, BigInteger days ) {
        this.months = months;
        this.days = days;
    }


    /**
	 * Method GMonthDay, constructor that creates a GMonthDay object
	 *
	 * @param gmonthday the gmonthday as string
	 */
    public XS_GMonthDay( String gmonthday ) {
        // Expects "--MM-DD", with the month at offsets 2–3 and the day at 5–6. "--12-25" gives 12
        // and 25. Input shorter than seven characters throws IndexOutOfBoundsException.
        char[] cc = gmonthday.toCharArray(  );
        char[] month = new char[2];
        char[] day = new char[2];
        System.arraycopy( cc, 2, month, 0, 2 );
        System.arraycopy( cc, 5, day, 0, 2 );
        months = new BigInteger( new String( month ) );
        days = new BigInteger( new String( day ) );
    }


    /**
	 * Method getMonth gets the month variable of the datatype
	 *
	 * @return the month as XS_Integer
	 */
    public XS_Integer getMonth(  ) {
        return new XS_Integer( months );
    }


    /**
	 * Method getDay gets the day variable of the datatype
	 *
	 * @return the day as XS_Integer
	 */
    public XS_Integer getDay(  ) {
        return new XS_Integer( days );
    }


    public boolean equals( Object o ) {
        boolean result = false;

        if ( o instanceof XS_GMonthDay ) {
            XS_GMonthDay g = (XS_GMonthDay) o;
            // Both month and day must match.
            result = months.equals( g.months ) && days.equals( g.days );
        }

        return result;
    }


    /**
	 * The toString method for the GMonthDay datatype returns the value
	 * without the schema prefix.
	 *
	 * @return the string representation without prefix
	 */
    public String toString(  ) {
        // Month and day are padded to two digits, so month 3, day 7 is written as "--03-07".
        StringBuffer buf = new StringBuffer(  );
        buf.append( months.compareTo( BigInteger.TEN ) < 0 ? "--0" : "--" );
        buf.append( months ).append( days.compareTo( BigInteger.TEN ) < 0 ? "-0" : "-" );
        buf.append( days );

        return buf.toString(  );
    }
}

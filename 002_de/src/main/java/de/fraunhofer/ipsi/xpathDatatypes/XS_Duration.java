package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * An xs:duration kept as one sign flag plus six components. Seconds is a BigDecimal so fractional
 * seconds survive, e.g. "6.5".
 */
public class XS_Duration extends XDT_AnyAtomicType {
    private final boolean positive;
    private final BigInteger years;
    private final BigInteger months;
    private final BigInteger days;
    private final BigInteger hours;
    private final BigInteger minutes;
    private final BigDecimal seconds;


    /**
     * Components are stored as given. The sign lives only in pos, and toString writes it once,
     * before "P".
     */
    public XS_Duration( boolean pos, BigInteger years, BigInteger months,
						BigInteger days, BigInteger hours, BigInteger minutes,
						BigDecimal seconds ) {
        this.positive = pos;
        this.years = years;
        this.months = months;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }


    /**
     * Parses forms such as "-P1Y2M3DT4H5.5S". Any component not present is set to zero.
     */
    public XS_Duration( String s ) {
        boolean positive = true;
        String years = null;
        String months = null;
        String days = null;
        String hours = null;
        String minutes = null;
        String seconds = null;


        // a leading minus sign marks a negative duration
        if ( s.startsWith( "-" ) ) {
            positive = false;
            this.positive = positive;
        }
        else {
            this.positive = positive;
        }

        // go to P character
        s = s.substring( s.indexOf( "P" ) + 1 );
        int last = 0;

        // read year
        int index = s.indexOf( "Y" );

        // index > 0 means at least one character stands before the designator.
        if ( index > 0 ) {
            years = s.substring( last, index );
            this.years = new BigInteger( years );
            last = index + 1;
        }
        else {
            this.years = BigInteger.ZERO;
        }


        // read month
        // index of M but T must not before than index M
        index = s.indexOf( "M" );

        // An M is months only if it comes before "T". In "PT5M" the M follows T, so months stay
        // zero and the M is read as minutes.
        if ( ( index > 0 )
			&& ( ( index < s.indexOf( "T" ) ) || ( s.indexOf( "T" ) < 0 ) ) ) {
            months = s.substring( last, index );
            this.months = new BigInteger( months );
            last = index + 1;
        }
        else {
            this.months = BigInteger.ZERO;
        }


        // read days
        index = s.indexOf( "D" );

        if ( index > 0 ) {
            days = s.substring( last, index );
            this.days = new BigInteger( days );
            last = index + 2;
        }
        else {
            this.days = BigInteger.ZERO;
        }


        // go to T Character and read hours, minutes, seconds
        if ( s.indexOf( "T" ) >= 0 ) {
            // Re-bases the time part so that "T" is at index 0 and its digits start at 1, e.g.
            // "T4H5M" gives hours "4".
            s = s.substring( s.indexOf( "T" ) );
            last = 1;

            // hours
            index = s.indexOf( "H" );

            if ( index > 0 ) {
                hours = s.substring( last, index );
                this.hours = new BigInteger( hours );
                last = index + 1;
            }
            else {
                this.hours = BigInteger.ZERO;
            }


            // minute
            // index of M but T must not before than index M
            index = s.lastIndexOf( "M" );

            // In the re-based tail "T" sits at index 0, so lastIndexOf finds the minutes M, never
            // a months M.
            if ( ( index > 0 ) & ( index > s.indexOf( "T" ) ) ) {
                minutes = s.substring( last, index );
                this.minutes = new BigInteger( minutes );
                last = index + 1;
            }
            else {
                this.minutes = BigInteger.ZERO;
            }


            // seconds
            index = s.indexOf( "S" );

            if ( index > 0 ) {
                seconds = s.substring( last, index );
                this.seconds = new BigDecimal( seconds );
            }
            else {
                this.seconds = new BigDecimal( BigInteger.ZERO );
            }

        }
        else {
            this.hours = BigInteger.ZERO;
            this.minutes = BigInteger.ZERO;
            this.seconds = new BigDecimal( BigInteger.ZERO );
        }
    }


    /**
     * Zero components are left out. If every component is zero, the sign and "PT0S" are written.
     */
    public String toString(  ) {
        StringBuffer buf = new StringBuffer(  );

        if ( !positive ) {
            buf.append( "-" );
        }


        buf.append( "P" );

        if ( !years.equals( BigInteger.ZERO ) ) {
            buf.append( years.toString(  ) ).append( "Y" );
        }


        if ( !months.equals( BigInteger.ZERO ) ) {
            buf.append( months.toString(  ) ).append( "M" );
        }


        if ( !days.equals( BigInteger.ZERO ) ) {
            buf.append( days.toString(  ) ).append( "D" );
        }


        // BigDecimal.equals also compares scale, so seconds of 0.0 count as non-zero here, while
        // seconds of 0 do not.
        if ( ( !hours.equals( BigInteger.ZERO ) )
			|| ( !minutes.equals( BigInteger.ZERO ) )
			|| ( !seconds.equals( new BigDecimal( BigInteger.ZERO ) ) ) ) {
            buf.append( "T" );

            if ( !hours.equals( BigInteger.ZERO ) ) {
                buf.append( hours.toString(  ) ).append( "H" );
            }


            if ( !minutes.equals( BigInteger.ZERO ) ) {
                buf.append( minutes.toString(  ) ).append( "M" );
            }


            if ( !seconds.equals( new BigDecimal( BigInteger.ZERO ) ) ) {
                buf.append( seconds.toString(  ) ).append( "S" );
            }
        }

        // An all-zero duration prints as "PT0S", not as a bare "P".
        if ( buf.charAt( buf.length(  ) - 1 ) == 'P' ) {
            buf.append( "T0S" );
        }

        return buf.toString(  );
    }


    /**
	 *
	 * If the supplied requested type is xs:yearMonthDuration or
	 * xs:dayTimeDuration(or a type derived from one of these),
	 * the duration is truncated to the new type and then the appropriate
	 * cast is applied.If the supplied requested type isexactly xdt:duration,
	 * then it is returned unchanged.
	 *
	 * @param type the requested target type
	 * @return the cast value
	 * @throws ClassCastException if the cast is not possible
	 * @throws XPathDTException if the cast fails
	 */
    public < T extends XDT_AnyAtomicType > T castas( Class< T > type )
        throws ClassCastException, XPathDTException {
        // A year-month target keeps only sign, years and months. A day-time target keeps sign,
        // days, hours, minutes and seconds. The other part is dropped.
        if ( XDT_YearMonthDuration.class.isAssignableFrom( type ) ) {
            return new XDT_YearMonthDuration( positive, years, months ).
					castas( type );
        }
        else if ( XDT_DayTimeDuration.class.isAssignableFrom( type ) ) {
            return new XDT_DayTimeDuration( positive, days, hours, minutes,
							seconds ).castas( type );
        }
        else {
            return super.castas( type );
        }
    }
}

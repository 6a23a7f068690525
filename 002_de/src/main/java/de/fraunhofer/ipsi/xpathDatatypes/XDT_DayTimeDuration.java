/*
 * Represents a day-time duration as a sign flag plus separate day, hour, minute and second parts,
 * parsed from and printed to forms such as -P1DT2H3M4.5S. Arithmetic turns both operands into
 * unsigned double seconds with toSeconds and combines the signs by hand. It then rebuilds a value
 * through secondsToDayTimeDuration and roundedSeconds. Comparison works on the stored parts, and
 * castas reaches XS_Duration through the lexical form.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigDecimal;
import java.math.BigInteger;

public class XDT_DayTimeDuration extends XDT_AnyAtomicType implements Comparable {
    /**
     * The sign lives only in this flag; toSeconds ignores it, so add and subtract work on
     * magnitudes.
     */
    public final boolean positive;
    private final BigInteger days;
    private final BigInteger hours;
    private final BigInteger minutes;
    private final BigDecimal seconds;

    public XDT_DayTimeDuration(boolean positive, BigInteger days, BigInteger hours,
        BigInteger minutes, BigDecimal seconds) {
        this.positive = positive;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public XDT_DayTimeDuration(String s) {
        boolean positive = true;
        String days = null;
        String hours = null;
        String minutes = null;
        String seconds = null;
        int index = 0;
        int last = 0;

        if (s.startsWith("-")) {
            positive = false;
            this.positive = positive;
        } else {
            this.positive = positive;
        }
        // Drops the sign and the P, so -P1DT2H3M4.5S leaves 1DT2H3M4.5S, which the steps below
        // trace.
        s = s.substring(s.indexOf("P") + 1);

        last = 0;
        index = s.indexOf("D"); // Index of day portion of string
        // index > 0 needs at least one digit before D; in the trace D sits at 1, giving days 1,
        // and with no D days is zero.
        if (index > 0) {
            days = s.substring(last, index);
            this.days = new BigInteger(days);
            last = index + 2;
        } else {
            this.days = BigInteger.ZERO;
        }

        // Without a T the hour, minute and second fields all become zero, so P1D parses as one
        // day.
        if (s.indexOf("T") >= 0) {
            // Cutting s at the T makes later indexes count from it: in T2H3M4.5S, H sits at 2,
            // giving hours 2 and last 3.
            s = s.substring(s.indexOf("T")); // Section with H, M & S components
            last = 1; // advance beyond the "T"
            index = s.indexOf("H"); // Index of hour portion of string
            if (index > 0) {
                hours = s.substring(last, index);
                this.hours = new BigInteger(hours);
                last = index + 1;
            } else {
                this.hours = BigInteger.ZERO;
            }

            index = s.lastIndexOf("M"); // Find last "M"
            // Because s now starts at the T, any M found is the minutes designator; in the trace
            // lastIndexOf gives 4, so minutes is 3 and last becomes 5.
            boolean condition = (index > 0) & (index > s.indexOf("T"));
            if (condition) {
                // Index of minute portion of string, which lies after the "T"
                minutes = s.substring(last, index);
                this.minutes = new BigInteger(minutes);
                last = index + 1;
            } else {
                this.minutes = BigInteger.ZERO;
            }

            index = s.indexOf("S"); // Index of second portion of string
            // Seconds take the text between the previous designator and S, here 4.5, kept exactly
            // as a BigDecimal.
            if (index > 0) {
                seconds = s.substring(last, index);
                this.seconds = new BigDecimal(seconds);
            } else {
                this.seconds = new BigDecimal(BigInteger.ZERO);
            }
        } else {
            this.hours = BigInteger.ZERO;
            this.minutes = BigInteger.ZERO;
            this.seconds = new BigDecimal(BigInteger.ZERO);
        }
    }

    /**
     * Zero components are omitted, and an all-zero duration prints as "PT0S". BigDecimal.equals
     * compares scale, so seconds of 0.0 still print.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();

        if (!positive) {
            buf.append("-");
        }
        buf.append("P");
        if (!days.equals(BigInteger.ZERO)) {
            buf.append(days.toString()).append("D");
        }
        // T is written only when some time part is non-zero, so one day with zero time prints P1D.
        if ((!hours.equals(BigInteger.ZERO)) || (!minutes.equals(BigInteger.ZERO))
            || (!seconds.equals(new BigDecimal(BigInteger.ZERO)))) {
            buf.append("T");
            if (!hours.equals(BigInteger.ZERO)) {
                buf.append(hours.toString()).append("H");
            }
            if (!minutes.equals(BigInteger.ZERO)) {
                buf.append(minutes.toString()).append("M");
            }
            if (!seconds.equals(new BigDecimal(BigInteger.ZERO))) {
                buf.append(seconds.toString()).append("S");
            }
        }
        if (buf.charAt(buf.length() - 1) == 'P') {
            buf.append("T0S");
        }

        return buf.toString();
    }
    
    public int compareTo(Object o) {
        if (o instanceof XDT_DayTimeDuration) {
            XDT_DayTimeDuration dt = (XDT_DayTimeDuration)o;
            // With opposite signs the positive side is greater unless both totals are zero, so
            // -PT0S and PT0S compare equal.
            if (positive != dt.positive) {
                if (toSeconds() != 0 || dt.toSeconds() != 0) {
                    return positive ? 1 : -1;
                }
                return 0;
            }
            // Two negatives are compared with the operands swapped, so the larger magnitude comes
            // out smaller: -P2D against -P1D gives -1.
            if (!positive) {
                return new XDT_DayTimeDuration(true, dt.days, dt.hours, dt.minutes, dt.seconds)
                    .compareTo(new XDT_DayTimeDuration(true, days, hours, minutes, seconds));
            }
            
            // Parts are read as int and compared in the order days, hours, minutes, seconds; the
            // first part that differs decides.
            int d = dt.days.intValue();
            int h = dt.hours.intValue();
            int mm = dt.minutes.intValue();
            BigDecimal s = dt.seconds;
            
            if (days.intValue() > d) {
                return 1;
            }
            else if (days.intValue() == d) {
                if (hours.intValue() > h) {
                    return 1;
                }
                else if (hours.intValue() == h) {
                    if (minutes.intValue() > mm) {
                        return 1;
                    }
                    else if (minutes.intValue() == mm) {
                        if (seconds.compareTo(s) > 0) {
                            return 1;
                        }
                        else if (seconds.compareTo(s) < 0) {
                            return -1;
                        }
                        else {
                            return 0;
                        }
                    }
                }
            }
            return -1;
        }
        
        return -1;
    }
    
    public XS_Integer getDays() {
        return new XS_Integer(days.toString());
    }
    
    public XS_Integer getHours() {
        return new XS_Integer(hours.toString());
    }

    public XS_Integer getMinutes() {
        return new XS_Integer(minutes.toString());
    }
    
    public XS_Decimal getSeconds() {
        return new XS_Decimal(seconds.toString());
    }
    
    /**
     * Same signs add the magnitudes. Opposite signs subtract the smaller from the larger and take
     * the sign of the larger, so PT1H plus -PT30M gives 3600 - 1800 seconds, PT30M. Equal and
     * opposite values give a positive zero.
     */
    public XDT_DayTimeDuration add(XDT_DayTimeDuration dayTimeDuration) {
        XDT_DayTimeDuration result = null;
        double seconds1 = this.toSeconds();
        double seconds2 = dayTimeDuration.toSeconds();
        if (this.positive == dayTimeDuration.positive) {
            result = secondsToDayTimeDuration(seconds1 + seconds2, this.positive);
        } else if (seconds1 > seconds2) {
            result = secondsToDayTimeDuration(seconds1 - seconds2, this.positive);
        } else if (seconds2 > seconds1) {
            result = secondsToDayTimeDuration(seconds2 - seconds1, dayTimeDuration.positive);
        } else {
            result = secondsToDayTimeDuration(0, true);
        }

        return result;
    }

    /**
     * Opposite signs add the magnitudes under this sign. With the same signs, a larger argument
     * flips the result's sign, so PT10M minus PT30M gives 1200 seconds as -PT20M.
     */
    public XDT_DayTimeDuration subtract(XDT_DayTimeDuration dayTimeDuration) {
        XDT_DayTimeDuration result = null;
        double seconds1 = this.toSeconds();
        double seconds2 = dayTimeDuration.toSeconds();
        if (this.positive != dayTimeDuration.positive) {
            result = secondsToDayTimeDuration(seconds1 + seconds2, this.positive);
        } else if (seconds1 > seconds2) {
            result = secondsToDayTimeDuration(seconds1 - seconds2, this.positive);
        } else if (seconds2 > seconds1) {
            result = secondsToDayTimeDuration(seconds2 - seconds1, !dayTimeDuration.positive);
        } else {
            result = secondsToDayTimeDuration(0, true);
        }

        return result;
    }
    
    /**
     * Scales the magnitude in double seconds. The result keeps this duration's sign flag unless the
     * factor is negative.
     */
    public XDT_DayTimeDuration multiply(XS_Decimal multiply) {
        double seconds = this.toSeconds();
        return secondsToDayTimeDuration(seconds * multiply.doubleValue(), positive);
    }
    
    /**
     * As with multiply, the sign flips only through a negative quotient; PT1H divided by 2 gives
     * 1800 seconds, printed PT30M.
     */
    public XDT_DayTimeDuration divide(XS_Decimal divide) {
        double seconds = this.toSeconds();
        return secondsToDayTimeDuration(seconds / divide.doubleValue(), positive);
    }
    
    
    /**
     * Returns the unsigned total with a day as 86400 seconds, so P1DT1H gives 86400 + 3600 =
     * 90000.0.
     */
    public double toSeconds() {
        return (days.intValue() * 24. * 60. * 60.) + (hours.intValue() * 60. * 60) + (minutes.intValue() * 60) + seconds.doubleValue();
    }

    private XDT_DayTimeDuration secondsToDayTimeDuration(double seconds, boolean positive) {
        // A negative amount becomes its magnitude with the sign flag flipped, keeping the stored
        // parts non-negative.
        if (seconds < 0) {
            seconds = -seconds;
            positive = !positive;
        }
        // The cast applies before the division, so each unit comes from integer division while %=
        // keeps the fraction in the double; 90061.5 splits into 1 day, 1 hour, 1 minute and 1.5
        // seconds.
        int days = (int) seconds / (24 * 60 * 60);
        seconds %= (24 * 60 * 60);
        int hours = (int) seconds / (60 * 60);
        seconds %= (60 * 60);
        int minutes = (int) seconds / 60;
        seconds %= 60;

        return new XDT_DayTimeDuration(positive, BigInteger.valueOf(days),
                BigInteger.valueOf(hours), BigInteger.valueOf(minutes), roundedSeconds(seconds));
    }

    /**
     * Rounds double seconds to microseconds, so no binary tail of the double arithmetic remains;
     * whole seconds keep their plain form, a fraction loses its trailing zeros.
     */
    static BigDecimal roundedSeconds(double seconds) {
        // 1.2345678 becomes 1.234568. A zero remainder takes the first branch and gets scale 0, so
        // it equals the zero that toString omits.
        seconds = Math.round(seconds * 1000000) / 1000000.0;
        return seconds == Math.floor(seconds) ? new BigDecimal(seconds) : BigDecimal.valueOf(seconds).stripTrailingZeros();
    }
    
    public <T extends XDT_AnyAtomicType> T castas(Class<T> type)
    throws ClassCastException, XPathDTException {
        // XS_Duration and its subclasses are reached by rebuilding from this value's lexical form;
        // other targets fall back to the inherited casts.
        if (XS_Duration.class.isAssignableFrom(type)) {
            return new XS_Duration(this.toString()).castas(type);
        } else {
            return super.castas(type);
        }
    }
}

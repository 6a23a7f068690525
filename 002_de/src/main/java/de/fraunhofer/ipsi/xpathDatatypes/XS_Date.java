/*
 * Represents an xs:date as a sign flag plus year, month and day fields, either given directly or
 * read from fixed positions of text with an optional leading minus. toString writes the same
 * layout back with zero padding. compareTo orders dates by signed year, then month, then day. Date
 * arithmetic goes through toSeconds, which places the date on the epoch timeline via
 * java.util.Calendar in the default time zone. The duration's seconds are then added or
 * subtracted, and secondsToDate turns the total back into a date whose sign comes from the era of
 * the result.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Datatype representing a date.
 */
public class XS_Date
        extends XDT_AnyAtomicType
        implements Comparable {

    private final int years;
    private final int months;
    private final int days;
    private final boolean positive;

    public XS_Date(boolean positive, int years, int months, int days) {
        this.positive = positive;
        this.years = years;
        this.months = months;
        this.days = days;
    }

    /**
     * Reads the year from characters 0 to 3, the month from 5 and 6 and the day from 8 and 9 after
     * any leading minus. The separators at 4 and 7 are not checked, and anything after position 9
     * is ignored. For example, "-0044-03-15" gives positive false, years 44, months 3 and days 15.
     * Text shorter than ten characters throws an index exception, and non-digits throw
     * NumberFormatException.
     */
    public XS_Date(String s) {
        if (s.startsWith("-")) {
            this.positive = false;
            s = s.substring(1);
        }else {
            this.positive = true;
        }
        char[] cc = s.toCharArray();
        char[] year = new char[4];
        char[] month = new char[2];
        char[] day = new char[2];
        System.arraycopy(cc, 0, year, 0, 4);
        System.arraycopy(cc, 5, month, 0, 2);
        System.arraycopy(cc, 8, day, 0, 2);
        this.years = Integer.parseInt(new String(year));
        this.months = Integer.parseInt(new String(month));
        this.days = Integer.parseInt(new String(day));

    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        if (!this.positive) {
            buf.append("-");
        }
        // Pads the year to four digits, so 44 becomes "0044"; years of 10000 or more are written
        // in full.
        if (this.years < 10) {
            buf.append("000").append(this.years);
        } else if (this.years < 100) {
            buf.append("00").append(this.years);
        } else if (this.years < 1000) {
            buf.append("0").append(this.years);
        } else {
            buf.append(this.years);
        }
        // Month and day get a leading zero below 10, so month 3 prints as "-03".
        if (this.months < 10) {
            buf.append("-0").append(this.months);
        } else {
            buf.append("-").append(this.months);
        }
        if (this.days < 10) {
            buf.append("-0").append(this.days);
        } else {
            buf.append("-").append(this.days);
        }
        return buf.toString();
    }

    static public XS_Date currentDate() {
        // Uses the default time zone. Calendar.MONTH counts from zero, hence the +1, and the
        // resulting date is positive.
        Calendar c = Calendar.getInstance();
        int years = c.get(Calendar.YEAR);
        int months = c.get(Calendar.MONTH) + 1;
        int days = c.get(Calendar.DAY_OF_MONTH);
        return new XS_Date(true, years, months, days);
    }

    public <T extends XDT_AnyAtomicType> T castas(Class<T> type)
            throws ClassCastException, XPathDTException {
        // The dateTime cast builds its value from this date's text. The gregorian parts are built
        // from the fields as BigInteger values, and only gYear and gYearMonth keep the sign. Each
        // built value is cast on to the requested type.
        if (XS_DateTime.class.isAssignableFrom(type)) {
            return new XS_DateTime(this.toString()).castas(type);
        } else if (XS_GDay.class.isAssignableFrom(type)) {
            return new XS_GDay(new BigInteger(String.valueOf(this.days))).castas(type);
        } else if (XS_GMonth.class.isAssignableFrom(type)) {
            return new XS_GMonth(new BigInteger(String.valueOf(this.months))).castas(type);
        } else if (XS_GYear.class.isAssignableFrom(type)) {
            return new XS_GYear(this.positive, new BigInteger(String.valueOf(this.years))).castas(type);
        } else if (XS_GMonthDay.class.isAssignableFrom(type)) {
            return new XS_GMonthDay(new BigInteger(String.valueOf(this.months)), new BigInteger(String.valueOf(this.days))).castas(type);
        } else if (XS_GYearMonth.class.isAssignableFrom(type)) {
            return new XS_GYearMonth(this.positive,
                                     new BigInteger(String.valueOf(this.years)),
                                     new BigInteger(String.valueOf(this.months))).castas(type);
        }else {
            return super.castas(type);
        }
    }

    public int compareTo(Object o) {
        if (o instanceof XS_Date) {
            XS_Date other = (XS_Date) o;
            // Negative years are negated before comparing, so -0044 sorts before 0001, while
            // months and days compare as stored. Anything that is not an XS_Date yields -1.
            int y0 = this.positive ? this.years : -this.years;
            int y1 = other.positive ? other.years : -other.years;
            int m1 = other.months;
            int d1 = other.days;

            if (y0 > y1) {
                return 1;
            } else if (y0 == y1) {
                if (this.months > m1) {
                    return 1;
                } else if (this.months == m1) {
                    if (this.days > d1) {
                        return 1;
                    } else if (this.days < d1) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public XS_Integer getYear() {
        // Returns the year field alone; a negative date's sign is not carried into the result.
        return new XS_Int(this.years);
    }

    public XS_Integer getMonth() {
        return new XS_Int(this.months);
    }

    public XS_Integer getDay() {
        return new XS_Int(this.days);
    }

    public double toSeconds() {
        // Sets the year, zero-based month and day on a calendar holding the current instant, so
        // the hour, minute and second keep the current clock time. The sign is ignored here.
        Calendar c = Calendar.getInstance();
        c.set(this.years, this.months - 1, this.days);
        return c.getTimeInMillis() / 1000d;
    }

    public XS_Date secondsToDate(double seconds, boolean positive) {
        // The cast applies to seconds before the multiplication, so fractional seconds are
        // dropped. The sign comes from the caller, and Calendar.YEAR counts within the era.
        long time = (long) seconds * 1000l;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int years = c.get(Calendar.YEAR);
        int months = c.get(Calendar.MONTH) + 1;
        int days = c.get(Calendar.DAY_OF_MONTH);
        return new XS_Date(positive, years, months, days);
    }

    /**
     * A negative date or duration contributes its seconds negated. The era of the resulting instant
     * gives the sign of the result, and the instant is turned back into a date.
     */
    public XS_Date add(XDT_DayTimeDuration dayTimeDuration) {
        double seconds = 0;
        boolean positive = true;
        if (this.positive && dayTimeDuration.positive) {
            seconds = this.toSeconds() + dayTimeDuration.toSeconds();
        } else if (this.positive && !dayTimeDuration.positive) {
            seconds = this.toSeconds() + -dayTimeDuration.toSeconds();
        } else if (!this.positive && dayTimeDuration.positive) {
            seconds = -this.toSeconds() + dayTimeDuration.toSeconds();
        } else if (!this.positive && !dayTimeDuration.positive) {
            seconds = -this.toSeconds() + -dayTimeDuration.toSeconds();
        }

        positive = isCommonEra(seconds);
        return this.secondsToDate(seconds, positive);
    }

    /**
     * Mirrors add with the duration's seconds subtracted, so subtracting a negative duration adds
     * its magnitude.
     */
    public XS_Date subtract(XDT_DayTimeDuration dayTimeDuration) {
        double seconds = 0;
        boolean positive = true;
        if (this.positive && dayTimeDuration.positive) {
            seconds = this.toSeconds() - (dayTimeDuration.toSeconds());
        } else if (this.positive && !dayTimeDuration.positive) {
            seconds = this.toSeconds() - -(dayTimeDuration.toSeconds());
        } else if (!this.positive && dayTimeDuration.positive) {
            seconds = -this.toSeconds() - (dayTimeDuration.toSeconds());
        } else if (!this.positive && !dayTimeDuration.positive) {
            seconds = -this.toSeconds() - -(dayTimeDuration.toSeconds());
        }

        positive = isCommonEra(seconds);
        return this.secondsToDate(seconds, positive);
    }

    /**
     * Follows the same sign handling as the day-time add, with the year-month duration also
     * reduced to seconds through its toSeconds method.
     */
    public XS_Date add(XDT_YearMonthDuration yearMonthDuration) {
        double seconds = 0;
        boolean positive = true;
        if (this.positive && yearMonthDuration.positive) {
            seconds = this.toSeconds() + (yearMonthDuration.toSeconds());
        } else if (this.positive && !yearMonthDuration.positive) {
            seconds = this.toSeconds() - yearMonthDuration.toSeconds();
        } else if (!this.positive && yearMonthDuration.positive) {
            seconds = -this.toSeconds() + (yearMonthDuration.toSeconds());
        } else if (!this.positive && !yearMonthDuration.positive) {
            seconds = -this.toSeconds() + -(yearMonthDuration.toSeconds());
        }

        positive = isCommonEra(seconds);
        return this.secondsToDate(seconds, positive);
    }

    /**
     * Subtracts the year-month duration's seconds under the same four sign cases as the day-time
     * subtract.
     */
    public XS_Date subtract(XDT_YearMonthDuration yearMonthDuration) {
        double seconds = 0;
        boolean positive = true;
        if (this.positive && yearMonthDuration.positive) {
            seconds = this.toSeconds() - (yearMonthDuration.toSeconds());
        } else if (this.positive && !yearMonthDuration.positive) {
            seconds = this.toSeconds() - -(yearMonthDuration.toSeconds());
        } else if (!this.positive && yearMonthDuration.positive) {
            seconds = -this.toSeconds() - (yearMonthDuration.toSeconds());
        } else if (!this.positive && !yearMonthDuration.positive) {
            seconds = -this.toSeconds() - -(yearMonthDuration.toSeconds());
        }

        positive = isCommonEra(seconds);
        return this.secondsToDate(seconds, positive);
    }

    /**
     * Tells whether the instant of these seconds lies in the common era; the sign of a date that
     * add and subtract compute follows it.
     */
    private static boolean isCommonEra(double seconds) {
        // A GregorianCalendar is used whatever the default calendar type, and the seconds are cut
        // to whole seconds before conversion to milliseconds. For example, 0 seconds falls in 1970
        // and gives true.
        Calendar era = new GregorianCalendar();
        era.setTimeInMillis((long) seconds * 1000l);
        return era.get(Calendar.ERA) == GregorianCalendar.AD;
    }

    /**
     * Returns one of the two shared XS_Boolean instances for the sign flag.
     */
    public XS_Boolean isPositive() {
        return XS_Boolean.get(this.positive);
    }
}

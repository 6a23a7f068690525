package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Implements a xs:dateTime datatype ({@link http://www.w3.org/TR/xmlschema-2/#dateTime}).
 *
 */
public class XS_DateTime extends XDT_AnyAtomicType implements Comparable {
    
    /** Whether the xs:dateTime is positive or negative, i.e. whether it has a leading sign in its String representation. */
    private final boolean positive;

    /** The year component of the xs:dateTime. */
    private final int years;

    /** The month component of the xs:dateTime. */
    private final int months;

    /** The day component of the xs:dateTime. */
    private final int days;

    /** The hours component of the xs:dateTime. */
    private final int hours;

    /** The minutes component of the xs:dateTime. */
    private final int minutes;

    /** The seconds component of the xs:dateTime. */
    private final BigDecimal seconds;
    
    /** Whether the reference xs:dateTime is positive or negative, i.e. whether it has a leading sign in its String representation. */
    private static final boolean REF_POSITIVE = true;

    /** The year component of the reference xs:dateTime. */
    private static final int REF_YEARS = 1972;

    /** The month component of the reference xs:dateTime. */
    private static final int REF_MONTHS = 12;

    /** The day component of the reference xs:dateTime. */
    private static final int REF_DAYS = 31;

    /** The hours component of the reference xs:dateTime. */
    private static final int REF_HOURS = 00;

    /** The minutes component of the reference xs:dateTime. */
    private static final int REF_MINUTES = 00;

    /** The seconds component of the reference xs:dateTime. */
    private static final BigDecimal REF_SECONDS = new BigDecimal(0);
    
    /** The xs:dateTime used as a reference for gregorian formats such as xs:gMonth, xs:gDay etc.*/
    public static final XS_DateTime REFERENCE_DATETIME =
        new XS_DateTime(REF_POSITIVE, REF_YEARS, REF_MONTHS, REF_DAYS, REF_HOURS, REF_MINUTES, REF_SECONDS);
    
    /**
     * Constructs an xs:dateTime value from its components.
     * 
     * @param positive whether the xs:dateTime is positive or negative, i.e. whether it has a leading sign in its String representation
     * @param years the year component of the xs:dateTime
     * @param months the month component of the xs:dateTime
     * @param days the day component of the xs:dateTime
     * @param hours the hours component of the xs:dateTime
     * @param minutes the minutes component of the xs:dateTime
     * @param seconds the seconds component of the xs:dateTime
     */
    private XS_DateTime(boolean positive, int years, int months, int days, int hours, int minutes, BigDecimal seconds) {
        this.positive = positive;
        this.years = years;
        this.months = months;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Constructs an xs:dateTime value from its string representation.
     * 
     * The string representation is of format [-]CCYY-MM-DDThh:mm:ss.
     * 
     * @param dateTime a xs:dateTime String
     */
    public XS_DateTime(String dateTime) {
        
        // The sign is stripped before slicing, because every offset below assumes the year starts
        // at index 0. The sign survives only in the positive flag.
        if (dateTime.startsWith("-")) {
            positive = false;
            dateTime = dateTime.substring(1);
        } else {
            positive = true;
        }
        
        char[] cc = dateTime.toCharArray();
        
        char[] years = new char[4];
        char[] months = new char[2];
        char[] days = new char[2];
        char[] hours = new char[2];
        char[] minutes = new char[2];
        // Fields sit at fixed offsets after any sign: year 0-3, month 5-6, day 8-9, hour 11-12,
        // minute 14-15, and seconds from 17 to the end. For example, "2004-05-06T07:08:09.5" gives
        // seconds "09.5". The separators at 4, 7, 10, 13 and 16 are skipped without being checked.
        char[] seconds = new char[cc.length - 17];
        
        System.arraycopy(cc, 0, years, 0, 4);
        System.arraycopy(cc, 5, months, 0, 2);
        System.arraycopy(cc, 8, days, 0, 2);
        System.arraycopy(cc, 11, hours, 0, 2);
        System.arraycopy(cc, 14, minutes, 0, 2);
        System.arraycopy(cc, 17, seconds, 0, cc.length - 17);
        
        // Non-digit fields throw NumberFormatException. Anything after the seconds, such as a zone
        // suffix, stays in the seconds text, which BigDecimal then rejects.
        this.years = Integer.parseInt(new String(years));
        this.months = Integer.parseInt(new String(months));
        this.days = Integer.parseInt(new String(days));
        this.hours = Integer.parseInt(new String(hours));
        this.minutes = Integer.parseInt(new String(minutes));
        this.seconds = new BigDecimal(new String(seconds));
    }
    
    /**
     * Constructs an xs:dateTime value from an xs:date object.
     * 
     * @param date the xs:date object
     */
    public XS_DateTime(XS_Date date) {
        // The date's fields arrive as integer objects, are narrowed through longValue to int, and
        // the time is set to midnight.
        this(date.isPositive().booleanValue(), (int) date.getYear().longValue(), (int) date.getMonth().longValue(),
            (int) date.getDay().longValue(), 0, 0, REF_SECONDS);
    }

    /**
     * Constructs an xs:dateTime value from an xs:time object.
     * 
     * @param time the xs:time object
     */
    public XS_DateTime(XS_Time time) {
        // The time is placed on the reference date 1972-12-31, so two times differ only in their
        // time of day. The seconds pass through a double, and new BigDecimal(double) keeps its
        // exact binary value, so 0.1 becomes 0.1000000000000000055511151231257827...
        this(true, REF_YEARS, REF_MONTHS, REF_DAYS, (int) time.getHours().longValue(),
            (int) time.getMinutes().longValue(), new BigDecimal(time.getSeconds().doubleValue()));
    }

    /**
     * Constructs an xs:dateTime value from an xs:gYearMonth object.
     * 
     * @param gym the xs:gYearMonth object
     */
    public XS_DateTime(XS_GYearMonth gym) {
        // The day is always 31 and the time is midnight, whatever the month.
        this(gym.isPositive().booleanValue(), (int) gym.getYear().longValue(), (int) gym.getMonth().longValue(), 31, 0, 0,
            REF_SECONDS);
    }

    /**
     * Constructs an xs:dateTime value from an xs:gYear object.
     * 
     * @param gy the xs:gYear object
     */
    public XS_DateTime(XS_GYear gy) {
        // A year maps to December 31 of that year at midnight.
        this(gy.isPositive().booleanValue(), (int) gy.getYear().longValue(), 12, 31, 0, 0, REF_SECONDS);
    }

    /**
     * Constructs an xs:dateTime value from an xs:gMonthDay object.
     * 
     * @param gmd the xs:gMonthDay object
     */
    public XS_DateTime(XS_GMonthDay gmd) {
        // The month and day are placed in reference year 1972 with a positive sign.
        this(true, REF_YEARS, (int) gmd.getMonth().longValue(), (int) gmd.getDay().longValue(), 0, 0, REF_SECONDS);
    }

    /**
     * Constructs an xs:dateTime value from an xs:gMonth object.
     * 
     * @param gm the xs:gMonth object
     */
    public XS_DateTime(XS_GMonth gm) {
        // A month maps to day 31 of that month in 1972.
        this(true, REF_YEARS, (int) gm.getMonth().longValue(), 31, 0, 0, REF_SECONDS);
    }

    /**
     * Constructs an xs:dateTime value from an xs:gDay object.
     * 
     * @param gd the xs:gDay object
     */
    public XS_DateTime(XS_GDay gd) {
        // A day maps to that day of December 1972.
        this(true, REF_YEARS, REF_MONTHS, (int) gd.getDay().longValue(), 0, 0, REF_SECONDS);
    }

    /**
     * Constructs an xs:dateTime value from an xs:date object and an xs:time object.
     * 
     * @param date the xs:date object
     * @param time the xs:time object
     */
    public XS_DateTime(XS_Date date, XS_Time time) {
        this(date.isPositive().booleanValue(), (int) date.getYear().longValue(), (int) date.getMonth().longValue(),
            (int) date.getDay().longValue(), (int) time.getHours().longValue(), (int) time.getMinutes().longValue(),
            new BigDecimal(time.getSeconds().doubleValue()));
    }
    
    /**
     * Returns a string representation of the xs:dateTime.
     * 
     * @return a string representation of the xs:dateTime
     */
    public String toString() {
        
        StringBuffer buf = new StringBuffer();
        
        if(!this.positive) {
             buf.append("-");
        }        

        // Years are zero-padded to four digits and the sign goes before the padding, so -5 prints
        // "-0005". Years of 10000 or more are printed in full.
        if (this.years == 0) {
            buf.append("0000");
        } else if (this.years < 10) {
            buf.append("000").append(this.years);
        } else if (this.years < 100) {
            buf.append("00").append(this.years);
        } else if (this.years < 1000) {
            buf.append("0").append(this.years);
        } else {
            buf.append(this.years);
        }

        if (this.months == 0) {
            buf.append("-00");
        } else if (this.months < 10) {
            buf.append("-0").append(this.months);
        } else {
            buf.append("-").append(this.months);
        }

        if (this.days == 0) {
            buf.append("-00");
        } else if (this.days < 10) {
            buf.append("-0").append(this.days);
        } else {
            buf.append("-").append(this.days);
        }

        buf.append("T");

        if (this.hours == 0) {
            buf.append("00");
        } else if (this.hours < 10) {
            buf.append("0").append(this.hours);
        } else {
            buf.append(this.hours);
        }

        if (this.minutes == 0) {
            buf.append(":00");
        } else if (this.minutes < 10) {
            buf.append(":0").append(this.minutes);
        } else {
            buf.append(":").append(this.minutes);
        }

        // Padding is chosen from the integer part, and any fraction comes from
        // BigDecimal.toString. For example, 5.5 prints ":05.5" and 0.5 prints ":00.5". When the
        // seconds are zero only ":00" is written.
        if (this.seconds.signum() == 0) {
            buf.append(":00");
        } else if (this.seconds.intValue() < 10) {
            buf.append(":0").append(this.seconds);
        } else {
            buf.append(":").append(this.seconds);
        }

        return buf.toString();

    }
    
    /**
     * Returns the current xs:dateTime.
     * 
     * @return the current xs:dateTime
     */
    public static XS_DateTime currentDateTime() {
        Calendar c = Calendar.getInstance();
        
        boolean positive = true;
        int years = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding one gives 1 to 12.
        int months = c.get(Calendar.MONTH) + 1;
        int days = c.get(Calendar.DAY_OF_MONTH);
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        // Only whole seconds are kept, so the millisecond part of the current time is lost.
        BigDecimal seconds = BigDecimal.valueOf(c.get(Calendar.SECOND));
        
        return new XS_DateTime(positive, years, months, days, hours, minutes, seconds);
    }
    
    /*
     * See AnyAtomicType::castas.
     */
    public <T extends XDT_AnyAtomicType> T castas(Class<T> returnType) throws ClassCastException, XPathDTException {
        
        if (XS_Date.class.isAssignableFrom(returnType)) {
            
            // The date is built from the full toString() text, time part included, and keeps the
            // sign.
            return new XS_Date(toString()).castas(returnType);
        
        } else if (XS_Time.class.isAssignableFrom(returnType)) {

            // Only the hours, minutes and seconds carry over; the date and the sign are dropped.
            return new XS_Time(this.hours, this.minutes, this.seconds).castas(returnType);
        
        } else if (XS_GDay.class.isAssignableFrom(returnType)) {
            
            return new XS_GDay(new BigInteger(String.valueOf(this.days))).castas(returnType);

        } else if (XS_GMonth.class.isAssignableFrom(returnType)) {
            
            return new XS_GMonth(new BigInteger(String.valueOf(this.months))).castas(returnType);

        } else if (XS_GYear.class.isAssignableFrom(returnType)) {
            
            // Of the gregorian targets, only gYear and gYearMonth carry the sign.
            return new XS_GYear(this.positive, new BigInteger(String.valueOf(this.years))).castas(returnType);

        } else if (XS_GMonthDay.class.isAssignableFrom(returnType)) {
            
            return new XS_GMonthDay(new BigInteger(String.valueOf(this.months)),
                new BigInteger(String.valueOf(this.days))).castas(returnType);

        } else if (XS_GYearMonth.class.isAssignableFrom(returnType)) {
            
            return new XS_GYearMonth(this.positive, new BigInteger(String.valueOf(this.years)),
                new BigInteger(String.valueOf(this.months))).castas(returnType);

        } else {
            
            return super.castas(returnType);

        }
        
    }
    
    /*
     * See Comparable::compareTo.
     */
    public int compareTo(Object o) {

        if (o instanceof XS_DateTime) {

            XS_DateTime dt = (XS_DateTime) o;
            int ty = this.positive ? this.years : -this.years;
            int y = dt.positive ? dt.years : -dt.years;
            int m = dt.months;
            int d = dt.days;
            int h = dt.hours;
            int mm = dt.minutes;
            BigDecimal s = dt.seconds;

            // Fields are compared from year down to seconds, and the first difference decides. The
            // years are compared with their sign applied. Seconds use BigDecimal.compareTo, so 5.0 and 5 are
            // equal. Any object that is not an XS_DateTime gives -1.
            if (ty > y)
                return 1;
            else if (ty == y) {
                if (this.months > m) {
                    return 1;
                } else if (this.months == m) {
                    if (this.days > d) {
                        return 1;
                    } else if (this.days == d) {
                        if (this.hours > h) {
                            return 1;
                        } else if (this.hours == h) {
                            if (this.minutes > mm) {
                                return 1;
                            } else if (this.minutes == mm) {
                                if (this.seconds.compareTo(s) > 0) {
                                    return 1;
                                } else if (this.seconds.compareTo(s) < 0) {
                                    return -1;
                                } else if (this.seconds.compareTo(s) == 0) {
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
                } else {
                    return -1;
                }
            } else {
                return -1;
            }

        } else {
            return -1;
        }
        
        return -1;

    }
    
    /**
     * Returns the year of this xs:dateTime.
     * 
     * @return the year of this xs:dateTime
     */
    public XS_Integer getYear() {
        return new XS_Int(this.years);
    }

    /**
     * Returns the month of this xs:dateTime.
     * 
     * @return the month of this xs:dateTime
     */
    public XS_Integer getMonth() {
        return new XS_Int(this.months);
    }

    /**
     * Returns the day of this xs:dateTime.
     * 
     * @return the day of this xs:dateTime
     */
    public XS_Integer getDay() {
        return new XS_Int(this.days);
    }

    /**
     * Returns the hours of this xs:dateTime.
     * 
     * @return the hours of this xs:dateTime
     */
    public XS_Integer getHours() {
        return new XS_Int(this.hours);
    }

    /**
     * Returns the minutes of this xs:dateTime.
     * 
     * @return the minutes of this xs:dateTime
     */
    public XS_Integer getMinutes() {
        return new XS_Int(this.minutes);
    }

    /**
     * Returns the seconds of this xs:dateTime.
     * 
     * @return the seconds of this xs:dateTime
     */
    public XS_Decimal getSeconds() {
        return new XS_Decimal(this.seconds);
    }
    
    /**
     * Returns the number of seconds this xs:dateTime has passed since January 1st, 1970.
     * 
     * @return the number of seconds this xs:dateTime has passed since January 1st, 1970
     */
    private double toSeconds() {

        // The calendar uses UTC, so no daylight-saving shift enters the result. The whole seconds
        // and their fraction, rounded to milliseconds, are set apart.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Cleared first, so no milliseconds of the current time remain in the result.
        c.clear();
        c.set(years, months - 1, days, hours, minutes, seconds.intValue());
        c.set(Calendar.MILLISECOND, (int) Math.round(seconds.remainder(BigDecimal.ONE).doubleValue() * 1000));
        // Dividing by 1000.0 keeps the milliseconds as a fraction of the double.
        return c.getTimeInMillis() / 1000.0;

    }

    /**
     * Tells whether the instant of these seconds, read in UTC, lies in the common era; the sign of
     * a dateTime that add and subtract compute follows it.
     */
    private static boolean isCommonEra(double seconds) {
        Calendar era = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        era.setTimeInMillis(Math.round(seconds * 1000.0));
        return era.get(Calendar.ERA) == GregorianCalendar.AD;
    }

    /**
     * Returns a xs:dateTime object based on the number of seconds passed since January 1st, 1970.
     * 
     * @param seconds the number of seconds passed since January 1st, 1970
     * @param positive whether the resulting xs:dateTime is positive
     * @return returns a xs:dateTime object
     */
    public XS_DateTime secondsToDateTime(double seconds, boolean positive) {
        // The seconds are rounded to whole milliseconds, so 12.7 becomes 12700 ms. The result
        // depends only on the arguments, read in UTC, not on this instance.
        long time = Math.round(seconds * 1000.0);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(time);

        int years = c.get(Calendar.YEAR);
        int months = c.get(Calendar.MONTH) + 1;
        int days = c.get(Calendar.DAY_OF_MONTH);
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minutes = c.get(Calendar.MINUTE);
        seconds = c.get(Calendar.SECOND);
        
        int millis = c.get(Calendar.MILLISECOND);
        return new XS_DateTime(positive, years, months, days, hours, minutes, millis == 0 ? new BigDecimal(seconds)
            : BigDecimal.valueOf((long) seconds * 1000L + millis, 3).stripTrailingZeros());
    }

    /**
     * Returns the xs:dayTimeDuration that represents the duration between this xs:dateTime and the xs:dateTime passed as a parameter. 
     * 
     * @param dateTime a xs:dateTime value
     * @return the xs:dayTimeDuration that represents the duration between this xs:dateTime and the xs:dateTime passed as a parameter
     */
    public XDT_DayTimeDuration getDayTimeDuration(XS_DateTime dateTime) {

        boolean positive = true;
        double seconds = 0;

        // A negative value contributes its seconds negated. Each of the four sign combinations is
        // spelled out so the difference is taken on signed values.
        if (this.positive == true && dateTime.positive == true) {
            seconds = this.toSeconds() - dateTime.toSeconds();

        } else if (this.positive == true && dateTime.positive == false) {
            seconds = this.toSeconds() - -dateTime.toSeconds();

        } else if (this.positive == false && dateTime.positive == true) {
            seconds = -this.toSeconds() - dateTime.toSeconds();

        } else if (this.positive == false && dateTime.positive == false) {
            seconds = -this.toSeconds() - -dateTime.toSeconds();
        }

        // The result is split into a magnitude and a sign flag, because the duration constructor
        // takes them separately.
        if (seconds < 0) {
            positive = false;
            seconds = -seconds;
        }

        // The cast binds before the division, so days come from integer division while the
        // remainder keeps the fraction. For example, 90061.5 seconds gives 1 day, then 3661.5
        // gives 1 hour, then 61.5 gives 1 minute, leaving 1.5 seconds. A magnitude above
        // Integer.MAX_VALUE (about 68 years of seconds) saturates on the int cast.
        int days = (int) seconds / 86400;
        seconds = seconds % 86400;

        int hours = (int) seconds / 3600;
        seconds = seconds % 3600;

        int minutes = (int) seconds / 60;
        seconds = seconds % 60;

        // The leftover seconds keep their fraction, rounded to the milliseconds both values carry.
        seconds = Math.round(seconds * 1000) / 1000.0;
        return new XDT_DayTimeDuration(positive, BigInteger.valueOf(days),
            BigInteger.valueOf(hours), BigInteger.valueOf(minutes),
            seconds == Math.floor(seconds) ? new BigDecimal(seconds) : BigDecimal.valueOf(seconds));
    }

    /**
     * Returns the xs:yearMonthDuration that represents the duration between this xs:dateTime and the xs:dateTime passed as a parameter. 
     * 
     * @param dateTime a xs:dateTime value
     * @return the xs:yearMonthDuration that represents the duration between this xs:dateTime and the xs:dateTime passed as a parameter
     */
    public XDT_YearMonthDuration getYearMonthDuration(XS_DateTime dateTime) {

        boolean positive = true;
        double seconds = 0;

        if (this.positive == true && dateTime.positive == true) {
            seconds = this.toSeconds() - dateTime.toSeconds();

        } else if (this.positive == true && dateTime.positive == false) {
            seconds = this.toSeconds() - -dateTime.toSeconds();

        } else if (this.positive == false && dateTime.positive == true) {
            seconds = -this.toSeconds() - dateTime.toSeconds();

        } else if (this.positive == false && dateTime.positive == false) {
            seconds = -this.toSeconds() - -dateTime.toSeconds();
        }

        if (seconds < 0) {
            positive = false;
            seconds = -seconds;
        }

        // Uses fixed 365-day years (31536000 = 365 * 86400) and 30-day months (2592000 = 30 *
        // 86400). For example, 40000000 seconds gives 1 year, and the remainder of 8464000 gives 3
        // months. Days left over are dropped.
        int years = (int) (seconds / 31536000);
        seconds = seconds % 31536000;

        int months = (int) seconds / 2592000;

        return new XDT_YearMonthDuration(positive, BigInteger.valueOf(years), BigInteger.valueOf(months));

    }

    /**
     * Adds an xs:dayTimeDuration to this xs:dateTime.  
     * 
     * @param dayTimeDuration the xs:dayTimeDuration to be added
     * @return the result of adding the xs:dayTimeDuration to the this xs:dateTime
     */
    public XS_DateTime add(XDT_DayTimeDuration dayTimeDuration) {

        double seconds = 0;
        boolean positive = true;

        // The operands are combined as signed second counts, then rebuilt through
        // secondsToDateTime, with the sign taken from the era of the resulting instant.
        if (this.positive == true && dayTimeDuration.positive == true) {
            seconds = this.toSeconds() + dayTimeDuration.toSeconds();

        } else if (this.positive == true && dayTimeDuration.positive == false) {
            seconds = this.toSeconds() + -dayTimeDuration.toSeconds();

        } else if (this.positive == false && dayTimeDuration.positive == true) {
            seconds = -this.toSeconds() + dayTimeDuration.toSeconds();

        } else if (this.positive == false && dayTimeDuration.positive == false) {
            seconds = -this.toSeconds() + -dayTimeDuration.toSeconds();
        }

        positive = isCommonEra(seconds);

        return secondsToDateTime(seconds, positive);

    }

    /**
     * Subtracts the xs:dayTimeDuration to this xs:dateTime. 
     * 
     * @param dayTimeDuration the xs:dayTimeDuration to be subtracted
     * @return the result of subtracting the xs:dayTimeDuration to the this xs:dateTime
     */
    public XS_DateTime subtract(XDT_DayTimeDuration dayTimeDuration) {

        double seconds = 0;
        boolean positive = true;

        if (this.positive == true && dayTimeDuration.positive == true) {
            seconds = this.toSeconds() - dayTimeDuration.toSeconds();

        } else if (this.positive == true && dayTimeDuration.positive == false) {
            seconds = this.toSeconds() - -dayTimeDuration.toSeconds();

        } else if (this.positive == false && dayTimeDuration.positive == true) {
            seconds = -this.toSeconds() - dayTimeDuration.toSeconds();

        } else if (this.positive == false && dayTimeDuration.positive == false) {
            seconds = -this.toSeconds() - -dayTimeDuration.toSeconds();
        }

        positive = isCommonEra(seconds);

        return secondsToDateTime(seconds, positive);

    }

    /**
     * Adds an xs:yearMonthDuration to this xs:dateTime.  
     * 
     * @param yearMonthDuration the xs:yearMonthDuration to be added
     * @return the result of adding the xs:yearMonthDuration to the this xs:dateTime
     */
    public XS_DateTime add(XDT_YearMonthDuration yearMonthDuration) {

        double seconds = 0;
        boolean positive = true;

        if (this.positive == true && yearMonthDuration.positive == true) {
            seconds = this.toSeconds() + yearMonthDuration.toSeconds();

        } else if (this.positive == true && yearMonthDuration.positive == false) {
            seconds = this.toSeconds() + -yearMonthDuration.toSeconds();

        } else if (this.positive == false && yearMonthDuration.positive == true) {
            seconds = -this.toSeconds() + yearMonthDuration.toSeconds();

        } else if (this.positive == false && yearMonthDuration.positive == false) {
            seconds = -this.toSeconds() + -yearMonthDuration.toSeconds();
        }

        positive = isCommonEra(seconds);

        return secondsToDateTime(seconds, positive);

    }

    /**
     * Subtracts an xs:yearMonthDuration to this xs:dateTime.  
     * 
     * @param yearMonthDuration the xs:yearMonthDuration to be subtracted
     * @return the result of subtracting the xs:yearMonthDuration to the this xs:dateTime
     */
    public XS_DateTime subtract(XDT_YearMonthDuration yearMonthDuration) {

        double seconds = 0;
        boolean positive = true;

        if (this.positive == true && yearMonthDuration.positive == true) {
            seconds = this.toSeconds() - yearMonthDuration.toSeconds();

        } else if (this.positive == true && yearMonthDuration.positive == false) {
            seconds = this.toSeconds() - -yearMonthDuration.toSeconds();

        } else if (this.positive == false && yearMonthDuration.positive == true) {
            seconds = -this.toSeconds() - yearMonthDuration.toSeconds();

        } else if (this.positive == false && yearMonthDuration.positive == false) {
            seconds = -this.toSeconds() - -yearMonthDuration.toSeconds();
        }

        positive = isCommonEra(seconds);

        return secondsToDateTime(seconds, positive);

    }



}

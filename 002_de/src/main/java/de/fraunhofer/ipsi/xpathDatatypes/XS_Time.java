package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;

/**
 * The time datatype represents a time of day.
 */
@SuppressWarnings(value="all")
public class XS_Time extends XDT_AnyAtomicType implements Comparable{
	
	// fields /////////////////////////////////////////////////////////////////////////////
	private final int hours;
	private final int minutes;
	private final BigDecimal seconds; 
	
	// constructors ///////////////////////////////////////////////////////////////////////
	public XS_Time(final int hours, final int minutes, final BigDecimal seconds){
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}
	
	/**
	 * The format is fixed: hours at 0-1, minutes at 3-4, seconds from 6 to the end. "13:20:05.5"
	 * gives 13, 20 and 5.5. Shorter text throws.
	 */
	public XS_Time(String value) {
		final char[] cc = value.toCharArray();
		char[] hours = new char[2];
		char[] minutes = new char[2];
		char[] seconds = new char[cc.length - 6];
		
		System.arraycopy(cc, 0, hours, 0,2);
		System.arraycopy(cc, 3, minutes, 0,2);
		System.arraycopy(cc, 6, seconds, 0,cc.length - 6);
		
		this.hours = Integer.parseInt(new String(hours));
		this.minutes = Integer.parseInt(new String(minutes));
		this.seconds = new BigDecimal(new String(seconds));
	}
	
	// Object abstraction
	@Override
	public String toString(){
		final StringBuffer buf = new StringBuffer();
		// Hours and minutes are padded to two digits, so 5 becomes "05".
		if(hours == 0){
			buf.append("00");
		}else if(hours < 10){
			buf.append("0").append(hours);
		}else{
			buf.append(hours);
		}
		if(minutes== 0){
			buf.append(":00");
		}else if(minutes < 10){
			buf.append(":0").append(minutes);
		}else{
			buf.append(":").append(minutes);
		}
		if(seconds == new BigDecimal(BigInteger.ZERO)){
			buf.append(":00");
		}else if(seconds.intValue() < 10){
			buf.append(":0").append(seconds);
		}else{
			buf.append(":").append(seconds);
		}
		return buf.toString();
	}
	
		/**
	 * static current time - helpfull to create a current time object for instance
	 * @return XS_Time the current time
	 */
	public static XS_Time currentTime(){
		// Calendar.getInstance uses the default time zone and locale; fractional seconds are
		// dropped.
		final Calendar c = Calendar.getInstance();
		final int hours = c.get(Calendar.HOUR_OF_DAY);
		final int minutes = c.get(c.MINUTE);
		final BigDecimal seconds = new BigDecimal(c.get(c.SECOND));
		
		return new XS_Time(hours, minutes, seconds);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends XDT_AnyAtomicType> T castas(final Class<T> type)
	throws ClassCastException, XPathDTException {
		if(XS_DateTime.class.isAssignableFrom(type)){
			return new XS_DateTime(this.toString()).castas(type);
		}else{
		return super.castas(type);
		}
	}
	
	@Override
	public int compareTo(Object o) {
		int result = -1;
		// Anything that is not an XS_Time compares as less, so this ordering is not symmetric for
		// mixed types.
		if(o instanceof XS_Time){
			final XS_Time other = (XS_Time)o;
			final int otherHours = other.hours;
			final int otherMinutes = other.minutes;
			final BigDecimal otherSeconds = other.seconds;
			if(hours > otherHours){
				result = 1;
			}else if(hours == otherHours){
				if(minutes > otherMinutes){
					result = 1;
				}else if(minutes == otherMinutes){
					if(seconds.compareTo(otherSeconds) > 0){
						result = 1;
					}else if(seconds.compareTo(otherSeconds) < 0){
						result = -1;
					}else{
						result = 0;
					}
				}else{
					result = -1;
				}
			}else{
				result = -1;
			}
		}
		return result;
	}

	/**
	 * @return Returns the hours.
	 */
	public XS_Integer getHours() {
		return new XS_Int(this.hours);
	}

	/**
	 * @return Returns the minutes.
	 */
	public XS_Integer getMinutes() {
		return new XS_Int(this.minutes);
	}

	/**
	 * @return Returns the seconds.
	 */
	public XS_Decimal getSeconds() {
		return new XS_Decimal(this.seconds);
	}	
	
	/**
	 * Converts total Time to Seconds
	 * @return Total Seconds of Time
	 */
	public double toSeconds()
	{
		// 13:20:05.5 gives 46800 + 1200 + 5.5 = 48005.5.
		return(this.hours * 60.0 * 60.0 + this.minutes * 60.0 + this.seconds.doubleValue());
	}
	
	/*
	 * Convert Seconds to Time
	 * @param _seconds seconds to convert
	 * @return new XS_Time
	 */
	public XS_Time secondsToTime(double _seconds)
	{
		int tempHours;
		int tempMinutes;
		double tempSeconds;
		
		// Whole days are dropped by the modulo: 90061.5 seconds gives 25 hours, then 1 hour, 1
		// minute and 1.5 seconds.
		tempHours = (int) (_seconds / (60 * 60)); // full hours
		// should lead to an int beween hours 0 and 24 in any case     
		tempHours = tempHours % 24;
		_seconds = _seconds % (60 * 60); // remaining seconds of remaining hour 
		
		tempMinutes = (int) (_seconds / 60); // full minutes
		tempSeconds = _seconds % 60;       // remaining seconds in remaining minute
		
		return (new XS_Time(tempHours, tempMinutes, XDT_DayTimeDuration.roundedSeconds(tempSeconds)));
	}
	
	
	/**
	 * add a DayTimeDuration
	 * @param dayTimeDuration represents a whole or decimal number of days, hours, minutes, or seconds.
	 * @return the result of adding the duration
	 */
	public XS_Time add(XDT_DayTimeDuration dayTimeDuration)
	{
		double seconds = 0.0;
		if (dayTimeDuration.positive)
		{
			seconds = this.toSeconds() + dayTimeDuration.toSeconds();
			// A negative total is wrapped into one day: -3600 gives -3600 + 86400 = 82800, which
			// is 23:00. Totals of a day or more are wrapped by secondsToTime.
			if (seconds < 0)
			{
				seconds = seconds % 86400 + 86400;
			}
		}
		else 
		{
			seconds = this.toSeconds() - dayTimeDuration.toSeconds();
			if (seconds < 0)
			{
				seconds = seconds % 86400 + 86400;
			}
		}
		return this.secondsToTime(seconds);
	}
	
	/**
	 * subtract a DayTimeDuration
	 * @param dayTimeDuration represents a whole or decimal number of days, hours, minutes, or seconds.
	 * @return The result of subtracting the duration.
	 */
	public XS_Time subtract(XDT_DayTimeDuration dayTimeDuration)
	{
		double seconds = 0.0;
		// Negative totals are wrapped back into one day the same way as in add.
		if (! dayTimeDuration.positive)
		{
			seconds = this.toSeconds() - (-dayTimeDuration.toSeconds());
			if (seconds < 0)
			{
				seconds = seconds % 86400 + 86400;
			}
		}
		else 
		{
			seconds = this.toSeconds() - dayTimeDuration.toSeconds();
			if (seconds < 0)
			{
				seconds = seconds % 86400 + 86400;
			}
		}
		return this.secondsToTime(seconds);
	}
}

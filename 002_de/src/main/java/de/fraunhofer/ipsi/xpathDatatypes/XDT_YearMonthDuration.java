/*
 * Represents a year-month duration as a sign flag with year and month counts, parsed from and
 * printed to forms such as -P1Y2M. Arithmetic turns both operands into unsigned month totals with
 * toMonths and combines the signs by hand. It then rebuilds years and months through
 * monthsToYearMonthDuration. Comparison works field by field on the stored years and months, and
 * castas reaches XS_Duration through the lexical form.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigInteger;

public class XDT_YearMonthDuration extends XDT_AnyAtomicType implements Comparable {
    public final boolean positive;
    private final BigInteger years;
    private final BigInteger months;

    public XDT_YearMonthDuration(boolean positive, BigInteger years, BigInteger months) {
        this.positive = positive;
        this.years = years;
        this.months = months;
    }

    public XDT_YearMonthDuration(String s) {
        boolean positive = true;
        String years = null;
        String months = null;
        int index = 0;
        int last = 0;

        if (s.startsWith("-")) {
            positive = false;
            this.positive = positive;
        } else {
            this.positive = positive;
        }
        // -P1Y2M leaves 1Y2M: Y at 1 gives years 1 and last 2, then M at 3 gives months 2. Without
        // a Y, last stays 0, so P5M reads months 5.
        s = s.substring(s.indexOf("P") + 1);

        last = 0;
        index = s.indexOf("Y"); // Index of year portion of string
        if (index > 0) {
            years = s.substring(last, index);
            this.years = new BigInteger(years);
            last = index + 1;
        } else {
            this.years = BigInteger.ZERO;
        }

        index = s.indexOf("M"); // Index of month portion of string
        if (index > 0) {
            months = s.substring(last, index);
            this.months = new BigInteger(months);
            last = index + 1;
        } else {
            this.months = BigInteger.ZERO;
        }
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();

        if (!positive) {
            buf.append("-");
        }
        buf.append("P");
        if (!years.equals(BigInteger.ZERO)) {
            buf.append(years.toString()).append("Y");
        }
        // Months are also printed when years is zero, so a zero duration prints P0M, while P1Y
        // stays P1Y.
        if (!months.equals(BigInteger.ZERO) || years.equals(BigInteger.ZERO)) {
            buf.append(months.toString()).append("M");
        }

        return buf.toString();
    }

    /**
     * Compares sign, then years, then months, as stored. Any argument that is not an XDT_YearMonthDuration
     * gives -1.
     */
    public int compareTo(Object o) {
        if (o instanceof XDT_YearMonthDuration) {
            XDT_YearMonthDuration a = (XDT_YearMonthDuration) o;

            // Opposite signs decide at once unless the two month totals add up to zero, as for
            // -P0M against P0M.
            if (positive != a.positive && this.toMonths() + a.toMonths() != 0) {
                return positive ? 1 : -1;
            }
            // Two negatives compare their magnitudes and negate the result, so -P1Y against -P2Y
            // compares 12 with 24 and returns 1.
            if (!positive) {
                return -new XDT_YearMonthDuration(true, years, months)
                        .compareTo(new XDT_YearMonthDuration(true, a.years, a.months));
            }

            int y1 = a.years.intValue();
            int m1 = a.months.intValue();

            if (years.intValue() > y1) {
                return 1;
            } else if (years.intValue() == y1) {
                if (months.intValue() > m1) {
                    return 1;
                } else if (months.intValue() < m1) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        }

        return -1;
    }

    public XS_Integer getYears() {
        return new XS_Integer(years.toString());
    }

    public XS_Integer getMonths() {
        return new XS_Integer(months.toString());
    }

    /**
     * Follows the same sign rules as the day-time add on whole months: P1Y plus -P2M gives 12 - 2
     * = 10 months, positive, printed P10M.
     */
    public XDT_YearMonthDuration add(XDT_YearMonthDuration yearMonthDuration) {
        XDT_YearMonthDuration result = null;
        int months1 = this.toMonths();
        int months2 = yearMonthDuration.toMonths();
        if (this.positive == yearMonthDuration.positive) {
            result = monthsToYearMonthDuration(months1 + months2, this.positive);
        } else if (months1 > months2) {
            result = monthsToYearMonthDuration(months1 - months2, this.positive);
        } else if (months2 > months1) {
            result = monthsToYearMonthDuration(months2 - months1, yearMonthDuration.positive);
        } else {
            result = monthsToYearMonthDuration(0, true);
        }

        return result;
    }

    /**
     * When the argument is larger under the same sign, the result takes the opposite sign: P2M
     * minus P1Y gives 10 months as -P10M.
     */
    public XDT_YearMonthDuration subtract(XDT_YearMonthDuration yearMonthDuration) {
        XDT_YearMonthDuration result = null;
        int months1 = this.toMonths();
        int months2 = yearMonthDuration.toMonths();
        if (this.positive != yearMonthDuration.positive) {
            result = monthsToYearMonthDuration(months1 + months2, this.positive);
        } else if (months1 > months2) {
            result = monthsToYearMonthDuration(months1 - months2, this.positive);
        } else if (months2 > months1) {
            result = monthsToYearMonthDuration(months2 - months1, !yearMonthDuration.positive);
        } else {
            result = monthsToYearMonthDuration(0, true);
        }

        return result;
    }

    public XDT_YearMonthDuration multiply(XS_Decimal multiply) {
        // The product is rounded to whole months with Math.round, and the sign flag flips only
        // when the product is negative; P1Y2M times 1.5 gives 21 months, P1Y9M.
        long months = Math.round(this.toMonths() * multiply.doubleValue());
        return monthsToYearMonthDuration((int) Math.abs(months), positive == (months >= 0));
    }

    public XDT_YearMonthDuration divide(XS_Decimal divide) {
        // Division rounds the same way, so P1Y divided by 5 gives 2.4, rounded to 2 months, P2M.
        long months = Math.round(this.toMonths() / divide.doubleValue());
        return monthsToYearMonthDuration((int) Math.abs(months), positive == (months >= 0));
    }

    public int toMonths() {
        return (years.intValue() * 12) + months.intValue();
    }

    /**
     * Counts every month as 30 days of 86400 seconds, so P1M gives 2592000.0.
     */
    public double toSeconds() {
        return this.toMonths() * 30. * 24. * 60. * 60.;
    }

    private XDT_YearMonthDuration monthsToYearMonthDuration(int months, boolean positive) {
        // Integer division and remainder split the total, so 21 months become 1 year and 9 months.
        int years = months / 12;
        months %= 12;

        return new XDT_YearMonthDuration(positive, BigInteger.valueOf(years),
                BigInteger.valueOf(months));
    }
    
    public <T extends XDT_AnyAtomicType> T castas(Class<T> type)
    throws ClassCastException, XPathDTException {
        if (XS_Duration.class.isAssignableFrom(type)) {
            return new XS_Duration(this.toString()).castas(type);
        } else {
            return super.castas(type);
        }
    }
}

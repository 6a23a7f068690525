/*
 * Declares the arithmetic, sign and rounding operations that XPath numeric values offer, each
 * taking and yielding Numeric, and makes numerics comparable with one another.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

public interface Numeric extends Comparable<Numeric> {

    Numeric add(Numeric in);

    Numeric subtract(Numeric in);

    Numeric multiply(Numeric in);

    Numeric divide(Numeric in);

    Numeric idivide(Numeric in);

    Numeric mod(Numeric in);

    Numeric negate();

    Numeric abs();

    Numeric floor();

    Numeric ceiling();

    Numeric round();

    Numeric roundHalfToEven(int precision);
}

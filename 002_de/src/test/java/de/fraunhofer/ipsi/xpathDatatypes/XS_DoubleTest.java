/*
 * Checks XS_Double casts to and from string, integer, float, boolean and the any-atomic type, and
 * arithmetic that mixes double with decimal, float and integer operands.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;

import org.junit.Test;

public class XS_DoubleTest {

    @Test
    public void castsBetweenDoubleAndOtherTypes() throws Exception {
        XS_Double d = new XS_String("2.5").castas(XS_Double.class);
        assertEquals(2.5, d.doubleValue(), 0.0);
        assertEquals("2.5", d.castas(XS_String.class).toString());
        assertEquals(2L, d.castas(XS_Integer.class).longValue());
        assertEquals(2.5f, d.castas(XS_Float.class).floatValue(), 0.0f);
        // NaN casts to false, and true casts back to 1.0.
        assertEquals(XS_Boolean.get(false), new XS_Double(Double.NaN).castas(XS_Boolean.class));
        assertEquals(1.0, XS_Boolean.get(true).castas(XS_Double.class).doubleValue(), 0.0);
        assertEquals(d, d.castas(XDT_AnyAtomicType.class));
        // Division by zero yields the INF value instead of throwing.
        assertEquals("INF", new XS_Double(1.0).divide(new XS_Double(0.0)).toString());
    }

    @Test
    public void mixedArithmeticWidensToDouble() {
        Numeric sum = new XS_Decimal("1.5").add(new XS_Double(1.0));
        assertTrue(sum instanceof XS_Double);
        assertEquals(2.5, ((XS_Double) sum).doubleValue(), 0.0);
        assertTrue(new XS_Float(1.5f).compareTo(new XS_Double(2.0)) < 0);
        // idivide of 7.0 by 2 gives the integer 3, the truncated quotient of 3.5, as an XS_Integer
        // although one operand is a double.
        assertEquals(new XS_Integer(new BigInteger("3")), new XS_Double(7.0).idivide(new XS_Integer(new BigInteger("2"))));
    }
}

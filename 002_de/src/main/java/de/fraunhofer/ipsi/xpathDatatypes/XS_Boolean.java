/*
 * Represents xs:boolean through two shared instances that are created together on the first call
 * to get(boolean). The text factory and the logic methods all return one of those instances. The
 * text factory accepts only true or false. castas turns true into 1 and false into 0 for float,
 * double and decimal targets, then keeps casting from that number.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigDecimal;

/**
 * Boolean value representation.
 */
public class XS_Boolean
        extends XDT_AnyAtomicType {

    /**
     * Left null until the first get(boolean) call sets both fields.
     */
    static private XS_Boolean TRUE = null;
    static private XS_Boolean FALSE = null;
    private final boolean value;

    static public XS_Boolean get(boolean value) {
        if (TRUE == null) {
            TRUE = new XS_Boolean(true);
            FALSE = new XS_Boolean(false);
        }
        if (value) {
            return TRUE;
        }
        return FALSE;
    }

    /**
     * Accepts "true" or "false" in any letter case, with surrounding whitespace allowed. Anything
     * else, such as "1", throws a ClassCastException, as every failed cast does, and a null text
     * throws on trim.
     */
    static public XS_Boolean get(String text) {
        XS_Boolean result = null;
        text = text.trim();
        text = text.toUpperCase();

        if (text.equals("TRUE")) {
            result = get(true);
        } else if (text.equals("FALSE")) {
            result = get(false);
        } else {
            throw new ClassCastException("String is no boolean");
        }
        return result;
    }

    private XS_Boolean(boolean value) {
        this.value = value;
    }

    public boolean booleanValue() {
        return this.value;
    }

    /**
     * Both operands are read as plain flags, and the result is one of the shared instances; a null
     * argument throws NullPointerException.
     */
    public XS_Boolean and(XS_Boolean b) {
        return get(this.value && b.value);
    }

    public XS_Boolean or(XS_Boolean b) {
        return get(this.value || b.value);
    }

    public <T extends XDT_AnyAtomicType> T castas(Class<T> type)
            throws ClassCastException, XPathDTException {
        // Each numeric target is reached by casting a fresh number. For example, true cast to a
        // double type gives XS_Double(1.0), which is then passed to its own castas. Float is
        // checked first, then double, then decimal, and anything else goes to the superclass.
        if (XS_Float.class.isAssignableFrom(type)) {
            if (this.value) {
                return new XS_Float(1.0f).castas(type);
            } else {
                return new XS_Float(0.0f).castas(type);
            }
        }else if (XS_Double.class.isAssignableFrom(type)) {
            if (this.value) {
                return new XS_Double(1.0D).castas(type);
            } else {
                return new XS_Double(0.0D).castas(type);
            }
        }else if (XS_Decimal.class.isAssignableFrom(type)) {
            if (this.value) {
                // new BigDecimal(1.0D) holds exactly 1, and new BigDecimal(0.0D) holds exactly 0.
                return new XS_Decimal(new BigDecimal(1.0D)).castas(type);
            } else {
                return new XS_Decimal(new BigDecimal(0.0D)).castas(type);
            }
        } else {
            return super.castas(type);
        }
    }

    public boolean equals(Object o) {
        boolean result = false;
        // Compares only the flags, so any two instances with the same flag are equal, not just the
        // shared ones.
        if (o instanceof XS_Boolean && this.value == ((XS_Boolean) o).value) {
            result = true;
        }
        return result;
    }

    public String toString() {
        return String.valueOf(this.value);
    }
}

/*
 * Wraps a BigDecimal as the XPath decimal number and implements the Numeric arithmetic on it. Each
 * binary operation checks the other operand for XS_Double first, then XS_Float, and hands the work
 * to that type after converting this value through its valueOf, so double beats float in mixed
 * operations. Only when neither matches is the operand cast to XS_Decimal and the result computed
 * with BigDecimal, wrapped in a new XS_Decimal. toString gives a plain form with no exponent and
 * no trailing zeros, but keeps at least one fractional digit.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Implements operations on a xs:decimal ({@link http://www.w3.org/TR/2004/REC-xpath-functions-20041029/#dt-decimal}).
 *
 */
public class XS_Decimal extends XDT_AnyAtomicType implements Numeric {
    
    /** The value of the decimal. */
    private final BigDecimal value;

    /**
     * Constructs a decimal value from a <code>BigDecimal</code> defined by Java for large values.
     * 
     * @param value a Java <code>BigDecimal</code>
     */
    public XS_Decimal(BigDecimal value) {
        this.value = value;
    }
    
    /**
     * Constructs a decimal value from a <code>String</code>.
     * 
     * @param value a <code>String</code>
     */
    public XS_Decimal(String value) {
        // Surrounding whitespace is trimmed before parsing, and a malformed string makes the
        // BigDecimal constructor throw NumberFormatException.
        this(new BigDecimal(value.trim()));
    }
    
    /*
     * See AnyAtomicType::compareTo.
     */
    public int compareTo(Numeric num) {
        // The check order puts XS_Double before XS_Float, so a mixed comparison runs in the wider
        // type. Any other operand is cast to XS_Decimal and compared with BigDecimal.compareTo,
        // which ignores scale, so 2.0 and 2.00 compare equal.
        if(num instanceof XS_Double){

            return XS_Double.valueOf(this).compareTo(num);

        } else if(num instanceof XS_Float){

            return XS_Float.valueOf(this).compareTo(num);
            
        }else{
            
            return this.value.compareTo(((XS_Decimal) num).value);
        }
        
    }
    
    /*
     * See AnyAtomicType::toString.
     */
    public String toString() {

        // toPlainString avoids exponent notation, so a value parsed from 1E+3 prints as 1000.0
        // rather than 1E+3.
        String result = value.toPlainString();

        // set the . for a decimal value if there is none.
        if(result.lastIndexOf(".")<0) result = result + ".";

        // The scan runs from the last character leftward and stops at the first non-zero one,
        // leaving index on the leftmost trailing zero. The point added above keeps an integer such
        // as 100 from losing its zeros, because "100." stops at once. By contrast, 1.500 is cut to
        // 1.5.
        int index = -1;
        boolean nonZero = false;

        char[] chars = result.toCharArray();

        for(int i=result.length()-1;( i>=0 && !nonZero );i--){

            if(chars[i]=='0') index = i;
            else nonZero = true;

        }

        if(index!=-1) result = result.substring(0, index);

        // When the whole fraction was zeros, as with 2.000 or 0, the string ends in a bare point
        // here and gets one zero, giving 2.0 or 0.0.
        if(result.endsWith(".")) result = result + "0";

        return result;

    }
    
    /*
     * See Numeric::doubleValue.
     */
    public double doubleValue() {
        return this.value.doubleValue();
    }

    /*
     * See Numeric::add.
     */
    public Numeric add(Numeric b) {
        
        if(b instanceof XS_Double){
            
            return XS_Double.valueOf(this).add(b);

        }else if(b instanceof XS_Float){

            return XS_Float.valueOf(this).add(b);
            
        }else{
     
            // The sum is exact and takes the larger of the two scales.
            return new XS_Decimal(this.value.add(((XS_Decimal) b).value));
        
        }

    }

    /*
     * See Numeric::subtract.
     */
    public Numeric subtract(Numeric b) {
        if(b instanceof XS_Double){

            return XS_Double.valueOf(this).subtract(b);

        }else if(b instanceof XS_Float){
         

            return XS_Float.valueOf(this).subtract(b);

            
        }else{
         
            return new XS_Decimal(this.value.subtract(((XS_Decimal) b).value));
        
        }
    }

    /*
     * See Numeric::multiply.
     */
    public Numeric multiply(Numeric b) {
        
        if(b instanceof XS_Double){
            
            return XS_Double.valueOf(this).multiply(b);
            
        }else if(b instanceof XS_Float){
         
            return XS_Float.valueOf(this).multiply(b);
            
        }else{
            
            // The product is exact and its scale is the sum of the operand scales, so 1.5 times
            // 2.0 holds 3.00, which prints as 3.0.
            BigDecimal result = this.value.multiply(((XS_Decimal) b).value);
            return new XS_Decimal(result);
            
        }
        

    }

    /*
     * See Numeric::idivide.
     */
    public Numeric idivide(Numeric b) {
        
        if(b instanceof XS_Double){
            
            return XS_Double.valueOf(this).idivide(b);

        }else if(b instanceof XS_Float){

            return XS_Float.valueOf(this).idivide(b);
            
        }else{
        
            // The quotient is truncated toward zero, so 7 / 2 gives 3 and
            // -7 / 2 gives -3. Dividing by zero throws ArithmeticException.
            return new XS_Integer(this.value.divideToIntegralValue(((XS_Decimal) b).value).toBigInteger());
        
        }
    }

    /*
     * See Numeric::divide.
     */
    public Numeric divide(Numeric b) {
        
        if(b instanceof XS_Double){

            return XS_Double.valueOf(this).divide(b);
            
        }else if(b instanceof XS_Float){
         
            return XS_Float.valueOf(this).divide(b);
            
        }else{

            // A terminating quotient is exact; a non-terminating one such as 1 / 3 is rounded
            // to the DECIMAL128 precision.
            try {
                return new XS_Decimal(this.value.divide(((XS_Decimal) b).value));
            } catch (ArithmeticException e) {
                // A zero divisor makes the first divide throw ArithmeticException, and this retry
                // throws it again, so it reaches the caller.
                return new XS_Decimal(this.value.divide(((XS_Decimal) b).value, MathContext.DECIMAL128));
            }
            
        }

    }

    /*
     * See Numeric::mod.
     */
    public Numeric mod(Numeric b) {

        if(b instanceof XS_Double){
            
            return XS_Double.valueOf(this).mod(b);
            
        }else if(b instanceof XS_Float){
        
            return XS_Float.valueOf(this).mod(b);
            
        }else{
            
            // The remainder keeps the sign of the dividend: -7 mod 3 gives -1.
            return new XS_Decimal(this.value.remainder(((XS_Decimal) b).value));
            
        }

    }

    /*
     * See Numeric::negate.
     */
    public Numeric negate() {
        return new XS_Decimal(this.value.negate());
    }

    /*
     * See Numeric::abs.
     */
    public Numeric abs() {
        return new XS_Decimal(this.value.abs());
    }

    /*
     * See Numeric::floor.
     */
    public Numeric floor() {
        // Setting scale 0 with ROUND_FLOOR moves toward negative infinity, so -1.5 gives -2, while
        // ceiling below gives -1 for the same value.
        return new XS_Decimal(this.value.setScale(0, BigDecimal.ROUND_FLOOR));
    }

    /*
     * See Numeric::ceiling.
     */
    public Numeric ceiling() {
        return new XS_Decimal(this.value.setScale(0, BigDecimal.ROUND_CEILING));
    }

    /*
     * See Numeric::round.
     */
    public Numeric round() {
        // Adding 0.5 and then taking the floor rounds halves toward positive infinity, so 2.5
        // gives 3 and -2.5 gives -2.
        return new XS_Decimal(this.value.add(new BigDecimal("0.5")).setScale(0, BigDecimal.ROUND_FLOOR));
    }

    /*
     * See Numeric::roundHalfToEven.
     */
    public Numeric roundHalfToEven(int precision) {
        // Ties go to the even neighbour at the given scale, so at precision 0, 2.5 gives 2 and 3.5
        // gives 4. A negative precision rounds left of the point, so 1250 at -2 gives 1200.
        return new XS_Decimal(this.value.setScale(precision, BigDecimal.ROUND_HALF_EVEN));
    }

    /*
     * See AnyAtomicType::castas.
     */
    public <T extends XDT_AnyAtomicType> T castas(Class<T> returnType)
            throws ClassCastException, XPathDTException {
                if (XS_Double.class.isAssignableFrom(returnType)) {

                    return new XS_Double(value.doubleValue()).castas(returnType);

                } else if (XS_Float.class.isAssignableFrom(returnType)) {

                    return new XS_Float(value.floatValue()).castas(returnType);

                } else if (XS_Integer.class.isAssignableFrom(returnType)) {

                    // toBigInteger drops the fraction toward zero, so 2.9 and -2.9 become 2 and -2
                    // before the integer's own castas narrows further.
                    return new XS_Integer(this.value.toBigInteger()).castas(returnType);

                } else if (XS_Boolean.class.isAssignableFrom(returnType)) {
                    // Only a value equal to zero gives false; any other value, such as 0.5,
                    // gives true.
                    if (this.value.signum() == 0) {
                        return XS_Boolean.get(false).castas(returnType);
                    } else {
                        return XS_Boolean.get(true).castas(returnType);
                    }
                } else {

                    return super.castas(returnType); 

                }
            }
    
    public boolean equals(Object obj) {
        
        // Equality follows compareTo, so scale is ignored and mixed numeric types are compared
        // after promotion. An object that is not Numeric is never equal.
        if (obj instanceof Numeric) {
            if (this.compareTo((Numeric)obj) == 0)
                return true;
            else
                return false;
        } else
            return false;
    }
    
    

}

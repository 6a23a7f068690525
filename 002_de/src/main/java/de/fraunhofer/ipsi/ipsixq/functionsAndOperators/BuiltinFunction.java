/*
 * Implements the built-in XQuery functions and operators as one abstract class, with an anonymous
 * subclass for each function. Each static field's constructor call records the name, parameter
 * types and result type, and appends the instance to a shared list. initStaticContext and
 * initDynamicContext later copy that list into a static and a dynamic context. At call time
 * evaluate receives the argument sequences and builds its result through the shared datamodel
 * manager, using private helpers that atomize, convert to numbers or strings, and compare values.
 * Failures are raised as FunctionException, carrying either a FunctionError code or a message
 * string.
 */
package de.fraunhofer.ipsi.ipsixq.functionsAndOperators;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.ipsixq.datatypes.CombineType;
import de.fraunhofer.ipsi.ipsixq.datatypes.DocumentType;
import de.fraunhofer.ipsi.ipsixq.datatypes.NoneType;
import de.fraunhofer.ipsi.ipsixq.datatypes.RepeatType;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.xpathDatatypes.Numeric;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_AnyAtomicType;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_DayTimeDuration;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_UntypedAtomic;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_YearMonthDuration;
import de.fraunhofer.ipsi.xpathDatatypes.XPathDTException;
import de.fraunhofer.ipsi.xpathDatatypes.XS_AnyURI;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Boolean;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Date;
import de.fraunhofer.ipsi.xpathDatatypes.XS_DateTime;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Decimal;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Double;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Float;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Integer;
import de.fraunhofer.ipsi.xpathDatatypes.XS_QName;
import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Time;
import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.NamespaceConstants;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.AtomicValue;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.errors.FunctionError;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;
import de.fraunhofer.ipsi.xquery.functions.FunctionDefinition;
import de.fraunhofer.ipsi.xquery.functions.FunctionException;
import de.fraunhofer.ipsi.xquery.io.InputException;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The library of built-in functions and operators. Each instance is one function: its declaration
 * (name, parameter and result types) and, through evaluate, its definition. Instances are created
 * only by the static fields below, each registering itself; initStaticContext and
 * initDynamicContext hand them all to a context. The static initialiser must not touch
 * OverloadedFunction, whose own initialiser reads the operators here.
 */
public abstract class BuiltinFunction extends FunctionDeclaration implements FunctionDefinition, NamespaceConstants {
    /**
     * All functions in field order. Must stay above every BuiltinFunction field, because the
     * constructor adds to it during class initialisation.
     */
    private static final List<BuiltinFunction> functions = new ArrayList<BuiltinFunction>();

    /**
     * The factory for every sequence and atomic value the functions return. It is read once while
     * the class initialises, so the query handler factory must be ready before this class is first
     * used.
     */
    private static final DatamodelManager manager = XQIQueryHandlerFactory.getInstance().getDatamodelManager();

    // types of the declarations

    private static final Type ITEMS = RepeatType.XS_ANYTYPE;
    /**
     * Parameters declared with NUMERIC take any value of a class that implements Numeric. num()
     * then turns other atomic values into doubles at call time.
     */
    private static final Type NUMERIC = AtomicType.getInstance(Numeric.class);
    private static final Type BOOLEAN = AtomicType.getInstance(XS_Boolean.class);
    private static final Type INTEGER = AtomicType.getInstance(XS_Integer.class);
    private static final Type DOUBLE = AtomicType.getInstance(XS_Double.class);
    private static final Type STRING = AtomicType.getInstance(XS_String.class);
    /**
     * The supertype of all atomic values. The g*-equal and other equality operators below use it
     * for both operands, so their declarations accept any atomic pair.
     */
    private static final Type ATOMIC = AtomicType.getInstance(XDT_AnyAtomicType.class);
    private static final Type DATE = AtomicType.getInstance(XS_Date.class);
    private static final Type TIME = AtomicType.getInstance(XS_Time.class);
    private static final Type DATETIME = AtomicType.getInstance(XS_DateTime.class);
    private static final Type YMD = AtomicType.getInstance(XDT_YearMonthDuration.class);
    private static final Type DTD = AtomicType.getInstance(XDT_DayTimeDuration.class);
    private static final Type QNAME = AtomicType.getInstance(XS_QName.class);
    private static final Type ANYURI = AtomicType.getInstance(XS_AnyURI.class);
    /**
     * Any node. The node operators and the set operators union, intersect and except use it.
     */
    private static final Type NODE = CombineType.XS_ANYNODE;

    /**
     * Adds the declarations of the built-in functions to a static context, after the ones already
     * declared under the same name.
     *
     * @param ctx the static context
     */
    public static void initStaticContext(StaticContext ctx) {
        // Runs in field order, so the overloads of one name are appended in the order their fields
        // are declared. For example, concat gets its two- and then its three-argument form.
        for (BuiltinFunction function : functions) {
            List<FunctionDeclaration> list = new ArrayList<FunctionDeclaration>();
            // Declarations already present under the name are copied in first, so they stay ahead
            // of the built-in one. The name is then declared again with the longer list.
            if (ctx.funcType.lookup(function.getName()) != null) {
                list.addAll(ctx.funcType.lookup(function.getName()));
            }
            list.add(function);
            ctx.funcType.declare(function.getName(), list);
        }
    }

    /**
     * Adds the definitions of the built-in functions to a dynamic context; each declaration is its
     * own definition.
     *
     * @param ctx the dynamic context
     */
    public static void initDynamicContext(EvaluationContext ctx) {
        for (BuiltinFunction function : functions) {
            // The declaration object is also the key, so overloads that share a name, such as the
            // four error functions, stay separate in the dynamic context.
            ctx.funcDefn.declare(function, function);
        }
    }

    private BuiltinFunction(String namespace, String name, Type[] params, Type returnType) {
        // The QName is built from the namespace and local name only, so it has no prefix.
        super(new QName(namespace, name), params, returnType);
        // Registering in the constructor means every field below is listed as soon as it is
        // initialised, without a second list to maintain.
        functions.add(this);
    }

    /**
     * The arguments arrive in parameter order. The bodies below index p directly and rely on the
     * declared arity for the number of entries.
     */
    public abstract Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException;

    // helpers

    private static Type opt(Type t) {
        // Zero or one of t, the t? form. Functions declared with it return or accept the empty
        // sequence.
        return new RepeatType(RepeatType.OPTIONAL, t);
    }

    private static Type star(Type t) {
        // Zero or more of t, the t* form.
        return new RepeatType(RepeatType.ANY, t);
    }

    private static Type[] types(Type... t) {
        // The varargs parameter lets declarations write types(A, B) for the parameter array.
        // types() gives the empty array that nullary functions such as true() use.
        return t;
    }

    private static Sequence atomic(Object value) {
        // The value is cast to XDT_AnyAtomicType, so passing an object of any other class raises
        // ClassCastException here.
        return manager.newAtomicValue((XDT_AnyAtomicType) value);
    }

    private static Sequence bool(boolean value) {
        return manager.newAtomicValue(XS_Boolean.get(value));
    }

    private static Sequence integer(long value) {
        // Widens a Java long to an xs:integer. Counts and sizes, such as those in count(), reach
        // the result this way.
        return manager.newAtomicValue(new XS_Integer(BigInteger.valueOf(value)));
    }

    private static Sequence string(String value) {
        return manager.newAtomicValue(new XS_String(value));
    }

    /**
     * The atomic value of a sequence of one item; a node gives its typed value.
     */
    private static XDT_AnyAtomicType value(Sequence s) {
        // Reads only the first item and ignores any later ones. Callers use it on arguments
        // declared as a single item.
        Item item = s.get(0);
        if (item instanceof Node) {
            // A node is replaced by the first item of its typed value, so a node whose typed value
            // has several items yields only the first.
            item = ((Node) item).typedValue().get(0);
        }
        // Any item that is neither a node nor an AtomicValue raises ClassCastException at this
        // cast.
        return ((AtomicValue) item).value();
    }

    /**
     * The number in a sequence of one item; untyped values are read as xs:double.
     */
    private static Numeric num(Sequence s) throws FunctionException {
        XDT_AnyAtomicType v = value(s);
        // Numbers are returned unchanged, with their original class kept. An integer stays an
        // integer.
        if (v instanceof Numeric) {
            return (Numeric) v;
        }
        // Any other atomic value, such as an untyped or string value, is cast to xs:double. If the
        // cast throws, the error is reported as INVALID_ARGUMENT_TYPE.
        try {
            return v.castas(XS_Double.class);
        } catch (Exception e) {
            throw new FunctionException(FunctionError.INVALID_ARGUMENT_TYPE);
        }
    }

    /**
     * Whether an operand is NaN, which is neither equal to, less nor greater than any number.
     */
    private static boolean nan(Sequence[] p) throws FunctionException {
        // Every operand goes through num(), so a non-numeric operand raises INVALID_ARGUMENT_TYPE
        // here, before any comparison.
        for (Sequence s : p) {
            Numeric n = num(s);
            // Only double and float can hold NaN. Integer and decimal operands always pass this
            // test.
            if ((n instanceof XS_Double && Double.isNaN(((XS_Double) n).doubleValue()))
                    || (n instanceof XS_Float && Float.isNaN(((XS_Float) n).floatValue()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The string value of a sequence of at most one item; "" for the empty sequence.
     */
    private static String str(Sequence s) {
        // Only the first item's string value is used, so a longer sequence is cut to its head.
        return s.isEmpty() ? "" : s.get(0).stringValue();
    }

    private static XS_Decimal decimal(Sequence s) throws FunctionException {
        try {
            // Converts through num() first, so an untyped argument becomes a double and then a
            // decimal. If the decimal cast rejects the value, the error becomes
            // INVALID_ARGUMENT_TYPE.
            return ((XDT_AnyAtomicType) num(s)).castas(XS_Decimal.class);
        } catch (Exception e) {
            throw new FunctionException(FunctionError.INVALID_ARGUMENT_TYPE);
        }
    }

    /**
     * A raw Comparable call. Both values must be of classes whose compareTo accepts each other,
     * otherwise ClassCastException is thrown. Each caller declares both parameters with the same
     * type.
     */
    @SuppressWarnings("unchecked")
    private static int compare(Sequence a, Sequence b) {
        return ((Comparable) value(a)).compareTo(value(b));
    }

    private static XS_DateTime dateTime(Object o) {
        // Dates and times are widened to dateTime, so subtract-dates and subtract-times can reuse
        // the dateTime difference. Any other object is cast and must already be an XS_DateTime.
        if (o instanceof XS_Date) {
            return new XS_DateTime((XS_Date) o);
        } else if (o instanceof XS_Time) {
            return new XS_DateTime((XS_Time) o);
        }
        return (XS_DateTime) o;
    }

    /**
     * Atomization: atomic values stay, nodes give their typed values.
     */
    private static Sequence data(Sequence s) {
        // Builds a new sequence and leaves the input unchanged. Each node contributes all items of
        // its typed value, so (node, 2) becomes the node's typed-value items followed by 2.
        Sequence result = manager.newSequence();
        for (Item item : s) {
            if (item instanceof Node) {
                result.addAll(((Node) item).typedValue());
            } else {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Returns true for the empty sequence. distinct-doc-order then treats () as a node sequence.
     */
    private static boolean allNodes(Sequence s) {
        for (Item item : s) {
            if (!(item instanceof Node)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Arithmetic on numbers; a zero divisor of an integer or decimal operation is an error.
     */
    private static Sequence arithmetic(char op, Sequence[] p) throws FunctionException {
        // Both operands are converted before the switch, so a non-numeric operand fails with
        // INVALID_ARGUMENT_TYPE whatever the operation.
        Numeric a = num(p[0]);
        Numeric b = num(p[1]);
        try {
            // op selects the operation: '+', '-', '*', '/', and 'i' for integer division. Any
            // other character falls to the default branch, mod, which OP_NUMERIC_MOD reaches by
            // passing '%'.
            switch (op) {
            case '+': return atomic(a.add(b));
            case '-': return atomic(a.subtract(b));
            case '*': return atomic(a.multiply(b));
            case '/': return atomic(a.divide(b));
            case 'i': return atomic(a.idivide(b));
            default: return atomic(a.mod(b));
            }
        } catch (ArithmeticException e) {
            throw new FunctionException(FunctionError.DIVISION_BY_ZERO);
        } catch (NumberFormatException e) {
            throw new FunctionException(FunctionError.DIVISION_BY_ZERO);
        }
    }

    // numeric operators

    public static final BuiltinFunction OP_NUMERIC_ADD = new BuiltinFunction(OP_NS, "numeric-add", types(NUMERIC, NUMERIC), NUMERIC) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The declared result is NUMERIC. The concrete class of the sum is whatever the
            // operand's add returns.
            return arithmetic('+', p);
        }
    };

    public static final BuiltinFunction OP_NUMERIC_SUBTRACT = new BuiltinFunction(OP_NS, "numeric-subtract", types(NUMERIC, NUMERIC), NUMERIC) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return arithmetic('-', p);
        }
    };

    public static final BuiltinFunction OP_NUMERIC_MULTIPLY = new BuiltinFunction(OP_NS, "numeric-multiply", types(NUMERIC, NUMERIC), NUMERIC) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return arithmetic('*', p);
        }
    };

    public static final BuiltinFunction OP_NUMERIC_DIVIDE = new BuiltinFunction(OP_NS, "numeric-divide", types(NUMERIC, NUMERIC), NUMERIC) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return arithmetic('/', p);
        }
    };

    public static final BuiltinFunction OP_NUMERIC_INTEGER_DIVIDE = new BuiltinFunction(OP_NS, "numeric-integer-divide", types(NUMERIC, NUMERIC), NUMERIC) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // 'i' selects idivide, the integer division behind the idiv operator.
            return arithmetic('i', p);
        }
    };

    public static final BuiltinFunction OP_NUMERIC_MOD = new BuiltinFunction(OP_NS, "numeric-mod", types(NUMERIC, NUMERIC), NUMERIC) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // '%' matches no case in arithmetic(), so it reaches the default branch, mod.
            return arithmetic('%', p);
        }
    };

    public static final BuiltinFunction OP_NUMERIC_UNARY_PLUS = new BuiltinFunction(OP_NS, "numeric-unary-plus", types(NUMERIC), NUMERIC) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Returns the value after num(), so an untyped operand comes back as an xs:double, not
            // as it was passed.
            return atomic(num(p[0]));
        }
    };

    public static final BuiltinFunction OP_NUMERIC_UNARY_MINUS = new BuiltinFunction(OP_NS, "numeric-unary-minus", types(NUMERIC), NUMERIC) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Negation is done by the operand's own Numeric class, after untyped values have
            // become doubles.
            return atomic(num(p[0]).negate());
        }
    };

    public static final BuiltinFunction OP_NUMERIC_EQUAL = new BuiltinFunction(OP_NS, "numeric-equal", types(NUMERIC, NUMERIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The NaN test runs first and short-circuits. NaN compared with anything, including
            // NaN, is therefore false, while 1 and 1.0 are equal when their compareTo gives 0.
            return bool(!nan(p) && num(p[0]).compareTo(num(p[1])) == 0);
        }
    };

    public static final BuiltinFunction OP_NUMERIC_LESS_THAN = new BuiltinFunction(OP_NS, "numeric-less-than", types(NUMERIC, NUMERIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Also false when either side is NaN. For x = NaN, neither x < 1 nor x > 1 holds.
            return bool(!nan(p) && num(p[0]).compareTo(num(p[1])) < 0);
        }
    };

    public static final BuiltinFunction OP_NUMERIC_GREATER_THAN = new BuiltinFunction(OP_NS, "numeric-greater-than", types(NUMERIC, NUMERIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Mirror of less-than: a positive compareTo result, and NaN on either side gives
            // false.
            return bool(!nan(p) && num(p[0]).compareTo(num(p[1])) > 0);
        }
    };

    // boolean operators

    public static final BuiltinFunction OP_BOOLEAN_EQUAL = new BuiltinFunction(OP_NS, "boolean-equal", types(BOOLEAN, BOOLEAN), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Compares the two XS_Boolean values with equals.
            return bool(value(p[0]).equals(value(p[1])));
        }
    };

    public static final BuiltinFunction OP_BOOLEAN_LESS_THAN = new BuiltinFunction(OP_NS, "boolean-less-than", types(BOOLEAN, BOOLEAN), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The only true case is false < true, where the first value is false and the second is
            // true.
            return bool(!((XS_Boolean) value(p[0])).booleanValue() && ((XS_Boolean) value(p[1])).booleanValue());
        }
    };

    public static final BuiltinFunction OP_BOOLEAN_GREATER_THAN = new BuiltinFunction(OP_NS, "boolean-greater-than", types(BOOLEAN, BOOLEAN), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The only true case is true > false.
            return bool(((XS_Boolean) value(p[0])).booleanValue() && !((XS_Boolean) value(p[1])).booleanValue());
        }
    };

    public static final BuiltinFunction FN_TRUE = new BuiltinFunction(FN_NS, "true", types(), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Built through bool(), the same path every boolean result in this class takes.
            return bool(true);
        }
    };

    public static final BuiltinFunction FN_FALSE = new BuiltinFunction(FN_NS, "false", types(), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(false);
        }
    };

    /**
     * Negation of the effective boolean value.
     */
    public static final BuiltinFunction FN_NOT = new BuiltinFunction(FN_NS, "not", types(ITEMS), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The effective boolean value comes from Sequence.booleanValue, so how the empty
            // sequence, strings and numbers are judged is decided there.
            return bool(!p[0].booleanValue());
        }
    };

    /**
     * The effective boolean value.
     */
    public static final BuiltinFunction FN_BOOLEAN = new BuiltinFunction(FN_NS, "boolean", types(ITEMS), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Same rule as not(), without the negation.
            return bool(p[0].booleanValue());
        }
    };

    // comparisons of dates, times and durations

    public static final BuiltinFunction OP_DATE_EQUAL = new BuiltinFunction(OP_NS, "date-equal", types(DATE, DATE), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The date, time, dateTime and duration comparisons below all use compare(), so their
            // order is that of each class's compareTo.
            return bool(compare(p[0], p[1]) == 0);
        }
    };

    public static final BuiltinFunction OP_DATE_LESS_THAN = new BuiltinFunction(OP_NS, "date-less-than", types(DATE, DATE), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(compare(p[0], p[1]) < 0);
        }
    };

    public static final BuiltinFunction OP_DATE_GREATER_THAN = new BuiltinFunction(OP_NS, "date-greater-than", types(DATE, DATE), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(compare(p[0], p[1]) > 0);
        }
    };

    public static final BuiltinFunction OP_TIME_EQUAL = new BuiltinFunction(OP_NS, "time-equal", types(TIME, TIME), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Times are ordered by XS_Time.compareTo through compare().
            return bool(compare(p[0], p[1]) == 0);
        }
    };

    public static final BuiltinFunction OP_TIME_LESS_THAN = new BuiltinFunction(OP_NS, "time-less-than", types(TIME, TIME), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(compare(p[0], p[1]) < 0);
        }
    };

    public static final BuiltinFunction OP_TIME_GREATER_THAN = new BuiltinFunction(OP_NS, "time-greater-than", types(TIME, TIME), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(compare(p[0], p[1]) > 0);
        }
    };

    public static final BuiltinFunction OP_DATETIME_EQUAL = new BuiltinFunction(OP_NS, "dateTime-equal", types(DATETIME, DATETIME), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // dateTimes are ordered by XS_DateTime.compareTo, with zero meaning equal.
            return bool(compare(p[0], p[1]) == 0);
        }
    };

    public static final BuiltinFunction OP_DATETIME_LESS_THAN = new BuiltinFunction(OP_NS, "dateTime-less-than", types(DATETIME, DATETIME), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(compare(p[0], p[1]) < 0);
        }
    };

    public static final BuiltinFunction OP_DATETIME_GREATER_THAN = new BuiltinFunction(OP_NS, "dateTime-greater-than", types(DATETIME, DATETIME), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(compare(p[0], p[1]) > 0);
        }
    };

    public static final BuiltinFunction OP_YEARMONTHDURATION_EQUAL = new BuiltinFunction(OP_NS, "yearMonthDuration-equal", types(YMD, YMD), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Year-month durations are ordered by their own compareTo.
            return bool(compare(p[0], p[1]) == 0);
        }
    };

    public static final BuiltinFunction OP_YEARMONTHDURATION_LESS_THAN = new BuiltinFunction(OP_NS, "yearMonthDuration-less-than", types(YMD, YMD), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(compare(p[0], p[1]) < 0);
        }
    };

    public static final BuiltinFunction OP_YEARMONTHDURATION_GREATER_THAN = new BuiltinFunction(OP_NS, "yearMonthDuration-greater-than", types(YMD, YMD), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(compare(p[0], p[1]) > 0);
        }
    };

    public static final BuiltinFunction OP_DAYTIMEDURATION_EQUAL = new BuiltinFunction(OP_NS, "dayTimeDuration-equal", types(DTD, DTD), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Day-time durations are ordered by their own compareTo, the same way as the
            // year-month ones.
            return bool(compare(p[0], p[1]) == 0);
        }
    };

    public static final BuiltinFunction OP_DAYTIMEDURATION_LESS_THAN = new BuiltinFunction(OP_NS, "dayTimeDuration-less-than", types(DTD, DTD), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(compare(p[0], p[1]) < 0);
        }
    };

    public static final BuiltinFunction OP_DAYTIMEDURATION_GREATER_THAN = new BuiltinFunction(OP_NS, "dayTimeDuration-greater-than", types(DTD, DTD), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(compare(p[0], p[1]) > 0);
        }
    };

    // equality of the other atomic types

    public static final BuiltinFunction OP_GDAY_EQUAL = new BuiltinFunction(OP_NS, "gDay-equal", types(ATOMIC, ATOMIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The equality operators in this group are all declared on any atomic pair and compare
            // with equals. The result for two values of different classes is whatever their equals
            // gives.
            return bool(value(p[0]).equals(value(p[1])));
        }
    };

    public static final BuiltinFunction OP_GMONTH_EQUAL = new BuiltinFunction(OP_NS, "gMonth-equal", types(ATOMIC, ATOMIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(value(p[0]).equals(value(p[1])));
        }
    };

    public static final BuiltinFunction OP_GYEAR_EQUAL = new BuiltinFunction(OP_NS, "gYear-equal", types(ATOMIC, ATOMIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(value(p[0]).equals(value(p[1])));
        }
    };

    public static final BuiltinFunction OP_GMONTHDAY_EQUAL = new BuiltinFunction(OP_NS, "gMonthDay-equal", types(ATOMIC, ATOMIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(value(p[0]).equals(value(p[1])));
        }
    };

    public static final BuiltinFunction OP_GYEARMONTH_EQUAL = new BuiltinFunction(OP_NS, "gYearMonth-equal", types(ATOMIC, ATOMIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(value(p[0]).equals(value(p[1])));
        }
    };

    public static final BuiltinFunction OP_HEX_BINARY_EQUAL = new BuiltinFunction(OP_NS, "hex-binary-equal", types(ATOMIC, ATOMIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Binary values compare with equals on the atomized values, like the other equality
            // operators in this group.
            return bool(value(p[0]).equals(value(p[1])));
        }
    };

    public static final BuiltinFunction OP_BASE64_BINARY_EQUAL = new BuiltinFunction(OP_NS, "base64-binary-equal", types(ATOMIC, ATOMIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(value(p[0]).equals(value(p[1])));
        }
    };

    public static final BuiltinFunction OP_ANYURI_EQUAL = new BuiltinFunction(OP_NS, "anyURI-equal", types(ATOMIC, ATOMIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // anyURI values compare with equals on the atomized values.
            return bool(value(p[0]).equals(value(p[1])));
        }
    };

    public static final BuiltinFunction OP_QNAME_EQUAL = new BuiltinFunction(OP_NS, "QName-equal", types(ATOMIC, ATOMIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // QName values compare with equals, so the result depends on which parts
            // XS_QName.equals looks at.
            return bool(value(p[0]).equals(value(p[1])));
        }
    };

    public static final BuiltinFunction OP_NOTATION_EQUAL = new BuiltinFunction(OP_NS, "NOTATION-equal", types(ATOMIC, ATOMIC), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(value(p[0]).equals(value(p[1])));
        }
    };

    // arithmetic on durations

    public static final BuiltinFunction OP_ADD_YEARMONTHDURATIONS = new BuiltinFunction(OP_NS, "add-yearMonthDurations", types(YMD, YMD), YMD) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Both operands are cast to XDT_YearMonthDuration. A value of another class raises
            // ClassCastException.
            return atomic(((XDT_YearMonthDuration) value(p[0])).add((XDT_YearMonthDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_SUBTRACT_YEARMONTHDURATIONS = new BuiltinFunction(OP_NS, "subtract-yearMonthDurations", types(YMD, YMD), YMD) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(((XDT_YearMonthDuration) value(p[0])).subtract((XDT_YearMonthDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_MULTIPLY_YEARMONTHDURATION = new BuiltinFunction(OP_NS, "multiply-yearMonthDuration", types(YMD, DOUBLE), YMD) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The factor is declared as a double but converted through decimal(), so a factor of
            // 2.5 multiplies as decimal 2.5. A value the decimal cast rejects becomes
            // INVALID_ARGUMENT_TYPE.
            return atomic(((XDT_YearMonthDuration) value(p[0])).multiply(decimal(p[1])));
        }
    };

    public static final BuiltinFunction OP_DIVIDE_YEARMONTHDURATION = new BuiltinFunction(OP_NS, "divide-yearMonthDuration", types(YMD, DOUBLE), YMD) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The divisor takes the same decimal() path as the factor in multiplication.
            return atomic(((XDT_YearMonthDuration) value(p[0])).divide(decimal(p[1])));
        }
    };

    public static final BuiltinFunction OP_ADD_DAYTIMEDURATIONS = new BuiltinFunction(OP_NS, "add-dayTimeDurations", types(DTD, DTD), DTD) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Day-time durations add through their own class, cast from the atomized operands.
            return atomic(((XDT_DayTimeDuration) value(p[0])).add((XDT_DayTimeDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_SUBTRACT_DAYTIMEDURATIONS = new BuiltinFunction(OP_NS, "subtract-dayTimeDurations", types(DTD, DTD), DTD) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(((XDT_DayTimeDuration) value(p[0])).subtract((XDT_DayTimeDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_MULTIPLY_DAYTIMEDURATION = new BuiltinFunction(OP_NS, "multiply-dayTimeDuration", types(DTD, DOUBLE), DTD) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The factor goes through decimal(), as it does for year-month durations.
            return atomic(((XDT_DayTimeDuration) value(p[0])).multiply(decimal(p[1])));
        }
    };

    public static final BuiltinFunction OP_DIVIDE_DAYTIMEDURATION = new BuiltinFunction(OP_NS, "divide-dayTimeDuration", types(DTD, DOUBLE), DTD) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(((XDT_DayTimeDuration) value(p[0])).divide(decimal(p[1])));
        }
    };

    // arithmetic on dates and times (date or time first)

    public static final BuiltinFunction OP_ADD_YEARMONTHDURATION_TO_DATE = new BuiltinFunction(OP_NS, "add-yearMonthDuration-to-date", types(DATE, YMD), DATE) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The date or dateTime comes first, and the duration second. Each value is cast to the
            // class its parameter declares.
            return atomic(((XS_Date) value(p[0])).add((XDT_YearMonthDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_ADD_YEARMONTHDURATION_TO_DATETIME = new BuiltinFunction(OP_NS, "add-yearMonthDuration-to-dateTime", types(DATETIME, YMD), DATETIME) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(((XS_DateTime) value(p[0])).add((XDT_YearMonthDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_ADD_DAYTIMEDURATION_TO_DATE = new BuiltinFunction(OP_NS, "add-dayTimeDuration-to-date", types(DATE, DTD), DATE) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // A day-time duration added to an xs:date. The result class is whatever XS_Date.add
            // returns, and atomic() requires it to be atomic.
            return atomic(((XS_Date) value(p[0])).add((XDT_DayTimeDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_ADD_DAYTIMEDURATION_TO_TIME = new BuiltinFunction(OP_NS, "add-dayTimeDuration-to-time", types(TIME, DTD), TIME) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // A day-time duration added to a time of day, through XS_Time.add.
            return atomic(((XS_Time) value(p[0])).add((XDT_DayTimeDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_ADD_DAYTIMEDURATION_TO_DATETIME = new BuiltinFunction(OP_NS, "add-dayTimeDuration-to-dateTime", types(DATETIME, DTD), DATETIME) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(((XS_DateTime) value(p[0])).add((XDT_DayTimeDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_SUBTRACT_YEARMONTHDURATION_FROM_DATE = new BuiltinFunction(OP_NS, "subtract-yearMonthDuration-from-date", types(DATE, YMD), DATE) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Subtraction mirrors addition through the date class's subtract.
            return atomic(((XS_Date) value(p[0])).subtract((XDT_YearMonthDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_SUBTRACT_YEARMONTHDURATION_FROM_DATETIME = new BuiltinFunction(OP_NS, "subtract-yearMonthDuration-from-dateTime", types(DATETIME, YMD), DATETIME) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(((XS_DateTime) value(p[0])).subtract((XDT_YearMonthDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_SUBTRACT_DAYTIMEDURATION_FROM_DATE = new BuiltinFunction(OP_NS, "subtract-dayTimeDuration-from-date", types(DATE, DTD), DATE) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(((XS_Date) value(p[0])).subtract((XDT_DayTimeDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_SUBTRACT_DAYTIMEDURATION_FROM_TIME = new BuiltinFunction(OP_NS, "subtract-dayTimeDuration-from-time", types(TIME, DTD), TIME) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // A day-time duration subtracted from a time, through XS_Time.subtract.
            return atomic(((XS_Time) value(p[0])).subtract((XDT_DayTimeDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_SUBTRACT_DAYTIMEDURATION_FROM_DATETIME = new BuiltinFunction(OP_NS, "subtract-dayTimeDuration-from-dateTime", types(DATETIME, DTD), DATETIME) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(((XS_DateTime) value(p[0])).subtract((XDT_DayTimeDuration) value(p[1])));
        }
    };

    public static final BuiltinFunction OP_SUBTRACT_DATES = new BuiltinFunction(OP_NS, "subtract-dates", types(DATE, DATE), DTD) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Both dates are widened to dateTime, and getDayTimeDuration is called on the first
            // with the second as its argument.
            return atomic(dateTime(value(p[0])).getDayTimeDuration(dateTime(value(p[1]))));
        }
    };

    public static final BuiltinFunction OP_SUBTRACT_TIMES = new BuiltinFunction(OP_NS, "subtract-times", types(TIME, TIME), DTD) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Times are widened the same way, so their difference uses the dateTime that
            // XS_DateTime builds from a time.
            return atomic(dateTime(value(p[0])).getDayTimeDuration(dateTime(value(p[1]))));
        }
    };

    public static final BuiltinFunction FN_SUBTRACT_DATETIMES_YIELDING_DAYTIMEDURATION = new BuiltinFunction(FN_NS, "subtract-dateTimes-yielding-dayTimeDuration", types(DATETIME, DATETIME), DTD) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The values are already dateTimes and need no widening. Unlike the other subtraction
            // operators, this one is in the fn namespace.
            return atomic(((XS_DateTime) value(p[0])).getDayTimeDuration((XS_DateTime) value(p[1])));
        }
    };

    // nodes

    public static final BuiltinFunction OP_IS_SAME_NODE = new BuiltinFunction(OP_NS, "is-same-node", types(NODE, NODE), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Node identity is decided by equals on the first item of each operand.
            return bool(p[0].get(0).equals(p[1].get(0)));
        }
    };

    public static final BuiltinFunction OP_NODE_BEFORE = new BuiltinFunction(OP_NS, "node-before", types(NODE, NODE), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Document order comes from Node.compareTo: a negative result means the first node
            // comes earlier.
            return bool(((Node) p[0].get(0)).compareTo(p[1].get(0)) < 0);
        }
    };

    public static final BuiltinFunction OP_NODE_AFTER = new BuiltinFunction(OP_NS, "node-after", types(NODE, NODE), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // A positive compareTo result means the first node comes later.
            return bool(((Node) p[0].get(0)).compareTo(p[1].get(0)) > 0);
        }
    };

    // strings

    /**
     * -1, 0 or 1 as the first string sorts before, equal to or after the second.
     */
    public static final BuiltinFunction FN_COMPARE2 = new BuiltinFunction(FN_NS, "compare", types(opt(STRING), opt(STRING)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // If either operand is empty, the result is (), as the opt(INTEGER) result allows.
            if (p[0].isEmpty() || p[1].isEmpty()) {
                return manager.emptySequence();
            }
            // signum reduces any compareTo result to -1, 0 or 1. Comparing 'abc' with 'abd', which
            // gives some negative number, yields -1.
            return integer(Integer.signum(((XS_String) value(p[0])).compareTo((XS_String) value(p[1]))));
        }
    };

    // documents and errors

    /**
     * The document at a URI, resolved against the base URI of the query.
     */
    public static final BuiltinFunction FN_DOC = new BuiltinFunction(FN_NS, "doc", types(opt(STRING)), opt(DocumentType.XS_ANYDOCUMENT)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // An empty argument gives () without contacting the document manager.
            if (p[0].isEmpty()) {
                return manager.emptySequence();
            }
            try {
                // The string is resolved against the static base URI before it is passed to the
                // document manager. A null result becomes an InputException, so it shares the
                // RESOURCES_ERROR path.
                Sequence doc = XQIQueryHandlerFactory.getInstance().getDocumentManager().getDocument(resolve(str(p[0]), s));
                if (doc == null) {
                    throw new InputException(str(p[0]));
                }
                return doc;
            } catch (InputException e) {
                throw new FunctionException(FunctionError.RESOURCES_ERROR);
            } catch (Exception e) {
                throw new FunctionException(FunctionError.INVALID_ARGUMENT_FN_DOC);
            }
        }
    };

    /**
     * The documents of a collection (a directory), resolved against the base URI of the query.
     */
    public static final BuiltinFunction FN_COLLECTION = new BuiltinFunction(FN_NS, "collection", types(opt(STRING)), star(NODE)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            try {
                // There is no separate empty-argument branch: str() turns () into the empty string
                // before resolve runs.
                return XQIQueryHandlerFactory.getInstance().getDocumentManager().getCollection(resolve(str(p[0]), s));
            } catch (InputException e) {
                throw new FunctionException(FunctionError.RESOURCES_ERROR);
            } catch (Exception e) {
                throw new FunctionException(FunctionError.INVALID_ARGUMENT_FN_COLLECTION);
            }
        }
    };

    public static final BuiltinFunction FN_ERROR0 = new BuiltinFunction(FN_NS, "error", types(), NoneType.TYPE) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Always throws. The NoneType result tells type checking that no value comes back.
            throw new FunctionException(FunctionError.UNIDENTIFIED_ERROR);
        }
    };

    public static final BuiltinFunction FN_ERROR1 = new BuiltinFunction(FN_NS, "error", types(ITEMS), NoneType.TYPE) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The argument's string value becomes the message, and an empty argument gives an
            // empty message.
            throw new FunctionException(str(p[0]));
        }
    };

    public static final BuiltinFunction FN_ERROR2 = new BuiltinFunction(FN_NS, "error", types(ITEMS, ITEMS), NoneType.TYPE) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The code and description are joined as "code: description", and an empty code leaves
            // only the description. error('E1', 'bad') gives "E1: bad", and error((), 'bad') gives
            // "bad".
            throw new FunctionException(p[0].isEmpty() ? str(p[1]) : str(p[0]) + ": " + str(p[1]));
        }
    };

    public static final BuiltinFunction FN_ERROR3 = new BuiltinFunction(FN_NS, "error", types(ITEMS, ITEMS, ITEMS), NoneType.TYPE) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Builds the same message as the two-argument form, and p[2] does not appear in it.
            throw new FunctionException(p[0].isEmpty() ? str(p[1]) : str(p[0]) + ": " + str(p[1]));
        }
    };

    // the functions the normalisation into the core uses

    /**
     * Atomization.
     */
    public static final BuiltinFunction FN_DATA = new BuiltinFunction(FN_NS, "data", types(ITEMS), star(ATOMIC)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Atomizes the whole argument, not just its first item.
            return data(p[0]);
        }
    };

    /**
     * Nodes sorted in document order without duplicates; a sequence holding other items stays as it is.
     */
    public static final BuiltinFunction FS_DISTINCT_DOC_ORDER = new BuiltinFunction(FS_NS, "distinct-doc-order", types(ITEMS), ITEMS) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Only a sequence made entirely of nodes is sorted and freed of duplicates. A mixed or
            // atomic sequence is returned as it is.
            if (allNodes(p[0])) {
                return p[0].distinctDocOrder();
            }
            return p[0];
        }
    };

    public static final BuiltinFunction OP_UNION = new BuiltinFunction(OP_NS, "union", types(star(NODE), star(NODE)), star(NODE)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            Sequence result = manager.newSequence();
            // Both operands are concatenated, and distinctDocOrder then drops duplicates and
            // sorts. (b, a) union (a, c) gives a, b and c in document order.
            result.addAll(p[0]);
            result.addAll(p[1]);
            return result.distinctDocOrder();
        }
    };

    public static final BuiltinFunction OP_INTERSECT = new BuiltinFunction(OP_NS, "intersect", types(star(NODE), star(NODE)), star(NODE)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            Sequence result = manager.newSequence();
            for (Item item : p[0]) {
                // Keeps the items of the first operand that indexOf finds in the second. The
                // result is then sorted and freed of duplicates.
                if (p[1].indexOf(item) >= 0) {
                    result.add(item);
                }
            }
            return result.distinctDocOrder();
        }
    };

    public static final BuiltinFunction OP_EXCEPT = new BuiltinFunction(OP_NS, "except", types(star(NODE), star(NODE)), star(NODE)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            Sequence result = manager.newSequence();
            for (Item item : p[0]) {
                // Keeps the items of the first operand that indexOf does not find in the second.
                if (p[1].indexOf(item) < 0) {
                    result.add(item);
                }
            }
            return result.distinctDocOrder();
        }
    };

    /**
     * The integers from the first to the second argument.
     */
    public static final BuiltinFunction OP_TO = new BuiltinFunction(OP_NS, "to", types(opt(INTEGER), opt(INTEGER)), star(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            Sequence result = manager.newSequence();
            // If either bound is empty, the result is the empty sequence.
            if (!p[0].isEmpty() && !p[1].isEmpty()) {
                // The bounds are read through their string forms into BigInteger, so they are not
                // limited to the range of long.
                BigInteger end = new BigInteger(value(p[1]).toString());
                // The range includes both ends. 2 to 4 gives (2, 3, 4), and 3 to 1 adds nothing
                // and gives ().
                for (BigInteger i = new BigInteger(value(p[0]).toString()); i.compareTo(end) <= 0; i = i.add(BigInteger.ONE)) {
                    result.add(manager.newAtomicValue(new XS_Integer(i)));
                }
            }
            return result;
        }
    };

    public static final BuiltinFunction FN_COUNT = new BuiltinFunction(FN_NS, "count", types(ITEMS), INTEGER) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Counts the items as they are, without atomizing, so a node counts as one item.
            return integer(p[0].size());
        }
    };

    public static final BuiltinFunction FN_EMPTY = new BuiltinFunction(FN_NS, "empty", types(ITEMS), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Tests for zero items, so an empty string still counts as one item.
            return bool(p[0].isEmpty());
        }
    };

    public static final BuiltinFunction FN_EXISTS = new BuiltinFunction(FN_NS, "exists", types(ITEMS), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return bool(!p[0].isEmpty());
        }
    };

    public static final BuiltinFunction FN_ROOT = new BuiltinFunction(FN_NS, "root", types(opt(NODE)), opt(NODE)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The empty sequence passes through. Otherwise the result is the root of the first
            // item, which must be a Node.
            return p[0].isEmpty() ? p[0] : ((Node) p[0].get(0)).root();
        }
    };

    public static final BuiltinFunction FN_STRING = new BuiltinFunction(FN_NS, "string", types(ITEMS), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Converts through str(), so () gives "" and only the first item of a longer sequence
            // is used.
            return string(str(p[0]));
        }
    };

    /**
     * The string values of the items, separated by the second argument.
     */
    public static final BuiltinFunction FN_STRING_JOIN = new BuiltinFunction(FN_NS, "string-join", types(ITEMS, ITEMS), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The separator goes before every item except the first. ('a', 'b', 'c') with '-'
            // gives "a-b-c", and an empty input gives "".
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < p[0].size(); i++) {
                if (i > 0) {
                    result.append(str(p[1]));
                }
                result.append(p[0].get(i).stringValue());
            }
            return string(result.toString());
        }
    };

    // string functions

    public static final BuiltinFunction FN_CONCAT2 = new BuiltinFunction(FN_NS, "concat", types(ITEMS, ITEMS), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Each argument is reduced by str(), so () adds nothing and only a first item counts.
            return string(str(p[0]) + str(p[1]));
        }
    };

    public static final BuiltinFunction FN_CONCAT3 = new BuiltinFunction(FN_NS, "concat", types(ITEMS, ITEMS, ITEMS), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return string(str(p[0]) + str(p[1]) + str(p[2]));
        }
    };

    public static final BuiltinFunction FN_STRING_LENGTH = new BuiltinFunction(FN_NS, "string-length", types(ITEMS), INTEGER) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The length is measured by XS_String.stringLength on the argument's string value.
            return atomic(new XS_String(str(p[0])).stringLength());
        }
    };

    public static final BuiltinFunction FN_CONTAINS = new BuiltinFunction(FN_NS, "contains", types(ITEMS, ITEMS), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The result is what XS_String.contains returns, passed through atomic(), so it must
            // be an atomic value.
            return atomic(new XS_String(str(p[0])).contains(new XS_String(str(p[1]))));
        }
    };

    public static final BuiltinFunction FN_STARTS_WITH = new BuiltinFunction(FN_NS, "starts-with", types(ITEMS, ITEMS), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(new XS_String(str(p[0])).startsWith(new XS_String(str(p[1]))));
        }
    };

    public static final BuiltinFunction FN_ENDS_WITH = new BuiltinFunction(FN_NS, "ends-with", types(ITEMS, ITEMS), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(new XS_String(str(p[0])).endsWith(new XS_String(str(p[1]))));
        }
    };

    public static final BuiltinFunction FN_SUBSTRING2 = new BuiltinFunction(FN_NS, "substring", types(ITEMS, NUMERIC), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The start position is converted to xs:double before substring is called, so integer
            // and decimal starts are converted too.
            return atomic(new XS_String(str(p[0])).substring(XS_Double.valueOf(num(p[1]))));
        }
    };

    public static final BuiltinFunction FN_SUBSTRING3 = new BuiltinFunction(FN_NS, "substring", types(ITEMS, NUMERIC, NUMERIC), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Both the start and the length are converted to xs:double.
            return atomic(new XS_String(str(p[0])).substring(XS_Double.valueOf(num(p[1])), XS_Double.valueOf(num(p[2]))));
        }
    };

    public static final BuiltinFunction FN_SUBSTRING_BEFORE = new BuiltinFunction(FN_NS, "substring-before", types(ITEMS, ITEMS), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The substring before the first match of the second string, computed by XS_String on
            // both string values.
            return atomic(new XS_String(str(p[0])).substringBefore(new XS_String(str(p[1]))));
        }
    };

    public static final BuiltinFunction FN_SUBSTRING_AFTER = new BuiltinFunction(FN_NS, "substring-after", types(ITEMS, ITEMS), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(new XS_String(str(p[0])).substringAfter(new XS_String(str(p[1]))));
        }
    };

    public static final BuiltinFunction FN_NORMALIZE_SPACE = new BuiltinFunction(FN_NS, "normalize-space", types(ITEMS), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Whitespace collapsing is done by XS_String.normalizeSpace on the string value.
            return atomic(new XS_String(str(p[0])).normalizeSpace());
        }
    };

    public static final BuiltinFunction FN_UPPER_CASE = new BuiltinFunction(FN_NS, "upper-case", types(ITEMS), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(new XS_String(str(p[0])).upperCase());
        }
    };

    public static final BuiltinFunction FN_LOWER_CASE = new BuiltinFunction(FN_NS, "lower-case", types(ITEMS), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return atomic(new XS_String(str(p[0])).lowerCase());
        }
    };

    public static final BuiltinFunction FN_TRANSLATE = new BuiltinFunction(FN_NS, "translate", types(ITEMS, ITEMS, ITEMS), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The map string and the trans string are passed in argument order: map second, trans
            // third.
            return atomic(new XS_String(str(p[0])).translate(new XS_String(str(p[1])), new XS_String(str(p[2]))));
        }
    };

    public static final BuiltinFunction FN_MATCHES = new BuiltinFunction(FN_NS, "matches", types(ITEMS, ITEMS), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // An XPathDTException raised by XS_String.matches is reported as
            // INVALID_ARGUMENT_TYPE.
            try {
                return atomic(new XS_String(str(p[0])).matches(new XS_String(str(p[1]))));
            } catch (XPathDTException e) {
                throw new FunctionException(FunctionError.INVALID_ARGUMENT_TYPE);
            }
        }
    };

    public static final BuiltinFunction FN_REPLACE = new BuiltinFunction(FN_NS, "replace", types(ITEMS, ITEMS, ITEMS), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            try {
                // The pattern comes second and the replacement third. XPathDTException becomes
                // INVALID_ARGUMENT_TYPE.
                return atomic(new XS_String(str(p[0])).replace(new XS_String(str(p[1])), new XS_String(str(p[2]))));
            } catch (XPathDTException e) {
                throw new FunctionException(FunctionError.INVALID_ARGUMENT_TYPE);
            }
        }
    };

    public static final BuiltinFunction FN_MATCHES3 = new BuiltinFunction(FN_NS, "matches", types(ITEMS, ITEMS, ITEMS), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            try {
                // The third argument, the flags string, is passed to matches together with the
                // pattern.
                return atomic(new XS_String(str(p[0])).matches(new XS_String(str(p[1])), new XS_String(str(p[2]))));
            } catch (XPathDTException e) {
                throw new FunctionException(FunctionError.INVALID_ARGUMENT_TYPE);
            }
        }
    };

    public static final BuiltinFunction FN_REPLACE4 = new BuiltinFunction(FN_NS, "replace", types(ITEMS, ITEMS, ITEMS, ITEMS), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            try {
                // The pattern, replacement and flags are all reduced to strings before they are
                // handed to replace.
                return atomic(new XS_String(str(p[0])).replace(new XS_String(str(p[1])), new XS_String(str(p[2])), new XS_String(str(p[3]))));
            } catch (XPathDTException e) {
                throw new FunctionException(FunctionError.INVALID_ARGUMENT_TYPE);
            }
        }
    };

    public static final BuiltinFunction FN_TOKENIZE3 = new BuiltinFunction(FN_NS, "tokenize", types(ITEMS, ITEMS, ITEMS), star(STRING)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            try {
                Sequence result = manager.newSequence();
                // Each XS_String token is wrapped as its own atomic value, so the result has one
                // item per token.
                for (XS_String token : new XS_String(str(p[0])).tokenize(new XS_String(str(p[1])), new XS_String(str(p[2])))) {
                    result.add(manager.newAtomicValue(token));
                }
                return result;
            } catch (XPathDTException e) {
                throw new FunctionException(FunctionError.INVALID_ARGUMENT_TYPE);
            }
        }
    };

    public static final BuiltinFunction FN_ESCAPE_URI = new BuiltinFunction(FN_NS, "escape-uri", types(ITEMS, BOOLEAN), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The second argument is cast directly to XS_Boolean. An atomized value of another
            // class raises ClassCastException.
            return atomic(new XS_String(str(p[0])).escapeURI((XS_Boolean) value(p[1])));
        }
    };

    public static final BuiltinFunction FN_TOKENIZE = new BuiltinFunction(FN_NS, "tokenize", types(ITEMS, ITEMS), star(STRING)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            try {
                Sequence result = manager.newSequence();
                // The two-argument form builds its result the same way, without flags.
                for (XS_String token : new XS_String(str(p[0])).tokenize(new XS_String(str(p[1])))) {
                    result.add(manager.newAtomicValue(token));
                }
                return result;
            } catch (XPathDTException e) {
                throw new FunctionException(FunctionError.INVALID_ARGUMENT_TYPE);
            }
        }
    };

    // numeric functions

    public static final BuiltinFunction FN_ABS = new BuiltinFunction(FN_NS, "abs", types(opt(NUMERIC)), opt(NUMERIC)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // () passes through. Otherwise the absolute value comes from the operand's Numeric
            // class, after an untyped value has become a double.
            return p[0].isEmpty() ? p[0] : atomic(num(p[0]).abs());
        }
    };

    public static final BuiltinFunction FN_FLOOR = new BuiltinFunction(FN_NS, "floor", types(opt(NUMERIC)), opt(NUMERIC)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(num(p[0]).floor());
        }
    };

    public static final BuiltinFunction FN_CEILING = new BuiltinFunction(FN_NS, "ceiling", types(opt(NUMERIC)), opt(NUMERIC)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(num(p[0]).ceiling());
        }
    };

    public static final BuiltinFunction FN_ROUND = new BuiltinFunction(FN_NS, "round", types(opt(NUMERIC)), opt(NUMERIC)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The rounding rule is the operand class's round.
            return p[0].isEmpty() ? p[0] : atomic(num(p[0]).round());
        }
    };

    public static final BuiltinFunction FN_ROUND_HALF_TO_EVEN = new BuiltinFunction(FN_NS, "round-half-to-even", types(opt(NUMERIC), INTEGER), opt(NUMERIC)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The precision is the second argument's string value parsed as a Java int, so 2 gives
            // roundHalfToEven(2). A value outside the int range makes parseInt throw
            // NumberFormatException.
            return p[0].isEmpty() ? p[0] : atomic(num(p[0]).roundHalfToEven(Integer.parseInt(str(p[1]))));
        }
    };

    /**
     * The value as xs:double; NaN if it is no number.
     */
    public static final BuiltinFunction FN_NUMBER = new BuiltinFunction(FN_NS, "number", types(ITEMS), DOUBLE) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            try {
                // Any exception while reading or converting the argument is caught and turned into
                // NaN, so number() does not raise a conversion error.
                return atomic(XS_Double.valueOf(num(p[0])));
            } catch (Exception e) {
                return atomic(new XS_Double(Double.NaN));
            }
        }
    };

    // aggregate functions

    public static final BuiltinFunction FN_SUM = new BuiltinFunction(FN_NS, "sum", types(ITEMS), NUMERIC) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Starts from integer 0, so sum(()) is 0. Each item is converted by num(): sum((1, 2,
            // 3)) computes 0+1+2+3 = 6.
            return atomic(sum(data(p[0])));
        }
    };

    public static final BuiltinFunction FN_AVG = new BuiltinFunction(FN_NS, "avg", types(ITEMS), opt(NUMERIC)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            Sequence values = data(p[0]);
            // An empty input gives (), not 0 as in sum.
            if (values.isEmpty()) {
                return manager.emptySequence();
            }
            // The sum is divided by the count through the same arithmetic as numeric division. (1,
            // 2, 4) gives 7 divided by 3, computed by the Numeric classes.
            return arithmetic('/', new Sequence[] {atomic(sum(values)), integer(values.size())});
        }
    };

    public static final BuiltinFunction FN_MIN = new BuiltinFunction(FN_NS, "min", types(ITEMS), opt(ATOMIC)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Sign -1 makes extreme() keep the smallest value.
            return extreme(data(p[0]), -1);
        }
    };

    public static final BuiltinFunction FN_MAX = new BuiltinFunction(FN_NS, "max", types(ITEMS), opt(ATOMIC)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Sign 1 makes extreme() keep the largest value.
            return extreme(data(p[0]), 1);
        }
    };

    // sequences and cardinality

    public static final BuiltinFunction FN_ZERO_OR_ONE = new BuiltinFunction(FN_NS, "zero-or-one", types(ITEMS), opt(CombineType.XS_ANYITEM)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Zero or one item is returned as it is, and more than one is an error.
            if (p[0].size() > 1) {
                throw new FunctionException(FunctionError.MORE_THAN_ONE_ITEM);
            }
            return p[0];
        }
    };

    public static final BuiltinFunction FN_ONE_OR_MORE = new BuiltinFunction(FN_NS, "one-or-more", types(ITEMS), new RepeatType(RepeatType.ATLEAST, CombineType.XS_ANYITEM)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            if (p[0].isEmpty()) {
                // Fails only on the empty sequence; any non-empty sequence is returned unchanged.
                throw new FunctionException(FunctionError.NO_ITEMS);
            }
            return p[0];
        }
    };

    public static final BuiltinFunction FN_EXACTLY_ONE = new BuiltinFunction(FN_NS, "exactly-one", types(ITEMS), CombineType.XS_ANYITEM) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The size must be exactly one: zero items and two or more items raise the same error.
            if (p[0].size() != 1) {
                throw new FunctionException(FunctionError.ZERO_OR_MORE_THAN_ONE);
            }
            return p[0];
        }
    };

    public static final BuiltinFunction FN_DISTINCT_VALUES = new BuiltinFunction(FN_NS, "distinct-values", types(ITEMS), star(ATOMIC)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            Sequence result = manager.newSequence();
            // Keeps the first occurrence of each value in input order, using indexOf on the result
            // for equality. (1, 2, 1) gives (1, 2).
            for (Item item : data(p[0])) {
                if (result.indexOf(item) < 0) {
                    result.add(item);
                }
            }
            return result;
        }
    };

    public static final BuiltinFunction FN_REVERSE = new BuiltinFunction(FN_NS, "reverse", types(ITEMS), ITEMS) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            Sequence result = manager.newSequence();
            // Copies from the last index down to 0 into a new sequence.
            for (int i = p[0].size() - 1; i >= 0; i--) {
                result.add(p[0].get(i));
            }
            return result;
        }
    };

    public static final BuiltinFunction FN_SUBSEQUENCE2 = new BuiltinFunction(FN_NS, "subsequence", types(ITEMS, NUMERIC), ITEMS) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // A null length makes subsequence() use positive infinity as the end, so every item
            // from the start onward is kept.
            return subsequence(p[0], num(p[1]), null);
        }
    };

    public static final BuiltinFunction FN_SUBSEQUENCE3 = new BuiltinFunction(FN_NS, "subsequence", types(ITEMS, NUMERIC, NUMERIC), ITEMS) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Both the start and the length are converted by num() before they are rounded in
            // subsequence().
            return subsequence(p[0], num(p[1]), num(p[2]));
        }
    };

    public static final BuiltinFunction FN_INDEX_OF = new BuiltinFunction(FN_NS, "index-of", types(ITEMS, ATOMIC), star(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            Sequence result = manager.newSequence();
            Sequence values = data(p[0]);
            for (int i = 0; i < values.size(); i++) {
                // Compares each atomized value with the first item of the search argument using
                // equals, and records 1-based positions. (10, 20, 10) searched for 10 gives (1,
                // 3).
                if (values.get(i).equals(p[1].get(0))) {
                    result.add(manager.newAtomicValue(new XS_Integer(BigInteger.valueOf(i + 1))));
                }
            }
            return result;
        }
    };

    public static final BuiltinFunction FN_REMOVE = new BuiltinFunction(FN_NS, "remove", types(ITEMS, INTEGER), ITEMS) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            Sequence result = manager.newSequence();
            // The position is parsed from the string value. A position outside 1..size removes
            // nothing, so remove((a, b, c), 2) gives (a, c), and position 0 gives all three.
            int position = Integer.parseInt(str(p[1]));
            for (int i = 0; i < p[0].size(); i++) {
                if (i + 1 != position) {
                    result.add(p[0].get(i));
                }
            }
            return result;
        }
    };

    public static final BuiltinFunction FN_INSERT_BEFORE = new BuiltinFunction(FN_NS, "insert-before", types(ITEMS, INTEGER, ITEMS), ITEMS) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            Sequence result = manager.newSequence();
            // Positions below 1 are raised to 1, so the insert goes first. insert-before((a, b),
            // 2, x) gives (a, x, b).
            int position = Math.max(1, Integer.parseInt(str(p[1])));
            for (int i = 0; i < p[0].size(); i++) {
                if (i + 1 == position) {
                    result.addAll(p[2]);
                }
                result.add(p[0].get(i));
            }
            // A position past the end appends the inserts, so position 5 on (a, b) gives (a, b,
            // x). For an empty target the loop never runs, and the result is just the inserts.
            if (position > p[0].size()) {
                result.addAll(p[2]);
            }
            return result;
        }
    };

    public static final BuiltinFunction FN_DEEP_EQUAL = new BuiltinFunction(FN_NS, "deep-equal", types(ITEMS, ITEMS), BOOLEAN) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The comparison is entirely delegated to Sequence.deepEquals.
            return bool(p[0].deepEquals(p[1]));
        }
    };

    // dates, times and durations

    public static final BuiltinFunction FN_CURRENT_DATETIME = new BuiltinFunction(FN_NS, "current-dateTime", types(), DATETIME) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The value is built from XS_DateTime.currentDateTime in each evaluation.
            return atomic(XS_DateTime.currentDateTime());
        }
    };

    public static final BuiltinFunction FN_CURRENT_DATE = new BuiltinFunction(FN_NS, "current-date", types(), DATE) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The current date is the current dateTime cast to xs:date. A failing cast becomes
            // INVALID_CAST_VALUE.
            return cast(atomic(XS_DateTime.currentDateTime()), XS_Date.class);
        }
    };

    public static final BuiltinFunction FN_CURRENT_TIME = new BuiltinFunction(FN_NS, "current-time", types(), TIME) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The value comes from XS_Time.currentTime.
            return atomic(XS_Time.currentTime());
        }
    };

    public static final BuiltinFunction FN_DATETIME = new BuiltinFunction(FN_NS, "dateTime", types(opt(DATE), opt(TIME)), opt(DATETIME)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Either empty argument gives (). Otherwise the date and the time are combined by the
            // XS_DateTime constructor.
            return p[0].isEmpty() || p[1].isEmpty() ? manager.emptySequence() : atomic(new XS_DateTime((XS_Date) value(p[0]), (XS_Time) value(p[1])));
        }
    };

    public static final BuiltinFunction FN_YEAR_FROM_DATETIME = new BuiltinFunction(FN_NS, "year-from-dateTime", types(opt(DATETIME)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Each component extractor below returns () for () and otherwise the component its
            // datatype class reports.
            return p[0].isEmpty() ? p[0] : atomic(((XS_DateTime) value(p[0])).getYear());
        }
    };

    public static final BuiltinFunction FN_MONTH_FROM_DATETIME = new BuiltinFunction(FN_NS, "month-from-dateTime", types(opt(DATETIME)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(((XS_DateTime) value(p[0])).getMonth());
        }
    };

    public static final BuiltinFunction FN_DAY_FROM_DATETIME = new BuiltinFunction(FN_NS, "day-from-dateTime", types(opt(DATETIME)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(((XS_DateTime) value(p[0])).getDay());
        }
    };

    public static final BuiltinFunction FN_HOURS_FROM_DATETIME = new BuiltinFunction(FN_NS, "hours-from-dateTime", types(opt(DATETIME)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(((XS_DateTime) value(p[0])).getHours());
        }
    };

    public static final BuiltinFunction FN_MINUTES_FROM_DATETIME = new BuiltinFunction(FN_NS, "minutes-from-dateTime", types(opt(DATETIME)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(((XS_DateTime) value(p[0])).getMinutes());
        }
    };

    public static final BuiltinFunction FN_SECONDS_FROM_DATETIME = new BuiltinFunction(FN_NS, "seconds-from-dateTime", types(opt(DATETIME)), opt(AtomicType.getInstance(XS_Decimal.class))) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The seconds are declared as xs:decimal, unlike the other components, which are
            // integers.
            return p[0].isEmpty() ? p[0] : atomic(((XS_DateTime) value(p[0])).getSeconds());
        }
    };

    public static final BuiltinFunction FN_YEAR_FROM_DATE = new BuiltinFunction(FN_NS, "year-from-date", types(opt(DATE)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(((XS_Date) value(p[0])).getYear());
        }
    };

    public static final BuiltinFunction FN_MONTH_FROM_DATE = new BuiltinFunction(FN_NS, "month-from-date", types(opt(DATE)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(((XS_Date) value(p[0])).getMonth());
        }
    };

    public static final BuiltinFunction FN_DAY_FROM_DATE = new BuiltinFunction(FN_NS, "day-from-date", types(opt(DATE)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Same pattern as the dateTime extractors, reading from XS_Date.
            return p[0].isEmpty() ? p[0] : atomic(((XS_Date) value(p[0])).getDay());
        }
    };

    public static final BuiltinFunction FN_HOURS_FROM_TIME = new BuiltinFunction(FN_NS, "hours-from-time", types(opt(TIME)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(((XS_Time) value(p[0])).getHours());
        }
    };

    public static final BuiltinFunction FN_MINUTES_FROM_TIME = new BuiltinFunction(FN_NS, "minutes-from-time", types(opt(TIME)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(((XS_Time) value(p[0])).getMinutes());
        }
    };

    public static final BuiltinFunction FN_SECONDS_FROM_TIME = new BuiltinFunction(FN_NS, "seconds-from-time", types(opt(TIME)), opt(AtomicType.getInstance(XS_Decimal.class))) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The seconds of a time, again declared as xs:decimal.
            return p[0].isEmpty() ? p[0] : atomic(((XS_Time) value(p[0])).getSeconds());
        }
    };

    public static final BuiltinFunction FN_YEARS_FROM_DURATION = new BuiltinFunction(FN_NS, "years-from-duration", types(opt(YMD)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Reads the years component of a year-month duration.
            return p[0].isEmpty() ? p[0] : atomic(((XDT_YearMonthDuration) value(p[0])).getYears());
        }
    };

    public static final BuiltinFunction FN_MONTHS_FROM_DURATION = new BuiltinFunction(FN_NS, "months-from-duration", types(opt(YMD)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(((XDT_YearMonthDuration) value(p[0])).getMonths());
        }
    };

    public static final BuiltinFunction FN_DAYS_FROM_DURATION = new BuiltinFunction(FN_NS, "days-from-duration", types(opt(DTD)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(((XDT_DayTimeDuration) value(p[0])).getDays());
        }
    };

    public static final BuiltinFunction FN_HOURS_FROM_DURATION = new BuiltinFunction(FN_NS, "hours-from-duration", types(opt(DTD)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(((XDT_DayTimeDuration) value(p[0])).getHours());
        }
    };

    public static final BuiltinFunction FN_MINUTES_FROM_DURATION = new BuiltinFunction(FN_NS, "minutes-from-duration", types(opt(DTD)), opt(INTEGER)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            return p[0].isEmpty() ? p[0] : atomic(((XDT_DayTimeDuration) value(p[0])).getMinutes());
        }
    };

    public static final BuiltinFunction FN_SECONDS_FROM_DURATION = new BuiltinFunction(FN_NS, "seconds-from-duration", types(opt(DTD)), opt(AtomicType.getInstance(XS_Decimal.class))) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // The seconds of a day-time duration, declared as xs:decimal.
            return p[0].isEmpty() ? p[0] : atomic(((XDT_DayTimeDuration) value(p[0])).getSeconds());
        }
    };

    // QNames, URIs and nodes

    public static final BuiltinFunction FN_QNAME = new BuiltinFunction(FN_NS, "QName", types(opt(STRING), STRING), QNAME) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            try {
                // The namespace comes from the first argument, with () giving "", and the name
                // from the second. A failure while building the name becomes INVALID_CAST_VALUE.
                return atomic(XS_QName.expandedQName(new XS_String(str(p[0])), new XS_String(str(p[1]))));
            } catch (XPathDTException e) {
                throw new FunctionException(FunctionError.INVALID_CAST_VALUE);
            }
        }
    };

    public static final BuiltinFunction FN_LOCAL_NAME_FROM_QNAME = new BuiltinFunction(FN_NS, "local-name-from-QName", types(ITEMS), opt(STRING)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // () passes through. Otherwise the local name is returned as an xs:string.
            return p[0].isEmpty() ? p[0] : string(((XS_QName) value(p[0])).getLocalName().toString());
        }
    };

    public static final BuiltinFunction FN_NAMESPACE_URI_FROM_QNAME = new BuiltinFunction(FN_NS, "namespace-uri-from-QName", types(ITEMS), opt(ANYURI)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Both () and a QName without a namespace name give the empty sequence.
            if (p[0].isEmpty() || ((XS_QName) value(p[0])).getNamespaceName() == null) {
                return manager.emptySequence();
            }
            return atomic(((XS_QName) value(p[0])).getNamespaceName());
        }
    };

    public static final BuiltinFunction FN_NODE_NAME = new BuiltinFunction(FN_NS, "node-name", types(opt(NODE)), opt(QNAME)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // () and nodes without a name give (). Otherwise the node's QName is converted by
            // qname(), which drops the prefix.
            return p[0].isEmpty() || ((Node) p[0].get(0)).nodeName() == null ? manager.emptySequence() : atomic(qname(((Node) p[0].get(0)).nodeName()));
        }
    };

    public static final BuiltinFunction FN_NAME = new BuiltinFunction(FN_NS, "name", types(opt(NODE)), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            if (p[0].isEmpty() || ((Node) p[0].get(0)).nodeName() == null) {
                return string("");
            }
            QName name = ((Node) p[0].get(0)).nodeName();
            // A non-empty prefix gives "prefix:local"; otherwise the result is just the local
            // part.
            return string(name.getPrefix().length() == 0 ? name.getLocalPart() : name.getPrefix() + ":" + name.getLocalPart());
        }
    };

    public static final BuiltinFunction FN_LOCAL_NAME = new BuiltinFunction(FN_NS, "local-name", types(opt(NODE)), STRING) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Returns "" rather than () for an empty argument or an unnamed node.
            return string(p[0].isEmpty() || ((Node) p[0].get(0)).nodeName() == null ? "" : ((Node) p[0].get(0)).nodeName().getLocalPart());
        }
    };

    public static final BuiltinFunction FN_NAMESPACE_URI = new BuiltinFunction(FN_NS, "namespace-uri", types(opt(NODE)), ANYURI) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // Returns "" as an anyURI, not (), when there is no node or the node has no name.
            String uri = p[0].isEmpty() || ((Node) p[0].get(0)).nodeName() == null ? "" : ((Node) p[0].get(0)).nodeName().getNamespaceURI();
            return anyURI(uri);
        }
    };

    public static final BuiltinFunction FN_BASE_URI = new BuiltinFunction(FN_NS, "base-uri", types(opt(NODE)), opt(ANYURI)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            // A missing base URI gives the empty sequence.
            return p[0].isEmpty() || ((Node) p[0].get(0)).baseUri() == null ? manager.emptySequence() : anyURI(((Node) p[0].get(0)).baseUri());
        }
    };

    public static final BuiltinFunction FN_DOCUMENT_URI = new BuiltinFunction(FN_NS, "document-uri", types(opt(NODE)), opt(ANYURI)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            String uri = p[0].isEmpty() ? null : ((Node) p[0].get(0)).documentUri();
            // Both a null and an empty document URI map to the empty sequence.
            return uri == null || uri.length() == 0 ? manager.emptySequence() : anyURI(uri);
        }
    };

    public static final BuiltinFunction FN_RESOLVE_URI = new BuiltinFunction(FN_NS, "resolve-uri", types(opt(STRING), STRING), opt(ANYURI)) {
        public Sequence evaluate(Sequence[] p, StaticContext s, EvaluationContext d) throws FunctionException {
            if (p[0].isEmpty()) {
                return manager.emptySequence();
            }
            try {
                // The second argument is the base and the first is resolved against it. Any
                // failure becomes RESOLVE_URI_ERROR.
                return atomic(new XS_AnyURI(str(p[1])).resolve(str(p[0])));
            } catch (Exception e) {
                throw new FunctionException(FunctionError.RESOLVE_URI_ERROR);
            }
        }
    };

    // helpers of the library functions

    private static Numeric sum(Sequence values) throws FunctionException {
        // The running total starts as integer 0, so its class follows from the Numeric add of each
        // item in turn.
        Numeric result = new XS_Integer(BigInteger.ZERO);
        for (Item item : values) {
            result = result.add(num(item));
        }
        return result;
    }

    /**
     * The smallest (sign -1) or largest (sign 1) value; numbers and untyped values compare as
     * numbers.
     */
    @SuppressWarnings("unchecked")
    private static Sequence extreme(Sequence values, int sign) throws FunctionException {
        // An empty input gives (), for both min and max.
        if (values.isEmpty()) {
            return manager.emptySequence();
        }
        // Starts from the first value, which is also compared with itself in the loop. That
        // comparison gives 0 and changes nothing.
        Sequence result = values.get(0);
        for (Item item : values) {
            int c;
            // The numeric path is chosen by the candidate item alone. If the candidate is a
            // number, the current result is converted by num() as well.
            if (value(item) instanceof Numeric || value(item) instanceof XDT_UntypedAtomic) {
                c = num(item).compareTo(num(result));
            } else {
                c = ((Comparable) value(item)).compareTo(value(result));
            }
            // Multiplying by sign turns one test into both directions: a negative comparison wins
            // for min, a positive one for max. Ties keep the earlier value, so max of (3, 7, 7)
            // keeps the first 7.
            if (c * sign > 0) {
                result = item;
            }
        }
        return result;
    }

    /**
     * The items from the rounded start position on, at most the rounded length of them.
     */
    private static Sequence subsequence(Sequence seq, Numeric start, Numeric length) {
        Sequence result = manager.newSequence();
        // Positions are 1-based. The start and the length are both rounded, and the end position
        // is excluded.
        double from = XS_Double.valueOf(start.round()).doubleValue();
        double to = length == null ? Double.POSITIVE_INFINITY : from + XS_Double.valueOf(length.round()).doubleValue();
        for (int i = 0; i < seq.size(); i++) {
            // With start 2 and length 2.2, from is 2 and to is 4, so the items at positions 2 and
            // 3 are kept.
            if (i + 1 >= from && i + 1 < to) {
                result.add(seq.get(i));
            }
        }
        return result;
    }

    private static Sequence cast(Sequence s, Class<? extends XDT_AnyAtomicType> type) throws FunctionException {
        try {
            // The first item is atomized and cast. Any exception, including a rejected cast,
            // becomes INVALID_CAST_VALUE.
            return atomic(value(s).castas(type));
        } catch (Exception e) {
            throw new FunctionException(FunctionError.INVALID_CAST_VALUE);
        }
    }

    private static XS_QName qname(QName name) throws FunctionException {
        try {
            // Only the namespace URI and the local part are used, so any prefix of the node name
            // is lost.
            return XS_QName.expandedQName(new XS_String(name.getNamespaceURI()), new XS_String(name.getLocalPart()));
        } catch (XPathDTException e) {
            throw new FunctionException(FunctionError.INVALID_CAST_VALUE);
        }
    }

    /**
     * A URI resolved against the base URI of the query, if it has one.
     */
    private static String resolve(String uri, StaticContext s) throws URISyntaxException {
        // With no static base URI, the string is returned unchanged, backslashes included.
        // Otherwise backslashes become slashes before resolving, so dir\file.xml resolves as
        // dir/file.xml.
        return s.base_uri == null ? uri : new URI(s.base_uri).resolve(uri.replace('\\', '/')).toString();
    }

    private static Sequence anyURI(String uri) throws FunctionException {
        try {
            // Wraps the string as an xs:anyURI. An XPathDTException from the constructor becomes
            // INVALID_CAST_VALUE.
            return atomic(new XS_AnyURI(uri));
        } catch (XPathDTException e) {
            throw new FunctionException(FunctionError.INVALID_CAST_VALUE);
        }
    }
}

/*
 * Registers typed overloads of the binary arithmetic, value-comparison and node-comparison
 * operators in the FS namespace. Each overload maps a pair of operand types and a result type to a
 * routine that computes it. Each instance field in this class is built through the private
 * constructor, which appends the instance to a shared static map keyed by function name, so
 * initialising the class fills the map. initStaticContext then declares each name with its list of
 * signatures in a static context, and initDynamicContext binds each signature to itself as the
 * definition in an evaluation context. At evaluation an instance forwards its arguments to the
 * stored routine: either a builtin operator, or a small wrapper that swaps arguments, negates a
 * result or turns a string comparison result into a boolean.
 */
package de.fraunhofer.ipsi.ipsixq.functionsAndOperators;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.ipsixq.datatypes.CombineType;
import de.fraunhofer.ipsi.ipsixq.datatypes.EmptySequenceType;
import de.fraunhofer.ipsi.ipsixq.datatypes.RepeatType;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.xpathDatatypes.Numeric;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_DayTimeDuration;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_YearMonthDuration;
import de.fraunhofer.ipsi.xpathDatatypes.XS_AnyURI;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Base64Binary;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Boolean;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Date;
import de.fraunhofer.ipsi.xpathDatatypes.XS_DateTime;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Decimal;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Double;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Float;
import de.fraunhofer.ipsi.xpathDatatypes.XS_GDay;
import de.fraunhofer.ipsi.xpathDatatypes.XS_GMonth;
import de.fraunhofer.ipsi.xpathDatatypes.XS_GMonthDay;
import de.fraunhofer.ipsi.xpathDatatypes.XS_GYear;
import de.fraunhofer.ipsi.xpathDatatypes.XS_GYearMonth;
import de.fraunhofer.ipsi.xpathDatatypes.XS_HexBinary;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Integer;
import de.fraunhofer.ipsi.xpathDatatypes.XS_NCName;
import de.fraunhofer.ipsi.xpathDatatypes.XS_NOTATION;
import de.fraunhofer.ipsi.xpathDatatypes.XS_QName;
import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Time;
import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.NamespaceConstants;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;
import de.fraunhofer.ipsi.xquery.functions.FunctionDefinition;
import de.fraunhofer.ipsi.xquery.functions.FunctionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Each instance plays two roles. As a FunctionDeclaration it carries a name, two parameter types
 * and a result type; as a FunctionDefinition it runs the wrapped routine. The constructor is
 * private, so the set of overloads is fixed by the static fields declared below, and adding an
 * overload means adding a field here.
 */
public class OverloadedFunction extends FunctionDeclaration implements FunctionDefinition, NamespaceConstants {
    /**
     * Shared registry from function name to the overloads declared under it, kept in declaration
     * order because each constructor call appends to an ArrayList. It must stay declared above
     * every instance field. Static fields initialise top to bottom, and a constructor that ran
     * while this was still null would throw NullPointerException at functions.get, failing class
     * initialisation.
     */
    private static final Map<QName, List<FunctionDeclaration>> functions = new HashMap<QName, List<FunctionDeclaration>>();
    /**
     * Datamodel manager fetched once from the factory singleton when the class initialises. The
     * wrappers use it to build their empty results and to wrap the integer constants that string
     * comparison results are tested against. It is read only when a wrapper's evaluate runs, never
     * during construction, so its position among the fields does not affect registration.
     */
    private static final DatamodelManager manager = XQIQueryHandlerFactory.getInstance().getDatamodelManager();
    
    /**
     * Adds the function declarations of overloaded functions to a static context.
     *
     * @param ctx the static context
     */
    public static void initStaticContext(StaticContext ctx) {
        // Loops over the names rather than the individual signatures, so each name is declared
        // once together with its full list of overloads. HashMap gives no defined iteration order,
        // so the names may reach the context in any order. Calling this static method triggers
        // class initialisation first, so every instance field has already registered itself by the
        // time the loop runs.
        for (QName functionName : functions.keySet()) {
            // functions.get cannot return null here: the key comes from the map's own key set, and
            // lists are only ever put, never removed.
            ctx.funcType.declare(functionName, functions.get(functionName));
        }
    }

    /**
     * Adds the definitions of overloaded functions to a dynamic context.
     *
     * @param ctx the dynamic context
     */
    public static void initDynamicContext(EvaluationContext ctx) {
        // Flattens the map. Each signature of each name is bound separately, so the dynamic
        // context gets one entry per overload rather than one per name. As in initStaticContext,
        // the order in which names are visited is not defined.
        for (List<FunctionDeclaration> functionDeclarations : functions.values()) {
            for (FunctionDeclaration functionDeclaration : functionDeclarations) {
                // The declaration and the definition passed here are the same object. The cast
                // succeeds for each entry because the map is private and only the constructor adds
                // to it, always adding this.
                ctx.funcDefn.declare(functionDeclaration, (OverloadedFunction)functionDeclaration);
            }
        }
    }

    /**
     * Routine that evaluate forwards to. It is set once in the constructor and never reassigned.
     * It is either a shared BuiltinFunction constant, reused by several overloads, or an anonymous
     * wrapper written next to the field that creates the overload.
     */
    private FunctionDefinition func;

    // General

    public static final XS_QName FS_PLUS = new XS_QName(FS, new XS_NCName("plus"));

    /**
     * Overload for an empty left operand and a numeric right operand. Its wrapper ignores the
     * arguments and returns an empty sequence, so () + 3 yields () without reaching numeric
     * addition. The field itself is never read; constructing it is what registers the overload,
     * and removing the field removes the signature.
     */
    private static final OverloadedFunction FS_PLUS1 = new OverloadedFunction(FS_PLUS, EmptySequenceType.TYPE, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // The arguments are never inspected. The result is whatever empty sequence the
                // manager supplies, regardless of the numeric value on the other side.
                return manager.emptySequence();
            }
        });

    /**
     * Mirror of the previous overload with the empty operand on the right, so 3 + () also yields
     * (). Together the two cover an empty operand on either side. A call where both sides are
     * empty is not declared by either signature, since each requires one Numeric operand.
     */
    private static final OverloadedFunction FS_PLUS2 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE, EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    // Add two numbers

    private static final OverloadedFunction FS_PLUS3 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class),
        BuiltinFunction.OP_NUMERIC_ADD);

    /**
     * The four numeric addition overloads (integer, decimal, float and double) all forward to the
     * same OP_NUMERIC_ADD builtin with the arguments unchanged. They differ only in the declared
     * operand and result types, so any per-type arithmetic has to happen inside the builtin, not
     * here.
     */
    private static final OverloadedFunction FS_PLUS4 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class),
        BuiltinFunction.OP_NUMERIC_ADD);

    private static final OverloadedFunction FS_PLUS5 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class),
        BuiltinFunction.OP_NUMERIC_ADD);

    private static final OverloadedFunction FS_PLUS6 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class),
        BuiltinFunction.OP_NUMERIC_ADD);

    // yearMonthDuration

    private static final OverloadedFunction FS_PLUS7 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_Date.class),
        BuiltinFunction.OP_ADD_YEARMONTHDURATION_TO_DATE);

    /**
     * Duration-first form of date plus yearMonthDuration. The builtin takes the date first, so
     * this wrapper reuses OP_ADD_YEARMONTHDURATION_TO_DATE after swapping the operands, and
     * duration + date gives the same result as date + duration. Its declared result is date,
     * matching the date-first overload.
     */
    private static final OverloadedFunction FS_PLUS8 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Date.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Builds a new two-element array in reversed order rather than swapping in place,
                // which leaves the caller's array untouched. Example: for arguments (m, d), with m
                // the duration and d the date, the builtin receives (d, m). Any arguments after
                // the second are dropped.
                Sequence params1[] = new Sequence[] {params[1], params[0]};
                // The static and dynamic contexts pass through unchanged, so the builtin sees the
                // same environment it would have for a direct date + duration call.
                return BuiltinFunction.OP_ADD_YEARMONTHDURATION_TO_DATE.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // dayTimeDuration

    private static final OverloadedFunction FS_PLUS9 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Date.class),
        BuiltinFunction.OP_ADD_DAYTIMEDURATION_TO_DATE);

    /**
     * Same swap pattern as the yearMonthDuration case, this time for dayTimeDuration plus date.
     * The reversed array goes to OP_ADD_DAYTIMEDURATION_TO_DATE.
     */
    private static final OverloadedFunction FS_PLUS10 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Date.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Only the first two arguments are read. With fewer than two, indexing params[1]
                // throws ArrayIndexOutOfBoundsException before the builtin runs.
                Sequence params1[] = new Sequence[] {params[1], params[0]};
                return BuiltinFunction.OP_ADD_DAYTIMEDURATION_TO_DATE.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    /**
     * Time only accepts a dayTimeDuration in addition. No time and yearMonthDuration pair is
     * declared under plus, so such a pair matches none of these signatures.
     */
    private static final OverloadedFunction FS_PLUS11 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Time.class),
        BuiltinFunction.OP_ADD_DAYTIMEDURATION_TO_TIME);

    /**
     * Duration-first time addition, reusing the time builtin with swapped operands so that
     * OP_ADD_DAYTIMEDURATION_TO_TIME always receives the time first.
     */
    private static final OverloadedFunction FS_PLUS12 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Time.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence params1[] = new Sequence[] {params[1], params[0]};
                return BuiltinFunction.OP_ADD_DAYTIMEDURATION_TO_TIME.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    /**
     * DateTime accepts both duration kinds. Each kind has a dateTime-first builtin and a
     * duration-first wrapper, which makes four dateTime overloads under plus.
     */
    private static final OverloadedFunction FS_PLUS13 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_DateTime.class),
        BuiltinFunction.OP_ADD_YEARMONTHDURATION_TO_DATETIME);

    /**
     * Swaps the yearMonthDuration and dateTime operands into the order
     * OP_ADD_YEARMONTHDURATION_TO_DATETIME takes, dateTime first.
     */
    private static final OverloadedFunction FS_PLUS14 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_DateTime.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence params1[] = new Sequence[] {params[1], params[0]};
                return BuiltinFunction.OP_ADD_YEARMONTHDURATION_TO_DATETIME.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    private static final OverloadedFunction FS_PLUS15 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_DateTime.class),
        BuiltinFunction.OP_ADD_DAYTIMEDURATION_TO_DATETIME);

    /**
     * Swaps the dayTimeDuration and dateTime operands into the order
     * OP_ADD_DAYTIMEDURATION_TO_DATETIME takes, dateTime first.
     */
    private static final OverloadedFunction FS_PLUS16 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_DateTime.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence params1[] = new Sequence[] {params[1], params[0]};
                return BuiltinFunction.OP_ADD_DAYTIMEDURATION_TO_DATETIME.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    /**
     * Duration plus duration is declared only when both operands have the same duration kind.
     * Mixing yearMonthDuration with dayTimeDuration matches no plus overload in this class.
     */
    private static final OverloadedFunction FS_PLUS17 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XDT_YearMonthDuration.class),
        BuiltinFunction.OP_ADD_YEARMONTHDURATIONS);

    private static final OverloadedFunction FS_PLUS18 = new OverloadedFunction(FS_PLUS, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XDT_DayTimeDuration.class),
        BuiltinFunction.OP_ADD_DAYTIMEDURATIONS);

    /**
     * Name under which all subtraction overloads are grouped in the map. It has to be declared
     * above the first FS_MINUS instance; otherwise it would still be null when that constructor
     * reads its namespace name.
     */
    public static final XS_QName FS_MINUS = new XS_QName(FS, new XS_NCName("minus"));

    /**
     * Empty-operand overloads for minus. They behave like the plus ones: either side empty gives
     * an empty result, without touching the other operand.
     */
    private static final OverloadedFunction FS_MINUS1 = new OverloadedFunction(FS_MINUS, EmptySequenceType.TYPE, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    private static final OverloadedFunction FS_MINUS2 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE, EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    // Subtract two numbers

    private static final OverloadedFunction FS_MINUS3 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class),
        BuiltinFunction.OP_NUMERIC_SUBTRACT);

    private static final OverloadedFunction FS_MINUS4 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class),
        BuiltinFunction.OP_NUMERIC_SUBTRACT);

    private static final OverloadedFunction FS_MINUS5 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class),
        BuiltinFunction.OP_NUMERIC_SUBTRACT);

    private static final OverloadedFunction FS_MINUS6 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class),
        BuiltinFunction.OP_NUMERIC_SUBTRACT);

    // yearMonthDuration

    private static final OverloadedFunction FS_MINUS7 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XDT_DayTimeDuration.class),
        BuiltinFunction.OP_SUBTRACT_DATES);

    /**
     * Subtraction has no duration-first overloads, unlike addition, because the operand order
     * changes the result. Every date, time or dateTime minus a duration takes the point in time
     * first and the duration second.
     */
    private static final OverloadedFunction FS_MINUS8 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_Date.class),
        BuiltinFunction.OP_SUBTRACT_YEARMONTHDURATION_FROM_DATE);

    // dayTimeDuration

    private static final OverloadedFunction FS_MINUS9 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Date.class),
        BuiltinFunction.OP_SUBTRACT_DAYTIMEDURATION_FROM_DATE);

    /**
     * Time minus time declares a dayTimeDuration result, as do date minus date above and dateTime
     * minus dateTime below. These three are the only minus overloads whose result type differs
     * from their first operand type.
     */
    private static final OverloadedFunction FS_MINUS10 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XDT_DayTimeDuration.class),
        BuiltinFunction.OP_SUBTRACT_TIMES);

    private static final OverloadedFunction FS_MINUS11 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Time.class),
        BuiltinFunction.OP_SUBTRACT_DAYTIMEDURATION_FROM_TIME);

    /**
     * Both dateTime operands go straight through to FN_SUBTRACT_DATETIMES_YIELDING_DAYTIMEDURATION
     * in their original order, so the left operand is the minuend.
     */
    private static final OverloadedFunction FS_MINUS12 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XDT_DayTimeDuration.class),
        BuiltinFunction.FN_SUBTRACT_DATETIMES_YIELDING_DAYTIMEDURATION);

    private static final OverloadedFunction FS_MINUS13 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_DateTime.class),
        BuiltinFunction.OP_SUBTRACT_YEARMONTHDURATION_FROM_DATETIME);

    private static final OverloadedFunction FS_MINUS14 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_DateTime.class),
        BuiltinFunction.OP_SUBTRACT_DAYTIMEDURATION_FROM_DATETIME);

    /**
     * Duration minus duration, declared for same-kind pairs only, as for addition.
     */
    private static final OverloadedFunction FS_MINUS15 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XDT_YearMonthDuration.class),
        BuiltinFunction.OP_SUBTRACT_YEARMONTHDURATIONS);

    private static final OverloadedFunction FS_MINUS16 = new OverloadedFunction(FS_MINUS, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XDT_DayTimeDuration.class),
        BuiltinFunction.OP_SUBTRACT_DAYTIMEDURATIONS);

    /**
     * Name for the multiplication overloads. It covers numeric pairs and duration times double in
     * both operand orders.
     */
    public static final XS_QName FS_TIMES = new XS_QName(FS, new XS_NCName("times"));

    /**
     * Empty-operand overloads for times. They return an empty sequence exactly as the plus and
     * minus ones do.
     */
    private static final OverloadedFunction FS_TIMES1 = new OverloadedFunction(FS_TIMES, EmptySequenceType.TYPE, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    private static final OverloadedFunction FS_TIMES2 = new OverloadedFunction(FS_TIMES, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE, EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    // Multiplies two numbers

    private static final OverloadedFunction FS_TIMES3 = new OverloadedFunction(FS_TIMES, AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class),
        BuiltinFunction.OP_NUMERIC_MULTIPLY);

    private static final OverloadedFunction FS_TIMES4 = new OverloadedFunction(FS_TIMES, AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class),
        BuiltinFunction.OP_NUMERIC_MULTIPLY);

    private static final OverloadedFunction FS_TIMES5 = new OverloadedFunction(FS_TIMES, AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class),
        BuiltinFunction.OP_NUMERIC_MULTIPLY);

    private static final OverloadedFunction FS_TIMES6 = new OverloadedFunction(FS_TIMES, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class),
        BuiltinFunction.OP_NUMERIC_MULTIPLY);

    // yearMonthDuration

    private static final OverloadedFunction FS_TIMES7 = new OverloadedFunction(FS_TIMES, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XDT_YearMonthDuration.class),
        BuiltinFunction.OP_MULTIPLY_YEARMONTHDURATION);

    /**
     * A duration can be multiplied only by a double here; no integer, decimal or float multiplier
     * is declared for durations. The double-first form swaps the operands so that
     * OP_MULTIPLY_YEARMONTHDURATION always receives the duration first.
     */
    private static final OverloadedFunction FS_TIMES8 = new OverloadedFunction(FS_TIMES, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XDT_YearMonthDuration.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Example: arguments (2.0, m), with m a yearMonthDuration, become (m, 2.0) before
                // the builtin is called.
                Sequence params1[] = new Sequence[] {params[1], params[0]};
                return BuiltinFunction.OP_MULTIPLY_YEARMONTHDURATION.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // dayTimeDuration

    private static final OverloadedFunction FS_TIMES9 = new OverloadedFunction(FS_TIMES, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XDT_DayTimeDuration.class),
        BuiltinFunction.OP_MULTIPLY_DAYTIMEDURATION);

    /**
     * The same double-first swap for dayTimeDuration, feeding OP_MULTIPLY_DAYTIMEDURATION.
     */
    private static final OverloadedFunction FS_TIMES10 = new OverloadedFunction(FS_TIMES, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XDT_DayTimeDuration.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence params1[] = new Sequence[] {params[1], params[0]};
                return BuiltinFunction.OP_MULTIPLY_DAYTIMEDURATION.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // idiv and div

    public static final XS_QName FS_IDIV = new XS_QName(FS, new XS_NCName("idiv"));

    /**
     * Empty-operand overloads for idiv, with the same empty-result behaviour as the other
     * arithmetic names.
     */
    private static final OverloadedFunction FS_IDIV1 = new OverloadedFunction(FS_IDIV, EmptySequenceType.TYPE, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    private static final OverloadedFunction FS_IDIV2 = new OverloadedFunction(FS_IDIV, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE, EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    /**
     * Integer division forwards to the one builtin for every operand type and declares an integer
     * result in each case, including decimal, float and double operands. Example: the double pair
     * overload declares an integer result, not a double.
     */
    private static final OverloadedFunction FS_IDIV3 = new OverloadedFunction(FS_IDIV, AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class),
        BuiltinFunction.OP_NUMERIC_INTEGER_DIVIDE);

    private static final OverloadedFunction FS_IDIV4 = new OverloadedFunction(FS_IDIV, AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Integer.class),
        BuiltinFunction.OP_NUMERIC_INTEGER_DIVIDE);

    private static final OverloadedFunction FS_IDIV5 = new OverloadedFunction(FS_IDIV, AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Integer.class),
        BuiltinFunction.OP_NUMERIC_INTEGER_DIVIDE);

    private static final OverloadedFunction FS_IDIV6 = new OverloadedFunction(FS_IDIV, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Integer.class),
        BuiltinFunction.OP_NUMERIC_INTEGER_DIVIDE);

    // yearMonthDuration

    private static final OverloadedFunction FS_IDIV7 = new OverloadedFunction(FS_IDIV, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Integer.class),
        BuiltinFunction.OP_NUMERIC_INTEGER_DIVIDE);

    // dayTimeDuration

    private static final OverloadedFunction FS_IDIV8 = new OverloadedFunction(FS_IDIV, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Integer.class),
        BuiltinFunction.OP_NUMERIC_INTEGER_DIVIDE);

    // Divides two numbers

    public static final XS_QName FS_DIV = new XS_QName(FS, new XS_NCName("div"));

    /**
     * Empty-operand overloads for div, returning an empty sequence as for the other arithmetic
     * names.
     */
    private static final OverloadedFunction FS_DIV1 = new OverloadedFunction(FS_DIV, EmptySequenceType.TYPE, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    private static final OverloadedFunction FS_DIV2 = new OverloadedFunction(FS_DIV, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE, EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    /**
     * Integer divided by integer declares a decimal result, so 1 div 2 is typed as decimal rather
     * than integer. The decimal, float and double div overloads keep their operand type as the
     * result type.
     */
    private static final OverloadedFunction FS_DIV3 = new OverloadedFunction(FS_DIV, AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Decimal.class),
        BuiltinFunction.OP_NUMERIC_DIVIDE);

    private static final OverloadedFunction FS_DIV4 = new OverloadedFunction(FS_DIV, AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class),
        BuiltinFunction.OP_NUMERIC_DIVIDE);

    private static final OverloadedFunction FS_DIV5 = new OverloadedFunction(FS_DIV, AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class),
        BuiltinFunction.OP_NUMERIC_DIVIDE);

    private static final OverloadedFunction FS_DIV6 = new OverloadedFunction(FS_DIV, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class),
        BuiltinFunction.OP_NUMERIC_DIVIDE);

    // yearMonthDuration

    private static final OverloadedFunction FS_DIV7 = new OverloadedFunction(FS_DIV, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XDT_YearMonthDuration.class),
        BuiltinFunction.OP_DIVIDE_YEARMONTHDURATION);

    // dayTimeDuration

    private static final OverloadedFunction FS_DIV8 = new OverloadedFunction(FS_DIV, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XDT_DayTimeDuration.class),
        BuiltinFunction.OP_DIVIDE_DAYTIMEDURATION);

    /**
     * Name for the remainder overloads. Only the four numeric types are declared under mod, with
     * no duration forms.
     */
    public static final XS_QName FS_MOD = new XS_QName(FS, new XS_NCName("mod"));

    private static final OverloadedFunction FS_MOD1 = new OverloadedFunction(FS_MOD, EmptySequenceType.TYPE, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    private static final OverloadedFunction FS_MOD2 = new OverloadedFunction(FS_MOD, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE, EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    /**
     * All four mod overloads share OP_NUMERIC_MOD, and each declares a result type equal to its
     * operand type.
     */
    private static final OverloadedFunction FS_MOD3 = new OverloadedFunction(FS_MOD, AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class),
        BuiltinFunction.OP_NUMERIC_MOD);

    private static final OverloadedFunction FS_MOD4 = new OverloadedFunction(FS_MOD, AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class),
        BuiltinFunction.OP_NUMERIC_MOD);

    private static final OverloadedFunction FS_MOD5 = new OverloadedFunction(FS_MOD, AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class),
        BuiltinFunction.OP_NUMERIC_MOD);

    private static final OverloadedFunction FS_MOD6 = new OverloadedFunction(FS_MOD, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class),
        BuiltinFunction.OP_NUMERIC_MOD);

    // operators for comparing values

    public static final XS_QName FS_EQ = new XS_QName(FS, new XS_NCName("eq"));

    /**
     * eq has empty-operand overloads for numeric operands that return an empty sequence. ne, gt,
     * lt, ge and le declare no such overloads in this class. Because this field is declared before
     * the other eq fields, it is the first entry in the eq list.
     */
    private static final OverloadedFunction FS_EQ22 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE, EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    /**
     * Mirror with the empty operand on the left. Together with the previous overload it covers an
     * empty side next to a numeric one.
     */
    private static final OverloadedFunction FS_EQ23 = new OverloadedFunction(FS_EQ, EmptySequenceType.TYPE, AtomicType.getInstance(Numeric.class), EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    // xs:integer

    private static final OverloadedFunction FS_EQ2 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NUMERIC_EQUAL);

    // xs:decimal

    private static final OverloadedFunction FS_EQ3 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NUMERIC_EQUAL);

    // xs:float

    private static final OverloadedFunction FS_EQ4 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NUMERIC_EQUAL);

    // xs:double

    private static final OverloadedFunction FS_EQ5 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NUMERIC_EQUAL);

    // xs:boolean

    private static final OverloadedFunction FS_EQ6 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_Boolean.class), AtomicType.getInstance(XS_Boolean.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_BOOLEAN_EQUAL);

    // xs:string

    private static final OverloadedFunction FS_EQ1 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_String.class), AtomicType.getInstance(XS_String.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            // String equality is not a builtin call of its own. It is reduced to the integer that
            // FN_COMPARE2 returns for the two strings, which is then tested against zero.
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.FN_COMPARE2.evaluate(params, staticCtx, dynamicCtx);
                // A new integer zero is wrapped as an atomic value on every call and placed
                // second, so the test reads compare(a, b) = 0. Example: equal strings give 0, and
                // 0 = 0 yields true.
                Sequence params1[] = new Sequence[] {result, manager.newAtomicValue(new XS_Integer("0"))};
                // Reusing the numeric equality builtin means the boolean result comes from integer
                // comparison, never from comparing the strings directly.
                return BuiltinFunction.OP_NUMERIC_EQUAL.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:date

    private static final OverloadedFunction FS_EQ7 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_DATE_EQUAL);

    // xs:time

    private static final OverloadedFunction FS_EQ8 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_TIME_EQUAL);

    // xs:dateTime

    private static final OverloadedFunction FS_EQ9 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_DATETIME_EQUAL);

    // xs:yearMonthDuration

    private static final OverloadedFunction FS_EQ20 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_YEARMONTHDURATION_EQUAL);

    // xs:dayTimeDuration

    private static final OverloadedFunction FS_EQ21 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_DAYTIMEDURATION_EQUAL);

    // xs:gDay

    private static final OverloadedFunction FS_EQ10 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_GDay.class), AtomicType.getInstance(XS_GDay.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_GDAY_EQUAL);

    // xs:gMonth

    private static final OverloadedFunction FS_EQ11 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_GMonth.class), AtomicType.getInstance(XS_GMonth.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_GMONTH_EQUAL);

    // xs:gYear

    private static final OverloadedFunction FS_EQ12 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_GYear.class), AtomicType.getInstance(XS_GYear.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_GYEAR_EQUAL);

    // xs:gMonthDay

    private static final OverloadedFunction FS_EQ13 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_GMonthDay.class), AtomicType.getInstance(XS_GMonthDay.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_GMONTHDAY_EQUAL);

    // xs:gYearMonth

    private static final OverloadedFunction FS_EQ14 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_GYearMonth.class), AtomicType.getInstance(XS_GYearMonth.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_GYEARMONTH_EQUAL);

    // xs:hexBinary

    private static final OverloadedFunction FS_EQ15 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_HexBinary.class), AtomicType.getInstance(XS_HexBinary.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_HEX_BINARY_EQUAL);

    // xs:base64Binary

    private static final OverloadedFunction FS_EQ16 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_Base64Binary.class), AtomicType.getInstance(XS_Base64Binary.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_BASE64_BINARY_EQUAL);

    // xs:anyURI

    private static final OverloadedFunction FS_EQ17 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_AnyURI.class), AtomicType.getInstance(XS_AnyURI.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_ANYURI_EQUAL);

    // xs:QName

    private static final OverloadedFunction FS_EQ18 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_QName.class), AtomicType.getInstance(XS_QName.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_QNAME_EQUAL);

    // xs:NOTATION

    private static final OverloadedFunction FS_EQ19 = new OverloadedFunction(FS_EQ, AtomicType.getInstance(XS_NOTATION.class), AtomicType.getInstance(XS_NOTATION.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NOTATION_EQUAL);

    /**
     * Every ne overload computes the eq result for its operand type and passes it to FN_NOT; no
     * not-equal builtin is called. Unlike eq, ne has no empty-operand overloads.
     */
    public static final XS_QName FS_NE = new XS_QName(FS, new XS_NCName("ne"));

    // xs:integer

    private static final OverloadedFunction FS_NE2 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Equality is evaluated first with the original argument array. Example: 3 ne 4
                // gives eq false, and the negation below turns it into true.
                Sequence result = BuiltinFunction.OP_NUMERIC_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                // FN_NOT takes a single argument, so the equality result is wrapped alone in a
                // one-element array.
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:decimal

    private static final OverloadedFunction FS_NE3 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_NUMERIC_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:float

    private static final OverloadedFunction FS_NE4 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            // For float and double, ne is whatever FN_NOT makes of the numeric eq result, with no
            // separate check for NaN. If eq yields false for a NaN operand, ne yields true.
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_NUMERIC_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:double

    private static final OverloadedFunction FS_NE5 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_NUMERIC_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:boolean

    private static final OverloadedFunction FS_NE6 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_Boolean.class), AtomicType.getInstance(XS_Boolean.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Boolean inequality negates OP_BOOLEAN_EQUAL. Example: true ne false gives eq
                // false and ne true.
                Sequence result = BuiltinFunction.OP_BOOLEAN_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:string

    private static final OverloadedFunction FS_NE1 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_String.class), AtomicType.getInstance(XS_String.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // String inequality takes three steps: compare the strings, test the result
                // against zero, then negate.
                Sequence result = BuiltinFunction.FN_COMPARE2.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result, manager.newAtomicValue(new XS_Integer("0"))};
                // params1 is reassigned to the one-element argument for FN_NOT, and the
                // two-element array built above is no longer used. Example: if compare returns 1
                // for unequal strings, 1 = 0 is false and the negation gives true.
                params1 = new Sequence[] {BuiltinFunction.OP_NUMERIC_EQUAL.evaluate(params1, staticCtx, dynamicCtx)};

                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:date

    private static final OverloadedFunction FS_NE7 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Date inequality follows the same not(eq) pattern, using OP_DATE_EQUAL.
                Sequence result = BuiltinFunction.OP_DATE_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:time

    private static final OverloadedFunction FS_NE8 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_TIME_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:dateTime

    private static final OverloadedFunction FS_NE9 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_DATETIME_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:yearMonthDuration

    private static final OverloadedFunction FS_NE20 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Duration inequality is declared only for same-kind pairs, matching the eq
                // overloads it negates.
                Sequence result = BuiltinFunction.OP_YEARMONTHDURATION_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:dayTimeDuration

    private static final OverloadedFunction FS_NE21 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_DAYTIMEDURATION_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:gDay

    private static final OverloadedFunction FS_NE10 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_GDay.class), AtomicType.getInstance(XS_GDay.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // The g* types (gDay, gMonth, gYear, gMonthDay, gYearMonth) have only eq and ne in
                // this class, both built on their own equality builtins.
                Sequence result = BuiltinFunction.OP_GDAY_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:gMonth

    private static final OverloadedFunction FS_NE11 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_GMonth.class), AtomicType.getInstance(XS_GMonth.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_GMONTH_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:gYear

    private static final OverloadedFunction FS_NE12 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_GYear.class), AtomicType.getInstance(XS_GYear.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_GYEAR_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:gMonthDay

    private static final OverloadedFunction FS_NE13 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_GMonthDay.class), AtomicType.getInstance(XS_GMonthDay.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_GMONTHDAY_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:gYearMonth

    private static final OverloadedFunction FS_NE14 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_GYearMonth.class), AtomicType.getInstance(XS_GYearMonth.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_GYEARMONTH_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:hexBinary

    private static final OverloadedFunction FS_NE15 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_HexBinary.class), AtomicType.getInstance(XS_HexBinary.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Binary inequality negates OP_HEX_BINARY_EQUAL here and OP_BASE64_BINARY_EQUAL in
                // the next overload; no overload pairs a hexBinary with a base64Binary.
                Sequence result = BuiltinFunction.OP_HEX_BINARY_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:base64Binary

    private static final OverloadedFunction FS_NE16 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_Base64Binary.class), AtomicType.getInstance(XS_Base64Binary.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_BASE64_BINARY_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:anyURI

    private static final OverloadedFunction FS_NE17 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_AnyURI.class), AtomicType.getInstance(XS_AnyURI.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_ANYURI_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:QName

    private static final OverloadedFunction FS_NE18 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_QName.class), AtomicType.getInstance(XS_QName.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_QNAME_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:NOTATION

    private static final OverloadedFunction FS_NE19 = new OverloadedFunction(FS_NE, AtomicType.getInstance(XS_NOTATION.class), AtomicType.getInstance(XS_NOTATION.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // NOTATION is the last ne overload. As with QName and anyURI, no ordering
                // operators are declared for it.
                Sequence result = BuiltinFunction.OP_NOTATION_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    /**
     * gt overloads call greater-than builtins directly, except for strings. No gt overload exists
     * for the g* types, the binary types, anyURI, QName or NOTATION, which have only eq and ne
     * here.
     */
    public static final XS_QName FS_GT = new XS_QName(FS, new XS_NCName("gt"));

    // xs:integer

    private static final OverloadedFunction FS_GT2 = new OverloadedFunction(FS_GT, AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NUMERIC_GREATER_THAN);

    // xs:decimal

    private static final OverloadedFunction FS_GT3 = new OverloadedFunction(FS_GT, AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NUMERIC_GREATER_THAN);

    // xs:float

    private static final OverloadedFunction FS_GT4 = new OverloadedFunction(FS_GT, AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NUMERIC_GREATER_THAN);

    // xs:double

    private static final OverloadedFunction FS_GT5 = new OverloadedFunction(FS_GT, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NUMERIC_GREATER_THAN);

    // xs:boolean

    private static final OverloadedFunction FS_GT6 = new OverloadedFunction(FS_GT, AtomicType.getInstance(XS_Boolean.class), AtomicType.getInstance(XS_Boolean.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_BOOLEAN_GREATER_THAN);

    // xs:string

    private static final OverloadedFunction FS_GT1 = new OverloadedFunction(FS_GT, AtomicType.getInstance(XS_String.class), AtomicType.getInstance(XS_String.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Ordering of strings again goes through FN_COMPARE2, so the string overloads
                // depend only on the integer sign it returns.
                Sequence result = BuiltinFunction.FN_COMPARE2.evaluate(params, staticCtx, dynamicCtx);
                // Compares the result with zero, so gt reads compare(a, b) > 0.
                Sequence params1[] = new Sequence[] {result, manager.newAtomicValue(new XS_Integer("0"))};

                // Example: if compare returns 1, then 1 > 0 gives true; a result of 0 or -1 gives
                // false.
                return BuiltinFunction.OP_NUMERIC_GREATER_THAN.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:date

    private static final OverloadedFunction FS_GT7 = new OverloadedFunction(FS_GT, AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_DATE_GREATER_THAN);

    // xs:time

    private static final OverloadedFunction FS_GT8 = new OverloadedFunction(FS_GT, AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_TIME_GREATER_THAN);

    // xs:dateTime

    private static final OverloadedFunction FS_GT9 = new OverloadedFunction(FS_GT, AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_DATETIME_GREATER_THAN);

    // xs:yearMonthDuration

    private static final OverloadedFunction FS_GT10 = new OverloadedFunction(FS_GT, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_YEARMONTHDURATION_GREATER_THAN);

    // xs:dayTimeDuration

    private static final OverloadedFunction FS_GT11 = new OverloadedFunction(FS_GT, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_DAYTIMEDURATION_GREATER_THAN);

    /**
     * lt overloads cover the same operand types as gt, with the string case again built on the
     * compare result.
     */
    public static final XS_QName FS_LT = new XS_QName(FS, new XS_NCName("lt"));

    // xs:integer

    private static final OverloadedFunction FS_LT2 = new OverloadedFunction(FS_LT, AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NUMERIC_LESS_THAN);

    // xs:decimal

    private static final OverloadedFunction FS_LT3 = new OverloadedFunction(FS_LT, AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NUMERIC_LESS_THAN);

    // xs:float

    private static final OverloadedFunction FS_LT4 = new OverloadedFunction(FS_LT, AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NUMERIC_LESS_THAN);

    // xs:double

    private static final OverloadedFunction FS_LT5 = new OverloadedFunction(FS_LT, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NUMERIC_LESS_THAN);

    // xs:boolean

    private static final OverloadedFunction FS_LT6 = new OverloadedFunction(FS_LT, AtomicType.getInstance(XS_Boolean.class), AtomicType.getInstance(XS_Boolean.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_BOOLEAN_LESS_THAN);

    // xs:string

    private static final OverloadedFunction FS_LT1 = new OverloadedFunction(FS_LT, AtomicType.getInstance(XS_String.class), AtomicType.getInstance(XS_String.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.FN_COMPARE2.evaluate(params, staticCtx, dynamicCtx);
                // Tests compare(a, b) < 0, so only a negative compare result, such as -1, gives
                // true.
                Sequence params1[] = new Sequence[] {result, manager.newAtomicValue(new XS_Integer("0"))};

                return BuiltinFunction.OP_NUMERIC_LESS_THAN.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:date

    private static final OverloadedFunction FS_LT7 = new OverloadedFunction(FS_LT, AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_DATE_LESS_THAN);

    // xs:time

    private static final OverloadedFunction FS_LT8 = new OverloadedFunction(FS_LT, AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_TIME_LESS_THAN);

    // xs:dateTime

    private static final OverloadedFunction FS_LT9 = new OverloadedFunction(FS_LT, AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_DATETIME_LESS_THAN);

    // xs:yearMonthDuration

    private static final OverloadedFunction FS_LT10 = new OverloadedFunction(FS_LT, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_YEARMONTHDURATION_LESS_THAN);

    // xs:dayTimeDuration

    private static final OverloadedFunction FS_LT11 = new OverloadedFunction(FS_LT, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_DAYTIMEDURATION_LESS_THAN);

    /**
     * ge is never computed with a greater-or-equal builtin. Each ge signature is not(lt) for the
     * same operand types, except float and double, which are gt or eq so that NaN gives false.
     */
    public static final XS_QName FS_GE = new XS_QName(FS, new XS_NCName("ge"));

    // xs:integer

    private static final OverloadedFunction FS_GE2 = new OverloadedFunction(FS_GE, AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            // Integer ge is not(lt). Example: 3 ge 3 gives lt false and therefore true; 2 ge 5
            // gives lt true and therefore false.
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_NUMERIC_LESS_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:decimal

    private static final OverloadedFunction FS_GE3 = new OverloadedFunction(FS_GE, AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Decimal ge uses the same not(lt) form as integer.
                Sequence result = BuiltinFunction.OP_NUMERIC_LESS_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:float

    private static final OverloadedFunction FS_GE4 = new OverloadedFunction(FS_GE, AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // gt and eq are never both true, so gt or eq is not(gt = eq).
                Sequence greater = BuiltinFunction.OP_NUMERIC_GREATER_THAN.evaluate(params, staticCtx, dynamicCtx);
                // eq gets the same params array as gt, so both tests see the same operands in the
                // same order.
                Sequence equal = BuiltinFunction.OP_NUMERIC_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                // Trace: 2 ge 1 gives gt true and eq false, so the equality test is false and the
                // negation true. 1 ge 1 gives false and true, again true after negation. 1 ge 2
                // gives false and false, so the equality test is true and the result false, which
                // is also the path taken whenever both tests are false.
                Sequence result = BuiltinFunction.OP_BOOLEAN_EQUAL.evaluate(new Sequence[] {greater, equal}, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                // This negation is what turns the case where gt and eq are both false into false.
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:double

    private static final OverloadedFunction FS_GE5 = new OverloadedFunction(FS_GE, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Double ge repeats the float computation with the same builtins, so the two
                // overloads give the same results for the same values.
                Sequence greater = BuiltinFunction.OP_NUMERIC_GREATER_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence equal = BuiltinFunction.OP_NUMERIC_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence result = BuiltinFunction.OP_BOOLEAN_EQUAL.evaluate(new Sequence[] {greater, equal}, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:string

    private static final OverloadedFunction FS_GE1 = new OverloadedFunction(FS_GE, AtomicType.getInstance(XS_String.class), AtomicType.getInstance(XS_String.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // String ge is computed in one comparison instead of by negating lt.
                Sequence result = BuiltinFunction.FN_COMPARE2.evaluate(params, staticCtx, dynamicCtx);
                // The constant is -1, so the test reads compare(a, b) > -1. Example: compare
                // results 0 and 1 are both greater than -1 and give true, while -1 gives false.
                Sequence params1[] = new Sequence[] {result, manager.newAtomicValue(new XS_Integer("-1"))};

                return BuiltinFunction.OP_NUMERIC_GREATER_THAN.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:date

    private static final OverloadedFunction FS_GE6 = new OverloadedFunction(FS_GE, AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Date ge is not(lt) with OP_DATE_LESS_THAN. The same negation pattern follows for
                // time, dateTime and both duration kinds.
                Sequence result = BuiltinFunction.OP_DATE_LESS_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:time

    private static final OverloadedFunction FS_GE7 = new OverloadedFunction(FS_GE, AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_TIME_LESS_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:dateTime

    private static final OverloadedFunction FS_GE8 = new OverloadedFunction(FS_GE, AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_DATETIME_LESS_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:yearMonthDuration

    private static final OverloadedFunction FS_GE9 = new OverloadedFunction(FS_GE, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Duration ge is declared only for same-kind pairs, as for the lt builtins it
                // negates.
                Sequence result = BuiltinFunction.OP_YEARMONTHDURATION_LESS_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:dayTimeDuration

    private static final OverloadedFunction FS_GE10 = new OverloadedFunction(FS_GE, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_DAYTIMEDURATION_LESS_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    /**
     * le is never computed with a less-or-equal builtin. Each le signature is not(gt) for the same
     * operand types, except float and double, which are lt or eq so that NaN gives false.
     */
    public static final XS_QName FS_LE = new XS_QName(FS, new XS_NCName("le"));

    // xs:integer

    private static final OverloadedFunction FS_LE2 = new OverloadedFunction(FS_LE, AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Integer.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Integer le is not(gt). Example: 4 le 4 gives gt false and therefore true; 5 le 4
                // gives gt true and therefore false.
                Sequence result = BuiltinFunction.OP_NUMERIC_GREATER_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:decimal

    private static final OverloadedFunction FS_LE3 = new OverloadedFunction(FS_LE, AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Decimal.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Decimal le uses the same not(gt) form as integer.
                Sequence result = BuiltinFunction.OP_NUMERIC_GREATER_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:float

    private static final OverloadedFunction FS_LE4 = new OverloadedFunction(FS_LE, AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Float.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // lt and eq are never both true, so lt or eq is not(lt = eq).
                Sequence less = BuiltinFunction.OP_NUMERIC_LESS_THAN.evaluate(params, staticCtx, dynamicCtx);
                // eq is evaluated on the same arguments as lt, so both results describe the same
                // pair.
                Sequence equal = BuiltinFunction.OP_NUMERIC_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                // Trace: 1 le 2 gives lt true and eq false, so the test is false and the negation
                // true. 2 le 2 gives false and true, also true after negation. 3 le 2 gives false
                // and false, so the test is true and the result false.
                Sequence result = BuiltinFunction.OP_BOOLEAN_EQUAL.evaluate(new Sequence[] {less, equal}, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:double

    private static final OverloadedFunction FS_LE5 = new OverloadedFunction(FS_LE, AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Double.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Double le repeats the float computation with the same three builtins followed by
                // negation.
                Sequence less = BuiltinFunction.OP_NUMERIC_LESS_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence equal = BuiltinFunction.OP_NUMERIC_EQUAL.evaluate(params, staticCtx, dynamicCtx);
                Sequence result = BuiltinFunction.OP_BOOLEAN_EQUAL.evaluate(new Sequence[] {less, equal}, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:string

    private static final OverloadedFunction FS_LE1 = new OverloadedFunction(FS_LE, AtomicType.getInstance(XS_String.class), AtomicType.getInstance(XS_String.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.FN_COMPARE2.evaluate(params, staticCtx, dynamicCtx);
                // The constant is 1, so the test reads compare(a, b) < 1. Example: results -1 and
                // 0 give true, while 1 gives false.
                Sequence params1[] = new Sequence[] {result, manager.newAtomicValue(new XS_Integer("1"))};

                return BuiltinFunction.OP_NUMERIC_LESS_THAN.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:date

    private static final OverloadedFunction FS_LE6 = new OverloadedFunction(FS_LE, AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Date.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Date le is not(gt) with OP_DATE_GREATER_THAN. Time, dateTime and the duration
                // kinds follow the same pattern below.
                Sequence result = BuiltinFunction.OP_DATE_GREATER_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:time

    private static final OverloadedFunction FS_LE7 = new OverloadedFunction(FS_LE, AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Time.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_TIME_GREATER_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:dateTime

    private static final OverloadedFunction FS_LE8 = new OverloadedFunction(FS_LE, AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_DateTime.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_DATETIME_GREATER_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:yearMonthDuration

    private static final OverloadedFunction FS_LE9 = new OverloadedFunction(FS_LE, AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XDT_YearMonthDuration.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                Sequence result = BuiltinFunction.OP_YEARMONTHDURATION_GREATER_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // xs:dayTimeDuration

    private static final OverloadedFunction FS_LE10 = new OverloadedFunction(FS_LE, AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XDT_DayTimeDuration.class), AtomicType.getInstance(XS_Boolean.class),
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // The last le overload, for dayTimeDuration pairs, negates
                // OP_DAYTIMEDURATION_GREATER_THAN.
                Sequence result = BuiltinFunction.OP_DAYTIMEDURATION_GREATER_THAN.evaluate(params, staticCtx, dynamicCtx);
                Sequence params1[] = new Sequence[] {result};
                return BuiltinFunction.FN_NOT.evaluate(params1, staticCtx, dynamicCtx);
            }
        });

    // the node comparison functions

    public static final XS_QName FS_IS_SAME_NODE = new XS_QName(FS, new XS_NCName("is-same-node"));

    // empty sequence

    private static final OverloadedFunction FS_IS_SAME_NODE1 = new OverloadedFunction(FS_IS_SAME_NODE, EmptySequenceType.TYPE, new RepeatType(RepeatType.OPTIONAL, CombineType.XS_ANYNODE), EmptySequenceType.TYPE,
        new FunctionDefinition() {
            // Either side empty gives an empty result, as for arithmetic, but here the other side
            // is declared as an optional node rather than a number.
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    /**
     * Mirror with the empty operand on the right.
     */
    private static final OverloadedFunction FS_IS_SAME_NODE2 = new OverloadedFunction(FS_IS_SAME_NODE, new RepeatType(RepeatType.OPTIONAL, CombineType.XS_ANYNODE), EmptySequenceType.TYPE, EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    // node

    private static final OverloadedFunction FS_IS_SAME_NODE3 = new OverloadedFunction(FS_IS_SAME_NODE, CombineType.XS_ANYNODE, CombineType.XS_ANYNODE, AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_IS_SAME_NODE);

    /**
     * This overload accepts zero-or-one node on each side and declares an optional boolean result,
     * so a call whose operands may or may not be empty still finds a signature.
     */
    private static final OverloadedFunction FS_IS_SAME_NODE4 = new OverloadedFunction(FS_IS_SAME_NODE, new RepeatType(RepeatType.OPTIONAL, CombineType.XS_ANYNODE), new RepeatType(RepeatType.OPTIONAL, CombineType.XS_ANYNODE),
                                                                                new RepeatType(RepeatType.OPTIONAL, AtomicType.getInstance(XS_Boolean.class)), new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Emptiness is checked at evaluation time. Only when both sides hold a node does
                // the builtin run, with the original array. Example: (n, ()) gives () and (n, n)
                // reaches OP_IS_SAME_NODE.
                if (!params[0].isEmpty() && !params[1].isEmpty()) {
                    return BuiltinFunction.OP_IS_SAME_NODE.evaluate(params, staticCtx, dynamicCtx);
                }
                // Reached when at least one operand is empty, which matches the optional boolean
                // result type.
                return manager.emptySequence();
            }
        });

    /**
     * node-before follows the same four-overload layout as is-same-node: two empty-operand forms,
     * a plain node pair and an optional pair checked at run time.
     */
    public static final XS_QName FS_NODE_BEFORE = new XS_QName(FS, new XS_NCName("node-before"));

    // empty sequence

    private static final OverloadedFunction FS_NODE_BEFORE1 = new OverloadedFunction(FS_NODE_BEFORE, EmptySequenceType.TYPE, new RepeatType(RepeatType.OPTIONAL, CombineType.XS_ANYNODE), EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    private static final OverloadedFunction FS_NODE_BEFORE2 = new OverloadedFunction(FS_NODE_BEFORE, new RepeatType(RepeatType.OPTIONAL, CombineType.XS_ANYNODE), EmptySequenceType.TYPE, EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    // node

    private static final OverloadedFunction FS_NODE_BEFORE3 = new OverloadedFunction(FS_NODE_BEFORE, CombineType.XS_ANYNODE, CombineType.XS_ANYNODE, AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NODE_BEFORE);

    private static final OverloadedFunction FS_NODE_BEFORE4 = new OverloadedFunction(FS_NODE_BEFORE, new RepeatType(RepeatType.OPTIONAL, CombineType.XS_ANYNODE), new RepeatType(RepeatType.OPTIONAL, CombineType.XS_ANYNODE),
                                                                                  new RepeatType(RepeatType.OPTIONAL, AtomicType.getInstance(XS_Boolean.class)), new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Both operands must be non-empty before OP_NODE_BEFORE runs; otherwise the empty
                // result below is returned.
                if (!params[0].isEmpty() && !params[1].isEmpty()) {
                    return BuiltinFunction.OP_NODE_BEFORE.evaluate(params, staticCtx, dynamicCtx);
                }
                return manager.emptySequence();
            }
        });

    /**
     * node-after has the same layout again, with OP_NODE_AFTER as the builtin.
     */
    public static final XS_QName FS_NODE_AFTER = new XS_QName(FS, new XS_NCName("node-after"));

    // empty sequence

    private static final OverloadedFunction FS_NODE_AFTER1 = new OverloadedFunction(FS_NODE_AFTER, EmptySequenceType.TYPE, new RepeatType(RepeatType.OPTIONAL, CombineType.XS_ANYNODE), EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    private static final OverloadedFunction FS_NODE_AFTER2 = new OverloadedFunction(FS_NODE_AFTER, new RepeatType(RepeatType.OPTIONAL, CombineType.XS_ANYNODE), EmptySequenceType.TYPE, EmptySequenceType.TYPE,
        new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                return manager.emptySequence();
            }
        });

    // node

    private static final OverloadedFunction FS_NODE_AFTER3 = new OverloadedFunction(FS_NODE_AFTER, CombineType.XS_ANYNODE, CombineType.XS_ANYNODE, AtomicType.getInstance(XS_Boolean.class),
        BuiltinFunction.OP_NODE_AFTER);

    private static final OverloadedFunction FS_NODE_AFTER4 = new OverloadedFunction(FS_NODE_AFTER, new RepeatType(RepeatType.OPTIONAL, CombineType.XS_ANYNODE), new RepeatType(RepeatType.OPTIONAL, CombineType.XS_ANYNODE),
                                                                                  new RepeatType(RepeatType.OPTIONAL, AtomicType.getInstance(XS_Boolean.class)), new FunctionDefinition() {
            public Sequence evaluate(Sequence[] params, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
                // Both operands must be non-empty before OP_NODE_AFTER runs; otherwise the empty
                // result below is returned.
                if (!params[0].isEmpty() && !params[1].isEmpty()) {
                    return BuiltinFunction.OP_NODE_AFTER.evaluate(params, staticCtx, dynamicCtx);
                }
                return manager.emptySequence();
            }
        });

    /**
     * Builds one binary signature and registers it. type1 is the left operand and type2 the right,
     * and func receives arguments in that same order; that is why the duration-first and
     * double-first wrappers swap the arguments before calling builtins that take the other operand
     * first.
     */
    private OverloadedFunction(XS_QName name, Type type1, Type type2, Type returnType, FunctionDefinition func) {
        // Converts the XS_QName to a javax QName from the string forms of its namespace name and
        // local name. Because javax QName compares by these two parts, overloads built from the
        // same XS_QName end up under one map key.
        super(new QName(name.getNamespaceName().toString(), name.getLocalName().toString()), new Type[] {type1, type2}, returnType);

        // func is assigned only after super returns, so the superclass constructor cannot see it.
        this.func = func;

        // The key is read back through getName(), so registration uses the name exactly as the
        // superclass stores it.
        List<FunctionDeclaration> list = functions.get(getName());
        // The first overload of a name finds no list and creates one; later overloads of that name
        // append to it. Example: FS_PLUS1 creates the plus list, and FS_PLUS2 to FS_PLUS18 are
        // appended in declaration order. Identical signatures are not detected and would both be
        // kept.
        if (list == null) {
            list = new ArrayList<FunctionDeclaration>();
            functions.put(getName(), list);
        }
        // The instance is added before its constructor returns. The map is read only by the two
        // init methods.
        list.add(this);
    }

    /**
     * Forwards unchanged to the stored routine. No type checking, promotion or overload choice
     * happens here, so args arrive in whatever order and form the caller supplies.
     */
    public Sequence evaluate(Sequence[] args, StaticContext staticCtx, EvaluationContext dynamicCtx) throws FunctionException {
        return func.evaluate(args, staticCtx, dynamicCtx);
    }
}

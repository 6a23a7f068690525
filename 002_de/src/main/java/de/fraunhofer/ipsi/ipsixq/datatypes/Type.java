package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.automata.DecisionProblems;
import de.fraunhofer.ipsi.automata.ForestGrammar;
import de.fraunhofer.ipsi.automata.LPA;
import de.fraunhofer.ipsi.automata.NFA;
import de.fraunhofer.ipsi.automata.RegularExpression;
import de.fraunhofer.ipsi.automata.TypeSymbol;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_UntypedAtomic;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Decimal;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Double;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Float;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract Type object representing a XPath 2.0 datatype described by a regular
 * forest grammar.
 * 
 * It maps to a part of the XQuery Datatypes in the XQuery Datamodel (see <a
 * href="http://www.w3.org/TR/xquery/#datamodel">
 * http://www.w3.org/TR/xquery/#datamodel</a>).
 */
public abstract class Type implements TypeSymbol {

    private LPA automaton;

    /**
     * Maps a target Type to a Boolean subtype result for isSubTypeOf.
     */
    private Map cache = new HashMap();

    public abstract Type prime();

    public abstract RepeatType.Enum quantifier();

    public abstract Type simplify(StaticContext statEnv);

    /**
     * Has a subtype/-label of type t: does siblings of this type contain a
     * subtype/-label with type t (this itself is not included). Must be
     * simplified.
     */
    boolean hasSubLabelOf(Type t, StaticContext context) {
        // Subclasses that can be reached through isSubLabelOf must override this.
        throw new RuntimeException("hasSubLabel not implemented for: "
                + this.getClass());
    }

    /**
     * Has no context parameter, so it reads tempContext, which isSubTypeOf sets beforehand. A
     * symbol that is not a Type is never a sub-label.
     */
    public boolean isSubLabelOf(TypeSymbol ts) {
        boolean result = false;
        if (ts instanceof Type) {
            if (hasSubLabelOf((Type)ts, tempContext)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Whether every count allowed by quant1 is also allowed by quant2. For example, EXACT against
     * ANY is true, while OPTIONAL against ATLEAST is false because zero items is not allowed.
     */
    private boolean quantifierLessThanOrEqual(RepeatType.Enum quant1,
                                              RepeatType.Enum quant2) {
        boolean result = true;
        if (quant1 != RepeatType.EMPTY && quant2 == RepeatType.EMPTY) {
            result = false;
        } else if (quant1 != RepeatType.EXACT && quant2 == RepeatType.EXACT) {
            result = false;
        } else if ((quant1 == RepeatType.ATLEAST || quant1 == RepeatType.ANY)
                && quant2 == RepeatType.OPTIONAL) {
            result = false;
        } else if ((quant1 == RepeatType.EMPTY || quant1 == RepeatType.OPTIONAL
                || quant1 == RepeatType.ANY)
                && quant2 == RepeatType.ATLEAST) {
            result = false;
        }

        return result;
    }

    /**
     * A repeated type promotes only if its quantifier fits and its prime type promotes.
     * xdt:untypedAtomic promotes to any atomic type.
     */
    public boolean canBePromotedTo(Type type2, StaticContext statEnv) {
        boolean result = false;
        if (this == type2) {
            result = true;
        } else {
            if (this instanceof RepeatType || type2 instanceof RepeatType) {
                if (this.quantifierLessThanOrEqual(this.quantifier(),
                                                   type2.quantifier())) {
                    result = this.prime().canBePromotedTo(type2.prime(),
                                                          statEnv);
                }
            } else {
                if (this == AtomicType.getInstance(XDT_UntypedAtomic.class)) {
                    result = type2 instanceof AtomicType;
                } else {
                    // XPath Function Conversion: A value of type xs:decimal
                    // or a subtype can be promoted to xs:float or xs:double
                    // (to xs:double: subtype too).
                    if (type2 instanceof AtomicType) {
                        if (this.isSubTypeOf(AtomicType.getInstance(XS_Decimal.class),
                                             statEnv)) {
                            if (type2 == AtomicType.getInstance(XS_Float.class)
                                    || type2 == AtomicType.getInstance(XS_Double.class)) {
                                result = true;
                            }
                        } else if (this.isSubTypeOf(AtomicType.getInstance(XS_Float.class),
                                                    statEnv)) {
                            if (type2 == AtomicType.getInstance(XS_Double.class)) {
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public boolean isSubTypeOf(Type t, StaticContext context) {
        boolean result = false;
        if (t == RepeatType.XS_ANYTYPE) {
            result = true;
        } else {
            // results are cached per target type
            Boolean temp = (Boolean)cache.get(t);
            if (temp != null) {
                result = temp.booleanValue();
            } else {
                // Must be assigned before the automata are built and compared, because sub-label
                // checks run during that work.
                this.tempContext = context; // this is for isSubLabelOf

                // Each automaton is built once per type. Only the first NFA of each list is
                // compared.
                LPA lpa1 = this.buildForestAutomaton(context);
                LPA lpa2 = t.buildForestAutomaton(context);
                DecisionProblems d = new DecisionProblems(lpa1, lpa2);
                result = d.isSubsumed((NFA)lpa1.getNFAList().get(0),
                                      (NFA)lpa2.getNFAList().get(0));
                cache.put(t, new Boolean(result));
            }

        }
        return result;
    }

    abstract RegularExpression datatypeToForestGrammar(ForestGrammar f,
                                                       StaticContext context);

    /**
     * Temp context, used by isSubLabelOf.
     */
    private StaticContext tempContext = null;

    /**
     * Builds forest automaton:
     * 
     * Creates a forest grammar and translates the datatype to it. From the
     * forest grammar the forest automaton is constructed.
     */
    LPA buildForestAutomaton(StaticContext context) {
        // Built on the first call and cached. Later calls return it without looking at the context
        // passed.
        if (automaton == null) {
            ForestGrammar forestGrammar = new ForestGrammar();
            RegularExpression startExpr = this.datatypeToForestGrammar(forestGrammar,
                                                                       context);
            forestGrammar.setStartExpression(startExpr);
            // A start expression that refers to itself is rejected before the automaton is built.
            if (startExpr.isSelfRecursive(startExpr)) {
                throw new RuntimeException(
                                           "Recursive Datatype not allowed at top "
                                                   + "of Datatype definition.");
            }
            automaton = forestGrammar.buildForestAutomaton();
        }
        return automaton;
    }

    public abstract boolean matches(Sequence any, StaticContext context);

    /**
     * Identity by default. RepeatType overrides this with structural equality.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return false;
    }

}

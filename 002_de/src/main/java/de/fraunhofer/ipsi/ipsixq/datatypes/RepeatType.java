/*
 * Represents a content type repeated under an occurrence kind from the nested Enum. The Enum's
 * product folds nested repeats into one kind, which quantifier and simplify both use. Subtype
 * checks, grammar translation and sequence matching each branch on the kind. Each of them
 * recognizes the shared XS_ANYTYPE instance by identity as accepting anything.
 */
package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.automata.ForestGrammar;
import de.fraunhofer.ipsi.automata.RegularExpression;
import de.fraunhofer.ipsi.automata.TreeState;
import de.fraunhofer.ipsi.automata.TreeStateSymbol;
import de.fraunhofer.ipsi.automata.TypeSymbol;
import de.fraunhofer.ipsi.util.AbstractEnum;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import javax.xml.namespace.QName;

public class RepeatType extends Type {

    public static class Enum extends AbstractEnum {
        private Enum(String s) {
            super(s);
        }

        /**
         * Kind of this followed by other: EMPTY is the identity, EXACT with any non-empty kind
         * gives ATLEAST, and OPTIONAL with OPTIONAL falls through to ANY because neither side
         * guarantees an item.
         */
        public Enum sum(Enum other) {
            if (this == EMPTY) {
                return other;
            }
            if (other == EMPTY) {
                return this;
            }
            if ((this == EXACT) || (other == EXACT)) {
                return ATLEAST;
            }
            if ((this == ATLEAST) || (other == ATLEAST)) {
                return ATLEAST;
            }
            return ANY;
        }

        /**
         * Kind of a choice between this and other: equal kinds stay unchanged and ANY absorbs.
         * ATLEAST stays ATLEAST only against EXACT and widens to ANY against EMPTY or OPTIONAL.
         * The other mixes give OPTIONAL, e.g. EMPTY or EXACT.
         */
        public Enum choice(Enum other) {
            if (this == other) {
                return this;
            }
            if ((this == ANY) || (other == ANY)) {
                return ANY;
            }
            if (this == ATLEAST) {
                if (other == EXACT) {
                    return ATLEAST;
                }
                return ANY;
            } else if (other == ATLEAST) {
                if (this == EXACT) {
                    return ATLEAST;
                }
                return ANY;
            }
            return OPTIONAL;
        }

        /**
         * Kind of a repeat nested in a repeat: equal kinds stay unchanged, EMPTY absorbs, EXACT is
         * the identity, and any other mix such as OPTIONAL with ATLEAST gives ANY.
         */
        public Enum product(Enum other) {
            if (this == other) {
                return this;
            }
            if ((this == EMPTY) || (other == EMPTY)) {
                return EMPTY;
            }
            if (this == EXACT) {
                return other;
            }
            if (other == EXACT) {
                return this;
            }
            return ANY;
        }
    }

    public static final Enum EMPTY = new Enum("");

    public static final Enum EXACT = new Enum("");

    public static final Enum OPTIONAL = new Enum("?");

    public static final Enum ATLEAST = new Enum("+");

    public static final Enum ANY = new Enum("*");

    /**
     * Any number of any item; methods below compare against this instance by identity, so an equal
     * but separately built RepeatType does not count as xs:anyType.
     */
    public static final RepeatType XS_ANYTYPE = new RepeatType(ANY, CombineType.XS_ANYITEM);

    public static final QName XS_ANYTYPE_NAME = new QName(
                                                          "http://www.w3.org/2001/XMLSchema",
                                                          "anyType");

    private final Enum kind;

    private final Type content;

    /**
     * A null kind or content is rejected here, before later methods dereference it.
     */
    public RepeatType(Enum kind, Type content) {
        if (kind == null) {
            throw new IllegalArgumentException("kind is null!");
        }
        if (content == null) {
            throw new IllegalArgumentException("content is null!");
        }
        this.kind = kind;
        this.content = content;
    }

    public Enum getKind() {
        return kind;
    }

    public Type getContent() {
        return content;
    }

    public Type prime() {
        return content.prime();
    }

    /**
     * The content's own kind nested in this kind, e.g. content of kind ATLEAST under OPTIONAL
     * gives ANY.
     */
    public Enum quantifier() {
        return content.quantifier().product(kind);
    }

    /**
     * Merges a nested repeat into one whose kind is the product of both, so (T+)? becomes T*;
     * content that simplifies to the empty sequence stays empty whatever the kind.
     */
    public Type simplify(StaticContext statEnv) {
        Type result = null;
        // An EMPTY repeat is the empty sequence whatever its content, so the content is not
        // simplified.
        if (kind == EMPTY) {
            return EmptySequenceType.TYPE;
        }
        Type temp = content.simplify(statEnv);
        if (temp instanceof RepeatType) {
            RepeatType rt = (RepeatType)temp;
            result = new RepeatType(kind.product(rt.getKind()),
                                    rt.getContent());
        } else if (temp instanceof EmptySequenceType) {
            result = temp;
        } else {
            result = new RepeatType(kind, temp);
        }
        // A repeat of exactly one is just its content; this also drops kinds that became EXACT
        // through product.
        if (result instanceof RepeatType) {
            if (((RepeatType)result).getKind() == EXACT) {
                return ((RepeatType)result).getContent();
            }
        }
        return result;
    }

    /**
     * Against another repeat, the target must allow any count or have the same kind before the
     * contents are compared, so T? is under U* when T is under U but never under U+. Other targets
     * use the automaton check in Type.
     */
    public boolean isSubTypeOf(Type t, StaticContext context) {
        boolean result = false;
        if (t == XS_ANYTYPE) {
            result = true;
        } else {
            // it is necessary that t is AtomicType (so NumericType and domain
            // (SuperType), or a RepeatType (see below)
            if (t instanceof RepeatType) {
                RepeatType rt = (RepeatType)t;
                if (rt.kind == ANY || rt.kind == this.kind) {
                    result = content.isSubTypeOf(rt.content, context);
                }
            } else {
                result = super.isSubTypeOf(t, context);
            }
        }
        return result;
    }

    /**
     * Only xs:anyType counts as covering this repeat; every other target gives false.
     */
    boolean hasSubLabelOf(Type t, StaticContext context) {
        boolean result = false;
        if (t == XS_ANYTYPE) {
            result = true;
        }
        return result;
    }

    RegularExpression datatypeToForestGrammar(ForestGrammar f,
                                              StaticContext context) {
        RegularExpression result = null;
        // Reuses an existing variable for the same production, so repeated translations of
        // xs:anyType don't add duplicate variables. The wrapping ANY_OCCURENCE is the same one
        // ANY uses below.
        if (this == XS_ANYTYPE) {
            result = new RegularExpression(RegularExpression.ITEM_TYPE, RegularExpression.EPSILON_CONTENT, RegularExpression.EXACT_OCCURENCE);
            TypeSymbol symbol1 = this;
            f.addSymbol(symbol1);
            TreeState state = null;
            if (f.existsVariableForProduction(symbol1, result)) {
                state = f.getVariableForProduction(symbol1, result);
            } else {
                state = new TreeState(f.getNewVariable());
                f.addVariable(state.getContent());
                f.addProduction(state, symbol1, result);
            }
            result = new RegularExpression(new TreeStateSymbol(state, symbol1),
                                           RegularExpression.ANY_OCCURENCE);
        } else {
            // An EMPTY repeat becomes an epsilon-content item with exact occurrence, and the
            // content is ignored.
            if (kind == EMPTY) {
                result = new RegularExpression(RegularExpression.ITEM_TYPE, RegularExpression.EPSILON_CONTENT, RegularExpression.EXACT_OCCURENCE);
            } else {
                // The content's expression is reused with its occurrence overwritten; EXACT
                // matches no branch, so it keeps whatever occurrence the content set.
                result = content.datatypeToForestGrammar(f, context);
                if (kind == ANY) {
                    result.setOccurence(RegularExpression.ANY_OCCURENCE);
                } else if (kind == ATLEAST) {
                    result.setOccurence(RegularExpression.ATLEAST_OCCURENCE);
                } else if (kind == OPTIONAL) {
                    result.setOccurence(RegularExpression.OPTIONAL_OCCURENCE);
                }
            }
        }
        return result;
    }

    /**
     * Item counts required by kind: EMPTY none, EXACT one, OPTIONAL at most one, ATLEAST at least
     * one, ANY any number. Each item must also match the content, so an empty sequence matches
     * OPTIONAL and ANY but not EXACT or ATLEAST.
     */
    public boolean matches(Sequence any, StaticContext context) {
        boolean result = false;
        if (this == XS_ANYTYPE) {
            result = true;
        } else {
            Sequence seq = any;
            if (getKind() == EMPTY) {
                result = seq.isEmpty();
            } else {
                if (getKind() == EXACT) {
                    if (seq.size() == 1) {
                        result = getContent().matches(seq.get(0), context);
                    }
                } else if (getKind() == OPTIONAL) {
                    if (seq.size() <= 1) {
                        if (seq.size() == 1) {
                            result = getContent().matches(seq.get(0), context);
                        } else {
                            result = true;
                        }
                    } else {
                        result = false;
                    }
                } else if (getKind() == ATLEAST) {
                    if (seq.size() >= 1) {
                        result = true;
                        for (int i = 0; i < seq.size(); i++) {
                            if (!getContent().matches(seq.get(i), context)) {
                                result = false;
                                break;
                            }
                        }
                    }
                } else {
                    // The final branch handles ANY; with no items the loop never runs and the
                    // result stays true.
                    result = true;
                    for (int i = 0; i < seq.size(); i++) {
                        if (!getContent().matches(seq.get(i), context)) {
                            result = false;
                            break;
                        }
                    }
                }
            }

        }
        return result;
    }

    /**
     * Contents are compared with equals and kinds by identity, because each kind is a single
     * shared constant.
     */
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof RepeatType) {
            RepeatType rt = (RepeatType)o;
            if (this.content.equals(rt.getContent())
                    && this.kind == rt.getKind()) {
                result = true;
            }
        }
        return result;
    }

    public String toString() {
        if (this == XS_ANYTYPE) {
            return XS_ANYTYPE_NAME.toString();
        }
        if (kind == EMPTY) {
            return "()";
        }
        // A CombineType content is parenthesized so that the appended kind text applies to the
        // whole combination.
        if (content instanceof CombineType) {
            return "(" + content.toString() + ")" + kind.toString();
        }
        return content.toString() + kind.toString();
    }

}

/*
 * Models empty(), the type of the sequence with zero items. A single shared instance answers the
 * type judgements: its prime is none, its quantifier is EMPTY, it matches only an empty sequence,
 * and in forest grammars it becomes an epsilon expression.
 */
package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.automata.ForestGrammar;
import de.fraunhofer.ipsi.automata.RegularExpression;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

/**
 * The type of the empty sequence, empty(). Recognised by identity.
 */
public class EmptySequenceType extends Type
{
   /**
    * The single instance. The constructor is private, so code compares against TYPE with ==.
    */
   public static final EmptySequenceType TYPE = new EmptySequenceType();

   private EmptySequenceType()
   {
   }

   public Type prime()
   {
      // Once the EMPTY quantifier is taken away, no item type is left, so the prime is the type
      // with no values.
      return NoneType.TYPE;
   }

   public RepeatType.Enum quantifier()
   {
      return RepeatType.EMPTY;
   }

   public Type simplify(StaticContext statEnv)
   {
      return this;
   }

   /**
    * The empty sequence belongs to every type that allows zero items.
    */
   public boolean isSubTypeOf(Type t, StaticContext context)
   {
      RepeatType.Enum q = t.quantifier();
      // Only the quantifier of t is checked, not its item type. A type whose quantifier is EXACT,
      // such as a single atomic type, therefore never contains empty().
      return q==RepeatType.EMPTY || q==RepeatType.OPTIONAL || q==RepeatType.ANY;
   }

   boolean hasSubLabelOf(Type t, StaticContext context)
   {
      return false;
   }

   RegularExpression datatypeToForestGrammar(ForestGrammar f, StaticContext context)
   {
      // Epsilon content with exact occurrence accepts only the empty forest, and it adds no
      // symbols or productions to f.
      return new RegularExpression(RegularExpression.ITEM_TYPE, RegularExpression.EPSILON_CONTENT, RegularExpression.EXACT_OCCURENCE);
   }

   public boolean matches(Sequence any, StaticContext context)
   {
      return any.isEmpty();
   }

   public String toString()
   {
      return "empty()";
   }
}

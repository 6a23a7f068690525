package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.automata.ForestGrammar;
import de.fraunhofer.ipsi.automata.RegularExpression;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

/**
 * The type with no values ("none"), the type of an expression that always raises an error, such
 * as fn:error(). It is a subtype of every type and matches nothing. Recognised by identity.
 */
public class NoneType extends Type
{
   public static final NoneType TYPE = new NoneType();

   private NoneType()
   {
   }

   public Type prime()
   {
      return this;
   }

   /**
    * EXACT, not EMPTY: an expression of this type must not be dropped as if it gave ().
    */
   public RepeatType.Enum quantifier()
   {
      return RepeatType.EXACT;
   }

   public Type simplify(StaticContext statEnv)
   {
      return this;
   }

   public boolean isSubTypeOf(Type t, StaticContext context)
   {
      return true;
   }

   boolean hasSubLabelOf(Type t, StaticContext context)
   {
      return true;
   }

   /**
    * A choice without alternatives, which accepts no forest.
    */
   RegularExpression datatypeToForestGrammar(ForestGrammar f, StaticContext context)
   {
      return new RegularExpression(RegularExpression.CONCATENATION_TYPE, RegularExpression.CHOICE_CONTENT, RegularExpression.EXACT_OCCURENCE);
   }

   public boolean matches(Sequence any, StaticContext context)
   {
      return false;
   }

   public String toString()
   {
      return "none";
   }
}

package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.automata.ForestGrammar;
import de.fraunhofer.ipsi.automata.RegularExpression;
import de.fraunhofer.ipsi.automata.TreeState;
import de.fraunhofer.ipsi.automata.TreeStateSymbol;
import de.fraunhofer.ipsi.xquery.context.StaticContext;

/**
 * A type for exactly one item. In the forest grammar an item type is one symbol (the type itself)
 * over the empty forest, as xs:anyType is: what an item contains is decided by the sub-label
 * relation between the symbols (hasSubLabelOf), not by the grammar.
 */
public abstract class ItemType extends Type
{
   public Type prime()
   {
      return this;
   }

   public RepeatType.Enum quantifier()
   {
      return RepeatType.EXACT;
   }

   public Type simplify(StaticContext statEnv)
   {
      return this;
   }

   /**
    * Reuses the variable of an existing production for this type, so repeated translations add
    * no duplicate variables.
    */
   RegularExpression datatypeToForestGrammar(ForestGrammar f, StaticContext context)
   {
      RegularExpression content = new RegularExpression(RegularExpression.ITEM_TYPE, RegularExpression.EPSILON_CONTENT, RegularExpression.EXACT_OCCURENCE);
      f.addSymbol(this);
      TreeState state = null;
      if(f.existsVariableForProduction(this, content))
      {
         state = f.getVariableForProduction(this, content);
      }
      else
      {
         state = new TreeState(f.getNewVariable());
         f.addVariable(state.getContent());
         f.addProduction(state, this, content);
      }
      return new RegularExpression(new TreeStateSymbol(state, this), RegularExpression.EXACT_OCCURENCE);
   }
}

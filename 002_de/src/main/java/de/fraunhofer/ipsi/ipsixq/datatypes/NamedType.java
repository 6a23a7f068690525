/*
 * Pairs a type name with its derivation. Almost every judgement is handed to the derivation's
 * content type, so a named type acts like its content for prime, quantifier, simplification,
 * sub-labels and matching. Subtyping against another named type is the one case that compares
 * names, by following base-type names through the static context's type definitions.
 */
package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.automata.ForestGrammar;
import de.fraunhofer.ipsi.automata.RegularExpression;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import javax.xml.namespace.QName;

/**
 * A type definition: a name and its derivation (base type and content). Kept in the static
 * context's type definitions; everything but the name is answered by the content.
 */
public class NamedType extends Type
{
   private final QName name;
   private final TypeDerivation content;

   public NamedType(QName name, TypeDerivation content)
   {
      this.name = name;
      this.content = content;
   }

   public QName getName()
   {
      return name;
   }

   public TypeDerivation getContent()
   {
      return content;
   }

   public Type prime()
   {
      // The prime, quantifier and simplified form all come from the content, so a named type that
      // wraps a RepeatType reports that repetition.
      return content.getContent().prime();
   }

   public RepeatType.Enum quantifier()
   {
      return content.getContent().quantifier();
   }

   public Type simplify(StaticContext statEnv)
   {
      return content.getContent().simplify(statEnv);
   }

   public boolean isSubTypeOf(Type t, StaticContext context)
   {
      if(t instanceof NamedType)
      {
         // Between two named types the answer comes only from the declared derivation chain, not
         // from comparing content. Two definitions with identical content but no derivation link
         // are therefore not subtypes.
         return Judgements.derives_from(name, ((NamedType)t).getName(), context.typeDefn);
      }
      return content.getContent().isSubTypeOf(t, context);
   }

   boolean hasSubLabelOf(Type t, StaticContext context)
   {
      return content.getContent().hasSubLabelOf(t, context);
   }

   RegularExpression datatypeToForestGrammar(ForestGrammar f, StaticContext context)
   {
      // Unlike the other delegating methods, this passes the whole derivation to the grammar
      // translation, not only its content type.
      return content.datatypeToForestGrammar(f, context);
   }

   public boolean matches(Sequence any, StaticContext context)
   {
      return content.getContent().matches(any, context);
   }

   public String toString()
   {
      return "type " + name + " " + content;
   }
}

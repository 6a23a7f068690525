/*
 * Builds composite types as a binary tree whose nodes join two operand types by one of three
 * kinds, printed as |, & and ,. It also defines the any-node and any-item wildcard unions and the
 * untyped content model. simplify rewrites the tree bottom-up around the empty-sequence and none
 * types, and datatypeToForestGrammar turns it into nested regular expressions. matches handles
 * wildcards and unions directly and checks SEQUENCE and BOTH by running the forest automaton built
 * for this type over the nodes of the sequence.
 */
package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.automata.ForestGrammar;
import de.fraunhofer.ipsi.automata.LPA;
import de.fraunhofer.ipsi.automata.RegularExpression;
import de.fraunhofer.ipsi.automata.State;
import de.fraunhofer.ipsi.automata.States;
import de.fraunhofer.ipsi.automata.Transition;
import de.fraunhofer.ipsi.util.AbstractEnum;
import de.fraunhofer.ipsi.xpathDatatypes.TypeUtilities;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_UntypedAtomic;
import de.fraunhofer.ipsi.xpathDatatypes.XS_AnySimpleType;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import java.util.Iterator;

import javax.xml.namespace.QName;

public class CombineType extends Type
{
   public static class Enum extends AbstractEnum
   {
      private Enum(String s){super(s);}
   }
   public static final Enum UNION = new Enum("|");
   public static final Enum BOTH = new Enum("&");
   public static final Enum SEQUENCE = new Enum(",");
   public static final QName XDT_UNTYPED_NAME = new QName("http://www.w3.org/2004/07/xpath-datatypes", "untyped");
   /**
    * Nested union of the document, text, element and attribute wildcards; matches recognises this
    * constant by identity and then checks only that the value is a Node.
    */
   public static final CombineType XS_ANYNODE =
      new CombineType(UNION,
         new CombineType(UNION,
            DocumentType.XS_ANYDOCUMENT,
            AtomicType.DM_TEXT_NODE
         )
         ,new CombineType(UNION,
            ElementType.XS_ANYELEMENT,
            AttributeType.XS_ANYATTRIBUTE)
      );
   public static final CombineType XS_ANYITEM =
      new CombineType(UNION,XS_ANYNODE, AtomicType.getInstance(XS_AnySimpleType.class));


   /**
    * Untyped content: any number of attributes typed xs:untypedAtomic, followed by any number of
    * items that are each an element typed XDT_UNTYPED_NAME, a text node, a comment or a processing
    * instruction.
    */
   public static final CombineType XDT_UNTYPED = new CombineType(
      SEQUENCE
      , new RepeatType(RepeatType.ANY, new AttributeType(null,
         new TypeReference(TypeUtilities.getName(XDT_UntypedAtomic.class))))
      , new RepeatType(RepeatType.ANY, new CombineType(UNION, new CombineType(UNION
         , new ElementType(null, new TypeReference(XDT_UNTYPED_NAME))
         , AtomicType.DM_TEXT_NODE)
         , new CombineType(UNION
            , AtomicType.DM_COMMENT_NODE
            , AtomicType.DM_PROCESSING_INSTRUCTION_NODE))));


   private final Enum kind;
   private final Type left;
   private final Type right;


   /** Creates a new instance of CombineType
    * @param kind how left and right are combined
    * @param left left operand
    * @param right right operand
    */
   public CombineType(Enum kind, Type left, Type right)
   {
      if(kind==null)
      {
         throw new IllegalArgumentException("kind is null!");
      }
      if(left==null)
      {
         throw new IllegalArgumentException("left is null!");
      }
      if(right==null)
      {
         throw new IllegalArgumentException("right is null! Left: "+left);
      }
      this.kind = kind;
      this.left = left;
      this.right = right;
   }
   public Enum getKind()
   {
      return kind;
   }
   public Type getLeft()
   {
      return this.left;
   }
   public Type getRight()
   {
      return this.right;
   }
   /**
    * Primes both operands and always joins them by UNION, whatever this node's kind, so a sequence
    * a,b becomes prime(a)|prime(b).
    */
   public Type prime()
   {
      Type result = new CombineType(UNION, left.prime(), right.prime());
      return result;
   }

   /**
    * A union takes the choice of the two quantifiers; the other kinds add them with sum.
    */
   public RepeatType.Enum quantifier()
   {
      if(kind == UNION)
      {
         return left.quantifier().choice(right.quantifier());
      }
      //SEQUENCE oder BOTH
      return left.quantifier().sum(right.quantifier());
   }

   /**
    * Simplifies both operands first, then applies identities. In a union, NoneType is neutral, an
    * empty operand makes the other optional (T | empty becomes T?), and equal or subsumed operands
    * collapse (A | B with A a subtype of B gives B). For SEQUENCE and BOTH, the empty sequence is
    * neutral and NoneType absorbs the whole node. Otherwise a new node of the simplified operands
    * is returned.
    */
   public Type simplify(StaticContext statEnv)
   {
      Type result = null;
      Type left = this.left.simplify(statEnv);
      Type right = this.right.simplify(statEnv);
      if(this.kind == UNION)
      {
         if(left == NoneType.TYPE)
         {
            result = right;
         }
         else if(right == NoneType.TYPE)
         {
            result = left;
         }
         else if(left==EmptySequenceType.TYPE)
         {
            result = new RepeatType(RepeatType.OPTIONAL, right);
         }
         else if(right==EmptySequenceType.TYPE)
         {
            result = new RepeatType(RepeatType.OPTIONAL, left);
         }
         else if(left.equals(right))
         {
            result = left;
         }
         else if(left.isSubTypeOf(right, statEnv))
         {
            result = right;
         }
         else if(right.isSubTypeOf(left, statEnv))
         {
            result = left;
         }
         else
         {
            result = new CombineType(UNION, left, right);
         }
      }
      else
      {
         if(left==EmptySequenceType.TYPE)
         {
            result=right;
         }
         else if(right==EmptySequenceType.TYPE)
         {
            result=left;
         }
         else if((left==NoneType.TYPE) || (right==NoneType.TYPE))
         {
            result=NoneType.TYPE;
         }
         else
         {
            result = new CombineType(this.kind, left, right);
         }
      }
      return result;
   }
   public boolean isSubTypeOf(Type t, StaticContext context)
   {
      boolean result = false;
      if(t==RepeatType.XS_ANYTYPE)
      {
         result = true;
      }
      else if(this==t)
      {
         result = true;
      }
      else
      {
         result = super.isSubTypeOf(t,context);
      }
      return result;
   }
   /**
    * Uses choice content for a union and sequence content otherwise, adding the left operand's
    * expression before the right one's so that the order of a sequence is kept.
    */
   RegularExpression datatypeToForestGrammar(ForestGrammar f, StaticContext context)
   {
      RegularExpression result = null;
      if(this.kind == UNION)
      {
         result = new RegularExpression(RegularExpression.CONCATENATION_TYPE, RegularExpression.CHOICE_CONTENT, RegularExpression.EXACT_OCCURENCE);
      }
      //BOTH oder SEQUENCE
      else
      {
         result = new RegularExpression(RegularExpression.CONCATENATION_TYPE,RegularExpression.SEQUENCE_CONTENT, RegularExpression.EXACT_OCCURENCE);
      }

      RegularExpression reg = left.datatypeToForestGrammar(f, context);
      result.addToContentModel(reg);

      reg = right.datatypeToForestGrammar(f, context);
      result.addToContentModel(reg);

      return result;
   }
   public boolean matches(Sequence any, StaticContext context)
   {
      boolean result = false;

      if(any.size()==1)
      {
         any = any.get(0);
      }

      // The wildcard constants are tested by identity first and only check what kind of Java
      // object the value is, without building an automaton.
      if(this == XS_ANYITEM)
      {
         result = any instanceof Item;
      }
      else if(this == XS_ANYNODE)
      {
         result = any instanceof Node;
      }
      else if(kind==UNION)
      {
         // The right operand is tried only when the left one does not match.
         result = left.matches(any, context);
         if(!result)
         {
            result = right.matches(any, context);
         }
      }
      else
      {
         //SEQUENCE, BOTH
         LPA lpa = buildForestAutomaton(context);

         // Each initial state is tried in turn: the nodes of the sequence are fed one by one
         // through nextState, and the match succeeds if the walk ends in a final state. An empty
         // sequence matches exactly when some initial state is final, and any non-node item aborts
         // with a RuntimeException.
         States startStates = lpa.getInitialForestStates();
         States finalStates = lpa.getFinalStates();

         Iterator it = startStates.iterator();
         while(it.hasNext())
         {
            State startState = (State) it.next();
            State nextState = null;
            Sequence seq = any;
            for(int i=0; i<seq.size(); i++)
            {
               Item item = seq.get(i);
               if(item instanceof Node)
               {
                  Node node = (Node) item;
                  // Once nextState finds no transition, the state becomes null, and because
                  // equals(null) is false for any object, the later steps keep returning null.
                  startState = nextState(startState, lpa, node, context);
               }
               else
               {
                  throw new RuntimeException("Cannot validate: "+item);
               }
            }
            nextState = startState;
            if(finalStates.contains(nextState))
            {
               result = true;
               break;
            }
         }
      }
      return result;
   }

   /**
    * Scans every down transition that leaves startState and takes the first one whose symbol, cast
    * to Type, matches the node. The result is the destination of the corresponding side
    * transition, or null when no symbol matches; when several match, the iteration order of
    * getDownTransitions decides.
    */
   private State nextState(State startState, LPA lpa, Node node, StaticContext context)
   {
      State result = null;
      Iterator it = lpa.getDownTransitions().iterator();
      while(it.hasNext())
      {
         Transition down = (Transition) it.next();
         if(down.getSourceState().equals(startState))
         {
            Type symbol = (Type) down.getSymbol();
            if(symbol.matches(node,context))
            {
               Transition side = lpa.getCorrespondingSideTransition(down);
               result = side.getDestinationState();
               break;
            }
         }
      }
      return result;
   }

   /**
    * Two nodes are equal when kind and operands agree in order. For UNION and BOTH, swapped
    * operands also count, so a|b equals b|a, while a,b and b,a differ because sequence order
    * matters.
    */
   public boolean equals(Object o)
   {
      boolean result = false;

      if(o instanceof CombineType)
      {
         CombineType ct = (CombineType) o;
         if(this.kind == ct.getKind() && this.left.equals(ct.getLeft()) && this.right.equals(ct.getRight()))
         {
            result = true;
         }
         else if((this.kind == UNION || this.kind == BOTH) && this.kind == ct.getKind() && this.left.equals(ct.getRight()) && this.right.equals(ct.getLeft()))
         {
            result = true;
         }
      }
      return result;
   }

   /**
    * The wildcards print by name. Any other node prints left, the kind symbol and a line break,
    * then right, wrapping an operand in parentheses when it combines with a different kind, so a
    * union inside a sequence prints as (a|\nb),\nc.
    */
   public String toString()
   {
      if(this==XS_ANYITEM)
      {
         return "xs:AnyItem";
      }
      else if(this==XS_ANYNODE)
      {
         return "xs:AnyNode";
      }
      StringBuffer result = new StringBuffer();
      if(left instanceof CombineType && ((CombineType)left).getKind()!=kind)
      {
         result.append("(").append(left.toString()).append(")");
      }
      else
      {
         result.append(left.toString());
      }
      result.append(kind.toString()).append("\n");
      if(right instanceof CombineType && ((CombineType)right).getKind()!=kind)
      {
         result.append("(").append(right.toString()).append(")");
      }
      else
      {
         result.append(right.toString());
      }
      return result.toString();
   }
}

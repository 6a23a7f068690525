/*
 * Represents an atomic XQuery type, or one of the comment, processing-instruction and text node
 * kinds, as a pair of a QName and a Java class. Instances are interned in two static maps:
 * getInstance looks up one map and otherwise runs the private constructor, which fills in the
 * missing half through TypeUtilities and registers the instance in both maps. castAllowed encodes
 * a cast table between these types. hasSubLabelOf, isSubTypeOf and matches decide subtyping and
 * value matching by Java class assignability, so the class hierarchy of the datatype classes
 * stands for the type hierarchy.
 */
package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.xpathDatatypes.TypeUtilities;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_DayTimeDuration;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_UntypedAtomic;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_YearMonthDuration;
import de.fraunhofer.ipsi.xpathDatatypes.XS_AnySimpleType;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Base64Binary;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Boolean;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Date;
import de.fraunhofer.ipsi.xpathDatatypes.XS_DateTime;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Decimal;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Double;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Duration;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Float;
import de.fraunhofer.ipsi.xpathDatatypes.XS_GDay;
import de.fraunhofer.ipsi.xpathDatatypes.XS_GMonth;
import de.fraunhofer.ipsi.xpathDatatypes.XS_GMonthDay;
import de.fraunhofer.ipsi.xpathDatatypes.XS_GYear;
import de.fraunhofer.ipsi.xpathDatatypes.XS_GYearMonth;
import de.fraunhofer.ipsi.xpathDatatypes.XS_HexBinary;
import de.fraunhofer.ipsi.xpathDatatypes.XS_NOTATION;
import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xpathDatatypes.XS_Time;
import de.fraunhofer.ipsi.xquery.context.NamespaceConstants;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.AtomicValue;
import de.fraunhofer.ipsi.xquery.datamodel.CommentNode;
import de.fraunhofer.ipsi.xquery.datamodel.ProcessingInstructionNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.datamodel.TextNode;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class AtomicType extends ItemType implements
                                        NamespaceConstants
{
   // cast table entries: Y = allowed, M = may fail, N = not allowed
   public enum CastAllowedEnum
   {
      Y,M,N;
   }
   /**
    * Both caches must be declared before the node-kind constants below: static initializers run in
    * textual order, and those constants call the constructor, which writes into these maps.
    */
   private static final Map<QName,AtomicType> nameCache = new HashMap<QName,AtomicType>();
   private static final Map<Class,AtomicType> typeCache = new HashMap<Class,AtomicType>();
   public static final AtomicType DM_COMMENT_NODE = new AtomicType(CommentNode.class, new QName("comment"));
   public static final AtomicType DM_PROCESSING_INSTRUCTION_NODE = new AtomicType(ProcessingInstructionNode.class, new QName("processing-instruction"));
   public static final AtomicType DM_TEXT_NODE = new AtomicType(TextNode.class, new QName("text"));
   private final QName typeName;
   private final Class type;

   /** Creates a new instance of AtomicType */
   private AtomicType(Class type, QName name)
   {
      if(type==null)
      {
         type = TypeUtilities.getType(name);
      }
      else if (name==null)
      {
         name = TypeUtilities.getName(type);
      }
      this.typeName = name;
      this.type = type;
      // Registering under both keys lets a later getInstance by either the QName or the class find
      // this object instead of creating another, which the identity comparisons in castAllowed and
      // matches rely on.
      this.nameCache.put(name, this);
      this.typeCache.put(type, this);
   }
   /**
    * Returns the cached instance or creates one whose class is derived from the name; the
    * constructor caches the new instance itself, so no put is needed here.
    */
   public static AtomicType getInstance(QName name)
   {
      AtomicType result = nameCache.get(name);
      if(result==null)
      {
         result = new AtomicType(null,name);
      }
      return result;
   }
   /**
    * Same lookup keyed by class; a new instance gets its QName from TypeUtilities.
    */
   public static AtomicType getInstance(Class<?> type)
   {
      AtomicType result = typeCache.get(type);
      if(result==null)
      {
         result = new AtomicType(type,null);
      }
      return result;
   }

   public QName getName()
   {
      return typeName;
   }
   
   public Class getType()
   {
      return type;
   }


   /**
    * Decides whether a value of type source may be cast to this type: Y if the cast always
    * succeeds, M if success depends on the value, N if it is not allowed. The branches are tested
    * in order and the first that applies wins, so reordering them changes the table; for example,
    * xs:NOTATION is rejected before the rule that any type casts to xs:string.
    */
   public CastAllowedEnum castAllowed(AtomicType source)
   {
      CastAllowedEnum result = CastAllowedEnum.N;
      AtomicType target = this;

      if(source==target)
      {
         result = CastAllowedEnum.Y;
      }
      //xs:NOTATION
      else if(
         (source.getType()==XS_NOTATION.class) ||
         (target.getType()==XS_NOTATION.class)
      )
      {
         result = CastAllowedEnum.N;
      }
      else if(
         target.getType()==XDT_UntypedAtomic.class &&
         source.getType()!=XS_AnySimpleType.class
      )
      {
         result = CastAllowedEnum.Y;
      }
      else if(
         target.getType()!=XS_AnySimpleType.class &&
         target.getType()!=XS_String.class
      )
      {
         // Explicit casts between type families that always succeed, for example xs:float to
         // xs:double or xs:boolean, a decimal-derived type to a floating type, or xs:dateTime to
         // its date and time parts.
         if(
            source.getType() == XS_Float.class &&
            (
               target.getType()==XS_Double.class ||
               target.getType()==XS_Boolean.class
            )
         )
         {
            result = CastAllowedEnum.Y;
         }
         else if(
            source.getType() == XS_Double.class &&
            (
               target.getType()==XS_Float.class ||
               target.getType()==XS_Boolean.class
            )
         )
         {
            result = CastAllowedEnum.Y;
         }
         else if(
            XS_Decimal.class.isAssignableFrom(source.type) &&
            (
               target.getType()==XS_Float.class ||
               target.getType()==XS_Double.class ||
               target.getType()==XS_Boolean.class
            )
         )
         {
            result = CastAllowedEnum.Y;
         }
         else if(
            source.getType() == XS_Duration.class  &&
            (
               target.getType() == XDT_DayTimeDuration.class ||
               target.getType() == XDT_YearMonthDuration.class
            )
         )
         {
            result = CastAllowedEnum.Y;
         }
         else if(
            source.getType() == XDT_YearMonthDuration.class  &&
            (
               target.getType()==XS_Duration.class
            )
         )
         {
            result = CastAllowedEnum.Y;
         }
         else if(
            source.getType() == XDT_DayTimeDuration.class  &&
            (
               target.getType()==XS_Duration.class
            )
         )
         {
            result = CastAllowedEnum.Y;
         }
         else if(
            source.getType() == XS_DateTime.class  &&
            (
               target.getType() == XS_Time.class ||
               target.getType() == XS_Date.class ||
               target.getType() == XS_GYearMonth.class ||
               target.getType() == XS_GYear.class ||
               target.getType() == XS_GMonthDay.class ||
               target.getType() == XS_GDay.class ||
               target.getType() == XS_GMonth.class
            )
         )
         {
            result = CastAllowedEnum.Y;
         }
         else if(
            source.getType() == XS_Time.class  &&
            (
               target.getType() == XS_DateTime.class
            )
         )
         {
            result = CastAllowedEnum.Y;
         }
         else if(
            source.getType() == XS_Date.class  &&
            (
               target.getType() == XS_DateTime.class ||
               target.getType() == XS_GYearMonth.class ||
               target.getType() == XS_GYear.class ||
               target.getType() == XS_GMonthDay.class ||
               target.getType() == XS_GDay.class ||
               target.getType() == XS_GMonth.class
            )
         )
         {
            result = CastAllowedEnum.Y;
         }
         else if(
            source.getType() == XS_Boolean.class  &&
            (
               target.getType() == XS_Float.class ||
               target.getType() == XS_Double.class ||
               target.getType() == XS_Decimal.class
            )
         )
         {
            result = CastAllowedEnum.Y;
         }
         else if(
            source.getType()!=XDT_UntypedAtomic.class &&
            !XS_String.class.isAssignableFrom(source.type) &&
            source.getType()!=XS_AnySimpleType.class
         )
         {
            // A floating-point source cast to a decimal-derived target depends on the value (NaN
            // or infinity have no decimal form), so it gets M.
            if(
               XS_Decimal.class.isAssignableFrom(target.type) &&
               (
                  source.getType()==XS_Float.class ||
                  source.getType()==XS_Double.class
               )
            )
            {
               result = CastAllowedEnum.M;
            }
            else if(
               target.getType()==XS_Boolean.class  &&
               (
                  source.getType()==XS_Base64Binary.class ||
                  source.getType()==XS_HexBinary.class
               )
            )
            {
               result = CastAllowedEnum.M;
            }
            //nachsehen, ob target Typ eine Superklasse von source sein kann
            else if(
               target.type.isAssignableFrom(source.type)
            )
            {
               result = CastAllowedEnum.Y;
            }
            else
            {
               // Remaining pairs inside the decimal family, that is casts towards a subclass or a
               // sibling class, depend on the value; every other pair left here stays N.
               if(
                  XS_Decimal.class.isAssignableFrom(source.type) &&
                  XS_Decimal.class.isAssignableFrom(target.type)
               )
               {
                  result = CastAllowedEnum.M;
               }
               else if(XS_String.class.isAssignableFrom(source.type)
                  && XS_String.class.isAssignableFrom(target.type))
               {
                  result = CastAllowedEnum.M;
               }
            }
         }
         else
         {
            result = CastAllowedEnum.M;
         }
      }
      else
      {
         // Every source that passed the NOTATION check can be cast to xs:string or
         // xs:anySimpleType.
         result = CastAllowedEnum.Y;
      }

      return result;
   }

   /**
    * Returns true for the any-type and any-item wildcards, and for an atomic type whose class is
    * this class or a superclass of it; every other kind of type gives false.
    */
   boolean hasSubLabelOf(Type t, StaticContext context)
   {
      boolean result = false;
      if(t==RepeatType.XS_ANYTYPE || t==CombineType.XS_ANYITEM)
      {
         result = true;
      }
      else if(t instanceof AtomicType)
      {
         AtomicType at = (AtomicType) t;
         result = at.type.isAssignableFrom(this.type);
      }
      return result;
   }

   /**
    * Extends the label test with structural cases. The checks run in order, so an AtomicType
    * target is always decided by class assignability before the node-kind rule is reached.
    */
   public boolean isSubTypeOf(Type t, StaticContext context)
   {
      boolean result = false;
      if(t==RepeatType.XS_ANYTYPE || t==CombineType.XS_ANYITEM)
      {
         result = true;
      }
      else if(t instanceof AtomicType)
      {
         AtomicType at = (AtomicType) t;
         result = at.type.isAssignableFrom(this.type);
      }
      else if(t instanceof RepeatType)
      {
         RepeatType rt = (RepeatType) t;
         if(rt.getKind()!=RepeatType.EMPTY)
         {
            result = this.isSubTypeOf(rt.getContent(),context);
         }
      }
      else if(t==EmptySequenceType.TYPE || t==NoneType.TYPE)
      {
         result = false;
      }
      else if(
         (this==this.DM_COMMENT_NODE || this==this.DM_PROCESSING_INSTRUCTION_NODE || this==this.DM_TEXT_NODE)
         && t == CombineType.XS_ANYNODE
      )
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
    * Tests a runtime value. A one-item sequence is first replaced by its item, so the instanceof
    * tests see the item itself; an empty or longer sequence is tested as it is and matches only if
    * that object itself is of a tested kind.
    */
   public boolean matches(Sequence any, StaticContext context)
   {
      boolean result = false;
      if(any.size()==1)
      {
         any = any.get(0);
      }
      if(any instanceof AtomicValue)
      {
         AtomicValue at = (AtomicValue) any;
         // An atomic value is interned through getInstance from the type that typeName reports and
         // then checked with isSubTypeOf; a value of exactly this type maps to this same instance
         // and matches through class assignability.
         result = getInstance(at.typeName()).isSubTypeOf(this,context);
      }
      else  if(any instanceof CommentNode)
      {
         // Node kinds match only their identical constant, so a comment node matches
         // DM_COMMENT_NODE and no other AtomicType.
         result = this == this.DM_COMMENT_NODE;
      }
      else  if(any instanceof ProcessingInstructionNode)
      {
         result = this == this.DM_PROCESSING_INSTRUCTION_NODE;
      }
      else  if(any instanceof TextNode)
      {
         result = this == this.DM_TEXT_NODE;
      }
      return result;
   }

   /**
    * Uses the QName and falls back to the class name when the name is null.
    */
   public String toString()
   {
      return typeName != null ? typeName.toString() : type.getName();
   }
}

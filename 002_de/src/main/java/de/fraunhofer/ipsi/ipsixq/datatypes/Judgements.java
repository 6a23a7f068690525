package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.util.Environment;
import de.fraunhofer.ipsi.xpathDatatypes.TypeUtilities;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_AnyAtomicType;
import de.fraunhofer.ipsi.xpathDatatypes.XS_AnySimpleType;

import javax.xml.namespace.QName;

/**
 * Judgements of the formal semantics on type names.
 */
public class Judgements
{
   private static final QName XS_ANYSIMPLETYPE_NAME = TypeUtilities.getName(XS_AnySimpleType.class);

   /**
    * Whether the type named t1 derives from the type named t2 (both given as expanded names).
    * Every type derives from itself and from xs:anyType. Built-in atomic types derive as their
    * classes do; other types follow the base type names of their definitions in typeDefn.
    */
   public static boolean derives_from(QName t1, QName t2, Environment typeDefn)
   {
      if(t1==null || t2==null)
      {
         return false;
      }
      if(t1.equals(t2) || t2.equals(RepeatType.XS_ANYTYPE_NAME))
      {
         return true;
      }
      Class c1 = TypeUtilities.getType(t1);
      Class c2 = TypeUtilities.getType(t2);
      if(c1!=null && c2!=null)
      {
         return c2.isAssignableFrom(c1);
      }
      if(c1!=null && XDT_AnyAtomicType.class.isAssignableFrom(c1))
      {
         // built-in atomic types have no user-defined bases
         return false;
      }
      Object def = typeDefn==null ? null : typeDefn.lookup(t1);
      if(def instanceof NamedType)
      {
         TypeDerivation derivation = ((NamedType)def).getContent();
         if(derivation!=null && derivation.getTypeName()!=null && !t1.equals(derivation.getTypeName()))
         {
            return derives_from(derivation.getTypeName(), t2, typeDefn);
         }
      }
      return false;
   }

   /**
    * The content type an attribute named nodeName must have to match the attribute test t, or
    * null if the name does not fit. A test without a type takes the declared type of the
    * attribute, else xs:anySimpleType.
    */
   public static TypeReference lookupAttribute(QName nodeName, AttributeType t, Environment attrDecl)
   {
      TypeReference result = null;
      if(t.getName()==null || t.getName().equals(nodeName))
      {
         result = t.getContentModel();
         if(result==null)
         {
            Object decl = attrDecl==null ? null : attrDecl.lookup(nodeName);
            if(decl instanceof AttributeType && ((AttributeType)decl).getContentModel()!=null)
            {
               result = ((AttributeType)decl).getContentModel();
            }
            else
            {
               result = new TypeReference(XS_ANYSIMPLETYPE_NAME);
            }
         }
      }
      return result;
   }
}

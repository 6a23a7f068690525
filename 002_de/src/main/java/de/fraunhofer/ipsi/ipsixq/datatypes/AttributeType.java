/*
 * Models an attribute type as an optional QName plus an optional reference to a content type; with
 * both null it forms the wildcard XS_ANYATTRIBUTE. isSubTypeOf and hasSubLabelOf compare types
 * statically, the latter through Judgements.derives_from on the static context's type definitions.
 * matches checks an attribute node at runtime against the attribute declarations.
 */
package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.AttributeNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import javax.xml.namespace.QName;

public class AttributeType extends ItemType
{
   public static final AttributeType XS_ANYATTRIBUTE = new AttributeType();

   private final QName name;
   private final TypeReference ref;

   //nur für XS_ANYATTRIBUTE
   private AttributeType()
   {
      this(null,null);
   }

   public AttributeType(QName name, TypeReference specifier)
   {
      this.name = name;
      this.ref = specifier;
   }

   public QName getName()
   {
      return name;
   }

   public TypeReference getContentModel()
   {
      return ref;
   }

   /**
    * Wildcard targets accept every attribute type. A repetition is unwrapped and its content
    * compared, whatever its kind. Unions and other attribute types go to the general ItemType
    * rule, and any other target gives false.
    */
   public boolean isSubTypeOf(Type t, StaticContext context)
   {
      boolean result = false;
      if(t==RepeatType.XS_ANYTYPE || t==CombineType.XS_ANYITEM || t==CombineType.XS_ANYNODE || t==this.XS_ANYATTRIBUTE)
      {
         result = true;
      }
      else if(t instanceof RepeatType)
      {
         result = this.isSubTypeOf(((RepeatType)t).getContent(),context);
      }
      else if(t instanceof CombineType || t instanceof AttributeType)
      {
         result = super.isSubTypeOf(t,context);
      }
      return result;
   }

   /**
    * A null name on the other type acts as a wildcard; otherwise both names must be equal. After
    * that, a null content model on the other side accepts anything, while a given one requires
    * this side's type name to derive from it, for example an attribute a of a derived type against
    * an attribute of any name with the base type.
    */
   boolean hasSubLabelOf(Type t, StaticContext context)
   {
      boolean result = false;
      if(t==RepeatType.XS_ANYTYPE || t==CombineType.XS_ANYITEM || t==CombineType.XS_ANYNODE || t==this.XS_ANYATTRIBUTE)
      {
         result = true;
      }
      else if(t instanceof AttributeType)
      {
         AttributeType other = (AttributeType) t;
         boolean nameEqual = false;
         if(this.getName()==null && other.getName()==null)
         {
            nameEqual = true;
         }
         else if(other.getName()==null)
         {
            nameEqual = true;
         }
         else
         {
            if(this.getName()!=null && this.getName().equals(other.getName()))
            {
               nameEqual = true;
            }
         }
         if(nameEqual)
         {
            TypeReference thisSpec = this.getContentModel();
            TypeReference otherSpec = other.getContentModel();
            result = otherSpec==null || (thisSpec!=null && Judgements.derives_from(thisSpec.getTypeName(),otherSpec.getTypeName(),context.typeDefn));
         }
      }
      return result;
   }


   public boolean matches(Sequence any, StaticContext context)
   {
      boolean result = false;
      if(any.size()==1)
      {
         any = any.get(0);
      }
      if(any instanceof AttributeNode)
      {
         AttributeNode at = (AttributeNode) any;
         if(this==XS_ANYATTRIBUTE)
         {
            result = true;
         }
         else
         {
            // The declared type is looked up by the node's name in context.attrDecl. The node
            // matches when a declaration is found and the node's own type name derives from the
            // declared type.
            TypeReference type = Judgements.lookupAttribute(at.nodeName(), this, context.attrDecl);
            if(type!=null && Judgements.derives_from(at.typeName(),type.getTypeName(),context.typeDefn))
            {
               result = true;
            }
         }
      }
      return result;
   }
   public String toString()
   {
      // Any instance with neither name nor content model prints as the wildcard, not only the
      // XS_ANYATTRIBUTE constant.
      if(this.getName()==null && this.getContentModel()==null)
      {
         return "xs:AnyAttribute";
      }
      else
      {
         StringBuffer result = new StringBuffer();
         result.append("attribute ");
         if(this.name!=null)
         {
            result.append(name.toString()).append(" ");
         }
         if(this.getContentModel()!=null)
         {
            result.append(this.getContentModel().toString());
         }
         return result.toString();
      }
   }
}

package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.ElementNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import javax.xml.namespace.QName;

/**
 * Element test or element declaration with an optional name and an optional content type
 * reference. XS_ANYELEMENT, with both unset, is recognised by identity. Its static initialiser
 * must not touch CombineType or RepeatType, whose own initialisers read XS_ANYELEMENT.
 */
public class ElementType extends ItemType
{
   public static final ElementType XS_ANYELEMENT = new ElementType(null, null);

   private final QName name;
   private final TypeReference ref;
   private final boolean nillable;
   private final QName substitutionGroup;

   public ElementType(QName name, TypeReference specifier)
   {
      this(name, specifier, false, null);
   }

   public ElementType(QName name, TypeReference specifier, boolean nillable, QName substitutionGroup)
   {
      this.name = name;
      this.ref = specifier;
      this.nillable = nillable;
      this.substitutionGroup = substitutionGroup;
   }

   public QName getName()
   {
      return name;
   }

   public TypeReference getContentModel()
   {
      return ref;
   }

   public boolean isSubTypeOf(Type t, StaticContext context)
   {
      boolean result = false;
      if(t==RepeatType.XS_ANYTYPE || t==CombineType.XS_ANYITEM || t==CombineType.XS_ANYNODE || t==XS_ANYELEMENT)
      {
         result = true;
      }
      else if(t instanceof RepeatType)
      {
         if(((RepeatType)t).getKind()!=RepeatType.EMPTY)
         {
            result = this.isSubTypeOf(((RepeatType)t).getContent(),context);
         }
      }
      else if(t instanceof ElementType)
      {
         result = hasSubLabelOf(t, context);
      }
      else if(t instanceof CombineType)
      {
         result = super.isSubTypeOf(t,context);
      }
      return result;
   }

   /**
    * A target without a name accepts any element name, otherwise the names must be equal. A
    * target without a type accepts any content; otherwise this type must name a type deriving
    * from the target's.
    */
   boolean hasSubLabelOf(Type t, StaticContext context)
   {
      boolean result = false;
      if(t==RepeatType.XS_ANYTYPE || t==CombineType.XS_ANYITEM || t==CombineType.XS_ANYNODE || t==XS_ANYELEMENT)
      {
         result = true;
      }
      else if(t instanceof ElementType)
      {
         ElementType other = (ElementType) t;
         if(other.getName()==null || other.getName().equals(this.getName()))
         {
            if(other.getContentModel()==null)
            {
               result = true;
            }
            else if(this.getContentModel()!=null)
            {
               result = Judgements.derives_from(this.getContentModel().getTypeName(), other.getContentModel().getTypeName(),
                                                context==null ? null : context.typeDefn);
            }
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
      if(any instanceof ElementNode)
      {
         ElementNode el = (ElementNode) any;
         // schema-element(E) refers to the declaration of E, which holds its name and type
         Object decl = this.getName()==null && this.getContentModel()!=null && context.typeDefn.lookup(this.getContentModel().getTypeName())==null
            ? context.elemDecl.lookup(this.getContentModel().getTypeName()) : null;
         if(this==XS_ANYELEMENT)
         {
            result = true;
         }
         else if(decl instanceof ElementType)
         {
            result = ((ElementType)decl).matches(el, context);
         }
         else if(this.getName()==null || this.getName().equals(el.nodeName()))
         {
            // without a type any content will do
            result = this.getContentModel()==null
               || Judgements.derives_from(el.typeName(), this.getContentModel().getTypeName(), context.typeDefn);
         }
      }
      return result;
   }

   public String toString()
   {
      if(this.getName()==null && this.getContentModel()==null)
      {
         return "xs:AnyElement";
      }
      StringBuffer result = new StringBuffer();
      result.append("element ");
      if(this.name!=null)
      {
         result.append(name.toString()).append(" ");
      }
      if(this.ref!=null)
      {
         result.append(this.ref.toString());
      }
      if(this.nillable)
      {
         result.append(" nillable");
      }
      if(this.substitutionGroup!=null)
      {
         result.append(" substitutes for ").append(substitutionGroup.toString());
      }
      return result.toString();
   }
}

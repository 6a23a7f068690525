/*
 * Models the document-node() sequence type, optionally constrained by a type for the document
 * element. isSubTypeOf accepts the universal types, strips repetitions and hands document targets
 * to hasSubLabelOf and combined types to ItemType; matches tests a value against the type at run
 * time.
 */
package de.fraunhofer.ipsi.ipsixq.datatypes;

import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.ElementNode;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

/**
 * Document node test, optionally with a type for the document element. XS_ANYDOCUMENT has no
 * content type and is built without touching CombineType or RepeatType, whose initialisers read
 * it.
 */
public class DocumentType extends ItemType
{
   public static final DocumentType XS_ANYDOCUMENT = new DocumentType(null);

   private final Type content;

   public DocumentType(Type elementType)
   {
      this.content = elementType;
   }

   public boolean isSubTypeOf(Type t, StaticContext context)
   {
      boolean result = false;
      // The catch-all types are recognised by identity, so only these exact constants qualify.
      if(t==RepeatType.XS_ANYTYPE || t==CombineType.XS_ANYITEM || t==CombineType.XS_ANYNODE || t==XS_ANYDOCUMENT)
      {
         result = true;
      }
      else if(t instanceof RepeatType)
      {
         // A repetition is judged by its content, e.g. document-node()* accepts this type because
         // document-node() does; a target of the empty kind leaves false.
         if(((RepeatType)t).getKind()!=RepeatType.EMPTY)
         {
            result = this.isSubTypeOf(((RepeatType)t).getContent(),context);
         }
      }
      else if(t instanceof DocumentType)
      {
         result = hasSubLabelOf(t, context);
      }
      else if(t instanceof CombineType)
      {
         result = super.isSubTypeOf(t,context);
      }
      return result;
   }

   boolean hasSubLabelOf(Type t, StaticContext context)
   {
      boolean result = false;
      if(t==RepeatType.XS_ANYTYPE || t==CombineType.XS_ANYITEM || t==CombineType.XS_ANYNODE || t==XS_ANYDOCUMENT)
      {
         result = true;
      }
      else if(t instanceof DocumentType)
      {
         DocumentType other = (DocumentType) t;
         // A target without a content type accepts any document; otherwise this type needs its own
         // content type that is a subtype of the target's, so plain document-node() is not a
         // subtype of document-node(T).
         if(other.content==null)
         {
            result = true;
         }
         else if(this.content!=null)
         {
            result = this.content.isSubTypeOf(other.content, context);
         }
      }
      return result;
   }

   /**
    * A document node; with a content type, it must have one element child matching that type.
    */
   public boolean matches(Sequence any, StaticContext context)
   {
      boolean result = false;
      // A one-item sequence is replaced by its item, so a document node and a one-item sequence
      // holding it both match.
      if(any.size()==1)
      {
         any = any.get(0);
      }
      if(any instanceof DocumentNode)
      {
         if(content==null)
         {
            result = true;
         }
         else
         {
            // Every element child is counted, not just the first; e.g. two elements give count 2
            // and fail, while text, comments and processing instructions beside a single element
            // do not count.
            Item element = null;
            int count = 0;
            for(Item child : ((DocumentNode)any).children())
            {
               if(child instanceof ElementNode)
               {
                  element = child;
                  count++;
               }
            }
            result = count==1 && content.matches(element, context);
         }
      }
      return result;
   }

   public String toString()
   {
      if(content==null)
      {
         return "document-node()";
      }
      return "document-node(" + content.toString() + ")";
   }
}

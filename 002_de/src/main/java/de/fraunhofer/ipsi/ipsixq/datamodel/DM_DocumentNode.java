/*
 * Document node of the data model, holding base and document URIs and a sequence of child nodes.
 * The adopting constructor makes this node the parent of each item, clones any item that already
 * has a parent, and then freezes the sequence. String value, typed value, deep equality and
 * toString all derive from the children. Unparsed entity lookups return null, and a document can
 * never be given a parent.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel;

import de.fraunhofer.ipsi.xpathDatatypes.XDT_UntypedAtomic;
import de.fraunhofer.ipsi.xquery.datamodel.DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.ElementNode;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.datamodel.TextNode;

import java.util.Iterator;

public class DM_DocumentNode extends DM_Node implements DocumentNode
{
	private final String base_uri;

	private final String document_uri;

	protected static final String kind = "document";

	protected Sequence children;

	/**
	 * Sets only the two URIs; children stays null unless the other constructor fills it.
	 */
	protected DM_DocumentNode( final String baseUri, String documentUri )
	{
		base_uri = baseUri;
		document_uri = documentUri;
	}

	protected DM_DocumentNode( final String baseUri, final Sequence children, String documentUri )
	{
		this(baseUri, documentUri);

		// The document keeps its own frozen sequence of the adopted children.
		this.children = manager.newSequence();
		DM_Node cur;
		for( final Item item : children )
		{
			// Each item must be a DM_Node, because this cast throws ClassCastException otherwise.
			cur = (DM_Node) item;
			try {
				cur.setParent( this );
			} catch (AlreadySetException e) {
				// Knoten hat bereits einen Elternknoten: eine Kopie verwenden
				try {
					// A child that already has a parent is replaced by its clone, so the original
					// stays in its old tree and the copy becomes this document's child.
					cur = (DM_Node) cur.clone();
					cur.setParent( this );
				} catch (AlreadySetException e1) {
				}
			}
			this.children.add( cur );
		}
		// Made immutable only after the loop, once every child is in place.
		this.children.setImmutable();
	}

	// Item-Methoden

	public String baseUri()
	{
		return base_uri;
	}

	/**
	 * Joins the string values of text and element children only, so comments and processing
	 * instructions add no text. Example: text "a" then element "b" gives "ab".
	 */
	public String stringValue()
	{
		StringBuffer result = new StringBuffer();

		final Iterator<Item> it = children.iterator(); 
		Item child = null;

		while( it.hasNext() ) {
			child = it.next();
			if ((child instanceof TextNode) 
					|| (child instanceof ElementNode)) {
			result.append( ((Node) child).stringValue() );
			}
		}

		return result.toString();
	}

	public Sequence typedValue()
	{
		return manager.newAtomicValue( new XDT_UntypedAtomic( stringValue() ) );
	}

	// // ContainerNode

	public Sequence children()
	{
		return children;
	}

	// // DocumentNode

	public String unparsedEntitySystemId( String entityName )
	{
		return null;
	}

	public String unparsedEntityPublicId( String entityName )
	{
		return null;
	}

	public String documentUri()
	{
		return document_uri;
	}

	public void setParent(Node parent) {
		// A document is always a root, so any attempt to attach it under another node fails with a
		// RuntimeException.
		throw new RuntimeException("You cannot set the parent of a document node!");
	}

	// Item-Methoden

	public boolean deepEquals( final Sequence other )
	{
		boolean result = false;
		if( other instanceof DocumentNode )
		{
			DocumentNode node = (DocumentNode) other;
			// Only the children are compared, so documents with different base or document URIs
			// can still be deep-equal.
			if( this.children().deepEquals( node.children() ) )
			{
				result = true;
			}
		}
		return result;
	}

	public String nodeKind()
	{
		return kind;
	}

	// // ContainerNode

	public Boolean isReferenced()
	{
		return null;
    }

	public Object clone()
	{
		// Passes a clone of the child sequence through the adopting constructor, which re-parents
		// each child and clones any child that already has a parent.
		return new DM_DocumentNode( base_uri, (Sequence) children.clone(),
		        document_uri );
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		for( final Iterator<Item> it = children().iterator(); it.hasNext(); )
		{
			buf.append( it.next().toString() );
		}

		return buf.toString();
	}
}

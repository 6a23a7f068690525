/*
 * Element node held in memory that owns its attributes and children: the constructor adopts both
 * sequences, giving each node this element as parent or cloning it when it already has one.
 * Namespace bindings are created lazily on first access and back both namespaceNodes() and the
 * prefixes chosen when writing XML. toString() serializes recursively, passing each child element
 * the map of prefixes its ancestors declared so only new bindings are written. clone() deep-copies
 * through copy() and the constructor, then marks the result as a copy.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel;

import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.xquery.datamodel.AttributeNode;
import de.fraunhofer.ipsi.xquery.datamodel.ElementNode;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.datamodel.TextNode;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Element node held in memory. Attributes and children are adopted: a node that already has a
 * parent is copied. toString() gives the element as XML.
 */
public class DM_ElementNode extends DM_Node implements ElementNode
{
	private QName name;

	private Sequence attributes;

	protected Sequence children;

	private QName type;

	/**
	 * Null means not set; nilled() reports it as false.
	 */
	private Boolean nilled;

	private BidirectedEnvironment<String, String> namespaceBindings;

	/**
	 * When null, baseUri() falls back to the inherited value.
	 */
	private String base_uri;

	private Boolean isReferenced = Boolean.TRUE;

	private Boolean isCopy = Boolean.FALSE;

	protected static final String kind = "element";

	/**
	 * For subclasses that read everything from elsewhere.
	 */
	protected DM_ElementNode()
	{
	}

	protected DM_ElementNode( final QName name, final Sequence attributes, final Sequence children,
			final QName type, final Boolean nilled, final BidirectedEnvironment<String, String> namespaceBindings,
			final String baseUri )
	{
		this.name = name;
		this.attributes = adopt( attributes );
		this.children = adopt( children );
		this.type = type;
		this.nilled = nilled;
		this.namespaceBindings = namespaceBindings;
		this.base_uri = baseUri;
	}

	/**
	 * The nodes of the sequence with this element as parent, as an immutable sequence.
	 */
	private Sequence adopt( final Sequence nodes )
	{
		Sequence result = manager.newSequence();
		for( final Item item : nodes )
		{
			DM_Node cur = (DM_Node) item;
			// Each item must be a DM_Node; a node whose setParent throws AlreadySetException
			// already belongs to another tree and is replaced by a clone, which is then given this
			// parent.
			try {
				cur.setParent( this );
			} catch (AlreadySetException e) {
				// the node belongs to another tree: use a copy
				try {
					cur = (DM_Node) cur.clone();
					cur.setParent( this );
				} catch (AlreadySetException e1) {
				}
			}
			result.add( cur );
		}
		// Marked immutable only after all adopted nodes have been added.
		result.setImmutable();
		return result;
	}

	public String nodeKind()
	{
		return kind;
	}

	public QName nodeName()
	{
		return name;
	}

	public QName typeName()
	{
		return type;
	}

	public Sequence attributes()
	{
		return attributes;
	}

	public Sequence children()
	{
		return children;
	}

	public Boolean nilled()
	{
		return nilled == null ? Boolean.FALSE : nilled;
	}

	public String baseUri()
	{
		return base_uri != null ? base_uri : super.baseUri();
	}

	public BidirectedEnvironment<String, String> namespaceBindings()
	{
		// Created on first use and kept, so later calls see the same environment.
		if( namespaceBindings == null )
			namespaceBindings = manager.newNamespaceEnvironment();
		return namespaceBindings;
	}

	public void setNamespaceBindings( final BidirectedEnvironment<String, String> namespaceBindings )
	{
		this.namespaceBindings = namespaceBindings;
	}

	public Sequence namespaceNodes()
	{
		Sequence result = manager.newSequence();
		BidirectedEnvironment<String, String> env = namespaceBindings();
		for( final String prefix : env.keys() )
		{
			// the binding of xml is implicit everywhere and never declared
			if( "xml".equals( prefix ) )
				continue;
			// A fresh namespace node is created on each call and given this element as parent.
			DM_Node ns = (DM_Node) manager.newNamespaceNode( prefix, env.lookup( prefix ) );
			try {
				ns.setParent( this );
			} catch (AlreadySetException e) {
			}
			result.add( ns );
		}
		return result;
	}

	public Boolean isReferenced()
	{
		return isReferenced;
	}

	public void setIsReferenced( final Boolean isReferenced )
	{
		this.isReferenced = isReferenced;
	}

	public Boolean isCopy()
	{
		return isCopy;
	}

	public void setIsCopy( final Boolean isCopy )
	{
		this.isCopy = isCopy;
	}

	/**
	 * The text of all text descendants in document order.
	 */
	public String stringValue()
	{
		StringBuffer result = new StringBuffer();
		for( final Item child : children() )
		{
			// Comments, processing instructions and other children add nothing; element children
			// contribute their own concatenated text, recursively.
			if( child instanceof TextNode || child instanceof ElementNode )
				result.append( child.stringValue() );
		}
		return result.toString();
	}

	public Sequence typedValue()
	{
		return typedValue( stringValue(), typeName() );
	}

	/**
	 * Same name, the same attributes in any order, and deep-equal children.
	 */
	public boolean deepEquals( final Sequence other )
	{
		if( !(other instanceof ElementNode) )
			return false;
		ElementNode node = (ElementNode) other;
		if( !nodeName().equals( node.nodeName() ) || attributes().size() != node.attributes().size() )
			return false;
		// Each attribute must have a deep-equal counterpart among the other's; with equal sizes
		// this matches them in any order.
		for( final Item attr : attributes() )
		{
			boolean found = false;
			for( final Item otherAttr : node.attributes() )
			{
				found = found || attr.deepEquals( otherAttr );
			}
			if( !found )
				return false;
		}
		return children().deepEquals( node.children() );
	}

	/**
	 * A deep copy held in memory, marked as copy.
	 */
	@Override
	public Object clone()
	{
		// copy() clones every attribute and child, and the constructor then adopts those clones;
		// namespaceBindings() is called rather than reading the field, so a null environment is
		// created before it is cloned.
		DM_ElementNode result = new DM_ElementNode( nodeName(), copy( attributes() ), copy( children() ), typeName(),
				nilled(), (BidirectedEnvironment<String, String>) namespaceBindings().clone(), baseUri() );
		result.setIsCopy( Boolean.TRUE );
		return result;
	}

	private static Sequence copy( final Sequence nodes )
	{
		Sequence result = manager.newSequence();
		for( final Item item : nodes )
		{
			result.add( (Item) ((Node) item).clone() );
		}
		return result;
	}

	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		write( result, new HashMap<String, String>() );
		return result.toString();
	}

	/**
	 * Writes the element as XML, declaring the namespaces of its name and attribute names that
	 * the enclosing elements have not declared yet.
	 */
	private void write( final StringBuffer buf, final Map<String, String> inScope )
	{
		// A copy per element, so bindings declared here reach the descendants but not the
		// siblings.
		Map<String, String> scope = new HashMap<String, String>( inScope );
		StringBuffer declarations = new StringBuffer();
		// The element name is qualified before the attributes, so its declaration is written first
		// and an attribute in the same namespace reuses it.
		String qname = qualify( nodeName(), true, scope, declarations );
		StringBuffer attrs = new StringBuffer();
		for( final Item item : attributes() )
		{
			AttributeNode attr = (AttributeNode) item;
			attrs.append( " " ).append( qualify( attr.nodeName(), false, scope, declarations ) ).append( "=\"" )
					.append( DM_TextNode.escape( attr.stringValue(), true ) ).append( "\"" );
		}
		buf.append( "<" ).append( qname ).append( declarations ).append( attrs );
		if( children().isEmpty() )
		{
			buf.append( "/>" );
		}
		else
		{
			buf.append( ">" );
			for( final Item child : children() )
			{
				// Child elements share the scope to avoid repeating declarations; other children
				// write themselves through toString().
				if( child instanceof DM_ElementNode )
					((DM_ElementNode) child).write( buf, scope );
				else
					buf.append( child.toString() );
			}
			buf.append( "</" ).append( qname ).append( ">" );
		}
	}

	private String qualify( final QName q, final boolean element, final Map<String, String> scope,
			final StringBuffer declarations )
	{
		String uri = q.getNamespaceURI() == null ? "" : q.getNamespaceURI();
		String prefix = q.getPrefix();
		if( uri.length() == 0 )
		{
			// Example: a no-namespace element inside one that declared xmlns="urn:a" finds urn:a
			// under the empty prefix and writes xmlns="" to undo it; attributes never take the
			// default namespace, so they skip this.
			if( element && scope.get( "" ) != null && scope.get( "" ).length() > 0 )
			{
				scope.put( "", "" );
				declarations.append( " xmlns=\"\"" );
			}
			return q.getLocalPart();
		}
		// The xml prefix is bound implicitly and never declared.
		if( uri.equals( "http://www.w3.org/XML/1998/namespace" ) )
			return "xml:" + q.getLocalPart();
		// Without a prefix in the name, the prefix this element's bindings give for the URI is
		// used.
		if( prefix == null || prefix.length() == 0 )
			prefix = namespaceBindings().reverseLookup( uri );
		if( prefix == null || (prefix.length() == 0 && !element) )
		{
			// an attribute in a namespace needs a prefix
			prefix = element ? "" : "ns" + scope.size();
		}
		// A declaration is added only when the prefix is not already bound to this URI in the
		// scope.
		if( !uri.equals( scope.get( prefix ) ) )
		{
			scope.put( prefix, uri );
			declarations.append( prefix.length() == 0 ? " xmlns" : " xmlns:" + prefix ).append( "=\"" )
					.append( DM_TextNode.escape( uri, true ) ).append( "\"" );
		}
		return prefix.length() == 0 ? q.getLocalPart() : prefix + ":" + q.getLocalPart();
	}
}

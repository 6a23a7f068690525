/*
 * Presents a DOM element as an element node and builds its wrappers lazily. namespaceBindings
 * clones the inherited environment and adds the element's xmlns declarations; attributes and
 * children are wrapped on first request with those bindings, and each wrapper gets this node as
 * parent. Identity is the DOM Element, so separately built wrappers of one element are equal and
 * ordered by the DOM. Without a set parent, parent() builds a fresh wrapper of the DOM parent,
 * recomputing its bindings from ancestor declarations. The type annotation comes from the
 * Annotator attribute, then the Xerces PSVI, else xdt:untyped.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.dom;

import de.fraunhofer.ipsi.bridges.annotator.Annotator;
import de.fraunhofer.ipsi.ipsixq.datamodel.AlreadySetException;
import de.fraunhofer.ipsi.ipsixq.datamodel.DM_ElementNode;
import de.fraunhofer.ipsi.ipsixq.datamodel.DM_Node;
import de.fraunhofer.ipsi.ipsixq.datatypes.CombineType;
import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import javax.xml.namespace.QName;

import org.apache.xerces.xs.ElementPSVI;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Element node over a DOM element. Attributes and children are wrapped when first asked for;
 * namespace declarations and the annotations the Annotator wrote are no attributes here, the
 * latter give the type annotation.
 */
public class DM_ElementNodeDom extends DM_ElementNode
{
	static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

	static final String XSI_URI = "http://www.w3.org/2001/XMLSchema-instance";

	protected Element element;

	/**
	 * Bindings in scope at the parent; shared with the siblings, so this class only clones it and
	 * never declares into it.
	 */
	private final BidirectedEnvironment<String, String> env;

	/**
	 * Cached bindings of this element; null until namespaceBindings first runs or
	 * setNamespaceBindings sets them.
	 */
	private BidirectedEnvironment<String, String> bindings = null;

	/**
	 * Cached attribute wrappers, so repeated calls return the same objects.
	 */
	private Sequence attributes = null;

	public DM_ElementNodeDom( Element element, BidirectedEnvironment<String, String> env )
	{
		this.element = element;
		this.env = env;
	}

	protected Object identity()
	{
		return element;
	}

	/**
	 * Wraps DOM nodes; the wrappers get the given parent.
	 */
	static Sequence wrap( Node parent, NodeList nodes, BidirectedEnvironment<String, String> env )
	{
		// The private overload fills this sequence in place, and entity references recurse into
		// the same sequence.
		Sequence result = manager.newSequence();
		wrap( result, parent, nodes, env );
		return result;
	}

	/**
	 * The content of an entity reference counts as content of the parent.
	 */
	private static void wrap( Sequence result, Node parent, NodeList nodes, BidirectedEnvironment<String, String> env )
	{
		for( int i = 0; i < nodes.getLength(); i++ )
		{
			org.w3c.dom.Node node = nodes.item( i );
			DM_Node item = null;
			// For an entity reference item stays null and its children go straight into result
			// with the same parent, so &e; expanding to an element and a text gives two siblings
			// at this level. Other node kinds, such as attributes or document types, are skipped.
			if( node instanceof EntityReference )
				wrap( result, parent, node.getChildNodes(), env );
			else if( node instanceof Element )
				item = new DM_ElementNodeDom( (Element) node, env );
			else if( node instanceof Text )
				item = new DM_TextNodeDom( (Text) node );
			else if( node instanceof Comment )
				item = new DM_CommentNodeDom( (Comment) node );
			else if( node instanceof ProcessingInstruction )
				item = new DM_ProcessingInstructionNodeDom( (ProcessingInstruction) node );
			if( item != null )
			{
				// A freshly made wrapper has no parent yet, so setParent cannot throw here; the
				// catch only meets the checked exception.
				try {
					item.setParent( parent );
				} catch (AlreadySetException e) {
				}
				result.add( item );
			}
		}
	}

	static QName name( org.w3c.dom.Node node )
	{
		// Nodes built without namespace support have no local name, so the full node name becomes
		// the local part; otherwise a null prefix or namespace becomes an empty string.
		if( node.getLocalName() == null )
			return new QName( node.getNodeName() );
		String prefix = node.getPrefix() == null ? "" : node.getPrefix();
		String uri = node.getNamespaceURI() == null ? "" : node.getNamespaceURI();
		return new QName( uri, node.getLocalName(), prefix );
	}

	public QName nodeName()
	{
		return name( element );
	}

	/**
	 * The annotated type, else xdt:untyped.
	 */
	public QName typeName()
	{
		// Both an absent value (empty string) and null mean the element carries no Annotator type.
		String type = element.getAttributeNS( Annotator.NAMESPACE, Annotator.TYPE );
		// an element validated by the validate expression carries its type in the PSVI
		if( ( type == null || type.length() == 0 ) && element instanceof ElementPSVI && ( (ElementPSVI) element ).getTypeDefinition() != null )
		{
			XSTypeDefinition t = ( (ElementPSVI) element ).getTypeDefinition();
			// An anonymous type has no name of its own, so a name is built from the element
			// declaration instead.
			return new QName( t.getNamespace(), t.getAnonymous() ? Annotator.constructAnonymousElementTypeName( ( (ElementPSVI) element ).getElementDeclaration() ) : t.getName() );
		}
		if( type == null || type.length() == 0 )
			return CombineType.XDT_UNTYPED_NAME;
		return QName.valueOf( type );
	}

	public Boolean nilled()
	{
		// Only an xsi:nil value of exactly "true" makes the element nilled; any other value, or
		// none, gives false.
		return Boolean.valueOf( "true".equals( element.getAttributeNS( XSI_URI, "nil" ) ) );
	}

	/**
	 * The bindings in scope: those of the enclosing elements and the element's own declarations.
	 */
	public BidirectedEnvironment<String, String> namespaceBindings()
	{
		if( bindings == null )
		{
			// Cloned so that this element's declarations do not reach env, which its siblings
			// share.
			bindings = (BidirectedEnvironment<String, String>) env.clone();
			NamedNodeMap attrs = element.getAttributes();
			for( int i = 0; i < attrs.getLength(); i++ )
			{
				Attr attr = (Attr) attrs.item( i );
				if( XMLNS_URI.equals( attr.getNamespaceURI() ) )
				{
					// An xmlns:p attribute binds p, a plain xmlns attribute binds the default
					// namespace as the empty prefix; e.g. xmlns:a="u" declares a to u and
					// xmlns="v" declares "" to v.
					String prefix = "xmlns".equals( attr.getPrefix() ) ? attr.getLocalName() : "";
					bindings.declare( prefix, attr.getValue() );
				}
			}
		}
		return bindings;
	}

	public void setNamespaceBindings( BidirectedEnvironment<String, String> namespaceBindings )
	{
		// Replaces the cached bindings; attribute and child wrappers built after this call read
		// the new bindings.
		this.bindings = namespaceBindings;
	}

	public Sequence attributes()
	{
		if( attributes == null )
		{
			attributes = manager.newSequence();
			NamedNodeMap attrs = element.getAttributes();
			for( int i = 0; i < attrs.getLength(); i++ )
			{
				Attr attr = (Attr) attrs.item( i );
				// Namespace declarations and the Annotator's own attributes are left out, as is
				// any attribute whose name starts with xmlns even outside the xmlns namespace,
				// such as one parsed without namespace support.
				if( !XMLNS_URI.equals( attr.getNamespaceURI() ) && !Annotator.NAMESPACE.equals( attr.getNamespaceURI() )
						&& !attr.getName().startsWith( "xmlns" ) )
				{
					DM_Node item = new DM_AttributeNodeDom( attr, namespaceBindings() );
					try {
						item.setParent( this );
					} catch (AlreadySetException e) {
					}
					attributes.add( item );
				}
			}
		}
		return attributes;
	}

	public Sequence children()
	{
		// The inherited children field is only filled once; the wrapped children receive this
		// element's bindings, its own declarations included.
		if( children == null )
			children = wrap( this, element.getChildNodes(), namespaceBindings() );
		return children;
	}

	/**
	 * The parent given when the element was wrapped, else a new wrapper of the DOM parent.
	 */
	public Node parent()
	{
		Node result = super.parent();
		// The fresh parent wrapper gets the bindings declared on the grandparent and above as its
		// inherited environment. It is not cached, so each call builds a new but equal wrapper; a
		// DOM parent that is neither element nor document gives null.
		if( result == null && element.getParentNode() instanceof Element )
			result = new DM_ElementNodeDom( (Element) element.getParentNode(), declaredBindings( element.getParentNode().getParentNode() ) );
		else if( result == null && element.getParentNode() instanceof Document )
			result = new DM_DocumentNodeDom( null, (Document) element.getParentNode(), null );
		return result;
	}

	/**
	 * The bindings declared on the given element and its enclosing elements.
	 */
	private static BidirectedEnvironment<String, String> declaredBindings( org.w3c.dom.Node node )
	{
		// Recursion reaches the top first, so declarations of outer elements are made before those
		// of inner ones; a non-element ends it with the base environment.
		if( !( node instanceof Element ) )
			return manager.newNamespaceEnvironment();
		BidirectedEnvironment<String, String> result = declaredBindings( node.getParentNode() );
		NamedNodeMap attrs = node.getAttributes();
		for( int i = 0; i < attrs.getLength(); i++ )
		{
			Attr attr = (Attr) attrs.item( i );
			if( XMLNS_URI.equals( attr.getNamespaceURI() ) )
				result.declare( "xmlns".equals( attr.getPrefix() ) ? attr.getLocalName() : "", attr.getValue() );
		}
		return result;
	}
}

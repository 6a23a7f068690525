package de.fraunhofer.ipsi.ipsixq.datamodel;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.xpathDatatypes.TypeUtilities;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_AnyAtomicType;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_UntypedAtomic;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Node;
import de.fraunhofer.ipsi.xquery.datamodel.NodeRef;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.namespace.QName;

/**
 * Base of all nodes: parent, identity and document order. Nodes are equal only to themselves
 * (wrappers of a DOM node: to wrappers of the same DOM node, see identity()), and compareTo gives
 * 0 only for equal nodes.
 */
public abstract class DM_Node extends DM_Item implements Node
{
	protected static final DatamodelManager manager = XQIQueryHandlerFactory.getInstance().getDatamodelManager();

	/**
	 * Order of the trees among each other: the number a tree's root got when it was first
	 * compared.
	 */
	private static final Map<Object, Long> treeOrder = new WeakHashMap<Object, Long>();

	private static long treeCounter = 0;

	private Node parent = null;

	public Node parent()
	{
		return parent;
	}

	/**
	 * A node gets its parent once.
	 */
	public void setParent( Node parent ) throws AlreadySetException
	{
		if( this.parent != null && this.parent != parent )
			throw new AlreadySetException();
		this.parent = parent;
	}

	/**
	 * The object that makes up the identity of this node.
	 */
	protected Object identity()
	{
		return this;
	}

	@Override
	public boolean equals( Object o )
	{
		return (o instanceof DM_Node) && ((DM_Node) o).identity() == identity();
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode( identity() );
	}

	public String baseUri()
	{
		return parent() != null ? parent().baseUri() : null;
	}

	public QName nodeName()
	{
		return null;
	}

	public QName typeName()
	{
		return null;
	}

	public Sequence children()
	{
		return manager.emptySequence();
	}

	public Sequence attributes()
	{
		return manager.emptySequence();
	}

	public Sequence namespaceNodes()
	{
		return manager.emptySequence();
	}

	public BidirectedEnvironment<String, String> namespaceBindings()
	{
		return manager.newNamespaceEnvironment();
	}

	public String documentUri()
	{
		return "";
	}

	public Boolean isId()
	{
		return Boolean.FALSE;
	}

	public Boolean isIdrefs()
	{
		return Boolean.FALSE;
	}

	public Boolean nilled()
	{
		return Boolean.FALSE;
	}

	public Boolean isReferenced()
	{
		return Boolean.TRUE;
	}

	public Boolean isCopy()
	{
		return Boolean.FALSE;
	}

	public String unparsedEntityPublicId( String entityName )
	{
		return null;
	}

	public String unparsedEntitySystemId( String entityName )
	{
		return null;
	}

	public NodeRef getRef()
	{
		return null;
	}

	public Node root()
	{
		Node result = this;
		while( result.parent() != null )
		{
			result = result.parent();
		}
		return result;
	}

	/**
	 * A node is true.
	 */
	public boolean booleanValue()
	{
		return true;
	}

	/**
	 * Document order: an ancestor comes before its descendants, namespace nodes before
	 * attributes before children; nodes of different trees are ordered by their trees.
	 */
	public int compareTo( Object o )
	{
		Node other = (Node) o;
		if( equals( other ) )
			return 0;
		if( other instanceof DM_Node && identity() instanceof org.w3c.dom.Node
				&& ((DM_Node) other).identity() instanceof org.w3c.dom.Node )
		{
			// nodes of one DOM tree: the DOM knows their order
			short position = ((org.w3c.dom.Node) identity())
					.compareDocumentPosition( (org.w3c.dom.Node) ((DM_Node) other).identity() );
			if( (position & org.w3c.dom.Node.DOCUMENT_POSITION_DISCONNECTED) == 0 )
				return (position & org.w3c.dom.Node.DOCUMENT_POSITION_FOLLOWING) != 0 ? -1 : 1;
		}
		List<Node> path1 = path( this );
		List<Node> path2 = path( other );
		if( !path1.get( 0 ).equals( path2.get( 0 ) ) )
		{
			return Long.compare( order( path1.get( 0 ) ), order( path2.get( 0 ) ) );
		}
		int i = 1;
		while( i < path1.size() && i < path2.size() && path1.get( i ).equals( path2.get( i ) ) )
		{
			i++;
		}
		if( i == path1.size() )
			return -1;
		if( i == path2.size() )
			return 1;
		Node parentNode = path1.get( i - 1 );
		boolean namespace1 = isNamespace( path1.get( i ) );
		boolean namespace2 = isNamespace( path2.get( i ) );
		if( namespace1 || namespace2 )
		{
			// namespace nodes are made anew on each call: order them by their names
			if( namespace1 && namespace2 )
				return namespaceKey( path1.get( i ) ).compareTo( namespaceKey( path2.get( i ) ) );
			return namespace1 ? -1 : 1;
		}
		return Integer.compare( position( parentNode, path1.get( i ) ), position( parentNode, path2.get( i ) ) );
	}

	private static boolean isNamespace( Node node )
	{
		return node instanceof DM_Node && "namespace".equals( ((DM_Node) node).nodeKind() );
	}

	private static String namespaceKey( Node node )
	{
		QName name = ((DM_Node) node).nodeName();
		return name == null ? "" : name.toString();
	}

	/**
	 * The nodes from the root down to the given node.
	 */
	private static List<Node> path( Node node )
	{
		List<Node> result = new ArrayList<Node>();
		for( Node n = node; n != null; n = n.parent() )
		{
			result.add( 0, n );
		}
		return result;
	}

	private static int position( Node parentNode, Node child )
	{
		int offset = 0;
		Sequence[] axes = new Sequence[] { parentNode.namespaceNodes(), parentNode.attributes(), parentNode.children() };
		for( Sequence axis : axes )
		{
			int i = axis.indexOf( (Item) child );
			if( i >= 0 )
				return offset + i;
			offset += axis.size();
		}
		return offset;
	}

	private static synchronized long order( Node root )
	{
		Object key = (root instanceof DM_Node) ? ((DM_Node) root).identity() : root;
		Long result = treeOrder.get( key );
		if( result == null )
		{
			result = Long.valueOf( treeCounter++ );
			treeOrder.put( key, result );
		}
		return result.longValue();
	}

	/**
	 * The typed value of a node with the given string value and type annotation: the value cast
	 * to the annotated atomic type, or xdt:untypedAtomic for any other annotation.
	 */
	protected static Sequence typedValue( String value, QName typeName )
	{
		XDT_AnyAtomicType result = new XDT_UntypedAtomic( value );
		Class type = typeName == null ? null : TypeUtilities.getType( typeName );
		if( type != null && XDT_AnyAtomicType.class.isAssignableFrom( type ) )
		{
			try {
				result = result.castas( (Class<? extends XDT_AnyAtomicType>) type );
			} catch (Exception e) {
				// keeps the untyped value
			}
		}
		return manager.newAtomicValue( result );
	}

	public abstract String nodeKind();

	public abstract Sequence typedValue();
}

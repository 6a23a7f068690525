/*
 * Namespace node for one prefix-to-URI binding; its typed value is the URI as xs:string, and
 * toString() writes it as a namespace declaration.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel;

import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xquery.datamodel.NamespaceNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import javax.xml.namespace.QName;

/**
 * A namespace binding of an element: the prefix is the name (none for the default namespace),
 * the URI the value.
 */
public class DM_NamespaceNode extends DM_Node implements NamespaceNode
{
	private final String prefix;

	private final String uri;

	protected static final String kind = "namespace";

	protected DM_NamespaceNode( final String prefix, final String uri )
	{
		this.prefix = prefix;
		this.uri = uri;
	}

	public String nodeKind()
	{
		return kind;
	}

	public QName nodeName()
	{
		// The default namespace, with a null or empty prefix, has no name.
		return (prefix == null || prefix.length() == 0) ? null : new QName( prefix );
	}

	public String stringValue()
	{
		return uri;
	}

	public Sequence typedValue()
	{
		return manager.newAtomicValue( new XS_String( stringValue() ) );
	}

	public boolean deepEquals( final Sequence other )
	{
		// Compares the written declarations, so the prefix and the URI must both match.
		return (other instanceof NamespaceNode) && toString().equals( other.toString() );
	}

	@Override
	public Object clone()
	{
		return new DM_NamespaceNode( prefix, uri );
	}

	@Override
	public String toString()
	{
		// Example: prefix p with URI urn:x gives xmlns:p="urn:x"; an empty prefix gives
		// xmlns="urn:x".
		return ((prefix == null || prefix.length() == 0) ? "xmlns" : "xmlns:" + prefix) + "=\""
				+ DM_TextNode.escape( uri, true ) + "\"";
	}
}

/*
 * Attribute node held in memory with a fixed name, string value and type name; the typed value is
 * derived on demand from the string value and the type name, and toString() writes the node as
 * name="value".
 */
package de.fraunhofer.ipsi.ipsixq.datamodel;

import de.fraunhofer.ipsi.xquery.datamodel.AttributeNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import javax.xml.namespace.QName;

public class DM_AttributeNode extends DM_Node implements AttributeNode
{
	private final QName name;

	private final String value;

	private final QName type;

	protected static final String kind = "attribute";

	protected DM_AttributeNode( final QName name, final String value, final QName type )
	{
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String nodeKind()
	{
		return kind;
	}

	public QName nodeName()
	{
		return name;
	}

	public String stringValue()
	{
		return value;
	}

	public QName typeName()
	{
		return type;
	}

	public Sequence typedValue()
	{
		return typedValue( stringValue(), typeName() );
	}

	/**
	 * Only the name and the string value are compared, so two attributes that differ only in their
	 * type name are deep-equal.
	 */
	public boolean deepEquals( final Sequence other )
	{
		return (other instanceof AttributeNode) && nodeName().equals( ((AttributeNode) other).nodeName() )
				&& stringValue().equals( ((AttributeNode) other).stringValue() );
	}

	@Override
	public Object clone()
	{
		// Builds a new node from the same name, value and type name rather than copying this
		// object.
		return new DM_AttributeNode( nodeName(), stringValue(), typeName() );
	}

	/**
	 * name="value", the name with its prefix if it has one.
	 */
	@Override
	public String toString()
	{
		String prefix = nodeName().getPrefix();
		String name = (prefix == null || prefix.length() == 0) ? nodeName().getLocalPart() : prefix + ":" + nodeName().getLocalPart();
		return name + "=\"" + DM_TextNode.escape( stringValue(), true ) + "\"";
	}
}

/*
 * Represents a text node holding a fixed content string whose type annotation and typed value are
 * both xdt:untypedAtomic. escape turns text into markup-safe form, both for this node's toString
 * and, with the attribute flag, for a double-quoted attribute value.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel;

import de.fraunhofer.ipsi.xpathDatatypes.TypeUtilities;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_UntypedAtomic;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.datamodel.TextNode;

import javax.xml.namespace.QName;

public class DM_TextNode extends DM_Node implements TextNode
{
	private final String content;

	protected static final String kind = "text";

	protected DM_TextNode( final String content )
	{
		this.content = content;
	}

	public String nodeKind()
	{
		return kind;
	}

	public String stringValue()
	{
		return content;
	}

	public QName typeName()
	{
		return TypeUtilities.getName( XDT_UntypedAtomic.class );
	}

	public Sequence typedValue()
	{
		return manager.newAtomicValue( new XDT_UntypedAtomic( stringValue() ) );
	}

	public boolean deepEquals( final Sequence other )
	{
		// Only the string values are compared; parent and identity play no part.
		return (other instanceof TextNode) && stringValue().equals( ((TextNode) other).stringValue() );
	}

	@Override
	public Object clone()
	{
		return new DM_TextNode( stringValue() );
	}

	/**
	 * The content with &amp;, &lt; and &gt; escaped.
	 */
	@Override
	public String toString()
	{
		return escape( stringValue(), false );
	}

	/**
	 * Escapes markup characters; in attribute values also the double quote.
	 */
	static String escape( String s, boolean attribute )
	{
		// Characters are copied one by one, and only the markup characters are replaced by entity
		// references.
		StringBuffer result = new StringBuffer();
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			// For example, with attribute false the input a<b>"c becomes a&lt;b&gt;"c; with
			// attribute true it becomes a&lt;b>&quot;c, because > is kept as is and the double
			// quote is escaped instead.
			if( c == '&' )
				result.append( "&amp;" );
			else if( c == '<' )
				result.append( "&lt;" );
			else if( c == '>' && !attribute )
				result.append( "&gt;" );
			else if( c == '"' && attribute )
				result.append( "&quot;" );
			else
				result.append( c );
		}
		return result.toString();
	}
}

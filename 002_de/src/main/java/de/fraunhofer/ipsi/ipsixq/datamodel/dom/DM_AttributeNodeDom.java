/*
 * Wraps a DOM attribute as an attribute node whose name, value and type annotation are read once
 * at construction. Identity is the DOM Attr, so two wrappers of the same attribute are equal. The
 * type is looked up in a space-separated list that the owner element carries in the Annotator's
 * namespace, else it is xdt:untypedAtomic.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.dom;

import de.fraunhofer.ipsi.bridges.annotator.Annotator;
import de.fraunhofer.ipsi.ipsixq.datamodel.DM_AttributeNode;
import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.xpathDatatypes.TypeUtilities;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_UntypedAtomic;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Attribute node over a DOM attribute. Its type is the one the Annotator noted on the owner
 * element, else xdt:untypedAtomic.
 */
public class DM_AttributeNodeDom extends DM_AttributeNode
{
	private final Attr attr;

	public DM_AttributeNodeDom( Attr attr, BidirectedEnvironment<String, String> env )
	{
		super( DM_ElementNodeDom.name( attr ), attr.getValue(), type( attr ) );
		this.attr = attr;
	}

	protected Object identity()
	{
		return attr;
	}

	private static QName type( Attr attr )
	{
		Element owner = attr.getOwnerElement();
		String types = owner == null ? "" : owner.getAttributeNS( Annotator.NAMESPACE, Annotator.ATTRIBUTE_TYPES );
		QName name = DM_ElementNodeDom.name( attr );
		// Entries have the form name=type, with {uri} before the name when it has a namespace;
		// e.g. attribute a in namespace u gives the key {u}a=, and an entry {u}a=T yields
		// QName.valueOf("T"). Without an owner the list is empty, nothing matches and the untyped
		// name is returned.
		String key = (name.getNamespaceURI().length() == 0 ? "" : "{" + name.getNamespaceURI() + "}") + name.getLocalPart() + "=";
		for( String entry : types.split( " " ) )
		{
			if( entry.startsWith( key ) )
				return QName.valueOf( entry.substring( key.length() ) );
		}
		return TypeUtilities.getName( XDT_UntypedAtomic.class );
	}
}

package de.fraunhofer.ipsi.ipsixq.datamodel.dom;

import de.fraunhofer.ipsi.ipsixq.datamodel.DM_DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import org.w3c.dom.Document;

/**
 * Document node over a DOM document; the children are wrapped when first asked for.
 */
public class DM_DocumentNodeDom extends DM_DocumentNode
{
	protected Document doc;

	public DM_DocumentNodeDom( String baseUri, Document doc, String documentUri )
	{
		super( baseUri, documentUri );
		this.doc = doc;
	}

	protected Object identity()
	{
		return doc;
	}

	public Sequence children()
	{
		if( children == null )
			children = DM_ElementNodeDom.wrap( this, doc.getChildNodes(), manager.newNamespaceEnvironment() );
		return children;
	}

	public String stringValue()
	{
		children();
		return super.stringValue();
	}

	/**
	 * Another wrapper of the same document.
	 */
	public Object clone()
	{
		return new DM_DocumentNodeDom( baseUri(), doc, documentUri() );
	}
}

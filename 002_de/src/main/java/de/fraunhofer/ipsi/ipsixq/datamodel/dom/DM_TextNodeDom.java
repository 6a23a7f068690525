package de.fraunhofer.ipsi.ipsixq.datamodel.dom;

import de.fraunhofer.ipsi.ipsixq.datamodel.DM_TextNode;

import org.w3c.dom.Text;

/**
 * Text node over a DOM text (or CDATA section).
 */
public class DM_TextNodeDom extends DM_TextNode
{
	private final Text text;

	public DM_TextNodeDom( Text text )
	{
		super( text.getData() );
		this.text = text;
	}

	protected Object identity()
	{
		return text;
	}
}

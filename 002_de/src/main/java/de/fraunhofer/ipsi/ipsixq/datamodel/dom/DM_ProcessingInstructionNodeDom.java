/*
 * Wraps a DOM processing instruction: target and data are copied at construction, and identity is
 * the DOM node, so all wrappers of one instruction are equal and ordered by the DOM.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel.dom;

import de.fraunhofer.ipsi.ipsixq.datamodel.DM_ProcessingInstructionNode;

import org.w3c.dom.ProcessingInstruction;

/**
 * Processing instruction node over a DOM processing instruction.
 */
public class DM_ProcessingInstructionNodeDom extends DM_ProcessingInstructionNode
{
	private final ProcessingInstruction pi;

	public DM_ProcessingInstructionNodeDom( ProcessingInstruction pi )
	{
		super( pi.getTarget(), pi.getData() );
		this.pi = pi;
	}

	protected Object identity()
	{
		return pi;
	}
}

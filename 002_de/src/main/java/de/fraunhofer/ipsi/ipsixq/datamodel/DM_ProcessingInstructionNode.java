/*
 * Represents a processing-instruction node as a target name and a content string fixed at
 * construction. The string value is the content and the typed value an xs:string of it; deep
 * equality, cloning and the serialised form all read back through nodeName() and stringValue(),
 * while identity and document order come from DM_Node.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel;

import de.fraunhofer.ipsi.xpathDatatypes.XS_String;
import de.fraunhofer.ipsi.xquery.datamodel.ProcessingInstructionNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

import javax.xml.namespace.QName;

public class DM_ProcessingInstructionNode extends DM_Node implements ProcessingInstructionNode
{
	private final String target;

	private final String content;

	protected static final String kind = "processing-instruction";

	protected DM_ProcessingInstructionNode( final String target, final String content )
	{
		this.target = target;
		this.content = content;
	}

	public String nodeKind()
	{
		return kind;
	}

	public QName nodeName()
	{
		// A new QName with the target as local part and no namespace is built on every call, so
		// two calls give equal but not identical names.
		return new QName( target );
	}

	public String stringValue()
	{
		return content;
	}

	public Sequence typedValue()
	{
		return manager.newAtomicValue( new XS_String( stringValue() ) );
	}

	public boolean deepEquals( final Sequence other )
	{
		return (other instanceof ProcessingInstructionNode) && nodeName().equals( ((ProcessingInstructionNode) other).nodeName() )
				&& stringValue().equals( ((ProcessingInstructionNode) other).stringValue() );
	}

	@Override
	public Object clone()
	{
		// The clone has no parent and is a separate object, so under DM_Node.equals it is not
		// equal to this node.
		return new DM_ProcessingInstructionNode( nodeName().getLocalPart(), stringValue() );
	}

	@Override
	public String toString()
	{
		return "<?" + nodeName().getLocalPart() + " " + stringValue() + "?>";
	}
}

/*
 * Creates the in-memory data model items. Each factory method returns a new DM_ node built from
 * its arguments, newSequence returns a fresh SequenceImplRef, and one immutable empty sequence is
 * shared by every caller of emptySequence. Every new namespace environment already binds the xml
 * prefix.
 */
package de.fraunhofer.ipsi.ipsixq.datamodel;

import de.fraunhofer.ipsi.ipsixq.datamodel.sequence.SequenceImplDefault;
import de.fraunhofer.ipsi.ipsixq.datamodel.sequence.SequenceImplRef;
import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.util.BidirectedEnvironmentMap;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_AnyAtomicType;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.AtomicValue;
import de.fraunhofer.ipsi.xquery.datamodel.AttributeNode;
import de.fraunhofer.ipsi.xquery.datamodel.CommentNode;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.datamodel.DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.ElementNode;
import de.fraunhofer.ipsi.xquery.datamodel.NamespaceNode;
import de.fraunhofer.ipsi.xquery.datamodel.ProcessingInstructionNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.datamodel.TextNode;

import javax.xml.namespace.QName;

/**
 * Builds the in-memory items of the data model.
 */
public class DatamodelManagerDefault implements DatamodelManager
{
	/**
	 * A single instance is handed out by emptySequence to every caller, so it is marked immutable
	 * once when the class loads.
	 */
	private static final Sequence empty = new SequenceImplDefault();

	static
	{
		empty.setImmutable();
	}

	public AtomicValue newAtomicValue( XDT_AnyAtomicType value )
	{
		return new DM_AtomicValue( value );
	}

	public AttributeNode newAttributeNode( QName nodeName, String attrVal, QName attrType )
	{
		return new DM_AttributeNode( nodeName, attrVal, attrType );
	}

	public CommentNode newCommentNode( String contentString )
	{
		return new DM_CommentNode( contentString );
	}

	public DocumentNode newDocumentNode( String docUri, Sequence children )
	{
		return new DM_DocumentNode( docUri, children, docUri );
	}

	/**
	 * Every caller passes the attributes before the children.
	 */
	public ElementNode newElementNode( QName elementName, Sequence attributes, Sequence children, QName typeName,
			Boolean nilled, BidirectedEnvironment<String, String> namespaceBindings, StaticContext statcontext )
	{
		// Only base_uri is taken from the static context; a null context passes null as the
		// element's base URI.
		return new DM_ElementNode( elementName, attributes, children, typeName, nilled, namespaceBindings,
				statcontext == null ? null : statcontext.base_uri );
	}

	public NamespaceNode newNamespaceNode( String prefix, String namespaceName )
	{
		return new DM_NamespaceNode( prefix, namespaceName );
	}

	public ProcessingInstructionNode newProcessingInstructionNode( String piTarget, String piContent )
	{
		return new DM_ProcessingInstructionNode( piTarget, piContent );
	}

	public TextNode newTextNode( String contentString )
	{
		return new DM_TextNode( contentString );
	}

	public Sequence emptySequence()
	{
		return empty;
	}

	public Sequence newSequence()
	{
		// Unlike emptySequence, each call gives a separate sequence that the caller may fill.
		return new SequenceImplRef();
	}

	/**
	 * Knows the prefix xml.
	 */
	public BidirectedEnvironment<String, String> newNamespaceEnvironment()
	{
		// A fresh map is built on each call, so callers can declare further bindings without
		// affecting one another; xml is bound to its fixed namespace name.
		BidirectedEnvironment<String, String> result = new BidirectedEnvironmentMap<String, String>();
		result.declare( "xml", "http://www.w3.org/XML/1998/namespace" );
		return result;
	}
}

/*
 * Models the document-node() sequence type test as a tree node, fixing the kind to document and
 * optionally holding an element test that constrains the document element.
 */
package de.fraunhofer.ipsi.xquery.tree.types;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.OccurenceIndicatorEnum;
import de.fraunhofer.ipsi.xquery.enums.SequenceTypeEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryTypes;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * The test document-node(), optionally with an element test for the document element.
 */
public class XQueryDocumentTest extends XQuerySequenceType {

	/**
	 * null for document-node().
	 */
	private final XQueryElementTest elementTest;

	public XQueryDocumentTest(PositionInfo pos, XQueryElementTest elementTest, OccurenceIndicatorEnum occurence) {
		super(pos, SequenceTypeEnum.document, occurence);
		// A null element test stands for plain document-node(), so visitors check it before
		// reading the element's name or schema type.
		this.elementTest = elementTest;
	}

	public XQueryElementTest getElementTest() {
		return this.elementTest;
	}

	@Override
	public void acceptVisitor(VisitorXQueryTypes visitor) throws XQueryException {
		visitor.process(this);
	}
}

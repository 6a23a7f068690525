/*
 * Models an atomic sequence type named by a QName as a parse-tree node. The constructor always
 * sets the kind to atomic and passes the occurrence indicator to the superclass, where null means
 * exactly one.
 */
package de.fraunhofer.ipsi.xquery.tree.types;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.OccurenceIndicatorEnum;
import de.fraunhofer.ipsi.xquery.enums.SequenceTypeEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryTypes;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;

/**
 * An atomic type named by a QName, e.g. xs:integer?.
 */
public class XQueryAtomicType extends XQuerySequenceType {

	private final QNameExpr name;

	public XQueryAtomicType(PositionInfo pos, QNameExpr name, OccurenceIndicatorEnum occurence) {
		super(pos, SequenceTypeEnum.atomic, occurence);
		this.name = name;
	}

	public QNameExpr getName() {
		return this.name;
	}

	@Override
	public void acceptVisitor(VisitorXQueryTypes visitor) throws XQueryException {
		// Double dispatch picks the visitor overload for atomic types.
		visitor.process(this);
	}
}

package de.fraunhofer.ipsi.xquery.tree.types;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.OccurenceIndicatorEnum;
import de.fraunhofer.ipsi.xquery.enums.SequenceTypeEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryTypes;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;

/**
 * The tests attribute(name, type) and schema-attribute(name). The name is null for schema-attribute, whose
 * name is kept as schema type; it is * for attribute(*).
 */
public class XQueryAttributeTest extends XQuerySequenceType {

	private final QNameExpr name;
	private final QNameExpr schemaType;

	public XQueryAttributeTest(PositionInfo pos, SequenceTypeEnum kind, QNameExpr name, QNameExpr schemaType, OccurenceIndicatorEnum occurence) {
		super(pos, kind, occurence);
		this.name = name;
		this.schemaType = schemaType;
	}

	public QNameExpr getName() {
		return this.name;
	}

	public QNameExpr getSchemaType() {
		return this.schemaType;
	}

	@Override
	public void acceptVisitor(VisitorXQueryTypes visitor) throws XQueryException {
		visitor.process(this);
	}
}

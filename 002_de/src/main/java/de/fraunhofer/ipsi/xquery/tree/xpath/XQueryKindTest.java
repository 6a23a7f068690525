package de.fraunhofer.ipsi.xquery.tree.xpath;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpressionAbstract;
import de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType;

/**
 * KindTest.
 * Can be any kind of node, text node, comment, processing-instruction, attribute ( [AttibName [,Type]],
 * schema-attribute (AttibName), element ( [ElemName[,Type]] ), schema-elem(ElemName), document-node([ElemTest]).
 * The parsed part is the returned XQuerySequenceType
 *
 */

public class XQueryKindTest extends XQueryExpressionAbstract implements XQueryNodeTest {

	private final XQuerySequenceType type;
	
	public XQueryKindTest(XQuerySequenceType type) {
		// The position is taken from the parsed sequence type, so type must not be null or this
		// constructor throws.
		super(type.getPosition());
		this.type = type;
	}
	
	public XQuerySequenceType getType() {
		return this.type;
	}
	
	@Override
	public boolean isForwardStep() {
		// Kind tests always count as forward steps, whatever node kind they match.
		return true;	
	}

	@Override
	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}

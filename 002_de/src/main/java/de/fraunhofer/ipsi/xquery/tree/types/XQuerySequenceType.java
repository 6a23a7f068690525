package de.fraunhofer.ipsi.xquery.tree.types;

import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.OccurenceIndicatorEnum;
import de.fraunhofer.ipsi.xquery.enums.SequenceTypeEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryTypes;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * A sequence type of the query, e.g. item()*, node(), text(), comment() or empty-sequence().
 * The subclasses stand for atomic types and the tests with a name or content.
 */
public class XQuerySequenceType extends XQueryNodeAbstract {

	private final SequenceTypeEnum kind;
	/**
	 * null means exactly one.
	 */
	private final OccurenceIndicatorEnum occurence;
	/**
	 * Cached core type; it stays null until a visitor stores one through setCoreType.
	 */
	private Type coreType = null;

	public XQuerySequenceType(PositionInfo pos, SequenceTypeEnum kind, OccurenceIndicatorEnum occurence) {
		super(pos);
		this.kind = kind;
		this.occurence = occurence;
	}

	public SequenceTypeEnum getKind() {
		return this.kind;
	}

	public OccurenceIndicatorEnum getOccurence() {
		return this.occurence;
	}

	/**
	 * Lazy translation: the visitor runs only while nothing is cached.
	 */
	public Type getCoreType(VisitorXQueryTypes visitor) throws XQueryException {
		if (this.coreType == null) acceptVisitor(visitor);
		return this.coreType;
	}

	public void setCoreType(Type coreType) {
		this.coreType = coreType;
	}

	public void acceptVisitor(VisitorXQueryTypes visitor) throws XQueryException {
		visitor.process(this);
	}
}

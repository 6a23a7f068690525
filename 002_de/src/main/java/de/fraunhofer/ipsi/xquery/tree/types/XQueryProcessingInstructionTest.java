/*
 * Models the processing-instruction() sequence type test, fixing the kind to
 * processing_instruction and keeping an optional target name that visitors read through getTarget.
 */
package de.fraunhofer.ipsi.xquery.tree.types;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.OccurenceIndicatorEnum;
import de.fraunhofer.ipsi.xquery.enums.SequenceTypeEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryTypes;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * The test processing-instruction(), optionally with a target.
 */
public class XQueryProcessingInstructionTest extends XQuerySequenceType {

	/**
	 * null when no target is given.
	 */
	private final String target;

	public XQueryProcessingInstructionTest(PositionInfo pos, String target, OccurenceIndicatorEnum occurence) {
		super(pos, SequenceTypeEnum.processing_instruction, occurence);
		// A null target gives the plain processing-instruction() test; the occurrence indicator
		// goes to the superclass, where null means exactly one.
		this.target = target;
	}

	public String getTarget() {
		return this.target;
	}

	@Override
	public void acceptVisitor(VisitorXQueryTypes visitor) throws XQueryException {
		visitor.process(this);
	}
}

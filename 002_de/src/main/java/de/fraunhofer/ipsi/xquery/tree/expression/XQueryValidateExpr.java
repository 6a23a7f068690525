/*
 * Node for a validate expression: the list of expressions to validate and the validation mode to
 * apply. The visitor reached through acceptVisitor reads both through the getters.
 */
package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.ValidationModeEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryExpression;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

import java.util.List;

public class XQueryValidateExpr extends XQueryExpressionAbstract {
	/**
	 * The caller's list is stored and returned as is, so changes made to it elsewhere remain
	 * visible here.
	 */
	private final List<XQueryExpression> expression;
	private final ValidationModeEnum validationMode;

	public XQueryValidateExpr(PositionInfo pos, List<XQueryExpression> expr) {
		// When no mode is given, the node uses ValidationModeEnum.strict.
		this(pos, expr, ValidationModeEnum.strict);
	}

	public XQueryValidateExpr(PositionInfo pos, List<XQueryExpression> expr, ValidationModeEnum validationMode) {
		super(pos);
		expression = expr;
		this.validationMode = validationMode;
	}

	public List<XQueryExpression> getExpression() {
		return expression;
	}

	public ValidationModeEnum getValidationMode() {
		return validationMode;
	}

	public void acceptVisitor(VisitorXQueryExpression visitor) throws XQueryException {
		visitor.process(this);
	}
}

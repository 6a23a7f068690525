package de.fraunhofer.ipsi.xquery.tree.expression;

import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryVariable;
import de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * This class is representation for a case branch for a typeswitch.
 * It contains the {@link XQuerySequenceType}, to check, if the
 * given expression matches the type. If this is true,
 * the expression is evaluated as a result of the
 * {@link XQueryTypeswitch}.
 * 
 *
 * @see de.fraunhofer.ipsi.xquery.tree.expression.XQueryTypeswitch
 */
public class XQueryCaseClause extends XQueryNodeAbstract {
    private final XQueryExpression expression;
    private final XQuerySequenceType datatype;
    private final XQueryVariable variable;
    
    /**
     * The variable is the one bound to the matching value inside this branch.
     */
    public XQueryCaseClause(PositionInfo pos, XQuerySequenceType datatype, 
            XQueryExpression expression, XQueryVariable variable) {
        super(pos);
        this.expression = expression;
        this.datatype = datatype;
        this.variable = variable;
    }
    
    public XQueryCaseClause(PositionInfo pos, XQuerySequenceType datatype, 
            XQueryExpression expression) {
        // A case branch without a variable; hasVariable() then returns false and getVariable()
        // returns null.
        this(pos, datatype, expression, null);
    }
    
    public XQueryExpression getExpression(){
        return expression;
    }
    
    public XQuerySequenceType getDatatype(){
        return datatype;
    }
    
    /**
     * checks if this clause has a variable.
     * @return true: a variable is present
     *         false: no variable
     */
	public boolean hasVariable() {
		if(variable != null) return true;
		return false;
	}
	
    /**
     * Returns the variable.
     * @return variable
     */
    public XQueryVariable getVariable() {		
		return variable;
	}
}

/*
 * Node test that matches by a qualified-name expression; it can be visited, cloned and compared,
 * and two tests are equal when their names are equal.
 */
package de.fraunhofer.ipsi.ipsixq.coretree.xpath;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;

public class CoreNameTest extends CoreExpressionAbstract implements
		CoreNodeTest {

	private final QNameExpr name;

	public CoreNameTest(XQueryExpression application, QNameExpr name) {
		super(application);
		this.name = name;
	}
	
	public QNameExpr getName() {
		return name;
	}	
	
	public void acceptVisitor(VisitorCore visitor) throws XQueryException {		
		visitor.process(this);
	}
	
    public Object clone() {
        // The copy shares the same name object, which the final field never replaces.
        CoreExpressionAbstract result = new CoreNameTest(
                this.getXQueryExpression(), this.getName());
        this.clone(result);
        return result;
    }    
	
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof CoreNameTest) {
            CoreNameTest o = (CoreNameTest) obj;
            // Equality is delegated to the name expressions and ignores the source expression, so
            // their rules decide which tests count as equal.
            if (this.getName().equals(o.getName())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A wildcard name equals every name it matches, so all name tests share one hash code.
     */
    public int hashCode() {
        return CoreNameTest.class.hashCode();
    }
}

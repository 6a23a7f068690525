/*
 * Represents one axis step of the core expression tree as an axis kind plus a node test, with a
 * replaceable name for the dot variable. Visitors reach it through acceptVisitor, and clone,
 * equals and hashCode copy and compare steps by value.
 */
package de.fraunhofer.ipsi.ipsixq.coretree.xpath;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.AxisEnum;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import javax.xml.namespace.QName;

/**
 * Ein Achsenschritt, bestehend aus einer Achse und einem Knotentest.
 */
public class CoreAxisStep extends CoreExpressionAbstract implements CoreStepExpr  {

	private final AxisEnum kind;

	private final CoreNodeTest nodeTest;

	/**
	 * Defaults to the name dot in a fixed namespace. It is not final, so setDotVar can rename it,
	 * and equals compares it, so two steps that differ only here are unequal.
	 */
	private QName dotVar = new QName(
			"http://www.w3.org/TR/xquery-semantics", "dot");

	public CoreAxisStep(XQueryExpression application, AxisEnum kind,
			CoreNodeTest nodeTest) {
		super(application);
		this.kind = kind;
		this.nodeTest = nodeTest;
	}
	
	public AxisEnum getKind() {
		return kind;
	}
	
	public CoreNodeTest getNodeTest() {
		return nodeTest;
	}
	
	public QName getDotVar() {
		return dotVar;
	}
	
	public void setDotVar(QName dotVar) {
		this.dotVar = dotVar;
	}
	
	public void acceptVisitor(VisitorCore visitor) throws XQueryException {
		visitor.process(this);
	}
	
	public Object clone() {
	    // The node test is cloned while the source expression is shared. The dot variable is
	    // copied after construction because the constructor does not take it.
	    CoreAxisStep result =  new CoreAxisStep(this.getXQueryExpression(),
	            this.getKind(), (CoreNodeTest) this.getNodeTest().clone());
	    result.setDotVar(dotVar);
	    this.clone(result);
	    return result;
	}

    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof CoreAxisStep) {
            CoreAxisStep o = (CoreAxisStep) obj;
            if (this.getKind() == o.getKind() 
                    && this.getNodeTest().equals(o.getNodeTest())
                    && this.getDotVar().equals(o.getDotVar())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Hashes the kind and the dot variable; the node test is left out because its own hash code
     * may not agree with its equals.
     */
    public int hashCode() {
        int h = (this.getKind() == null) ? 0 : this.getKind().hashCode();
        return 31 * h + ((this.getDotVar() == null) ? 0 : this.getDotVar().hashCode());
    }
	
}

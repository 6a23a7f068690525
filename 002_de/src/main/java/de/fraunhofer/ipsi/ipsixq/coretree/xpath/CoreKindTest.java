/*
 * Node test that matches by a datatype, holding that type and the source expression; equality and
 * hashing both depend on the type alone.
 */
package de.fraunhofer.ipsi.ipsixq.coretree.xpath;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpressionAbstract;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCore;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

public class CoreKindTest extends CoreExpressionAbstract implements CoreNodeTest {

	private Type type;

	public CoreKindTest(XQueryExpression application, Type type) {
		super(application);
		this.type = type;		
	}

	public Type getType() {
		return type;
	}
	public void acceptVisitor(VisitorCore visitor) throws XQueryException {
		visitor.process(this);
	}	
    public Object clone() {
        // The type object is shared with the copy rather than cloned, and the copy is then handed
        // to the inherited clone(result) overload.
        CoreExpressionAbstract result = new CoreKindTest(
                this.getXQueryExpression(), this.getType());
        this.clone(result);
        return result;
    }
    
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof CoreKindTest) {
            CoreKindTest o = (CoreKindTest) obj;
            // The source expression is ignored, so kind tests built from different places are
            // equal when their types are equal.
            if (this.getType().equals(o.getType())) {
                result = true;
            }
        }
        return result;
    }

    public int hashCode() {
        return this.getType().hashCode();
    }
}

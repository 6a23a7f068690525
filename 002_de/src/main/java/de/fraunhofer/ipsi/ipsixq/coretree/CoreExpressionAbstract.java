/*
 * Base for core tree nodes that keeps what visitors produce: the inferred type, the last
 * evaluation result, the transformed node and the names of the variables the node depends on.
 * inferType, evaluate and transform each call acceptVisitor and then read back the field the
 * visitor is expected to fill through the matching setter. toString and hashCode both render the
 * node with a pretty-print visitor.
 */
package de.fraunhofer.ipsi.ipsixq.coretree;

import de.fraunhofer.ipsi.ipsixq.api.ResultHandler;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.tree.expression.XQueryExpression;

import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

public abstract class CoreExpressionAbstract implements CoreExpression {

	public CoreExpressionAbstract(XQueryExpression n) {
		node = n;
	}

	@Override
	public XQueryExpression getXQueryExpression() {
		return node;
	}

	@Override
	public Type getResultType() {
		return this.datatype;
	}

	@Override
	public Sequence getEvalResult() {
		return this.evalResult;
	}

	@Override
	public CoreExpression getTransformed() {
		return this.transformed;
	}

	@Override
	public Type inferType(VisitorCore visitor) throws XQueryException {
		// The type is cached. A visit happens only while it is null, so if the visitor never calls
		// setDatatype, this call returns null and the next one visits again.
		if (this.datatype == null) {
			this.acceptVisitor(visitor);
		}
		return this.datatype;
	}

	@Override
	public void setDatatype(Type datatype) {
		this.datatype = datatype;
	}

	@Override
	public Sequence evaluate(VisitorCore visitor) throws XQueryException {
		this.acceptVisitor(visitor);
		Sequence result = this.evalResult;
		// The result is cleared after being read so the node does not hold the sequence, and a
		// later evaluate cannot return a stale result when the visitor sets none.
		this.evalResult = null;
		return result;
	}

	protected void setEvalResult(Sequence result) {
		this.evalResult = result;
	}

	@Override
	public void getEvalEvent(ResultHandler handler) throws XQueryException {
	}

	@Override
	public CoreExpression transform(VisitorCore visitor) throws XQueryException {
		this.acceptVisitor(visitor);
		return this.transformed;
	}

	@Override
	public void setTransformed(CoreExpression node) {
		this.transformed = node;
	}

	protected Set<QName> getVarDepends() {
		return Collections.unmodifiableSet(this.varDepends);
	}

	protected void addVarDepend(QName var) {
		this.varDepends.add(var);
	}

	protected void addVarDepends(Set<QName> var) {
		this.varDepends.addAll(var);
	}

	protected void addVarDepends(List<CoreExpression> exprs) {
		Iterator<CoreExpression> iter = exprs.iterator();
		while (iter.hasNext()) {
			CoreExpression e = iter.next();
			// Adds each child's dependencies to this node's set. A child not derived from this
			// class throws ClassCastException.
			this.addVarDepends(((CoreExpressionAbstract) e).getVarDepends());
		}
	}

	protected boolean dependsOn(QName var) {
		return this.varDepends.contains(var);
	}

	protected void clone(CoreExpressionAbstract newNode) {
		newNode.setDatatype(this.datatype);
		// The copy shares this set object rather than getting its own, so a dependency added to
		// either node shows in both. evalResult and transformed are not copied.
		newNode.varDepends = this.varDepends;
	}

	@Override
	public abstract Object clone();

	@Override
	public int hashCode() {
		// Nodes that print the same hash the same. Each call runs a full pretty-print visit.
		return this.toString().hashCode();
	}

	@Override
	public String toString() {
		StringWriter writer = new StringWriter();
		try {
			this.acceptVisitor(new VisitorCorePrettyPrint(writer));
		} catch (XQueryException e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	private final XQueryExpression node;
	private Type datatype;
	private Sequence evalResult;
	private CoreExpression transformed;
	private Set<QName> varDepends = new HashSet<QName>();

}

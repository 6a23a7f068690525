package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.tree.primary.XQueryVariable;
import de.fraunhofer.ipsi.xquery.tree.types.XQuerySequenceType;
import de.fraunhofer.ipsi.xquery.util.PositionInfoImpl;

/**
 * Class for function parameters.
 * 
 * Used in {@link XQueryFunctionDecl}.
 * 
 */
public class XQueryParameter extends XQueryNodeAbstract {

	/**
	 * Variable of the parameter.
	 */
	private final XQueryVariable var;

	/**
	 * Datatype of the parameter.
	 */
	private final XQuerySequenceType datatype;

	/**
	 * Creates instance of a {@link XQueryParameter}.
	 * 
	 * @param var
	 * @param type
	 */
	public XQueryParameter(XQueryVariable var, XQuerySequenceType type) {
		// The position spans from the variable to the type, or covers the variable alone when no
		// type is given.
		super(new PositionInfoImpl(var.getPosition(), type == null ? var.getPosition() : type.getPosition()));

		this.var = var;
		this.datatype = type;
	}

	/**
	 * Return the variable of the parameter.
	 * 
	 * @return
	 */
	public XQueryVariable getVariable() {
		return this.var;
	}

	/**
	 * Return the datatype of the parameter.
	 * 
	 * @return
	 */
	public XQuerySequenceType getDatatype() {
		return this.datatype;
	}

	

}

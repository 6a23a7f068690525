package de.fraunhofer.ipsi.xquery.context;

import de.fraunhofer.ipsi.ipsixq.functionsAndOperators.BuiltinFunction;
import de.fraunhofer.ipsi.ipsixq.functionsAndOperators.OverloadedFunction;
import de.fraunhofer.ipsi.util.Environment;
import de.fraunhofer.ipsi.util.EnvironmentMap;
import de.fraunhofer.ipsi.util.EnvironmentMultiMap;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;
import de.fraunhofer.ipsi.xquery.functions.FunctionDefinition;

import javax.xml.namespace.QName;

/**
 * The dynamic context of a query: the definitions of the functions and the values of the
 * variables. A new context knows the built-in functions.
 */
public class EvaluationContext {

	public Environment<FunctionDeclaration, FunctionDefinition> funcDefn = new EnvironmentMap<FunctionDeclaration, FunctionDefinition>();

	/**
	 * Values of the variables: a Sequence, a position (Integer) or a let clause not yet evaluated.
	 * An inner binding of a name shadows the outer one until it is removed again.
	 */
	public Environment<QName, Object> varValue = new EnvironmentMultiMap<QName, Object>();

	public EvaluationContext() {
		OverloadedFunction.initDynamicContext(this);
		BuiltinFunction.initDynamicContext(this);
	}
}

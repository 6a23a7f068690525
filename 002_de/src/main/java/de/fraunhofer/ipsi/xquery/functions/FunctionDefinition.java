/*
 * Single-method contract for callable functions: evaluate gets one Sequence per argument plus the
 * static and dynamic contexts, and returns the result sequence or throws FunctionException.
 */
package de.fraunhofer.ipsi.xquery.functions;

import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

/**
 * Interface for the (internal and external) functions 
 */
public interface FunctionDefinition {

	public Sequence evaluate(Sequence[] params, StaticContext sEnv, EvaluationContext dEnv) throws FunctionException;	
}

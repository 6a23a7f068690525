/*
 * Walks a main or library module's prolog and fills an EvaluationContext with runtime values.
 * Function declarations are bound to UserDefinedFunction wrappers, variable initializers are
 * mapped to core expressions and evaluated, and external variables must already hold a value in
 * the context. Each imported module is first initialized in its own fresh EvaluationContext, then
 * its functions and variables are copied into this one. Declarations are stamped with the context
 * they were bound in, which a function call later evaluates against; prolog settings such as
 * namespaces, collation or ordering are ignored here.
 */
package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.ipsixq.coretree.CoreExpression;
import de.fraunhofer.ipsi.ipsixq.coretree.VisitorCoreEvaluate;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.util.Environment;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.NamespaceConstants;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.enums.NamespaceEnum;
import de.fraunhofer.ipsi.xquery.errors.TypeError;
import de.fraunhofer.ipsi.xquery.functions.ExternalFunctions;
import de.fraunhofer.ipsi.xquery.functions.FunctionDefinition;
import de.fraunhofer.ipsi.xquery.functions.FunctionException;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryBaseURIDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryConstructionDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryCopyNamespacesDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryDefaultCollationDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryDefaultNamespaceDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryDefaultOrderingDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryEmptyOrderDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryFunctionDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryModuleDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryModuleImport;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryNamespaceDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryOptionDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryParameter;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryProlog;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryPrologDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQuerySchemaImport;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryVarDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryVersionDecl;
import de.fraunhofer.ipsi.xquery.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * This class initiate a dynamic context for use with all functions, variables 
 * and modules
 */
public class VisitorXQueryInitDynamicContext 
								implements VisitorXQueryModulesAndProlog, NamespaceConstants {

	/**
	 * Shared by every declaration this visitor processes, so user functions and variable
	 * initializers all run against this one context.
	 */
	private final EvaluationContext context;
	
	/**
	 * Creates a new instance of the class 
	 * @param context dynamic context
	 */
	public VisitorXQueryInitDynamicContext(final EvaluationContext context){
		this.context = context;
	}
	
	public void process(final XQuery op) throws XQueryException {
		op.getProlog().acceptVisitor(this);
	}
	
	/**
	 * A library module is handled like a main query: only its prolog holds runtime state.
	 */
	public void process(final XQueryLibraryModule op) throws XQueryException {
			op.getProlog().acceptVisitor(this);
	}

	public void process(final XQueryProlog op) throws XQueryException {
		// Imports come first, so variable initializers can use imported variables and functions.
		// This prolog's own functions come before the variables, so initializers can call any of
		// them, wherever they are declared.
		for (XQueryPrologDecl node: op.getModuleImports()){
			node.acceptVisitor(this);
		}
		for (XQueryPrologDecl node: op.getFunctionDefns()){
			node.acceptVisitor(this);
		}
		for (XQueryPrologDecl node: op.getVarDefns()){
			node.acceptVisitor(this);
		}
	}
	
	public void process(final XQueryModuleDecl node){}
	
	public void process(final XQueryVersionDecl node){}
	
	public void process(final XQueryBaseURIDecl op){}
	
	public void process(final XQueryConstructionDecl op){}
	
	public void process(final XQueryDefaultCollationDecl op){}
	
	public void process(final XQueryDefaultNamespaceDecl op){}
	
	public void process(final XQueryDefaultOrderingDecl op){}
	
	public void process(final XQuerySchemaImport op){}
	
	public void process(final XQueryModuleImport op) throws XQueryException{
		// Each import runs the full initialization of its module again, so importing one module
		// twice evaluates its variable initializers twice.
		final XQueryLibraryModule module = op.getModule();
		//create a new independent dynamic context
		module.acceptVisitor(new VisitorXQueryInitDynamicContext(new EvaluationContext()));
		
		// The recursive pass stamped each of these declarations with the module's own context, so
		// each function is fetched from there under its signature and redeclared here under the
		// same one.
		for (XQueryFunctionDecl func: module.getProlog().getFunctionDefns()){
			context.funcDefn.declare(func.getFunctionSignature(), 
					func.getDynamicContext().funcDefn.lookup(func.getFunctionSignature()));
		}
		// Variable values were computed in the module's context and are copied as they are, so
		// imported initializers do not run again in this context.
		for (XQueryVarDecl var: module.getProlog().getVarDefns()){
			((Environment)context.varValue).declare(var.getSignature().getQName(),var.getDynamicContext().varValue.lookup(var.getSignature().getQName()));
		}
	}
	
	public void process(final XQueryNamespaceDecl op){}
	
	public void process(final XQueryFunctionDecl op){
		// Only a wrapper is created here; the body is not mapped or evaluated until the first
		// call.
		this.context.funcDefn.declare(op.getFunctionSignature(), new UserDefinedFunction(op));
		op.setDynamicContext(context);
	}
	
	public void process(final XQueryVarDecl op) throws XQueryException{
		Sequence result = null;
		// With an initializer, the expression is mapped using the declaration's static context and
		// evaluated against this context, so it sees imported values, all functions of this prolog
		// and variables declared before it.
		if (op.getExpression() != null){
			final CoreExpression e = op.getExpression().getCoreExpression(
					new VisitorXQueryMappingToCore(op.getStaticContext()));
			result = e.evaluate(new VisitorCoreEvaluate(context,op.getStaticContext()));
		} else {
			//external variable
			result = (Sequence)context.varValue.lookup(op.getSignature().getQName());
			// An external variable must be placed into the context before this visitor runs;
			// otherwise initialization stops at the declaration's position.
			if (result == null){
				throw new XQueryException(op.getPosition(),"External variable not found: "+op.getVariable());
			}
		}
		if (op.getDatatype() != null){
			// The declared type is read from the static context under the variable's QName, so
			// static processing must already have registered it there.
			final Type type = op.getStaticContext().varType.lookup(op.getSignature().getQName());
			//check if variable value matches the declared type
			if (!type.matches(result, op.getStaticContext())){
				throw new XQueryException(op.getPosition(),TypeError.UNEXPECTED_TYPE,
							new String[]{result.toString(),type.toString()});
			}
		}
		// For an external variable this declares again, under the same name, the value just found.
		context.varValue.declare(op.getSignature().getQName(),result);
		op.setDynamicContext(context);
	}
	
	/**
	 * Representation for a user-defined function
	 */
	private class UserDefinedFunction implements FunctionDefinition {

		/**
		 * Supplies the static and dynamic contexts that replace the ones handed to evaluate by the
		 * caller.
		 */
		private final XQueryFunctionDecl func;
		/**
		 * Both caches are filled on the first call of a function with a body and reused after
		 * that, so mapping and name expansion happen once per function.
		 */
		private List<CoreExpression> coreBody;
		private List<QName> parNames;
		
		UserDefinedFunction(final XQueryFunctionDecl func){
			this.func = func;
		}
		
		public Sequence evaluate(final Sequence[] values, StaticContext sEnv, EvaluationContext dEnv) throws FunctionException {
			Sequence result = null;
			sEnv = this.func.getStaticContext();
			dEnv = this.func.getDynamicContext();
			if (this.func.getFunctionBody() != null){
				try {
					// Parameter names are expanded in the variable namespace of the declaration's
					// static context.
					if (parNames == null){
						parNames = new ArrayList<QName>();
						for (XQueryParameter par: this.func.getParams()){
							parNames.add(UtilityFunctions.expand(par.getVariable().getName(), par.getPosition(), 
									sEnv, NamespaceEnum.variable));
						}
					}
					//set the function parameters values 
					for (int i=0;i<parNames.size();i++){
						// Binds by position into the declaring prolog's context, the same one that
						// holds its global variables: for f($a, $b), $a gets values[0] and $b gets
						// values[1], so values needs at least as many entries as there are
						// parameters.
						dEnv.varValue.declare(parNames.get(i),values[i]);
					}
					if (coreBody == null){
						coreBody = new VisitorXQueryMappingToCore(sEnv).process(this.func.getFunctionBody());
					}
					// The body is evaluated against the declaration's contexts, so it sees the
					// bindings just made.
					result = new VisitorCoreEvaluate(dEnv,sEnv).process(coreBody);
				} catch (XQueryException e) {
					e.printStackTrace();
					// Only the message goes on; the caller receives a FunctionException with the
					// XQueryException's text.
					throw new FunctionException(e.getMessage());
				}
				//unset the function parameters values
				for (QName parName:parNames){
					// Each parameter name bound above is removed once the body has produced its
					// result.
					dEnv.varValue.remove(parName);
				}
			} else {
				// A declaration without a body goes to the ExternalFunctions entry registered
				// under its signature's name, and receives the declaration's contexts rather than
				// the caller's.
				final FunctionDefinition fd = ExternalFunctions.getInstance().lookup(func.getFunctionSignature().getName());
				result = fd.evaluate(values, sEnv, dEnv);
			}
			return result;
		}
	}
	
	/**
	 * Option, copy-namespaces and empty-order declarations add nothing to the dynamic context.
	 */
	public void process(final XQueryOptionDecl node) throws XQueryException {}
	
	public void process(final XQueryCopyNamespacesDecl node) throws XQueryException {}
	
	public void process(final XQueryEmptyOrderDecl node) throws XQueryException {}
}

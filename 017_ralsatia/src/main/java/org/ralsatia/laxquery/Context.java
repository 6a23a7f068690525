package org.ralsatia.laxquery;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.ralsatia.laxquery.functions.CountFunction;
import org.ralsatia.laxquery.functions.DistinctValuesFunction;
import org.ralsatia.laxquery.functions.EmptyFunction;
import org.ralsatia.laxquery.functions.NotFunction;

/** The XPath current state and eventual context. */
public class Context {
    /** Name of the namespace for functions. */
    final static String fnNamespace = "-fn: Namespace-";

    /** A set of variables and objects currently in use. */
    private Map _variables;

    /** The functions available. */
    private Map _functions;

    /**
     * Creates a new empty context. Functions will still be available.
     */
    public Context() {
	// Each context starts with the standard functions registered.
	_variables = new HashMap();
	_functions = new HashMap();
	addStandardFunctions();
    }

    /**
     * Creates a new context. The documents are no longer used.
     * @param documents The named documents (unused).
     * @param variables The named variables.
     */
    public Context(final Map documents, final Map variables) {
	// The variables are copied, so later bindings do not change the caller's map; documents is
	// ignored.
	_variables = new HashMap(variables);
	_functions = new HashMap();
	addStandardFunctions();
    }

    /**
     * Creates a new context. This context has all its variables the same as
     * the original, except for an added new one.
     * @param copy The context to copy.
     * @param newVariable The new variable to bind.
     * @param newValue The variable's value.
     */
    Context(final Context copy, final QName newVariable, 
	    final Object newValue) {
	// Variables are copied, but the function map is shared with copy, so a function registered on
	// either context is seen by both.
	_variables = new HashMap(copy._variables);
	_functions = copy._functions;
	bindVariable(newVariable, newValue);
	// The shared map already holds the standard functions, so they are registered only when it is
	// empty, leaving entries under the same names in place.
	if (_functions.isEmpty()) {
	    addStandardFunctions();
	}
    }

    /** Instantiates the set of standard functions. */
    private void addStandardFunctions() {
	// QName equality ignores the prefix, so lookups must use exactly this namespace string; the
	// "fn" prefix alone does not match.
	registerFunction(new QName(fnNamespace, "count", "fn"),
			 new CountFunction());
	registerFunction(new QName(fnNamespace, "distinct-values", "fn"),
			 new DistinctValuesFunction());
	registerFunction(new QName(fnNamespace, "empty", "fn"),
			 new EmptyFunction());
	registerFunction(new QName(fnNamespace, "not", "fn"),
			 new NotFunction());
    }

    /**
     * Binds a variable to a value
     * @param name The variable name.
     * @param node The variable's value.
     */
    public void bindVariable(final QName name, final Object node) {
	// Binding an existing name replaces its earlier value.
	_variables.put(name, node);
    }

    /**
     * Returns a function with the name specified.
     * @param functionName The name of the function available.
     * @return The corresponding function, or null if none is available.
     */
    public Function getFunction(final QName functionName) {
	return (Function) _functions.get(functionName);
    }

    /**
     * Returns the value of the variable requested
     * @param name The name of the variable requested.
     * @return An InfoSet tree node.
     * @exception XPathException if the named node is not bound.
     */
    public Object getVariable(final QName name) throws XPathException {
	// A variable bound to null counts as unbound, because the map also returns null for a missing
	// key.
	Object node = _variables.get(name);
	if (node == null) {
	    throw new XPathException("Variable of namespace '"
				     + name.getNamespaceURI() 
				     + "' and local name '" + name.getLocalPart()
				     + "' is not bound");
	}
	return node;
    }

    /**
     * Adds a new function to be used at this point. The function will apply to
     * all following sections of the path.
     * @param functionName The name of the function to add.
     * @param function The function itself.
     */
    public void registerFunction(final QName functionName, 
				 final Function function) {
	_functions.put(functionName, function);
    }
}

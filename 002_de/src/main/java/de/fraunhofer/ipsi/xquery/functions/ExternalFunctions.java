/*
 * Process-wide registry from a function QName to the FunctionDefinition that evaluates it, created
 * on the first getInstance call; lookup returns null for a name never registered.
 */
package de.fraunhofer.ipsi.xquery.functions;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class ExternalFunctions {
	
	private static ExternalFunctions functions = null;
	private final Map<QName,FunctionDefinition> map;
	
	public static final ExternalFunctions getInstance(){
		if (functions == null) functions = new ExternalFunctions();
		return functions;
	}
	
	private ExternalFunctions(){
		this.map = new HashMap<QName,FunctionDefinition>();
	}
	
	public final void registerExternalFunction(QName name, FunctionDefinition func){
		// Registering under an equal QName again replaces the earlier definition.
		map.put(name,func);
	}
	
	public final FunctionDefinition lookup(QName name){
		return map.get(name);
	}
}

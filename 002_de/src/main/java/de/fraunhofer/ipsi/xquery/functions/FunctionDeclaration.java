/*
 * Holds a function's QName, parameter types and return type as given to the constructor, and
 * renders them as a readable signature string.
 */
package de.fraunhofer.ipsi.xquery.functions;

import de.fraunhofer.ipsi.ipsixq.datatypes.Type;

import javax.xml.namespace.QName;

public class FunctionDeclaration {
	
	private QName name;
	private Type[] params;
	private Type returnType;

	public FunctionDeclaration(QName name, Type[] params, Type returnType){
		this.name = name;
		this.params = params;
		this.returnType = returnType;
	}
	
	public QName getName(){
		return name;
	}
	
	public Type[] getParameterTypes(){
		return params;
	}
	
	public Type getReturnType(){
		return returnType;
	}
	
	public String toString(){
		// For a name printing as f, parameter types printing as A and B and return type R, the
		// result is "f(A, B) as R"; with an empty parameter array it is "f() as R".
		StringBuffer result = new StringBuffer(name.toString());
		result.append("(");
		for (int i=0;i<params.length;i++){
			result.append(params[i].toString());
			if (i+1<params.length){
				result.append(", ");
			}
		}
		result.append(") as ").append(returnType.toString());
		return result.toString();
	}
}

/*
 * Orders BoundResult objects by evaluating the same path absolutely in each one's bound context
 * and comparing the string forms lexicographically. Since compare cannot throw checked exceptions,
 * path errors are rethrown unchecked.
 */
package org.ralsatia.laxquery;

import java.util.Collection;
import java.util.Comparator;

class XPathValueComparator
implements Comparator{
	private XPath _path;
	
	XPathValueComparator(XPath path){
		_path = path;
	}
	
	public int compare(Object o1, Object o2){
		try{
			Context bound1 = ((BoundResult) o1).getBoundContext();
			Context bound2 = ((BoundResult) o2).getBoundContext();
			Collection result1 = _path.resolveAbsolute(bound1);
			Collection result2 = _path.resolveAbsolute(bound2);
			String string1 = Converter.convertToString(result1);
			String string2 = Converter.convertToString(result2);
			return string1.compareTo(string2);
		}catch(XPathException problem){throw new RuntimeException(problem);}
	}
}

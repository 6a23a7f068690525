/*
 * Tokenizer for the lax path syntax: each strip method matches text at an offset in the path
 * string, adds the characters it consumed to a LengthHolder, and throws InternalMismatchException
 * when the text does not match, so callers can try another alternative. Step and predicate kinds
 * are chosen by calling each candidate class's (String, Map) constructor through reflection, in a
 * fixed order, until one does not report a mismatch. The holder's length doubles as the parse
 * cursor: overloads without an offset start at step.getLength().
 */
package org.ralsatia.laxquery;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.xml.namespace.QName;

class Utilities{
	/**
	 * Order matters: the first class whose constructor accepts the path wins, so ElementChildTest,
	 * tried last, only sees paths none of the others claimed.
	 */
	private static final Class[] _stepClasses = 
	new Class[]{DescendantsAxis.class, AttributeTest.class,
		ParentAxis.class, TextChildTest.class, VariableAxis.class,
		FunctionStep.class, ElementChildTest.class};
	/**
	 * Tried in this order on the text inside each bracket; the first predicate constructor that
	 * does not mismatch is used.
	 */
	private static final Class[] _predicateClasses = 
	new Class[]{FirstPredicate.class, IndexPredicate.class, LastPredicate.class,
		FunctionPredicate.class, XPathPredicate.class};
	
	static Object instantiate(Class stepClass, String path, Map namespaces)
	throws XPathException{
		Class[] paramaters = new Class[]{String.class, Map.class};
		Object[] arguments = new Object[]{path, namespaces};
		try{
			// The constructor does the parsing, so a mismatch raised inside it arrives wrapped in
			// InvocationTargetException.
			return stepClass.getConstructor(paramaters).newInstance(arguments);
		}catch(InvocationTargetException ex){
			// A mismatch means "not this kind" and becomes null so the caller tries the next
			// class; real parse errors pass through, and anything else is treated as a programming
			// error.
			if(ex.getCause() instanceof InternalMismatchException)
				return null;
			else if(ex.getCause() instanceof XPathException)
				throw (XPathException) ex.getCause();
			else throw new Error("Unexpected error", ex);
		}catch(IllegalArgumentException ex){throw new Error("Unexpected error", ex);
		}catch(InstantiationException ex){throw new Error("Unexpected error", ex);
		}catch(IllegalAccessException ex){throw new Error("Unexpected error", ex);
		}catch(NoSuchMethodException ex){throw new Error("Unexpected error", ex);
		}
	}
	
	static XPathStep stripHead(String path, Map namespaces)
	throws XPathException, InternalMismatchException{
		XPathStep step;
		Predicate predicate;
		int start = 0;
		// The slash is cut off before matching and its one character is added back to the length
		// after the predicates, so the tail parse starts past it.
		if(path.startsWith("/")){
			start = 1;
			path = path.substring(1);
		}
		for(int index = 0 ; index < _stepClasses.length; index++){
			step = (XPathStep) instantiate(_stepClasses[index], path, namespaces);
			if(step != null){
				// Predicates are parsed one after another from the step's current end;
				// addPredicate grows the length, so each pass starts after the previous ']' and
				// the loop stops at the first text not starting with '['.
				do{
					predicate = stripPredicate(path.substring(step.getLength()), namespaces);
					if(predicate != null)step.addPredicate(predicate);
				}while(predicate != null);
				step.addLength(start);
				return step;
			}
		}
		throw new InternalMismatchException();
	}
	
	static int stripInteger(String path, int from, LengthHolder step)
	throws InternalMismatchException{
		int index;
		// Reads unsigned decimal digits only: from offset 1 in "[12]" it consumes 2 characters and
		// returns 12; a run beyond int range makes Integer.valueOf throw NumberFormatException.
		for(index = from; path.length() > index && Character.isDigit(path.charAt(index)); index++);
		if(index == from)throw new InternalMismatchException();
		step.addLength(index-from);
		return Integer.valueOf(path.substring(from, index));
	}
	
	static String stripName(String path, int from, LengthHolder step)
	throws InternalMismatchException{
		int index;
		// Names are runs of letters, digits and hyphens; underscores, dots and colons end the
		// name, which lets the QName parser find a prefix separator, and an empty run is a
		// mismatch.
		for(index = from; 
				path.length() > index &&
				(Character.isLetter(path.charAt(index)) ||
					path.charAt(index) == '-' || Character.isDigit(path.charAt(index)))
			;index++);
		if(index == from)
			throw new InternalMismatchException();
		step.addLength(index - from);
		return path.substring(from, index);
	}
	
	static String stripPossbileWildName(String path, int from, LengthHolder step)
	throws InternalMismatchException{
		// A lone '*' counts as a one-character name; otherwise a regular name is required.
		if(path.length() > from && path.charAt(from) == '*'){
			step.addLength(1);
			return "*";
		}
		return stripName(path, from, step);
	}
	
	static QName stripPossibleQName(String path, Map namespaces,
			LengthHolder step, boolean allowWilds)
	throws XPathException, InternalMismatchException{
		return stripPossibleQName(path, step.getLength(), namespaces, step, allowWilds);
	}
	
	static QName stripPossibleQName(String path, int from, Map namespaces,
			LengthHolder step, boolean allowWilds)
	throws XPathException, InternalMismatchException{
		String first;
		if(allowWilds)first = stripPossbileWildName(path, from, step);
		else first = stripName(path, from, step);
		// The colon is looked for at from plus the first part's length because that equals the
		// characters just consumed.
		if(path.length() > from + first.length() && path.charAt(from + first.length()) == ':'){
			step.addLength(1);
			String local;
			if(allowWilds)local = stripPossbileWildName(path, from+first.length()+1, step);
			else local = stripName(path, from+first.length()+1, step);
			// An unknown prefix is a hard XPathException rather than a mismatch; unprefixed names
			// are built with null as namespace URI, and a bare '*' gets '*' as both namespace and
			// local part.
			if(namespaces.get(first) == null){
				throw new XPathException("Cannot find namespace matching prefix '" +
						first + "' in XPath at: " + path);
		}return new QName((String) namespaces.get(first), local, first);
		}else if(first.equals("*"))return new QName("*", "*", "prefix");
		else return new QName(null, first, "prefix");
	}
	
	static Predicate stripPredicateContent(String path, Map namespaces)
	throws InternalMismatchException, XPathException{
		Predicate predicate;
		for(int index = 0; index < _predicateClasses.length; index++){
			predicate = (Predicate) instantiate(_predicateClasses[index], path, namespaces);
			if(predicate != null)return predicate;
		}
		throw new InternalMismatchException();
	}
	
	static Predicate stripPredicate(String path, Map namespaces)
	throws XPathException{
		// Null here is what ends the predicate loop in stripHead.
		if(!path.startsWith("["))return null;
		path = path.substring(1);
		try{
			Predicate predicate = stripPredicateContent(path, namespaces);
			// The '[' was cut off before parsing, so ']' is sought at the predicate's own length
			// and the '[' is added afterward: content consuming 2 characters gives a length of 4.
			Utilities.stripString(path, predicate.getLength(), "]", predicate);
			predicate.addLength(1);
			return predicate;
		}catch(InternalMismatchException ex){
			// Once a bracket is open, a mismatch is fatal instead of letting another step class
			// try.
			throw new XPathException("Malformed XPath at: " + path, ex);}
	}
	
	static String stripString(String path, String text, LengthHolder step)
	throws InternalMismatchException{
		return stripString(path, step.getLength(), text, step);
	}
	
	static String stripString(String path, int from, String text, LengthHolder step)
	throws InternalMismatchException{
		// Matching ignores case, so "RETURN" or "Text()" is consumed like the lowercase form; text
		// shorter than expected is a mismatch, not an exception.
		if(path.length() >= from+text.length() && 
				path.substring(from, from+text.length()).equalsIgnoreCase(text)){
			step.addLength(text.length());
			return text;
		}else throw new InternalMismatchException();
	}
	
	static String stripStringLiteral(String path, LengthHolder step)
	throws InternalMismatchException, XPathException{
		return stripStringLiteral(path, step.getLength(), step);
	}
	
	static String stripStringLiteral(String path, int from, LengthHolder step)
	throws InternalMismatchException, XPathException{
		boolean doubleQuotes;
		try{
			// Either quote kind may open the literal; the closing one must match it and no escapes
			// are recognised. No opening quote is a mismatch, while an unclosed literal is an
			// XPathException.
			stripString(path, from, "\"", step);
			doubleQuotes = true;
		}catch(InternalMismatchException ex){
			stripString(path, from, "'", step);
			doubleQuotes = false;
		}
		
		int index = from+1;
		if(index >= path.length()){
			if(doubleQuotes)throw new XPathException("Missing quote mark (\")");
			else throw new XPathException("Missing quote mark (')");
		}
		while((doubleQuotes && path.charAt(index) != '"') ||
				(!doubleQuotes && path.charAt(index) != '\'')){
			index++;
			if(index >= path.length()){
				if(doubleQuotes)throw new XPathException("Missing quote mark (\")");
				else throw new XPathException("Missing quote mark (')");
			}
		}
		if(doubleQuotes)stripString(path, index, "\"", step);
		else stripString(path, index, "'", step);
		// Each quote already added 1, so 'ab' at offset 0 consumes 4 in total and returns ab.
		step.addLength(index - (from+1));
		return path.substring(from+1, index);
	}
	
	static String stripWhitespace(String path, LengthHolder step, boolean strict)
	throws InternalMismatchException{
		return stripWhitespace(path, step.getLength(), step, strict);
	}
	
	static String stripWhitespace(String path, int from, LengthHolder step, boolean strict)
	throws InternalMismatchException{
		int index;
		for(index = from;
				path.length() > index && Character.isWhitespace(path.charAt(index)); index++);
		step.addLength(index - from);
		// Strict mode demands at least one whitespace character; non-strict accepts none and
		// returns an empty string.
		if(strict && index == from)throw new InternalMismatchException();
		return path.substring(from, index);
	}
	
	static XPath stripXPath(String path, Map namespaces, LengthHolder step)
	throws XPathException, InternalMismatchException{
		return stripXPath(path, step.getLength(), namespaces, step);
	}
	
	static XPath stripXPath(String path, int from, Map namespaces, LengthHolder step)
	throws XPathException, InternalMismatchException{
		// useFullString false makes the nested parse stop at the first text no step can match,
		// such as '=' or ']', instead of failing; only the consumed length is added to the holder.
		XPath xpath = new XPath(path.substring(from), namespaces, false);
		step.addLength(xpath.getLength());
		return xpath;
	}
}

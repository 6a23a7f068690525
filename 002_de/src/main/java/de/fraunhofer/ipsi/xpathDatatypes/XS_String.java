package de.fraunhofer.ipsi.xpathDatatypes;

import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** A String Class
 * 
 */
public class XS_String extends XDT_AnyAtomicType implements Comparable<XS_String> {

	// fields and constructors ///////////////////////////////////////////////////////////////
	private final String value;
	
	public XS_String(final String value) {
		// TODO Test for value == null;
		this.value = value;
	}
	
	public String stringValue(){
		return value;
	}

	// Object abstraction
	@Override
	public String toString(){
		return this.value;
	}
	
	/**
	 * Ordering is that of String.compareTo, by UTF-16 code units, so "B" sorts before "a".
	 */
	public int compareTo(XS_String o) {
		int result = this.value.compareTo(o.value);
		return result;
	}
	
	public XS_Boolean contains(XS_String s){
		// Every start position is tried and the scan does not stop at the first hit; result only
		// goes from false to true.
		char[] chars = this.value.toCharArray();
		char[] otherChars = s.value.toCharArray();
		boolean result = otherChars.length == 0;
		for(int i = 0; i < chars.length; i++){
			// search for start
			searchLabel:
			for(int j = 0; j < otherChars.length; j++){
				int index = i + j;
				if(index < chars.length){
					if(chars[index] != otherChars[j]){
						break searchLabel;
					}else{
						if(j+1 == otherChars.length){
							// last char is equal
							result = true;
						}
					}
				}else{
					break searchLabel;
				}
			}
		}
		
		return XS_Boolean.get(result);
	}

	public XS_Boolean endsWith(XS_String s){
		return XS_Boolean.get(this.value.endsWith(s.value));
	}
	
	public XS_Boolean startsWith(XS_String s){
		return XS_Boolean.get(this.value.startsWith(s.value));
	}
	
	public XS_String substring(XS_Double start){
		// Start is 1-based and rounded: the characters from position round(start) on, none for NaN.
		double from = Math.floor(start.doubleValue() + 0.5);
		return new XS_String(from <= value.length() ? value.substring(Math.max((int)from, 1) - 1) : "");
	}
	
	public XS_String substring(XS_Double start, XS_Double length){
		// The characters at the 1-based positions p with round(start) <= p < round(start) +
		// round(length), clamped to the string (NaN keeps none): "12345" from 1.5 for 2.6 gives "234".
		double from = Math.floor(start.doubleValue() + 0.5), to = from + Math.floor(length.doubleValue() + 0.5);
		int b = Math.min(Math.max((int)from, 1), value.length() + 1);
		return new XS_String(value.substring(b - 1, Math.max(Math.min((int)to, value.length() + 1), b) - 1));
	}
	
	/**
	 * Tests this string against a given one.
	 * 
	 * @param o 
	 * 		The other <code>XS_String</code> to test
	 * @return
	 * 		True if and only if the given object
	 * 		is an <code>XS_String</code> as well and contains the same
	 * 		value as this string instance.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof XS_String && ((XS_String)o).value.equals(this.value)){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return this.value.hashCode();
	}
	
	@SuppressWarnings("unchecked")
	public <T extends XDT_AnyAtomicType> T castas(final Class<T> type)
	throws ClassCastException, XPathDTException {
		// The branch order matters because each test accepts subclasses of the named type; the
		// first match wins.
		if(type.isAssignableFrom(this.getClass())){
			return (T)this;
		}else if(XDT_UntypedAtomic.class.isAssignableFrom(type)){
			return new XDT_UntypedAtomic(this.toString()).castas(type);
		}else if(XS_Double.class.isAssignableFrom(type)){
			try{
				// A NumberFormatException from parsing is rethrown as ClassCastException, so
				// callers see one failure type for every cast.
				return new XS_Double(this.value).castas(type);
			}catch(final NumberFormatException e){
				throw new ClassCastException(e.getMessage());
			}
		}else if(XS_Float.class.isAssignableFrom(type)){
			try{
				return new XS_Float(this.value).castas(type);
			}catch(final NumberFormatException e){
				throw new ClassCastException(e.getMessage());
			}// Using 'decimal' instead of 'double' has the drawback,
			// that a sting "4E0" is not castable to 'decimal'.
		}else if(XS_Integer.class.isAssignableFrom(type)){
			// an integer has no fraction: "1.5" is no xs:integer
			try{
				return new XS_Integer(this.value.trim()).castas(type);
			}catch(final NumberFormatException e){
				throw new ClassCastException(e.getMessage());
			}
		}else if(XS_Decimal.class.isAssignableFrom(type)){
			try{
				return new XS_Decimal(this.value).castas(type);
			}catch(final NumberFormatException e){
				throw new ClassCastException(e.getMessage());
			}
		}else if(XS_Boolean.class.isAssignableFrom(type)){
			return XS_Boolean.get(this.value).castas(type);
		}else if(XS_AnyURI.class.isAssignableFrom(type)){
			return new XS_AnyURI(this.value).castas(type);
		}else if(XS_Date.class.isAssignableFrom(type)){
			return new XS_Date(this.value).castas(type);
		}else if(XS_Time.class.isAssignableFrom(type)){
			return new XS_Time(this.value).castas(type);
		}else if(XS_DateTime.class.isAssignableFrom(type)){
			return new XS_DateTime(this.value).castas(type);
		}else if(XS_Duration.class.isAssignableFrom(type)){
			return new XS_Duration(this.value).castas(type);
		}else if(XDT_YearMonthDuration.class.isAssignableFrom(type)){
			return new XDT_YearMonthDuration(this.value).castas(type);
		}else if(XDT_DayTimeDuration.class.isAssignableFrom(type)){
			return new XDT_DayTimeDuration(this.value).castas(type);
		}else if(XS_GYear.class.isAssignableFrom(type)){
			return new XS_GYear(this.value).castas(type);
		}else if(XS_GMonth.class.isAssignableFrom(type)){
			return new XS_GMonth(this.value).castas(type);
		}else if(XS_GDay.class.isAssignableFrom(type)){
			return new XS_GDay(this.value).castas(type);
		}else if(XS_GYearMonth.class.isAssignableFrom(type)){
			return new XS_GYearMonth(this.value).castas(type);
		}else if(XS_GMonthDay.class.isAssignableFrom(type)){
			return new XS_GMonthDay(this.value).castas(type);
		}else if(XS_HexBinary.class.isAssignableFrom(type)){
			return new XS_HexBinary(this.value).castas(type);
		}else if(XS_Base64Binary.class.isAssignableFrom(type)){
			return new XS_Base64Binary(this.value).castas(type);
		}else if(XS_String.class.isAssignableFrom(type)){
			// normalizedString, token, Name and the types below them check the value in their
			// constructors; a rejected value fails the cast.
			try{
				return type.getConstructor(String.class).newInstance(this.value);
			}catch(final InvocationTargetException e){
				throw new ClassCastException(e.getCause().getMessage());
			}catch(final ReflectiveOperationException e){
				throw new ClassCastException(e.getMessage());
			}
		}
		
		return super.castas(type);
	}
	
	// strings /////////////////////////////////////////////////////////////////////////////
	public XS_String concat(XS_String b){
		return new XS_String(this.value.concat(b.toString()));
	}
	
	/**
	 * Joins the specified string values, separated by this string literal.
	 * 
	 * Example: new XS_String("_").stringJoin("one", "two", "three")
	 * returns "one_two_three" 
	 * @param parts the strings to join together
	 * @return the joint string together
	 */
	public XS_String stringJoin(XS_String[] parts){
		// A separator goes only between parts, never after the last; an empty array gives "" and a
		// single part is returned without a separator.
		StringBuffer result = new StringBuffer();
		for(int i = 0; i < parts.length; i++){
			result.append(parts[i]);
			if(i+1 < parts.length){
				result.append(this);
			}
		}
		return new XS_String(result.toString());
	}
	
	public XS_Integer stringLength(){
		return new XS_Integer(BigInteger.valueOf(value.length()));
	}
	
	public XS_String substringBefore(XS_String delimiter){
		int i = value.indexOf(delimiter.stringValue());
		// A missing delimiter gives the empty string rather than null.
		if(i < 0){
			return new XS_String("");
		}
		return new XS_String(value.substring(0,i));
	}
	
	public XS_String substringAfter(XS_String delimiter){
		int i = value.indexOf(delimiter.stringValue());
		if(i < 0){
			return new XS_String("");
		}
		return new XS_String(value.substring(i+delimiter.stringValue().length(), value.length()));
	}
	
	public XS_String normalizeSpace(){
		return new XS_String(value.trim().replaceAll("[ \\t\\r\\n]+", " "));
	}

	public XS_String upperCase(){
		return new XS_String(value.toUpperCase());
	}
	
	public XS_String lowerCase(){
		return new XS_String(value.toLowerCase());
	}
	
	public XS_String translate(XS_String pattern, XS_String replacement){
		String map = pattern.toString(), trans = replacement.toString();
		StringBuffer result = new StringBuffer();
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			int k = map.indexOf(c);
			if(k < 0){
				result.append(c);
			}else if(k < trans.length()){
				result.append(trans.charAt(k));
			}
		}
		return new XS_String(result.toString());
	}
	
	// XPath 2.0
	// regular expression functions
	public XS_Boolean matches(XS_String regex) throws XPathDTException{
		try{
			// find() accepts a match anywhere in the string, not only one covering all of it.
			if(Pattern.compile(regex.toString()).matcher(this.value).find()){
				return XS_Boolean.get(true);
			}else{
				return XS_Boolean.get(false);
			}
		}catch(PatternSyntaxException e){
			throw new XPathDTException(XPathError.INVALID_REGEX);
		}
	}
	
	public XS_Boolean matches(XS_String regex, XS_String flags) throws XPathDTException{
		try{
			Pattern p = getPattern(regex.toString(), flags.toString());
			Matcher m = p.matcher(this.value);
			return XS_Boolean.get(m.matches());
		}catch(PatternSyntaxException e){
			// Pattern.compile(..) was not able to compile the regular expression.
			throw new XPathDTException(XPathError.INVALID_REGEX);
		}catch(IllegalArgumentException e){
			// The regular expression was compiled, but due to the flags an IllegalArgumentException was thrown.
			throw new XPathDTException(XPathError.INVALID_REGEX_FLAG);
		}
	}
	
	public XS_String replace(XS_String regex, XS_String replacement) throws XPathDTException{
		String pattern = regex.toString();
		// An empty pattern is rejected before compiling, as the functions that take flags also do.
		if(pattern.equals("")){
			throw new XPathDTException(XPathError.REGEX_MATCHES_ZERO_L_STR);
		}
		
		try{
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(this.value);
			return new XS_String(m.replaceAll(replacement.toString()));
		}catch(PatternSyntaxException e){
			throw new XPathDTException(XPathError.INVALID_REGEX);
		}
	}
	
	public XS_String replace(XS_String regex, XS_String replacement, XS_String flags) throws XPathDTException{
		String pattern = regex.toString();
		if(pattern.equals("")){
			throw new XPathDTException(XPathError.REGEX_MATCHES_ZERO_L_STR);
		}
		
		try{
			Pattern p = getPattern(pattern, flags.toString());
			Matcher m = p.matcher(this.value);
			return new XS_String(m.replaceAll(replacement.toString()));
		}catch(PatternSyntaxException e){
			throw new XPathDTException(XPathError.INVALID_REGEX);
		}catch(IllegalArgumentException e){
			throw new XPathDTException(XPathError.INVALID_REGEX_FLAG);
		}
	}
	
	public XS_String[] tokenize(XS_String regex) throws XPathDTException{
		String pattern = regex.toString();
		if(pattern.equals("")){
			throw new XPathDTException(XPathError.REGEX_MATCHES_ZERO_L_STR);
		}
		
		try{
			Pattern p = Pattern.compile(pattern.toString());
			// The limit -1 keeps trailing empty tokens: "a,b," with "," gives "a", "b" and "".
			String[] a = p.split(this.toString(), -1);
			XS_String[] result = new XS_String[a.length];
			for(int i=0; i<a.length; i++){
				result[i] = new XS_String(a[i]);
			}
			return result;
		}catch(PatternSyntaxException e){
			throw new XPathDTException(XPathError.INVALID_REGEX);
		}
	}

	public XS_String[] tokenize(XS_String regex, XS_String flags) throws XPathDTException{
		String pattern = regex.toString();
		if(pattern.equals("")){
			throw new XPathDTException(XPathError.REGEX_MATCHES_ZERO_L_STR);
		}
		
		try{
			Pattern p = getPattern(pattern.toString(), flags.toString());
			String[] a = p.split(this.toString(), -1);
			XS_String[] result = new XS_String[a.length];
			for(int i=0; i<a.length; i++){
				result[i] = new XS_String(a[i]);
			}
			return result;
		}catch(PatternSyntaxException e){
			throw new XPathDTException(XPathError.INVALID_REGEX);
		}catch(IllegalArgumentException e){
			throw new XPathDTException(XPathError.INVALID_REGEX_FLAG);
		}
	}
	
	// xs:anyURI functions
	/**
	 * XPath 2.0: 16.3 Functions on URI values.
	 * 
	 * fn:escape-uri($uri-part as xs:string,
	 * $escape-reserved as xs:boolean) as xs:string
	 */
	public XS_String escapeURI(XS_Boolean bool) {
		try{
			if(bool.booleanValue()){
				// With escaping on, URLEncoder percent-encodes reserved characters and turns
				// spaces into '+'; otherwise only non-ASCII and illegal characters are escaped.
				return new XS_String(URLEncoder.encode(this.value, "UTF-8"));
			}else{
				URI uri;
				try{
					uri = new URI(this.value);
				}catch(URISyntaxException e){
					uri = new URI(null, this.value, null);
				}
				return new XS_String(uri.toASCIIString());
			}
		}catch(Exception e){
			return new XS_String(this.toString());
		}
	}
	
	/**
	 * Only the letters m, i, s and x have effect; other letters are ignored and repeating one adds
	 * nothing.
	 */
	private Pattern getPattern(String pattern, String flags){
		int flagBits = 0;
		if(flags.indexOf("m") > -1){ flagBits = flagBits | Pattern.MULTILINE; }
		if(flags.indexOf("i") > -1){ flagBits = flagBits | Pattern.CASE_INSENSITIVE; }
		if(flags.indexOf("s") > -1){ flagBits = flagBits | Pattern.DOTALL; }
		if(flags.indexOf("x") > -1){ flagBits = flagBits | Pattern.COMMENTS; }
		Pattern result = Pattern.compile(pattern, flagBits);
		return result;
	}
}

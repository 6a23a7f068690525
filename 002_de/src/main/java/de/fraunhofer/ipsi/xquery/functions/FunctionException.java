package de.fraunhofer.ipsi.xquery.functions;

import de.fraunhofer.ipsi.util.ErrorDescription;

import java.text.MessageFormat;

/**
 * Error during evaluation of the functions
 */
public class FunctionException extends Exception {
	
	public static final String UNSUPPORTED_FUNCTION = "Function \"{0}\" is not supported.";
	public static final String IO_ERROR = "An IO error occured: \"{0}\".";
	public static final String URI_ERROR = "An URI error occured: \"{0}\".";
	
	/**
	 * The placeholders are filled with the error code, the simple class name and the short
	 * message, in that order.
	 */
	private static final String FUNCTION_ERROR = "An function error (\"{0}\") occured in: \"{1}\". \"{2}\"";
	
	//only set when constructed from an ErrorDescription
	private ErrorDescription error;
	
	/**
	 * Constructs a <code>FunctionException</code> with the specified
	 * detailed message.
	 * @param message <code>String</code> with an error message.
	 */
	public FunctionException(final String message){
		super(message);
	}
	
	/**
	 * Constructs a <code>FunctionException</code> with the specified
	 * detailed message.
	 * @param message <code>String</code> with an error message.
	 * @param params <code>String[]</code> with additional information
	 * about the error.
	 */
	public FunctionException(final String message, final String[] params){
		// The message is a MessageFormat pattern: {n} is replaced by params[n], and a single quote
		// must be doubled to appear literally.
		this(MessageFormat.format(message, params));
	}
	
	/**
	 * Constructs a <code>FunctionException</code> for the specified
	 * {@link ErrorDescription}.
	 * @param error the <code>ErrorDescription</code> for this exception.
	 */
	public FunctionException(final ErrorDescription error){
		// The class name is cut after its last dot, so "class x.y.Z" becomes "Z".
		this(MessageFormat.format(FUNCTION_ERROR, new String[]{error.getCode(),
					error.getClass().toString().substring(error.getClass().toString().lastIndexOf(".") + 1),
					error.getShortMessage()}));
		this.error = error;
	}
	
	/**
	 * The error code for this exception.
	 * @return the <code>ErrorDescription</code> for this exception.
	 */
	public ErrorDescription getError(){
		return error;
	}
}

package de.fraunhofer.ipsi.util;

/**
 * Interface for errors.
 * <br>
 */
public interface ErrorDescription {
    
	/**
	 * Gets a custom error description code. Returns label for
	 * error type. May return just the empty string.
	 * @return Custom error description code
	 */
	public String getCode();
	
	/**
	 * Gets a short message about the error. May return just
	 * empty string.
	 * @return A short message
	 */
	public String getShortMessage();
	
	/**
	 * Gets a detailed error message. May return just the empty string.
	 * @return Detailed error message
	 */
	public String getDetailMessage();
	
	/**
	 * Gets short description of the specification, where the violated
	 * requirement has been defined, e.g. &quot;XMI specification&quot;.
	 * May return just the empty string.
	 * @return A short description for the specification.
	 */
	public String getSpecificationLabel();
	
	/**
	 * Gets URI for specification.
	 * @return URI for specification
	 */
	public String getSpecificationURI();
	
}

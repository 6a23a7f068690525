package de.fraunhofer.ipsi.util;

/**
 * Base class for enumerated values. Can be used to implement type safe enum pattern.
 * Overwrite <code>toString()</code> in order to serialize values in a specific way.
 */
public abstract class AbstractEnum {
    
	/** Value of this enum. */
	private String image;
	
	/**
	 * Constructs a enum with value <code>image</code>, which can be retrieved
	 * via <code>toString()</code>.
	 * @param image The value for this enum.
	 */
	protected AbstractEnum(String image) {
		this.image = image;
	}

	/**
	 * Returns the value of this enum.
	 * @return The value of this enum.
	 */
	public String toString() {
		// toString returns the constructor argument unchanged, so an enum built with a null image
		// prints as null.
		return image;
	}
	
}

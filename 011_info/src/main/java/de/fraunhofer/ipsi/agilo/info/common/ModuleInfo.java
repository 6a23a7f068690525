package de.fraunhofer.ipsi.agilo.info.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

/**
 * Contains informations about an fenvenix module.
 * 
 */
public class ModuleInfo implements Serializable {

	private static final long serialVersionUID = 6971001239250147528L;
	private String moduleName;
	/**
	 * A Hashtable rejects null keys and values, so addProperty throws NullPointerException for
	 * either.
	 */
	private Hashtable properties = new Hashtable();


	/**
	 * Constructs a set of information about a specific module 
	 * @param moduleName the name of the module, must not be null or empty
	 */
	public ModuleInfo(String moduleName) {
		
		// Stricter than ModuleInfoRequest, which accepts an empty name.
		if(moduleName == null || moduleName.length() == 0){
			throw new IllegalArgumentException("ModuleName must not be null or empty");
		}
		this.moduleName = moduleName;
	}
	
	/**
	 * Adds a property
	 */
	public void addProperty(final Object name, final Object value) {
		properties.put(name, value);
	}
	
	/**
	 * 
	 * @return the ModuleName
	 */
	public String getModuleName(){
		return this.moduleName;
	}
	
	/**
	 * 
	 * @return an unmodifiable map of properties
	 */
	public Map getProperties() {
		// A read-only view backed by the live table, so later addProperty calls show through it.
		return Collections.unmodifiableMap(properties);
	}
	

	/**
	 * 
	 * @return the moduleName followed by the properties
	 */
	public String toString(){
		final StringBuffer sb = new StringBuffer("ModuleInfo: ");
		
		sb.append(moduleName);
		sb.append(" - ");
		sb.append(properties);

		return sb.toString();
	}
	
	
}

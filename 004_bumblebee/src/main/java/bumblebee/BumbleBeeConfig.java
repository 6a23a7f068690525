/*
 * Holds the harness settings as one Properties set, which is filled lazily from a user file, a
 * conf-directory file or the classpath and then overlaid with JVM system properties. Test names,
 * adapters and listeners are derived from that set on first request and cached in fields, so a
 * later setProperties call does not rebuild a list or map that already exists. Adapter and
 * listener keys share a prefix-and-suffix shape, and their values are class names. Those classes
 * are loaded by reflection, built through a public Properties constructor or a public no-arg one,
 * and then type-checked.
 */
package bumblebee;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class BumbleBeeConfig {
	private String minVersion = "1.2"; // string of the minimum version of the software that this version supports
	private String version = "1.2"; // what version is this!
	private String edition = "Standard"; // product edition


	/**
	 * An adapter key has the shape bumblebee.adapter.<name>.class, and <name> becomes its map key.
	 * Listener keys take the same shape, but only their value is used. Any key that starts with
	 * the test prefix adds its value as a test name.
	 */
	public static String 
			adapterPackagePrefix = "bumblebee.adapter.", 
			adapterSuffix = ".class",
			listenerPackagePrefix = "bumblebee.listener.", 
			listenerSuffix = ".class",
			testPackagePrefix = "bumblebee.test.";
	
	// property keys and file names
	public static String 
		logDirectoryKey = "bumblebee.log.directory",
		loadTokenKey = "bumblebee.load.token",
		nameTokenKey = "bumblebee.name.token",
		disableTokenKey = "bumblebee.disable.token",
		preserveWhitespaceKey = "bumblebee.preserveWhitespace.token",
		enableTokenKey = "bumblebee.enable.token",
		inputBeginKey = "bumblebee.inputBegin.token",
		inputEndKey = "bumblebee.inputEnd.token",
		outputBeginKey = "bumblebee.outputBegin.token",
		outputEndKey = "bumblebee.outputEnd.token",
		propertiesFileName = "bumblebee.properties",
		licenseFileName = "bumblebee.license",
		logKey = "bumblebee.log";

	/** The home directory. */
	private String homeDir;
	
	/** Values of the test properties */
	private List testNames;
	
	/** Register listeners to the test execution. */
	private List listeners;

	/** Map of names to Adapters. */
	private Map adapterMap;

	/** Properties contain the venerable Java key mappings. */
	private Properties properties;
	
	/**
	 * Default constructor
	 */
	public BumbleBeeConfig() {
	}

	/**
	 * The given Properties object is itself modified, because the system properties are merged
	 * into it.
	 */
	public BumbleBeeConfig(Properties p) {
		setProperties(p);
	}
	
	/**
	 * A missing file yields an empty set, so the config then holds only the system properties.
	 */
	public BumbleBeeConfig(File configFile) {
		this(readPropertiesFile(configFile));
	}

	public void setProperties(Properties p) {
		properties = p;
		// System properties are copied over the loaded ones, so a -D value replaces a file value
		// with the same key.
		properties.putAll(System.getProperties());
	}

	public String getProperty(String key) {
		String value = getProperties().getProperty(key);
		// Returns null for an absent key and the trimmed value otherwise.
		if (value != null) value = value.trim();
		return value;
	}

	public String getPropertyOrDefault(String key, String value) {
		return getProperties().getProperty(key, value).trim();
	}

	public Properties getProperties() {
		if (properties == null) {
			// The first access with no properties set searches the three sources through
			// loadProperties.
			setProperties(loadProperties());
		}
		return properties;
	}
	
	public String getEdition() { return edition; }
	public String getMinVersion() { return minVersion; }
	public String getVersion() { return version; }
	
	public void setVersion(String version) {
		this.version = version;
	} 
	/**
		Return the values of all test properties
	*/
	public List getTestNames() {
		// Built once, and its order follows the Properties enumeration rather than file order.
		if (testNames == null) {
			testNames = new ArrayList();
			
			Properties p = getProperties();			
			for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
				String property = (String) e.nextElement();
				if (property.startsWith(testPackagePrefix)) {
					// Only the trimmed value is kept; the key is discarded.
					testNames.add(getProperty(property));
				}
			}
		}
		
		return testNames;
	}
	
	public Map getAdapters() {
		if (adapterMap == null) {
			adapterMap = new HashMap();

			Properties p = getProperties();			
			for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
				String property = (String) e.nextElement();
				String prefix = adapterPackagePrefix;
				String suffix = adapterSuffix;
				// Example: for "bumblebee.adapter.saxon.class", begin is 0 and end is 23, so
				// substring(18, 23) yields "saxon".
				int begin = property.indexOf(prefix);
				int end = property.indexOf(suffix);

				if (begin == 0 && end > 0) {
					String adapterName = property.substring(prefix.length(), end);
					try {
						// Runs after adapterMap exists, which registerAdapter needs. A failing
						// class is reported and skipped, so the other adapters still load.
						registerAdapter(adapterName, getProperty(property));
					} catch (BumbleBeeException exception) {
						System.err.println("\n" + exception.getMessage());
					}
				}
			}
		}
		
		return adapterMap;
	}

	public List getListeners() {
		if (listeners == null) {
			listeners = new ArrayList();
			// The console reporter is always the first listener, and it receives the full merged
			// properties.
			listeners.add(new ConsoleReporter(getProperties()));
			
			Properties p = getProperties();			
			for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
				String property = (String) e.nextElement();
				String prefix = listenerPackagePrefix;
				String suffix = listenerSuffix;
				int begin = property.indexOf(prefix);
				int end = property.indexOf(suffix);
			
				if (begin == 0 && end > 0) {
					try {
						// The name between the prefix and the suffix is ignored; only the class
						// name in the value matters.
						addListener(getProperty(property));
					} catch (BumbleBeeException exception) {
						System.err.println("\n" + exception.getMessage());
					}
				}
			}
		}
		
		return listeners;
	}
	
	public Set getAdapterNames() {
		return getAdapters().keySet();
	}
	
	/** add adapter to manager */
	public void registerAdapter(String name, String className) throws BumbleBeeException {
		// Precondition: getAdapters has already created adapterMap.
		adapterMap.put(name, loadAdapter(className));
	}
	
	/** add listener to manager */
	public void addListener(String className) throws BumbleBeeException {
		// Precondition: getListeners has already created the list.
		listeners.add(loadListener(className));
	}
	
	/** look up an adapter via its name */
	public Adapter getAdapter(String name) {
		// Returns null for an unknown name.
		return (Adapter) getAdapters().get(name);
	}
	
	/** load an adapter via its className */
	public Adapter loadAdapter(String adapterClass) {
		// load the Class
		final Class theClass = loadClass(adapterClass);

		// instantiate an instance of it
		final Object instance = instantiate(theClass);

		// The constructor has already run before this check, even for a class of the wrong type.
		if (!isAdapter(instance)) {
			throw new BumbleBeeException("Class '" + theClass.getName() + "' is not an Adapter.");
			}

		return (Adapter) instance;
	}

	/** load a listener via its className */
	public TestListener loadListener(String listenerClass) {
		// load the Class
		final Class theClass = loadClass(listenerClass);

		// instantiate an instance of it
		final Object instance = instantiate(theClass);

		if (!isListener(instance)) {
			throw new BumbleBeeException("Class '" + theClass.getName() + "' is not a TestListener.");
			}

		return (TestListener) instance;
	}
	
    private Class loadClass(String className) {
    	try {
    		return Class.forName(className);
    	} catch (NoClassDefFoundError e) {
    		// This error means the named class was found but a class it depends on was not; the
    		// error message names that missing class.
    		throw new BumbleBeeException("Unable to create class '" + className + "': Class '" + e.getMessage() + "' was not found.", e);
    	} catch (ClassNotFoundException e) {
    		throw new BumbleBeeException("Unable to create class '" + className + "'.", e);
    	}
    }
    
	private boolean isListener(Object instance) {
    	return instance instanceof TestListener;
    }

    private boolean isAdapter(Object instance) {
    	return instance instanceof Adapter;
    }

    private Object instantiate(Class theClass) {
    	Constructor publicConstructor;
    	
    	// find a public constructor that receives one java.util.Properties parameter, else a no-arg public constructor
    	try {
    		publicConstructor = findPropertiesConstructor(theClass);
    	} catch (NoSuchMethodException e) {
    		// Reached only when getConstructor finds neither a public Properties constructor nor a
    		// public no-arg one.
    		throw new BumbleBeeException("Unable to create object of type '" + theClass.getName() + "': The class does not define a public no-arg constructor.", e);
    	}
    	
		try {
			// invoke the constructor
			Object instance;
			// Zero parameters means the fallback no-arg constructor was chosen.
			if (publicConstructor.getParameterTypes().length == 0) {
				instance = publicConstructor.newInstance();
			} else {
				// Passes the properties field as it stands; getAdapters and getListeners fill it
				// through getProperties before they get here.
				instance = publicConstructor.newInstance(new Object[] {properties});
			}
			return instance;
		} catch (Throwable e) {
			throw new BumbleBeeException("Unable to create object of type '" + theClass.getName() + "'.", e);
		}
		
	}

	private Constructor findPropertiesConstructor(Class theClass) throws NoSuchMethodException {
		Class[] types = new Class[] {Properties.class};
		Constructor publicConstructor;
		try {
			publicConstructor = theClass.getConstructor(types);
		} catch (NoSuchMethodException e) {
			// If this lookup also fails, its NoSuchMethodException reaches instantiate.
			publicConstructor = theClass.getConstructor(new Class[] {}); 
		}
		return publicConstructor;
	}
            
	public File getUserConfigFile() {
		String userHome = System.getProperty("user.home");
		// Resolved against the user.home system property.
		return new File(userHome, propertiesFileName);
	}

	public File getConfDirConfigFile() {
		return new File(getHome(), "conf" + File.separator + propertiesFileName);
	}

	public File getLicenseFile() {
		return new File(getHome(), licenseFileName);
	}
	
	/**
	 * Get the BumbleBee home directory from the system property
	 * bumblebee.home, or an empty string if it is not set.
	 */
    public String getHome() {
        return System.getProperty("bumblebee.home", "");
    }

	public boolean userConfigExists() {
		return getUserConfigFile().exists();
	}

	public boolean confDirConfigExists() {
		return getConfDirConfigFile().exists();
	}

	/** 
	 * Get the initial properties from ~/bumblebee.properties, else from
	 * conf/bumblebee.properties in the home directory, else from the classpath.
	 */
	public Properties loadProperties() {
		Properties p = new Properties();
		
		// Only the first source found is read, and sources are not merged.
		if (userConfigExists()) {
			p = readPropertiesFile(getUserConfigFile());
		} else if (confDirConfigExists()) {
			p = readPropertiesFile(getConfDirConfigFile());
		} else {
			p = loadDefaultProperties();
		}
		
		return p;
	}
	
	public static Properties loadDefaultProperties() {
		Properties defaultProperties = new Properties();
		Class c = BumbleBeeConfig.class;
		// The leading slash looks the resource up from the classpath root rather than from the
		// bumblebee package.
		InputStream source = c.getResourceAsStream("/" + propertiesFileName);
		
		if (source != null) {
			defaultProperties = readProperties(source);
		} else {
			// A missing resource is reported and an empty set is returned.
			System.err.println(propertiesFileName + " not loadable from classpath");
		}
		
		return defaultProperties;
	}

	public static Properties readPropertiesFile(File f) {
		Properties propertiesFromFile = new Properties();
		try {
			propertiesFromFile = readProperties(new FileInputStream(f));
		} catch (FileNotFoundException e) {
			// A missing file gives an empty set instead of an exception.
			System.err.println(f.getName() + " not found");
		}
		return propertiesFromFile;
	}

	public static Properties readProperties(InputStream streamIn) {
		Properties result = new Properties();
		try {
			if (streamIn != null) {
				// A null stream is reported and an empty set is returned, while a read failure
				// becomes a BumbleBeeException.
				result.load(streamIn);
			} else {
				System.err.println("Property input stream is corrupt");
			}
		} catch (IOException e) {
			throw new BumbleBeeException("Unable to load properties", e);
		} finally {
			// Failures on close are ignored, so only load errors reach the caller.
			try { if (streamIn != null) streamIn.close(); } catch (IOException e) {} 
		}
		return result;
	}
}

package de.fraunhofer.ipsi.agilo.trayicon.common;

import com.jeans.trayicon.WindowsTrayIcon;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.util.SystemHelper;

import java.awt.Component;
import java.util.Hashtable;

/**
 * The Class TrayIconHelper.
 */
public class TrayIconHelper {

	/** The Constant log. */
	private static final ILogger log = 
		LogFactory.getLogger(TrayIconHelper.class);
	
	/** The helper instances. */
	private static Hashtable helperInstances = new Hashtable();
	
	/**
	 * Instantiates a new tray icon helper.
	 * 
	 * @param appName the app name
	 */
	private TrayIconHelper(final String appName) {
		this.appName = appName;
		this.initialized = initialize(appName);
	}

	/**
	 * Initialize.
	 * 
	 * @param appName the app name
	 * 
	 * @return true, if successful
	 */
	private boolean initialize(final String appName) {
		final boolean trayIconDLLFound = initLibrary(appName);
		if (trayIconDLLFound && SystemHelper.isWindowsPlatform()) {
			log.debug("TrayIcon12.dll found. "
					+ "TrayIconHelper for application " + appName
					+ " initialized.");
			// JAWT is set up only when the library loaded and the platform is Windows.
			WindowsTrayIcon.initJAWT();
			return true;
		}
		return false;
	}
	
	/**
	 * Inits the library.
	 * 
	 * @param appName the app name
	 * 
	 * @return true, if successful
	 */
	private boolean initLibrary(final String appName) {
		// A missing native library or class arrives as an Error, not an Exception. It is caught
		// here and turned into false, so construction never fails for that reason.
		try {
			WindowsTrayIcon.initTrayIcon(appName);
			return true;
		} catch (final UnsatisfiedLinkError e) {
			log.warn("TrayIcon12.dll not found. "
					+ "Put it in the PATH or working directory");
			return false;
		} catch (final NoClassDefFoundError e) {
			log.warn("Class WindowsTrayIcon not found. "
					+ "Put it in the CLASSPATH");
			return false;
		}
	}
	
	/**
	 * Checks if is initialized.
	 * 
	 * @return true, if is initialized
	 */
	public boolean isInitialized() {
		return this.initialized;
	}

	/**
	 * Sets the always on top.
	 * 
	 * @param component the component
	 * @param isAlwaysOnTop the is always on top
	 * 
	 * @return true, if successful
	 */
	public boolean setAlwaysOnTop(final Component component, 
			final boolean isAlwaysOnTop) {
		if (isInitialized()) {
			WindowsTrayIcon.setAlwaysOnTop(component, isAlwaysOnTop);
			// Returns the requested state, not a queried one. False means either "not on top" or
			// "tray library unavailable".
			return isAlwaysOnTop;
		}
		return false;
	}
	
	/**
	 * Cleanup.
	 */
	public void cleanup() {
		try {
			WindowsTrayIcon.cleanUp();
			// The cached entry is dropped only after cleanUp returns. When the native library or
			// class is missing, the error is swallowed and the helper stays in the table.
			helperInstances.remove(appName);
		} catch (final UnsatisfiedLinkError e) {
			// nop
		} catch (final NoClassDefFoundError e) {
			// nop
		}
	}

	/**
	 * Gets the single instance of TrayIconHelper.
	 * 
	 * @param appName the app name
	 * 
	 * @return single instance of TrayIconHelper
	 */
	public static TrayIconHelper getInstance(final String appName) {
		// One helper per application name: later calls with the same name reuse it and never
		// re-run initialization. Hashtable rejects a null key, so appName must not be null.
		TrayIconHelper helper = 
			(TrayIconHelper) helperInstances.get(appName);
		if (helper == null) {
			helper = new TrayIconHelper(appName);
			helperInstances.put(appName, helper);
		}
		return helper;
	}
	
	/** Name of the application. */
	private String appName;
	
	/** Whether the helper is already initialized. */
	private boolean initialized;
}

package de.fraunhofer.ipsi.agilo.trayicon.server;

import java.awt.Color;
import java.util.HashMap;

/**
 * 
 * This class encapsulates the handing of log levels for the server GUI.
 * It provides constant and static methods for further processing, i.e.
 * converting a string representing the log level to an integer value.
 * <p>
 * This class extends the {@link Object} class directly.
 */
class LevelHandler {
	
	//
	// Constants.
	//

	static final String[] LEVELS = {
		"Trace",
		"Debug",
		"Info",
		"Warn",
		"Error",
		"Fatal"
	};
	
	/**
	 * Index i is the color for level i: this array, LEVELS and the values in levels must stay in
	 * the same order, and the level selector picks colors by list index.
	 */
	static final Color[] LEVEL_COLORS = { 
		new Color(144, 144, 144),
		new Color(96, 96, 96),
		Color.black,
		new Color(250, 100, 0),
		new Color(192, 0, 0),
		new Color(192, 0, 0)
	};
	
	//
	// Static fields.
	//

	private static HashMap levels = new HashMap();

	private static HashMap colors = new HashMap();


	//
	// Static initializers.
	//

	static {
		// Keys are upper case because both lookups trim and upper-case their input. Values 0 to 5
		// give the order used for filtering, so a higher number is more severe.
		levels.put("TRACE", new Integer(0));
		levels.put("DEBUG", new Integer(1));
		levels.put("INFO",  new Integer(2));
		levels.put("WARN",  new Integer(3));
		levels.put("ERROR", new Integer(4));
		levels.put("FATAL", new Integer(5));
		
		colors.put("TRACE", LEVEL_COLORS[0]);
		colors.put("DEBUG", LEVEL_COLORS[1]);
		colors.put("INFO",  LEVEL_COLORS[2]);
		colors.put("WARN",  LEVEL_COLORS[3]);
		colors.put("ERROR", LEVEL_COLORS[4]);
		colors.put("FATAL", LEVEL_COLORS[5]);
	}


	//
	// Constructors.
	//
	
	private LevelHandler() {
		// Utility class.
	}
	
	
	//
	// Static methods.
	//

	/** 
	 * This method will return the integer representation of the given
	 * log level represented as a string. Valid strings to parse are
	 * the log levels
	 * <pre>
	 * 		 TRACE < DEBUG < INFO < WARN < ERROR < FATAL</pre>
	 * @param level the textual representation of the log level, case
	 *              insensitive.
	 * @return the integer representation of log level
	 */
	static int getLevelInt(String level) {

		// Null and unknown names map to 0 (TRACE), so such events pass the filter only when it is
		// set to TRACE.
		if (level == null)
			return 0;

		Object l = levels.get(level.trim().toUpperCase());
		
		return l == null ? 0 : ((Integer) l).intValue();
	}


	/**
	 * This method will return the color representation of the given
	 * log level represented as a string. Valid strings to parse are
	 * the log levels
	 * <pre>
	 * 		 TRACE < DEBUG < INFO < WARN < ERROR < FATAL</pre>
	 * @param level the textual representation of the log level, case
	 *              insensitive.
	 * @return the color representation of log level
	 */
	static Color getLevelColor(String level) {
		
		// Null and unknown names fall back to black, the same color as INFO.
		if (level == null || !colors.containsKey(level.trim().toUpperCase()))
			return Color.black;

		return (Color) colors.get(level.trim().toUpperCase());		
	}
}

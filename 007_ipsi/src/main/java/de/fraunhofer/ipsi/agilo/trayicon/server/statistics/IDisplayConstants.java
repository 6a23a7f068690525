/*
 * Shared colours, grid and bar sizes, tick font size, and the two-decimal number format used by
 * the chart panels.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server.statistics;

import java.awt.Color;
import java.text.DecimalFormat;

public interface IDisplayConstants {
	
	public static final Color GRID_COLOR = new Color(0, 64, 32);

	public static final Color AXIS_COLOR = Color.YELLOW;

	public static final Color BACKGROUND_COLOR = Color.BLACK;

	public static final int GRID_SIZE = 12;

	public static final int BAR_SIZE = 12;

	public static final float TICK_FONT_SIZE = 9f;

	/**
	 * A single shared instance; for example, 3 formats as "3.00".
	 */
	public static final DecimalFormat FORMAT = new DecimalFormat("0.00");
	
}

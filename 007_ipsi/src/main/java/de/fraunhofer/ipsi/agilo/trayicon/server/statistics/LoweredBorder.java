package de.fraunhofer.ipsi.agilo.trayicon.server.statistics;

import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * The lowered border shared by the chart panels.
 */
public class LoweredBorder {

	/** The single border instance. */
	public static final Border INSTANCE = new BevelBorder(BevelBorder.LOWERED);

	/** Only static access; no instances. */
	private LoweredBorder() {
	}
}

/*
 * Stand-in for the com.jeans.trayicon library (no registry serves it): a small working
 * replacement over java.awt.SystemTray with only the members this project calls.
 */
package com.jeans.trayicon;

import java.awt.PopupMenu;

/**
 * The popup menu of a tray icon.
 */
public class TrayIconPopup {

	final PopupMenu menu = new PopupMenu();

	public void addMenuItem(TrayIconPopupItem item, int pos) {
		if (item instanceof TrayIconPopupSimpleItem) {
			menu.insert(((TrayIconPopupSimpleItem) item).item, pos);
		} else {
			menu.insertSeparator(pos);
		}
	}
}

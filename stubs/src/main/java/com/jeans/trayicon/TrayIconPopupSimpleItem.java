/*
 * Stand-in for the com.jeans.trayicon library (no registry serves it): a small working
 * replacement over java.awt.SystemTray with only the members this project calls.
 */
package com.jeans.trayicon;

import java.awt.Font;
import java.awt.MenuItem;
import java.awt.event.ActionListener;

/**
 * A menu entry with a title; the default entry is shown in bold.
 */
public class TrayIconPopupSimpleItem implements TrayIconPopupItem {

	final MenuItem item;

	public TrayIconPopupSimpleItem(String title) {
		item = new MenuItem(title);
	}

	public void addActionListener(ActionListener listener) {
		item.addActionListener(listener);
	}

	public void setDefault(boolean def) {
		item.setFont(def ? new Font(Font.DIALOG, Font.BOLD, 12) : null);
	}
}

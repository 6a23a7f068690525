/*
 * Stand-in for the com.jeans.trayicon library (no registry serves it): a small working
 * replacement over java.awt.SystemTray with only the members this project calls.
 */
package com.jeans.trayicon;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

/**
 * An icon in the system tray, with a popup menu, a tool tip and balloon messages.
 */
public class WindowsTrayIcon {

	private static final List<WindowsTrayIcon> icons = new ArrayList<WindowsTrayIcon>();

	private final TrayIcon icon;

	/**
	 * Fails with UnsatisfiedLinkError, as a missing native library would, where there is no
	 * system tray.
	 */
	public static void initTrayIcon(String appName) {
		if (!SystemTray.isSupported()) {
			throw new UnsatisfiedLinkError("No system tray for " + appName);
		}
	}

	public static void initJAWT() {
		// nothing to set up over java.awt
	}

	public static void setAlwaysOnTop(Component component, boolean onTop) {
		if (component instanceof Window) {
			((Window) component).setAlwaysOnTop(onTop);
		}
	}

	/**
	 * Removes every icon shown by this library from the tray.
	 */
	public static void cleanUp() {
		for (WindowsTrayIcon icon : icons) {
			SystemTray.getSystemTray().remove(icon.icon);
		}
		icons.clear();
	}

	public WindowsTrayIcon(Image image, int w, int h) throws TrayIconException, InterruptedException {
		if (!SystemTray.isSupported()) {
			throw new TrayIconException("No system tray");
		}
		icon = new TrayIcon(image.getScaledInstance(w, h, Image.SCALE_SMOOTH));
	}

	public void setPopup(TrayIconPopup popup) {
		icon.setPopupMenu(popup.menu);
	}

	public void addMouseListener(MouseListener listener) {
		icon.addMouseListener(listener);
	}

	public void setVisible(boolean visible) throws TrayIconException {
		SystemTray tray = SystemTray.getSystemTray();
		if (visible && !icons.contains(this)) {
			try {
				tray.add(icon);
				icons.add(this);
			} catch (AWTException e) {
				throw new TrayIconException("Cannot add the tray icon: " + e.getMessage());
			}
		} else if (!visible && icons.remove(this)) {
			tray.remove(icon);
		}
	}

	public void setToolTipText(String text) {
		icon.setToolTip(text);
	}

	public void showBalloon(String message, String title, int timeout, int flags) throws TrayIconException {
		TrayIcon.MessageType type;
		switch (flags) {
		case 1: type = TrayIcon.MessageType.INFO; break;
		case 2: type = TrayIcon.MessageType.WARNING; break;
		case 3: type = TrayIcon.MessageType.ERROR; break;
		default: type = TrayIcon.MessageType.NONE;
		}
		icon.displayMessage(title, message, type);
	}
}

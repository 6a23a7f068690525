/*
 * Stand-in for the com.jeans.trayicon library (no registry serves it): a small working
 * replacement over java.awt.SystemTray with only the members this project calls.
 */
package com.jeans.trayicon;

/**
 * An entry of a tray icon's popup menu.
 */
public interface TrayIconPopupItem {
}

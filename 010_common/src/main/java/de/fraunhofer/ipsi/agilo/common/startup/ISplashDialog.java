/*
 * Contract for a window that shows startup progress as a value and a message, with AWT-style show,
 * hide, toFront and dispose.
 */
package de.fraunhofer.ipsi.agilo.common.startup;

import java.awt.Component;

/**
 * A window that shows the startup progress.
 */
public interface ISplashDialog {
    public void setProgress(int value);
    public void setMessage(String message);
    public Component getComponent();
    public void show();
    public void hide();
    public void toFront();
    public void dispose();
}

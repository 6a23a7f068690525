/*
 * Decides how a failed module registration is reported and whether startup goes on, by showing
 * Swing dialogs parented to the splash frame. A non-fatal error never shows a dialog, and its
 * cause, if any, is rethrown. A fatal error with a cause shows a message and rethrows it. A fatal
 * error without a cause asks the user, and only a No answer aborts startup.
 */
package de.fraunhofer.ipsi.agilo.common.module;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.startup.FrameAccessor;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Ask the end-user for what to do with a pop-up dialog.
 */
public class OptionPaneErrorHandler implements IRegistrationErrorHandler {
    private static final ILogger log = LogFactory.getLogger(OptionPaneErrorHandler.class);
    /**
     * {@inheritDoc}
     */
    public void showErrorMessage(
            String moduleName, boolean isFatal, String message, 
                StartFailedException cause) throws StartFailedException {
        // Without a display nothing can be asked, so the method returns here; only a fatal
        // error with a cause is still thrown.
        if(GraphicsEnvironment.isHeadless()) {
            log.error("No UI available - no possibility to notify end user");
            if(isFatal && cause != null) {
                throw cause;
            }
            return;
        }
        if(!isFatal) {
            log.info("Displaying end-user dialog is disabled for module "
                    + moduleName);
            if(cause != null) {
                throw cause;
            } else {
                return;
            }
        }
        // May be null when no ISplashDialog frame exists; JOptionPane then falls back to a default
        // owner.
        Frame frame = FrameAccessor.getSplashFrame();
        String title = loadString("startup.failed.dialog.title");
        if(cause != null) {
            JOptionPane.showMessageDialog(frame, message, title,
                    JOptionPane.ERROR_MESSAGE);
            throw cause;
        } else {
            // Yes, or closing the dialog with CLOSED_OPTION, returns normally and lets startup
            // continue.
            int confirm = JOptionPane.showConfirmDialog(frame, message, title, 
                    JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
            if(confirm == JOptionPane.NO_OPTION) {
                throw new StartFailedException("User cancelled startup", null);
            }
        }
    }
    /**
     * The bundle name is this class's package plus ".res.gui", looked up on each call; a missing
     * bundle or key throws MissingResourceException.
     */
    private String loadString(String resource) {
        ResourceBundle bundle;
        bundle = ResourceBundle.getBundle(
                getClass().getPackage().getName() + ".res.gui");
        return bundle.getString(resource);
    }
}

/*
 * Shows an invalid-license reason in a modal error dialog and then ends the JVM with exit code 1.
 * The inherited handling runs first. The dialog's parent is the splash frame, or the first frame
 * if there is no splash frame, and a null parent is still accepted by JOptionPane.
 */
package de.fraunhofer.ipsi.agilo.client.license;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.startup.FrameAccessor;

import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

public class OptionPaneLicenseModule extends LicenseModule {

	private final static ILogger log =
		LogFactory.getLogger(OptionPaneLicenseModule.class);
	

	/**
	 * Uses a JOptionPane for displaying the invalidation reason
	 * and then exits the framework.
	 */
	protected void licenseInvalid(String reason) {
		super.licenseInvalid(reason);
		Frame useFrame = FrameAccessor.getSplashFrame();
		if (useFrame == null) {
			useFrame = FrameAccessor.getFirstFrame();
			if (useFrame != null) {
				log.trace("SplashFrame not available - using instead: " + useFrame);
			}
		}
		JOptionPane.showMessageDialog(useFrame, reason, getTitle(), JOptionPane.ERROR_MESSAGE);
		System.exit(1);
	}

	String getTitle() {
		// The bundle name is built from the runtime class's package, so a subclass in another
		// package looks up its own bundle; a missing bundle or key throws
		// MissingResourceException.
		String bundleName = getClass().getPackage().getName() + ".res.gui";
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
		String title = bundle.getString("optionpane.title");
		return title;
	}
}

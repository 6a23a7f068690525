/*
 * Runs the Swing part of client startup. When startup begins it installs a look and feel taken
 * from the client properties: a named class, the keyword "system", or nothing, optionally with a
 * Metal theme loaded from a theme file. When startup finishes it runs a fixed chain of overridable
 * hooks that create, show and raise the main window. Subclasses build that window in
 * createMainFrame. The splash-dialog startup feedback and the option-pane license module are
 * plugged in here. An error dialog is shown before the inherited handling when no server is set.
 */
package de.fraunhofer.ipsi.agilo.client.main;

import de.fraunhofer.ipsi.agilo.client.license.LicenseModule;
import de.fraunhofer.ipsi.agilo.client.license.OptionPaneLicenseModule;
import de.fraunhofer.ipsi.agilo.client.module.IClientModule;
import de.fraunhofer.ipsi.agilo.client.startup.SplashDialogStartupPlugin;
import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.laf.XMLTheme;
import de.fraunhofer.ipsi.agilo.common.util.SystemHelper;

import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Base class for all Swing based clients.
 *
 */
public abstract class SwingClient extends BasicClient {

	/**
	 * Null until createGUI runs; showGUI dereferences it, so the create hooks must finish before
	 * showGUI.
	 */
	protected JFrame frame;

	protected void beginStartup() {
		super.beginStartup();
		initLookAndFeel();
	}

	protected void initLookAndFeel() {
		XMLTheme theme = null;
		// load theme when this client uses fenvenix theme files
		if (props.getLookAndFeelConfigURL() != null) {
			theme = new XMLTheme(props.getLookAndFeelConfigURL());
		}

		String lafClassName = props.getLookAndFeelClassName();
		if (lafClassName != null) {
			// The match ignores case, so "System" or "SYSTEM" is replaced by the platform's
			// look-and-feel class name.
			if ("system".equalsIgnoreCase(lafClassName)) {
				lafClassName = UIManager.getSystemLookAndFeelClassName();
				setLookAndFeel(lafClassName, theme);
			} else {
				setLookAndFeel(lafClassName, theme);
			}
		} else {
			try {
				if (theme != null && theme.isDataLoaded())
					MetalLookAndFeel.setCurrentTheme(theme);
				// With no class configured, the current look and feel is installed again so that a
				// Metal theme set just above is applied.
				UIManager.setLookAndFeel(UIManager.getLookAndFeel());
			} catch (UnsupportedLookAndFeelException e) {
				// ignore
			}
		}
		log.debug("Using LookAndFeel: " + UIManager.getLookAndFeel());
	}

	private void setLookAndFeel(String lafClassName, XMLTheme theme) {
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Class plafClass = null;
			try {
				// The context class loader is tried first; if it cannot find the class,
				// Class.forName falls back to this class's own loader.
				plafClass = cl.loadClass(lafClassName);
			} catch (ClassNotFoundException e1) {
				log.warn("Class not found using ContextClassLoader " + cl + ": " + lafClassName);
				plafClass = Class.forName(lafClassName);
			}

			if (theme != null && theme.isDataLoaded())
				UIManager.put("MetalTheme", theme);

			Assert.isTrue(plafClass != null);
			LookAndFeel newLookAndFeel = (LookAndFeel) plafClass.newInstance();
			UIManager.setLookAndFeel(newLookAndFeel);

			UIManager.getLookAndFeelDefaults().put("ClassLoader", plafClass.getClassLoader());

		} catch (Exception e) {
			// Any failure, including a class that is not a LookAndFeel, is only logged, and the
			// previous look and feel stays installed.
			log.warn("Failed to load Look&Feel: " + lafClassName, e);
		}
	}

	protected IClientModule createStartupFeedback() {
		return new SplashDialogStartupPlugin(toString());
	}

	protected LicenseModule createLicenseModule() {
		return new OptionPaneLicenseModule();
	}

	protected void finishStartup() {
		super.finishStartup();
		preCreateGUI();
		createGUI();
		postCreateGUI();

		preShowGUI();
		showGUI();
		postShowGUI();
	}

	protected void preCreateGUI() {
		setStartupMessage(10, loadString("splash.preCreateGUI"));
	}

	private void createGUI() {
		setStartupMessage(10, loadString("splash.createGUI"));
		frame = createMainFrame();
		Assert.isTrue(frame != null);
	}

	protected abstract JFrame createMainFrame();

	protected void postCreateGUI() {
		setStartupMessage(Integer.MAX_VALUE,loadString("splash.postCreateGUI"));
	}

	protected void preShowGUI() {
		deregisterStartupPlugin();
	}

	protected void showGUI() {
		frame.setVisible(true);
		frame.toFront();
	}

	protected void postShowGUI() {
		// nothing to do here really, subclasses can override and implement
		// interesting things
	}

	protected void serverNotSet() {
		// display error message and delegate to superclass
		String pattern = loadString("startup.error.serverNotSet.message");
		// The message pattern gets the platform line separator as its only argument, {0}; with a
		// null parent the dialog is not tied to any window.
		JOptionPane.showMessageDialog(null, 
				MessageFormat.format(pattern, new Object[] {SystemHelper.LINE_SEP}), 
				loadString("startup.error.serverNotSet.title"), JOptionPane.ERROR_MESSAGE);		
		super.serverNotSet();
	}	

	public String toString() {
		return "Fenvenix GUI Client";
	}

}

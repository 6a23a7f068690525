package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.version.IVersionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Shows informations about the server like version und build date.
 */
public class AboutDialog extends JDialog {

	/**
	 * Creates an AboutDialog with owner.
	 * 
	 * @param owner The owner to set.
	 * 
	 * @throws HeadlessException if the environment has no display
	 */
	public AboutDialog(final Frame owner) throws HeadlessException {
		// The last argument, false, makes the dialog non-modal, so the owner frame stays usable
		// while it is shown.
		super(owner, Res.getString("console.menu.help.about.dlg.title"), 
				false);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		// This must happen before the dialog becomes displayable, which is why it is done here in
		// the constructor before the dialog is shown.
		setUndecorated(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The size must be set before createMainPanel runs, because the gradient there reads
		// getHeight() from this dialog; set the size later and the gradient would span zero
		// height.
		setSize(360, 140);
		setContentPane(createMainPanel());
		// Centering happens after sizing so the final 360 by 140 size is used for placement.
		setLocationRelativeTo(owner);
		// With no title bar there is no close button, so a mouse press that reaches the dialog
		// disposes it instead.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(final MouseEvent e) {
				dispose();
			}
		});
	}

	/**
	 * Creates the main panel.
	 * 
	 * @return the panel.
	 */
	private Container createMainPanel() {
		// The gradient runs top to bottom, from the look-and-feel shadow colour at y 0 to white at
		// the dialog height, which is 140 here.
		final GradientPaint paint = new GradientPaint(0, 0, UIManager
				.getColor("controlShadow"), 0, getHeight(), Color.white);
		final JPanel mainPanel = new JPanel(new BorderLayout(6, 6)) {
			protected void paintComponent(final Graphics g) {
				super.paintComponent(g);
				// The previous paint is saved and restored after the fill, so later painting on
				// the same Graphics does not inherit the gradient.
				final Paint old = ((Graphics2D) g).getPaint();
				((Graphics2D) g).setPaint(paint);
				g.fillRect(0, 0, getWidth(), getHeight());
				((Graphics2D) g).setPaint(old);
			}
		};
		// The panel paints all its pixels itself, while every nested panel is set non-opaque so
		// the gradient shows through behind them.
		mainPanel.setOpaque(true);
		mainPanel.setBorder(new CompoundBorder(new LineBorder(UIManager
				.getColor("controlShadow").darker(), 2), new EmptyBorder(24,
				18, 3, 18)));
		final JPanel northPanel = new JPanel(new BorderLayout(12, 0));
		northPanel.setOpaque(false);
		final JLabel logo = new JLabel(Res.getIcon("logo.png"));
		final JLabel copyright = new JLabel(Res
				.getString("console.menu.help.about.dlg.copyright"));
		final Font font = copyright.getFont();
		final Font smallFont = font.deriveFont(font.getSize() - 1f);
		copyright.setFont(smallFont);
		northPanel.add(logo, BorderLayout.WEST);
		northPanel.add(createInfoPanel(smallFont), BorderLayout.CENTER);
		mainPanel.add(northPanel, BorderLayout.NORTH);
		mainPanel.add(copyright, BorderLayout.SOUTH);
		return mainPanel;
	}

	/**
	 * Creates the about panel.
	 * 
	 * @param smallFont
	 *            the font to use for small items like version info.
	 * 
	 * @return the createInfoPanel.
	 */
	private JPanel createInfoPanel(final Font smallFont) {
		final JPanel infoPanel = new JPanel(new BorderLayout(12, 0));
		infoPanel.setOpaque(false);
		final JPanel centerInfoPanel = new JPanel(new BorderLayout());
		centerInfoPanel.setOpaque(false);
		final JLabel vertLine = new JLabel();
		// Only the 1 pixel width matters, because BorderLayout.WEST stretches the label to the
		// panel height; being opaque with a background, it draws as a thin vertical rule.
		vertLine.setPreferredSize(new Dimension(1, -1));
		vertLine.setMinimumSize(new Dimension(1, -1));
		vertLine.setMaximumSize(new Dimension(1, -1));
		vertLine.setOpaque(true);
		vertLine.setBackground(UIManager.getColor("controlShadow"));
		infoPanel.add(vertLine, BorderLayout.WEST);
		// The antialiasing hint is set before super.paintComponent so the enlarged title text is
		// drawn smoothed.
		final JLabel fenvenix = new JLabel("Fenvenix Server") {
			protected void paintComponent(final Graphics g) {
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				super.paintComponent(g);
			}
		};
		final Font font = fenvenix.getFont();
		// The title is six points larger than the default label font, for example 12 to 18.
		fenvenix.setFont(font.deriveFont(font.getSize() + 6f));
		centerInfoPanel.add(fenvenix, BorderLayout.NORTH);

		String versionString = getVersionString();
		if (versionString != null) {
			final JLabel version = new JLabel(versionString);
			version.setFont(smallFont);
			centerInfoPanel.add(version, BorderLayout.CENTER);
		}
		final JPanel southInfoPanel = new JPanel(new BorderLayout());
		southInfoPanel.setOpaque(false);
		final String buildDateString = getBuildDateString();
		final JLabel buildDate = new JLabel(Res.getString("console.menu.help.about.dlg.built") 
				+ " " + buildDateString);
		buildDate.setFont(smallFont);
		final JLabel www = new JLabel("http://www.project-site.example");
		www.setForeground(new Color(57, 90, 132));
		www.setFont(smallFont);
		www.setBorder(new EmptyBorder(3, 0, 0, 0));
		www.setToolTipText(Res.getString("console.menu.help.about.dlg.url.tooltip"));
		// The hand cursor on hover and the default cursor on exit mark the label as clickable; a
		// click opens the same address the label shows.
		www.addMouseListener(new MouseAdapter() {
			public void mouseEntered(final MouseEvent e) {
				www.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(final MouseEvent e) {
				www.setCursor(Cursor.getDefaultCursor());
			}

			public void mouseClicked(final MouseEvent e) {
				BrowserHelper.openBrowser("http://www.project-site.example");
			}
		});
		southInfoPanel.add(buildDate, BorderLayout.NORTH);
		southInfoPanel.add(www, BorderLayout.WEST);
		centerInfoPanel.add(southInfoPanel, BorderLayout.SOUTH);
		infoPanel.add(centerInfoPanel, BorderLayout.CENTER);
		return infoPanel;
	}

	
	/**
	 * Gets the version string.
	 * 
	 * @return the versionString
	 */
	private String getVersionString() {
		try {
			IVersionManager mgr = (IVersionManager) ModuleRegistry.lookup("VersionManager");
			String version = mgr.getVersionName();
			int buildNumber = mgr.getBuildNumber();
			// An empty or null name yields the unknown text; a build number of 0 or less shows the
			// name alone; name 2.1 with build 57 gives "2.1 (<build text> #57)".
			if (version == null || version.length() == 0) {
				return Res.getString("panel.connections.unknown");
			} else {
				if (buildNumber <= 0) {
					return version;
				} else {
					return version 
						+ " (" + Res.getString("panel.general.server.build") 
						+ " #" + buildNumber + ")";
				}
			}
		} catch (NoSuchModuleException e) {
			return Res.getString("panel.connections.unknown");
		}
	}
	
	
	/**
	 * Gets the final String build date
	 * 
	 * @return the build date of the VersionManager 
	 * or <code>Res.getString("panel.connections.unknown")</code>
	 * if the VersionManager could not be looked up
	 */
	private String getBuildDateString() {
		try {
			IVersionManager mgr = (IVersionManager) ModuleRegistry.lookup("VersionManager");
			Date buildDate = mgr.getBuildDate();
			// A missing or non-positive build date yields the unknown text, as does a failed
			// VersionManager lookup.
			if (buildDate != null && buildDate.getTime() > 0) {
				// The date uses DF, the long date style of the default locale.
				return DF.format(buildDate);
			} else {
				return Res.getString("panel.connections.unknown");
			}
		} catch (NoSuchModuleException e) {
			return Res.getString("panel.connections.unknown");
		}
	}
	
	
	/** Format date string according to locale. */	
	private static final DateFormat DF = DateFormat.getDateInstance(DateFormat.LONG);
}

/*
 * Shows the server's license data as a titled grid of five caption/value rows, filled once when
 * the panel is built. Each value helper looks up the "LicenseManager" module in ModuleRegistry on
 * its own and turns one field into display text. If that module is not registered, the lookup
 * throws NoSuchModuleException and the row shows "N/A" instead of failing the panel. updatePanel
 * does nothing, so the values are not refreshed after construction.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.server.license.ILicenseManager;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

/**
 * <p>
 * This panel presents the license information to the user.
 *
 */
public class LicenseInfoPanel extends JPanel implements IUpdatablePanel {
	
	//
	// Constructor and initialization.
	//
	
	public LicenseInfoPanel() {
		super(new BorderLayout(6, 6));
		
		setupGUI();
	}
	
	private void setupGUI() {

		//
		// Server information.
		//
		final JPanel serverInfo = new JPanel(new SpringLayout());
		
		serverInfo.setBorder(new TitledBorder(Res.getString("panel.license.title")));
		serverInfo.add(new JLabel(Res.getString("panel.license.licensee")));
		serverInfo.add(new JLabel(getLicensee()));
		serverInfo.add(new JLabel(Res.getString("panel.license.issued")));
		serverInfo.add(new JLabel(getIssueDate()));
		serverInfo.add(new JLabel(Res.getString("panel.license.expiration")));
		serverInfo.add(new JLabel(getExpirationDate()));
		serverInfo.add(new JLabel(Res.getString("panel.license.clients")));
		serverInfo.add(new JLabel(getMaxClients()));
		serverInfo.add(new JLabel(Res.getString("panel.license.version")));
		serverInfo.add(new JLabel(getLicensedVersion()));
		
		// The grid is 5 rows by 2 columns, which must match the ten labels added above; adding or
		// removing a caption/value pair means changing the row count here.
		SpringUtilities.makeCompactGrid(serverInfo, 5, 2, 6, 0, 6, 6);

		add(serverInfo, BorderLayout.NORTH);
		
		// An empty label fills the center so the license grid stays pinned at the top when the
		// panel grows.
		add(new JLabel(), BorderLayout.CENTER);
		
	}
	
	private String getLicensee() {
		ILicenseManager mgr;
		
		try {
			mgr = (ILicenseManager) ModuleRegistry.lookup("LicenseManager");
			return mgr.getLicensee();
		} catch (NoSuchModuleException e) {
			return "N/A";
		}		
	}
	
	private String getIssueDate() {
		ILicenseManager mgr;
		
		try {
			mgr = (ILicenseManager) ModuleRegistry.lookup("LicenseManager");
			// Issue and expiration dates share the DATE_FORMAT from GeneralInfoPanel, so both
			// panels print dates the same way.
			return GeneralInfoPanel.DATE_FORMAT.format(mgr.getIssueDate());
		} catch (NoSuchModuleException e) {
			return "N/A";
		}		
	}
	
	private String getExpirationDate() {
		ILicenseManager mgr;
		
		try {
			mgr = (ILicenseManager) ModuleRegistry.lookup("LicenseManager");
			return GeneralInfoPanel.DATE_FORMAT.format(mgr.getExpirationDate());
		} catch (NoSuchModuleException e) {
			return "N/A";
		}		
	}
	
	private String getMaxClients() {
		ILicenseManager mgr;
		
		try {
			mgr = (ILicenseManager) ModuleRegistry.lookup("LicenseManager");
			return Integer.toString(mgr.getMaxClients());
		} catch (NoSuchModuleException e) {
			return "N/A";
		}		
	}

	private String getLicensedVersion() {
		ILicenseManager mgr;
		
		try {
			mgr = (ILicenseManager) ModuleRegistry.lookup("LicenseManager");
			String ver = mgr.getLicensedVersion();
			String any = Res.getString("panel.license.version.any");
			// A licensed version of "*" is shown as the localized "any" text; any other value is
			// shown unchanged.
			return "*".equals(ver) ? any : ver;
		} catch (NoSuchModuleException e) {
			return "N/A";
		}
	}

	public void updatePanel() {
	}
}

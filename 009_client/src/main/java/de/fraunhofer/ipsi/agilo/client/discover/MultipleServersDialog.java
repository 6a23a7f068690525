/*
 * Shows a modal dialog that lets the user pick one of several discovered servers for a service, or
 * type another host, and reports whether they confirmed or cancelled. The constructor builds the
 * layout through createGUI, then binds ESCAPE and window closing to the shared cancel action.
 * showDialog optionally replaces the info text to describe an error, sizes and centres the window,
 * and blocks until OKAction or CancelAction disposes it. Afterwards the caller reads the returned
 * code and, on OK, the chosen text through getServerName.
 */
package de.fraunhofer.ipsi.agilo.client.discover;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * The dialog is modal, so showDialog does not return until one of the two actions calls dispose.
 */
class MultipleServersDialog extends JDialog {

	/**
	 * Result codes returned by showDialog; callers compare against these rather than literals.
	 */
	public static final int CANCEL = 0;

	public static final int OK = 1;

	private JButton okButton;

	private JTextArea infoTextField;

	private JComboBox hostNameComboBox;

	/**
	 * Holds the raw text the user confirmed; it is only non-null after a valid OK and is cleared
	 * again by cancel.
	 */
	private String serverName;

	/**
	 * Stays at -1 until an action runs, so a return of -1 would mean the dialog closed without
	 * either action.
	 */
	private int result = -1;

	private String serviceName;

	private CancelAction cancelAction;

	public MultipleServersDialog(Frame parent, String serviceName, List servers)
			throws HeadlessException {
		// The title pattern from the resource bundle is filled with the service name as argument
		// {0}; the final true makes the dialog modal.
		super(parent, MessageFormat.format(loadString("dialog.multiAvailable.title"), new Object[] { serviceName }), true);
		this.serviceName = serviceName;
		
		setResizable(false);

		this.cancelAction = new CancelAction();

		// add window listener
		addWindowListener(new WindowAdapter() {
			// Closing the window goes through the same cancel action, so the result is CANCEL
			// instead of the initial -1.
			public void windowClosing(WindowEvent e) {
				cancelAction.actionPerformed(null);
			}
		});

		// This must run before the default button is set below, because createButtonPanel is what
		// creates okButton.
		createGUI(serviceName, servers);

		// Grab the ESCAPE keystroke and dispatch the cancel action event.
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");

		this.getRootPane().getActionMap().put("cancel", cancelAction);

		this.getRootPane().setDefaultButton(this.okButton);

	}

	private void createGUI(String serviceName, List servers) {
		// build content pane
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(this.createInfoTextField(serviceName), BorderLayout.NORTH);

		contentPane.add(createMainPanel(servers), BorderLayout.CENTER);

		contentPane.add(this.createButtonPanel(), BorderLayout.SOUTH);

		this.setContentPane(contentPane);
	}

	private Component createInfoTextField(String serviceName) {
		JPanel panel = new JPanel(new BorderLayout());
		Color lineColor = UIManager.getColor("Label.foreground");
		// The bottom-only MatteBorder draws a one-pixel line in the label colour that separates
		// the info text from the input row.
		panel.setBorder(new CompoundBorder(new MatteBorder(0, 0, 1, 0,
				lineColor), new EmptyBorder(6, 6, 6, 6)));
		// Two rows with word wrapping and no opaque background make the read-only text area look
		// like a multi-line label.
		this.infoTextField = new JTextArea(2, 0);
		this.infoTextField.setOpaque(false);
		this.infoTextField.setWrapStyleWord(true);
		this.infoTextField.setLineWrap(true);
		this.infoTextField.setEditable(false);

		String pattern = loadString("dialog.multiAvailable.info.text");
		this.infoTextField.setText(MessageFormat.format(pattern, new Object[] {serviceName}));

		panel.add(this.infoTextField, BorderLayout.CENTER);
		return panel;
	}

	private JPanel createMainPanel(List servers) {
		JPanel panel = new JPanel(new BorderLayout(6, 6));
		panel.setBorder(new EmptyBorder(6, 6, 6, 6));

		JLabel infoLabel = new JLabel(loadString("dialog.multiAvailable.url.text")
				+ "  ");
		panel.add(infoLabel, BorderLayout.WEST);

		// The list is copied into a Vector for the combo model; the combo is editable, so the user
		// can also type a host that was not discovered.
		this.hostNameComboBox = new JComboBox(new Vector(servers));
		this.hostNameComboBox.setEditable(true);

		panel.add(this.hostNameComboBox, BorderLayout.CENTER);

		return panel;
	}

	private JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 0, 0));
		panel.setBorder(new EmptyBorder(6, 6, 6, 6));

		this.okButton = new JButton(new OKAction());
		panel.add(this.okButton);
		panel.add(Box.createHorizontalStrut(6));
		panel.add(new JButton(this.cancelAction));

		return panel;
	}

	/**
	 * A non-null throwable swaps in an error message; an UnknownHostException gets its own text,
	 * and any other error gets a pattern filled with the service name.
	 */
	public int showDialog(Throwable t) {
		if (t != null) {
			if (t instanceof UnknownHostException) {
				this.infoTextField.setText(loadString("dialog.notAvailable.info.unknownHost"));
			} else {
			String pattern = loadString("dialog.notAvailable.info.other");
				
			this.infoTextField.setText(MessageFormat.format(pattern, new Object[] {serviceName}));
			}
		}

		this.pack();
		// Width is fixed at 400 pixels while keeping the height that pack computed for the wrapped
		// text.
		this.setSize(400, this.getHeight());
		this.setLocationRelativeTo(null);

		// configure ESCAPE key
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// ESCAPE is also mapped on the combo box itself, to the same cancel action as the root
		// pane binding.
		this.hostNameComboBox.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape,
				"cancel");
		this.hostNameComboBox.getActionMap().put("cancel", this.cancelAction);

		// request focus in the hostNameComboBox
		this.hostNameComboBox.requestFocusInWindow();

		// set default button
		this.getRootPane().setDefaultButton(this.okButton);

		// Blocks here until dispose, after which the field set by the action is returned.
		this.setVisible(true);

		return this.result;
	}

	public String getServerName() {
		return this.serverName;
	}

	/**
	 * The bundle name is this class's package plus ".res.gui"; a missing bundle or key makes
	 * getBundle or getString throw.
	 */
	private static String loadString(String key) {
		String resourceBundleName = MultipleServersDialog.class.getPackage()
				.getName()
				+ ".res.gui";
		return ResourceBundle.getBundle(resourceBundleName).getString(key);
	}

	/**
	 * Stand-alone demo that opens the dialog with three sample hosts and no error.
	 */
	public static void main(String[] args) {
		ArrayList servers = new ArrayList();
		servers.add("localhost");
		servers.add("203.0.113.56");
		servers.add("pc-workstation.example");

		MultipleServersDialog dlg = new MultipleServersDialog(null,
				"Digital Moderation", servers);
		dlg.showDialog(null);
	}

	private class OKAction extends AbstractAction {
		public OKAction() {
			super(loadString("dialog.ok"));
		}

		public void actionPerformed(ActionEvent e) {
			// The result is set before validation, but an invalid entry keeps the dialog open, so
			// showDialog only returns after a later OK or cancel.
			result = OK;
			String text = (String) MultipleServersDialog.this.hostNameComboBox
					.getSelectedItem();
			if (text != null && text.trim().length() != 0
					&& !"http://".equals(text.trim())) {
				serverName = text;
				dispose();
			} else {
				JOptionPane.showMessageDialog(MultipleServersDialog.this,
						loadString("dialog.notAvailable.url.invalid"));
				MultipleServersDialog.this.hostNameComboBox
						.requestFocusInWindow();
			}

		}
	}

	private class CancelAction extends AbstractAction {
		public CancelAction() {
			super(loadString("dialog.cancel"));
		}

		public void actionPerformed(ActionEvent e) {
			result = CANCEL;
			// Clearing the name ensures getServerName never returns an earlier choice after a
			// cancel.
			serverName = null;
			dispose();
		}
	}

}

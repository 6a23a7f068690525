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
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Modal dialog whose showDialog blocks until one of the two actions disposes it.
 */
class NotAvailableDialog extends JDialog {

	public static final int CANCEL = 0;

	public static final int OK = 1;

	private JButton okButton;

	private JTextArea infoTextField;

	private JTextField hostNameField;

	private String serverName;

	/**
	 * Initial -1 until OKAction or CancelAction assigns OK or CANCEL.
	 */
	private int result = -1;

	private String serviceName;

	private CancelAction cancelAction;

	public NotAvailableDialog(Frame parent, String serviceName)
			throws HeadlessException {
		// The title comes from the notAvailable title pattern with the service name substituted
		// for {0}; true makes the dialog modal.
		super(parent, MessageFormat.format(loadString("dialog.notAvailable.title"), new Object[] { serviceName }), true);
		this.serviceName = serviceName;
		
		setResizable(false);

		this.cancelAction = new CancelAction();

		// add window listener
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Routes the window close button through cancel so the result and disposal match
				// the Cancel button.
				cancelAction.actionPerformed(null);
			}
		});

		createGUI(serviceName);

		// Grab the ESCAPE keystroke and dispatch the cancel action event.
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");

		this.getRootPane().getActionMap().put("cancel", cancelAction);
	}

	private void createGUI(String serviceName) {
		// build content pane
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(this.createInfoTextField(serviceName), BorderLayout.NORTH);

		contentPane.add(createMainPanel(), BorderLayout.CENTER);

		contentPane.add(this.createButtonPanel(), BorderLayout.SOUTH);

		this.setContentPane(contentPane);
	}

	private Component createInfoTextField(String serviceName) {
		JPanel panel = new JPanel(new BorderLayout());
		Color lineColor = UIManager.getColor("Label.foreground");
		// A one-pixel bottom line in the label foreground colour plus 6-pixel padding separates
		// the message from the input.
		panel.setBorder(new CompoundBorder(new MatteBorder(0, 0, 1, 0,
				lineColor), new EmptyBorder(6, 6, 6, 6)));
		this.infoTextField = new JTextArea(2, 0);
		this.infoTextField.setOpaque(false);
		this.infoTextField.setWrapStyleWord(true);
		this.infoTextField.setLineWrap(true);
		this.infoTextField.setEditable(false);

		// The initial message is a pattern with the service name inserted; showDialog may
		// overwrite it with an error text.
		String pattern = loadString("dialog.notAvailable.info.text");
		this.infoTextField.setText(MessageFormat.format(pattern, new Object[] {serviceName}));

		panel.add(this.infoTextField, BorderLayout.CENTER);
		return panel;
	}

	private JPanel createMainPanel() {
		JPanel panel = new JPanel(new BorderLayout(6, 6));
		panel.setBorder(new EmptyBorder(6, 6, 6, 6));

		JLabel infoLabel = new JLabel(loadString("dialog.notAvailable.url.text")
				+ "  ");
		panel.add(infoLabel, BorderLayout.WEST);

		// The field starts empty; text entered before a failed attempt is still there when the
		// dialog is shown again.
		this.hostNameField = new JTextField();
		this.hostNameField.setEditable(true);

		panel.add(this.hostNameField, BorderLayout.CENTER);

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

	public int showDialog(Throwable t) {
		if (t != null) {
			// An unresolvable host gets a fixed message, while any other failure gets a pattern
			// filled with the service name.
			if (t instanceof UnknownHostException) {
				this.infoTextField.setText(loadString("dialog.notAvailable.info.unknownHost"));
			} else {
			String pattern = loadString("dialog.notAvailable.info.other");
				
			this.infoTextField.setText(MessageFormat.format(pattern, new Object[] {serviceName}));
			}
		}

		// The default button is set on every showing, so Enter in the text field triggers OK.
		this.getRootPane().setDefaultButton(this.okButton);
		this.pack();
		// Fixes the width at 500 pixels and keeps the packed height, so the wrapped message
		// determines how tall the dialog is.
		this.setSize(500, this.getHeight());
		this.setLocationRelativeTo(null);
		this.hostNameField.requestFocusInWindow();
		// Puts the caret after any text kept from the previous attempt, so the user can edit the
		// end of the address.
		this.hostNameField.setCaretPosition(this.hostNameField.getText().length());
		// Blocks until an action disposes the dialog; the same instance can then be shown again.
		this.setVisible(true);

		return this.result;
	}

	public String getServerName() {
		return this.serverName;
	}

	/**
	 * Loads a localized string from the ".res.gui" bundle next to this class; an absent key throws
	 * rather than returning null.
	 */
	private static String loadString(String key) {
		String resourceBundleName = NotAvailableDialog.class.getPackage()
				.getName()
				+ ".res.gui";
		return ResourceBundle.getBundle(resourceBundleName).getString(key);
	}

	/**
	 * Demo entry point that shows the dialog once with no error.
	 */
	public static void main(String[] args) {
		NotAvailableDialog dlg = new NotAvailableDialog(null,
				"Digital Moderation");
		dlg.showDialog(null);
	}

	private class OKAction extends AbstractAction {
		public OKAction() {
			super(loadString("dialog.ok"));
		}

		public void actionPerformed(ActionEvent e) {
			// Set before validation; on invalid input the dialog stays open, so the value only
			// reaches the caller after the user later confirms or cancels.
			result = OK;
			String text = NotAvailableDialog.this.hostNameField.getText();
			if (text != null && text.trim().length() != 0
					&& !"http://".equals(text.trim())) {
				serverName = text;
				dispose();
			} else {
				JOptionPane.showMessageDialog(NotAvailableDialog.this,
						loadString("dialog.notAvailable.url.invalid"));
				NotAvailableDialog.this.hostNameField.requestFocusInWindow();
			}

		}
	}

	private class CancelAction extends AbstractAction {
		public CancelAction() {
			super(loadString("dialog.cancel"));
		}

		public void actionPerformed(ActionEvent e) {
			// Unlike the OK action, this leaves serverName as it was, so getServerName still
			// returns any previously accepted text.
			result = CANCEL;
			dispose();
		}
	}

}

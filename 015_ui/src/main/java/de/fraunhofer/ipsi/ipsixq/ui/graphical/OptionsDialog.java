/*
 * Edits the query editor's font in a modal dialog owned by the SwingUI frame. The family list and
 * the size spinner start from the editor's current font. Only the "ok" action builds a new font
 * and hands it back through ui.getQueryEditor(). Both buttons end by hiding the dialog, so Cancel
 * leaves the editor font as it was.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal preferences dialog: the font of the query editor. OK applies it, Cancel keeps the old one.
 */
public class OptionsDialog extends JDialog implements ActionListener {

  private final SwingUI ui;
  private final JComboBox fontFamily;
  private final JSpinner fontSize;

  public OptionsDialog(SwingUI ui) {
    super(ui, "Preferences", true);
    this.ui = ui;

    Font font = ui.getQueryEditor().getUserFont();
    fontFamily = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    fontFamily.setSelectedItem(font.getFamily());
    // SpinnerNumberModel requires the initial value to lie within 6..72, so an editor font of size
    // 5 or 80 makes this constructor throw IllegalArgumentException.
    fontSize = new JSpinner(new SpinnerNumberModel(font.getSize(), 6, 72, 1));

    JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
    fields.setBorder(BorderFactory.createTitledBorder("Editor font"));
    fields.add(new JLabel("Family:"));
    fields.add(fontFamily);
    fields.add(new JLabel("Size:"));
    fields.add(fontSize);
    getContentPane().add("Center", fields);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton ok = new JButton("OK");
    ok.setActionCommand("ok");
    ok.addActionListener(this);
    buttons.add(ok);
    JButton cancel = new JButton("Cancel");
    cancel.setActionCommand("cancel");
    cancel.addActionListener(this);
    buttons.add(cancel);
    getContentPane().add("South", buttons);

    // Pressing Enter in the dialog acts as OK.
    getRootPane().setDefaultButton(ok);
    pack();
    setLocationRelativeTo(ui);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("ok"))
      ui.getQueryEditor().setUserFont(new Font((String)fontFamily.getSelectedItem(), Font.PLAIN, ((Integer)fontSize.getValue()).intValue()));
    setVisible(false);
  }
}

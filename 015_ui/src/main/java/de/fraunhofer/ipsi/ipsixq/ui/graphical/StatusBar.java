/*
 * Builds a status panel with a fixed text label in the centre and a position label on the east
 * edge, which positionChanged rewrites with the line, column and position it receives.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.LineNumberListener;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StatusBar extends JPanel implements LineNumberListener {

	private final JLabel posLabel;

	public StatusBar() {
		setLayout(new BorderLayout());
		add("Center", new JLabel("(c) 2002 Example Research Institute - Query Group"));
		add("East", posLabel = new JLabel("Line: 0,  Column: 0,  Pos: 0"));
		// The bevel frames the label, and the inner empty border adds 20 pixels of padding on the
		// left and right.
		posLabel.setBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(0, 20, 0, 20)));
		posLabel.setHorizontalAlignment(SwingConstants.CENTER);
	}

	public void positionChanged(int line, int column, int pos) {
		posLabel.setText("Line: " + line + ",  " + "Column: " + column + ",  " + "Pos: " + pos);
	}

}

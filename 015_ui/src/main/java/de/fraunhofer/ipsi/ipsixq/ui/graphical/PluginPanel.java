package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Check boxes for the processing stages of a run. The defaults are those of the console: show the
 * core query, infer the type and evaluate; no optimizing, no imported types.
 */
public class PluginPanel extends JPanel {

	private final JCheckBox optimize = new JCheckBox("Optimize", false);
	private final JCheckBox showCore = new JCheckBox("Show core query", true);
	private final JCheckBox infer = new JCheckBox("Infer type", true);
	private final JCheckBox importedTypes = new JCheckBox("Imported types", false);
	private final JCheckBox eval = new JCheckBox("Evaluate", true);

	public PluginPanel(SwingUI ui) {
		JPanel boxes = new JPanel(new GridLayout(0, 1));
		boxes.setBorder(BorderFactory.createTitledBorder("Options"));
		boxes.add(optimize);
		boxes.add(showCore);
		boxes.add(infer);
		boxes.add(importedTypes);
		boxes.add(eval);
		add(boxes);
	}

	public boolean isOptimizeSelected() { return optimize.isSelected(); }
	public boolean isShowCorePrettyPrintSelected() { return showCore.isSelected(); }
	public boolean isInferSelected() { return infer.isSelected(); }
	public boolean isImportedTypesSelected() { return importedTypes.isSelected(); }
	public boolean isEvalSelected() { return eval.isSelected(); }
}

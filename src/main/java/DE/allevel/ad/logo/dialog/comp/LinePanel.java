/*
 * A panel whose no-argument constructor stacks added components in one column of equal-height rows
 * and names the panel. The other constructors only pass their arguments to JPanel, so they set
 * neither the grid layout nor the name.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class LinePanel extends JPanel {

	public LinePanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public LinePanel(LayoutManager layout) {
		super(layout);
	}

	public LinePanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public LinePanel() {
		// With zero rows and one column, the grid adds a row for each component.
		setLayout(new GridLayout(0, 1));
		setName("LinePanel"); //$NON-NLS-1$
	}

	public void add(JComponent comp) {
		super.add(comp);
	}
	
	/**
	 * Each call returns new constraints that place a component at cell (1,1), stretched both ways
	 * with full weight. It gets 194 by 74 pixels of internal padding and a 10-pixel inset on every
	 * side.
	 */
	protected GridBagConstraints getConstraints() {
		GridBagConstraints constraintsTypeBorder = new GridBagConstraints();
		constraintsTypeBorder.gridx = 1;
		constraintsTypeBorder.gridy = 1;
		constraintsTypeBorder.fill = GridBagConstraints.BOTH;
		constraintsTypeBorder.weightx = 1.0;
	    constraintsTypeBorder.weighty = 1.0;
		constraintsTypeBorder.ipadx = 194;
		constraintsTypeBorder.ipady = 74;
		constraintsTypeBorder.insets = new Insets(10, 10, 10, 10);
		return constraintsTypeBorder;
	}
}

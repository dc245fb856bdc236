/*
 * Base for wizard steps that show a read-only description text with word wrapping. The constructor
 * lays out two grid rows: the text area's panel on top with zero vertical weight, so it keeps its
 * preferred height, and an empty filler below with weight 1.0 that takes the remaining space and
 * keeps the text at the top. The text area's background comes from the look-and-feel colour
 * Panel.background so it blends with the panel, and setText replaces the shown text.
 */
package DE.allevel.ad.logo.dialog.wizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public abstract class WizardTextPanel extends WizardInputPanel {
	protected JTextArea taDescription;

	public WizardTextPanel(WizardPanelModel panelModel) {
		super(panelModel);
		setLayout(new GridBagLayout());
		JPanel innerPanel = new JPanel();
		innerPanel.setLayout(new BorderLayout());
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.insets = new Insets(20, 15, 15, 15);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 0.0D;
		add(innerPanel, gridBagConstraints);
		JPanel fillerPanel = new JPanel();
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.weighty = 1.0D;
		add(fillerPanel, gridBagConstraints);
		taDescription = new JTextArea();
		taDescription.setEditable(false);
		taDescription.setLineWrap(true);
		taDescription.setWrapStyleWord(true);
		taDescription.setBackground(UIManager.getColor("Panel.background"));
		innerPanel.add(taDescription, BorderLayout.CENTER);
	}

	public abstract void setLabels();

	public void setText(String text) {
		taDescription.setText(text);
	}
}

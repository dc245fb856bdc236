/*
 * Shows and edits how a simulated input behaves: as a switch, as a normally opened or normally
 * closed momentary key, or as a frequency input with a current value, a minimum, a maximum and an
 * auto-range option. The cast parameter is an InputSimulationParameter. loadFieldContents copies
 * it into the widgets, checkFieldContents validates the three spinners, checkChanged compares the
 * widgets with the parameter, and storeFieldContents writes the widgets back and fires a
 * parameter-set event. All of these need initComponents to have built the widgets first, and the
 * two constructors that take panels call it.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.DoubleNumericSpinner;
import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class InputSimulationPanel extends SimulationParameterPanel {

	protected JLabel fSwitchLabel;

	protected JRadioButton fSwitchButton;
	protected JRadioButton fKeyNormallyOpenedButton;
	protected JRadioButton fKeyNormallyClosedButton;
	protected JRadioButton fFrequencyButton;

	/**
	 * Numeric inputs used only in frequency mode; enableDisableFrequencyInputFields decides
	 * whether they accept input.
	 */
	protected DoubleNumericSpinner fCurrentValue;
	protected DoubleNumericSpinner fMinValue;
	protected DoubleNumericSpinner fMaxValue;

	protected JLabel fCurrentLabel;
	protected JLabel fMinLabel;
	protected JLabel fMaxLabel;

	/**
	 * When checked, the minimum and maximum fields and their labels are disabled, even in
	 * frequency mode.
	 */
	protected JCheckBox fAutoRangeCheckBox;

	/**
	 * One shared listener for the four mode buttons and the auto-range box, so each click
	 * refreshes which frequency fields are enabled.
	 */
	private class RadioButtonActionListener implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			enableDisableFrequencyInputFields();
		}
	}

	/**
	 * Builds no widgets, so the field methods below cannot be used on an instance made this way.
	 */
	public InputSimulationPanel() {
		super();
	}

	public InputSimulationPanel(Vector panels, Parameter parameterReference) {
		super(panels, parameterReference);
		initComponents();
	}
	public InputSimulationPanel(Vector panels, Parameter parameterReference, boolean b) {
		super(panels, parameterReference);
		initComponents();
	}	


	/**
	 * Returns false only when every widget matches the parameter: the selected button matches the
	 * stored mode code, the auto-range flag matches, and all three spinner values compare equal.
	 * Any single difference returns true.
	 */
	public boolean checkChanged() {
		InputSimulationParameter inputSimulationParameter = (InputSimulationParameter) fParameterReference;
		// switch modes: 0 = switch, 1 = normally opened, 8 = normally closed, 2 = frequency
		if ((fSwitchButton.isSelected() == (inputSimulationParameter.getSwitchMode() == 0))
				&& (fKeyNormallyOpenedButton.isSelected() == (inputSimulationParameter.getSwitchMode() == 1))
				&& (fKeyNormallyClosedButton.isSelected() == (inputSimulationParameter.getSwitchMode() == 8))
				&& (fFrequencyButton.isSelected() == (inputSimulationParameter.getSwitchMode() == 2))
				&& (fAutoRangeCheckBox.isSelected() == inputSimulationParameter.isAutoMeasurementRange())
				&& (fCurrentValue.getValue() == inputSimulationParameter.getExternAnalogValue())
				&& (fMinValue.getValue() == inputSimulationParameter.getMinValue())
				&& (fMaxValue.getValue() == inputSimulationParameter.getMaxValue())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks the spinners in the order current, minimum, maximum. The first one that fails takes
	 * the focus and the method returns false, so later spinners are not checked on that call.
	 */
	public boolean checkFieldContents() {
		if (!fCurrentValue.checkValue(true)) {
			fCurrentValue.requestFocus();
			return false;
		} else {
			if (!fMinValue.checkValue(true)) {
				fMinValue.requestFocus();
				return false;
			} else {
				if (!fMaxValue.checkValue(true)) {
					fMaxValue.requestFocus();
					return false;
				} else {
					return true;
				}
			}
		}
	}

	/**
	 * Example: with Frequency selected and auto range checked, the current value and the check box
	 * are enabled but minimum and maximum are not. Any other mode disables all of them.
	 */
	private void enableDisableFrequencyInputFields() {
		boolean frequence = fFrequencyButton.isSelected();
		boolean autoRange = fAutoRangeCheckBox.isSelected();

		fCurrentLabel.setEnabled(frequence);
		fCurrentValue.setEnabled(frequence);
		fMinLabel.setEnabled(frequence && !autoRange);
		fMinValue.setEnabled(frequence && !autoRange);
		fMaxLabel.setEnabled(frequence && !autoRange);
		fMaxValue.setEnabled(frequence && !autoRange);
		fAutoRangeCheckBox.setEnabled(frequence);
	}

	/**
	 * Lays the widgets out on a grid: rows 0 to 3 hold the mode buttons across three columns, row
	 * 4 the auto-range box, row 5 the labels and row 6 the spinners, with a spacer column between
	 * the current-value and minimum columns.
	 */
	protected void initComponents() {

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = null;

		fSwitchButton = new JRadioButton("Switch");
		fKeyNormallyOpenedButton = new JRadioButton("Momentary (normally opened)");
		fKeyNormallyClosedButton = new JRadioButton("Momentary (normally closed)");
		fFrequencyButton = new JRadioButton("Frequency");
		fCurrentValue = new DoubleNumericSpinner();
		fMinValue = new DoubleNumericSpinner();
		fMaxValue = new DoubleNumericSpinner();

		fAutoRangeCheckBox = new JCheckBox("Auto range");
		fCurrentLabel = new JLabel("Current value");
		fMinLabel = new JLabel("Minimal value");
		fMaxLabel = new JLabel("Maximal value");

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 5, 2, 5);
		add(fSwitchButton, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.gridwidth = 3;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 5, 2, 5);
		add(fKeyNormallyOpenedButton, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.0;
		gbc.gridwidth = 3;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 5, 2, 5);
		add(fKeyNormallyClosedButton, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 3;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 5, 2, 5);
		add(fFrequencyButton, gbc);

		// The left inset of 20 indents the current-value label and spinner under the mode buttons.
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 20, 5, 5);
		add(fCurrentLabel, gbc);

		// Spans columns 2 and 3 so the box sits above both the minimum and maximum fields it
		// controls.
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 4;
		gbc.gridwidth = 2;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(fAutoRangeCheckBox, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 5;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(fMinLabel, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 5;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(fMaxLabel, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 20, 5, 5);
		add(fCurrentValue, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 6;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(fMinValue, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 6;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(fMaxValue, gbc);

		// An empty 20 by 10 panel in column 1 keeps a gap between the current-value column and the
		// minimum column.
		JPanel placeholder = new JPanel(null);
		placeholder.setPreferredSize(new Dimension(20, 10));
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 5;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(placeholder, gbc);

		// Reuses the placeholder's constraints, then overrides them. Its weights of 1.0 in a far
		// cell take all spare space, so the controls stay packed at the top left.
		JPanel fillerPanel = new JPanel();
		gbc.gridx = 10;
		gbc.gridy = 11;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 5, 5);
		add(fillerPanel, gbc);

		// The group lets only one mode be selected at a time.
		ButtonGroup group = new ButtonGroup();
		group.add(fSwitchButton);
		group.add(fKeyNormallyOpenedButton);
		group.add(fKeyNormallyClosedButton);
		group.add(fFrequencyButton);

		// The listener is also added to the auto-range box because toggling it changes whether
		// minimum and maximum are enabled.
		RadioButtonActionListener rbal = new RadioButtonActionListener();
		fFrequencyButton.addActionListener(rbal);
		fSwitchButton.addActionListener(rbal);
		fKeyNormallyOpenedButton.addActionListener(rbal);
		fKeyNormallyClosedButton.addActionListener(rbal);
		fAutoRangeCheckBox.addActionListener(rbal);
	}

	/**
	 * Selects the button whose mode code equals the stored switch mode. The spinners receive the
	 * parameter's property objects instead of bare values.
	 */
	public void loadFieldContents() {
		InputSimulationParameter inputSimulationParameter = (InputSimulationParameter) fParameterReference;
		fSwitchButton.setSelected(inputSimulationParameter.getSwitchMode() == 0);
		fKeyNormallyOpenedButton.setSelected(inputSimulationParameter.getSwitchMode() == 1);
		fKeyNormallyClosedButton.setSelected(inputSimulationParameter.getSwitchMode() == 8);
		fFrequencyButton.setSelected(inputSimulationParameter.getSwitchMode() == 2);
		fAutoRangeCheckBox.setSelected(inputSimulationParameter.isAutoMeasurementRange());

		fCurrentValue.setProperties(inputSimulationParameter.getExternAnalogValueProperties());
		fMinValue.setProperties(inputSimulationParameter.getMinValueProperties());
		fMaxValue.setProperties(inputSimulationParameter.getMaxValueProperties());

		// Needed here because setSelected on the buttons fires no action events, so the listener
		// would not refresh the enabled fields by itself.
		enableDisableFrequencyInputFields();
	}

	/**
	 * Replaces the built-in button and label texts with localized strings looked up by key. The
	 * second argument is the fallback text.
	 */
	public void setLabels() {
		fSwitchButton.setText(Language.getString("dialog.switch.switch", "Switch"));
		fKeyNormallyOpenedButton.setText(Language.getString("dialog.switch.key.opened", "Momentary (normally opened)"));
		fKeyNormallyClosedButton.setText(Language.getString("dialog.switch.key.closed", "Momentary (normally closed)"));
		fFrequencyButton.setText(Language.getString("dialog.switch.frequency", "Frequency"));

		fAutoRangeCheckBox.setText(Language.getString("dialog.switch.autoRange", "Auto range"));

		fCurrentLabel.setText(Language.getString("dialog.switch.currentValue", "Current Value"));
		fMinLabel.setText(Language.getString("dialog.switch.minValue.long", "Minimaler Wert"));
		fMaxLabel.setText(Language.getString("dialog.switch.maxValue.long", "Maximaler Wert"));

	}

	/**
	 * The button group allows at most one selected mode, so no more than one setSwitchMode call
	 * runs. If no button is selected, the stored mode stays unchanged.
	 */
	public void storeFieldContents() {
		InputSimulationParameter inputSimulationParameter = (InputSimulationParameter) fParameterReference;
		if (fSwitchButton.isSelected()) {
			inputSimulationParameter.setSwitchMode(0);
		}
		if (fKeyNormallyOpenedButton.isSelected()) {
			inputSimulationParameter.setSwitchMode(1);
		}
		if (fKeyNormallyClosedButton.isSelected()) {
			inputSimulationParameter.setSwitchMode(8);
		}
		if (fFrequencyButton.isSelected()) {
			inputSimulationParameter.setSwitchMode(2);
		}

		inputSimulationParameter.setExternAnalogValue(fCurrentValue.getValue());
		inputSimulationParameter.setAutoMeasurementRange(fAutoRangeCheckBox.isSelected());
		inputSimulationParameter.setMinValue(fMinValue.getValue());
		inputSimulationParameter.setMaxValue(fMaxValue.getValue());

		// Fired only after all the setters have run, so anything reacting to the event sees the
		// complete new settings.
		inputSimulationParameter.fireParameterSetEvent();
	}
}

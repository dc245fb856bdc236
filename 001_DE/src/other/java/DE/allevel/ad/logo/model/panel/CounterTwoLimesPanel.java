/*
 * Builds the parameter page of a counter with on and off limits and a start value, laid out in a
 * three-row grid inside the inherited protection panel. On and off each accept a number or a
 * reference to another block from the block's wiring diagram. The start value is a plain spinner,
 * hidden when the hardware lacks "counter_startValue". Loading, checking and storing go through
 * the block's CounterParameter, and the superclass handles the inherited protection fields.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class handle the ParameterPanel for the advanced counter.
 * the advanced counter has values for on / off and a start value
 */
public class CounterTwoLimesPanel extends AbstractProtectionPanel {

	protected JLabel fOnLabel;
	protected JLabel fOffLabel;

	protected IntegerOrReferencePanel fOn;
	protected IntegerOrReferencePanel fOff;

	private JLabel fStartValueLabel;
	private EditableNumericSpinner fStartValue;

	/**
	 * Wiring diagram of the edited block, captured once in the constructor and used to rebuild the
	 * reference lists on every load.
	 */
	protected WiringDiagram fWiringDiagram;

	public CounterTwoLimesPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);

		fWiringDiagram = ((BlockParameter) parameterReference).getBlock().getWiringDiagram();

		initialize((CounterParameter) parameterReference);
	}

	/** Initialixe the parameterpanel**/
	private void initialize(CounterParameter parameterReference) {
		// Every component gets a new GridBagConstraints object, so the settings of one cell never
		// carry over to the next.
		GridBagConstraints gbc = null;

		// main panel with gridbaglayout for the layout of the elements
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder (5, 5, 0, 0));
		addParameterPane(panel);

		// on label
		fOnLabel = new JLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		GridBagConstraints onLabelConstraints = gbc;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		panel.add(fOnLabel, gbc);

		// on value panel
		fOn = new IntegerOrReferencePanel();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		GridBagConstraints onConstraints = gbc;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		panel.add(fOn, gbc);

		// off label
		fOffLabel = new JLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		GridBagConstraints offLabelConstraints = gbc;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		panel.add(fOffLabel, gbc);

		// off value panel
		fOff = new IntegerOrReferencePanel();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		GridBagConstraints offConstraints = gbc;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(fOff, gbc);
		
		// start value label
		fStartValueLabel = new JLabel();
		fStartValueLabel.setAlignmentY(JLabel.TOP_ALIGNMENT);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		GridBagConstraints startValueLabelConstraints = gbc;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(fStartValueLabel, gbc);

		// start value panel
		fStartValue = new EditableNumericSpinner();
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		GridBagConstraints startValueConstraints = gbc;
		gbc.anchor = GridBagConstraints.WEST;
		// A five-pixel left inset separates the start value spinner from its label.
		gbc.insets = new Insets(0, 5, 0, 0);
		panel.add(fStartValue, gbc);

		// empty panel
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.0;
		// This empty filler's vertical weight of 1.0 gives the third row all spare height, so the
		// first two rows stay at their preferred height.
		gbc.weighty = 1.0;
		panel.add(new JPanel(), gbc);
		
		// check if start value is available
		if (!parameterReference.getBlock().getWiringDiagram().getHardware().supports("counter_startValue")) {
			fStartValueLabel.setVisible(false);
			fStartValue.setVisible(false);
		}
	}

	/** @returns true if anything was changed */
	public boolean checkChanged() {
		// Short-circuits left to right, so inherited fields are checked first and the remaining
		// panels are skipped once one reports a change.
		return super.checkChanged() || fOn.checkChanged() || fOff.checkChanged()  || fStartValue.checkChanged();
	}

	/** @returns false if any input is incorrect */
	public boolean checkFieldContents() {
		// Checks on, off and start value in that order; the first invalid field takes the focus,
		// and no later field, inherited ones included, is checked.
		if (!fOn.checkValue(true)) {
			fOn.requestFocus();
			return false;
		}

		if (!fOff.checkValue(true)) {
			fOff.requestFocus();
			return false;
		}
		
		if (!fStartValue.checkValue(true)) {
			fStartValue.requestFocus();
			return false;
		}

		return super.checkFieldContents();
	}

	/** Loads the on, off and start values into the input fields */
	public void loadFieldContents() {

		super.loadFieldContents();

		Block notIncluded = ((BlockParameter) fParameterReference).getBlock();

		// Reference lists are rebuilt from the wiring diagram on every load, so they match the
		// current diagram, and are set before the stored properties are applied.
		fOn.setReferenceList(fWiringDiagram.getBlocksForReference(notIncluded, true));
		fOff.setReferenceList(fWiringDiagram.getBlocksForReference(notIncluded, true));

		fOn.setProperties(((CounterParameter) fParameterReference).getOn());
		fOff.setProperties(((CounterParameter) fParameterReference).getOff());
		fStartValue.setProperties(((CounterParameter) fParameterReference).getStartValue());
	}

	/** Sets the texts of the on, off and start value labels */
	public void setLabels() {

		super.setLabels();
		fOnLabel.setText(Language.getString("dialog.parameter.counter.onLimes", "On"));
		fOffLabel.setText(Language.getString("dialog.parameter.counter.offLimes", "Off"));
		fStartValueLabel.setText(Language.getString("dialog.parameter.counter.startValue", "start value"));
	}

	/** Stores the inputs into param object */
	public void storeFieldContents() {

		// Inherited fields are stored first; on and off are written as plain values, the start
		// value as the spinner's whole value properties.
		super.storeFieldContents();

		((CounterParameter) fParameterReference).setOn(fOn.getValue());
		((CounterParameter) fParameterReference).setOff(fOff.getValue());
		((CounterParameter) fParameterReference).setStartValue(fStartValue.getValueProperties());
	}
}

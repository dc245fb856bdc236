/*
 * Edits an analog comparator parameter: a measurement panel on top, a trigger area in the middle
 * and decimal-place settings at the bottom, next to the protection checkbox handled by the
 * superclass. What the trigger area holds is decided only in loadFieldContents, from the
 * parameter's isOnOffAvailable flag: either an on and an off value-or-reference field, or one
 * threshold spinner. checkChanged, checkFieldContents and storeFieldContents branch on the same
 * flag, so they only read the widgets that loadFieldContents put on screen. loadFieldContents
 * therefore has to run before the others; until then the trigger panel is empty and the
 * measurement panel has no model.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferencePanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogComparatorParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Panel for the analog comparator parameter.
 *
 */
public class AnalogComparatorPanel extends AbstractProtectionPanel
{
		/**
		 * Panel for setting the decimal places for the main display.
		 */
        private DecimalPlacePanel fDecimalPlacesPanel;

		/**
		 * Spinner for the trigger value.
		 */
        private EditableNumericSpinner fTriggerSpinner;

		/**
		 * Panel for the on-trigger value.
		 */
        private IntegerOrReferencePanel fOnTrigger;

		/**
		 * Panel for the off-trigger value.
		 */
        private IntegerOrReferencePanel fOffTrigger;

		/**
     * Label for the on trigger.
     */
		private JLabel fLblOn;

		/**
		 * Label for the off trigger.
		 */
		private JLabel fLblOff;

		/**
		 * Border for the trigger panel.
		 */
		private TitledBorder fTriggerBorder;

		/**
		 * Panel for the triggers.
		 */
		private JPanel fTriggerPanel;

		/**
		 * Label for the single trigger.
		 */
		private JLabel fLblTrigger;

		/**
		 * Panel for setting the measurements for the main display.
		 */
    	private MeasurementPanel fMeasurementPanel;

		/**
		 * Creates a new <code>AnalogComparatorPanel</code> instance.
		 *
		 * @param pars             The panels.
		 * @param par              The parameter.
		 * @param simulationMode   Whether the panel is used in simulation mode.
		 */
        public AnalogComparatorPanel(Vector pars, Parameter par, boolean simulationMode)
        {
        	// The superclass constructor builds the protection checkbox and, in simulation mode,
        	// the current-parameter label before this class adds its own components.
        	super(pars, par, simulationMode);
            // The parameter is passed on so the on and off fields can be told whether references
            // are allowed.
            initComponents(par);
        }

		/**
		 * Initiates the contained components.
		 *
		 */
        private void initComponents(Parameter par){

            JPanel parameterPanel = new JPanel();

            parameterPanel.setLayout(new GridBagLayout());

            GridBagConstraints c = null;

            // Created without a model; loadFieldContents sets the parameter's measurement as its
            // model.
            fMeasurementPanel = new MeasurementPanel();
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.weighty = 1.0;
            c.gridwidth = 2;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The measurement panel spans both columns of row 0 and stretches horizontally.
            parameterPanel.add(fMeasurementPanel, c);

            // The trigger panel stays empty here; setOnOffTrigger or setSingleTrigger fills it
            // during loadFieldContents.
            fTriggerPanel = new JPanel();
						// The titled border is kept in a field rather than attached now, because
						// only the on/off layout puts it on the trigger panel, and setLabels sets
						// its title.
						fTriggerBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder());
            fTriggerPanel.setLayout(new GridBagLayout());
            fLblOn = new JLabel("On");
            fOnTrigger = new IntegerOrReferencePanel();
            fOnTrigger.setReferenceVisability(par.isValueOrReference());
            fLblOff = new JLabel("Off");
            fOffTrigger = new IntegerOrReferencePanel();
            fOffTrigger.setReferenceVisability(par.isValueOrReference());

            // The single-trigger widgets are created in both modes, so setLabels can set their
            // text whichever mode is active.
            fTriggerSpinner = new EditableNumericSpinner();
            fLblTrigger = new JLabel("Schwellwert");

            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 1;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.anchor = GridBagConstraints.NORTHWEST;
            parameterPanel.add(fTriggerPanel, c);

            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 1;
            c.weightx = 1.0;
            // Empty filler in column 1 takes a share of the spare width; since the trigger panel
            // has no fill, it keeps its preferred size at the top left.
            parameterPanel.add(new JPanel(), c);

            fDecimalPlacesPanel = new DecimalPlacePanel();
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 2;
            c.anchor = GridBagConstraints.SOUTHWEST;
            c.weighty = 1.0;
            c.gridwidth = 2;
            c.insets = new Insets(0,5,0,5);
            // Decimal places go in row 2 across both columns, with 5-pixel gaps left and right,
            // anchored bottom left.
            parameterPanel.add(fDecimalPlacesPanel,c);

            addParameterPane(parameterPanel);
        }


		/**
		 * Checks if the values of the fields have been changed.
		 * @see AbstractProtectionPanel#checkChanged()
		 */
		@Override
		public boolean checkChanged(){
		    AnalogComparatorParameter analogComparatorParameter = (AnalogComparatorParameter) fParameterReference;
			 	// Checks run in order: measurement, then the trigger widgets of the current mode,
			 	// then decimal places, then the superclass; the first difference found returns
			 	// true.
			 	if(fMeasurementPanel.checkChanged())
				    return true;

        // Only the widgets of the active mode are compared, so values left in the hidden widgets
        // never count as a change.
        if(analogComparatorParameter.isOnOffAvailable()) {
            if(fOnTrigger.checkChanged() || fOffTrigger.checkChanged())
                return true;

        }else
            if(fTriggerSpinner.checkChanged())
                return true;

        if(fDecimalPlacesPanel.checkChanged())
            return true;

		    // The superclass compares the protection checkbox with the parameter's protection flag
		    // before passing on to its own parent.
		    return super.checkChanged();
		}

		/**
		 * Checks, if the field input is correct and the values are in their ranges.
		 * If there are values outside of their ranges, these are corrected.
		 * @see AbstractProtectionPanel#checkFieldContents()
		 */
        @Override
		public boolean checkFieldContents(){
        AnalogComparatorParameter analogComparatorParameter = (AnalogComparatorParameter) fParameterReference;
        // Validation stops at the first field that fails, so the fields after it are not checked.
        if(!fMeasurementPanel.checkValue(true)) return false;
        // The same mode flag as in loadFieldContents picks which trigger widgets to validate.
        if(analogComparatorParameter.isOnOffAvailable()) {
            if(!fOnTrigger.checkValue(true) || !fOffTrigger.checkValue(true))
                return false;
        }else
            if(!fTriggerSpinner.checkValue(true))
                return false;

        if(!fDecimalPlacesPanel.checkFieldContents()) return false;

	    // Unlike checkChanged's short-circuit, the superclass check comes last here, after all of
	    // this panel's own fields have passed.
	    return super.checkFieldContents();
	}

		
		@Override
		public Dimension getPreferredSize()
		{	
			// Fixed size of 400 by 350 pixels, independent of which trigger layout is shown.
			return new Dimension(400, 350);
		}

		/**
		 * Sets the on off triggers for the panel.
		 *
		 */
        private void setOnOffTrigger() {
            // Clearing first keeps repeated loads from stacking a second set of components in the
            // trigger panel.
            fTriggerPanel.removeAll();
            // Attaches the titled border whose title setLabels sets.
            fTriggerPanel.setBorder(fTriggerBorder);

            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0,5,0,5);
            // The layout is two rows with the labels in column 0 and the fields in column 1; only
            // the fields get weight, so extra space goes to them.
            fTriggerPanel.add(fLblOn, c);

            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0,5,0,5);
            fTriggerPanel.add(fOnTrigger, c);

            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 1;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0,5,0,5);
            fTriggerPanel.add(fLblOff, c);

            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 1;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0,5,0,5);
            fTriggerPanel.add(fOffTrigger, c);
        }

		/**
		 * Sets the single trigger for the panel.
		 *
		 */
        private void setSingleTrigger() {
            // Cleared for the same reason as in setOnOffTrigger, so switching modes between loads
            // leaves only the single trigger.
            fTriggerPanel.removeAll();

            GridBagConstraints c = null;

            fTriggerBorder.setBorder(null);

            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0,5,0,5);
            // Label in column 0 and the spinner in column 1; the spinner fills its cell in both
            // directions.
            fTriggerPanel.add(fLblTrigger, c);

            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.fill = GridBagConstraints.BOTH;
            fTriggerPanel.add(fTriggerSpinner, c);
        }

        /**
         * Loads the fields with the contents.
         * @see AbstractProtectionPanel#loadFieldContents()
         */
        @Override
        public void loadFieldContents()
        {

            // The superclass first sets the protection checkbox from the parameter.
            super.loadFieldContents();
            AnalogComparatorParameter analogComparatorParameter = (AnalogComparatorParameter) fParameterReference;
            // The model must be set before loading, since the measurement panel reads its values
            // from it.
            fMeasurementPanel.setModel(analogComparatorParameter.getMeasurement());
            try {
                fMeasurementPanel.loadFieldContents();
            } catch (ProgramException e) {
                // A load failure in the measurement panel is only printed, and the rest of the
                // fields are still filled.
                e.printStackTrace();
            }

            // Reference candidates come from the wiring diagram of this parameter's own block, and
            // that block is passed in as the one not to include.
            WiringDiagram wiringDiagram = ((BlockParameter) fParameterReference).getBlock().getWiringDiagram();
            Block notIncluded = ((BlockParameter) fParameterReference).getBlock();
            ArrayList blocks = wiringDiagram.getBlocksForReference(notIncluded,true);
            fOnTrigger.setReferenceList(blocks);
            // Both trigger fields get the same list of blocks to choose from.
            fOffTrigger.setReferenceList(blocks);

            // The decimal panel is given the analog parameter before each load, since it reads its
            // values from the analog it holds.
            fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
            fDecimalPlacesPanel.loadFieldContents();
            // The trigger layout is rebuilt on every load, so a change of the mode flag between
            // loads shows the matching widgets.
            if(analogComparatorParameter.isOnOffAvailable()) {
                setOnOffTrigger();
                fOnTrigger.setProperties(analogComparatorParameter.getOnTrigger());
                fOffTrigger.setProperties(analogComparatorParameter.getOffTrigger());
            }else {
                setSingleTrigger();
                // In single mode the spinner shows only the on properties; the off value has no
                // widget of its own.
                fTriggerSpinner.setProperties(analogComparatorParameter.getOnProperties());
            }
        }

        /**
         * Sets the labels in the current language.
         * @see AbstractProtectionPanel#setLabels()
         */
        @Override
        public void setLabels()
        {
            // Each label gets the Language text for its key, with the given English text as the
            // default.
            super.setLabels();
            fMeasurementPanel.setLabels();
            fTriggerBorder.setTitle(Language.getString("dialog.parameter.analogTrigger.triggerBorder", "Treshold"));
            fLblTrigger.setText(Language.getString("dialog.parameter.analogTrigger.triggerBorder", "Trigger"));
            fLblOn.setText(Language.getString("dialog.parameter.analog.on", "On"));
            fLblOff.setText(Language.getString("dialog.parameter.analog.off", "Off"));
            fDecimalPlacesPanel.setLabels();
        }

        /**
         * Stores the contents of the field into the model.
         * @see AbstractProtectionPanel#storeFieldContents()
         */
        @Override
        public void storeFieldContents()
        {
            // The superclass stores the protection checkbox state into the parameter first.
            super.storeFieldContents();
            AnalogComparatorParameter analogComparatorParameter = (AnalogComparatorParameter) fParameterReference;
            fMeasurementPanel.storeFieldContents();
            // In on/off mode each field's value is stored separately; in single mode the one
            // spinner value goes to both, so a spinner value of 50 sets on to 50 and off to 50.
            if(analogComparatorParameter.isOnOffAvailable()) {
                analogComparatorParameter.setOnProperties(fOnTrigger.getValue());
                analogComparatorParameter.setOffProperties(fOffTrigger.getValue());
            }else {
                analogComparatorParameter.setOn(fTriggerSpinner.getValue());
                analogComparatorParameter.setOff(fTriggerSpinner.getValue());
            }
            // The analog is set again before storing, as in loadFieldContents.
            fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
            fDecimalPlacesPanel.storeFieldContents();
        }
}

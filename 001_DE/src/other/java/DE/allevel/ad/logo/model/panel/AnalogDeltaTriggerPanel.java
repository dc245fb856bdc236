/*
 * Edits an analog delta trigger parameter: a measurement panel at the top, a spinner for the on
 * value and one for the delta in a small grid below it, and decimal-place settings at the bottom,
 * next to the superclass's protection checkbox. loadFieldContents sets the measurement model and
 * fills both spinners from the parameter, and storeFieldContents writes them back. checkChanged
 * compares the spinner values directly with the parameter's getDelta and getOnTrigger. The
 * measurement panel gets its model only in loadFieldContents, so that call has to come before the
 * others.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for the analog delta trigger parameter.
 *
 */
public class AnalogDeltaTriggerPanel extends AbstractProtectionPanel
{
		/**
		 * Panel for setting the measurements for the main display.
		 */
    	private MeasurementPanel fMeasurementPanel;

		/**
		 * Panel for setting the decimal places for the main display.
		 */
		private DecimalPlacePanel fDecimalPlacesPanel;

		/**
		 * Label for the on trigger description.
		 */
		private JLabel fLblOnDescription;

		/**
		 * Spinner for the on trigger value.
		 */
		private EditableNumericSpinner fOnSpinner;

		/**
		 * Label for the delta description.
		 */
		private JLabel fLblDeltaDescription;

		/**
		 * Spinner for the delta value.
		 */
		private EditableNumericSpinner fDeltaSpinner;

		/**
		 * Creates a new <code>AnalogDeltaTriggerPanel</code> instance.
		 *
		 * @param pars             The panels.
		 * @param par              The parameter.
		 * @param simulationMode   Whether the panel is used in simulation mode.
		 */
        public AnalogDeltaTriggerPanel(Vector pars, Parameter par, boolean simulationMode)
        {
        	super(pars, par, simulationMode);
            // Runs after the superclass constructor, so the protection checkbox already exists
            // when these components are added.
            initComponents();
        }

        /**
         * Initiates the contained components
         */
		private void initComponents(){
			JPanel parameterPanel = new JPanel(new GridBagLayout());
			GridBagConstraints c = null;

			fMeasurementPanel = new MeasurementPanel();
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1;
			c.weighty = 0;
			// The measurement panel fills row 0 in width; weighty 0 keeps it from taking extra
			// height.
			c.fill = GridBagConstraints.BOTH;
			parameterPanel.add(fMeasurementPanel, c);

			JPanel triggerBorder = new JPanel();
			// Inner grid of two rows, labels in column 0 anchored west and spinners in column 1,
			// each cell with a 5-pixel margin.
			triggerBorder.setLayout(new GridBagLayout());
			fLblOnDescription = new JLabel("On");
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.weighty = 1.0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(5,5,5,5);
			triggerBorder.add(fLblOnDescription,c);

			fOnSpinner = new EditableNumericSpinner();
			// Six columns sets the spinner's text width, so it does not shrink to its current
			// value.
			fOnSpinner.setColumns(6);
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.insets = new Insets(5,5,5,5);
			triggerBorder.add(fOnSpinner,c);

			fLblDeltaDescription = new JLabel("Delta");
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.weighty = 1.0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(5,5,5,5);
			triggerBorder.add(fLblDeltaDescription,c);

			fDeltaSpinner = new EditableNumericSpinner();
			fDeltaSpinner.setColumns(6);
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 1;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.insets = new Insets(5,5,5,5);
			triggerBorder.add(fDeltaSpinner,c);

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.weightx = 1;
			c.weighty = 0;
			c.anchor = GridBagConstraints.WEST;
			// The inner grid sits in row 1, anchored west without fill, so it keeps its preferred
			// size.
			parameterPanel.add(triggerBorder,c);

    		fDecimalPlacesPanel = new DecimalPlacePanel();
    		c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 2;
			c.anchor = GridBagConstraints.SOUTHWEST;
			c.weighty = 1.0;
			c.gridwidth = 2;
			c.insets = new Insets(0,5,0,5);
			// Decimal places take row 2, anchored bottom left, with 5-pixel side gaps.
			parameterPanel.add(fDecimalPlacesPanel,c);

			addParameterPane(parameterPanel);
		}

		/**
		 * Loads the fields with the contents.
		 * @see AbstractProtectionPanel#loadFieldContents()
		 */
        @Override
        public void loadFieldContents()
        {
            super.loadFieldContents();
            AnalogDeltaTriggerParameter analogDeltaTriggerParameter = (AnalogDeltaTriggerParameter) fParameterReference;
            // The model is set before loading so the measurement panel reads this parameter's
            // measurement.
            fMeasurementPanel.setModel(analogDeltaTriggerParameter.getMeasurement());
			try {
				fMeasurementPanel.loadFieldContents();
			} catch (ProgramException e) {
				// The failure is only printed; the spinners and decimal places are still loaded.
				e.printStackTrace();
			}

            // The delta spinner takes the parameter's delta properties, while the on spinner takes
            // the integer-value properties of the parameter's on object.
            fDeltaSpinner.setProperties(analogDeltaTriggerParameter.getDeltaProperties());
            fOnSpinner.setProperties(analogDeltaTriggerParameter.getOn().getIntValueProperties());
            // The analog set here is the one that storeFieldContents later writes to.
            fDecimalPlacesPanel.setAnalog((Analog)fParameterReference);
            fDecimalPlacesPanel.loadFieldContents();
        }

		/**
		 * Stores the contents of the field into the model.
		 * @see AbstractProtectionPanel#storeFieldContents()
		 */
        @Override
        public void storeFieldContents()
        {
            super.storeFieldContents();
            AnalogDeltaTriggerParameter analogDeltaTriggerParameter = (AnalogDeltaTriggerParameter) fParameterReference;
            // The superclass has already stored the protection flag by this point.
            fMeasurementPanel.storeFieldContents();
            fDecimalPlacesPanel.storeFieldContents();
            // Both spinner values are written straight to the parameter.
            analogDeltaTriggerParameter.setDelta(fDeltaSpinner.getValue());
            analogDeltaTriggerParameter.setOnTrigger(fOnSpinner.getValue());
        }

		/**
		 * Sets the labels in the current language.
		 * @see AbstractProtectionPanel#setLabels()
		 */
        @Override
        public void setLabels()
        {
            super.setLabels();
            fMeasurementPanel.setLabels();
            fLblOnDescription.setText(Language.getString("dialog.parameter.analog.on", "On"));
            fLblDeltaDescription.setText(Language.getString("dialog.parameter.analog.delta", "Delta"));
            fDecimalPlacesPanel.setLabels();
        }

        @Override
		public boolean checkChanged(){
            AnalogDeltaTriggerParameter analogDeltaTriggerParameter = (AnalogDeltaTriggerParameter) fParameterReference;
            // Short-circuits in order, superclass first; for example, with the delta spinner at 10
            // and getDelta returning 10, that term adds no change and the on value is checked
            // next.
            return super.checkChanged() || fMeasurementPanel.checkChanged()
                    || fDeltaSpinner.getValue() != analogDeltaTriggerParameter.getDelta() || fOnSpinner.getValue() != analogDeltaTriggerParameter.getOnTrigger()
                    || fDecimalPlacesPanel.checkChanged();
        }

        @Override
		public boolean checkFieldContents(){
		    // Short-circuits at the first failure, with the superclass checked first, so the
		    // fields after a failing one are not checked.
		    return  super.checkFieldContents() && fDeltaSpinner.checkValue(true) && fOnSpinner.checkValue(true)
                    && fMeasurementPanel.checkFieldContents() && fDecimalPlacesPanel.checkFieldContents();
		}
}

package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Amplifier parameter panel.
 *
 */
public class AmplifierPanel extends AbstractProtectionPanel
{
		/**
		 * Panel for setting the decimal places for the main display.
		 */
        protected DecimalPlacePanel fDecimalPlacesPanel;

		/**
		 * Panel for setting the measurements for the main display.
		 */
    	protected MeasurementPanel fMeasurementPanel;

    	private JLabel fOffsetLabel;
    	private EditableNumericSpinner fOffsetSpinner;
    	private JLabel fGainLabel;
    	private EditableNumericSpinner fGainSpinner;
		private JPanel fParameterPanel;

        /**
         * Creates a new <code>AmplifierPanel</code> instance.
         *
         * @param pars             The panels.
         * @param par              The parameter.
         * @param simulationMode   Whether the panel is used in simulation mode.
         */
        public AmplifierPanel(Vector pars, Parameter par, boolean simulationMode)
        {
        	super(pars, par, simulationMode);
            // Runs after super(...) because initComponents reads fParameterReference.
            initComponents();
        }

        /**
         * Initiiert die Komponenten.
         */
        protected void initComponents()
        {

        	// The parameter must be an Analog, or this cast throws ClassCastException.
        	Analog analogParameter = (Analog) fParameterReference;

        	fParameterPanel = new JPanel(new BorderLayout());

        	// The measurement model is passed in at construction here, not through setModel during
        	// loading.
        	fMeasurementPanel = new MeasurementPanel(analogParameter.getMeasurement());

        	fParameterPanel.add(fMeasurementPanel, BorderLayout.NORTH);

            fDecimalPlacesPanel = new DecimalPlacePanel();
			    fParameterPanel.add(fDecimalPlacesPanel,BorderLayout.SOUTH);

            addParameterPane(fParameterPanel);
        }

        /**
         * Fills the CENTER slot between the measurement panel (NORTH) and the decimal places panel
         * (SOUTH). BorderLayout replaces any component already in CENTER. It is only usable after
         * initComponents has created fParameterPanel.
         */
        protected void addParameterPanel(JPanel ramp) {
        	fParameterPanel.add(ramp,BorderLayout.CENTER);
        }

		/**
		 * Loads the fields with the contents.
		 * @see AbstractProtectionPanel#loadFieldContents()
		 */
        @Override
        public void loadFieldContents()
        {

            super.loadFieldContents();

            try {
				// A ProgramException is only printed, and the decimal places are still loaded.
				fMeasurementPanel.loadFieldContents();
			} catch (ProgramException e) {
				e.printStackTrace();
			}

            // The Analog is handed over again before every load and store.
            fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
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
            fMeasurementPanel.storeFieldContents();
            fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
            fDecimalPlacesPanel.storeFieldContents();
        }

		/**
		 * Checks if the values of the fields have been changed.
		 * @see AbstractProtectionPanel#checkChanged()
		 */
        @Override
        public boolean checkChanged()
        {

            // Evaluation short-circuits, so the panels after the first one reporting a change are
            // not asked.
            return super.checkChanged() ||fMeasurementPanel.checkChanged()||fDecimalPlacesPanel.checkChanged();
        }

		/**
		 * Checks, if the field input is correct and the values are in their ranges.
		 * If there are values outside of their ranges, these are corrected.
		 * @see AbstractProtectionPanel#checkFieldContents()
		 */
        @Override
        public boolean checkFieldContents()
        {

            // Evaluation stops at the first failing check, so later panels are not validated or
            // corrected.
            return super.checkFieldContents() && fMeasurementPanel.checkValue(true)&&fDecimalPlacesPanel.checkFieldContents();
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

            fDecimalPlacesPanel.setLabels();
        }
        @Override
        public Dimension getPreferredSize()
		{	
			return new Dimension(400, 400);
		}

}

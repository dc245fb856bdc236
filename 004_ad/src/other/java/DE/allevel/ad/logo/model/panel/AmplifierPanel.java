/*
 * Edits an analog block parameter by stacking a measurement panel and a decimal-place panel
 * vertically beneath the protection controls of the superclass. Each load, store, label, change
 * and validity step runs the superclass step first. It then runs the two subpanels in a fixed
 * order, measurement before decimal places. The parameter reference must be an Analog, because the
 * constructor and the load and store steps all cast it.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;

public class AmplifierPanel extends AbstractProtectionPanel {

	protected DecimalPlacePanel fDecimalPlacesPanel;
	protected MeasurementPanel fMeasurementPanel;

	private JPanel fParameterPanel;

	/**
	 * Constructor for an Amplifier panel.
	 * 
	 * @param panels
	 * @param parameterReference
	 * @param simulationMode
	 */
	public AmplifierPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
		super(panels, parameterReference, simulationMode);
		// initComponents runs after the superclass constructor, so the subpanels exist only once
		// the base panel is built.
		initComponents();
	}

	/**
	 * Method to identify the correct analog parameter and add the
	 * MeasurementPanel and the DecimalPlacePanel.
	 */
	protected void initComponents() {
		Analog analogParameter = (Analog) fParameterReference;
		fParameterPanel = new VerticalRasterPanel();
		// The measurement panel is bound to the parameter's measurement here, at construction
		// time, and loadFieldContents does not rebind it.
		fMeasurementPanel = new MeasurementPanel(analogParameter.getMeasurement());
		fParameterPanel.add(fMeasurementPanel);
		fDecimalPlacesPanel = new DecimalPlacePanel();
		fParameterPanel.add(fDecimalPlacesPanel);
		addParameterPane(fParameterPanel);
	}

	protected void addParameterPanel(JPanel rampPanel) {
		// Extra panels are appended to the same vertical stack, after the measurement and
		// decimal-place panels.
		fParameterPanel.add(rampPanel, BorderLayout.CENTER);
	}

	/**
	 * {@inheritDoc}
	 */
	public void loadFieldContents() {

		super.loadFieldContents();

		// Measurement set
		try {
			fMeasurementPanel.loadFieldContents();
		} catch (ProgramException e) {
			// A failed measurement load is only printed, so the decimal places still load.
			e.printStackTrace();
		}

		// Decimalplaces set
		fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
		// The decimal-place panel is rebound to the current reference just before each load and
		// store, so it always reads and writes the Analog this panel edits.
		fDecimalPlacesPanel.loadFieldContents();
	}

	/**
	 * {@inheritDoc}
	 */
	public void storeFieldContents() {
		super.storeFieldContents();
		fMeasurementPanel.storeFieldContents();
		fDecimalPlacesPanel.setAnalog((Analog) fParameterReference);
		fDecimalPlacesPanel.storeFieldContents();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean checkChanged() {
		// The chain stops at the first part that reports a change, so later subpanels are not
		// asked.
		return super.checkChanged() || fMeasurementPanel.checkChanged() || fDecimalPlacesPanel.checkChanged();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean checkFieldContents() {
		// The chain stops at the first failed check, so later panels are not validated once one
		// fails.
		return super.checkFieldContents() && fMeasurementPanel.checkValue(true) && fDecimalPlacesPanel.checkFieldContents();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setLabels() {
		super.setLabels();
		fMeasurementPanel.setLabels();
		fDecimalPlacesPanel.setLabels();
	}

	/**
	 * @return the fDecimalPlacesPanel
	 */
	public DecimalPlacePanel getfDecimalPlacesPanel() {
		return fDecimalPlacesPanel;
	}

	/**
	 * @return the fMeasurementPanel
	 */
	public MeasurementPanel getfMeasurementPanel() {
		return fMeasurementPanel;
	}

	/**
	 * @return the fParameterPanel
	 */
	public JPanel getfParameterPanel() {
		return fParameterPanel;
	}
}

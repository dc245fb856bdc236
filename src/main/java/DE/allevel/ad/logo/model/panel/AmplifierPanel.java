/*
 * Edits an analog amplifier parameter. On top of the inherited protection fields, it nests a
 * measurement panel and a decimal-places panel. Each load, store, change check, validation and
 * label call goes to the superclass first and then to both child panels. The constructor builds
 * the child panels, so they exist before any of those calls.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.dialog.comp.DecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.MeasurementPanel;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Edit-Panel fuer den Verstaerker
 */
public class AmplifierPanel extends AbstractProtectionPanel {

    /**
     * Both child panels stay null until initComponents runs, and every forwarding method below
     * relies on them being set.
     */
    protected DecimalPlacePanel fDecimalPlacesPanel = null;
    protected MeasurementPanel  fMeasurementPanel   = null;

    /**
     * Holds the child panels: measurement in the north slot, decimal places in the south slot, and
     * the center slot left for addParameterPanel.
     */
    private JPanel fParameterPanel;

    /**
     * Creates a new AmplifierPanel object.
     *
     * @param panels
     * @param parameterReference
     * @param simulationMode
     */
    public AmplifierPanel(Vector panels, Parameter parameterReference,
        boolean simulationMode) {
        super(panels, parameterReference, simulationMode);
        initComponents();
    }

    /**
     * Init all components
     */
    protected void initComponents() {
        // The reference must be an Analog, or this cast throws a ClassCastException during
        // construction.
        Analog parameter = (Analog) fParameterReference;
        fParameterPanel = new JPanel(new BorderLayout());

        fMeasurementPanel = new MeasurementPanel(parameter.getMeasurement());
        fParameterPanel.add(fMeasurementPanel, BorderLayout.NORTH);

        fDecimalPlacesPanel = new DecimalPlacePanel();
        fParameterPanel.add(fDecimalPlacesPanel, BorderLayout.SOUTH);

        addParameterPane(fParameterPanel);
    }

    /**
     * add rampPanel - center
     *
     * @param rampPanel
     */
    protected void addParameterPanel(JPanel rampPanel) {
        fParameterPanel.add(rampPanel, BorderLayout.CENTER);

    }

    /*
     * (non-Javadoc)
     *
     * @see
 DE.allevel.ad.logo.model.panel.AbstractProtectionPanel#loadFieldContents()
     */
    @Override
    public void loadFieldContents() {
        super.loadFieldContents();

        // A ProgramException from the measurement panel is only printed, so loading goes on and
        // the decimal places are still filled.
        try {
            this.fMeasurementPanel.loadFieldContents();
        } catch (ProgramException e) {
            e.printStackTrace();
        }
        // The Analog is passed again before each load and store, so the decimal panel always works
        // on the current reference.
        this.fDecimalPlacesPanel.setAnalog((Analog) this.fParameterReference);
        this.fDecimalPlacesPanel.loadFieldContents();
    }

    /*
     * (non-Javadoc)
     *
     * @see
 DE.allevel.ad.logo.model.panel.AbstractProtectionPanel#storeFieldContents()
     */
    @Override
    public void storeFieldContents() {
        super.storeFieldContents();
        this.fMeasurementPanel.storeFieldContents();
        this.fDecimalPlacesPanel.setAnalog((Analog) this.fParameterReference);
        this.fDecimalPlacesPanel.storeFieldContents();
    }

    /*
     * (non-Javadoc)
     *
     * @see
 DE.allevel.ad.logo.model.panel.AbstractProtectionPanel#checkChanged()
     */
    @Override
    public boolean checkChanged() {
        // Short-circuit OR: the first part that reports a change ends the check, and the later
        // panels are not asked.
        return super.checkChanged() ||
            this.fMeasurementPanel.checkChanged() ||
            this.fDecimalPlacesPanel.checkChanged();
    }

    /*
     * (non-Javadoc)
     *
     * @see
 DE.allevel.ad.logo.model.panel.AbstractProtectionPanel#checkFieldContents()
     */
    @Override
    public boolean checkFieldContents() {
        // Short-circuit AND: validation stops at the first part that fails, so a rejected
        // superclass check skips both child checks.
        return super.checkFieldContents() &&
            this.fMeasurementPanel.checkValue(true) &&
            this.fDecimalPlacesPanel.checkFieldContents();
    }

    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.model.panel.AbstractProtectionPanel#setLabels()
     */
    @Override
    public void setLabels() {
        super.setLabels();
        this.fMeasurementPanel.setLabels();
        this.fDecimalPlacesPanel.setLabels();
    }

}

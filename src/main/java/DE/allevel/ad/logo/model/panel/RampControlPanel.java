package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanelWithoutSouthGap;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.RampControlParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Dialog for changing the parameters of the basic block ramp control. Ramp control is an extendable amplifier which
 * does not use the sensor, instead he uses the the ramp inputs.
 */
public class RampControlPanel extends AmplifierPanel {

    /**
     * Rate editor.
     */
    private EditableNumericSpinner fRate;

    /**
     * Ramp 1 editor panel.
     */
    private IntegerOrReferenceRasterGroupPanel fRamp1;

    /**
     * Ramp 2 editor panel.
     */
    private IntegerOrReferenceRasterGroupPanel fRamp2;

    /**
     * Max. output editor.
     */
    private EditableNumericSpinner fMaxOutput;

    /**
     * Start/stop offset editor.
     */
    private EditableNumericSpinner fStartStopOffset;

    /**
     * Constructs a new ramp control panel.
     */
    public RampControlPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {

        super(panels, parameterReference, simulationMode);
        // Creates the ramp editors. loadFieldContents, storeFieldContents and the checks all use
        // these fields, so they must exist before any of those run.
        initComponents();
    }

    /**
     * Initializes the dialogs components.
     */
    @Override
    protected void initComponents() {
        // The amplifier's components are built first, and the ramp group is added after them.
        super.initComponents();
        // Ramp control drives its output from the ramp levels rather than from a sensor, so the
        // sensor selection is hidden.
        fMeasurementPanel.getSensorSelectionPanel()
                         .setVisible(false);

        LogoSettingTitlePanelWithoutSouthGap rampPanel = new LogoSettingTitlePanelWithoutSouthGap("raster.titlepanel.ramp",
                                                                                                  "RAMP");
        addParameterPanel(rampPanel);

        VerticalRasterPanel verPanel = new VerticalRasterPanel();

        rampPanel.getContentPane().add(verPanel);

        // ---------- Rate ----------

        HorizontalRasterPanel ratePanel = new HorizontalRasterPanel();

        JLabel label1 = new JLabel(Language.getString("dialog.parameter.ramp.rate", "Rate") +
                                   ":");
        // All three labels are 7 raster units wide and right aligned, so the colons line up and
        // the editors start in one column.
        label1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7,
                                              RasterConstants.LABEL_HEIGHT));
        label1.setHorizontalAlignment(SwingConstants.RIGHT);
        ratePanel.add(label1);

        fRate = new EditableNumericSpinner();
        ratePanel.add(fRate);

        JLabel label = new JLabel(Language.getString("dialog.parameter.ramp.rateUnit", "Steps/s"));
        ratePanel.add(label);

        verPanel.add(ratePanel);

        // ---------- Max Output ----------

        HorizontalRasterPanel maximalerPanel = new HorizontalRasterPanel();

        label = new JLabel(Language.getString("dialog.parameter.ramp.maxAQ", "Max. Level") + ":");
        label.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7,
                                             RasterConstants.LABEL_HEIGHT));
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        maximalerPanel.add(label);

        fMaxOutput = new EditableNumericSpinner();
        maximalerPanel.add(fMaxOutput);

        verPanel.add(maximalerPanel);

        // ---------- Start Stop Offset ----------

        HorizontalRasterPanel malerPanel = new HorizontalRasterPanel();

        label = new JLabel(Language.getString("dialog.parameter.ramp.startStop",
                                              "Start/Stop offset") +
                           ":");
        label.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 7,
                                             RasterConstants.LABEL_HEIGHT));
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        malerPanel.add(label);

        fStartStopOffset = new EditableNumericSpinner();
        JPanel startStopOffsetPanel = new JPanel(new BorderLayout());
        startStopOffsetPanel.add(fStartStopOffset);
        startStopOffsetPanel.add(new JLabel("  (100" +
                                            Language.getString("dialog.parameter.message.menu.tickerTimeUnit",
                                                               "ms") + ")"), BorderLayout.EAST);
        malerPanel.add(fStartStopOffset);

        verPanel.add(malerPanel);

        // Separates the three spinner rows from the two ramp groups below them.
        verPanel.addVerticalRasterGap();

        fRamp1 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.ramp.ramp1", "Level 1");

        verPanel.add(fRamp1);

        fRamp2 = new IntegerOrReferenceRasterGroupPanel("dialog.parameter.ramp.ramp2", "Level 2");
        verPanel.add(fRamp2);

        // Both ramp groups get the same size, so they stack as aligned boxes of equal width.
        fRamp1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 17 + 12,
                                              RasterConstants.RASTER_SIZE * 2 + 12));
        fRamp2.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 17 + 12,
                                              RasterConstants.RASTER_SIZE * 2 + 12));

        fRamp1.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        fRamp2.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        // hide sensor title pane.
        fMeasurementPanel.getSensorTitlePanel()
                              .setVisible(false);

        // use a red line as a border for the sensor selection panel
        fMeasurementPanel.getSensorSelectionPanel()
                              .setBorder(BorderFactory.createLineBorder(Color.red));

        // set preferred size of this panel in order to resize the dialog
        setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 22,
                                       RasterConstants.RASTER_SIZE * 30));

    }

    /**
     * Transfers the parameter fields to the current panel fields.
     */
    @Override
    public void loadFieldContents() {

        // do parent stuff
        super.loadFieldContents();

        // get reference to the parameter tree of the ramp control
        // add connected blocks to the references
        WiringDiagram wiringDiagram = ((BlockParameter) fParameterReference).getBlock()
                                                                            .getWiringDiagram();
        // fParameterReference must be both a BlockParameter and a RampControlParameter, and its
        // block must belong to a wiring diagram.
        Block notIncluded = ((BlockParameter) fParameterReference).getBlock();
        ArrayList blocksForReference = wiringDiagram.getBlocksForReference(notIncluded, true);

        // insert ramp references

        fRamp1.setReferenceList(blocksForReference);
        // Both ramp editors receive the same list instance.
        fRamp2.setReferenceList(blocksForReference);

        // using the value properties setter for setting allowed range

        fRate.setProperties(((RampControlParameter) fParameterReference).getRate());
        fMaxOutput.setProperties(((RampControlParameter) fParameterReference)
                                         .getMaxOutput());
        fStartStopOffset.setProperties(((RampControlParameter) fParameterReference)
                                               .getStartStopOffset());

        fRamp1.setProperties(((RampControlParameter) fParameterReference).getRamp1());
        fRamp2.setProperties(((RampControlParameter) fParameterReference).getRamp2());
    }


    /**
     * Transfers the panels fields to the selected parameter object. Will be called anytime while closing the panel.
     */
    @Override
    public void storeFieldContents() {

        // do parent stuff
        super.storeFieldContents();

        ((RampControlParameter) fParameterReference).setRate(fRate.getValueProperties());
        ((RampControlParameter) fParameterReference)
                .setMaxOutput(fMaxOutput.getValueProperties());
        ((RampControlParameter) fParameterReference)
                .setStartStopOffset(fStartStopOffset.getValueProperties());

        ((RampControlParameter) fParameterReference).setRamp1(fRamp1.getValue());
        ((RampControlParameter) fParameterReference).setRamp2(fRamp2.getValue());
    }

    /**
     * Returns true if some changes has been done.
     */
    @Override
    public boolean checkChanged() {
        // This panel's own fields are checked first, and the first change found ends the check.
        // The amplifier's fields are checked only when none of these changed.
        if (fRate.checkChanged()) {
            return true;
        }

        if (fMaxOutput.checkChanged()) {
            return true;
        }

        if (fStartStopOffset.checkChanged()) {
            return true;
        }

        if (fRamp1.checkChanged()) {
            return true;
        }

        if (fRamp2.checkChanged()) {
            return true;
        }

        // did any change apply on the basic block parameters?
        return super.checkChanged();
    }

    /**
     * Returns true if all values in the current dialog fields are valid. Returns false and shows an error message in the
     * case of an invalid value.
     */
    @Override
    public boolean checkFieldContents() {
        // Fields are checked in on-screen order, and the first invalid one ends the check. The
        // parent's fields are checked only when all of these are valid.
        if (!fRate.checkValue(true)) {
            return false;
        }

        if (!fMaxOutput.checkValue(true)) {
            return false;
        }

        if (!fStartStopOffset.checkValue(true)) {
            return false;
        }

        if (!fRamp1.checkValue(true)) {
            return false;
        }

        if (!fRamp2.checkValue(true)) {
            return false;
        }

        // call parent stuff
        return super.checkFieldContents();
    }
}

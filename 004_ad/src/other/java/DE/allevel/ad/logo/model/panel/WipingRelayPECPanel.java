/*
 * Adds a break time and a cycle count to the inherited time-protection panel, placing them in two
 * rows under the inherited time/reference group. The constructor builds every component first and
 * then hides both additions when the hardware does not support "comfortSwitchResetWarning". Each
 * override of load, store, check and setLabels runs the superclass step first and then handles the
 * break time and the cycles. The cycle count is shown in a combo box holding 1 to 9, so a stored
 * count maps to the combo index count minus one.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeProtectionParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.WipingRelayPECParameter;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class WipingRelayPECPanel extends TimeProtectionPanel {
    private TimeValueOrReferencePanel fBreakTime;

    private JComboBox fCycles;
    private JLabel fCyclesLabel;

    /**
     * Constructor
     *
     * @param panels Parameter panels
     * @param parameterReference Parameters
     * @param simulationMode True for simulation
     */
    public WipingRelayPECPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {
        super(panels, parameterReference, simulationMode);

        // This must run before setAdditionalComponents, because it creates fBreakTime, fCycles and
        // fCyclesLabel, which that method dereferences.
        addComponents(parameterReference);

        Block block = ((BlockParameter) parameterReference).getBlock();
        // if hardware not supports the parameter, let set this additional attribs as not visible
        if (!block.getWiringDiagram().getHardware().supports("comfortSwitchResetWarning")) {
            setAdditionalComponents(false);
        }
    }

    /**
     * Add the parameter components.
     */
    private void addComponents(Parameter parameterReference) {

        VerticalRasterPanel panel = new VerticalRasterPanel();
        HorizontalRasterPanel hPanel1 = new HorizontalRasterPanel();
        HorizontalRasterPanel hPanel2 = new HorizontalRasterPanel();
        panel.add(getTimeOrReferencePanel().getSecondLevelRasterGroupPanel());
        panel.add(hPanel1);
        panel.add(hPanel2);
        paramPane.add(panel);

        // The cast uses the inherited fParameterReference rather than the argument, and it throws
        // ClassCastException if that is not a WipingRelayPECParameter.
        WipingRelayPECParameter param = (WipingRelayPECParameter) fParameterReference;

        Hardware hw = param.getBlock().getHardware();

        TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");

        // Break Time
        Timer timer = param.getBreakTimer();
        timer.setNameKey("dialog.parameter.wipingRelayPEC.breakTime");
        // The timer is converted to the time units this hardware offers before the panel is built
        // from it, so the panel starts out with units the hardware can use.
        timer.convertTimerTo(availableTimeUnits);
        fBreakTime = new TimeValueOrReferencePanel(timer);
        fBreakTime.setPreferredSize(new Dimension(456, 60));
        Block block = ((TimeProtectionParameter) fParameterReference).getBlock();
        // The reference block list is an inherited field that is filled only when still null, so a
        // list already set by the superclass is reused rather than recomputed.
        if (blocksForReference == null) {
            blocksForReference = block.getWiringDiagram().getBlocksForReference(block, true);
        }
        fBreakTime.setReferenceList(blocksForReference);
        fBreakTime.setReferenceVisability(parameterReference.isValueOrReference());
        hPanel1.addHorizontalRasterGaps(1);
        hPanel1.add(fBreakTime);
        fBreakTime.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

        // number of cycles
        fCyclesLabel = new JLabel();
        // The combo box starts with no model entries and is filled only in loadFieldContents, so
        // loadFieldContents must run before checkChanged or storeFieldContents read the selection.
        fCycles = new JComboBox();
        fCycles.setPreferredSize(new Dimension(48, 20));
        hPanel2.addHorizontalRasterGaps(1);
        hPanel2.add(fCyclesLabel);
        hPanel2.add(fCycles);
    }

    private void setAdditionalComponents(boolean visible) {
        fBreakTime.setVisible(visible);
        fCycles.setVisible(visible);
        fCyclesLabel.setVisible(visible);
    }

    @Override
    public boolean checkChanged() {
        // The checks short-circuit in order: superclass fields first, then break time, then
        // cycles; the first difference found returns true.
        if (super.checkChanged()) {
            return true;
        }
        if (fBreakTime.checkChanged()) {
            return true;
        }
        WipingRelayPECParameter param = (WipingRelayPECParameter) getParameterReference();
        // The selected Integer is compared with the stored cycle count; for example, a selection
        // of 4 against a stored 3 reports a change.
        if (((Integer) fCycles.getSelectedItem()).intValue() != param.getCycles().intValue()) {
            return true;
        }

        return false;
    }

    @Override
    public boolean checkFieldContents() {
        if (!super.checkFieldContents()) {
            return false;
        }

        // Check the break time
        if (!fBreakTime.checkFieldContents()) {
            return false;
        }

        return true;
    }

    @Override
    public void loadFieldContents() {
        super.loadFieldContents();

        WipingRelayPECParameter param = (WipingRelayPECParameter) fParameterReference;

        // Break time
        fBreakTime.loadFieldContents();

        // Cycles
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
        // This fills the values 1 to 9, so index i-1 holds value i; a stored count of 3 selects
        // index 2, and the stored count must lie in 1 to 9 for the index to fall inside the model.
        for (int i = 1; i < 10; i++) {
            Integer value = new Integer(i);
            comboBoxModel.addElement(value);
        }
        fCycles.setModel(comboBoxModel);
        fCycles.setSelectedIndex(param.getCycles().intValue() - 1);
    }

    @Override
    public void setLabels() {
        super.setLabels();

        // Break time
        fBreakTime.setLabels();

        // Number of cycles
        fCyclesLabel.setText(Language.getString("dialog.parameter.wipingRelayPEC.cycles", "Cycles") + ":");
    }

    @Override
    public void storeFieldContents() {
        super.storeFieldContents();

        // Break time
        fBreakTime.storeFieldContents();

        WipingRelayPECParameter param = (WipingRelayPECParameter) fParameterReference;

        // Cycles
        param.setCycles(fCycles.getSelectedIndex() + 1);
    }

}

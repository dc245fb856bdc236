/*
 * Builds the parameter panel for a wiping relay block. It adds a break time value-or-reference box
 * and a cycles combo box below the inherited time box, and hides both when the hardware does not
 * support "comfortSwitchResetWarning". Each interface method first calls the superclass and then
 * handles the break time box and the cycles value. The cycles combo box is filled only in
 * loadFieldContents, so that call must come before checkChanged or storeFieldContents read it.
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

/**
 * Protection panel for WipingRelayPEC. Also depending from Hardware.
 *
 */
public class WipingRelayPECPanel extends TimeProtectionPanel {

    private TimeValueOrReferencePanel fBreakTime;

    private JComboBox fCycles;
    private JLabel fCyclesLabel;

    /**
     * Creates a WipingRelayPECPanel.
     */
    public WipingRelayPECPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {

        super(panels,parameterReference,simulationMode);

        // Runs after the superclass constructor, so the inherited time panel and
        // blocksForReference already exist when the extra components are built.
        addComponents(parameterReference);

        if (!((BlockParameter)parameterReference).getBlock().getWiringDiagram().getHardware()
                .supports("comfortSwitchResetWarning")) {
            // Comes after addComponents because setAdditionalComponents uses all three fields that
            // it creates.
            setAdditionalComponents(false);
        }



    }

    /**
     * Adds all components.
     */
    private void addComponents(Parameter parameterReference){

        VerticalRasterPanel panel = new VerticalRasterPanel();

        //Add group panels top down
        HorizontalRasterPanel hPanel1 = new HorizontalRasterPanel();
        HorizontalRasterPanel hPanel2 = new HorizontalRasterPanel();

        // The superclass constructor already added this group panel to paramPane. Adding it here
        // moves it to the top of the vertical stack, because a Swing component has only one
        // parent.
        panel.add(getTimeOrReferencePanel().getSecondLevelRasterGroupPanel());
        panel.add(hPanel1);
        panel.add(hPanel2);

        paramPane.add(panel);

      //Break time
        WipingRelayPECParameter param = (WipingRelayPECParameter)fParameterReference;
        Hardware hw = param.getBlock().getHardware();
        TimeUnit[] availableTimeUnits = (TimeUnit[]) hw.getProperty("availableTimeUnits");

        Timer timer = param.getBreakTimer();
        timer.setNameKey("dialog.parameter.wipingRelayPEC.breakTime");
        timer.convertTimerTo(availableTimeUnits);


        fBreakTime = new TimeValueOrReferencePanel(timer);
        fBreakTime.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19, 2*RasterConstants.RASTER_SIZE + 12));

        Block block = ((TimeProtectionParameter)fParameterReference).getBlock();

        // The superclass constructor normally fills this list already, so the break time box
        // shares it. A new list is only built when the field is still null.
        if (this.blocksForReference == null) {
            this.blocksForReference = block.getWiringDiagram().getBlocksForReference(block, true);
        }
        fBreakTime.setReferenceList(blocksForReference);

        fBreakTime.setReferenceVisability(parameterReference.isValueOrReference());

        hPanel1.addHorizontalRasterGaps(1);
        hPanel1.add(fBreakTime);

        fBreakTime.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

      //Cycles
        fCyclesLabel = new JLabel();
        fCycles =  new JComboBox();
        fCycles.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE*2, RasterConstants.JTEXT_COMOBOX_HEIGHT));

        hPanel2.addHorizontalRasterGaps(1);
        hPanel2.add(fCyclesLabel);
        hPanel2.add(fCycles);

    }

    /**
     * Sets the visibility of the break time and cycles components.
     */
    private void setAdditionalComponents(boolean visible){

        fBreakTime.setVisible(visible);
        fCycles.setVisible(visible);
        fCyclesLabel.setVisible(visible);

    }

    // ------------ Interface methods

    public boolean checkChanged() {

        if (super.checkChanged()) {
            return true;
        }

        if (fBreakTime.checkChanged()) {
            return true;
        }
        final WipingRelayPECParameter param = (WipingRelayPECParameter)getParameterReference();


        // fCycle
        if (((Integer)fCycles.getSelectedItem()).intValue() != param.getCycles()) {
            return true;

         }

        return false;
    }

    public boolean checkFieldContents() {

        // Cycles need no check here, because the combo box can only hold the values 1 to 9.
        if (!super.checkFieldContents()) {
            return false;
        }

        if (!fBreakTime.checkFieldContents()) {
            return false;
        }

        return true;
    }

    public void loadFieldContents() {

        super.loadFieldContents();

        final WipingRelayPECParameter param = (WipingRelayPECParameter)fParameterReference;

        fBreakTime.loadFieldContents();

        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
        // Fills the model with the values 1 to 9, so index i shows the value i + 1.
        for (int i = 1; i < 10; i++) {
            Integer value = new Integer(i);
            comboBoxModel.addElement(value);
        }
        fCycles.setModel(comboBoxModel);
        // Maps the stored count to a list index. For example, 3 cycles selects index 2, which
        // shows 3. The stored count must be between 1 and 9 for a valid index.
        fCycles.setSelectedIndex(param.getCycles()-1);

    }

    public void setLabels() {

        super.setLabels();

        fBreakTime.setLabels();
        fCyclesLabel.setText(Language.getString("dialog.parameter.wipingRelayPEC.cycles", "Cycles") + ":");

    }

    public void storeFieldContents() {

        super.storeFieldContents();

        fBreakTime.storeFieldContents();

        final WipingRelayPECParameter param = (WipingRelayPECParameter)fParameterReference;

        // Reverses the load mapping. For example, index 4 stores 5 cycles.
        param.setCycles(fCycles.getSelectedIndex()+1);

    }

}

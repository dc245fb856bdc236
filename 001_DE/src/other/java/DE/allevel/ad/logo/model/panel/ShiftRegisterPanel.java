/*
 * Lets the user choose which shift-register bit drives a block's output. The choices are the
 * numbers 1 to N, where N is the hardware's maximum for resource 19, while the parameter stores a
 * zero-based bit, so the panel always shows bit plus one. For example, a stored bit 2 selects item
 * 3, and choosing 5 stores bit 4. checkChanged uses the same plus-one mapping to compare the
 * stored bit with the current selection.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ShiftRegisterParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ShiftRegisterPanel extends BlockParameterPanel {

    private JComboBox fShiftRegisterOutput;

    private JLabel fShiftRegisterLabel;

    public ShiftRegisterPanel(Vector panels, Parameter parameterReference, boolean simulation) {
        super(panels, parameterReference, simulation);

        JPanel shiftRegisterPanel = new JPanel();
        shiftRegisterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

        // setLabels overwrites this text with the localized label.
        fShiftRegisterLabel = new JLabel("Shfit register for output");
        shiftRegisterPanel.add(fShiftRegisterLabel);
        fShiftRegisterOutput = new JComboBox();
        shiftRegisterPanel.add(fShiftRegisterOutput);

        addParameterPane(shiftRegisterPanel);
    }

    public void loadFieldContents() {
        super.loadFieldContents();
        
        ShiftRegisterParameter shiftRegisterParameter = (ShiftRegisterParameter)fParameterReference;
        
        WiringDiagram wiringDiagram = shiftRegisterParameter.getBlock().getWiringDiagram();
        Hardware hardware = wiringDiagram.getHardware();

        // 19 is the resource id of the shift register
        int maxShiftRegisterInputNumbers = hardware.getMaxResource(19);
        Object selectedItem = null;
        Integer currentShiftRegisterOutput;
        // A new model is built on every load, so the choices follow the current hardware limit.
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
        
        for (int i = 0; i < maxShiftRegisterInputNumbers; i++) {
            currentShiftRegisterOutput = new Integer(i+1);
            comboBoxModel.addElement(currentShiftRegisterOutput);
            // Item i+1 corresponds to bit i; a stored bit outside 0 to N-1 matches no item.
            if (i == shiftRegisterParameter.getOutputBit()) {
                selectedItem = currentShiftRegisterOutput;
            }
        }
        
        fShiftRegisterOutput.setModel(comboBoxModel);
        
        // If nothing matched, no explicit selection is made, and a DefaultComboBoxModel keeps its
        // first added element selected, so the box shows 1.
        if (selectedItem != null) {
            fShiftRegisterOutput.setSelectedItem(selectedItem);
        }
    }

    public void storeFieldContents() {
        super.storeFieldContents();
        ShiftRegisterParameter shiftRegisterParameter = (ShiftRegisterParameter)fParameterReference;
        
        // Converts the one-based item back to a zero-based bit.
        int bitNumber = ((Integer)fShiftRegisterOutput.getSelectedItem()).intValue()-1;
        shiftRegisterParameter.setOutputBit(bitNumber);
    }

    public boolean checkChanged() {
        boolean changed = super.checkChanged();
        
        ShiftRegisterParameter shiftRegisterParameter = (ShiftRegisterParameter)fParameterReference;
        
        // When the selection is null the equals test fails, so the panel reports a change.
        changed = changed || !new Integer(shiftRegisterParameter.getOutputBit()+1).equals(fShiftRegisterOutput.getSelectedItem());
        
        return changed;
    }

    public boolean checkFieldContents() {
        super.checkFieldContents();
        
        // Returns false only when no item is selected, such as when the model holds no entries.
        return (fShiftRegisterOutput.getSelectedItem() != null);
    }

    public void setLabels() {
        super.setLabels();
        
        fShiftRegisterLabel.setText(Language.getString("dialog.parameter.shiftRegister.outputBit", "Bit for output"));
    }
}

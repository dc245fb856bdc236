/*
 * Replaces the superclass combo with a new one that lists the values of
 * AnalogFilterPanel.fMaxTimeItem and preselects the parameter item's current value.
 * stopCellEditing writes the selection back and fires the parameter's set event only when the
 * value really changed.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.panel.AnalogFilterPanel;

import java.awt.Component;

import javax.swing.JComboBox;

/**
 * A cell editor for the sample number (SN) of an analog filter. The sample number is a power of
 * two, so the user picks it from the same list as in the block's property dialog.
 */
public class SampleNumberDisplayCellEditor extends ComboBoxDisplayCellEditor {

    /**
     * The value the editor was opened with, so stopCellEditing can tell whether it changed.
     */
    private Object formerValue;

    public SampleNumberDisplayCellEditor() {
    }

    public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object displayElement, boolean isSelected,
                                                   int row, int column) {
        // The superclass call sets fParameterItem, which is read below.
        super.getDisplayCellEditorComponent(logoDisplay, displayElement, isSelected, row, column);
        // A new combo is built for every edit, so its list always matches fMaxTimeItem.
        combo = new JComboBox();
        for (int sampleNumber : AnalogFilterPanel.fMaxTimeItem) {
            combo.addItem(Integer.valueOf(sampleNumber));
        }
        formerValue = fParameterItem.getValue();
        // A value that is not equal to any listed Integer leaves the selection unchanged.
        combo.setSelectedItem(formerValue);
        return combo;
    }

    /**
     * Saves the selected sample number to the parameter item; the set event fires only when it
     * changed.
     *
     * @return always false.
     */
    public boolean stopCellEditing() {
        Object newValue = combo.getSelectedItem();
        fParameterItem.setValue(newValue);
        // The values are compared with equals, so choosing 8 again when the former value was 8
        // fires no event.
        if (!newValue.equals(formerValue)) {
            fParameterItem.getParameter().fireParameterSetEvent();
        }
        return false;
    }
}

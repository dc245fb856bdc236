package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.TimeBase;

import java.awt.Component;

import javax.swing.JComboBox;

/**
 * A cell editor for a time base parameter item.
 * Includes a {@link javax.swing.JComboBox} to allow the choice of the time base value to the user.
 */
public class TimeBaseDisplayCellEditor extends ComboBoxDisplayCellEditor {

    /**
     * Kept from the last getDisplayCellEditorComponent call so stopCellEditing can tell whether
     * the key actually changed.
     */
    private TimeBase formerBase;

    /**
     * Creates a {@code TimeBaseDisplayCellEditor}.
     */
    public TimeBaseDisplayCellEditor() {
    }

    /**
     * Sets an initial value for the editor.
     * Creates the {@link #combo}, sets the contained selection values and sets the former {@link TimeBase}.
     *
     * @param logoDisplay The {@link LogoDisplay}.
     * @param displayElement The displayed element being edited.
     * @param isSelected True if the cell is to be rendered with highlighting.
     * @param row The row of the cell being edited.
     * @param column The column of the cell being edited.
     *
     * @return The component for editing.
     */
    public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object displayElement, boolean isSelected,
                                                   int row, int column) {
        // The superclass call comes first because it sets fParameterItem, which is read below.
        super.getDisplayCellEditorComponent(logoDisplay, displayElement, isSelected, row, column);
        String[] values = {"Hours", "Minutes", "Seconds", "10 milliseconds"};
        // A new combo is built for every edit, so the label list here is the one stopCellEditing
        // has to match.
        combo = new JComboBox(values);
        TimeBase base = (TimeBase) fParameterItem.getValue();
        this.formerBase = base;
        // A non-editable JComboBox ignores an item that is not in its list, so content other than
        // these four labels leaves "Hours" selected.
        combo.setSelectedItem(base.getTimeBaseContent());
        return combo;
    }

    /**
     * Saves the contents of the editor to the {@link #fParameterItem}.
     * Creates a {@link TimeBase} with the value specified in the {@link #combo}.
     *
     * @return always false.
     */
    public boolean stopCellEditing() {

        Object o = combo.getSelectedItem();
        TimeBase newValue = null;

        // These strings must match the labels above exactly, character for character.
        if (((String) o).equals("Minutes")) {
            newValue = new TimeBase(2);
        } else if (((String) o).equals("Hours")) {
            newValue = new TimeBase(3);
        } else if (((String) o).equals("Seconds")) {
            newValue = new TimeBase(1);
        } else if (((String) o).equals("10 milliseconds")) {
            newValue = new TimeBase(0);
        }
        fParameterItem.setValue(newValue);

        // Keys are compared because newValue is always a fresh instance; the event fires only when
        // the selected base really differs.
        if (formerBase.getTimeBaseKey() != newValue.getTimeBaseKey()) {
            fParameterItem.getParameter().fireParameterSetEvent();
        }
        return false;
    }
}

package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayEditableNumericSpinner;
import DE.allevel.ad.logo.dialog.comp.TimeUnitListCellRenderer;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A cell editor for a "time value" parameter item.
 */
public class TimeValuePropertiesCellEditor extends ParameterItemDisplayCellEditor {

    /**
     * Layout component for the CellEditor
     */
    protected JPanel fEditorComponent;

    /**
     * Spinner to allow user to enter a high number in the spinner field.
     */
    protected LogoDisplayEditableNumericSpinner fHighSpinner;

    /**
     * Spinner to allow user to enter a low number in the spinner field.
     */
    protected LogoDisplayEditableNumericSpinner fLowSpinner;

    /**
     * {@link javax.swing.JComboBox} to allow selection of a TimeUnit.
     */
    protected JComboBox fTimeUnitComboBox;

    /**
     * TimeValueProperties to edit.
     */
    protected TimeValueProperties fTimeValueProperties;

    /**
     * Creates a {@code TimeValuePropertiesCellEditor}.
     */
    public TimeValuePropertiesCellEditor() {
        // create a new root component, which forwards request focus to fHighSpinner
        this.fEditorComponent = new JPanel() {
            // Focus given to the editor goes to the high spinner, so typing starts in the first
            // field.
            public void requestFocus() {
                TimeValuePropertiesCellEditor.this.fHighSpinner.requestFocus();
            }
        };
        // Tab and Shift+Tab cycle through the high spinner, low spinner and unit combo without
        // leaving the cell.
        this.fEditorComponent.setFocusCycleRoot(true);

        this.fEditorComponent.setLayout(new BoxLayout(this.fEditorComponent, BoxLayout.X_AXIS));

        this.fHighSpinner = new LogoDisplayEditableNumericSpinner();
        // BoxLayout stretches children up to their maximum size, so each child is capped at 200 x
        // 25.
        this.fHighSpinner.setMaximumSize(new Dimension(200, 25));
        this.fHighSpinner.setColumns(2);
        this.fEditorComponent.add(this.fHighSpinner);

        this.fLowSpinner = new LogoDisplayEditableNumericSpinner();
        this.fLowSpinner.setMaximumSize(new Dimension(200, 25));
        this.fLowSpinner.setColumns(2);
        this.fEditorComponent.add(this.fLowSpinner);

        this.fTimeUnitComboBox = new JComboBox();
        this.fTimeUnitComboBox.setMaximumSize(new Dimension(200, 25));
        this.fTimeUnitComboBox.setRenderer(new TimeUnitListCellRenderer(true));
        // Every unit selection updates the spinner bounds through setSpinnerBounds.
        this.fTimeUnitComboBox.addItemListener(new TimeUnitSelectionListener());
        this.fEditorComponent.add(this.fTimeUnitComboBox);
    }

    /**
     * Sets an initial value for the editor.
     *
     * @param logoDisplay The {@link LogoDisplay}.
     * @param displayElement The {@link ParameterItem} being edited.
     * @param isSelected True if the cell is to be rendered with highlighting.
     * @param row The row of the cell being edited.
     * @param column The column of the cell being edited.
     * @return The component for editing, or null for referenced values.
     */
    public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object displayElement,
                                                   boolean isSelected, int row, int column) {
        super.getDisplayCellEditorComponent(logoDisplay, displayElement, isSelected, row, column);

        // initialize spinners
        if (this.fParameterItem != null) {
            // displayElement is cast here, not fParameterItem, so it must be the ParameterItem
            // whenever fParameterItem is set.
            Object value = ((ParameterItem) displayElement).getValue();
            if (value instanceof TimeValueProperties) {
                this.fTimeValueProperties = (TimeValueProperties) value;

                // references cannot be edited in this cell editor
                if (this.fTimeValueProperties.isReference()) {
                    // Returning null gives the caller no editor component, so reference values
                    // stay read-only here.
                    return null;
                }
                this.fLowSpinner.setProperties(this.fTimeValueProperties.getCurrentValue().getLow());
                this.fHighSpinner.setProperties(this.fTimeValueProperties.getCurrentValue().getHigh());

                // NOTE: certain TimeUnits are not permitted with reference parameters
                // --> use TimeUnits instead from attached Timer, if shared parameter
                TimeUnit[] timeUnits;
                // timer is attached
                if (this.fTimeValueProperties.getTimer() != null) {
                    // With a timer attached, its list of units that are allowed without references
                    // replaces the properties' own list.
                    timeUnits = this.fTimeValueProperties.getTimer().getNoReferAvailableTimeUnits();
                }
                // timer is not attached
                else {
                    timeUnits = this.fTimeValueProperties.getAvailableTimeUnits();
                }

                DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel(timeUnits);
                this.fTimeUnitComboBox.setModel(comboBoxModel);
                // The loop has no break, so if abbreviations repeat the last match wins. With no
                // match, the model keeps its first unit selected.
                for (int i = 0; i < timeUnits.length; i++) {
                    if (timeUnits[i].getUnitAbbreviation()
                            .equals(this.fTimeValueProperties.getCurrentValue().getUnitAbbreviation())) {
                        this.fTimeUnitComboBox.setSelectedIndex(i);
                    }
                }
            }
        }

        // Also returned when fParameterItem is null, with the spinners and combo left from the
        // previous edit.
        return this.fEditorComponent;
    }

    /**
     * Gets the {@link ParameterItem} for this cell editor.
     *
     * @return the parameter item for this cell editor.
     */
    public Object getCellEditorValue() {
        return this.fParameterItem;
    }

    /**
     * Saves the contents of the editor to the {@link #fParameterItem}.
     *
     * @return false if a spinner value is invalid, true if value was saved successfully.
     */
    public boolean stopCellEditing() {
        // read values
        if (this.fLowSpinner.checkValue(true) && this.fHighSpinner.checkValue(true)) {
            // The selected unit is cloned so setTime does not change the entry held by the combo
            // model.
            TimeUnit newAnalogValueTimeUnit = (TimeUnit) ((TimeUnit) this.fTimeUnitComboBox.getSelectedItem()).clone();
            // setTime takes the high value first, then the low value.
            newAnalogValueTimeUnit.setTime(this.fHighSpinner.getValue(), this.fLowSpinner.getValue());

            // regenerate the Value
            this.fTimeValueProperties.setCurrentValue(newAnalogValueTimeUnit);
            // The same properties object is set again. The event below fires on every successful
            // save, even if nothing changed.
            this.fParameterItem.setValue(this.fTimeValueProperties);

            // notify listeners of the changed parameter
            this.fParameterItem.getParameter().fireParameterSetEvent();

            this.fireEditingStopped();
            return true;
        } else {
            // Returning false keeps the editor open so the user can correct the invalid spinner.
            return false;
        }
    }

    /**
     * This class implements a {@link java.awt.event.ItemListener} to listen for user selection of a TimeUnit.
     *
     */
    protected class TimeUnitSelectionListener implements ItemListener {
        /**
         * Sets the bounds to reflect the selected {@link TimeUnit} in the {@link javax.swing.JComboBox}.
         *
         * @param e the {@link java.awt.event.ItemEvent}.
         */
        public void itemStateChanged(ItemEvent e) {
            setSpinnerBounds();
        }
    }

    /**
     * Sets the bounds of the spinners according to the currently selected item in the {@link javax.swing.JComboBox}.
     */
    private void setSpinnerBounds() {
        TimeUnit timeUnit = (TimeUnit) this.fTimeUnitComboBox.getSelectedItem();
        // The selection is null while the combo model is empty, for example before the first edit.
        if (timeUnit != null) {
            this.fLowSpinner.setPropertiesWithoutCurrent(timeUnit.getLow());
            this.fHighSpinner.setPropertiesWithoutCurrent(timeUnit.getHigh());
        }
    }
}

/*
 * Edits a clock value: its hours, its minutes and an inactive flag, taken from a parameter item's
 * value in a display cell. getDisplayCellEditorComponent loads the item's ClockHours into two
 * spinners and a checkbox, then returns one shared panel. stopCellEditing checks both spinners and
 * writes the result back into that same ClockHours object. It then fires the parameter's set event
 * and ends editing. It relies on fClockHours having been set by an earlier load.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.model.ClockHours;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.util.Language;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Cell Editor for clock parameter.
 * <p>
 * The implementation allows for editing of hours and minutes and of the inactive flag.
 * 
 */
public class ClockHoursCellEditor extends ParameterItemDisplayCellEditor {
	/**
	 * instance of current clock hours item
	 */
	protected ClockHours fClockHours;
	/**
	 * editor for hours
	 */
	protected EditableNumericSpinner fHighSpinner;
	/**
	 * editor for minutes
	 */
	protected EditableNumericSpinner fLowSpinner;
	/**
	 * Component used for editing
	 */
	protected JPanel fEditorComponent;
	/**
	 * checkbox for marking the current row inactive
	 */
	protected JCheckBox fInactiveCheckbox;

	/**
	 * Constructor.
	 */
	public ClockHoursCellEditor() {
		fEditorComponent = new JPanel() {
			// Forwards a focus request on the panel to the hours spinner, so editing starts in the
			// hours field.
			public void requestFocus() {
				fHighSpinner.requestFocus();
			}
		};
		// Makes Tab cycle among the checkbox and the two spinners without leaving the editor.
		fEditorComponent.setFocusCycleRoot(true);
		fEditorComponent.setLayout(new BoxLayout(fEditorComponent,
				BoxLayout.X_AXIS));

		fInactiveCheckbox = new JCheckBox();
		fInactiveCheckbox.setToolTipText(Language.getString(
				"dialog.parameter.cam.inactive", "inactive"));
		fEditorComponent.add(fInactiveCheckbox);
		fInactiveCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Re-evaluates on each toggle, so checking the box disables both spinners at once.
				enableDisableTimeInputFields();
			}
		});

		fHighSpinner = new EditableNumericSpinner();
		fHighSpinner.setToolTipText(Language.getString(
				"dialog.timeParameter.hours", "hours"));
		fHighSpinner.setMaximumSize(new Dimension(200, 25));
		fHighSpinner.setColumns(2);
		fEditorComponent.add(fHighSpinner);

		fLowSpinner = new EditableNumericSpinner();
		fLowSpinner.setToolTipText(Language.getString(
				"dialog.timeParameter.minutes", "minutes"));
		fLowSpinner.setMaximumSize(new Dimension(200, 25));
		fLowSpinner.setColumns(2);
		fEditorComponent.add(fLowSpinner);
	}

	private void enableDisableTimeInputFields() {
		fHighSpinner.setEnabled(!fInactiveCheckbox.isSelected());
		fLowSpinner.setEnabled(!fInactiveCheckbox.isSelected());
	}

	/**
	 * @see DisplayCellEditor#getDisplayCellEditorComponent(DE.allevel.ad.logo.dialog.comp.display.LogoDisplay,
	 *      java.lang.Object, boolean, int, int)
	 */
	public Component getDisplayCellEditorComponent(LogoDisplay display,
			Object displayElement, boolean isSelected, int row, int column) {
		super.getDisplayCellEditorComponent(display, display, isSelected, row,
				column);
		// Values load only when an item is present and its value is a ClockHours; otherwise the
		// panel keeps whatever the previous edit left in it.
		if (fParameterItem != null) {
			Object parameterItemValue = ((ParameterItem) displayElement)
					.getValue();
			if (parameterItemValue instanceof ClockHours) {
				fClockHours = (ClockHours) parameterItemValue;
				fHighSpinner.setProperties(fClockHours.getHigh());
				fLowSpinner.setProperties(fClockHours.getLow());
				fInactiveCheckbox.setSelected(fClockHours.isInactive());
				// Needed because setSelected does not fire an ActionEvent, so the listener would
				// not update the spinners.
				enableDisableTimeInputFields();
			}
		}

		return fEditorComponent;
	}

	/**
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	public Object getCellEditorValue() {
		// Returns the parameter item itself, since the edits are written into its ClockHours in
		// place.
		return fParameterItem;
	}

	/**
	 * @see javax.swing.CellEditor#stopCellEditing()
	 */
	public boolean stopCellEditing() {
		// If hours fail checkValue, minutes are not checked; nothing is written and false keeps
		// editing active.
		if (fHighSpinner.checkValue(false) && fLowSpinner.checkValue(false)) {
			fClockHours.setTime(fHighSpinner.getValue(), fLowSpinner.getValue());
			fClockHours.setInactive(fInactiveCheckbox.isSelected());
			// Fired only after the time and the flag are both written, so listeners see the
			// complete new state.
			fParameterItem.getParameter().fireParameterSetEvent();
			fireEditingStopped();
			return true;
		}
		return false;
	}

}

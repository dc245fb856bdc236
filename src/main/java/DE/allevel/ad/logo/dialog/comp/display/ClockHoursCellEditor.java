package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.app.comp.LogoDisplayEditableNumericSpinner;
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
 * An editor for display elements which can be edited in a cell in a table.
 */
public class ClockHoursCellEditor extends ParameterItemDisplayCellEditor{

	protected ClockHours fClockHours;
	protected LogoDisplayEditableNumericSpinner fHighSpinner;
	protected LogoDisplayEditableNumericSpinner fLowSpinner;
	/**
	 * Focus requested on the editor goes straight to the hours spinner.
	 */
	protected javax.swing.JPanel fEditorComponent = new javax.swing.JPanel() {
		public void requestFocus() {
			fHighSpinner.requestFocus();
		}
	};

	protected JCheckBox fInactiveCheckbox;

	/**
	 * construct a cell editor
	 */
	public ClockHoursCellEditor() {
		fEditorComponent.setFocusCycleRoot(true);
		fEditorComponent.setLayout(
			new BoxLayout(fEditorComponent, BoxLayout.X_AXIS));

		fInactiveCheckbox = new javax.swing.JCheckBox();
		fInactiveCheckbox.setToolTipText(
			Language.getString("dialog.parameter.cam.inactive", "inactive"));
		fEditorComponent.add(fInactiveCheckbox);
		// Checking inactive disables both time spinners; their values are still written in
		// stopCellEditing.
		fInactiveCheckbox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				enableDisableTimeInputFields();
			}
		});

		fHighSpinner = new LogoDisplayEditableNumericSpinner();
		fHighSpinner.setToolTipText(
			Language.getString("dialog.timeParameter.hours", "hours"));
		// Caps the height so BoxLayout does not stretch the spinner over the cell.
		fHighSpinner.setMaximumSize(new Dimension(200, 25));
		fHighSpinner.setColumns(2);
		fEditorComponent.add(fHighSpinner);

		fLowSpinner = new LogoDisplayEditableNumericSpinner();
		fLowSpinner.setToolTipText(
			Language.getString("dialog.timeParameter.minutes", "minutes"));
		fLowSpinner.setMaximumSize(new Dimension(200, 25));
		fLowSpinner.setColumns(2);
		fEditorComponent.add(fLowSpinner);

	}

	private void enableDisableTimeInputFields() {
		fHighSpinner.setEnabled(!fInactiveCheckbox.isSelected());
		fLowSpinner.setEnabled(!fInactiveCheckbox.isSelected());
	}

	/**
	 * put necessary informations for later retrieval of information
	 * to datastructure used by this cell editor.
	 * @param display       the logo display responsible for painting this component
	 * @param displayElement   the element which is going to be edited
	 * @param isSelected    boolean, signals whether the element which 
	 * 						is to be edited is present in a selected
	 * 						area
	 * @param row           row number of the cell in which the element is displayed
	 * @param column        column number of the cell in which the element is displayed
	 * @return Component    the component which is the actual editor.
	 */
	public Component getDisplayCellEditorComponent(
		LogoDisplay display,
		Object displayElement,
		boolean isSelected,
		int row,
		int column) {

		super.getDisplayCellEditorComponent(
			display,
			displayElement,
			isSelected,
			row,
			column);
		if (fParameterItem != null) {
			Object parameterItemValue = ((ParameterItem) displayElement).getValue();
			// Values are loaded only when the item holds a ClockHours.
			if (parameterItemValue instanceof ClockHours) {
				fClockHours = (ClockHours) parameterItemValue;
				fHighSpinner.setProperties(fClockHours.getHigh());
				fLowSpinner.setProperties(fClockHours.getLow());
				fInactiveCheckbox.setSelected(fClockHours.isInactive());

				// setSelected fires no ActionEvent, so the enabled state is applied here.
				enableDisableTimeInputFields();
			}
		}
		return fEditorComponent;
	}

	/**
	 * the method returns the edited value
	 * @return Object
	 */
	public Object getCellEditorValue() {
		return fParameterItem;
	}

	/**
	 * this method stops editing for this cell editor.
	 * @return boolean 	false if spinner has invalid values
	 * 					true if spinner has valid values
	 */
	public boolean stopCellEditing() {

		// Nothing is written unless both spinners accept their values; returning false keeps
		// editing going.
		if ((fHighSpinner).checkValue(false)
			&& (fLowSpinner).checkValue(false)) {

			// Writes into the ClockHours object taken from the item's value, so getCellEditorValue
			// only has to return the item.
			fClockHours.setTime(
				fHighSpinner.getValue(),
				fLowSpinner.getValue());
			fClockHours.setInactive(fInactiveCheckbox.isSelected());
			// The parameter event fires before the editing-stopped listeners run.
			fParameterItem.getParameter().fireParameterSetEvent();
			// tell the listeners that editing is stopped
			fireEditingStopped();
			return true;
		} else {
			return false;
		}
	}
}

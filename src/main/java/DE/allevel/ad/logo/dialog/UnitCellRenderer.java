/*
 * Renders TimeUnit list entries as localized unit names. The mode flag fixed at construction
 * chooses which key of each unit is looked up, and values that are not TimeUnits show their
 * toString text.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.Language;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Custom cell renderer for time units of the {@link TimeUnitSelectionPanel}
 * 
 */
class UnitCellRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;

	private boolean isReferring = false;
	
	/**
	 * Creates a new UnitCellRenderer
	 * @param isReferring mode of the timer
	 */
	public UnitCellRenderer(boolean isReferring) {
		this.isReferring = isReferring;
	}
	
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// The superclass call applies the selection and focus colours; the text it sets is then
		// overwritten below.
		super.getListCellRendererComponent(list, value, index, isSelected,
				cellHasFocus);
		if (!(value instanceof TimeUnit)) {
			setText(value.toString());
			return this;
		}
		TimeUnit timeUnit = (TimeUnit) value;
		String unitText = "";
		if (isReferring) {
			String key = timeUnit.getUnitKey();
			// Any key with the unlimitedHours prefix is shown as plain hours, in both modes.
			if (key.startsWith("dialog.timeParameter.unlimitedHours")) {
				key = "dialog.timeParameter.hours";
			}
			else{
				// In referring mode, the unit's low-value key is used instead of its unit key.
				key = timeUnit.getLowValueUnitKey();
			}
			
			// The key is its own fallback, so a missing translation shows the raw key.
			unitText = Language.getString(key, key);
			
			int bracketPosition = unitText.indexOf('(');
			if (bracketPosition != -1) {
				// This cuts from the character before the first '(' onward; for example, "Hours
				// (h)" becomes "Hours".
				unitText = unitText.substring(0, bracketPosition - 1);
			}
		}
		else{
			String key = timeUnit.getUnitKey();
			if (key.startsWith("dialog.timeParameter.unlimitedHours")) {
				key = "dialog.timeParameter.hours";
			}
			
			unitText = Language.getString(key, key);
		}
		
		setText(unitText);
		
		return this;
	}
}

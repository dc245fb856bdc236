package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.Language;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A List Cell Renderer which displays the unit name or unit abbreviation of
 * a time unit.
 */
public class TimeUnitListCellRenderer extends DefaultListCellRenderer {
	/**
	 * fDisplayedUnit is compared with == in getListCellRendererComponent, so callers must pass
	 * these constants; any other value, including null, counts as the high unit.
	 */
	public static final String HIGH_UNIT = "highValue";
	public static final String LOW_UNIT = "lowValue";
	private String fDisplayedUnit;
	// boolean defining the display language, true means the abbreviation,
	// false means the complete language name.
	boolean fShowAbbreviation = true;

	/**
	 * creates a new in instance. By default the complete display language (e.g.
	 * minutes) is displayed
	 */
	public TimeUnitListCellRenderer() {
		fShowAbbreviation = false;
		fDisplayedUnit = "highValue";
	}

	/**
	 * creates a new in instance.
	 */
	public TimeUnitListCellRenderer(boolean showAbbreviation) {
		// fDisplayedUnit stays null here, so the high unit is shown.
		fShowAbbreviation = showAbbreviation;
	}

	public TimeUnitListCellRenderer(boolean showAbbreviation, String unit) {
		fDisplayedUnit = unit;
		fShowAbbreviation = showAbbreviation;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// The superclass sets colours and selection state; only the text is replaced below.
		super.getListCellRendererComponent(list, value, index, isSelected,
				cellHasFocus);
		if (value instanceof TimeUnit) {
			TimeUnit timeUnit = (TimeUnit) value;
			String unitText = "";

			if (fShowAbbreviation) {
				unitText = (fDisplayedUnit == LOW_UNIT) ? timeUnit
						.getLowValueUnitAbbreviation() : timeUnit
						.getUnitAbbreviation();
			} else {
				String key;
				if (fDisplayedUnit == LOW_UNIT) {
					String key1 = timeUnit.getUnitKey();
					if (key1
							.startsWith("dialog.timeParameter.unlimitedHours")) {
						// Unlimited hours are shown with the plain hours text.
						key = "dialog.timeParameter.hours";
					} else {
						key = timeUnit.getLowValueUnitKey();
					}

					unitText = Language.getString(key, key);
					int bracketPosition = unitText.indexOf('(');
					if (bracketPosition != -1) {
						// Cuts the text before the bracket and drops the character in front of it
						// too, e.g. "Minutes (m)" becomes "Minutes".
						unitText = unitText.substring(0, bracketPosition - 1);
					}

				} else {
					key = timeUnit.getUnitKey();
					if (key
							.startsWith("dialog.timeParameter.unlimitedHours")) {
						key = "dialog.timeParameter.hours";
						unitText = Language.getString(key, key);
					} else {
						unitText = Language.getString(key, key);
					}

				}
			}
			setText(unitText);

		} else {
			setText(value == null ? "" : value.toString());
		}

		return this;
	}
}

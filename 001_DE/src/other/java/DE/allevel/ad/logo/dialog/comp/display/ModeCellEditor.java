/*
 * Edits a weekday mode as seven check boxes, Monday to Sunday, one per shared day-mode object in
 * fDayModes. When editing starts, each box is ticked if the item's mode contains that day. Reading
 * the editor value ORs the selected days' mode bits into a new universal mode, stores it in the
 * parameter item and fires the parameter's set event.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.Mode;
import DE.allevel.ad.logo.model.ModeFriday;
import DE.allevel.ad.logo.model.ModeMonday;
import DE.allevel.ad.logo.model.ModeSaturday;
import DE.allevel.ad.logo.model.ModeSunday;
import DE.allevel.ad.logo.model.ModeThursday;
import DE.allevel.ad.logo.model.ModeTuesday;
import DE.allevel.ad.logo.model.ModeUniversal;
import DE.allevel.ad.logo.model.ModeWednesday;
import DE.allevel.ad.logo.model.ParameterItem;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *	This Cell Editor displays the Mode represented by a ParameterItem always as a set of
 *	seven check boxes, each for one day of the week.
 *
 */
 
public class ModeCellEditor extends ParameterItemDisplayCellEditor
{
	protected static final Mode[]		fDayModes;
	/**
	 * Index i here and in fDayModes refers to the same day.
	 */
	protected JCheckBox					fCheckBoxes [];	// sizeof fDayModes

	protected JPanel					fEditorComponent = new JPanel ();
	private Mode						fMode;
	
	static {
		Mode [] modes =
		{
			new ModeMonday (),
			new ModeTuesday (),
			new ModeWednesday (),
			new ModeThursday (),
			new ModeFriday (),
			new ModeSaturday (),
			new ModeSunday ()
		};
		
		fDayModes = modes;
	}
	
	public ModeCellEditor ()
	{
		super ();

		fEditorComponent.setLayout (new BoxLayout (fEditorComponent, SwingConstants.HORIZONTAL));
		fEditorComponent.setFocusCycleRoot (true);
		
		fCheckBoxes = new JCheckBox [fDayModes.length];
		for (int i = 0; i < fDayModes.length; i++) {
			// The label is the first character of the day's abbreviation, with the full name as
			// tool tip.
			fCheckBoxes [i] = new JCheckBox (
				fDayModes [i].getAbbreviation ().substring (0, 1)
			);
			fCheckBoxes [i].setVerticalTextPosition (SwingConstants.TOP);
			fCheckBoxes [i].setHorizontalTextPosition (SwingConstants.CENTER);
			fCheckBoxes [i].setIconTextGap (0);
			fCheckBoxes [i].setToolTipText (fDayModes [i].toString ());
			
			fEditorComponent.add (fCheckBoxes [i]);
		}
	}
	
	public Component getDisplayCellEditorComponent (LogoDisplay display, Object value, boolean isSelected, int x, int y)
	{
		super.getDisplayCellEditorComponent (display, value, isSelected, x, y);

		if (fParameterItem != null) {
			Object value1 = ((ParameterItem) value).getValue ();
			if (value1 instanceof Mode) {
				fMode = (Mode) value1;
				
				for (int i = 0; i < 7; i++) {
					// Each day mode is tested by its first day only.
					if (fMode.contains (fDayModes [i].getDays () [0])) {
						fCheckBoxes [i].setSelected (true);
					} else {
						fCheckBoxes [i].setSelected (false);
					}
				}
			}
		}

		return fEditorComponent;
	}
	
	public Object getCellEditorValue ()
	{
		int logoMode = 0x00;
		
		for (int i = 0; i < fDayModes.length; i++) {
			if (fCheckBoxes [i].isSelected ()) {
				// Example: Monday and Wednesday ticked give the OR of those two modes' bits; none
				// ticked gives 0.
				logoMode |= fDayModes [i].getLogoMode ();
			}
		}
		
		ModeUniversal mode = new ModeUniversal ();
		mode.setLogoMode (logoMode);

		// Every call writes the value back and fires the event, not just returns it.
		fParameterItem.setValue (mode);
		fParameterItem.getParameter ().fireParameterSetEvent ();
		
		return fParameterItem;
	}
}

/*
 * Constructor fills the inherited Mode fields to describe Friday.
 */
package DE.allevel.ad.logo.model;

import java.util.Calendar;

/**
 * Weekday mode for Friday.
 */
public class ModeFriday extends Mode {
	public ModeFriday() {
		super();
		fKey = "dialog.parameter.cam.friday";
		fAbbreviation = "Fr";
		fLogoMode = 32;

		// Holds one day only, Calendar.FRIDAY.
		int[] days = {Calendar.FRIDAY};
		fDays = days;
	}

}

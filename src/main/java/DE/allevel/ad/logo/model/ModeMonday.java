/*
 * Constructor fills the inherited Mode fields to describe Monday.
 */
package DE.allevel.ad.logo.model;

import java.util.Calendar;

/**
 * Weekday mode for Monday.
 */
public class ModeMonday extends Mode {
	public ModeMonday() {
		super();
		fKey = "dialog.parameter.cam.monday";
		fAbbreviation = "Mo";
		fLogoMode = 2;

		// Holds one day only, Calendar.MONDAY.
		int[] days = {Calendar.MONDAY};
		fDays = days;
	}

}

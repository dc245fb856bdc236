/*
 * Sets up a Thursday-only mode: its key, abbreviation, bitmask and day number.
 */
package DE.allevel.ad.logo.model;

public class ModeThursday extends Mode {
	public ModeThursday() {
		fKey = "dialog.parameter.cam.thursday";
		fAbbreviation = "Th";
		// Bit 4 matches day number 5, value 16.
		fLogoMode = 1 << 4;
		// day numbers: 1 = Sunday .. 7 = Saturday
		int[] days = { 5 };
		fDays = days;
	}
}

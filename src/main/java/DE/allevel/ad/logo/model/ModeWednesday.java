/*
 * Sets up a Wednesday-only mode: its key, abbreviation, bitmask and day number.
 */
package DE.allevel.ad.logo.model;

public class ModeWednesday extends Mode {
	public ModeWednesday() {
		fKey = "dialog.parameter.cam.wednesday";
		fAbbreviation = "We";
		// Bit 3 matches day number 4, value 8.
		fLogoMode = 1 << 3;
		// day numbers: 1 = Sunday .. 7 = Saturday
		int[] days = { 4 };
		fDays = days;
	}
}

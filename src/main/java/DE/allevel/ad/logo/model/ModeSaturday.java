/*
 * Sets up a Saturday-only mode: its key, abbreviation, bitmask and day number.
 */
package DE.allevel.ad.logo.model;

public class ModeSaturday extends Mode {
	public ModeSaturday() {
		fKey = "dialog.parameter.cam.saturday";
		fAbbreviation = "Sa";
		// Bit 6 matches day number 7, value 64.
		fLogoMode = 1 << 6;
		// day numbers: 1 = Sunday .. 7 = Saturday
		int[] days = { 7 };
		fDays = days;
	}
}

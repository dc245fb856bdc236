/*
 * Sets up a Sunday-only mode with its key and bitmask.
 */
package DE.allevel.ad.logo.model;

public class ModeSunday extends Mode {
	public ModeSunday() {
		fKey = "dialog.parameter.cam.sunday";
		fAbbreviation = "Su";
		// Bit 0 matches day number 1, value 1.
		fLogoMode = 1 << 0;
		// day numbers: 1 = Sunday .. 7 = Saturday
		int[] days = { 1 };
		fDays = days;
	}
}

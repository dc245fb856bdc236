/*
 * Sets up a Tuesday-only mode with its key and bitmask.
 */
package DE.allevel.ad.logo.model;

public class ModeTuesday extends Mode {
	public ModeTuesday() {
		fKey = "dialog.parameter.cam.tuesday";
		fAbbreviation = "Tu";
		// Bit 2 matches day number 3, value 4.
		fLogoMode = 1 << 2;
		// day numbers: 1 = Sunday .. 7 = Saturday
		int[] days = { 3 };
		fDays = days;
	}
}

/*
 * Sets up a Monday-to-Saturday mode: its key, abbreviation, day bitmask and day numbers.
 */
package DE.allevel.ad.logo.model;

public class ModeMondayToSaturday extends Mode {
	public ModeMondayToSaturday() {
		fKey = "dialog.parameter.cam.mondayToSaturday";
		fAbbreviation = "Mo..Sa";
		// Bits 1 to 6 cover day numbers 2 to 7, value 126.
		fLogoMode = 1 << 6 | 1 << 5 | 1 << 4 | 1 << 3 | 1 << 2 | 1 << 1;
		// day numbers: 1 = Sunday .. 7 = Saturday
		int[] days = { 2, 3, 4, 5, 6, 7 };
		fDays = days;
	}
}

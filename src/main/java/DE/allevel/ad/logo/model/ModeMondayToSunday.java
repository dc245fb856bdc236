/*
 * Sets up a mode covering all seven days: its key, abbreviation, bitmask and day numbers.
 */
package DE.allevel.ad.logo.model;

public class ModeMondayToSunday extends Mode {
	public ModeMondayToSunday() {
		fKey = "dialog.parameter.cam.mondayToSunday";
		fAbbreviation = "Mo..Su";
		// All seven bits are set, value 127.
		fLogoMode = 1 << 6 | 1 << 5 | 1 << 4 | 1 << 3 | 1 << 2 | 1 << 1 | 1 << 0;
		// day numbers: 1 = Sunday .. 7 = Saturday
		int[] days = { 2, 3, 4, 5, 6, 7, 1 };
		// Sunday (1) is listed last, so the array runs Monday first.
		fDays = days;
	}
}

/*
 * Sets up a Monday-to-Friday mode: its key, abbreviation, day bitmask and day numbers.
 */
package DE.allevel.ad.logo.model;

public class ModeMondayToFriday extends Mode {
	public ModeMondayToFriday() {
		fKey = "dialog.parameter.cam.mondayToFriday";
		fAbbreviation = "Mo..Fr";
		// Bit n stands for day number n+1, so bits 1 to 5 cover Monday to Friday, value 62.
		fLogoMode = 1 << 5 | 1 << 4 | 1 << 3 | 1 << 2 | 1 << 1;
		// day numbers: 1 = Sunday .. 7 = Saturday
		int[] days = { 2, 3, 4, 5, 6 };
		fDays = days;
	}
}

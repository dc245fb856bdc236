/*
 * Sets up a weekend mode covering Saturday and Sunday.
 */
package DE.allevel.ad.logo.model;

public class ModeSaturdayAndSunday extends Mode {
	public ModeSaturdayAndSunday() {
		fKey = "dialog.parameter.cam.saturdayAndSunday";
		fAbbreviation = "Sa..So";
		// Bits 6 and 0 match day numbers 7 and 1, value 65.
		fLogoMode = 1 << 6 | 1 << 0;
		// day numbers: 1 = Sunday .. 7 = Saturday
		int[] days = { 7, 1 };
		fDays = days;
	}
}

package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;

import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.io.Serializable;

/**
 * Mode with a binary coding of the days.
 *   * Each day has its own <i>weight</i>
 *      - Sunday: 1
 *      - Monday: 2
 *      - Tuesday: 4
 *      - Wednesday: 8
 *      - Thursday: 16
 *      - Friday: 32
 *      - Saturday: 64
 *
 * <p>
 * The days are stored as day-of-week numbers
 *       1 = Sunday
 *       2 = Monday
 ...
 *       7 = Saturday
 *
 */
public class ModeUniversal extends Mode
    implements Storable, Serializable {

    public ModeUniversal() {
    }

    public ModeUniversal(int m) {

        setLogoMode(m);
    }


    /**
     * Bit i of the mode (weight 1 << i) becomes day number i + 1, and only the low seven bits
     * count. Example: 62 gives days 2 to 6, Monday to Friday, in ascending order.
     */
    private void calcDays() {

        int[] temp = new int[7];
        int cnt = 0;

        for (int i = 0; i < 7; i++) {

            final int b = fLogoMode & (1 << i);

            if (b > 0) {
                temp[cnt++] = i + 1;
            }
        }

        fDays = new int[cnt];
        System.arraycopy(temp, 0, fDays, 0, cnt);
    }



    /**
     * Inverse of calcDays. setLogoMode then rebuilds fDays from the mask, so duplicates drop out
     * and the days end up sorted: {6, 2, 2} gives 34 and days {2, 6}.
     */
    private void calcLogoMode() {

        int m = 0;

        for (int i = 0; i < fDays.length; i++) {
            m = m | (1 << (fDays[i] - 1));
        }

        setLogoMode(m);
    }



    /**
     * Returns the abbreviation of the currently set days,
     * one character per day from Monday to Sunday.
     * <p>
     *
     * Dashes in the display indicate which days are not selected.
     *
     * @see DE.allevel.ad.logo.model.Mode#getAbbreviation()
     *
     * @return the abbreviation of the selected days
     *
     */
    public String getAbbreviation() {

        final char[] abbr = {
            'M', 'T', 'W', 'T', 'F', 'S', 'S'};

        int[] days = getDays();

        StringBuffer buffer = new StringBuffer("-------");

        for (int i = 0; i < days.length; i++) {

            // Maps day numbers to Monday-first positions: Sunday (1) goes to 6, Monday (2) to 0,
            // Saturday (7) to 5. Days {1, 2} give "M-----S".
            int ix = days[i];

            if (ix == 1) {
                ix = 6;
            }
            else {
                ix -= 2;
            }

            buffer.setCharAt(ix, abbr[ix]);
        }

        return buffer.toString();
    }


    /**
     * Tests whether the current combination of days is one of
     * the predefined modes.
     *
     */
    public boolean isPredefinedMode() {


        boolean isPredefined;

        // Predefined masks are each single day, 62 for Monday to Friday, 65 for Saturday and
        // Sunday, 126 for Monday to Saturday and 127 for every day.
        switch (getLogoMode()) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
            case 32:
            case 62:
            case 64:
            case 65:
            case 126:
            case 127:
                    	isPredefined = true;
            		   break;
            default:   isPredefined = false;

           
        }

        return isPredefined;
    }

    public void read(StorableInput dr) throws IOException {

        super.read(dr);
        // Only the days are stored, so the mask is recomputed after reading; this also sorts and
        // deduplicates fDays.
        calcLogoMode();
    }

    /**
    * Sets a new array of the days chosen by the user
    * and recalculates the mode from it.
    *
    * @see DE.allevel.ad.logo.model.Mode#setDays(int[])
    *
    * @param d array of weekdays selected by user
    */
    
    public void setDays(int[] d) {

        super.setDays(d);
        // The array handed in is replaced by a freshly built one, so later changes to the caller's
        // array are not seen.
        calcLogoMode();
    }

    public void setLogoMode(int m) {

        fLogoMode = m;
        calcDays();
    }

    
    /**
     * Returns a string that contains the names of the currently set days
     *
     */
    public String toString() {

        String result = "";
        StringBuffer sb = new StringBuffer();

        String[] names = {
            Language.getString("dialog.parameter.cam.sunday", "Sunday"),
            Language.getString("dialog.parameter.cam.monday", "Monday"),
            Language.getString("dialog.parameter.cam.tuesday", "Tuesday"),
            Language.getString("dialog.parameter.cam.wednesday", "Wednesday"),
            Language.getString("dialog.parameter.cam.thursday", "Thursday"),
            Language.getString("dialog.parameter.cam.friday", "Friday"),
            Language.getString("dialog.parameter.cam.saturday", "Saturday")};

        if (fDays.length > 0) {

            for (int i = 0; i < fDays.length; i++) {
                // names is Sunday-first and indexed by day number minus one; the leading comma is
                // cut off below.
                sb.append(',').append(names[fDays[i] - 1]);
            }

            result = sb.substring(1, sb.length());
        }

        if (result.length() == 0) {
            result = "No day selected";
        }

        return result;
    }
}

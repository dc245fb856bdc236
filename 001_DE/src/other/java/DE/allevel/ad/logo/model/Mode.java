package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;

/**
 Base class of the parameter <i>Mode</i>, which holds the days of
 the week that have been selected, together with
 - the abbreviation for the abbreviation field in the Mode info window
 - the key for the localized name of the mode
 */

public abstract class Mode
    implements Serializable, Storable {

    static final long serialVersionUID = 909132834597380441L;

    private int serializedDataVersion = 1;

    protected int fLogoMode;
    /**
     * Starts empty so that contains, getDays and write work before any days are set.
     */
    protected int[] fDays = new int[0];
    protected String fKey = "dialog.parameter.cam.mode";

    /**
     * Abbreviation of the selected days, shown in the dialog.
     */

    protected String fAbbreviation = "";

    /**
     * Tests whether the given day of the week is one of the
     * selected days.
     *
     * @param d day of the week
     * @return <code> true </code> the sought day is found;
     * <code> false </code> otherwise.
     *
     */

    public boolean contains(int d) {

        // Day numbers follow Calendar.DAY_OF_WEEK, since getAbsoluteSwitchTime compares them with
        // that field.
        for (int i = 0; i < fDays.length; i++) {

            if (fDays[i] == d) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the abbreviation of the currently set days.
     *
     * @see DE.allevel.ad.logo.model.ModeUniversal#getAbbreviation()
     *
     * @return abbreviation of the current days.
     */

    public String getAbbreviation() {

        return fAbbreviation;
    }


    /**
     * Returns the selected days as an array of day-of-week numbers.
	 */

    public int[] getDays() {

        return fDays;
    }


    /**
     * Returns the last point in time, not after the current time,
     * at which the switching time falls on one of the selected days.
     *
     * @param switchTime       Switching point (hours, minutes)
     * @param currentTime      Current time (day, hours, minutes)
     * @return A Calendar combining the day and the switching time.
     * The day is decremented until it is a selected day.
     */

    public Calendar getAbsoluteSwitchTime(Hours switchTime,
                                          Calendar currentTime) {

        Calendar sTime = switchTime.overlay(currentTime);

        // Steps back one day at a time until the day is selected and not later than currentTime.
        // With no selected days, only the check against currentTime applies.
        // Example: current time Wednesday 10:00, switch at 12:00, days {Monday}. Wednesday 12:00
        // is later and Tuesday is not selected, so Monday 12:00 is returned.
        while ((fDays.length > 0 && !contains(sTime.get(Calendar.DAY_OF_WEEK))) ||
               sTime.after(currentTime)) {
            sTime.add(Calendar.DAY_OF_WEEK, -1);
        }

        return sTime;
    }

    public int getLogoMode() {


        return fLogoMode;
    }

    /**
     * The base mode always counts as predefined; ModeUniversal decides from its bit mask.
     */
    public boolean isPredefinedMode() {
        return true;
    }

    public void read(StorableInput dr) throws IOException {

        // The layout must match write: a count, that many day numbers, then the key. With a count
        // of 0 or less, fDays keeps its previous array.
        int cnt = dr.readInt();

        if (cnt > 0) {

            fDays = new int[cnt];

            for (int i = 0; i < cnt; i++) {

                fDays[i] = dr.readInt();
            }
        }

        fKey = dr.readString();
    }

    /**
     * Sets a new array for the days that have been specified by the user.
     *
     * @see DE.allevel.ad.logo.model.ModeUniversal#setDays(int[])
     *
     * @param d the selected days of the week
     */

    public void setDays(int[] d) {

        // The array is stored by reference, not copied.
        fDays = d;
    }


    /*
     * Returns the localized text for the mode key.
     */
    public String toString() {
        return Language.getString(fKey, fKey);
    }


    public void write(StorableOutput dw) {

        // Count, days, then key; read relies on exactly this order.
        dw.writeInt(fDays.length);

        for (int i = 0; i < fDays.length; i++) {

            dw.writeInt(fDays[i]);
        }

        dw.writeString(fKey);
    }
}

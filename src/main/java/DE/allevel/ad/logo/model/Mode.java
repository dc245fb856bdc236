/*
 * Base class for a switching-time mode that holds the weekdays it applies to, a language key for
 * its name, and an abbreviation. getAbsoluteSwitchTime walks back from the current time to the
 * latest matching switch time on one of those days. Only the day list and key are stored by write
 * and read; the mode number and abbreviation are not.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;

public abstract class Mode implements Serializable, Storable {

	static final long serialVersionUID = 909132834597380441L;
	private int serializedDataVersion = 1;
	protected int fLogoMode;
	protected int[] fDays = new int[0];
	protected String fKey = "dialog.parameter.cam.mode";
	protected String fAbbreviation = "";

	/**
	 * A linear search over fDays, which holds Calendar.DAY_OF_WEEK values.
	 */
	public boolean contains(int day) {
		for (int i = 0; i < fDays.length; i++) {
			if (fDays[i] == day)
				return true;
		}
		return false;
	}

	public String getAbbreviation() {
		return fAbbreviation;
	}

	/**
	 * Create a calendar at switch time before currentTime
	 */
	public Calendar getAbsoluteSwitchTime(Hours switchTime, Calendar currentTime) {
		// Steps back one day at a time until the time is not after currentTime and, if days are
		// set, falls on one of them. For example, if the overlaid time falls on a Wednesday after
		// currentTime and fDays holds only Monday's value, it steps back two days. A non-empty
		// fDays needs a value that DAY_OF_WEEK can return for the loop to end.
		Calendar absoluteSwitchTime = switchTime.overlay(currentTime);
		// search for a switch time before currentTime; with no selected days, only the time counts.
		while ((fDays.length > 0 && !contains(absoluteSwitchTime.get(Calendar.DAY_OF_WEEK))) || absoluteSwitchTime.after(currentTime)) {
			absoluteSwitchTime.add(Calendar.DAY_OF_WEEK, -1);
		}
		return absoluteSwitchTime;
	}

	public int[] getDays() {
		// Returns the internal array itself, so changes made by the caller change this mode.
		return fDays;
	}

	public int getLogoMode() {
		return fLogoMode;
	}

	public boolean isPredefinedMode() {
		return true;
	}

	public void read(StorableInput dr) throws IOException {
		int count = dr.readInt();
		// A count of zero or less leaves fDays unchanged, which is the empty default on a new
		// object.
		if (count > 0) {
			fDays = new int[count];
			for (int i = 0; i < count; i++) {
				fDays[i] = dr.readInt();
			}
		}
		fKey = dr.readString();
	}

	public void setDays(int[] days) {
		fDays = days;
	}

	public String toString() {
		// The key itself is the fallback text when no translation exists.
		return Language.getString(fKey, fKey);
	}

	public void write(StorableOutput dw) {
		dw.writeInt(fDays.length);
		for (int i = 0; i < fDays.length; i++) {
			dw.writeInt(fDays[i]);
		}
		dw.writeString(fKey);
	}
}

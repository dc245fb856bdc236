package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

/**
 * ClockHours saves the time (hours and minutes) and whether the time is inactive.
 * In the logo format the time is stored as minutes since midnight in two bytes.
 *
 */
public class ClockHours extends Hours {
	
	/**
	 * ClockHours.java has no comments to add here, so its notes start below.
	 */
	static final long serialVersionUID = 0;
	
	/**
	 * The stored version of the serialized data of the ClockHours.
	 */
	// this field is used for saved documents.
	@SuppressWarnings("unused")
	private int clockHoursSerializedDataVersion = 1;
	
	protected boolean fInactive;
	

	public ClockHours() {
		super();
		setHighMax(23);
	}

	/**
	 * Calculates high and low value to the logo format
	 *
	 * the value is the number of minutes since midnight (hours * 60 + minutes),
	 * split into a high byte and a low byte
	 */
	public int[] getLogoTime() {
	
		// Minutes since midnight, e.g. 13:45 gives 13*60+45 = 825; the largest value, 23:59, gives
		// 1439, which fits in two bytes.
		int time = getHighValue()*60+getLowValue();
		
		// High byte first, then low byte: 825 = 0x0339 gives {3, 57}.
		int[] lTime = {(time & 0xff00)>>8,(time & 0x00ff)};

		return lTime;
	}
	
	
	public boolean isInactive() {
		return fInactive;
	
	}
	
	
	
	public void  setInactive(boolean inactive) {
		fInactive = inactive;
	}
	
	
	/**
	 * Reads the base fields first and then the inactive flag, in the same order write() stores
	 * them.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fInactive = dr.readBoolean();
	}
	
	
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeBoolean(fInactive);
	}

	public String getParameterText() {
		if (isInactive()) {
			// the time has not been set
			return "--:--";
		} else {
			// we show the time in the usual way
		return getTimeAsString();
		}
	}
}

package DE.allevel.ad.logo.model;

/** This class represents a specified time using seconds, which have a resolution of 10ms. */
public class HighResolutionSeconds extends Seconds {

	public HighResolutionSeconds() {
		super();
		// The low part counts hundredths of a second in steps of 1, from 0 to 99, matching the 10
		// ms resolution.
		fLowMax = 99;
		fLowInc = 1;
	}

	public HighResolutionSeconds(TimeUnit timeUnit) {
		super(timeUnit);
		fLowMax = 99;
		fLowInc = 1;
	}

	/** Get the significant lower part of the value of the time using the current unit. The lower part
	  of a decomposed time has a maximum value which is (say F), a minimum value (say M) and an
	  increment which is (say I), whereas both values may be negative. Valid lower parts are
	  M + I*N, with N and M being non-negative Integers. The maximum N for a given unit is:
	  IntegerDivide((F - M), I).
	  @return The (non-negative Integer) value of the lower part of the time which is represented by
	  this instance using the current unit. */
	public int getLowValue() {
		// Milliseconds below the full second, truncated to 10 ms steps. For example, fTime 12345
		// gives 345 / 10 = 34.
		return (int) ((fTime % 1000) / 10);
	}

	/** Get the key for the name of the unit (plural). For internationalization. */
	public String getUnitKey() {
		return UNIT_KEY;
	}

	/** Get an array of (non-negative) Integers representing the time and the type of time unit (e.g.
	  minutes, seconds) of a time value Logo! may understand. This is needed as Logo! accepts the time only in
	  discreet units. The returned array also encodes the unit (e.g. minutes, seconds) of the time.
	  @return An array of Integers. The length of the array is always two. Nevertheless the last element of this
	  array may be "0". */
	public int[] getLogoTime() {
		// The time is counted in hundredths and split into two bytes, with 64 ORed into the high
		// byte. A high part of 12 and a low part of 34 give 1234, which becomes {4 | 64 = 68,
		// 210}.
		int time = (getHighValue() * 100) + getLowValue(),
		    lTime[] = new int[2];
		lTime[0] = (time / 256) | 64;
		lTime[1] = time % 256;
		return lTime;
	}

	/** @param timeUnit The unit that the returned time will be treated as.
	  @return Is a conversion to a unit with the type (minutes, seconds, hundredths of a seconds)
	  specified by the timeUnit parameter possible and no precision will be lost? */
	public boolean isNoLossConvertibleTo(TimeUnit timeUnit) {
		// Because this class is itself a Seconds, the check also holds for it. When the hundredths
		// are not a multiple of 5, the superclass decides.
		if ((timeUnit instanceof Seconds) && ((getLowValue() % 5) == 0)) {
			return true;
		} else {
			return super.isNoLossConvertibleTo(timeUnit);
		}
	}

	public static final String UNIT_KEY = "dialog.timeParameter.highResolutionSeconds";
}

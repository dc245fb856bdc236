/*
 * A seconds unit that keeps its time in fTime as milliseconds. The high part is whole seconds,
 * from 0 to 99 in steps of 1. The low part counts 10 ms steps, rounded down to multiples of 5,
 * from 0 to 95. setTime(high, low) stores high*1000 + low*10. getLogoTime packs both parts into
 * two bytes with bit 6 of the first byte set.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;

public class Seconds extends TimeUnit {
	static final long serialVersionUID = 0;
	
	private int secondsSerializedDataVersion=1;
	public static final String UNIT_KEY = "dialog.timeParameter.seconds";
	public static final String DEFAULT_UNIT_STRING = "seconds";
	public static final String UNIT_ABBREVIATION = "s";
	
	
	public Seconds() {
		super();
		fHighMin = 0;
		fHighMax = 99;
		fHighInc = 1;
		fLowMin = 0;
		fLowMax = 95;
		fLowInc = 5;
	}

	/**
	 * this() sets the default ranges first; then the other unit's millisecond total is taken over
	 * through setMilliseconds.
	 */
	public Seconds(TimeUnit timeUnit) {
		this();
		setMilliseconds(timeUnit.getMilliseconds());
	}

	public String getDefaultUnitString() {
		return UNIT_KEY;
	}

	public IntValueProperties getHigh() {
		return new IntValueProperties(fHighMin, fHighMax, fHighInc,
		 (int)(fTime / 1000), "error.dialog.invalidValue", "Invalid Value for Seconds."
		);
	}

	public int getHighValue() {
		return (int)(fTime / 1000);
	}

	public int[] getLogoTime() {
		// With fTime 12345: high is 12 and low is 30, so time = 12*20 + 6 = 246, which gives {64,
		// 246}. With high 99 and low 95, time = 1999, which gives {71, 207}.
		int time = getHighValue()*20+(getLowValue()/5);
		int[] lTime = {(time/256)|(64),time % 256};
		return lTime;
	}

	public IntValueProperties getLow() {
		return new IntValueProperties(fLowMin, fLowMax, fLowInc,
		 getLowValue(), "error.dialog.invalidValueIncrement", "Invalid Value for Milliseconds."
		);
	}

	public int getLowValue() {
		// With fTime 12345: 345 ms / 10 = 34, 34 / 5 = 6, and 6 * 5 = 30.
		return (int)(((int)(((int)((fTime % 1000) / 10))/5))*5);
	}

	public  String getUnitAbbreviation() {
		return UNIT_ABBREVIATION;
	}

	public String getUnitKey() {
		return UNIT_KEY;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
	}

	public void setTime(int high, int low) {
		fTime = high * 1000 + low * 10;
	}

	public TimeUnit setTime(int value) {
		// The value is clamped to 0..99990 and then truncated to 10 ms steps. For example, 1234
		// becomes low 123, so fTime is 1230.
		int rangedValue = Util.getValueInRange(0,99990,value) ;
		
		setTime(0,rangedValue/10);
		return this;
	}

	public void write(StorableOutput dw) {
		super.write(dw);
	}


	public boolean isNoLossConvertibleTo(TimeUnit timeUnit) {
		/* Muessen extra behandelt werden, weil es Bausteine geben kann, die 
		 * explizit sekunden zulassen, nicht aber ms. Also muss die Garantie
		 * geliefert werden, dass diejenigen mitspielen */
		return super.isNoLossConvertibleTo(timeUnit) ||
		(timeUnit instanceof HighResolutionSeconds);
	}

	public String getLowValueUnitKey() {
		return "dialog.timeParameter.milliseconds";
	}
	
	public String getLowValueUnitAbbreviation() {
		return "ms";
	}
}

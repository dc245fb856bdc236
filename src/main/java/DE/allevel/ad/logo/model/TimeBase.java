/*
 * Holds a time-base key and a time value, and turns durations into display strings and localized
 * unit names. read and write store the key and then the time as two ints. The instance formatTime
 * and getTimeValueByBase treat their argument as milliseconds and use the instance key. The static
 * formatTime treats its argument as a count of the given base's own unit.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;
import java.io.Serializable;

public class TimeBase implements Serializable,
	Storable {
	
	/**  id fuer die millisekunden Zeitbasis */
	public final static transient int TIME_BASE_MS = 5;    
	/**  id fuer die 10 milisekunden Zeitbasis */
	public final static transient int TIME_BASE_10MS = 0;    
	/**  id fuer die Sekunden Zeitbasis */
	public final static transient int TIME_BASE_S = 1;    
	/**  id fuer die Minuten Zeitbasis */
	public final static transient int TIME_BASE_M = 2;    
	/**  id fuer die Stunden Zeitbasis*/
	public final static transient int TIME_BASE_H = 3;
	/** id for days time base */
	public final static transient int TIME_BASE_D = 4;


	/**id for the version number of this class*/
	private static final long serialVersionUID = 1733907228680449298L;

	/**the key for the time base */
	private int fTimeBaseKey;
	
	/** the currently showed time */
	private int fTime;

	

	/**
	 * Der Konstruktor
	 */
	public TimeBase(){
		super();
		// The default base is minutes, and the time stays 0.
		fTimeBaseKey=TIME_BASE_M; 
	}
	
	public TimeBase(int timeBase){
		super();
		fTimeBaseKey = timeBase;
	}
	
	public TimeBase(int timeBase, int time){
		super();
		fTimeBaseKey = timeBase;
		this.fTime=time;
	}
	
	/**
	 * 
	 * @return the time base for output e.g.
	 * "Second".
	 */
	public String getTimeBaseContent(){
		return getOutputTimeBase(fTimeBaseKey);
	}
	
	public String getTimeBaseAbbreviation(){
		// Keys not listed, including TIME_BASE_MS, give "?".
		switch (fTimeBaseKey) {
			case TIME_BASE_10MS: {
				return "ms";
				}
			case TIME_BASE_S: {
				return "s";
				}
			case TIME_BASE_M: {
				return "m";
				}
			case TIME_BASE_H: {
				return "h";
				}
			case TIME_BASE_D: {
				return "d";
				}
			default: return "?";
		}
	}
	
		
	/**
	 * 
	 * @return The timebase key.
	 */
	public int getTimeBaseKey(){
		return fTimeBaseKey;
	}
	
	public void setTimeBaseKey(int timeBaseKey) {
		fTimeBaseKey = timeBaseKey;
	}
	
	public int getTime(){
		return fTime;
	}

	public void setTime(int time) {
		fTime = time;
	}
	
	public String toString(){
		return getTimeBaseContent();
	}
		

	/* (non-Javadoc)
	 * @see CH.ifa.draw.util.Storable#read(CH.ifa.draw.util.StorableInput)
	 */
	public void read(StorableInput dr) throws IOException {
		// The order of the two reads must match write.
		fTimeBaseKey = dr.readInt();
		fTime = dr.readInt();
	}

	/* (non-Javadoc)
	 * @see CH.ifa.draw.util.Storable#write(CH.ifa.draw.util.StorableOutput)
	 */
	public void write(StorableOutput dw) {
		dw.writeInt(fTimeBaseKey);
		dw.writeInt(fTime);
	}

	/**
	 * 
	 * @return the output name of the timebase
	 */
	public static String getOutputTimeBase (int timeBase){
		// Any key outside the five cases, TIME_BASE_MS included, gives "?".
		switch (timeBase) {
			case TIME_BASE_10MS: {
				return Language.getString(
					"dialog.parameter.timebase.decamilliseconds",
					"10 milliseconds");
				}
			case TIME_BASE_S: {
				return Language.getString(
					"dialog.parameter.timebase.seconds",
					"Second");
				}
			case TIME_BASE_M: {
				return Language.getString(
							"dialog.parameter.timebase.minutes",
				"Minute");
				}
			case TIME_BASE_H: {
				return Language.getString(
					"dialog.parameter.timebase.hours",
					"Hour");
				}
			case TIME_BASE_D: {
				return Language.getString(
					"dialog.parameter.timebase.day",
					"Day");
				}
			default: return "?";
		}
	}

	public String formatTime( long time) {
		long firstPart = 0;
		long secondPart = 0;
		// The argument is milliseconds. 10MS gives a whole count of 10 ms with a space, for
		// example 1230 gives "123 ms". S gives seconds:hundredths, for example 12345 gives
		// "12:34s". M gives minutes:seconds, for example 125000 gives "02:05m". H gives
		// hours:minutes. Days, ms and unknown keys fall through to "00:00" plus the abbreviation.
		switch (fTimeBaseKey) {
			case TIME_BASE_10MS: {
				return String.valueOf( time / 10) + " " + getTimeBaseAbbreviation();
			}
			case TIME_BASE_S: {
				firstPart = time / 1000;
				secondPart = (time % 1000) / 10;
				break;
			}
			case TIME_BASE_M: {
				firstPart = time / 60000;
				secondPart = (time / 1000) % 60;
				break;
			}
			case TIME_BASE_H: {
				firstPart = time / 3600000;
				secondPart = (time / 60000) % 60;
				break;
			}
			default: break;
		}
		return Util.addLeadingZeros( String.valueOf( firstPart), 2) + ":" + Util.addLeadingZeros( String.valueOf( secondPart), 2) + getTimeBaseAbbreviation();
	}

	
	/**
	 * Used to format a time without a timebase to the timebase delivered by timeBase.
	 * @param time 
	 * @param timeBase can be TIME_BASE_10MS, TIME_BASE_M, TIME_BASE_S or TIME_BASE_H.
	 * @return String in format "00:00:00" ( h:m:s)
	 */
	public static String formatTime( long time, int timeBase) {
		// Any negative time gives a fixed placeholder instead of digits.
		if( time < 0)
			return "###########";
		long[] times = null; 
		switch( timeBase) {
			case TIME_BASE_10MS:
				// The fields are hours, minutes, seconds and hundredths. Example: 366150 gives {1,
				// 1, 1, 50}, which is shown as "01:01:01.50".
				times = new long[]{ time / 360000, (time / 6000) % 60, (time / 100) % 60, time % 100};
				break;
			case TIME_BASE_S:
				// Example: 3725 seconds gives {1, 2, 5}, which is "01:02:05".
				times = new long[]{ time / 3600, (time / 60) % 60, time % 60};
				break;
			case TIME_BASE_M:
				times = new long[]{ time / 60, time % 60};
				break;
			case TIME_BASE_H:
				times = new long[]{ time};
				break;
			default:
				break;
		}
		// Days, ms and unknown bases leave times null and give an empty string.
		if( times == null || times.length == 0) {
			return "";
		}
		StringBuffer formated = new StringBuffer( Util.addLeadingZeros( String.valueOf( times[ 0]), 2));
		for( int i = 1; i < times.length; ++i) {
			// Only for 10MS, the last field (hundredths) is set off with a dot; every other
			// separator is a colon.
			if(timeBase == TIME_BASE_10MS && i == times.length - 1)
				formated.append( ".");
			else
				formated.append( ":");
			formated.append( Util.addLeadingZeros( String.valueOf( times[ i]), 2));
		}
		return formated.toString();
	}
	
	public long getTimeValueByBase( long time) {
		// Truncating conversion from milliseconds, for example 90000 with base M gives 1. Days, ms
		// and unknown keys give 0.
		switch (fTimeBaseKey) {
			case TIME_BASE_10MS: {
				return time / 10;
			}
			case TIME_BASE_S: {
				return time / 1000;
				}
			case TIME_BASE_M: {
				return time / 60000;
				}
			case TIME_BASE_H: {
				return time / 3600000;
				}
			default:
				break;
		}
		return 0;
	}
	
	public static TimeBase[] getDefaultTimeBases() {
		// Offers hours, minutes, seconds and 10 ms in that order, each with time 0; days and ms
		// are not offered.
		return new TimeBase[]{
			new TimeBase( TIME_BASE_H), new TimeBase( TIME_BASE_M), new TimeBase( TIME_BASE_S), new TimeBase( TIME_BASE_10MS)
		};
	}

}

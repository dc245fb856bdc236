package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.LogoXMLProperties;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The AstronomicalClock causes a full day period (24 hours) to be divided into a day phase and a night phase. 
 * The duration of the day phase and the night phase is based on the current time, date and geographical location 
 * of use.
 */
public class AstronomicalClockParameter extends ProtectionParameter implements ParameterSetListener {

	private static final long serialVersionUID = 1021636591665449539L;

	private Theodolite fLongitude;

	private Theodolite fLatitude;

	private IntValueProperties fTimeZone;  // time zone
	
	private String fCity;

	private transient HoursInPoint fDSTSunriseTime; 
	
	private transient HoursInPoint fDSTSunsetTime;

	private transient Hours fSunsetTime;

	private transient Hours fSunriseTime;

	private transient int fDSTOffset;

	private IntValueProperties sunriseOffset;

	private IntValueProperties sunsetOffset;

	/**
	 * Index to city name map, rebuilt on each access.
	 */
	private transient Hashtable<Integer, String> fCityMap;

	public AstronomicalClockParameter() {
	}

	public AstronomicalClockParameter(Block block) {
		super(block);
	}


	/**
	 * @see ProtectionParameter#calculateCurrentParameterText()
	 */
	protected String calculateCurrentParameterText()
	{
		return "TR: " + getDSTSunriseTime() + "\nTS: " + getDSTSunsetTime();
	}

	/**
	 * Sunrise/sunset offsets other than zero need hardware support.
	 * 
	 * @see ProtectionParameter#isAvailable(Hardware, java.util.List)
	 */
    public boolean isAvailable(Hardware targetHardware, java.util.List errors) {
        // Nonzero offsets alone make the block unavailable on hardware without the feature. The
        // error is added and the checks of super are skipped.
        if (!targetHardware.supports("supportAstronomicalTimeOffset")
            && (getSunriseOffset().getCurrentValue() != 0 || getSunsetOffset().getCurrentValue() != 0)) { 
            errors
                .add(new ErrorInfo(this, "error.convert.astronomicalClock.offsetNotSupported", targetHardware));
            return false;
        }

        return super.isAvailable(targetHardware, errors);
    }

	/**
	 * Returns the parameter text, e.g. the LCD text
	 * 
	 * @return String The parameter text
	 */
	public String getParameterText() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Lot: ").append(getLongitude()).append(getProtectionSign()).append("\n").append("Lat: ").append(getLatitude()).append(
				"\n").append("TZ: ").append(getTimeZone()).append("\n");
		if (getBlock().getWiringDiagram().getHardware().supports("supportAstronomicalTimeOffset")) {
            buffer.append(Language.getString("dialog.parameter.astronomical.sunriseOffset", "Sunrise offset")+": ").append(getSunriseOffset()).append("\n");
            buffer.append(Language.getString("dialog.parameter.astronomical.sunsetOffset", "Sunset offset")+": ").append(getSunsetOffset()).append("\n");
		}
		return buffer.toString();
	}

	/**
	 * Called if the parameter text of the <code>changeable</code> has changed.
	 * 
	 * @param changeable
	 *            The object with the new set parameter text
	 * @param newParameterText
	 *            The new set parameter text
	 */
	public void parameterSet(Parameter changeable, String newParameterText) {
		fireParameterSetEvent();
	}

	/**
	 * Writes the contained data to the StorableOutput.
	 * 
	 * @see CH.ifa.draw.framework.Figure#write(CH.ifa.draw.util.StorableOutput)
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		// The field order here must match read.
		dw.writeStorable(getLongitude());
		dw.writeStorable(getLatitude());
		dw.writeInt(getTimeZone().getCurrentValue());
		dw.writeString(fCity);
		if (getBlock().getHardware().supports("supportAstroClockTimeOffset")) {
			dw.writeInt(getSunriseOffset().getCurrentValue());
			dw.writeInt(getSunsetOffset().getCurrentValue());
		}
	}

	/**
	 * Reads the contained data from the StorableInput.
	 * 
	 * @see CH.ifa.draw.framework.Figure#read(CH.ifa.draw.util.StorableInput)
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		setLongitude((Theodolite) dr.readStorable());
		setLatitude((Theodolite) dr.readStorable());
		setTimeZone(dr.readInt());
		setCity(dr.readString());
		// Must test the same hardware feature as write, otherwise the two offset ints are read out
		// of step with the stream.
		if (getBlock().getHardware().supports("supportAstroClockTimeOffset")) {
			getSunriseOffset().setCurrentValue(dr.readInt());
			getSunsetOffset().setCurrentValue(dr.readInt());
		}
	}

	public Theodolite getLatitude() {
		if (fLatitude == null) {
			fLatitude = new Theodolite(Theodolite.LATITUDE, 0, 0, 0, 0);
		}
		return fLatitude;
	}

	public void setLatitude(Theodolite latitude) {
		fLatitude = latitude;
	}

	public Theodolite getLongitude() {
		if (fLongitude == null) {
			fLongitude = new Theodolite(Theodolite.LONGITUDE, 0, 0, 0, 0);
		}
		return fLongitude;
	}

	public void setLongitude(Theodolite longitude) {
		fLongitude = longitude;
	}

	public IntValueProperties getTimeZone() {
		if (fTimeZone == null) {
			// Time zone in whole hours from -11 to +12, default 0.
			fTimeZone = new IntValueProperties(-11, 12, 1, 0, "", "");
		}
		return fTimeZone;
	}

	public void setTimeZone(IntValueProperties timeZone) {
		// Only the value is copied; the argument object is not kept.
		getTimeZone().setCurrentValue(timeZone.getCurrentValue());
	}

	public void setTimeZone(int timeZone) {
		getTimeZone().setCurrentValue(timeZone);
	}

	public String getCity() {
		return fCity;
	}

	public void setCity(String city) {
		fCity = city;
	}

	public Hours getDSTSunriseTime() {
		if (fDSTSunriseTime == null) {
			fDSTSunriseTime = new HoursInPoint();
		}
		int dstOffset = Calendar.getInstance().get(Calendar.DST_OFFSET);
		// Adding 24 hours before the modulo keeps the result in 0..24 h when the minute offset
		// pulls it before midnight. For example, sunrise 00:20 with offset -59 min gives -39 min,
		// and adding 1440 min gives 23:21.
		fDSTSunriseTime.setMilliseconds(((getSunriseTime().getMilliseconds() + dstOffset +
		        getSunriseOffset().getCurrentValue() * TimeUnit.MINUTE_IN_MILLISECOND 
		        + 24L * TimeUnit.HOUR_IN_MILLISECOND) % (24L * TimeUnit.HOUR_IN_MILLISECOND)));
		
		// refresh the displayed text when daylight saving time switches
		if(dstOffset != fDSTOffset)
		{
			// fDSTOffset must be updated before the text is rebuilt. calculateCurrentParameterText
			// calls this method again, and only the now equal offset stops that call from
			// rebuilding the text once more.
			fDSTOffset = dstOffset;
			fCurrentParameterText = calculateCurrentParameterText();
		}
		
		return fDSTSunriseTime;
	}

	public Hours getDSTSunsetTime() {
		if (fDSTSunsetTime == null) {
			fDSTSunsetTime = new HoursInPoint();
		}
        fDSTSunsetTime.setMilliseconds(((getSunsetTime().getMilliseconds() + Calendar.getInstance().get(Calendar.DST_OFFSET) 
                + getSunsetOffset().getCurrentValue() * TimeUnit.MINUTE_IN_MILLISECOND 
                + 24L * TimeUnit.HOUR_IN_MILLISECOND) % (24L * TimeUnit.HOUR_IN_MILLISECOND)));
		return fDSTSunsetTime;
	}

	private Hours getSunriseTime() {
		if (fSunriseTime == null) {
			fSunriseTime = new Hours();
		}
		return fSunriseTime;
	}

	private Hours getSunsetTime() {
		if (fSunsetTime == null) {
			fSunsetTime = new Hours();
		}
		return fSunsetTime;
	}

	public int getDegree(String latOrLon) {
        // Parses the toString form, e.g. "E10°30'36\"". The leading direction letter is skipped,
        // degrees end at the degree sign and minutes at the apostrophe, and getSecond drops the
        // trailing quote. Malformed text throws NumberFormatException.
        return Integer.valueOf(latOrLon.substring(1, latOrLon.indexOf("\u00B0")));
	}

	public int getMinute(String latOrLon) {
        return Integer.valueOf(latOrLon.substring(latOrLon.indexOf("\u00B0") + 1,latOrLon.indexOf("\'")));
	}
	
	public int getSecond(String latOrLon) {
        return Integer.valueOf(latOrLon.substring(latOrLon.indexOf("\'") + 1,latOrLon.length() - 1));
	}

	/**
	 * Initializes the parameter and resets the sunrise and sunset times.
	 */
	public void init(Interpreter interpreter, boolean reset) {
		super.init(interpreter, reset);
		getSunriseTime().setTime(0);
		getSunsetTime().setTime(0);
	}

	/**
	 * Return true, if is day time or false in night
	 * 
	 * @return true during the day phase
	 */
	public boolean getValue() {	    
		// Theodolite.toString is empty only for type -1. The getters called here also create
		// fLongitude and fLatitude before they are read directly below.
		if (getLatitude().toString().length() == 0 || getLongitude().toString().length() == 0) {
			return false;
		} else {
			Calendar calendar = Calendar.getInstance();
			// The calendar uses the default time zone. currentTime is minutes of the day, e.g.
			// 14:35 gives 875.
			calendar.setTimeInMillis(fInterpreter.getCurrentSimulationClockTime());

			int minutes = calendar.get(Calendar.MINUTE);
			int hours = calendar.get(Calendar.HOUR_OF_DAY);

			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH) + 1;
			int year = calendar.get(Calendar.YEAR);

			int currentTime = hours * 60 + minutes;
			calRiseSetTime(mjd(day, month, year), getTimeZone().getCurrentValue(), fLongitude.toNumeric(), fLatitude.toNumeric());
			fCurrentParameterText = calculateCurrentParameterText();
			
			// Sunrise later than sunset means the night lies inside the day count. It is then day
			// unless the current minute lies between DST sunset and DST sunrise, both limits
			// inclusive.
			if (getSunriseTime().getTimeValue() > getSunsetTime().getTimeValue()) {
				if (getDSTSunriseTime().getTimeValue() >= currentTime && currentTime >= getDSTSunsetTime().getTimeValue()) {
					return false;
				} else {
					return true;
				}
			} else if (getDSTSunriseTime().getTimeValue() <= currentTime && currentTime <= getDSTSunsetTime().getTimeValue()) {
				return true;
			} else {
				return false;
			}
		}

	}

	/**
	 * hrsmin takes UT hours and stores them as minutes of the day; rs = 1 for sunrise, 0 for sunset
	 * @param t 
	 * @param rs
	 */
	private void hrsmin(double t, int rs) {
		// Rounds to the nearest minute first. For example, t = 6.991 h gives 419 minutes (06:59).
		double hrs = Math.floor(t * 60 + 0.5) / 60;
		short h = (short) Math.floor(hrs);
		short m = (short) Math.floor(60.0 * (hrs - h) + 0.5);
		if (1 == rs) {
			getSunriseTime().setTime(h * 60 + m);
		} else {
			getSunsetTime().setTime(h * 60 + m);
		}

	}

	/**
	 * ipart returns the integral part of a real argument
	 * @param x
	 * @return
	 */
	private double ipart(double x) {
		// Truncates toward zero, e.g. ipart(-2.5) = -2.
		double a = 0.0;
		if (x > 0.0) {
			a = Math.floor(x);
		} else {
			a = Math.ceil(x);
		}
		return a;
	}

	/**
	 * frac returns the fractional part of a real argument
	 * @param x
	 * @return
	 */
	private double frac(double x) {
		double a;
		// The result lies in 0..1, e.g. frac(-0.25) = 0.75.
		a = x - Math.floor(x);
		if (a < 0.0) {
			a = a + 1.0;
		}
		return a;
	}

	/**
	 * range reduces an angle in degrees to the range 0 to 360
	 * @param x
	 * @return
	 */
	private double range(double x) {
		double b, a;
		b = x / 360.0;
		// Example: range(-30) gives -30 + 360 = 330, and range(370) gives 10.
		a = 360.0 * (b - ipart(b));
		if (a < 0.0) {
			a = a + 360.0;
		}
		return a;
	}

	/** 
	 * Returns the modified Julian date.
	 * @param day
	 * @param month
	 * @param year
	 * @return
	 */
	private double mjd(double day, double month, double year) {
		double a = 0, b = 0;
		// January and February count as months 13 and 14 of the previous year, so the leap day
		// falls at the end of the year.
		if (month <= 2.0) {
			month = month + 12.0;
			year = year - 1.0;
		}
		a = 10000.0 * year + 100.0 * month + day;
		// The date is packed as yyyymmdd. Up to 1582-10-04 the Julian calendar correction is used,
		// later the Gregorian one.
		if (a <= 15821004.1) {
			b = -2.0 * Math.floor((year + 4716.0) / 4.0) - 1179.0;
		} else {
			b = Math.floor(year / 400.0) - Math.floor(year / 100.0) + Math.floor(year / 4.0);
		}
		a = 365.0 * year - 679004.0;
		// Example: 1 Jan 2000 becomes month 13 of 1999. Then b = 484, a = 50631, floor(30.6001*14)
		// = 428, and adding day 1 gives 51544.
		return (a + b + Math.floor(30.6001 * (month + 1.0)) + day);
	}

	/**
	 * Quadratic interpolation and root finder through y(-1) = ym, y(0) = yz, y(+1) = yp.
	 * quadout receives: [0] number of roots, [1] first root, [2] second root,
	 * [3] abscissa at extreme, [4] y at extreme.
	 */
	private int quad(double ym, double yz, double yp, double[] quadout) {
		int nz = 0;
		double z1 = 0;
		double z2 = 0;
		double a, b, c, dis, xe, ye, dx;
		a = 0.5 * (ym + yp) - yz;
		b = 0.5 * (yp - ym);
		c = yz;
		xe = -b / (2 * a);
		ye = (a * xe + b) * xe + c;
		dis = b * b - 4.0 * a * c;
		// Roots are counted only when the discriminant is positive; a touching or missing crossing
		// yields nz 0.
		if (dis > 0.0) {
			dx = 0.5 * Math.sqrt(dis) / Math.abs(a);
			z1 = xe - dx;
			z2 = xe + dx;
			if (Math.abs(z1) <= 1.0) {
				nz = nz + 1;
			}
			if (Math.abs(z2) <= 1.0) {
				nz = nz + 1;
			}
			// When the lower root lies left of the window it is replaced by the upper one, so a
			// single root inside -1..1 ends up in z1.
			if (z1 < -1.0) {
				z1 = z2;
			}
		}
		quadout[0] = nz;
		quadout[1] = z1;
		quadout[2] = z2;
		quadout[3] = xe;
		quadout[4] = ye;
		return nz;
	}

	/**
	 * lmst calculates local mean sidereal time in hours
	 * @param mjd modified Julian date
	 * @param glong longitude
	 * @return
	 */
	private double lmst(double mjd, double glong) {
		double d, t, lst;
		// 51544.5 is the MJD of J2000.0, and t is Julian centuries since then. The result is in
		// hours and is not reduced to 0..24, which the cosine in sin_alt tolerates.
		d = mjd - 51544.5;
		t = d / 36525.0;
		lst = range(280.46061837 + 360.98564736629 * d + 0.000387933 * t * t - t * t * t / 38710000.0);
		return (lst / 15.0 + glong / 15.0);
	}

	/**
	 * minisun calculates the approximate position of the sun for time t (Julian centuries);
	 * suneq[1] receives the declination (deg), suneq[2] the right ascension (h)
	 * @param t
	 * @param suneq
	 */
	private void minisun(double t, double[] suneq) {
		// p2 is 2*pi. coseps and sineps are the cosine and sine of the ecliptic obliquity, about
		// 23.44 degrees.
		double p2 = 6.283185307, coseps = 0.91748, sineps = 0.39778;
		double m, dl, l, sl, x, y, z, rho, dec, ra;
		m = p2 * frac(0.993133 + 99.997361 * t);
		dl = 6893.0 * Math.sin(m) + 72.0 * Math.sin(2.0 * m);
		l = p2 * frac(0.7859453 + m / p2 + (6191.2 * t + dl) / 1296000.0);
		sl = Math.sin(l);
		x = Math.cos(l);
		y = coseps * sl;
		z = sineps * sl;
		rho = Math.sqrt(1.0 - z * z);
		dec = 360.0 / p2 * Math.atan(z / rho);
		// atan(y/(x+rho)) is half the right ascension angle, so 48/(2*pi) converts it to hours.
		// Negative results are wrapped by 24 h.
		ra = 48.0 / p2 * Math.atan(y / (x + rho));
		if (ra < 0.0) {
			ra = ra + 24.0;
		}
		suneq[1] = dec;
		suneq[2] = ra;
	}

	/**
	 * sin_alt calculates the sine of the sun's altitude for mjd0 + hour
	 * @param iobj object (2 for sun)
	 * @param mjd0 modified Julian date (fractional days to 0 hours)
	 * @param hour UT in hours (and fractions)
	 * @param glong longitude (degrees)
	 * @param cglat latitude cosine
	 * @param sglat latitude sine
	 * @return
	 */
	@SuppressWarnings("PMD.TooManyMethods")
	private double sin_alt(double iobj, double mjd0, double hour, double glong, double cglat, double sglat) {
		// Degrees to radians.
		double rads = 0.0174532925;
		double salt;
		double mjd, t, ra, dec, ha;
		double[] objpos = new double[4];
		mjd = mjd0 + hour / 24.0;
		t = (mjd - 51544.5) / 36525.0;
		minisun(t, objpos);
		ra = objpos[2];
		dec = objpos[1];
		// hour angle of the sun
		ha = 15.0 * (lmst(mjd, glong) - ra);
		salt = sglat * Math.sin(rads * dec) + cglat * Math.cos(rads * dec) * Math.cos(rads * ha);
		return salt;
	}

	/**
	 * calRiseSetTime calculates the UT of sunrise and sunset on day mjd
	 * @param mjd
	 * @param tz
	 * @param glong
	 * @param glat
	 */
	@SuppressWarnings("PMD.CyclomaticComplexity")
	private void calRiseSetTime(double mjd, double tz, double glong, double glat) {
		double utrise = 0, utset = 0;
		double rads = 0.0174532925;
		double ym, yz, yp, sinho, sglat, cglat, hour, date, z1, z2, ye;
		int nz;
		double[] quadout = new double[5];
		boolean rise, sett, above;
		// -0.833 degrees is the usual sun altitude for rise and set, allowing for refraction and
		// the sun's semidiameter.
		sinho = Math.sin(rads * -0.833);
		sglat = Math.sin(rads * glat);
		cglat = Math.cos(rads * glat);
		// Shifting the date by tz hours makes hour 0 the local midnight of zone tz, so the rise
		// and set hours found count from that midnight.
		date = mjd - tz / 24.0;
		rise = false;
		sett = false;
		above = false;
		hour = 1;
		// Altitudes are sampled at hour-1, hour and hour+1, with hour stepping by 2 from 1 to 23,
		// so the windows cover 0..24 h. yp is carried over as the next ym.
		ym = sin_alt(2, date, hour - 1.0, glong, cglat, sglat) - sinho;
		if (ym > 0.0) {
			above = true;
		}
		while ((hour < 25) && ((sett == false) || (rise == false))) {
			yz = sin_alt(2, date, hour, glong, cglat, sglat) - sinho;
			yp = sin_alt(2, date, hour + 1.0, glong, cglat, sglat) - sinho;
			nz = quad(ym, yz, yp, quadout);
			z1 = quadout[1];
			z2 = quadout[2];
			ye = quadout[4];
			if (nz == 1) {
				if (ym < 0.0) {
					utrise = hour + z1;
					rise = true;
				} else {
					utset = hour + z1;
					sett = true;
				}
			}
			if (nz == 2) {
				if (ye < 0.0) {
					utrise = hour + z2;
					utset = hour + z1;
				} else {
					utrise = hour + z1;
					utset = hour + z2;
				}
			}
			ym = yp;
			hour = hour + 2.0;
		}
		// With no horizon crossing in the day, a sun that is always up gives 0..1440. A sun that
		// is always down gives sunrise 1440, later than sunset 0.
		if ((rise == false) && (sett == false)) {
			if (above) {
				getSunriseTime().setTime(0);
				getSunsetTime().setTime(1440);
			} else {
				getSunriseTime().setTime(1440);
				getSunsetTime().setTime(0);
			}
		} else {
			if (rise) {
				hrsmin(utrise, 1);
			}
			if (sett) {
				hrsmin(utset, 0);
			}
		}
	}

	/**
	 * Geographic coordinate (longitude or latitude) given in degrees, minutes and seconds.
	 */
	public static class Theodolite implements java.io.Serializable, Storable {
		private static final long serialVersionUID = -802177237346281625L;

		private int type;

		private int dir;

		private int degree;

		private int minute;

		private int second;

		public final static transient int LONGITUDE = 0;

		public final static transient int LATITUDE = 1;

		public Theodolite() {
			// Type -1 marks an unset coordinate, and toString then returns an empty string.
			type = -1;
		}

		public Theodolite(int type, int dir, int degree, int minute, int second) {
			this.type = type;
			this.dir = dir;
			this.degree = degree;
			this.second = second;
			this.minute = minute;
		}

		public int getDegree() {
			return degree;
		}

		public void setDegree(int d) {
			degree = d;
		}

		public int getMinute() {
			return minute;
		}

		public void setMinute(int m) {
			minute = m;
		}

		public int getSecond() {
			return second;
		}

		public void setSecond(int s) {
			second = s;
		}

		public int getDir() {
			return dir;
		}

		public int getType() {
			return type;
		}

		public void setType(int t) {
			type = t;
		}

		public void setDir(int direction) {
			dir = direction;
		}

		/**
		 * @see Storable#read(CH.ifa.draw.util.StorableInput)
		 */
		public void read(StorableInput dr) throws IOException {
			type = dr.readInt();
			dir = dr.readInt();
			degree = dr.readInt();
			minute = dr.readInt();
			second = dr.readInt();
		}

		/**
		 * @see Storable#write(CH.ifa.draw.util.StorableOutput)
		 */
		public void write(StorableOutput dw) {
			dw.writeInt(type);
			dw.writeInt(dir);
			dw.writeInt(degree);
			dw.writeInt(minute);
			dw.writeInt(second);
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof Theodolite)) {
				return false;
			}
			Theodolite objNew = (Theodolite) obj;
			if (type == objNew.getType() && dir == objNew.getDir() && degree == objNew.getDegree() && minute == objNew.getMinute()
					&& second == objNew.getSecond()) {
				return true;
			}
			return false;

		}

		public String toString() {
			if (type == -1) {
				return "";
			}

			StringBuffer sb = new StringBuffer();

			if (type == AstronomicalClockParameter.Theodolite.LONGITUDE) {
				sb.append(getDir() == 0 ? "E" : "W");
			} else {
				sb.append(getDir() == 0 ? "N" : "S");
			}
			return sb.append(getDegree()).append("°").append(getMinute()).append("'").append(getSecond()).append("\"").toString();
		}

		public double toNumeric() {
			// dir value 1 (W or S in toString) makes the coordinate negative. For example,
			// 10°30'36" gives 10.51, or -10.51.
			double ret = degree + minute / (double) 60 + second / (double) 3600;
			if (dir == LATITUDE) {
				ret = -ret;
			}
			return ret;
		}
	}

	public IntValueProperties getSunriseOffset() {
		if (sunriseOffset == null) {
			// Offset in minutes from -59 to +59, default 0.
			sunriseOffset = new IntValueProperties(-59, 59, 1, 0, "", "");
		}
		return sunriseOffset;
	}

	public void setSunriseOffset(IntValueProperties fOffset) {
		this.sunriseOffset = fOffset;
	}

	public IntValueProperties getSunsetOffset() {
		if (sunsetOffset == null) {
			sunsetOffset = new IntValueProperties(-59, 59, 1, 0, "", "");
		}
		return sunsetOffset;
	}

	public void setSunsetOffset(IntValueProperties sunsetOffset) {
		this.sunsetOffset = sunsetOffset;
	}

	public int getLocationIndex() {
		// The map is rebuilt on every getFullCityMap call, including each lookup here. An unknown
		// or null city returns 0, which is also the index of the first city.
		for (Enumeration<Integer> keys = getFullCityMap().keys(); keys.hasMoreElements();) {
			int key = keys.nextElement();
			if (getFullCityMap().get(key).equals(fCity)) {
				return key;
			}
		}
		return 0;
	}

	public void setLocation(int location) {
		// The index is the position in the configured city name list; an unknown index sets the
		// city to null.
		fCity = getFullCityMap().get(location);
	}

	/**
	 * Gets the full map of cities.
     * OPTIMIZE: Do not populate the hashtable for every block? Maybe the only instance should be a static-field
     *           of the AstronomicalClockParameter-class.
	 * @return full city map
	 */
	private Hashtable<Integer, String> getFullCityMap()
	{
		if (fCityMap == null)
		{
			fCityMap = new Hashtable<Integer, String>();
		}
		// Cleared and refilled on each call so the map follows the current city name list.
		fCityMap.clear();
		
		int index = 0;

		for (Iterator<String> i_citynames = LogoXMLProperties.getInstance().getCityNameList().iterator(); i_citynames.hasNext(); index++)
		{
			fCityMap.put(index, i_citynames.next());
		}
		
		return fCityMap;
	}
}

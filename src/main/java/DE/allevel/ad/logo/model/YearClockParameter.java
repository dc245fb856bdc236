package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Parameter for a year clock. In some circumstances a BlockWiringPort needs access to the result.<br>
 */
public class YearClockParameter extends ProtectionParameter {

   static final long serialVersionUID = 0;
   private int yearClockParameterSerializedDataVersion = 3;

   protected Months fOnTime, fOffTime;

   private final int MAX_YEAR = 2099;
   private final int MIN_YEAR = 2000;
   protected int fStartYear = MIN_YEAR;
   protected int fEndYear = MAX_YEAR;

   // repeat the on/off period every year within the year range
   protected boolean fYearly = false;

   // pulse mode: the output is set only on the rising edge of an on day
   protected boolean fPulse = false;

   /**
    * Not saved. init sets it to true, so a day that is already on when the simulation starts gives
    * no pulse. Only a change from an off day to an on day does.
    */
   private transient boolean fPreState;

   /**
    * Needed for externalization.
    */
   public YearClockParameter() {
      super();
   }

   /**
    * @return the first allowed year
    */
   public int getYearStart() {
      return MIN_YEAR;
   }

   /**
    * @return a part of the blocks <code>GlobalTip</code>.
    */
   public String getParameterText() {
      StringBuffer ret = new StringBuffer();
      ret.append("YY:").append(fOnTime.getUnitAbbreviation()).append("\n")
         .append("On=").append(getYearString(fStartYear)).append(":").append(fOnTime.getParameterText()).append(getProtectionSign()).append("\n")
         .append("Off=").append(getYearString(fEndYear)).append(":").append(fOffTime.getParameterText());

      // only for hardware supporting year range and pulse
      if (getBlock().getHardware().supports("yearRangePulseYearClock")) {
         ret.append("\n")
            .append("Yearly=").append(fYearly ? "Y" : "N").append("\n")
            .append("Pulse=").append(fPulse ? "Y" : "N");
      }
      return ret.toString();
   }

   /**
    * @param year  the given year
    * @return a string with the year where we add a leading zero, if the year is too low.
    */
   private String getYearString(int year) {
      // Gives two digits: 2005 becomes "5", padded to "05", and 2099 becomes "99".
      String preStr = "" + year % 100;

      return "00".substring(preStr.length()) + preStr;
   }

   /**
    * @param block the block this parameter belongs to.
    */
   public YearClockParameter(Block block) {
      super(block);
      fParameter = 2;
      fData = 0;
      fAllocatedTimer = 0;
      fOnTime = new Months();
      fOffTime = new Months();
      fStartYear = MIN_YEAR;
      fEndYear = MAX_YEAR;
      // New blocks repeat yearly. Old hardware accepts only this setting, see isAvailable.
      fYearly = true;
      setParameterNameKeys();
   }

   /**
    * @see CH.ifa.draw.figures.BlockFigureWiringPortParameter#getResultText()
    * @return the current value
    */
   public String calculateCurrentParameterText() {
      return DateFormat.getDateInstance(DateFormat.MEDIUM, Language.getLocale()).format(new Date(fInterpreter.getCurrentSimulationClockTime()));
   }

   /**
    * @return the  off time.
    */
   public Months getOffTime() {
      if (fOffTime == null) {
         fOffTime = new Months();
      }
      return fOffTime;
   }

   /**
    * Set a new value for Off.
    * @param months the months.
    */
   public void setOffTime(Months months) {
      fOffTime = months;
   }

   /**
    * @return the on time.
    */
   public Months getOnTime() {
      if (fOnTime == null) {
         fOnTime = new Months();
      }
      return fOnTime;
   }

   /**
    * @param months  months the new value for On.
    */
   public void setOnTime(Months months) {
      fOnTime = months;
   }

   /**
    * Assign a value to the parameter.<br>
    * This method will be called by the interpreter to get new value.
    * @return the updated value.
    * @see Runtime#setRTParameterValue
    */
   public final boolean getValue() {
      boolean state = false;
      Date today = new Date(fInterpreter.getCurrentSimulationClockTime());

      // Pulse mode comes before all other settings. It is true for only the one call where an on
      // day begins.
      if (fPulse) {
         state = isPulseOnDay(today);
         boolean risingEdge = (state && !fPreState);

         fPreState = state;
         state = risingEdge;

      } else if (getBlock().getWiringDiagram().getHardware().supports("yearRangePulseYearClock")) {
         state = getValueWithAddtionalSettings(today);

      } else {
         state = getValueYearlyForEver(today);
      }
      fCurrentParameterText = calculateCurrentParameterText();
      fireParameterUpdateEvent();

      return state;
   }

   /**
    * @param today the given date
    * @return true if the given date lies on a pulse day
    */
   private boolean isPulseOnDay(Date today) {
      boolean ret = true;
      GregorianCalendar gregorianCalendar = new GregorianCalendar();

      gregorianCalendar.setTime(today);
      // Date.getYear counts from 1900.
      int todayYear = today.getYear() + 1900;
      if (fYearly) {
         // The year bounds are inclusive. Without yearly repetition, only the start year counts.
         ret &= todayYear >= fStartYear && todayYear <= fEndYear;
      } else {
         ret &= todayYear == fStartYear;
      }
      if (!isEveryMonth()) {
         // calendar months start with January = 0
         ret &= (fOnTime.getHighValue() == gregorianCalendar.get(Calendar.MONTH) + 1);
      }
      ret &= fOnTime.getLowValue() == gregorianCalendar.get(Calendar.DATE);

      return ret;
   }

   /**
    * Calculate the value in correspondence to the additional settings: yearly, yearStart, yearEnd
    * @param today the given date
    * @return value for the given date
    */
   private boolean getValueWithAddtionalSettings(Date today) {
      boolean state = false;

      // Yearly means the recurring window, limited to the year range. Otherwise it is one
      // continuous span from the on date in the start year to the off date in the end year.
      if (isYearly()) {
         state = getValueYearlyForEver(today) && todayInRange(today);
      } else {
         state = todayInRange(today);
      }
      return state;

   }

   /**
    * @param today the given date
    * @return true if the given date lies between the start and the end date
    */
   private boolean todayInRange(Date today) {
      int todayYear = today.getYear() + 1900;
      // Working on copies keeps the every-month adjustment below out of the stored values.
      Months onTime = (Months) fOnTime.clone();
      Months offTime = (Months) fOffTime.clone();

      if (isEveryMonth()) {
         // In every-month mode the span runs from the on day in month 1 of the start year to the
         // off day in month 12 of the end year.
         onTime.setTime(1, fOnTime.getLowValue());
         offTime.setTime(12, fOffTime.getLowValue());
      }

      // The year is compared here and the month and day by compareWith. The start is inclusive and
      // the end is exclusive. For example, 2010 03-01 to 2012 06-01 is true up to and including
      // 2012-05-31. If the start year is after the end year, this is never true.
      boolean laterThanStart = todayYear > fStartYear || (todayYear == fStartYear
            && onTime.compareWith(today) <= 0);
      boolean earlierThanEnd = todayYear < fEndYear || (todayYear == fEndYear
            && offTime.compareWith(today) > 0);

      return laterThanStart && earlierThanEnd;
   }

   /**
    * @param today the given date
    * @return value for the current moment every year
    */
   private boolean getValueYearlyForEver(Date today) {
      boolean state = true;

      // every month: only the days are compared
      if (isEveryMonth()) {
         int onDay = fOnTime.getLowValue();
         int offDay = fOffTime.getLowValue();
         int todayDay = today.getDate();

         // With on 5 and off 20, days 5 to 19 are on. With on greater than off, the window wraps
         // over the month end: on 25 and off 5 gives days 25 to the end of the month and days 1 to
         // 4.
         if (onDay < offDay) {
            if (onDay > todayDay || offDay <= todayDay) {
               state = false;
            }
         } else if (onDay == offDay) { // same month and day -> never
            state = false;
         } else {
            if (onDay > todayDay && offDay <= todayDay) {
               state = false;
            }
         }
      } else {
         // The same rule for month and day: -1 is a plain window, 1 wraps over the year end, 0 is
         // never on.
         switch (fOnTime.compare(fOffTime)) {
         case -1 :
            if (fOnTime.compareWith(today) > 0 || fOffTime.compareWith(today) <= 0) {
               state = false;
            }
            break;
         case 1 :
            if (fOnTime.compareWith(today) > 0 && fOffTime.compareWith(today) <= 0) {
               state = false;
            }
            break;

         case 0 :
            state = false;
            break;
         }
      }
      return state;
   }

   /**
    * The order must match write: on time, off time, pulse, yearly, start year, end year.
    */
   public void read(StorableInput dr) throws IOException {
      super.read(dr);
      fOnTime = (Months) dr.readStorable();
      fOffTime = (Months) dr.readStorable();
      fPulse = dr.readBoolean();

      fYearly = dr.readBoolean();
      fStartYear = dr.readInt();
      fEndYear = dr.readInt();
   }

   // convert from old version
   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
      in.defaultReadObject();

      // Data from file creator versions before 6 is treated as version 2, so its year settings
      // fall back to the defaults below.
      if (Global.latestFileCreaterVersion < 6) {
         if (yearClockParameterSerializedDataVersion >= 3) {
            yearClockParameterSerializedDataVersion = 2;
         }
      }

      // Version 1 is raised to 2 and then also gets the version 2 defaults in the same call.
      if (yearClockParameterSerializedDataVersion == 1) {
         setParameterNameKeys();
         yearClockParameterSerializedDataVersion = 2;
      }
      if (yearClockParameterSerializedDataVersion == 2) {
         // Old data knew no year range. The full range with yearly repetition keeps its old
         // behavior.
         fStartYear = MIN_YEAR;
         fEndYear = MAX_YEAR;
         fYearly = true;
      }
   }

   // convert to new Version
   private void writeObject(ObjectOutputStream s) throws IOException {
      // The current version is stamped before writing, so readObject knows that all fields are
      // present.
      yearClockParameterSerializedDataVersion = 3;
      s.defaultWriteObject();
   }

   public void write(StorableOutput dw) {
      super.write(dw);
      dw.writeStorable(fOnTime);
      dw.writeStorable(fOffTime);

      dw.writeBoolean(fPulse);
      dw.writeBoolean(fYearly);
      dw.writeInt(fStartYear);
      dw.writeInt(fEndYear);
   }

   /**
    * @return the EveryMonth attribute
    */
   public boolean isEveryMonth() {
      return getOnTime().isEveryMonth();
   }

   /**
    * Sets the every month mode.
    * @param everyMonth true, if every month
    */
   public void setEveryMonth(boolean everyMonth) {
      getOnTime().setEveryMonth(everyMonth);
      getOffTime().setEveryMonth(everyMonth);
   }

   /**
    * Checks whether the block with this parameter is available or not.
    * The parameter marks errors, if they aren't available.
    *
    * @param hardware the current hardware
    * @param errorList the list to fill with error objects
    *
    * @see DE.allevel.ad.logo.model.Block#isAvailable
    * @see DE.allevel.ad.logo.util.Logger.ErrorInfo
    * @return false, if at least one parameter is not available
    */
   public boolean isAvailable(Hardware hardware, List errorList) {
      boolean result = super.isAvailable(hardware, errorList);

      if (isEveryMonth() && (!hardware.supports("yearClockEveryDay"))) {
         errorList.add(new ErrorInfo(this, "error.convert.yearClock.everyMonth", hardware));
         result = false;
      }
      // Without the feature, only the defaults are accepted: no pulse, yearly repetition, and the
      // full range 2000 to 2099. Each failed check adds its own error.
      if (!hardware.supports("yearRangePulseYearClock")) {
         if (getPulse()) {
            errorList.add(new ErrorInfo(this, "error.convert.yearClock.pulse", hardware));
            result = false;
         }
         if (!isYearly()) {
            errorList.add(new ErrorInfo(this, "error.convert.yearClock.yearly", hardware));
            result = false;
         }
         if (fStartYear != MIN_YEAR || fEndYear != MAX_YEAR) {
            errorList.add(new ErrorInfo(this, "error.convert.yearClock.yearRange", hardware));
            result = false;
         }
      }
      return result;
   }

   public boolean getPulse() {
      return fPulse;
   }

   /**
    * Sets the pulse mode.
    * @param pulse true if the mode should be "Impulse".
    */
   public void setPulse(boolean pulse) {
      fPulse = pulse;
   }

   /**
    * {@inheritDoc}
    */
   public void init(Interpreter interpreter, boolean forceReset) {
      super.init(interpreter, forceReset);
      fPreState = true;
   }

   /**
    * @return the minimum allowed year up to the max. allowed for IntValueProperties
    */
   public IntValueProperties getOnYear() {
      // A new properties object is built on each call, bounded 2000 to 2099 in steps of 1.
      // setOnYear and setOffYear do not check this range themselves.
      return new IntValueProperties(MIN_YEAR, MAX_YEAR, 1, fStartYear,
         "error.dialog.invalidValue", "Invalid Value.");
   }

   /**
    * @return the minimum allowed year up to the max. allowed for IntValueProperties
    */
   public IntValueProperties getOffYear() {
      return new IntValueProperties(MIN_YEAR, MAX_YEAR, 1, fEndYear,
         "error.dialog.invalidValue", "Invalid Value.");
   }

   /**
    * @return true if the yearly repetition is allowed.
    */
   public boolean isYearly() {
      return fYearly;
   }

   /**
    * Set the yearly repetition.
    * @param yearly true if the yearly repetition is allowed.
    */
   public void setYearly(boolean yearly) {
      fYearly = yearly;
   }

   /**
    * Sets the start year.
    * @param value the start year
    */
   public void setOnYear(int value) {
      fStartYear = value;
   }

   /**
    * Sets the end year.
    * @param value the end year
    */
   public void setOffYear(int value) {
      fEndYear = value;
   }

}

package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;
import java.util.List;

/**
 * Parameter for a wiping relay passes current if it receives a current and hold delayed for a given time if
 * no current was received.<br>
 * In some circumstances a BlockWiringPort needs access to the result.
 */
public class WipingRelayPECParameter extends TimeProtectionParameter {

   static final long serialVersionUID = 0;
   private int wipingRelayParameterSerializedDataVersion = 1;

   private Timer fBreakTimer;
   private int fCycles;
   private static final String EXTENSION_R_WARNING = "wipingPecR";

   private static final String EXTENSION_DEFAULT = "default";
   /**
    * Resolved lazily from the hardware and not saved, so it is worked out again after loading. It
    * only ever holds one of the two constants or null, which is why getValue and getParameterText
    * can compare it by identity.
    */
   private transient String fExtension = null;
   /**
    * Kept apart from the states 0 to 2 that the simple mode stores in the same fState.
    */
   protected static final int RUNNING_BREAK = 10;
   protected static final int RUNNING_PULSE = 11;

   /**
    * Runtime state of the running sequence. It is not saved and is rebuilt by init and
    * calculateValue.
    */
   private transient int fRemainingCycles;
   private transient boolean fLastTrigger;
   private transient Timer fCurrentTimer;

   /**
    * Needed for serialization.
    */
   public WipingRelayPECParameter() {
      super();
   }

   /**
    * @param block the block this parameter belongs to.
    */
   public WipingRelayPECParameter(Block block) {
      super(block);
      fParameter = 1;
      fData = 1;
      fAllocatedTimer = 1;
      setParameterNameKeys();
      // One cycle by default, so the extended mode gives a single pulse per trigger.
      fCycles = 1;
   }

   /**
    * Sets the name of the parameter fields and the timers to a value specific to the relay.
    */
   protected void setParameterNameKeys() {
      getTimer().setNameKey("dialog.parameter.wipingRelayPEC.impulsTime");
   }

   /**
    * Builds the passed time of the currently active timer.
    * This method does not modify the interpreters value field.
    * @return passed time of the current timer as String.
    */
   public String calculateCurrentParameterText() {
      return getCurrentTimer().getPassedTime().getTimeAsString();
   }

   /**
    * Returns the Timer that is currently active.
    * @return current Timer, if no Timer is active we return fTimer to prevent NullpointerException.
    * @see CH.ifa.draw.figures.BlockFigureWiringPortParameter#setAdditionalLabelHeight
    */
   public Timer getCurrentTimer() {
      if (fCurrentTimer == null) {
         // Falls back to the pulse timer, so callers never get null before the first run.
         fCurrentTimer = getTimer();
      }
      return fCurrentTimer;
   }

   /**
    * Calculates a new value without break time and cycles: a rising trigger starts (or restarts) the pulse,
    * which lasts until the timer is finished.
    * @param trigger current of block wiring port
    * @return value for interpreter, true or false.
    */
   public boolean calculateValue(boolean trigger) {
      boolean result = false;

      // The three blocks run in sequence on purpose, so a single call can move from state 0 to 1
      // and on to 2. State 1 means the trigger is still held, and state 2 means it was released
      // while the timer runs.
      if ((fState == 0) && trigger) {
         getTimer().start();
         fState = 1;
         result = true;
      }

      if (fState == 1) {
         if (!getTimer().isFinished()) {
            result = true;
         }
         // Releasing the trigger does not end the pulse. The output stays true until the timer
         // finishes.
         if (!trigger) {
            fState = 2;
         }
      }

      if (fState == 2) {
         // A new trigger after release restarts the full pulse time. While the trigger is still
         // held in state 1, no restart happens.
         if (trigger) {
            getTimer().start();
            fState = 1;
            result = true;
         } else if (getTimer().isFinished()) {
            fState = 0;
         } else {
            result = true;
         }
      }
      return result;
   }

   /**
    * Calculates a new value to set and provides it to the Interpreter.
    * @see Runtime#setRTParameterValue
    * @param trigger current of block wiring port
    * @param reset current of reset port
    * @return value for interpreter, true or false.
    */
   public boolean calculateValue(boolean trigger, boolean reset) {
      boolean result = false;

      // Reset wins over trigger and clears only the timer that is active. fLastTrigger is still
      // updated below, so a trigger held across the reset is not taken as a new edge.
      if (reset) {
         fState = 0;
         getCurrentTimer().reset();
      } else {
         // Every rising edge drops any running sequence and starts again from the beginning.
         if (trigger && !fLastTrigger) {
            fState = 0;
         }
         // The sequence starts only if the pulse time or the break time is not zero. With both at
         // zero the output stays false.
         if ((fState == 0) && trigger && !fLastTrigger && ((getTimer().getParamTime().getMilliseconds() != 0)
               || (getBreakTimer().getParamTime().getMilliseconds() != 0))) {
            getBreakTimer().start();
            fCurrentTimer = getBreakTimer();
            fRemainingCycles = getCycles();
            fState = RUNNING_BREAK;
         }

         // The break ends and the pulse starts within the same call, so the output is already true
         // on this step.
         if ((fState == RUNNING_BREAK) && getBreakTimer().isFinished()) {
            getTimer().start();
            fCurrentTimer = getTimer();
            fState = RUNNING_PULSE;
            result = true;
         }

         if (fState == RUNNING_PULSE) {
            result = true;
            if (getTimer().isFinished()) {
               fRemainingCycles--;
               // With a break time of zero the output stays true on this step, so the pulses
               // follow each other without a gap.
               if (getBreakTimer().getParamTime().getMilliseconds() > 0L) {
                  result = false;
               }
               // A cycle count of 0 or less still gives one pulse. For example, 0 is decremented
               // to -1 and then stops. A count of 3 gives break, pulse three times over, then
               // idle.
               if (fRemainingCycles > 0) {
                  getBreakTimer().start();
                  fCurrentTimer = getBreakTimer();
                  fState = RUNNING_BREAK;
               } else {
                  // Back to idle. A new sequence needs a new rising edge.
                  fState = 0;
               }
            }
         }
      }

      fLastTrigger = trigger;
      return result;
   }

   /**
    * {@inheritDoc}
    * @see CH.ifa.draw.figures.BlockFigureWiringPortParameter#setAdditionalLabelHeight
    */
   public TimeUnit getRestTime() {
      // Outside the pulse phase a new time object in the pulse timer's unit is returned instead of
      // a remaining time.
      if (fState == RUNNING_PULSE) {
         return getTimer().getRemainingTimeForShowing();
      } else {
         return TimeUnit.getNewTimeObject(getTimer().getParamTime().getUnitKey());
      }
   }

   /**
    * {@inheritDoc}
    */
   public boolean getValue(boolean trigger, boolean reset) {
      boolean result;
      // In default mode the reset input is ignored and the pulse timer is always the current one.
      if (getExtension() == EXTENSION_DEFAULT) {
         result = calculateValue(trigger);
         fCurrentTimer = getTimer();
      } else {
         result = calculateValue(trigger, reset);
      }
      // The text is built after the step, so it shows the timer state this call produced.
      fCurrentParameterText = calculateCurrentParameterText();
      fireParameterUpdateEvent();
      return result;
   }

   /**
    * Timer has to know its parameter. When a Parameter is read from file, Timers do not know the Parameters.
    * We have to add the parameter as listener to the timer.
    * Warning: This method does not reset Parameters and Variables for use in a simulation!
    *
    * @param interpreter the interpreter.
    * @param forceReset true to reset the timers regardless of remanence.
    */
   public void init(Interpreter interpreter, boolean forceReset) {
      super.init(interpreter, forceReset);
      // The break timer is attached to the interpreter on every init, also after loading, whether
      // or not it is reset.
      getBreakTimer().init(interpreter);
      // Remanence keeps the break timer and the edge memory, unless forceReset is set.
      if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset) {
         getBreakTimer().reset();
         fLastTrigger = false;
      }
   }

   /**
    * Gets the break timer.
    * @return the break timer.
    */
   public Timer getBreakTimer() {
      // Created on demand, for example when read stored none. It starts at zero, which means no
      // pause between pulses and no break-time error in isAvailable.
      if (fBreakTimer == null) {
         fBreakTimer = new Timer();
         fBreakTimer.setParamTime(0, 0, "dialog.timeParameter.highResolutionSeconds");
         fBreakTimer.getParamTimeProperties().setParameter(this);
      }
      return fBreakTimer;
   }

   /**
    * @see CH.ifa.draw.figures.BlockFigureWiringPortParameter#getLocalContextModel
    * @return TimeValueProperties
    */
   public TimeValueProperties getBreakTime() {
      return getBreakTimer().getParamTimeProperties();
   }

   /**
    * @see CH.ifa.draw.figures.BlockFigureWiringPortParameter#setAdditionalLabelHeight
    * @return TimeUnit
    */
   public TimeUnit getBreakTimeRest() {
      if (fState == RUNNING_BREAK) {
         return getBreakTimer().getRemainingTimeForShowing();
      } else {
         return TimeUnit.getNewTimeObject(getTimer().getParamTime().getUnitKey());
      }
   }

   /**
    * Sets the break time.
    * @param warningTime new break time.
    */
   public void setBreakTime(TimeValueProperties warningTime) {
      getBreakTimer().setParamTime(warningTime.getCurrentValue());
   }

   /**
    * @see CH.ifa.draw.figures.BlockFigureWiringPortParameter#getLocalContextModel
    * @return integer
    */
   public int getCycles() {
      return fCycles;
   }

   /**
    * Sets the number of cycles.
    * @param cycles the number of cycles.
    */
   public void setCycles(int cycles) {
      // No range check is done here. Values of 1 or less give one pulse, and hardwareChanged
      // raises 0 to 1.
      fCycles = cycles;
   }

   /**
    * {@inheritDoc}
    */
   public String getParameterText() {
      StringBuffer buffer = new StringBuffer(super.getParameterText());

      // Break time and cycles are listed only in the extended mode.
      if (getExtension() == EXTENSION_R_WARNING) {
         buffer.append("\n").append(getBreakTimer().getParamTime().getParameterText()).append("\n")
         .append(getCycles());
      }
      return buffer.toString();
   }

   private String getExtension() {
      // Any missing link between block, diagram and hardware selects the default mode. If the
      // hardware lacks the feature, the default mode is selected as well.
      if (fExtension == null) {
         try {
            if (getBlock().getWiringDiagram().getHardware().supports("comfortSwitchResetWarning")) {
               fExtension = EXTENSION_R_WARNING;
            } else {
               fExtension = EXTENSION_DEFAULT;
            }
         } catch (NullPointerException e) {
            fExtension = EXTENSION_DEFAULT;
         }
      }
      return fExtension;
   }

   /**
    * @param hardwareChangedEvent hardwareSpecification changed event
    */
   public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
      super.hardwareChanged(hardwareChangedEvent);
      Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();
      if (newHardware.supports(EXTENSION_R_WARNING)) {
         fExtension = EXTENSION_R_WARNING;
         TimeUnit[] availableTimeUnits = (TimeUnit[]) newHardware.getProperty("availableTimeUnits");
         // The break timer is converted to the time units the new hardware offers.
         getBreakTimer().convertTimerTo(availableTimeUnits);

         if (getCycles() == 0) {
            setCycles(1);
         }
      } else {
         fExtension = EXTENSION_DEFAULT;
      }
   }

   /**
    * Checks whether the block with this parameter is available or not.
    * The parameter marks errors, if he isn't available.
    *
    * @param hardware the current hardware
    * @param errorList The list is filled with error objects.
    *
    * @see DE.allevel.ad.logo.model.Block#isAvailable
    * @return false, if at least one parameter is not available
    */
   public boolean isAvailable(Hardware hardware, List errorList) {
      boolean result = super.isAvailable(hardware, errorList);

      // is the reference available and supported?
      if ((getParamTime().isReference() || getBreakTime().isReference()) && !hardware.supports("WipingRelayPEC_ref")) {
         errorList.add(new ErrorInfo(this, Language.getString("error.hardware.referenceNotSupported",
               "The reference is not supported by the device %.", hardware.getLocalizedPath() + hardware.getLocalizedName()),
               hardware));

         result &= false;
      }
      // All checks run, so errorList collects every problem and not just the first.
      if (getBreakTimer().getParamTime().getMilliseconds() > 0L && !hardware.supports(EXTENSION_R_WARNING)) {
         result = false;
         ErrorInfo err = new ErrorInfo(this, "error.convert.wipingPEC.breakTime", hardware);
         errorList.add(err);
      }
      if (getCycles() > 1 && !hardware.supports(EXTENSION_R_WARNING)) {
         result = false;
         ErrorInfo err = new ErrorInfo(this, "error.convert.wipingPEC.cycles", hardware);
         errorList.add(err);
      }
      return result;
   }

   /**
    * {@inheritDoc}
    */
   public void write(StorableOutput dw) {
      // The order must match read: the superclass data, then the break timer, then the cycles.
      super.write(dw);
      dw.writeStorable(fBreakTimer);
      dw.writeInt(fCycles);
   }

   /**
    * {@inheritDoc}
    */
   public void read(StorableInput dr) throws IOException {
      super.read(dr);
      fBreakTimer = (Timer) dr.readStorable();
      fCycles = dr.readInt();
   }

   public TimeUnit getPassedTime() {
      return getCurrentTimer().getPassedTime();
   }

}

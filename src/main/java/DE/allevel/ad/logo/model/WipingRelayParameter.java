package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.util.List;

/**
 * Parameter for a wiping relay passes current if it receives a current and hold delayed for a given time if
 * no current was received.<br>
 * In some circumstances a BlockWiringPort needs access to the result.
 */
public class WipingRelayParameter extends TimeProtectionParameter {

   static final long serialVersionUID = 0;
   private int wipingRelayParameterSerializedDataVersion = 1;

   /**
    * Needed for serialization.
    */
   public WipingRelayParameter() {
      super();
   }

   /**
    * @param block the block this parameter belongs to.
    */
   public WipingRelayParameter(Block block) {
      super(block);
      // A forced reset happens before the fields below are set. fState is set to 0 afterwards, so
      // the relay starts idle.
      init(null, true);
      fParameter = 1;
      fData = 1;
      fAllocatedTimer = 1;
      fState = 0;
      setParameterNameKeys();
   }

   /**
    * Calculates a new value to set and provides it to the Interpreter.<br>
    * The method <code>getValue</code> could be called at any time, so the call to <code>setRTParameterValue</code>
    * could be redundant to the last call.
    * @param trigger current of block wiring port
    * @return Value for the interpreter.
    */
   public boolean calculateValue(boolean trigger) {
      boolean result = false;

      // States: 0 is idle, 2 is timing while the trigger is high, 1 is timer expired with the
      // trigger still high. The output is true only in state 2 while the timer runs, so the pulse
      // lasts at most the off time.
      if (fState == 0) {
         if (trigger) {
            // start timer
            getTimer().start();
            // This falls through into the state 2 block in the same call, so the first call with
            // the trigger set already returns true.
            fState = 2;
         } else {
            // While idle the timer is held at zero.
            getTimer().reset();
         }
      }

      if (fState == 2) {
         if (trigger) {
            if (!getTimer().isFinished()) {
               result = true;
            } else {
               fState = 1;
            }
         } else {
            // Dropping the trigger ends the pulse early and clears the timer.
            fState = 0;
            getTimer().reset();
         }
      }

      // State 1 waits for the trigger to be released, so a trigger that stays high does not start
      // another pulse.
      if ((fState == 1) && !trigger) {
         fState = 0;
      }
      return result;
   }

   /**
    * Standard getter operation.
    * @param trigger current of block wiring port
    * @return the parameter's value.
    */
   public boolean getValue(boolean trigger) {
      boolean rw = calculateValue(trigger);
      fCurrentParameterText = calculateCurrentParameterText();
      fireParameterUpdateEvent();
      return rw;
   }

   /**
    * Sets the name of the parameter fields and the timers to a value specific to the relay.
    */
   protected void setParameterNameKeys() {
      getTimer().setNameKey("dialog.parameter.offTime");
   }

   /**
    * Checks whether the block with this parameter is available or not.
    * The parameter marks errors, if he isn't available.
    *
    * @param hw the current hardware
    * @param errorList the error-list
    * @see DE.allevel.ad.logo.model.Block#isAvailable
    * @return false, if at least one parameter is not available
    */
   public boolean isAvailable(Hardware hw, List errorList) {
      boolean result = super.isAvailable(hw, errorList);

      //is the reference available and supported?
      if (getParamTime().isReference() && !hw.supports("WipingRelay_ref")) {
         errorList.add(
            new ErrorInfo(this, Language.getString(
               "error.hardware.referenceNotSupported", "The reference is not supported by the device %.", hw.getLocalizedPath() + hw.getLocalizedName()), hw));
         result &= false;
      }

      return result;
   }
}

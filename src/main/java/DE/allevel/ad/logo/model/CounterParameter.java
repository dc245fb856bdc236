/*
 * Holds the settings and run-time state of a counter block: a limit, or an on/off threshold pair
 * with an optional start value, plus the current count and the last count-input level. Whether it
 * works in one-limit or two-limit mode is decided lazily from the hardware's "twoLimes" support,
 * and it is switched again when the hardware changes. Each simulation step calls getValue, which
 * counts on rising edges, clamps the count to fMin..fMax, computes the output, then refreshes the
 * display text and fires an update event. The read and write methods stream the fields in one
 * fixed order, and readObject upgrades old serialized data to one-limit mode.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class CounterParameter
    extends ProtectionParameter
{
    /**
     * Upper bound passed when resolving the on/off references in two-limit mode and used for the
     * start-value range, whatever the counter width.
     */
    private static final int MAX_DELTA = 999999;
    private static final int MIN_DELTA = 0;

   /**
    * Java serialization leaves this at 0 when it reads a stream that lacks the field, because no
    * constructor runs; readObject relies on that to spot old data.
    */
   private int counterParameterSerializedDataVersion = 3;
   static final long serialVersionUID = 0;
    protected int fLim;
    protected int fCount;
    /**
     * Count-input level from the previous step; a count happens only when this is false and the
     * new input is true.
     */
    protected boolean fCnt_old;
    protected int fMin = MIN_DELTA;
    protected int fMax = 99999;
    boolean fLongCounter = true;

    protected IntegerOrBlockReference fOff;
    protected IntegerOrBlockReference fOn;
    protected int fStartValue = 0;
    /**
     * Null until getMode() first resolves it from the hardware, or until read or hardwareChanged
     * sets it.
     */
    private String fMode;
    private static final String MODE_COUNTER_TWO_LIMES = "twoLimes";
    private static final String MODE_COUNTER_LIMES = "oneLimes";

    public CounterParameter()
    {
    }

    public CounterParameter(Block block)
    {
        super(block);
        WiringDiagram wd = block.getWiringDiagram();
        if (wd != null){
            // Also sets fMax to 999999 or 9999 and turns remanence on or off; see setLongCounter.
            setLongCounter(wd.getHardware().supports("longCounter"));
        }

        fParameter = 2;
        fData = 2;
        fAllocatedTimer = 0;
        fCnt_old = false;
        fCount = 0;
    }

    @Override
    public String calculateCurrentParameterText()
    {
        String value = Integer.toString(fCount);
        // Left-pads the count to seven characters, e.g. 42 becomes five spaces then "42"; the
        // number must have at most seven characters.
        value = "       ".substring(value.length()) + value;
        return value;
    }

    /**
     * One-limit evaluation. The reset is applied after counting, so a pulse arriving in the same
     * step as a reset is lost and the output is false. Otherwise the output is true once the count
     * reaches fLim.
     */
    protected boolean calculateValueLimes(boolean reset, boolean countInput, boolean direction)
    {
        if (!fCnt_old && countInput) {
            updateCount(direction);
        }

        fCnt_old = countInput;

        boolean ret = fCount >= fLim;
        if (reset) {
            fCount = 0;
            ret = false;
        }

        return ret;
    }

    /**
     * Two-limit evaluation. A reset loads the start value (0 when the hardware lacks start-value
     * support) and clears the remembered output instead of counting.
     */
    protected boolean calculateValueTwoLimes(boolean reset, boolean countInput, boolean direction)
    {
        if (reset) {
            fCount = getStartValueInt();
            fLastBinaryValue = false;
        }
        else if (!fCnt_old && countInput) {
            updateCount(direction);
        }

        fCnt_old = countInput;

        boolean ret;
        // Both thresholds are resolved within the range 0..MAX_DELTA, because getMinDeltaByHw
        // always returns MIN_DELTA.
        int on = fOn.getValue(getMinDeltaByHw(getBlock().getHardware()), MAX_DELTA);
        int off = fOff.getValue(getMinDeltaByHw(getBlock().getHardware()), MAX_DELTA);

        //swapped on/off
        if (on >= off) {
           // fCount = 0 && Reset
           if (fCount == 0 && reset){
              ret = false;
           }
           // current >= on
           else if (fCount >= on){
              ret = true;
           }
           // current < on || on=off
           else {
              ret = fLastBinaryValue && fCount >= off;
           }
           fLastBinaryValue = ret;
        }
        // normal on/off
        else {
            // With on < off the output is a window and fLastBinaryValue is not updated; e.g. on=5,
            // off=10 gives true for counts 5 through 9 only.
            ret = (fCount < off && fCount >= on);
        }

        return ret;
    }

    /**
     * A false direction counts up and a true one counts down, clamped to fMin..fMax; at fMax=9999
     * a further up-pulse leaves the count at 9999.
     */
    private void updateCount(boolean direction)
    {
        if (!direction) {
            fCount = fCount + 1;
            if (fCount > fMax) {
                fCount = fMax;
            }
        }
        else {
            fCount = fCount - 1;
            if (fCount < fMin) {
                fCount = fMin;
            }
        }
    }

    /**
     * Is check support the start value. Is support return start value,
     * else return 0.
     *
     * @return       start value
     */
    private int getStartValueInt()
    {
       if (isSupportStartValue()) {
          return fStartValue;
       }
       else {
          return 0;
       }
    }

    public IntValueProperties getLim()
    {
        // Each call builds a new properties object from the current fMin, fMax and fLim, so
        // changing the result does not change fLim.
        return new IntValueProperties(fMin, fMax, 1, fLim, "error.dialog.invalidValue", "Invalid Value.");
    }

    public void setCurrentValue(IntValueProperties intValueProperties)
    {
        fCount = intValueProperties.getCurrentValue();
    }

    public IntValueProperties getCurrentValue()
    {
        return new IntValueProperties(fMin, fMax, 1, fCount, "error.dialog.invalidValue", "Invalid Value.");
    }

    @Override
    public String getParameterText()
    {
        // One-limit text is the limit plus the protection sign above the superclass text.
        // Two-limit text lists remanence, On, Off and, where the hardware supports it, Start.
        if (getMode().equals(MODE_COUNTER_LIMES)){
            return getLimValue() + getProtectionSign() + "\n" + super.getParameterText();
        }
        else {
            StringBuffer result = new StringBuffer(30);
            result.append(getRemanenceObject().getParameterText()).append("\n");
            result.append("On=").append(getOn().getParameterText()).append(getProtectionSign()).append("\n");
            result.append("Off=").append(getOff().getParameterText());
            if (isSupportStartValue())
               result.append("\n").append("Start=").append(fStartValue);
            return result.toString();
        }
    }

    public boolean getValue(boolean reset, boolean countInput, boolean direction)
    {
        boolean result;
        if (getMode().equals(MODE_COUNTER_TWO_LIMES)){
            result = calculateValueTwoLimes(reset, countInput, direction);
        }
        else {
            result = calculateValueLimes(reset, countInput, direction);
        }

        // Runs on every call, even when the count did not change, so listeners see each step.
        fCurrentParameterText = calculateCurrentParameterText();
        fireParameterUpdateEvent();

        return result;
    }

    @Override
    public void init(Interpreter interpreter, boolean forceReset)
    {
        super.init(interpreter, forceReset);

        // The count and the edge state survive only when remanence is available and enabled and no
        // forced reset is asked for. A restart loads fStartValue directly, without the support
        // check that a reset input uses.
        if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset) {
            // Counter Data
            fCnt_old = false;
            fCount = fStartValue;
        }
    }

    public boolean isLongCounter()
    {
        return fLongCounter;
    }

    public boolean isLongCounterNeeded()
    {
        if (getMode().equals(MODE_COUNTER_LIMES)) {
            // 9999 is the largest value a counter without the long-counter feature can hold, since
            // setLongCounter(false) sets fMax to 9999.
            return fLim > 9999;
        }

        return getOn().getValue() > 9999;
    }

    @Override
    public boolean isAvailable(Hardware hw, List errorList)
    {
       // Every failed check adds its own error and all checks run, so the caller gets the full
       // list rather than the first problem only.
       boolean result = super.isAvailable(hw, errorList);

       if (isLongCounterNeeded() && !hw.supports("longCounter")) {
           errorList.add(new ErrorInfo(this,"error.convert.counter.longCounter",hw));
           result = false;
       }

       // Unequal on and off values can only be expressed in two-limit mode, so this needs
       // "twoLimes" support.
       if ((getOn().getIntValueProperties().getCurrentValue() != getOff().getIntValueProperties().getCurrentValue()) && (!hw.supports("twoLimes"))){
           errorList.add(new ErrorInfo(this,"error.convert.counterTwoLimes",hw));
           result = false;
       }

       // startValue is set and not support?
       if (fStartValue != 0 && !hw.supports("counter_startValue")){
          errorList.add(new ErrorInfo(this,"error.convert.counter.startValue",hw));
          result = false;
       }

       return result;
    }

    @Override
    public void read(StorableInput dr)
        throws IOException
    {
        // The field order here must match write exactly, because the stream has no field names.
        super.read(dr);
        fLim = dr.readInt();
        fCount = dr.readInt();
        fCnt_old = dr.readBoolean();
        fMin = dr.readInt();
        fMax = dr.readInt();
        fLongCounter = dr.readBoolean();

        // keep the existing on/off references if none were stored
        IntegerOrBlockReference on = (IntegerOrBlockReference) dr.readStorable();
        IntegerOrBlockReference off = (IntegerOrBlockReference) dr.readStorable();
        // When no on reference was stored, off is ignored as well and both existing references
        // remain.
        if (on != null){
            fOn = on;
            fOff = off;
        }

        fStartValue = dr.readInt();
        fMode = dr.readString();
    }

    public final void setLim(int lim)
    {
        fLim = lim;
    }

    /**
     * The counter width decides both the upper clamp and whether remanence can be offered. The
     * current count and limit are not clamped here.
     */
    public void setLongCounter(boolean state)
    {
        fLongCounter = state;
        if (state) {
            fMax = 999999;
            setRemanenceAvailable(true);
        }
        else {
            fMax = 9999;
            setRemanenceAvailable(false);
        }
    }

    @Override
    public void write(StorableOutput dw)
    {
        super.write(dw);
        dw.writeInt(fLim);
        dw.writeInt(fCount);
        dw.writeBoolean(fCnt_old);
        dw.writeInt(fMin);
        dw.writeInt(fMax);
        dw.writeBoolean(fLongCounter);
        dw.writeStorable(fOn);
        dw.writeStorable(fOff);
        dw.writeInt(fStartValue);
        // Written through getMode() so that a still-unresolved mode is stored as its resolved
        // value rather than null.
        dw.writeString(getMode());
    }

    private void readObject(ObjectInputStream in)
        throws ClassNotFoundException, IOException
    {
        in.defaultReadObject();

        // data older than version 2 uses the one-limit mode
        if (counterParameterSerializedDataVersion < 2) {
            counterParameterSerializedDataVersion = 2;
            fMode = CounterParameter.MODE_COUNTER_LIMES;
        }

        if (counterParameterSerializedDataVersion < 3) {
            counterParameterSerializedDataVersion = 3;
        }
    }


  /**
   * Returns the limit value for current parameter text.
   *
   * @return The limit value
   */
  public int getLimValue()
  {
  	return fLim;
  }

 /**
  * Getter of property off
  * 
  * If the off property null the method create the property.
  * 
  * @return Off value
  */
  public IntegerOrBlockReference getOff()
  {
     // Created on first use with range fMin..fMax and value 0; the bounds are those current at
     // creation, and updateValuesByHw adjusts the minimum later.
     if (fOff==null) {
         fOff = new IntegerOrBlockReference(this);
         fOff.setIntValueProperties(new IntValueProperties(fMin, fMax, 1, 0, "error.counter2Limes.offValue", "Error input off-limit"));
     }
     return fOff;
  }

 /**
  * Getter of property on
  * 
  * If the on property null the method create the property.
  * 
  * @return On value
  */
  public IntegerOrBlockReference getOn()
  {
     if (fOn==null) {
         fOn = new IntegerOrBlockReference(this);
         fOn.setIntValueProperties(new IntValueProperties(fMin, fMax, 1, 0, "error.counter2Limes.onValue", "Error input on-limit"));
     }
     return fOn;
  }

    public void setCurrent(int intValue)
    {
        fCount = intValue;
    }

    public void setOff(IntegerOrBlockReference off)
    {
        // Uses the field directly, so getOff() or read must already have created it.
        fOff.setValue(off);
    }

    public void setOn(IntegerOrBlockReference on)
    {
        fOn.setValue(on);
    }

   /**
    * Getter of start value
    * 
    * @return   start value
    */
    public IntValueProperties getStartValue()
   {
       // Builds a new object on each call, with a range from the hardware's minimum up to
       // MAX_DELTA.
       return new IntValueProperties(getMinDeltaByHw(getBlock().getHardware()), MAX_DELTA, 1, fStartValue,
                                      "error.dialog.invalidValue","Invalid value.");
           
   }

   /**
    * Setter of start value
    *
    * @param startValue     start value
    */
    public void setStartValue(IntValueProperties startValue)
   {
      // Without a wiring diagram or start-value support the value is left unchanged and only a
      // console message is printed.
      if (isSupportStartValue()) {
         fStartValue = startValue.getCurrentValue();
      }
      else {
         System.out.println("Error in Counter. Do not support start value setting.");
      }

   }

   /**
    * Method is called when another hardware is selected.
    * Check if the mode has changed and switch to the mode of the new hardware.
    */
    @Override
    public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
   {
      super.hardwareChanged(hardwareChangedEvent);
      Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();
      String newMode = getMode(newHardware);

      // Values are converted only when the mode really changes. Moving to two-limit copies the
      // limit into both On and Off (e.g. limit 20 gives On=20, Off=20, which behaves like count >=
      // 20). Moving back takes the On value as the limit.
      if (!getMode().equals(newMode))
      {
         fMode = newMode;

      	if (newMode.equals(MODE_COUNTER_TWO_LIMES)){
          int value = getLimValue();
          getOn().setIntValue(value);
          getOff().setIntValue(value);
      	}
      	else {
      	   setLim(getOn().getValue());
      	}

      	fireParameterSetEvent();

      }

   }

   /**
    * Return the mode of the counter by the Hardware.
    *
    * @return     Mode of the counter
    */
    private String getMode()
    {
       // The result is cached. A parameter created before its block joins a diagram stays in
       // one-limit mode until hardwareChanged or read sets the mode.
       if (fMode==null)  {
          WiringDiagram wd = getBlock().getWiringDiagram();  
          if (wd != null){
             fMode=getMode(wd.getHardware());    
          }
          else {
             fMode = MODE_COUNTER_LIMES;
          }
       }        
      
       return fMode;
      
   }
   
   /**
    * Return the mode of the counter.
    *
    * @param hardware the hardware
    * @return The mode
    */
    private String getMode(Hardware hardware)
   {
       String newMode;
       if (hardware.supports("twoLimes")){
          newMode = MODE_COUNTER_TWO_LIMES;
       }
       else {
          newMode = MODE_COUNTER_LIMES;
       }
      
       return newMode;
      
   }

   /**
    * Return the support start value.
    *
    * @return      true, if the hardware of the
    *             block support to set the start value.
    */
    private boolean isSupportStartValue()
   {
      // A block outside any wiring diagram is treated as having no start-value support.
      if (getBlock().getWiringDiagram() == null)
         return false;
      else { 
         return getBlock().getWiringDiagram().getHardware().supports("counter_startValue");
      }
   }
   

    
   /**
    * Calculate the min delta for the On/Off and Start value.
    *
    * @param hardware      The hardware of the editor.
    * @return              min delta
    */
  	 private int getMinDeltaByHw(Hardware hardware)
    {
    	// Returns MIN_DELTA for every hardware; the parameter is not read.
    	return MIN_DELTA;
    }
  
   /**
    * Update the values for the hardware.
    *
    * @param hardwareOfEditor   The hardware of the editor.
    */  	
    public void updateValuesByHw(Hardware hardwareOfEditor)
    {
      // Lowers every minimum to MIN_DELTA, then raises any On, Off or start value that is below it
      // up to that minimum.
      fMin = MIN_DELTA;
      getOn().getIntValueProperties().setMin(fMin);
      getOff().getIntValueProperties().setMin(fMin);
      getStartValue().setMin(getMinDeltaByHw(hardwareOfEditor));
      
      if (getOn().getIntValueProperties().getCurrentValue() < fMin){
      	getOn().getIntValueProperties().setCurrentValue(fMin);
      }
      if (getOff().getIntValueProperties().getCurrentValue() < fMin){
          getOff().getIntValueProperties().setCurrentValue(fMin);
      }
      if (fStartValue < getMinDeltaByHw(hardwareOfEditor)){
         fStartValue = getMinDeltaByHw(hardwareOfEditor);
      }          
      
    }

}

package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.AnalogValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Parameter eines analogen Schwellwertschalters mit Ein- und Ausschaltschwelle.
 */
public class AnalogTriggerParameter extends Analog implements Storable {
  
	  static final long serialVersionUID = 1L;
  	private int serializedDataVersion = 2;
      
  /**
   * Transient, so not serialized by Java; getOn and getOff recreate them.
   */
  protected transient AnalogValueProperties fOffTriggerProperties;  
     /**
	  * properties of on trigger
	  */
  protected transient AnalogValueProperties fOnTriggerProperties;  

  /**
   * Created lazily. On creation they take fTrigger or fLowTrigger, which restores Java-serialized
   * values.
   */
  protected AnalogOrBlockReference fOffTrigger = null;
  private AnalogOrBlockReference fOnTrigger = null;

  /**
   * On and off thresholds share the general trigger bounds.
   */
  protected static int MIN_LOW_TRIGGER = AnalogTriggerParameter.MIN_TRIGGER;
  protected static int MAX_LOW_TRIGGER = AnalogTriggerParameter.MAX_TRIGGER;

  /**
   * Ausschaltschwelle fuer die Serialisierung.
   */
  protected int fLowTrigger = 0;

  /**
   * true, wenn nach dem 0BA4-Verfahren statt nach dem 0BA3-Verfahren berechnet wird.
   */
  private boolean f0BA4CalculationMethode = false;

  /**
   * Default constructor for the class AnalogTriggerParameter
   */
  public AnalogTriggerParameter(){
  }

  /**
   * New constructor for the class AnalogTriggerParameter
   *
   * @param block the parent block to set to
   * @see BlockParameter
   */
   public AnalogTriggerParameter(Block block){
    super(block);
    
    //Defines the id for data.
  	fParameter = 4;
  	fData = 2;
  }

  // Synchronizes fTrigger and fLowTrigger with the trigger references before the default serialization.
  private void writeObject(ObjectOutputStream s) throws IOException {
  	// Copies the current reference values into the plain fields so that defaultWriteObject stores
  	// them. fLowTrigger is refreshed only here.
  	fTrigger = getOn().getValue();
  	fLowTrigger = getOff().getValue();
  	serializedDataVersion = 2;
  	s.defaultWriteObject();
  }  

	/**
	 * Calculates the output with the calculation method of the current hardware
	 * and updates the current parameter text.
	 */
	@Override
	protected boolean calculateValue(double xInput) {
		boolean result;
		// Set by hardwareChanged; it stays false, and so 0BA3, until hardware reports support.
		if (f0BA4CalculationMethode) {
			result = calculateValue0BA4( xInput);
		} else {
			result = calculateValue0BA3( xInput);
		}
		calculateCurrentParameterText();
		return result;
	}

	/**
	 * Hysteresis calculation of 0BA3: switches on above the on trigger
	 * and off at or below the off trigger.
	 */
	protected boolean calculateValue0BA3(double xInput) {
		// These values match ANALOG_LIMIT_OFF and ANALOG_LIMIT_ON in the 0BA4 method, so fState
		// keeps its meaning across a method switch.
		final int READY = 0;
		final int ON = 1;

		fXInput = xInput;
		fAmplifiedX = fMeasurement.getAmplifiedValue((int) fXInput);

		if (fState == ON) {
		    // With on=100 and off=50: the output switches on at 101 and stays on until the value
		    // is 50 or less.
		    if (fAmplifiedX <= getOffTrigger()) {
		      fState = READY;
		      return false;
		    }
		    else {
		    	return true;
		    }
		}
		else {
		    if (fAmplifiedX > getOnTrigger() ) {
		      fState = ON;
		      return true;
		    }
		    else {
		      return false;
		    }
		}

	}
	
	 /**
	  * Calculation of 0BA4: hysteresis if on &gt;= off, otherwise a window
	  * between on (inclusive) and off (exclusive).
	  */
  	protected boolean calculateValue0BA4( double xInput) {

    final int ANALOG_LIMIT_OFF = 0;
    final int ANALOG_LIMIT_ON = 1;
		
	 boolean result = false;    
    boolean resultCompare;
  	
  	fXInput = xInput;
    fAmplifiedX = fMeasurement.getAmplifiedValue((int) xInput);
    int on = getOnTrigger();
    int off = getOffTrigger();

    // With on >= off this is a hysteresis like 0BA3. Otherwise it is a window with no state:
    // on=20, off=80 gives true for 20 through 79.
    if (on >= off) {
      switch( fState) {        
        case ANALOG_LIMIT_OFF : {
					//Off-On Schalter
					if (fAmplifiedX > on) {
						result = true;
						fState = ANALOG_LIMIT_ON;
					}
          break;
        }
        case ANALOG_LIMIT_ON : {
          //On-Off Schalter
          resultCompare = (fAmplifiedX <= off);

					if (resultCompare) {
						fState = ANALOG_LIMIT_OFF;
					}
					else {
						result = true;
					}
          break;
        }
        // Any other fState value yields false and changes nothing.
        default :
          break;
      }
    } else {
      resultCompare = (fAmplifiedX >= on)
               && (fAmplifiedX < off);

      if (resultCompare) {
      	result = true;
      }
      else {
      	result = false;
      }
    }
    return result;
  }
	
	
  /**
   * Calculates the current text from the value.
   *
   * @return  the current parameter text.
   */
  @Override
  public String calculateCurrentParameterText() {
    // Unlike the mux parameter, no update event is fired here.
    String value = Double.toString( fAmplifiedX);
    value = Util.addTrailingSpaces( value, 8);
    return value;
  }

  /**
   * Returns the onTriggers.
   * @return returns the onTriggers.
   */
  public int getOnTrigger(){
    return getOn().getValue();
	}


  /**
   * Returns the offTriggers.
   * @return returns the offTriggers.
   */
  public int getOffTrigger(){
    return getOff().getValue();
  }

  /**
   * Returns the onTriggerProperties.
   * @return returns the onTriggerProperties.
   */
  public AnalogValueProperties getOnTriggerProperties(){
  	return getOn().getAnalogValueProperties();
  }

  /**
   * Returns the reference for the on trigger
   * @return Returns the reference for the on trigger
   */
  public AnalogOrBlockReference getOn(){
	  // fTrigger is kept in step by setOnTrigger and both setOnTriggerProperties methods, so a
	  // late creation restores the right value.
	  if (fOnTrigger == null) {
	  	fOnTrigger = new AnalogOrBlockReference( this);
	  	fOnTriggerProperties = new AnalogValueProperties( MIN_LOW_TRIGGER, MAX_LOW_TRIGGER, 1, 0, 0,
	  	"error.dialog.invalidValue", "Invalid Value");
	  	// Leading-zero suppression is decided once, at creation.
	  	fOnTriggerProperties.setSuppressLeadingZeroes( isAnalogValueDecimalPlacesAvailable());
	  	fOnTrigger.setAnalogValueProperties( fOnTriggerProperties);
	  	//Restores the serialized on trigger value.
	  	fOnTrigger.setIntValue( fTrigger);
	  }
	  fOnTrigger.setDecimalPlace( getDecimalPlace());
	  return fOnTrigger;
  }

  /**
   * Sets the on trigger from a value or reference.
   * @param onTriggerProperties the new on trigger
   */
  public void setOnTriggerProperties(IntegerOrBlockReference onTriggerProperties) {
  	//The primary parameter which will be saved is fTrigger.
  	fTrigger = onTriggerProperties.getValue();
  	this.getOn().setValue( onTriggerProperties);
  }

	/**
	 * Sets the off trigger from a value or reference.
	 * @param offTriggerProperties the new off trigger
	 */
	public void setOffTriggerProperties(IntegerOrBlockReference offTriggerProperties) {
		// Unlike the on trigger, this does not update fLowTrigger.
		this.getOff().setValue( offTriggerProperties);
	}

  /**
   * Returns AnalogValueProperties for off trigger
   * @return Returns AnalogValueProperties for off trigger
   */
  public AnalogValueProperties getOffTriggerProperties(){
  	return getOff().getAnalogValueProperties();
  }

  /**
   * Returns the reference for the off trigger
   * @return Returns the reference for the off trigger
   */
  public AnalogOrBlockReference getOff(){
	  if (fOffTrigger == null) {
	  	fOffTrigger = new AnalogOrBlockReference( this);
	  	fOffTriggerProperties = new AnalogValueProperties( MIN_LOW_TRIGGER, MAX_LOW_TRIGGER, 1, 0, 0,
	  			"error.dialog.invalidValue", "Invalid Value");
	  	fOffTriggerProperties.setSuppressLeadingZeroes( isAnalogValueDecimalPlacesAvailable());
	  	fOffTrigger.setAnalogValueProperties( fOffTriggerProperties);
	  	//Restores the serialized off trigger value.
	  	fOffTrigger.setIntValue( fLowTrigger);
	  }
	  fOffTrigger.setDecimalPlace( getDecimalPlace());
	  return fOffTrigger;
  }
  
    /**
    * Returns the parameter text of the current Parameter.
    * This class has some parameter which has no setter- and getter-
    * method in the class itself, so the description string corresponding
    * to this parameters must be generated otherwise
    * @return constructed parameter text value from the current parameter
    *
    */
   @Override
   public String getParameterText(){
		// Gain, Offset, On and Off are always listed; the decimal point is listed only when the
		// hardware offers decimal places.
		StringBuffer result = new StringBuffer();
		
		result.append("Gain=").append(getGainString()).append(getProtectionSign()).append("\n");
		result.append("Offset=").append(getOffset()).append("\n");
	
		result.append("On=").append(getOn().getParameterText()).append("\n");
		result.append("Off=").append(getOff().getParameterText()).append("\n");
	
		if (isAnalogValueDecimalPlacesAvailable()) {
			result.append("Point=").append(getDecimalPlace());
		}
	  return result.toString();
  }
  
  /**
	* @param dr the input stream
    * @exception IOException
	* @see CH.ifa.draw.util.Storable#read(StorableInput)
	*/
	@Override
   public void read(StorableInput dr) throws IOException {
    super.read(dr);
    // The order of super data, the method flag, on, then off must match write.
    this.f0BA4CalculationMethode = dr.readBoolean();
    this.fOnTrigger = (AnalogOrBlockReference)dr.readStorable();
    this.fOffTrigger = (AnalogOrBlockReference)dr.readStorable();
  }

 
  /**
   * Sets a new on trigger value.
   * @param onTrigger the new on trigger
   */
  public void setOnTrigger(int onTrigger) {
  	fTrigger = onTrigger; 
  	getOn().setIntValue( onTrigger);
  }

  /**
   * Sets new on trigger properties.
   * @param onTrigger the new on trigger properties
   */
  public void setOnTriggerProperties(AnalogValueProperties onTrigger) {
  	//The primary parameter which will be saved is fTrigger.
  	fTrigger = onTrigger.getCurrentValue();
  	getOn().setAnalogValueProperties( onTrigger);
  }

	 /**
	    * Setter for on/off references.
	    */
		public void setOn( AnalogOrBlockReference value){
			getOn().setValue(value);
		}

		public void setOff( AnalogOrBlockReference value){
			getOff().setValue(value);
		}

		/**
	    * Sets a new off trigger value.
	    * @param offTrigger new value.
	    */
	  public void setOffTrigger(int offTrigger) {
	  	// fLowTrigger is not updated here; writeObject refreshes it.
	  	getOff().setIntValue(offTrigger);
	  }

	  /**
	   * Sets new off trigger properties.
	   * @param offTrigger the new off trigger properties
	   */
	  public void setOffTriggerProperties(AnalogValueProperties offTrigger) {
	  	getOff().setAnalogValueProperties( offTrigger);
	  }

	/**
    * @see CH.ifa.draw.util.Storable#write(StorableOutput)
    */
  @Override
	  public void write(StorableOutput dw) {
    super.write(dw);
    dw.writeBoolean(this.f0BA4CalculationMethode);
    dw.writeStorable(fOnTrigger);
    dw.writeStorable(fOffTrigger);
	}


	  /**
	     * Selects the calculation method supported by the new hardware.
	     *  @param hardwareCoomandEvent the hardware changed event
	     */
    @Override
	  public void hardwareChanged( HardwareChangedEvent hardwareCoomandEvent){
    	super.hardwareChanged( hardwareCoomandEvent);
    	Hardware newHardware = (Hardware)hardwareCoomandEvent.getNewValue();
               // Support for either the 0BA4 or the 0BA5 calculation selects the 0BA4 method;
               // otherwise 0BA3 is used.
               f0BA4CalculationMethode = newHardware.supports("0BA4AnalogCalculation")
                                      || newHardware.supports("0BA5AnalogCalculation");
    }

  /**
    * Test if all connected modules are available for the hardware.
    * @param hw the hardware
    * @param errorList
    * @return true if all modules are available
    */
 	@Override
  public boolean isAvailable(Hardware hw, List errorList){
    boolean available = super.isAvailable(hw, errorList);
    // A reference on either threshold needs "AnalogTrigger_ref" support. The error is appended,
    // and errors added by super are kept.
    if ( this.getOn().isReference() || this.getOff().isReference()) {
    	if (!hw.supports( "AnalogTrigger_ref")) {
    		errorList.add( new ErrorInfo( this, Language.getString("error.hardware.referenceNotSupported", "The reference is not supported by the device %.", hw.getLocalizedPath()+ hw.getLocalizedName()), hw));
    		available =  false;
    	}
   	}
    return available;
  }
  
  /**
   * Initialisiert das virtuelle Logikmodul und entfernt alle gespeicherten
   * Logikinformationen.
   *
   * @param interpreter  virtuelles Logikmodul
   */
  @Override
  public void init(Interpreter interpreter,boolean ignoreUserSetup) {
    super.init(interpreter,ignoreUserSetup);
    // State 0 means off in both calculation methods, so the output starts off.
    fState = 0;
  }

}

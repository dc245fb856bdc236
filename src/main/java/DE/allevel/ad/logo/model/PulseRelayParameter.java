package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * The PulseRelay block parameter.
 * - A positive edge at the trigger input toggles the output.
 * - Set and reset inputs override the trigger; if both are set,
 *   the preference (SR or RS) decides the output.
 */
public class PulseRelayParameter extends BlockParameter {
	/**
	 * Stored in fPreference; SR makes the output on when set and reset are both active, RS makes
	 * it off.
	 */
	public static final String SET_PREFERRED = "SR";
	public static final String RESET_PREFERRED = "RS";
	/**
	 * Default for hardware without a set input; getParameterText leaves it out of the displayed
	 * text.
	 */
	public static final String PREFERENCE_UNSUPPORTED = "preferenceUnsupported";
	// for Serialized
	static final long  serialVersionUID = 0;
	// data Version for Serialized
	private int pulseRelayParameterSerializedDataVersion = 2;

	private String      fPreference = PREFERENCE_UNSUPPORTED;
	protected boolean     fTriggerOld;
	protected boolean     fState;


	public PulseRelayParameter() {
		super();
	}

	public PulseRelayParameter(Block block) {
		super(block);
		fPreference = PREFERENCE_UNSUPPORTED;
		fParameter = 0;
		fData = 1;
		fAllocatedTimer = 0;
		fState = false;
		fTriggerOld = false;
	}

	/**
	 * Performs the PulseRelay function
	 * @param trigger    in
	 * @param set        in
	 * @param reset      in
	 * @return state of output
	 */
	public boolean getValue(boolean trigger, boolean set, boolean reset) {
		// Exactly one of set and reset is active, so the output simply follows set.
		if (set != reset) {
			fState = set;
		}
		else if (set) {
			// Both active: isSetPreferred is false for RS and also for PREFERENCE_UNSUPPORTED, so
			// both give an off output.
			fState = isSetPreferred();
		} 
		else if (trigger && (fTriggerOld == false)) {
				fState = !fState;
		}

		// Stored on every call, even when set or reset override, so a trigger held through a reset
		// does not toggle once the reset is released.
		fTriggerOld = trigger;

		return fState;
	}

	/**
	 * Performs the pulserelay function in a old style
	 * (like in a older firmware)
	 * @param trigger in
	 * @param reset   in
	 * @return state of output
	 */
	public boolean getValueOld(boolean trigger, boolean reset) {
		if ((fTriggerOld == false) && trigger) {
			fTriggerOld = true;
			fState = !fState;
		}
		if (fTriggerOld && (!trigger)) {
			fTriggerOld = false;
		}
		// Checked after the toggle, so reset wins. Storing trigger keeps a held trigger from
		// counting as a new edge after reset drops.
		if (reset) {
			fTriggerOld = trigger;
			fState = false;
		}
		return fState;
	}

	/**
	 * Initialization of the parameter.
	 * @see BlockParameter#init(Interpreter,boolean)
	 */
	public void init(Interpreter brain, boolean powerUp) {
		super.init(brain, powerUp);
		// State survives only if remanence is available and switched on, and the call is not a
		// power-up.
		if (!(getRemanenceAvailable()) || !(getRemanenceObject().getRemanence()) || powerUp) {
			fState = false;
			fTriggerOld = false;
		}
	}

	/*
	 * Reads the status of an object from the passed StorableInput stream.
	 */
	public void read(StorableInput dr) throws IOException {
		// Must read fields in exactly the order write() stores them.
		super.read(dr);
		fTriggerOld = dr.readBoolean();
		fState = dr.readBoolean();
		fPreference = dr.readString();
	}

	/*
	 * Saves the status of an object from the passed StorableOutput stream.
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeBoolean(fTriggerOld);
		dw.writeBoolean(fState);
		dw.writeString(fPreference);
	}

	public Boolean isSetPreferred() {
		return fPreference.equals(SET_PREFERRED);
	}

	public void setSetPreferred(Boolean setPreferred) {
		if (setPreferred)
			fPreference = SET_PREFERRED;
		  else
			  fPreference = RESET_PREFERRED;
	}

	public String getPreference() {
		return fPreference;
	}

	public void setPreference(String preference) {
		fPreference = preference;
	}

	public String getParameterText() {
		String parameterText = null;
		if (!fPreference.equals(PREFERENCE_UNSUPPORTED))
			parameterText = fPreference + "\n" + super.getParameterText();
		else
			parameterText = super.getParameterText();
		return parameterText;
	}

	@Override
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		super.hardwareChanged(hardwareChangedEvent);
		Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();
		// Only a block still on PREFERENCE_UNSUPPORTED gets RS, so an existing SR or RS choice
		// survives the change. A null hardware value leaves the preference untouched.
		if (newHardware != null && newHardware.supports("pulseRelayWithSetInput") && fPreference.equals(PREFERENCE_UNSUPPORTED)) {
			fPreference = RESET_PREFERRED;
			// Fire the event that helps the dialog to set the switching state internaly
			fireParameterSetEvent();
		}
		if (newHardware != null && !newHardware.supports("pulseRelayWithSetInput")) {
			fPreference = PREFERENCE_UNSUPPORTED;
			fireParameterSetEvent();
		}
	}
	
	/**
	 * reads the serialized Object 
	 * This ist used for projects
	 *  saved and formerly version 2
	 *  
	 * @param objectInputStream
	 */
	private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
	    // deserialisiere (einlesen) das Objekt
	    objectInputStream.defaultReadObject();
	    // Older serialized data may lack fPreference; a null value is replaced so equals() calls
	    // on it stay valid.
	    if ( pulseRelayParameterSerializedDataVersion < 2 ){
	    	// Projekt ist formerly version 2
	    	// Initialisierung der Daten
	    	pulseRelayParameterSerializedDataVersion = 2;
	    	if (fPreference == null)
				fPreference = PREFERENCE_UNSUPPORTED;
	    }
	} 
}

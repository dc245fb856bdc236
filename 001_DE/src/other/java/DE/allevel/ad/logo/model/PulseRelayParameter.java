package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * This class stores parameters wanted by the user as parameter for
 * the impulse relay. It decides, if a shape-change
 * was positive (leading edge) or negative (trailing edge). For every
 * positive edge, fState is switched. Besides the trigger input, set- and reset- input
 * are handled as well.
 */
public class PulseRelayParameter extends BlockParameter {


    /**variable for the preferred state of the Q output (Q = 24V)*/
    public static final String SET_PREFERRED = "SR";

    /**variable for the unpreferred state of the Q output (Q = 0V)*/
    public static final String RESET_PREFERRED = "RS";

    /**variable that is used if no preference is supported by the hardware*/
    public static final String PREFERENCE_UNSUPPORTED = "preferenceUnsupported";
    
    static final long serialVersionUID = 0;
    
	private int pulseRelayParameterSerializedDataVersion = 2;  

    /** variable for preference of the Q output*/
    private String fPreference = PREFERENCE_UNSUPPORTED; // default: Preference has not been set

    /** variable for former shape of the trigger signal */
    protected boolean fTriggerOld;

    /** variable for current state (output value) */
    protected boolean fState;

    /** Constructor */
    public PulseRelayParameter() {
    }


    /** Constructor */
    public PulseRelayParameter(Block block) {
        super(block);
        fPreference = PREFERENCE_UNSUPPORTED; // default: Preference has not been set
        fParameter = 0;
        fData = 1;
        fAllocatedTimer = 0;
        fState = false;
        fTriggerOld = false;
    }


    /**
    * getValue method.<br>
    * @params: boolean trigger, boolean set,boolean reset
    * @return: state
    */
    public boolean getValue(boolean trigger, boolean set, boolean reset) {
        // Set and reset outrank the trigger. If exactly one is on, the output follows set. If both
        // are on, the preference decides. Only with both off can a trigger edge toggle.
        if (set != reset) { //only one of set and reset is on
            fState = set;
        } else if (set) { //vorrangig
            //when both inputs are on, the output-value depends on the preference
            fState = isSetPreferred();
        } else if (trigger && !fTriggerOld) { //leading edge of the trigger
            fState = !fState;
        }
        // Updated on every call, even when set or reset decided the output. A trigger that rose
        // while reset was held therefore does not toggle once reset is released.
        fTriggerOld = trigger;
        return fState;
    }


    /**
     * getValue method.<br>
     * @params: boolean trigger, boolean reset
     * @return: state
     * Old algorithm:
     */
    public boolean getValueOld(boolean trigger, boolean reset) {
        // In this variant reset is checked last, so it wins over a toggle made in the same call.
        if (!fTriggerOld & trigger) { // leadind edge ?
            fTriggerOld = true;  // now activated
            fState = !fState; // toggle status
        }
        if (fTriggerOld & !trigger) { // trailing edge ?
            fTriggerOld = false; // not activated
        }
        if (reset) {
            // Taking over the current trigger means a trigger held through reset needs a fresh
            // leading edge to toggle again.
            fTriggerOld = trigger;
            fState = false;
        }
        return fState;
    }

    
    /**
     * Init.<br>
     */
    public void init(Interpreter interpreter, boolean forceReset) {
        super.init(interpreter, forceReset);
        // The output state is kept only when remanence is available and switched on, and no reset
        // is forced. Otherwise the relay restarts off with no pending edge.
        if (!getRemanenceAvailable() || !getRemanenceObject().getRemanence() || forceReset) {
            fState = false;
            fTriggerOld = false;
        }
    }

    
    /**
     * Read.<br>
     * Just read additional local data.
     */
    public void read(StorableInput dr) throws java.io.IOException {
        super.read(dr);
        // Must stay in the same order as write(): trigger, state, preference.
        fTriggerOld = dr.readBoolean();
        fState = dr.readBoolean();
        fPreference = dr.readString();
    }


    /**
     * Write.<br>
     * Just write additional specific data.
     */
    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeBoolean(fTriggerOld);
        dw.writeBoolean(fState);
        dw.writeString(fPreference);
    }


    /**
     * Returns, if Q should be switched to high when both, set and reset are TRUE.<br>
     */
    public boolean isSetPreferred() {
        // Only "SR" counts as set-preferred. "RS" and the unsupported marker both make a set+reset
        // pair switch the output off. The preference must not be null here or in getParameterText.
        return fPreference.equals(SET_PREFERRED);
    }


    /**
     * Set Preferred.<br>
     * Sets preference of output (<br>
     * true: after switch-on Q is 1 (Q>=24V); <br>
     * false: after switch-off Q is 0(Q = 0V))
     */
    public void setSetPreferred(boolean setPreferred) {
        if (setPreferred) {
            fPreference = SET_PREFERRED;
        } else {
            fPreference = RESET_PREFERRED;
        }
    }
    
    /**
     * Get preference.<br>
     * Gets preference of Q output from this class.
     */
    public String getPreference() {
        return fPreference;
    }


    /**
     * Set preference.<br>
     * Sets preference of Q output of this class.
     */
    public void setPreference(String preference) {
        fPreference = preference;
    }


    /**
     * Get parameter text.<br>
     * This method returns the preference before the parameter text.
     */
    public String getParameterText() {
        String parameterText = null;
        // The unsupported marker is never shown; the text then holds only the inherited part.
        if (!fPreference.equals(PREFERENCE_UNSUPPORTED)) {
            parameterText = fPreference + "\n" + super.getParameterText();
        } else {
            parameterText = super.getParameterText();
        }
        return parameterText;
    }


    /**
     * Adapts the preference to the support of a set input by the new hardware.
     */
    public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
        super.hardwareChanged(hardwareChangedEvent);
        //bei neuer Hardware ist der Standardpreferenzwert das RS-Prinzip
        Hardware oldHardware = (Hardware) hardwareChangedEvent.getOldValue();
        Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();

        // New hardware with a set input gets "RS" only when no preference exists yet, so an
        // existing "SR" or "RS" survives. A null new hardware changes nothing.
        if (newHardware != null && newHardware.supports("pulseRelayWithSetInput") && fPreference.equals(PREFERENCE_UNSUPPORTED)) {
            fPreference = RESET_PREFERRED;
            fireParameterSetEvent();
        }
        // Hardware without a set input always drops the preference, even a chosen one.
        if (newHardware != null && !newHardware.supports("pulseRelayWithSetInput")) {
            fPreference = PREFERENCE_UNSUPPORTED;
            fireParameterSetEvent();
        }
    }

    private void readObject(java.io.ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException{
        objectInputStream.defaultReadObject();
        // Streams written before version 2 carry neither field. The version then reads as 0 and
        // the preference as null, so it is reset to the unsupported marker.
        if (pulseRelayParameterSerializedDataVersion<2) {
            pulseRelayParameterSerializedDataVersion = 2;
            if (fPreference == null) 
                fPreference = PREFERENCE_UNSUPPORTED;
        }
    }
}

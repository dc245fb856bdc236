package DE.allevel.ad.logo.model;

public class SymPulseGeneratorParameter extends TimeProtectionParameter {
    
    static final long serialVersionUID = 0L;
    
    private int symPulseGeneratorParameterSerializedDataVersion = 1; // Used for forward compatibility

    /** Constructor used when disk loading this object */
    public SymPulseGeneratorParameter() {
    } // constructor

    /** Constructor to be used in normal circumstances */
    public SymPulseGeneratorParameter(Block block) {
        super(block);
        fParameter = 1;
        fData = 1;
        fAllocatedTimer = 1;
        fState = 0;
        setParameterNameKeys();
    } // constructor
    
    /**
	 * Berechnet den Wert des symmetrischen Impulsgenerators. Solange der
	 * Eingang gesetzt ist, wechselt der Ausgang nach jedem Ablauf des Timers.
	 * @param enable	ist der Eingang gesetzt 
	 * @return der Wert des Ausgangs
	 */
	public boolean calculateValue (boolean enable){
		
		final int ACTIVE_1 = 100;
		final int ACTIVE_2 = 200;

        // Dropping enable resets state and timer and returns false at once. Re-enabling always
        // starts with the output true.
        if (!enable) {
            fState = 0;
            getTimer().reset();
            return false;
        } else {
            // The same timer times both halves, so a 1 s timer gives 1 s on and 1 s off for as
            // long as enable holds.
            if (fState == 0) {
                getTimer().start();
                fState = ACTIVE_1;
                return true;
            } else if (fState == ACTIVE_1) {
            	//Start
                if (getTimer().isFinished()) {
                    getTimer().start();
                    fState = ACTIVE_2;
                    return false;
                }
                return true;
            } else if (fState == ACTIVE_2) {
            	//Pause
                if (getTimer().isFinished()) {
                    getTimer().start();
                    fState = ACTIVE_1;
                    return true;
                }
                return false;
            }
        }
        // Reached only when fState holds a value other than 0, 100 or 200.
        return false;
    } //calculateValue(boolean)

    public boolean getValue(boolean enable){
        // Unlike calculateValue, this also refreshes the current text and notifies listeners.
        boolean rw = calculateValue(enable);
        fCurrentParameterText = calculateCurrentParameterText();
        this.fireParameterUpdateEvent();
       	return rw;
    } // getValue()

	/**
	 * Setzt die Namen des Timers ("dialog.parameter.onOffTime") in der Übersetzungstabelle.
	 */
	protected void setParameterNameKeys() {
		getTimer().setNameKey("dialog.parameter.onOffTime");
	} // setParameterNameKeys()	
} // SymPulseGeneratorParameter

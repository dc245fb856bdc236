package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;
import java.util.List;

/**
 * Eine abstrakte Formulierung für Schutzparameter mit zwei Timern
 * (TH und TL).
 */
public abstract class Time2ProtectionParameter
	extends ProtectionParameter
{
    static final long serialVersionUID = 0L;

    private int serializedDataVersion = 1; // Used for forward compatibility

    /**
	 * Der Timer TH.
	 */
    protected Timer fHTimer;

    /**
	 * Der Timer TL.
	 */
    protected Timer fLTimer;

    /** fHTimer oder fLTimer */
    protected transient Timer fTimer;

    /**
     * fState and fTimer are transient, so after loading they start at READY and null.
     * getCurrentTimer then falls back to TL.
     */
    protected transient int fState;

    protected static final int READY = 0;
    protected static final int H_TIME_ACTIVE = 1;
    protected static final int L_TIME_ACTIVE = 2;
    protected static final int RUNNING = 3;

    /**
     * Der Default-Constructor fuer 'readStorable'.
     */
    public Time2ProtectionParameter() {
        super();
    } // Time2ProtectionParameter()

    public Time2ProtectionParameter(Block block){
        super(block);
        // Two time parameters (TH and TL) but only one timer resource is allocated.
        fData = 1;
        fParameter = 2;
        fAllocatedTimer = 1;
        fState = READY;
    } //Time2ProtectionParameter(Block)

    public String calculateCurrentParameterText () {
        return getCurrentTimer().getPassedTime().getTimeAsString();
    } //calculateCurrentParameterText()

    /**
     * Die Default-Implementierung fuer die aktuelle Zeit.
     */
    protected Timer getCurrentTimer () {
        // Until a subclass calls setCurrentTimer, the displayed running time is the TL timer's.
        if ( fTimer==null ) {
            // zunächst wird der Timer TL angenommen
            fTimer = getLTimer();
        } // end if
        return fTimer;
    } // getCurrentTimer()

    /**
     * Diese Methode beantwortet die Frage nach dem aktuellen Zeitblock
     */
    public TimeUnit getCurrentTimerPassedTime(){
        return getCurrentTimer().getPassedTime();
    }

    /**
     * Das Setzen der Zeit wird nicht unterstützt.
     *
     * @param newValue der zu setzende Wert
     * @throws IllegalStateException immer
     */
    public void setCurrentTimerPassedTime(TimeUnit newValue){
        // Always throws; the running time cannot be set from outside.
        throw new IllegalStateException("The method "+this.getClass().getName()+".setCurrentTimerPassedTime(TimeUnit) is not supported");
    }
    
    public Timer getHTimer(){
        if (fHTimer == null ) {
            // Created on demand with the name "TH" (and "TL" below), so the timer getters never
            // return null.
            fHTimer = new Timer("TH");
        }
        return fHTimer;
    }

    public TimeUnit getHTimerPassedTime() {
        return getHTimer().getPassedTime();
    }

    public TimeValueProperties getHTimerParamTime() {
        return getHTimer().getParamTimeProperties();
    }

    public void setLTimerParamTime (TimeValueProperties newTime) {
        // The argument is bound to this parameter before being handed to the timer.
        newTime.setParameter(this);
        getLTimer().setParamTimeProperties(newTime);
    }
    
    public void setHTimerParamTime(TimeValueProperties newTime){
        newTime.setParameter(this);
        getHTimer().setParamTimeProperties(newTime);
    }
    
    public TimeUnit getLTimerPassedTime() {
        return getLTimer().getPassedTime();
    }

    public TimeValueProperties getLTimerParamTime() {
        return getLTimer().getParamTimeProperties();
    }

    public Timer getLTimer(){
        if (fLTimer == null ) {
            fLTimer = new Timer("TL");
        }
        return fLTimer;
    }

     /**
      * Liefert einen String mit aktuellem Wert und Einheit der Timer.
      */
    public String getParameterText (){
        StringBuffer result = new StringBuffer(super.getParameterText());
        // The newline is added only if the superclass produced text, so there is no leading blank
        // line. Layout: TH value with protection sign, newline, TL value.
        if ( result.length()>0 ) 
            { result.append("\n"); }
        result.append(getHTimer().getParamTime().getParameterText());
        result.append(getProtectionSign());
        result.append("\n");
        result.append(getLTimer().getParamTime().getParameterText());
        return result.toString();
    } // getParameterText()

    public boolean getValue(boolean trg) {
        boolean result = calculateValue(trg);
        fCurrentParameterText = calculateCurrentParameterText();
        this.fireParameterUpdateEvent();
        return result;
    } //getValue(boolean)
    
    
    /**
     * Berechnet den Wert für zwei Eingänge und aktualisiert den aktuellen
     * Parametertext.
     * 
     * @param param1 erster Eingang
     * @param param2 zweiter Eingang
     * @return der berechnete Wert
     */
    public boolean getValue(boolean param1, boolean param2) {
        boolean result = calculateValue(param1, param2);
        fCurrentParameterText = calculateCurrentParameterText();
        this.fireParameterUpdateEvent();
        return result;
    } //getValue(boolean, boolean)
    
    public void init(Interpreter i, boolean b) {
        super.init(i, b);
        getHTimer().init(i);
        getLTimer().init(i);
        // Both timers always receive the interpreter. Their values and state are reset only when
        // forced, without remanence support, or with remanence switched off; otherwise a running
        // time continues.
        if (b || !getRemanenceAvailable() || !getRemanenceObject().getRemanence()) {
            fTimer = getLTimer();
            getHTimer().reset();
            getLTimer().reset();
            fState = READY;
        }
    } // init(Interpreter, boolean)

    /**
     * Liest die Parameter mit beiden Timern.
     * 
     * @param dr die Eingabe
     * @throws java.io.IOException
     */
    public void read(StorableInput dr) throws IOException{
        super.read(dr);
        // The order must match write: superclass data, then TH, then TL.
        fHTimer = (Timer)dr.readStorable();
        fLTimer = (Timer)dr.readStorable();
    } // read(StorableInput)

    /**
     * Setzt den Pointer <tt>fTimer</tt> neu.
     * @param newTimer der Zeiger auf den Timer.
     */
    protected void setCurrentTimer (Timer newTimer) {
        fTimer = newTimer;
    } // setCurrentTimer(Timer)

    /**
     * Schreibt die Parameter mit beiden Timern.
     * 
     * @param dw die Ausgabe
     */
    public void write(StorableOutput dw){
        super.write(dw);
        dw.writeStorable(fHTimer);
        dw.writeStorable(fLTimer);
    } // write(StorableOutput)

    /**
     * Entscheidet, ob die Timer in die Zeiteinheiten der Zielhardware
     * konvertiert werden können und ob die Remanenz unterstützt wird.
     */
    public boolean isAvailable(Hardware hardware, List errorList) {
        boolean available = super.isAvailable(hardware, errorList);
    	TimeUnit [] availableTimeUnits = (TimeUnit [])hardware.getProperty("availableTimeUnits");
        boolean hTimerCompatible = getHTimer().isTimerConvertibleTo(availableTimeUnits);
        boolean lTimerCompatible = getLTimer().isTimerConvertibleTo(availableTimeUnits);
        // One error covers both timers. The remanence check below is independent, so up to two
        // errors are added on top of the superclass's.
        if ( !(hTimerCompatible && lTimerCompatible) ) {
            errorList.add(new ErrorInfo(this, "error.convert.timerNotConvertible", hardware));
            available = false;
        } // if
        // Reported only when remanence is actually switched on and the target lacks "REMTimer".
        if ( this.getRemanenceAvailable() && !hardware.supports("REMTimer")
            && this.getRemanenceObject().getRemanence() ) {
            errorList.add(new ErrorInfo(this, "error.convert.timerWithREM", hardware));
            available = false;
        } // end if
        return available;
    } // isAvailable()
    
    /**
     * Die aktuelle Hardware hat sich geändert.
     * @param hardwareChangedEvent das Ereignis mit der alten und der neuen Hardware
     */
    public void hardwareChanged (HardwareChangedEvent hardwareChangedEvent) {
        super.hardwareChanged(hardwareChangedEvent);
 		Hardware hardware = (Hardware)hardwareChangedEvent.getNewValue();
		TimeUnit [] availableTimeUnits = (TimeUnit [])hardware.getProperty("availableTimeUnits");
		// The new hardware must provide "availableTimeUnits"; both timers are converted to those
		// units.
		getHTimer().convertTimerTo(availableTimeUnits);
		getLTimer().convertTimerTo(availableTimeUnits);
	} // hardwareChanged()
} // Time2ProtectionParameter

package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

/**
 * Ein Stiegenhausautomat schaltet ein und wird nach einer
 * Zeiteinheit automatisch wieder ausgeschaltet.<br>
 * Der Stiegenhausautomat startet seine Aus-Verzögerungs-Zeit bei jeder
 * Änderung des Signals von 1 auf 0. Dieser Vorgang kann mehrfach wiederholt
 * werden (retriggerbar).<br>
 * Wird die Warnung unterstützt, kommen die Zeit bis zur Warnung und die
 * Warnzeit als zusätzliche Parameter hinzu.
 */
public class StairsSwitchParameter
	extends
		TimeProtectionParameter
{

	static final long serialVersionUID = 6541934361505654473L;
	private int serializedDataVersion = 1; // Used for forward compatibility



	/***
	 * Der Timer für die Zeitüberwachung bis zur Warnung und der Warnung.
	 */
	private transient Timer fHelpTimer;

	/**
	 * Timer für die Warnzeit
	 */
	private Timer fWarningTimer;

	/**
	 * Timer für die Zeit bis zur Warnung
	 */
	private Timer fTimerToWarning;

	/**
	 * Muss eine Erweiterung durchgeführt werden? Möglich sind:
	 * <ul>
	 * <li>ohne Warnung: <code>fExtension</code> = "default"</li>
	 * <li>mit Warnung: <code>fExtension</code> = "0BA4"</li>
	 * </ul>
	 */
	private transient String fExtension;

	/**
	 * fExtension only ever holds one of these two constants, which is why getParameterText can
	 * compare it by reference.
	 */
	private static final String EXTENSION_DEFAULT = "default";
	private static final String EXTENSION_UDF_WARNING = "0BA4";

	/**
	 * Hält das {@link java.lang.Class Class}-Objekt für Seconds.
	 */
	static Class secondsClass;

	/**
	 * Hält das {@link java.lang.Class Class}-Objekt für HighResolutionSeconds.
	 */
	static Class highResolutionSecondsClass;

	/**
	 * Instanziiert den Stiegenhausautomaten.
	 */
	public StairsSwitchParameter() {
		super();
	}

	/**
	 * Konstruktor f&uuml;r Schutzparameter.
	 * 
	 * @param block der zugehörige Block
	 */
	public StairsSwitchParameter(Block block) {
		super(block);
		// One parameter, one data entry and one timer resource. The off-delay timer starts at zero
		// with the minutes unit key.
		fParameter = 1;
		fData = 1;
		fAllocatedTimer = 1;
		getTimer().setParamTime(0, 0, "dialog.timeParameter.minutes");
		setParameterNameKeys();
	}

	/**
	 * Gibt den Parametertext des Timers sowie bei Unterstützung der Warnung
	 * die Zeit bis zur Warnung und die Warnzeit zurück.
	 */
	public String getParameterText () {
		StringBuffer buffer = new StringBuffer(super.getParameterText());

		// A reference comparison is sufficient because fExtension is assigned only from the two
		// constants.
		if ( getExtension()==EXTENSION_UDF_WARNING ) {
			buffer.append("\n").append(getTimeToWarning().getParameterText()).append(
					"\n").append(getWarningTime().getParameterText());
		} // end if

		return buffer.toString();
	} // getParameterText()

	private String getExtension() {
		// fExtension is transient, so it is null after construction and after loading and is
		// resolved here on first use. Without a block, wiring diagram or hardware, the
		// NullPointerException falls back to no warning. That value stays cached until
		// hardwareChanged.
		if ( fExtension==null ) {
			try {
				if ( getBlock().getWiringDiagram().getHardware().supports(
						"stairsSwitchWarning") )
					{ fExtension = EXTENSION_UDF_WARNING; }
				else
					{ fExtension = EXTENSION_DEFAULT; }
			} catch ( NullPointerException ex ) {
				fExtension = EXTENSION_DEFAULT;
			}
		} // end if
		return fExtension;
	} // getExtension()

	public boolean isAvailable(Hardware hw, List errorList) {
		boolean result = super.isAvailable(hw, errorList);
		// Hat der Stiegenhausautomat eine Vorwarnung ...
		if ( fTimerToWarning!=null
			&& !isDefaultWarningUsed()  // ... und ist diese nicht auf den Default-Wert gesetzt ...
			&& !hw.supports("stairsSwitchWarning") ) { // ... und geht das auf der Hardware nicht?
			errorList.add(
					new ErrorInfo(this, "error.convert.stairsSwitch.warning",
					hw));
			// Same as setting result to false.
			result &= false;
		} // if
		return result;
	} // isAvailable()

	/**
	 * Diese Methode stellt die Extension auf "0BA4" oder "default" um, je
	 * nachdem ob die neue Hardware die Warnung unterstützt.
	 * 
	 * @param hardwareChangedEvent
	 *            Das Hardware-Event.
	 */
	public void hardwareChanged (HardwareChangedEvent hardwareChangedEvent) {
		super.hardwareChanged(hardwareChangedEvent);
		Hardware newHardware = (Hardware) hardwareChangedEvent.getNewValue();
		if ( newHardware.supports("stairsSwitchWarning") )
			{ fExtension = EXTENSION_UDF_WARNING; }
		else
			{ fExtension = EXTENSION_DEFAULT; }
	} // hardwareChanged()

	/**
	 * Stellt fest, ob im Stiegenhausautomat die Default-Vorwarnung eingestellt
	 * ist.
	 * @return <i>wahr</i>, wenn die Default-Warnung eingestellt ist;
	 * <i>falsch</i> ansonsten.
	 * @see #getDefaultTimeToWarning(TimeUnit)
	 * @see #getDefaultWarningTime(TimeUnit)
	 */
	public boolean isDefaultWarningUsed () {
		TimeUnit ms = getTimer().getParamTime();
		// Defaults are recomputed from the current off-delay unit and compared in milliseconds, so
		// changing that unit can turn a previously default warning into a non-default one.
		boolean warningTimeIsDefault = getWarningTime().getMilliseconds()==getDefaultWarningTime(ms).getMilliseconds();
		boolean timeToWarningIsDefault = getTimeToWarning().getMilliseconds()==getDefaultTimeToWarning(ms).getMilliseconds();
		return warningTimeIsDefault && timeToWarningIsDefault;
	} // isDefaultWarningUsed()

	/** Erzeugt bei Bedarf einen <tt>Help</tt>-Timer und gibt ihn zurück.
	 * @return das <tt>Help</tt>-Timer-Objekt.
	 */
	private Timer getHelpTimer () {
		if ( fHelpTimer==null )
			{ fHelpTimer = new Timer(); }
		return fHelpTimer;
	} // getHelpTimer()

	/**
	 * Bestimmt die Zeit vor dem Ende der Ausschaltverzögerung, zu der die
	 * Warnung beginnt.
	 */
	public TimeUnit getTimeToWarning () {
		return getTimerToWarning().getParamTime();
	} // getTimeToWarning()

	public Timer getTimerToWarning () {
		if ( fTimerToWarning==null ) {
			// Needs block, wiring diagram and hardware. The timer uses the last entry of
			// "availableTimeUnits" and starts at 15 times the default warning time.
			TimeUnit [] timeUnits = (TimeUnit [])getBlock().getWiringDiagram().getHardware().getProperty("availableTimeUnits");
			fTimerToWarning = new Timer(timeUnits[timeUnits.length-1]);
			fTimerToWarning.setParamTime(getDefaultTimeToWarning(getTimer().getParamTime()));
		} // end if
		return fTimerToWarning;
	} // getTimerToWarning()

	/**
	 * Bestimmt die Default-Zeit bis zur Warnung für diesen Stiegenhausautomat
	 * als das 15-fache der Default-Warnzeit.
	 * @param basis Die Zeiteinheit, bezogen auf die Default-Zeit zu bestimmen
	 * ist.
	 * @return die Default-Zeit bis zur Warnung
	 * @see #getWarningTime()
	 */
	public TimeUnit getDefaultTimeToWarning (TimeUnit basis) {
		// Example: a default warning time of 5000 ms gives a time to warning of 75000 ms.
		TimeUnit result = getDefaultWarningTime(basis);
		result.setMilliseconds(result.getMilliseconds() * 15L);
		return result;
	} // end getDefaultTimeToWarning(TimeUnit)

	/**
	 * Diese private Methode liefert die Zeit bis zur Warnung, berechnet ab dem
	 * Start der Ausschaltverzögerung: die Zeit des Timers ("block.OffDelay")
	 * verkürzt um die Zeit bis zur Warnung, mindestens aber 0.
	 * @return die berechnete Zeit bis zur Warnung
	 * @see #getTimeToWarning()
	 * @see #getTimer()
	 */
	private TimeUnit getTimeToWarningFromStart () {
		TimeUnit result = TimeUnit.getNewTimeObject(getTimeToWarning().getUnitKey());

		long offTime = getTimer().getParamTime().getMilliseconds();
		// Example: an off-delay of 60000 ms and a time to warning of 15000 ms give 45000 ms. If
		// the time to warning is longer than the off-delay, the result is 0, so the warning starts
		// as soon as the off-delay does. The result keeps the unit of the time to warning.
		long time = offTime - getTimeToWarning().getMilliseconds();
		if ( time<0 ) // Zeit bis zur Warnung länger als die Ausschaltzeit
			{ result.setMilliseconds(0L); }
		else
			{ result.setMilliseconds(time); }

		return result;
	} // getTimeToWarningFromStart()

	/**
	 * Setzt die Zeit, nach der die Warnung des Stiegenhausautomaten beginnt.
	 * @param timeToWarning Zeit bis zum Start der Warnung
	 */
	public void setTimeToWarning(TimeUnit timeToWarning) {
		getTimerToWarning().setParamTime(timeToWarning);
	} // setTimeToWarning(TimeUnit)

	/**
	 * Berechnet den Ausgang des Stiegenhausautomaten für den Trigger-Eingang
	 * und aktualisiert den aktuellen Parametertext.
	 * <p>
	 * Zustände: 0 bereit, 1 Trigger aktiv, 2 Ausschaltverzögerung läuft,
	 * 100 Warnung, 200 Rest der Ausschaltverzögerung.
	 * 
	 * @param trg der Trigger-Eingang
	 * @return der Wert des Ausgangs
	 */
	public boolean getValue (boolean trg) {
		final int RUNNING_WARNING = 100;
		final int RUNNING_END = 200;

		boolean result = false;

		// After state 0, the help timer and the off-delay timer are started together on the
		// falling trigger edge in state 1.
		switch ( fState ) {
		case 0:
			if ( trg ) {
				// Der Help-Timer muss ein Intervall vor dem Ende des Ausschaltvorganges ablaufen.
				getHelpTimer().setParamTime(getTimeToWarningFromStart());
				fState = 1;
				result = true;
			} // end if
			break;

		case 1:
			if ( !trg ) {
				getTimer().start();
				getHelpTimer().start();
				fState = 2;
			} // end if
			result = true;
			break;

		case 2:
			if ( !trg ) {
				// The help timer is checked before the off-delay timer. Once it has run out, the
				// output is false for this call and stays false for the whole warning interval in
				// state 100.
				if ( getHelpTimer().isFinished() ) {
					// Ab hier beginnt die Warnung.
					// Für diese Zeiteinheit wird der Help-Timer wiederverwendet.
					getHelpTimer().setParamTime(getWarningTime());
					getHelpTimer().start();
					fState = RUNNING_WARNING;
				} else {
					if ( getTimer().isFinished() ) {
						// The output is still true on the call that detects the end of the
						// off-delay; it drops on the next call.
						fState = 0;
					} // end if
					result = true;
				} // end if
			} else {
				// Retriggering during the off-delay returns to state 1, so both timers restart on
				// the next falling edge.
				fState = 1;
				result = true;
			} // end if
			break;

		case RUNNING_WARNING:
			if ( !trg ) {
				// Die Warnungszeit ...
				if ( getHelpTimer().isFinished() ) {
					result = true;
					fState = RUNNING_END;
				} // end if
			} else {
				// A trigger during the warning or the remainder goes to 0, not 1. The next call
				// with the trigger still set reloads the help timer and enters state 1.
				fState = 0;
				result = true;
			} // end if
			break;

		case RUNNING_END:
			// Die Abschaltverzögerung ...
			if ( !trg ) {
				// In this phase only the off-delay timer ends the cycle; the help timer is no
				// longer consulted.
				if ( getTimer().isFinished() )
					{ fState = 0; }
				else
					{ result = true; }
			} else {
				fState = 0;
				result = true;
			} // end if
			break;
		} // end switch

		// Text and event are refreshed on every call, even when the state did not change.
		fCurrentParameterText = calculateCurrentParameterText();
		this.fireParameterUpdateEvent();
		return result;
	} // getValue(boolean)

	/**
	 * Liefert die Zeit für die Warnung.
	 * 
	 * @return	Zeit für die Warnung
	 */
	public TimeUnit getWarningTime () {
		return getWarningTimer().getParamTime();
	} // getWarningTime()

	public Timer getWarningTimer () {
		if ( fWarningTimer==null ) {
			fWarningTimer = new Timer();
			// The default is taken from the off-delay unit at creation time; later unit changes do
			// not update it.
			fWarningTimer.setParamTime(getDefaultWarningTime(getTimer().getParamTime()));
		} // end if
		return fWarningTimer;
	} // getWarningTimer()

   /**
	* Bestimmt eine Default-Warnzeit für diesen Stiegenhausautomat.
	* @param basis Die Zeiteinheit, bezogen auf die Default-Zeit zu bestimmen
	* ist.
	* @return die Default-Warnzeit
	* @see #getTimeToWarning()
	*/
   public TimeUnit getDefaultWarningTime (TimeUnit basis) {
		int lowValue = 1;
		// The Class objects are loaded by name once and cached in static fields. Only these exact
		// classes get 5; any other unit, including subclasses, gets 1.
		if ( basis.getClass()==(secondsClass==null ? secondsClass = loadClass("DE.allevel.ad.logo.model.Seconds") : secondsClass)
			|| basis.getClass()==(highResolutionSecondsClass==null ? highResolutionSecondsClass = loadClass("DE.allevel.ad.logo.model.HighResolutionSeconds") : highResolutionSecondsClass)
			)
			{ lowValue = 5; }

		TimeUnit result = TimeUnit.getNewTimeObject(basis.getUnitKey());
		result.setTime(0, lowValue);
		return result;
	} // end getDefaultWarningTime(TimeUnit)
   
	/**
	 * Setzt die Zeit für die Warnung.
	 * 
	 * @param warningTime	Zeit für die Warnung
	 */
	public void setWarningTime(TimeUnit warningTime) {
		getWarningTimer().setParamTime(warningTime);
	} // setWarningTime(TimeUnit)

	/**
	 * Setzt die Namen des Timers ("block.OffDelay") in der Übersetzungstabelle.
	 */
	protected void setParameterNameKeys () {
		getTimer().setNameKey("block.OffDelay");
	} // setParameterNameKeys()

	/**
	 * Initialisiert den Parameter, um die Berechnung am Anfang neu zu starten.
	 * 
	 * @param i	der Interpreter
	 * @param b	<i>wahr</i>: die Initialisierung wird forciert;
	 *             <i>falsch</i> ansonsten
	 */
	public void init(Interpreter i, boolean b) {
		super.init(i, b);
		// Ohne REM oder bei forcierter Initialisierung wird der Help-Timer
		// neu initialisiert.
		if (getRemanenceAvailable()) {
			// With remanence on and no forced init, the help timer keeps its state, so a running
			// cycle continues.
			if (!getRemanenceObject().getRemanence() || b ) {
				getHelpTimer().init(i);
			} // if	REM
		} else {
			getHelpTimer().init(i);
		} // if	REM
	} // init(Interpreter, boolean)

	/**
	 * Schreibt den Parameter mit den Timern für die Warnung.
	 * 
	 * @param dw		die Ausgabe
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		// The order must match read: superclass data, then time to warning, then warning timer.
		// Either field may be null if it was never created.
		dw.writeStorable(fTimerToWarning);
		dw.writeStorable(fWarningTimer);
	} // write(StorableOutput)

	/**
	 * Liest den Parameter mit den Timern für die Warnung.
	 * 
	 * @param dr			die Eingabe
	 *
	 * @exception IOException
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fTimerToWarning = (Timer) dr.readStorable();
		fWarningTimer = (Timer) dr.readStorable();
	} // read(StorableInput)

	/**
	 * Lädt für <tt>cl</tt> das {@link java.lang.Class Class}-Objekt.
	 * @param cl Name der Klasse
	 * @return Ein {@link java.lang.Class Class}-Objekt für die Klasse
	 * @throws NoClassDefFoundError bei fehlender Klasse
	 */
	static Class loadClass (String cl) {
		// The checked exception becomes an Error so that the call fits inside the inline
		// conditional expressions in getDefaultWarningTime.
		try {
			return Class.forName(cl); }
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage()); }
	}

}

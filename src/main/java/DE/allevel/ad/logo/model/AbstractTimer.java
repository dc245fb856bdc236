package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.TimeValueProperties;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Timer state machine WAITING, RUNNING, READY; times come from the interpreter set in init.
 */
public abstract class AbstractTimer implements Serializable, Storable {

	static final long 				serialVersionUID 	   = 0l;
	private int 					abstractTimerSerializedDataVersion = 1;

	/**
	 * Not serialized; init must be called again after loading, or getCurrentTime throws.
	 */
	protected transient Interpreter	fInterpreter;
	protected int 					fState;
	protected long 					fStartTime;

	/**
	 * Timerzustand, Timer ist kalt
	 */
	public static final int WAITING = 0;

	/**
	 * Timerzustand, Timer laeuft
	 */
	public static final int RUNNING = 1;

	/**
	 * Timerzustand, Timer laeuft nicht mehr (Zeit abgelaufen)
	 */
	public static final int READY = 2;

	public void setStartTime(long startTime) {
		this.fStartTime = startTime;
	}

	protected TimeUnit 	fParamTime 	 = TimeUnit.getNewTimeObject("dialog.timeParameter.seconds");
	protected TimeUnit  fPassedTime  = TimeUnit.getNewTimeObject("dialog.timeParameter.seconds");
	private   TimeUnit  fAvailableTimeUnits[];
	private   String	fTimerNameKey;

	/**
	 * Trigger the Stop of the Timer
	 */
	public void finish() {
		this.fState = AbstractTimer.READY;
	}

	/**
	 * Liefert die Liste aller verfügbaren Zeiteinheiten. Ist keine gesetzt, werden Stunden, Minuten und Sekunden
	 * eingestellt.
	 */
	public TimeUnit[] getAvailableTimeUnitObjects() {
		// Returns the stored array itself, so changes by the caller affect this timer.
		if (this.fAvailableTimeUnits == null) {
			this.fAvailableTimeUnits =
				new TimeUnit[] {
					new Hours(),
					new Minutes(),
					new Seconds()};
		}
		return this.fAvailableTimeUnits;
	}

	/**
	 * Liefert die verfügbaren Zeiteinheiten ohne die 10ms-Einheiten
	 */
	public TimeUnit[] getNoReferAvailableTimeUnits() {
		final TimeUnit noReferTimeUnits[];

		// Also initializes the field, so this getter has the same side effect as
		// getAvailableTimeUnitObjects.
		if (this.fAvailableTimeUnits == null){
			this.fAvailableTimeUnits = new TimeUnit[] {
				new Hours(),
				new Minutes(),
				new Seconds()};
			// The default list is returned unfiltered and is the same instance as the field.
			noReferTimeUnits = this.fAvailableTimeUnits;

		} else {

			final List<TimeUnit> unitList = new ArrayList<TimeUnit>();
	
			for (final TimeUnit timeUnit : this.fAvailableTimeUnits) {
				if (!(timeUnit instanceof TenMilliSeconds)){ // 10ms-Einheiten auslassen
					unitList.add(timeUnit);
				}
			}

			// A new array is built, so callers cannot change the stored list through it.
			noReferTimeUnits = new TimeUnit[unitList.size()];
			unitList.toArray(noReferTimeUnits);
		}

		return noReferTimeUnits;
	}

	/**
	 * WARNING: use with care (side effects possible)
	 * Stellt eine Liste aller verfügbaren Zeiteinheiten ein
	 */
	public void setAvailableTimeUnits(TimeUnit[] availableTimeUnits) {
		this.fAvailableTimeUnits = availableTimeUnits;
	}

	/**
	 * Pr\u00fcft, ob die bereitgestellte Zeiteinheit von dieser Instanz unterst\u00fctzt wird
	 * @param timeUnit Die Zeiteinheit, die gepr\u00fcft werden soll
	 * @return true, wenn die Zeiteinheit unterst\u00fctzt wird, ansonsten false
	 */
	protected boolean isTimeUnitSupported(TimeUnit timeUnit) {
		// Requires fAvailableTimeUnits to be set; unlike the getters, it does not fill in the
		// defaults.
		for (int i=0; i<this.fAvailableTimeUnits.length; i++) {
			if (this.fAvailableTimeUnits[i].getUnitKey() == timeUnit.getUnitKey()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Liefert eine Klasse, die die Info \u00fcber die obere Grenze der Zeiteinheit enth\u00e4lt
	 */
	public IntValueProperties getHighInfo(String unitKey) {
		TimeUnit info = TimeUnit.getNewTimeObject(unitKey);
		return info.getHigh();
	}

	/**
	 * Liefer den NamensKey des Timers
	 */
	public String getName() {
		return this.fTimerNameKey;
	}

	/**
	 * Liefert eine Klasse, die die Info \u00fcber die untere Grenze der Zeiteinheit enth\u00e4lt
	 */
	public IntValueProperties getLowInfo(String unitKey) {
		TimeUnit info = TimeUnit.getNewTimeObject(unitKey);
		return info.getLow();
	}

	public TimeUnit getParamTime() {
		return this.fParamTime;
	}

	/**
	 * Return the current value of the timer.
	 * @return Current value of the timer
	 */
	public abstract TimeUnit getPassedTime();


	@Override
	public void read(StorableInput dr) throws IOException {
		this.fParamTime = (TimeUnit) dr.readStorable();
		this.fPassedTime = (TimeUnit) dr.readStorable();
		this.fTimerNameKey = dr.readString();
	}

	/**
	 * Setzt den Timer in den Wartezustand zurueck
	 */
	public void reset() {
		this.fState = WAITING;
	}

	/**
	 * Setzt den NamensKey des Timers
	 */
	public void setNameKey(String nameKey) {
		this.fTimerNameKey = nameKey;
	}

	/**
	 * Exakte Vorgabe (ohne Ungenauigkeit) der Wartezeit
	 */
	public void setParamTime(int high, int low, String unitKey) {
		// Passed time is replaced by a new object in the same unit, so both times keep matching
		// units.
		this.fParamTime = TimeUnit.getNewTimeObject(unitKey);
		this.fPassedTime = TimeUnit.getNewTimeObject(unitKey);
		this.fParamTime.setTime(high, low);
	}

	public void setParamTime(TimeUnit paramTime) {
		this.fParamTime = paramTime;
		this.fPassedTime = TimeUnit.getNewTimeObject(paramTime.getUnitKey());
	}

	/**
	 * Starten der Wartezeit
	 */
	public void start() {
		// Throws IllegalStateException if no interpreter was set through init.
		this.fStartTime = this.getCurrentTime();
		this.fState = RUNNING;
	}

	/**
	 * Das Feld fParamTime wird auf den default-Wert gesetzt
	 */
	public void setParamTimeToDefault() {
		final TimeUnit[] availableTimeUnits = this.getAvailableTimeUnitObjects();
		// The default is the last available unit; with the built-in list that is Seconds.
		this.setParamTime(TimeUnit.getNewTimeObject(availableTimeUnits[availableTimeUnits.length-1].getUnitKey()));
	}

	/**
	 * daten des Timers werden geschrieben
	 */
	@Override
	public void write(StorableOutput dw) {
		dw.writeStorable(this.fParamTime);
		dw.writeStorable(this.fPassedTime);
		// A null name is written as an empty string and reads back as "" rather than null.
		if (this.fTimerNameKey == null) {
			dw.writeString("");
		} else {
			dw.writeString(this.fTimerNameKey);
		}
	}

	/**
	 * Prüft, ob der Timer in eine der availableTimeUnits ohne Verlust an Genauigkeit konvertiert werden kann.
	 */
	public boolean isTimerConvertibleTo(TimeUnit[] availableTimeUnits) {
		boolean timerCompatible = false;

		for (int i = 0; (i < availableTimeUnits.length) && (!timerCompatible); i++) {
			if (this.getParamTime().isNoLossConvertibleTo(availableTimeUnits[i])) {
				timerCompatible = true;
			}
		}

		return timerCompatible;
	}

	/**
	 * Konvertiert den Timer auf eine andere Genauigkeit
	 */
	public void convertTimerTo(TimeUnit[] availableTimeUnits) {
		// The list is replaced even if no unit converts without loss; the parameter time then
		// keeps its old unit.
		this.fAvailableTimeUnits = availableTimeUnits;
		boolean converted = false;

		// The first lossless unit in array order wins, so the array order sets the preference.
		for (int i = 0; (i < availableTimeUnits.length) && (!converted); i++) {
			if (this.getParamTime().isNoLossConvertibleTo(availableTimeUnits[i])) {
				// setParamTime also resets the passed time to the new unit.
				this.setParamTime(this.getParamTime().convertTo(availableTimeUnits[i]));
				converted = true;
			}
		}
	}

	/**
	 * Liefert die Eigenschaften der eingestellten Zeit zusammen mit den verfügbaren Zeiteinheiten.
	 */
	public TimeValueProperties getParamTimeProperties() {
		TimeValueProperties timeValueProperties =
			new TimeValueProperties(
				this.getParamTime(),
				this.getAvailableTimeUnitObjects());

		// we have to execute set timer because we don't want the same instance but the timer we really are
		timeValueProperties.setTimer(this);
		return timeValueProperties;
	}

	public void setParamTimeProperties(TimeValueProperties timeValueProperties) {
		this.setParamTime(timeValueProperties.getCurrentValue());
	}

	// -----------------------------------------------------------------------------------------------
	// ---------------------------------- PROTECTED / PRIVATE ----------------------------------------
	// -----------------------------------------------------------------------------------------------

	/**
	 * Liefer die aktuelle Zeit des Timers
	 */
	protected long getCurrentTime() {
		try {
			return this.fInterpreter.getCurrentSimulationTimerTime();
		} catch (NullPointerException e) {
			throw new IllegalStateException(
				"Im Timer "
					+ this.getName()
					+ " wurde kein Interpreter für getCurrentTime() gesetzt");
		}

	}

	// initialization

	/**
	 * Setzen des Interpreters im Timer, da die aktuelle Zeit aus dem Interpreter genommen wird.
	 */
	public void init(Interpreter interpreter) {
		this.fInterpreter = interpreter;
		this.getParamTime().init(interpreter);
	}


	/**
	 * Frequenz-Bloecke arbeiten mit hochaufloesenden Sekunden.
	 */
	public void updateTimeUnitsForSpecialBlocks(BlockParameter blockParameter) {
		if (blockParameter instanceof FrequencyParameter){
			// Only frequency blocks are converted; other parameters keep their units.
			this.convertTimerTo(new TimeUnit[]{new HighResolutionSeconds()});
		}
	}
}

package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Finds the next on/off switching time for each day of the week
 */
public class CamParameter extends ProtectionParameter {

	static final long serialVersionUID = 7095981018047213888L;
	private int camParameterSerializedDataVersion = 2;

	/**
	 * No switching.
	 */
	public static final int NONE	= 0;
	
	/**
	 * On condition.
	 */
	public static final int ON = 1;

	/**
	 * Off condition.
	 */
	public static final int OFF	= 2;
	
	/**
	 * Stores the time when the on signal should be set
	 */
	protected ClockHours			fOnTime;
	
	/**
	 * Stores the time when the off signal should be set
	 */
	protected ClockHours			fOffTime;
	
	/**
	 * Wahr, wenn Ein-Zeitpunkt vordeaktiviert ist. 
	 *  Aus Versionskompatibilitätsgründen bleibt dieses Attribut bestehen.
	 */
	protected boolean				fOnTimeInactive;
	
	/**
	 * Wahr, wenn Aus-Zeitpunkt vordeaktiviert ist. 
	 * Aus Versionskompatibilitätsgründen bleibt dieses Attribut bestehen.
	 */
	protected boolean				fOffTimeInactive;

	/**
	 * Index of the current mode in fAvailableModes
	 */
	protected int					fCurrentMode;

	/**
	 * Format, in der der Schaltzeitpunkt im ParameterText ausgegeben wird
	 */
	protected DateFormat fDateFormat = DateFormat.getDateTimeInstance(
							DateFormat.FULL, DateFormat.MEDIUM,Language.getLocale() );	
	
	
	/**
	 * Temporäre Variablen, um beim Puls-Modus alle Anfragen nach dem "gleichen"
	 * Zeitpunkt nur einmal auszugeben
	 */
	private transient boolean		fPulseMode; //true, if Parameter is in "Pulse"-mode
	/**
	 * True once a pulse has been issued while the current minute still matches the on time.
	 */
	private transient boolean		fPreState;
	
	/**
	 * List of all possible modes.
	 */
	protected Mode[] fAvailableModes = new Mode[] {
		new ModeMonday(),
		new ModeTuesday(),
		new ModeWednesday(),
		new ModeThursday(),
		new ModeFriday(),
		new ModeSaturday(),
		new ModeSunday(),
		new ModeMondayToFriday(),
		new ModeMondayToSaturday(),
		new ModeMondayToSunday(),
		new ModeSaturdayAndSunday(),
		new ModeUniversal()	};
		
	/**
	 * Additional mode to be displayed to the user.
	 */
	public static final int MODE_UNIVERSAL = 11;

	/**
	 * Creates a new CamParameter for the Storable operations
	 */
	public CamParameter(){
	}
	
	/**
	 * Creates a new CamParameter, initializes the two clockHours
	 */
	public CamParameter(Block parentBlock){
		super(parentBlock);
		fOnTime		= new ClockHours();
		fOnTime.setInactive(true);
		fOffTime	= new ClockHours();
		fOffTime.setInactive(true);
		// A new parameter starts in universal mode with both times inactive, so it switches
		// nothing until a time is activated.
		fCurrentMode = MODE_UNIVERSAL;
	}
	
	/**
	 * @return Alle Modes, die der Benutzer auswählen kann
	 */
	public Mode[] getAvailableModes() {
		return fAvailableModes;
	}	

	/**
	 * Ermittelt die industriellübliche Schreibweise des Parameters.
	 * 
	 * @return parameterText
	 */
	public String calculateCurrentParameterText() {
		// Needs fInterpreter from init. The text shows the simulation clock time, not a switch
		// time.
		return fDateFormat.format(new Date(fInterpreter.getCurrentSimulationClockTime()));
	}
	
	/**
	 * Liefert die Tage des aktuellen Modes.
	 * 
	 * @return the days of the current mode
	 */
	public final int[] getDays() {
		
		// fCurrentMode is an index into fAvailableModes, 0 to 11.
		Mode mode = getAvailableModes()[getMode()];
		return mode.getDays();
	}
	
	/**
	 * Returns the LOGO-specific mode of the current mode.
	 * This method is used by the persistence implementations.
	 */
	public int getLogoMode() {
		return getAvailableModes()[getMode()].getLogoMode();
	}
		
	/**
	 * @return current mode
	 */
	public int getMode() {
		return fCurrentMode;
	}

	/**
	 * @return current mode
	 */
	public Mode getModeObject() {
		return getAvailableModes()[getMode()];
	}

	/**
	 * @return the time to switch the off condition on
	 */
	public ClockHours getOffTime() {
		return fOffTime;
	}

	/**
	 * @return the time to switch the on condition on
	 */
	public ClockHours getOnTime() {
		return fOnTime;
	}

	/**
	 * Panels für ClockDialog. In diesem Fall kein Bedarf für Parametereingabe,
	 * Sonntag-Montag-Information oder Blocknamendefinition, deshalb null.
	 */
	public Vector getPanels(){
		return null;
	}

	/**
	 * @return industriellübliche Schreibweise des Parameters.
	 */
	public String getParameterText() {	
		//Bei Hardware mit "clockOneProtection" wird das Schutzzeichen nicht angezeigt
		boolean oneProtection = getBlock().getWiringDiagram().
										getHardware().supports("clockOneProtection");
		// Requires the block to be in a wiring diagram with hardware.
		String onTime	= ""; //String für On-Zeile
		String offTime	= ""; //String für Off-Zeile
		onTime = getOnTime().getParameterText();
		offTime = getOffTime().getParameterText();
		StringBuffer buffer = new StringBuffer();
		buffer.append( getAvailableModes()[ getMode() ].getAbbreviation() );
		if (!oneProtection) {
			buffer.append( getProtectionSign() );
		}
		buffer.append("\n");
		buffer.append(onTime).append("\n");
		buffer.append(offTime);
		return buffer.toString();
	}

	/**
	 * Liefert für das Cam-Relais 0 (Kein Einschalten), 1 (Einschalten) und
	 * 2 (Ausschalten) zurück.
	 *
	 * @return CamParameter.ON, CamParameter.OFF, oder CamParameter.NONE
	 */
	public int getValue(Calendar currentTime, Calendar lastSwitchTime) {
		int value;
		// Pulse mode ignores lastSwitchTime and never returns OFF.
		if (fPulseMode) {
			value = calculatePulse(currentTime);
		}
		else {
			value = calculateValue(currentTime, lastSwitchTime);
		}
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return value;
	}

	protected int calculateValue(Calendar currentTime, Calendar lastSwitchTime ) {
		int result = NONE;
		// A LOGO mode of 0 never switches.
		if (getLogoMode()!=0) {
			
			// bei Inaktiv-Mode ... nicht auf ON schalten
			if (!getOnTime().isInactive() ) {
				// A switch time counts only if it is not earlier than lastSwitchTime, which is
				// moved forward in place, so the caller's Calendar changes. Off is checked after
				// on against the updated time, so when both qualify OFF wins and lastSwitchTime
				// ends at the off time.
				Calendar onSwitchTime = fAvailableModes[fCurrentMode].getAbsoluteSwitchTime(fOnTime,currentTime);
				if(!onSwitchTime.before(lastSwitchTime)) {
					lastSwitchTime.setTime( onSwitchTime.getTime() );
					result=ON;
				}
			}
			//Hier wird dann gegebenenfalls das Ergebnis überschrieben!
			// bei Inaktiv-Mode ... nicht auf OFF schalten
			if (!getOffTime().isInactive()){
				Calendar offSwitchTime = fAvailableModes[fCurrentMode].getAbsoluteSwitchTime(fOffTime , currentTime);
				if(!offSwitchTime.before(lastSwitchTime)) {
					lastSwitchTime.setTime( offSwitchTime.getTime() );
					result = OFF;
				}
			}
		}
		return result;
	}

	/**
	 * Liefert für das Cam-Relais ein Puls, wenn der Zeitpunkt
	 * erreicht ist.
	 *
	 * @return CamParameter.ON oder CamParameter.NONE
	 */
	protected int calculatePulse(Calendar currentTime) {
		int result = NONE;

		if (getLogoMode()!=0) {
			// The pulse depends only on the on time: the day must be in the mode and the hour and
			// minute must match. fPreState lets only the first call in that minute return ON. With
			// an on time of 07:30, calls at 07:30:00 and 07:30:20 give ON then NONE, and 07:31
			// clears the flag. With a LOGO mode of 0 the flag is left unchanged.
			if(!getOnTime().isInactive() && 
				fAvailableModes[fCurrentMode].contains(currentTime.get(Calendar.DAY_OF_WEEK)) &&
				currentTime.get(Calendar.HOUR_OF_DAY) == fOnTime.getHighValue() &&
				currentTime.get(Calendar.MINUTE)	  == fOnTime.getLowValue() ) {
				//zeige puls an, wenn fpreState falsch war
				if (!fPreState) {
					result = ON;
					fPreState = true;
				}
			}
			else {
				fPreState = false;
			}
		}
		return result;
	}

	/**
	 * Liest die Parameterdaten und Modell-spezifische Attribute.
	 * 
	 * @param dr the interface (StorableInput) from which the data is read
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fOnTime = (ClockHours)dr.readStorable();
		fOffTime = (ClockHours)dr.readStorable();
		
		//Neuen Mode einfügen
		fCurrentMode = dr.readInt();
		// The stored mode object replaces the entry at the read index, restoring its state. The
		// order on time, off time, index, mode must match write().
		fAvailableModes[fCurrentMode] = (Mode)dr.readStorable();
	}
	
	/**
	 * Führt nach der Deserealisierung die Initialisierung des Modells durch.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
		ClassNotFoundException {
		// Objekt normal einlesen
		in.defaultReadObject();
		//Teste, ob dies ein altes Objekt ist, oder ob neu übersetzt werden muss.
		//und deserialisiere dieses
		if (MODE_UNIVERSAL > fAvailableModes.length-1){
			// Older serialized objects lack the universal mode, so one slot is appended and
			// ModeUniversal placed at index 11, e.g. 11 modes become 12.
			Mode[] newAvailableModes = new Mode[fAvailableModes.length+1];
			for (int i = 0;i < fAvailableModes.length;i++){
				newAvailableModes[i] = fAvailableModes[i];
			}
			newAvailableModes[MODE_UNIVERSAL] = new ModeUniversal();
			fAvailableModes = newAvailableModes;
		}
		// Data from before version 2 kept the inactive flags here, so they are copied into the
		// ClockHours objects.
		if (camParameterSerializedDataVersion < 2){
			//Setze altes attribut aktiv
			camParameterSerializedDataVersion = 2;
			fOnTime.setInactive(fOnTimeInactive);
			fOffTime.setInactive(fOffTimeInactive);
		}
	}
	
	/**
	 * Sets the LOGO-specific mode on the universal mode and selects it.
	 */
	public void setLogoMode(int logoMode) {
		((ModeUniversal)getAvailableModes()[MODE_UNIVERSAL]).setLogoMode(logoMode);
		// Selects the universal mode, replacing any day-based selection.
		setMode(MODE_UNIVERSAL);
	}

	/**
	 * Sets the mode of this parameter, that is the day or days which are
	 * used for the switching off and on processes.
	 *
	 * @param mode the new selected mode
	 */
	public void setMode(int mode) {
		fCurrentMode = mode;
	}

	/**
	 * Schreibt die Parameterdaten und Modell-spezifische Attribute.
	 * 
	 * @param dw the interface (StorableOutput) to which the data is stored
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeStorable(fOnTime);
		dw.writeStorable(fOffTime);
		
		dw.writeInt(fCurrentMode);
		// Only the selected mode object is written, after its index.
		dw.writeStorable( getModeObject() );
	}

	/**
	 * Sets the object which represents the time to switch off the clock
	 */
	public void setOffTime(ClockHours newOffTime){
		fOffTime = newOffTime;
	}

	/**
	 * Sets the object which represents the time to switch on the clock
	 */
	public void setOnTime(ClockHours newOnTime) {
		fOnTime = newOnTime;
	}
	
	/**
	 * Benutzerdefinierte Namen werden nicht unterstützt.
	 * @see DE.allevel.ad.logo.model.Parameter#supportsUserDefinedName()
	 */
	public boolean supportsUserDefinedName(){
		return false;
	}
	
	/**
	 * In pulse mode, a pulse is generated only once when the
	 * on switching time is reached
	 * 
	 * @param newMode true, if it is in pulse-mode
	 */
	public void setPulseMode(boolean newMode) {
		fPulseMode	 = newMode;
	}
	
	/**
	 * Interpreter-Initialisierung.
	 * 
	 * @param interpreter Instanz für alle folgenden Operationen
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		// Pulse state is cleared at each interpreter start, so a pulse is possible again.
		fPreState	= false;
	}
	
}

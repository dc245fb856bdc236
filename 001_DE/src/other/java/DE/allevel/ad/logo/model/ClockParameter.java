package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * A clock block made of three cams; it listens to every cam so its own protection follows the
 * cams' protection.
 */
public class ClockParameter extends ProtectionParameter implements ParameterSetListener {

	static final long serialVersionUID = 3399891661912307306L;
    
	/**
	 * The stored version of the serialized data of the ClockParameter.
	 */
	// this field is used for saved documents.
	@SuppressWarnings("unused")
	private int clockSerializedDataVersion = 1;
    
	protected CamParameter[] fCam;
	
	/**
	 * Saves time when a change occurs;
	 */
	protected Calendar fLastSwitchTime;
	
	private boolean fPulse = false;
	
	protected Calendar fCurrentTime;

	public ClockParameter() {
		super();
		fCurrentTime = Calendar.getInstance(Language.getLocale());
		fLastSwitchTime = Calendar.getInstance(Language.getLocale());		
	}

	public ClockParameter(Block b) {
		super(b);

		// Exactly three cams; getParameterText and the getCamN/setCamN accessors index 0 to 2
		// directly.
		CamParameter cp[] = {new CamParameter(b), new CamParameter(b), new CamParameter(b)};
		fCam = cp;
		for (int i = 0; i < getCamCount(); i++) {
			getCam(i).addParameterSetListener(this);
		}

		fCurrentTime = Calendar.getInstance(Language.getLocale());
		fLastSwitchTime = Calendar.getInstance(Language.getLocale());		
		
		fParameter = 6;
		fData = 2;
		fAllocatedTimer = 0;		
	}

	public CamParameter getCam(int index) {
		return fCam[index];
	}

	public final int getCamCount() {
		return fCam.length;
	}

	public String getParameterText() {
		final String CRLF = "\n";
		StringBuffer buffer = new StringBuffer(200);
		boolean oneProtection = getBlock().getWiringDiagram().getHardware().supports("clockOneProtection");
		String cam0 = getCam(0).getParameterText();
		String cam1 = getCam(1).getParameterText();
		String cam2 = getCam(2).getParameterText();

		// The protection sign gets its own first line only on hardware that has one protection for
		// the whole clock.
		if (oneProtection)
			buffer.append(getProtectionSign()).append(CRLF);
		buffer.append(cam0).append(CRLF).append(cam1).append(CRLF).append(cam2);

		//append the pulse parameter
		if (getBlock().getHardware().supports("pulseClock")) {
			buffer.append("\nPulse=").append(fPulse ? "Y" : "N");
		}

		return buffer.toString();
	}

	public boolean getValue() {
		int rw;
		boolean state = false;
		
		// The cams are evaluated against the interpreter's simulated clock, not the wall clock.
		fCurrentTime.setTime(new Date(fInterpreter.getCurrentSimulationClockTime()));
		
		// Cleared on every call, before any cam is asked, so each evaluation starts from the same
		// baseline.
		fLastSwitchTime.set(0,0,0,0,0,0);

		// Cams are evaluated in index order. A result of 1 switches on and 2 switches off; any
		// other value leaves the state as it is. A later cam can override an earlier one.
		for (int i = 0; i < fCam.length; i++) {
			fCam[i].setPulseMode(fPulse);
			rw = fCam[i].getValue(fCurrentTime, fLastSwitchTime);
			//turn on
			if(rw == 1) {
				state = true;
				// In pulse mode the first cam that switches on ends the evaluation, so later cams
				// are not asked this round.
				if (fPulse) { 
					//impuls switch;
					return state;
				}
			}
			//turn off
			if(rw == 2) {
				state = false;
			}
		} 		
		
		return state;
	}

	/**
	 * Interface ParameterSetListener
	 * Called if a cam, or all cams together was changed.
	 * This class is a observer of the cams to update the protection status.
	 */
	public void parameterSet(Parameter parameter, String newValue) {
		// Protection is recomputed before the event fires, so listeners already see the new value.
		setProtection(getCommonProtection());
		fireParameterSetEvent();
	}

	/**
	 * @return a protection status which all cam have which has time values. 
	 */
	public boolean getCommonProtection() {
		// The first cam that has an active on or off time decides; if no cam has one, the result
		// is false.
		boolean protection = false;
		int count = getCamCount();
		for (int i = 0; i < count; i++) {
			CamParameter cam = getCam(i);
			if (cam.getOnTime().isInactive() == false || cam.getOffTime().isInactive() == false) {
				protection = cam.getProtection();
				break;
			}
		}
		//the protection value of all cam which have no time values is ignored;
		return protection;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);

		// A count of zero or less keeps whatever fCam held before.
		int count = dr.readInt();
		if (count > 0) {
			fCam = new CamParameter[count];
			for (int i = 0; i < count; i++) {
				fCam[i] = (CamParameter) dr.readStorable();
			}
		}

		// Cams read from the stream are new objects, so this block must register again as their
		// listener.
		for (int i = 0; i < getCamCount(); i++) {
			getCam(i).addParameterSetListener(this);
		}

		// Read last, matching the write order.
		fPulse = dr.readBoolean();
	}

	/**
	 * Remanence does not serialize its parameter,
	 * we have to restore it here.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
		ClassNotFoundException {
		in.defaultReadObject();
		if (fRemanence != null) {
			fRemanence.setParameter(this);
		}

		// Listeners are attached again so that cam changes still reach parameterSet after
		// deserialization.
		for (int i = 0; i < getCamCount(); i++) {
			getCam(i).addParameterSetListener(this);
		}
	}

	public void write(StorableOutput dw) {
		super.write(dw);

		dw.writeInt(fCam.length);
		for (int i = 0; i < fCam.length; i++) {
			dw.writeStorable(fCam[i]);
		}

		dw.writeBoolean(fPulse);
	}

	/**
	 * Interface BlockParameter
	 * In addition to the baseclass implementation the protection of the cams is compared too.
	 */
	public boolean compareTo(BlockParameter other, DifferenceTableModel differences) {
		boolean result = super.compareTo(other, differences);
		// Cam protections are compared only when both blocks are clock parameters; the loop uses
		// this block's cam count.
		if (getClass() == other.getClass()) {
			int size = getCamCount();
			for (int i = 0; i < size; i++) {
				CamParameter cam1 = getCam(i);
				CamParameter cam2 = ((ClockParameter) other).getCam(i);
				if (cam1.getProtection() != cam2.getProtection()) {
					// The row reads "<block> - Protection Cam<n>" with a 1-based cam number,
					// followed by both protection signs.
					String[] str = {new StringBuffer().append(getBlock().getNumberString()).append(" - ")
							.append(Language.getString("compare.protection", "Protection")).append(" ")
							.append(Language.getString("dialog.parameter.cam", "Cam")).append(i + 1).toString(),
							cam1.getProtectionSign(), cam2.getProtectionSign()};
					Object[] o = {getBlock(), other.getBlock()};
					differences.add(str, o);
					result = false;
				}
			}
		}
		return result;
	}

	//*********************************************************
	// compareTo() and the following methods are needed for showing
	// the differences with text of two clock blocks.
	//
	// compareTo() shows the protection status only.
	// The following methods set and get the values
	// which belong to the input columns.
	//*********************************************************
	public Mode getCam0Mode () {
		return getCam(0).getModeObject();
	}
	public void setCam0Mode (Mode newMode) {
		getCam(0).setLogoMode (newMode.getLogoMode());
	}

	public Mode getCam1Mode () {
		return getCam(1).getModeObject();
	}
	public void setCam1Mode (Mode newMode) {
		getCam(1).setLogoMode (newMode.getLogoMode());
	}
	
	public Mode getCam2Mode () {
		return getCam(2).getModeObject();
	}
	public void setCam2Mode (Mode newMode) {
		getCam(2).setLogoMode (newMode.getLogoMode());
	}
	
	public ClockHours getCam0On () {
		return getCam(0).getOnTime();
	}
	public void setCam0On (ClockHours newClockHours) {
		getCam(0).setOnTime (newClockHours);
	}

	public ClockHours getCam1On () {
		return getCam(1).getOnTime();
	}
	public void setCam1On (ClockHours newClockHours) {
		getCam(1).setOnTime (newClockHours);
	}

	public ClockHours getCam2On () {
		return getCam(2).getOnTime();
	}
	public void setCam2On (ClockHours newClockHours) {
		getCam(2).setOnTime (newClockHours);
	}

	public ClockHours getCam0Off () {
		return getCam(0).getOffTime();
	}
	public void setCam0Off (ClockHours newClockHours) {
		getCam(0).setOffTime (newClockHours);
	}

	public ClockHours getCam1Off () {
		return getCam(1).getOffTime();
	}
	public void setCam1Off (ClockHours newClockHours) {
		getCam(1).setOffTime (newClockHours);
	}

	public ClockHours getCam2Off () {
		return getCam(2).getOffTime();
	}
	public void setCam2Off (ClockHours newClockHours) {
		getCam(2).setOffTime (newClockHours);
	}
	//end section of methods needed for compareTo();
	//*********************************************************

	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		for (int i = 0; i < getCamCount(); i++) {
			getCam(i).init(interpreter, forceReset);
		}
	}

	/**
	 * Returns the pulse flag.
	 */
	public boolean getPulse() {
		return fPulse;
	}

	/**
	 * Sets the pulse flag.
	 */
	public void setPulse(boolean pulse) {
		fPulse = pulse;
	}


}

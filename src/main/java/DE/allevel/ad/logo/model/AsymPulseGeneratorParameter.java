/*
 * Parameter model of the asymmetric pulse generator. While enable is on, it alternates between a
 * phase timed by the H timer and a phase timed by the L timer. The output is !ax during the first
 * phase and ax during the second. Turning enable off returns the generator to READY and resets the
 * current timer. It also reports hardware that cannot handle different time units for the two
 * phases, and upgrades version 1 serialized data.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
	@product		LOGO Soft Confort
	@component	Model
	@summary
		Parametermodell des asymmetrischen Pulsgebers
*/

public class AsymPulseGeneratorParameter extends Time2ProtectionParameter {
	static final long serialVersionUID = 0;
	private int asymPulseGeneratorSerializedDataVersion = 2;
	private static final int READY = 0;
	private static final int ACTIVE_1 = 1;
	private static final int ACTIVE_2 = 2;

	//alten Klassenvariablen für Serialisierung
	private TimeUnit fImpulseLength;
	private TimeUnit fPauseLength;

	/**  *	Standardkonstruktor zum serialisieren*/
	public AsymPulseGeneratorParameter() {}

	/**
	*	Standardkonstruktor
	*/
	public AsymPulseGeneratorParameter(Block owner) {
		// The generator starts in READY, and the timer name keys are assigned at construction.
		super(owner);
		fParameter = 3;
		fData = 1;
		fAllocatedTimer = 1;
		fState = READY;
		setParameterNameKeys();
	}
	/**
	 * The three ifs are sequential, not else-if, so a phase change is handled within the same
	 * call. From READY the H timer starts, the call falls into the ACTIVE_1 check and returns !ax.
	 * When H finishes, L starts, the call falls into ACTIVE_2 and returns ax if L has not yet
	 * finished.
	 */
	public boolean calculateValue(boolean enable, boolean ax) {
		boolean result = false;
		if (!enable) {
			fState = READY;
			getCurrentTimer().reset();
		} else {
			// setAusgang == UND_EN
			if (fState == READY) {
				setCurrentTimer(getHTimer());
				getCurrentTimer().start();
				fState = ACTIVE_1;
			}
			if (fState == ACTIVE_1) {
				if (getCurrentTimer().isFinished()) {
					setCurrentTimer(getLTimer());
					getCurrentTimer().start();
					fState = ACTIVE_2;
				} else {
					result = !ax;
				}
			}
			if (fState == ACTIVE_2) {
				if (getCurrentTimer().isFinished()) {
					setCurrentTimer(getHTimer());
					getCurrentTimer().start();
					fState = ACTIVE_1;
					result = !ax;
				} else {
					result = ax;
				}
			}
		}
		return result;
	}

	/**
	*	Sind Einschalt- und Ausschaltzeit in unterschiedlicher Zeiteinheit
	*	angegeben? Ist also eine neue Hardware notwendig.
	*/
	public final boolean isTimeUnitDifferent() {
		// Returns true when the unit abbreviations of the H and L timer times differ.
		return getHTimer().getParamTime().getUnitAbbreviation() == getLTimer().getParamTime().getUnitAbbreviation() ? false : true;
	}

	public boolean isAvailable(Hardware hw, List errorList) {
		boolean result = super.isAvailable(hw, errorList);
		// wenn mehrere Zeiteinheiten, Prüfen ob Hardware sie unterstützt
		if (isTimeUnitDifferent() && 
			!hw.supports("asymPulseWithDifferentTimeUnits")) {
				errorList.add(new ErrorInfo(
					getBlock(),  "error.convert.differentTimeUnits", hw));
				// Any combination with false yields false, so the block is reported unavailable.
				result &= false;
		}
		return result;
	}

	/**
	 * Version 1 streams held the times in fImpulseLength and fPauseLength. These are copied into
	 * the timers, the name keys are set and the version is raised to 2.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (asymPulseGeneratorSerializedDataVersion == 1) {
			setParameterNameKeys();
			asymPulseGeneratorSerializedDataVersion = 2;
			fHTimer.setParamTime(fImpulseLength);
			fLTimer.setParamTime(fPauseLength);
		}
	}

	protected void setParameterNameKeys() {
		getHTimer().setNameKey("dialog.parameter.asymPulseGenerator.impulseLength");
		getLTimer().setNameKey("dialog.parameter.asymPulseGenerator.impulsePause");
	}

	/**
	 * Returns the superclass text unchanged.
	 */
	public String calculateCurrentParameterText() {
		StringBuffer result = new StringBuffer(super.calculateCurrentParameterText());
		return result.toString();
	}
}

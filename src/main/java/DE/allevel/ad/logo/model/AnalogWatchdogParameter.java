/*
 * Watches an analog input. When enable is first seen true, the amplified input is captured as the
 * reference Aen. While enable stays true, the output is true whenever the input leaves the window
 * from Aen minus the second delta to Aen plus the first delta; dropping enable clears Aen and
 * waits again. Both deltas are AnalogOrBlockReference objects, created lazily and seeded from the
 * stored single delta fDelta; saving rewrites fDelta when they match. init resets the state unless
 * remanence is available and switched on, and isAvailable checks the settings against hardware
 * features.
 */
package DE.allevel.ad.logo.model;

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
 * This Block can be connected to an Analog Block.
 */
public class AnalogWatchdogParameter extends Analog {

	static final long serialVersionUID = -7083901590768998402L;
    /**
     * Serialization data version.
     */
	private int blockSerializedDataVersion = 2;
	/**
	 * Upper limit passed when each delta is read in calculateValue.
	 */
	private static final int MAX_DELTA = 20000;
	private static final int MIN_DELTA = 0;
	private transient AnalogValueProperties fAenProperties;

	private static final int WAIT_EN = 0; // Wait for Enable.
	private static final int COMPARE = 1; // compare input with Aen. 

	/**
	 * Single delta kept for storage; it seeds both delta references when they are created and is
	 * rewritten from them on save when they are equal.
	 */
	private int fDelta;
	private transient AnalogValueProperties fDeltaProperties;
	private transient AnalogValueProperties fDeltaProperties01;
	private transient AnalogValueProperties fDeltaProperties02;
	private AnalogOrBlockReference fDelta01Refer;
	private AnalogOrBlockReference fDelta02Refer;
	
	/**
	 * Captured reference value. It is transient, so Java serialization does not keep it, and init
	 * sets it back to 0 unless remanence keeps it.
	 */
	private transient int fAen;

	/** 
	 * Creates a block-parameter without a block.
	 */
	public AnalogWatchdogParameter(){
		
	}
	
	/**
	 * Creates a fully initialized block-parameter.
	 * @param connectable Block 
	 */
	public AnalogWatchdogParameter(Block connectable) {
		super(connectable);
	}

	/**
	 * @param block
	 */
	public void updateRemanenceAvailable(Block block) {
		// A null block leaves the flag unchanged; a block without hardware gets no remanence.
		if (block != null){
			Hardware hardware = block.getHardware();
			if (hardware != null){
				if (hardware.supports("analogWatchdogWithRetentivity")) {
					setRemanenceAvailable(true);
				} else {
					setRemanenceAvailable(false);
				}
			} else {
				setRemanenceAvailable(false);
			}
		}
	}

	/**
	 * @return DeltaProperties
	 */
	public AnalogValueProperties getDeltaProperties() {
		// Built once; later calls refresh it with the current delta, decimal place and
		// zero-suppression setting.
		if (fDeltaProperties == null) {
			fDeltaProperties = new AnalogValueProperties(MIN_TRIGGER, MAX_TRIGGER, 1,
					getDelta(), getDecimalPlace(),
					isAnalogValueDecimalPlacesAvailable(),
					"error.dialog.invalidValue", "Invalid value");
			return fDeltaProperties;
		} else {
			fDeltaProperties.setCurrentValue(getDelta());
			fDeltaProperties.setDecimalPlace(getDecimalPlace());
			fDeltaProperties.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
			return fDeltaProperties;
		}
	}
	
	/**
	 * @return value for first delta
	 */
	public AnalogOrBlockReference getDeltaTrigger01() {
		// Created on first use with its value seeded from fDelta, so a stored single delta fills
		// both thresholds; the decimal place is refreshed on every call.
		if (fDelta01Refer == null) {
			fDelta01Refer = new AnalogOrBlockReference(this);
			fDeltaProperties01 = new AnalogValueProperties(0, MAX_TRIGGER, 1,
					0, 0, "error.dialog.invalidValue", "Invalid value");
			fDeltaProperties01.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
			fDelta01Refer.setAnalogValueProperties(fDeltaProperties01);
			fDelta01Refer.setIntValue(fDelta);
		}
		fDelta01Refer.setDecimalPlace(getDecimalPlace());
		return fDelta01Refer;
	}
	
	public void setDeltaTrigger01(AnalogOrBlockReference value) {
		getDeltaTrigger01().setValue(value);
	}
	
	/**
	 * @return value for second delta
	 */
	public AnalogOrBlockReference getDeltaTrigger02() {
		if (fDelta02Refer == null) {
			fDelta02Refer = new AnalogOrBlockReference(this);
			fDeltaProperties02 = new AnalogValueProperties(0, MAX_TRIGGER, 1,
					0, 0, "error.dialog.invalidValue", "Invalid value");
			fDeltaProperties02.setSuppressLeadingZeroes(isAnalogValueDecimalPlacesAvailable());
			fDelta02Refer.setAnalogValueProperties(fDeltaProperties02);
			fDelta02Refer.setIntValue(fDelta);
		}
		fDelta02Refer.setDecimalPlace(getDecimalPlace());
		return fDelta02Refer;
	}
	
	public void setDeltaTrigger02(AnalogOrBlockReference value) {
		getDeltaTrigger02().setValue(value);
	}
	
	/**
	 * @param properties
	 */
	public void setDeltaProperties(AnalogValueProperties properties) {
		// Both thresholds take the absolute value, so an entered -50 sets each delta to 50.
		getDeltaTrigger01().setIntValue(Math.abs(properties.getCurrentValue()));
		getDeltaTrigger02().setIntValue(Math.abs(properties.getCurrentValue()));
	}
	
	public AnalogValueProperties getDeltaProperties01() {
		return getDeltaTrigger01().getAnalogValueProperties();
	}
	
	/**
	 * @param properties
	 */
	public void setDeltaProperties01(AnalogValueProperties properties) {
		getDeltaTrigger01().setAnalogValueProperties(properties);
	}
	
	public AnalogValueProperties getDeltaProperties02() {
		return getDeltaTrigger02().getAnalogValueProperties();
	}
	
	/**
	 * @param properties
	 */
	public void setDeltaProperties02(AnalogValueProperties properties) {
		getDeltaTrigger02().setAnalogValueProperties(properties);
	}

	public int getDelta() {
		// A first threshold that refers to a block has no fixed value here, so 0 is reported.
		if (getDeltaTrigger01().isReference()) {
			return 0;
		}
		return getDeltaTrigger01().getValue();
	}
	
	public int getDelta01() {
		return getDeltaTrigger01().getValue();
	}

	public int getDelta02() {
		return getDeltaTrigger02().getValue();
	}
	
	/**
	 * @param dw
	 */
	public void write(StorableOutput dw) {
		super.write(dw);
		/**
		 * If both deltas are the same write the delta value.
		 */
		if (getDeltaTrigger01().getValue() == getDeltaTrigger02().getValue()) {
			// fDelta is updated only when both thresholds agree; otherwise its previous value is
			// written.
			fDelta = getDeltaTrigger01().getValue();
		}
		dw.writeInt(fDelta);
		dw.writeStorable(fDelta01Refer);
		dw.writeStorable(fDelta02Refer);
		}

	/**
	 * @param dr
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		// Reads in the order write uses: fDelta, then the first reference, then the second.
		fDelta = dr.readInt();
		fDelta01Refer = (AnalogOrBlockReference) dr.readStorable();
		fDelta02Refer = (AnalogOrBlockReference) dr.readStorable();
	}

	/**
	 * @param delta
	 */
	public void setDelta(int delta) {
		getDeltaTrigger01().setIntValue(Math.abs(delta));
	    getDeltaTrigger02().setIntValue(Math.abs(delta));
	}
	
	/**
	 * @param delta
	 */
	public void setDelta01(int delta) {
		// Unlike setDelta, the value is stored as given, without taking its absolute value.
		getDeltaTrigger01().setIntValue(delta);
	}
	
	/**
	 * @param value
	 */
	public void setDelta01(IntegerOrBlockReference value) {
		getDeltaTrigger01().setValue(value);
	}
	
	/**
	 * @param delta
	 */
	public void setDelta02(int delta) {
		getDeltaTrigger02().setIntValue(delta);
	}
	
	/**
	 * @param value
	 */
	public void setDelta02(IntegerOrBlockReference value) {
		getDeltaTrigger02().setValue(value);
	}

	/**
	 * @return String
	 */
	protected String calculateCurrentParameterText() {
		// First line is the amplified input padded with spaces to six characters; second line is
		// Aen.
		return Util.addTrailingSpaces(Integer.toString(fAmplifiedX), 6) + "\n"
				+ Integer.toString(fAen);
	}

	/**
	 * Retrieves the current value from the analog block.
	 * @param enable Input
	 * @param ax Input
	 * @return true: analog value is not in range delta, false:analog value is
	 *         in range delta
	 */
	public boolean getValue(boolean enable, double ax) {
		// The display text is built after the calculation, so it shows the Aen just captured or
		// cleared.
		boolean result = calculateValue(enable, ax);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return result;
	}

	/**
	 * Retrieves the current value from the analog block.
	 * @param enable Input
	 * @param ax Input
	 * @return true: analog value is not in range delta; else false
	 */
	private boolean calculateValue(boolean enable, double ax) {
		fXInput = ax;
		// The input is truncated to int before amplification.
		fAmplifiedX = getMeasurement().getAmplifiedValue((int) ax);
		// The bounds use the Aen from before this cycle, with each delta read within 0 and
		// MAX_DELTA. Example: Aen 500, first delta 50 and second delta 30 give the window
		// 470..550. An input of 560 makes the result true, while 470 or 550 keep it false.
		int bottom = fAen - getDeltaTrigger02().getValue(0, MAX_DELTA);
		int top = fAen + getDeltaTrigger01().getValue(0, MAX_DELTA);
		boolean result = false;
		switch (fState) {
			case WAIT_EN :
				if (enable) {
					// The cycle that captures Aen returns false.
					fAen = fAmplifiedX;
					fState = COMPARE;
				}
				break;
			case COMPARE :
				if (enable) {
					if (bottom <= fAmplifiedX && fAmplifiedX <= top) {
						break;
					}
					result = true;
					break;
				}
				// Enable dropped: Aen is cleared and the output stays false until enable returns
				// and a new reference is captured.
				fAen = 0;
				fState = WAIT_EN;
				break;
		}
		return result;
	}

	/**
	 * Initializes the state.
	 * @param simulator Interpreter
	 * @param isInitRun boolean
	 */
	public void init(Interpreter simulator, boolean isInitRun) {
		super.init(simulator, isInitRun);
		// Check whether we are set up for remanence.
		if (getRemanenceAvailable()) {
			// With remanence available, state and Aen are kept only when remanence is switched on
			// and this is not the init run.
			if (!getRemanenceObject().getRemanence() || isInitRun) {
				fAen = 0;
				fState = WAIT_EN;
			}
		} else {
			// no remanence supported
			fAen = 0;
			fState = WAIT_EN;
		}
	}

	/**
	 * Returns the list of properties from the AnalogWatchdogParameter.
	 * 
	 * @return String
	 */
	public String getParameterText() {
		StringBuffer result = new StringBuffer();
		// Produces five lines: both thresholds (the protection sign follows the first), gain,
		// measurement offset and decimal place.
		result
			.append("Threshold 1=")
			.append(getDeltaTrigger01().getParameterText())
			.append(getProtectionSign())
			.append("\n")
			.append("Threshold 2=")
			.append(getDeltaTrigger02().getParameterText())
			.append("\n")
			.append("Gain=")
			.append(getGainString())
			.append("\n")
			.append("Offset=")
			.append(fMeasurement.getOffset())
			.append("\n")
			.append("Point=")
			.append(getDecimalPlace());
		return result.toString();
	}

	/**
	 * @return AnalogValueProperties
	 */
	public AnalogValueProperties getAenProperties() {
	    // Rebuilt on every call, bounded by the measurement's minimum and maximum measured values
	    // truncated to int, with Aen as current value.
	    fAenProperties = new AnalogValueProperties(
				(int) fMeasurement.getMinMeasuredValue(),
				(int) fMeasurement.getMaxMeasuredValue(),
				1,0,0,
				isAnalogValueDecimalPlacesAvailable(),
				"error.dialog.invalidValue","Invalid value");
		fAenProperties.setCurrentValue(fAen);
		fAenProperties.setDecimalPlace(getDecimalPlace());
		return fAenProperties;
	}
	
	/**
	 * If both deltas are the same the delta value is serialized.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		// Same fDelta update as in write, done before default serialization so the stored field
		// matches equal thresholds.
		if (getDeltaTrigger01().getValue() == getDeltaTrigger02().getValue()) {
			fDelta = getDeltaTrigger01().getValue();
		}
		s.defaultWriteObject();
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.Analog#isAvailable(DE.allevel.ad.logo.model.Hardware, java.util.List)
	 */
	public boolean isAvailable(Hardware hardware, List errorList) {
		// Each failing check adds an entry to errorList; the remanence check returns at once, the
		// others only clear the result.
		boolean result = super.isAvailable(hardware, errorList);
		if ((getDeltaTrigger01().isReference() || getDeltaTrigger02().isReference()) &&
			!hardware.supports("AnalogWatchdog_ref")) {
				errorList.add(
				    new ErrorInfo(this,
							Language.getString("error.hardware.referenceNotSupported", "The reference is not supported by the device %.", hardware.getLocalizedPath() + hardware.getLocalizedName()),
							hardware)
					);
			result &= false;
		}
		// Different thresholds need hardware support for two deltas.
		if ((getDeltaTrigger01().getValue() != getDeltaTrigger02().getValue()) && !hardware.supports("analogWatchdogWithTwoDelta")) {
			errorList.add(new ErrorInfo(this, "error.convert.analogWatchdog.delta", hardware));
			result = false;
		}
		if (getRemanenceAvailable() && !hardware.supports("analogWatchdogWithRetentivity") && getRemanenceObject().getRemanence()) {
			errorList.add(new ErrorInfo(this, "error.convert.rem", hardware));
			return false;
		}
		return result;
	}
}

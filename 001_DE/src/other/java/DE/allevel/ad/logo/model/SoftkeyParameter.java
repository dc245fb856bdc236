/*
 * Simulates a softkey that acts either as a switch or as a momentary button. fSwitchState is the
 * user-set state that is stored and shown in the text. The transient simulationSwitchState is what
 * calculateValue reads; init seeds it from fSwitchState unless remanence keeps it, and it can be
 * edited through SwitchState wrappers. calculateValue turns that state into an output gated by the
 * enable input, and uses a cycle counter to time momentary pulses. When remanence is on, the data
 * size is counted as REM instead of RAM.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

public class SoftkeyParameter extends ProtectionParameter {
	static final long serialVersionUID = -3138876231402046122L;

    // Instances of this class wrap the state of the SoftkeyParameter.
    // This class is used for property editing..
    public static class SwitchState {
    	private boolean fState;
    	
    	public SwitchState(boolean state) {
    		fState = state;
    	}
    	
    	public boolean getState() {
    		return fState;
    	}
    	
    	public void setState(boolean state) {
    		fState = state;
    	}
    	
    	public String toString() {
    		return fState ? "On " : "Off";
    	}
    }

    
	
	
	private int blockSerializedDataVersion=1;
	
	public final static boolean SWITCH = true;
	public final static boolean MOMENTARY = false;
	private final static boolean OFF = false; 
	private final static boolean ON = true; 
	
	// switch or momentary (taster)
	private boolean fMode = true;
	
	// switch state set by user
	private boolean fSwitchState;
	
	/** The switch-state, true: on, false: off, 
	 * This is not remanent.
	 */
	private transient boolean simulationSwitchState;
	
	
	/**
	 * The number of calculateValue calls for which a momentary press holds the output high.
	 */
	private int fParCycle = 1;
	
	private transient int fCycle = 0;
	

	public SoftkeyParameter(){
		super();
	}

	public SoftkeyParameter(Block block) {
		super(block);
		fParameter = 1;
		fData = 1;
		fAllocatedTimer=0;
	}

	public boolean calculateValue(boolean en) {
		
		// Momentary with fParCycle 1: a true state sets fCycle to 1 and clears itself, the output
		// is true, and fCycle drops to 0, so the next call returns false. Switch: while on, fCycle
		// is refreshed on each call and never decremented.
		boolean fSwitchStateOld = this.simulationSwitchState;
		
		if (this.simulationSwitchState) {
			fCycle = fParCycle;
			 if (!fMode) this.simulationSwitchState = false;		// Momentary
		} else {
			if (fMode) fCycle = 0;									// Switch
		}
				
		boolean result = false;
		if (en && (fCycle > 0)) {
			result = true;
		}
		// The counter is decremented after the output is decided, and even when en is false, so
		// disabled cycles still use up the pulse.
		if (!fMode && (fCycle > 0)) fCycle--;
		
		// A consumed momentary press changes the state, and the event tells listeners to refresh.
		if (fSwitchStateOld != this.simulationSwitchState) {
			this.fireParameterUpdateEvent();
		}
		
		return result;
	}

	 /** getAllocatedRAM and getAllocatedREM: 
	  * a remanent softkey occupies REM instead of RAM.
	  */
	 public int getAllocatedRAM() {
	 	if (getRemanenceAvailable() && getRemanenceObject().getRemanence()) return 0;
	 	return fData;
	 }
	 
	 public int getAllocatedREM() {
		 	if (getRemanenceAvailable() && getRemanenceObject().getRemanence()) return fData;
		 	return 0;
	 }
	 
	 public String calculateCurrentParameterText() {
		return simulationSwitchState ? "On ": "Off";
	 }
	
	public String getParameterText() {		
		StringBuffer str = new StringBuffer(super.getParameterText());
		str.append("\n").append(this.isSwitch() ? "Switch" : "Momentary");
		if (this.isSwitch()) {
			str.append("=").append( this.isOn() ? "on" : "off");
		}
		// The hardware is reached through the block and its wiring diagram; "softkeyProtection"
		// support decides whether the protection sign is appended.
		if (this.getBlock().getWiringDiagram().getHardware().supports("softkeyProtection")) {
			str.append(getProtectionSign());	
		}
		return str.toString();
	}
	
	public boolean isAvailable(Hardware hardware, List errorList) {
		boolean result = super.isAvailable(hardware, errorList);
		boolean supProtection = hardware.supports("softkeyProtection");
		// A protected softkey fails the check, with an error entry, on hardware that lacks
		// "softkeyProtection".
		if (getProtection() && !supProtection) {
			errorList.add(new ErrorInfo(this, "error.convert.protection", hardware));
			result = false;
		}
		return result;
	}
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
			
		// The simulation state and counter are kept across init only when remanence is available,
		// switched on, and no reset is forced.
		if ((!getRemanenceAvailable()) || (!getRemanenceObject().getRemanence()) || forceReset) {
			this.simulationSwitchState = fSwitchState;
			this.fCycle = 0;
		}
	}

	public boolean isOn() {
		return fSwitchState;
	}
	
	public boolean isSwitch() {
		return fMode;
	}
	
	public boolean getSwitchState() {
		return this.fSwitchState;
	}
	
	/**
	 * After the base data, the fields are read as mode, switch state and cycle count, matching
	 * write.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fMode = dr.readBoolean();
		fSwitchState = dr.readBoolean();
		fParCycle = dr.readInt();
	}
		
	public void setMode (boolean newMode){
		fMode = newMode;
	}

	public void setParCycle (int cyle){
		fParCycle = cyle;
	}


	public void setSwitchState(boolean newSwitchState) {
		this.fSwitchState = newSwitchState;
	}
	
	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeBoolean(fMode);
		dw.writeBoolean(fSwitchState);
		dw.writeInt(fParCycle);
	}
	
	public int getParCycle() {return fParCycle;}

	/**
	 * A new wrapper is returned on each call. Edits to it take effect only when it is passed back
	 * to setSimulationSwitchState.
	 */
	public SwitchState getSimulationSwitchState() {
		return new SwitchState(this.simulationSwitchState);
	}

	public void setSimulationSwitchState(SwitchState state) {
		this.simulationSwitchState = state.getState();
	}
}

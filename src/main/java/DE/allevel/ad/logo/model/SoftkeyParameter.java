/*
 * Models a soft key parameter that runs either as a latching switch or as a momentary push button.
 * The configured state, mode and pulse length are persisted by write and read, while the simulated
 * state and the remaining cycle count are transient. init copies the configured state into the
 * simulated one, and calculateValue then derives the output once per call from that simulated
 * state. Memory accounting puts the single data unit either in RAM or in remanent memory.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.io.IOException;
import java.util.List;

public class SoftkeyParameter extends ProtectionParameter {
	static final long serialVersionUID = -3138876231402046122L;

	public static class SwitchState {

		private boolean fState;

		public SwitchState(boolean state) {
			this.fState = state;
		}

		public boolean getState() {
			return this.fState;
		}

		public void setState(boolean state) {
			this.fState = state;
		}

		public String toString() {
			return (this.fState) ? "On " : "Off";
		}
	}

	private int blockSerializedDataVersion = 1;

	public static final boolean SWITCH = true;
	public static final boolean MOMENTARY = false;

	private static final boolean OFF = false;
	private static final boolean ON = true;

	private boolean fMode = SWITCH;
	private boolean fSwitchState;
	/**
	 * Runtime state toggled during simulation; init sets it from fSwitchState, and it is not
	 * persisted.
	 */
	private transient boolean simulationSwitchState;

	private int fParCycle = 1;
	/**
	 * Calls left in the current momentary pulse; fParCycle sets its starting length.
	 */
	private transient int fCycle = 0;

	public SoftkeyParameter() {
	}

	public SoftkeyParameter(Block newBlock) {
		super(newBlock);
		this.fParameter = 1;
		this.fData = 1;
		this.fAllocatedTimer = 0;
	}

	@Override
	public boolean calculateValue(boolean en) {
		boolean oldSwitchState = this.simulationSwitchState;
		if (this.simulationSwitchState) {
			this.fCycle = this.fParCycle;
			if (fMode == MOMENTARY) {
				this.simulationSwitchState = OFF;
			}
		} else if (fMode == SWITCH) {
			this.fCycle = 0;
		}
		boolean result = false;
		if (en && this.fCycle > 0) {
			result = true;
		}
		if (fMode == MOMENTARY && this.fCycle > 0)
			this.fCycle -= 1;

		if (oldSwitchState != simulationSwitchState) {
			fireParameterUpdateEvent();
		}
		return result;
	}

	@Override
	public int getAllocatedRAM() {
		if (this.getRemanenceAvailable() && this.getRemanenceObject().getRemanence()) {
			return 0;
		} else {
			return this.fData;
		}
	}

	@Override
	public int getAllocatedREM() {
		if (this.getRemanenceAvailable() && this.getRemanenceObject().getRemanence()) {
			return this.fData;
		} else {
			return 0;
		}
	}

	@Override
	public String calculateCurrentParameterText() {

		return (this.simulationSwitchState) ? "On " : "Off";
	}

	@Override
	public String getParameterText() {
		StringBuffer text = new StringBuffer(super.getParameterText());
		text.append("\n").append(this.isSwitch() ? "Switch" : "Momentary");
		if (this.isSwitch()) {
			text.append("=").append(this.isOn() ? "on" : "off");
		}

		if (getBlock().getWiringDiagram().getHardware().supports("softkeyProtection")) {
			text.append(getProtectionSign());
		}

		return text.toString();
	}

	@Override
	public boolean isAvailable(Hardware hardware, List errorList) {
		boolean result = super.isAvailable(hardware, errorList);

		boolean supProtection = hardware.supports("softkeyProtection");
		if (this.getProtection() && !supProtection) {
			errorList.add(new ErrorInfo(this, "error.convert.protection", hardware));
			result = false;
		}
		return result;
	}

	@Override
	public void init(Interpreter inter, boolean forceReset) {
		super.init(inter, forceReset);
		if (!this.getRemanenceAvailable() || !this.getRemanenceObject().getRemanence() || forceReset) {
			this.simulationSwitchState = this.fSwitchState;
			this.fCycle = 0;
		}
	}

	public boolean isOn() {
		return this.fSwitchState;
	}

	public boolean isSwitch() {
		return fMode;
	}

	public Boolean getSwitchState() {
		return Boolean.valueOf(this.fSwitchState);
	}

	@Override
	public void read(StorableInput dr) throws IOException {
		super.read(dr);

		this.fMode = dr.readBoolean();
		this.fSwitchState = dr.readBoolean();
		this.fParCycle = dr.readInt();
	}

	public void setMode(boolean newMode) {
		fMode = newMode;
	}

	public void setParCycle(int cyle) {
		this.fParCycle = cyle;
	}

	public void setSwitchState(Boolean newSwitchState) {
		this.fSwitchState = newSwitchState.booleanValue();
	}

	@Override
	public void write(StorableOutput dw) {
		super.write(dw);

		dw.writeBoolean(fMode);
		dw.writeBoolean(this.fSwitchState);
		dw.writeInt(this.fParCycle);
	}

	public int getParCycle() {
		return this.fParCycle;
	}

	public SwitchState getSimulationSwitchState() {
		return new SwitchState(this.simulationSwitchState);
	}

	public void setSimulationSwitchState(SwitchState state) {
		this.simulationSwitchState = state.getState();
	}
}

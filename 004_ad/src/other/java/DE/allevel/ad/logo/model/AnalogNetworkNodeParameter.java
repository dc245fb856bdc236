package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Util;

public class AnalogNetworkNodeParameter extends NetworkNodeParameter {
	
	
	private static final long serialVersionUID = -5635055583208302255L;
	private transient double fOutput;

	public AnalogNetworkNodeParameter() {
		
	}
	
	public AnalogNetworkNodeParameter(Block block) {
		super(block);
	}
	
	/**
	 * Return the analog VM value at the VM address of this block
	 */
	public double calculateAnalogValue() {
		// Before init there is no interpreter, so the value is 0.
		if (fInterpreter == null) return 0;
		// A remote node returns the value last passed to setAnalogOutput instead of reading the
		// VM.
		if (isForRemoteDevice()) return fOutput;
		int vmValue = fInterpreter.readVM(2, getVMAddress());
		// The word is read as signed 16 bits, so 65535 becomes -1.
		int value = (short) Util.toSignedValue(Long.valueOf(vmValue), 16);
		return value;
	}

	/**
	 * Return the text representation of the addressed variable in this block.
	 */
	public String getLocalVMText() {
		return "VW"+getVMAddress();
	}

	public void setDigitalOutput(boolean digitalOutput) {
		// An analog node never accepts a digital output, so this always throws.
		throw new IllegalAccessError();
	}
	
	public void setAnalogOutput(double fOutput) {
		this.fOutput = fOutput;
	}
	
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		fOutput = 0;
	}


}

/*
 * Analog node parameter that yields a signed 16-bit word, either read from the interpreter's VM
 * for local blocks or taken from the last pushed value for remote devices.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Util;

public class AnalogNetworkNodeParameter extends NetworkNodeParameter {
	
	private static final long serialVersionUID = -5635055583208302255L;
	transient private double fOutput;

	public AnalogNetworkNodeParameter () {	}

	public AnalogNetworkNodeParameter (Block b) {	super(b); }

	public double calculateAnalogValue() {
		if (fInterpreter == null) {
			return 0;
		}
		// Remote values come from setAnalogOutput rather than the VM, and init resets them to 0.
		if (isForRemoteDevice()) {
			return fOutput;
		}
		
		int address = getVMAddress() ;
		address = Global.getVmAddressByRange(getBlockType(), address);
		
		int vmValue = fInterpreter.readVM(2, address);		
		// The short cast keeps the result within -32768..32767, so a raw word of 65535 yields -1.
		int value = (short) Util.toSignedValue(Integer.valueOf(vmValue).longValue(), 16);
		
		return value;
	}

	@Override
	public String getLocalVMText() {
		String vmName = "V";
		
		int blockType = getBlockType();
		
		if (blockType != 0)
			vmName = Global.getBlockTypeName(blockType);
		
		return  vmName + "W" + getVMAddress();
	}

	@Override
	public void setDigitalOutput(boolean fOutput) {
		// An analog node has no digital output, so this always throws.
		throw new IllegalAccessError();
	}

	@Override
	public void setAnalogOutput(double fOutput) {
		this.fOutput = fOutput;
	}

	@Override
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);
		fOutput = 0;
	}
}

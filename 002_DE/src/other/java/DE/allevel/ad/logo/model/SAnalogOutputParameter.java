/*
 * Holds the settings of an analog output parameter whose VM flag follows the hardware: the
 * no-argument constructor always targets the VM, while the block constructor does so only for
 * Logo8 hardware.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.hardware.Logo8;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SAnalogOutputParameter extends SOutputParameter {

	private static final long serialVersionUID = 968058736168857555L;

	public SAnalogOutputParameter() {
		super();
		setForVM(true);
	}

	public SAnalogOutputParameter(Block block) {
		super(block);
		if (block.getHardware() instanceof Logo8) {
			setForVM(true);
		} else {
			setForVM(false);
		}
	}

	public String getLocalVMText() {
		return "VW" + getVMAddress();
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		// Slave stays selected if it already was, and is also chosen when the parameter targets
		// neither the VM nor a remote device; only then is block type 13 applied.
		boolean fSlaveSelected = (!isForVM() && !isForRemoteDevice())
				|| isForSlave();

		setForSlave(fSlaveSelected);

		if (isForSlave()) {
			setBlockType(13);
		}
	}
}

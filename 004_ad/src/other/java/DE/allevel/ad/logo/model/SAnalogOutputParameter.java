/*
 * Output parameter whose VM text is "VW" plus its VM address.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.hardware.Logo8;

public class SAnalogOutputParameter extends SOutputParameter {

	private static final long serialVersionUID = 968058736168857555L;

	public SAnalogOutputParameter() {
		super();
		setForVM(true);
	}

	public SAnalogOutputParameter(Block block) {
		super(block);
		// VM mode is on only for Logo8 hardware; the no-argument constructor always turns it on.
		if (block.getHardware() instanceof Logo8) {
			setForVM(true);
		} else {
			setForVM(false);
		}
	}

	@Override
	public String getLocalVMText() {
		return "VW"+getVMAddress();
	}

}

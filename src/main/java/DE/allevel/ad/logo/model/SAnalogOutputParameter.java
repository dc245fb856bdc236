/*
 * Output parameter variant that shows its local VM address in word form and, when deserialized,
 * turns parameters that had neither VM nor remote selected into slave parameters with block type
 * 13. All other behavior comes from SOutputParameter.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SAnalogOutputParameter extends SOutputParameter {
    private static final long serialVersionUID = 968058736168857555L;

    public SAnalogOutputParameter() {
        super();
        setForVM(true); // default settings
    }

    public SAnalogOutputParameter(Block owner) {
        super(owner);
        if (owner.getHardware() instanceof Logo8) {
            setForVM(true);
        } else {
            setForVM(false);
        }
    }

    /**
     * With block type 0 the prefix stays "V", so VM address 4 gives "VW4" instead of the
     * superclass's bit form "V4.3".
     */
    public String getLocalVMText() {
        String vmName = "V"; // $NON-NLS
        if (getBlockType() != 0) {
            vmName = Global.getBlockTypeName(getBlockType());
        }
        return vmName + "W" + getVMAddress(); // $NON-NLS
    }

    /**
     * Overrides the default readObject method for backward compatibility
     */
    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Java serialization runs the superclass readObject first, which has already set the slave
        // flag and block type 7 for such data. This step keeps the flag and replaces the type with
        // 13.
        boolean fSlaveSelected = (!this.isForVM() && !this.isForRemoteDevice()) || this.isForSlave();
        setForSlave(fSlaveSelected);
        if (isForSlave()) {
            setBlockType(13);
        }

    }
}

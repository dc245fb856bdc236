/*
 * Block parameter that adds a protection flag, false by default. read and write each handle the
 * superclass data first and then the boolean, so the two must keep the same order.
 * getProtectionSign shows "-" when protected and "+" otherwise.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public abstract class ProtectionParameter extends BlockParameter {
	static final long serialVersionUID = -354835896187833794L;
	private int protectionParameterSerializedDataVersion = 1;

	boolean fProtection = false;

	public ProtectionParameter() {
		super();
	}

	public ProtectionParameter(Block block) {
		super(block);
	}

	public boolean getProtection() {
		return fProtection;
	}

	public String getProtectionSign() {
		return fProtection ? "-" : "+";
	}

	public void read(StorableInput dr) throws IOException {

		super.read(dr);
		fProtection = dr.readBoolean();
	}

	public void setProtection(boolean state) {
		fProtection = state;
	}

	public void write(StorableOutput dw) {

		super.write(dw);
		dw.writeBoolean(fProtection);
	}
}

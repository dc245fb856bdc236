/*
 * Holds one on/off remanence flag for a block parameter and stores or loads it as a single
 * boolean. Setting the flag tells the block's wiring diagram that its used resources changed. The
 * parameter link is transient, so Java serialization does not keep it and setParameter must be
 * called first.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;
import java.io.Serializable;


public class Remanence implements Storable, Serializable {

   static final long serialVersionUID = -2529306623035173216L;

   private int serializedDataVersion = 1;

    protected boolean fRemanence = false;
    protected transient BlockParameter parameter;

    public Remanence() {super();}

	public BlockParameter getParameter() {
		return parameter;
	}

	public boolean getRemanence() {
		return fRemanence;
	}

	public void read(StorableInput dr) throws IOException {
		fRemanence = dr.readBoolean();
	}

	public void setParameter(BlockParameter newParameter) {
		parameter = newParameter;
	}

	public void setRemanence(boolean state) {
		fRemanence = state;
		// Needs a non-null parameter and block; a block with no diagram just skips the notice.
		WiringDiagram wd = parameter.getBlock().getWiringDiagram();
		if (wd != null) {
			wd.usedResourcesChanged();
		}
	}

	public void write(StorableOutput dw) {
		dw.writeBoolean(fRemanence);
	}
	
	public String getParameterText() {
	    if (getRemanence()) {
	    	return "Rem = on";
	    } else {
	    	return "Rem = off";
	    }
	}

}

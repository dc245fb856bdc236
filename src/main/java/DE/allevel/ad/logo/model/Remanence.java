/*
 * Stores one remanence on/off flag for a block parameter, written and read as a single boolean
 * through Storable and also kept by Java serialization. The link to the owning parameter is
 * transient and must be set with setParameter before setRemanence, which uses it to tell the
 * wiring diagram that its used resources changed.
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
	
	protected boolean fRemanence;

	/**
	 * Not serialized, so it stays null after deserialization until setParameter is called.
	 */
	protected transient BlockParameter parameter;
	
	public Remanence() {
		fRemanence = false;
	}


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

	/**
	 * The flag is stored even when the block is not in a diagram; the diagram is only notified
	 * when one exists.
	 */
	public void setRemanence(boolean state) {
		fRemanence = state;
		WiringDiagram wd = parameter.getBlock().getWiringDiagram();
		// DO NOT signalize a diagram change if NOT in diagram!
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

	public String toString() {
		return String.valueOf(getRemanence());
	}

	
	
}

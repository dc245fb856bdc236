package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;
import java.io.Serializable;

/** 
 * represents the REM-state of an SNumber the remanence is part of.
 * A user can set an SNumber's REM-state and a Instruction can also set this state.
 */
public class Remanence implements Storable, Serializable
{
	static final long serialVersionUID = -2529306623035173216L;
	private int serializedDataVersion = 1;

	protected boolean fRemanence = false;
	/**
	 * This field is not saved by write or read. It must be set again with setParameter, or
	 * setRemanence throws a NullPointerException.
	 */
	protected transient BlockParameter parameter;

	/**
	 * construct a new Remanence.
	 */
	public Remanence () {
		super();
	}
	
	/**
	 *	Returns the parameter the remanence belongs to.
	 *	The remanence is hold in the BlockParameter that holds a SNumber.
	 * @return BlockParameter the parameter the remanence belongs to
	 */

	public BlockParameter getParameter() {
		return parameter;
	}
	
	/**
	 *	Returns the remanence's state.
	 */

	public boolean getRemanence() {
		return fRemanence;
	}

	/**
	 * reads the remanence state from StorableInput.
	 */
	public void read(StorableInput dr) throws IOException {
		// Only the boolean is stored, so read and write must stay symmetric.
		fRemanence = dr.readBoolean();
	}

	/**
	 * sets the parameter this remanence belongs to.
	 */

	public void setParameter(BlockParameter newParameter) {
		parameter = newParameter;
	}
	
	/**
	 *	Sets the remanence's state.
	 *	Be aware that usedResourcesChanged() of the WiringDiagram will be called.
	 */
	
	public void setRemanence(boolean state) {
    	// The state changes before the notification, so listeners see the new value. A block with
    	// no wiring diagram skips the notification.
    	fRemanence = state;
    		WiringDiagram wd = parameter.getBlock().getWiringDiagram();
    	if (wd != null) {
    		wd.usedResourcesChanged();
    	}
	}

	/**
	 * writes the remanence state to StorableOutput.
	 */
	
	public void write(StorableOutput dw) {
		dw.writeBoolean(fRemanence);
	}
	
	/**
	 * displays the remanence as Text if shown in the Parameter
	 * @return String
	 */
	 
	public String getParameterText() {
		if (getRemanence()) {
			return "Rem = on";
		}
		return "Rem = off";
	}


	/**
	 * displays a Text only with the value of the remanence.
	 * I.e. "true" or "false"
	 * @see String
	 */
	
	@Override
	public String toString() {
		return String.valueOf(getRemanence());
	}

}

/*
 * A marker block parameter whose init only resets the interpreter reference, the current text and
 * the last binary value.
 */
package DE.allevel.ad.logo.model;

public class AnalogMarkerParameter extends MarkerParameter {
	
	private static final long serialVersionUID = -8946487088997838788L;

	public AnalogMarkerParameter(Block block) {
		super(block);
	}
	
	/**
	 * Sets the inherited fields directly rather than delegating to the superclass init.
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		fInterpreter = interpreter;
		fCurrentParameterText = "";
		fLastBinaryValue = false;
	}
}

/*
 * Models the controller's keys as an input block whose numbers carry the prefix C. Key numbers 1
 * to 4 get an arrow character appended to their displayed number. The block also creates a default
 * input simulation parameter on first request and then reuses it.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.InputSimulationParameter;
import DE.allevel.ad.logo.model.SimulationParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * The keys of the LOGO!
 */
public class KeyInputBlock extends InputBlock {
	static final long serialVersionUID = 8450399690441309080L;

	private int serializedDataVersion = 1;

	/**
	 * Maps key numbers 1 to 4 in order to up, down, left and right triangle characters.
	 */
	private static final char ARROW_CHARS[] = new char[] { '\u25B2', // triangle up
	        '\u25BC', // triangle down
	        '\u25C4', // triangle left
	        '\u25BA' // triangle right
	};

	public KeyInputBlock() {

	}

	public KeyInputBlock(WiringDiagram diagram) {
		super(diagram);
	}

	@Override
	public String getNumberPrefix() {
		return "C"; //$NON-NLS-1$
	}

	@Override
	public String getNumberPostfix() {
		return getArrow(getNumber());
	}

	@Override
	public String getNumberString(int number) {
		return super.getNumberString(number) + getArrow(number);
	}

	private String getArrow(int number) {
		// A 1-based number is turned into a 0-based index, so number 3 selects index 2, the left
		// triangle. Zero and numbers above 4 give an empty suffix.
		if (number != 0 && number <= ARROW_CHARS.length) {
			return String.valueOf(ARROW_CHARS[--number]);
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	@Override
	public int getNumberType() {
		return 0x0011;
	}

	/**
	 * Return the default simulation parameter
	 */
	@Override
	public SimulationParameter getSimulationParameter() {
		// The parameter is built on the first call only, and later calls return that same
		// instance.
		if (fSimulationParameter == null) {
			fSimulationParameter = new InputSimulationParameter(this, 1, 0);
		}
		return fSimulationParameter;
	}
}

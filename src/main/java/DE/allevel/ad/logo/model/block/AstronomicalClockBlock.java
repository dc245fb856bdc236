/*
 * Special block whose binary output comes straight from its AstronomicalClockParameter; it has a
 * single parameter in-connector, no signal inputs, and is marked as a left terminal.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * Astronomical clock: the output is on between sunrise and sunset at the location set in the
 * parameter.
 */
public class AstronomicalClockBlock extends SpecialBlock {
	private static final long serialVersionUID = -2706339146617563264L;

	public AstronomicalClockBlock() {
	}

	public AstronomicalClockBlock(WiringDiagram diagram) {
		super(diagram);
	}

	/**
	 * The only input is the parameter connector; the block has no binary inputs.
	 */
	protected void initInConnectors() {
		// The connector is created without a parameter, while calculateBinaryValue relies on
		// getParameter returning an AstronomicalClockParameter; any other type makes the cast
		// throw.
		fInConnectors = new InBlockConnector[1];
		String name = "DE.allevel.ad.logo.model.AstronomicalClockParameter";
		fInConnectors[0] = new ParameterInBlockConnector(this, name, "Par");
	}

	protected int getDefaultOrder() {
		return 1000;
	}

	/**
	 * Output depends on the parameter alone: true during the day.
	 */
	protected boolean calculateBinaryValue() {
		return ((AstronomicalClockParameter) getParameter()).getValue();
	}

	public boolean isLeftTerminal() {
		return true;
	}
}

package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.StopWatchParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * This class represents the STOP WATCH block.
 * 
 */
public class StopWatchBlock extends SpecialBlock {

	private static final long serialVersionUID = 5663832214876788638L;

	/**
	 * Constructor 1
	 */
	public StopWatchBlock() {
		super();
	}

	/**
	 * Constructor 2
	 * 
	 * @param wd
	 *            the WiringDiagram object
	 */
	public StopWatchBlock(WiringDiagram wd) {
		super(wd);
	}

	/**
	 * Initializes the input pins of the block
	 * 
	 * @see DE.allevel.ad.logo.model.Block#initInConnectors
	 */
	protected void initInConnectors() {
		// calculateAnalogValue reads En, Lap and R by index 0..2, so this order must stay. Index 3
		// holds the parameter.
		fInConnectors = new InBlockConnector[4];

		fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");
		fInConnectors[1] = new BinaryInBlockConnector(this, false, "Lap");
		fInConnectors[2] = new BinaryInBlockConnector(this, false, "R");

		String name = "DE.allevel.ad.logo.model.StopWatchParameter";
		fInConnectors[3] = new ParameterInBlockConnector(this, name, "Par");
	}

	/**
	 * Initializes the output pins of the block
	 * 
	 * @see DE.allevel.ad.logo.model.Block#initOutConnectors
	 */
	protected void initOutConnectors() {
		fOutConnectors = new OutBlockConnector[1];

		fOutConnectors[0] = new AnalogOutBlockConnector(this);
	}

	/**
	 * Calculates the analog value at the output pin of the STOP WATCH block
	 * 
	 * @return the analog value at the output pin of the STOP WATCH block
	 */
	public double calculateAnalogValue() {
		// All three inputs are evaluated on every call before the parameter receives them.
		boolean en = ((BinaryInBlockConnector) fInConnectors[0])
				.calculateBinaryValue();
		boolean lap = ((BinaryInBlockConnector) fInConnectors[1])
				.calculateBinaryValue();
		boolean rst = ((BinaryInBlockConnector) fInConnectors[2])
				.calculateBinaryValue();

		return ((StopWatchParameter) getParameter()).calculateAnalogValue(en,
				lap, rst);
	}
}

/*
 * Models a random block with an "En" binary input and a "Par" parameter connector. Each cycle it
 * reads the enable input and passes it to the RandomParameter returned by getParameter, whose
 * value becomes the block's output.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.RandomParameter;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

public class RandomBlock extends SpecialBlock {
    static final long serialVersionUID = 2820321774690461909L;
	
	
	
	public RandomBlock() {
	}

	public RandomBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	/**
	 * getParameter is cast to RandomParameter, matching the parameter class named for the Par
	 * connector in initInConnectors.
	 */
	protected boolean calculateBinaryValue() {
		boolean input = ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue();
		return ((RandomParameter) getParameter()).getValue(input);
	}

	protected int getDefaultOrder() {
		return 1500;
	}

	public final int getOpcode() {
		return 48;
	}

	/**
	 * Index 0 must be the binary En input because calculateBinaryValue reads it by position. The
	 * Par connector sits at index 1.
	 */
	protected void initInConnectors() {
		fInConnectors = new InBlockConnector[2];
		fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");
		String name = "DE.allevel.ad.logo.model.RandomParameter";
		fInConnectors[1] = new ParameterInBlockConnector(this, name, "Par");
	}
    private int serializedDataVersion = 1;
}

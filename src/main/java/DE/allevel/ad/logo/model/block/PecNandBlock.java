/*
 * Derives a NAND variant of the one-shot AND. It recomputes the NAND of all inputs, applies the
 * fOutputPossible latch, and gives its single output connector a negated flag. readObject applies
 * that negation to objects stored as version 1.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BinaryOutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.io.IOException;
import java.io.ObjectInputStream;

public class PecNandBlock extends PecAndBlock {
    static final long serialVersionUID = 1L;
	
    public PecNandBlock() {
	}
	public PecNandBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	/**
	 * NAND with a one-shot. It is true only on the cycle the NAND turns true, and re-arms once the
	 * NAND is false. Uses the fOutputPossible of PecAndBlock, which init re-arms.
	 */
	protected boolean calculateBinaryValue() {
		// Starts from true, the AND identity. &= evaluates every connector, and the NAND comes
		// from inverting the result afterwards, so inputs true, true give a NAND of false, which
		// re-arms the latch.
		boolean resultConnectors = true;
		int count = getInConnectorCount();
		for (int i = 0; i < count; ++i)
			resultConnectors &= ((BinaryInBlockConnector) fInConnectors[i]).calculateBinaryValue();
		resultConnectors = !resultConnectors;
		boolean result = resultConnectors && fOutputPossible;
		if (result)
			fOutputPossible = false;
		if (!resultConnectors)
			fOutputPossible = true;
		return result;
	}

	protected int getDefaultOrder() {
		return 20300;
	}

	/**
	 * Streams older than version 2 get the negated output connector that initOutConnectors gives
	 * new objects, and the version is bumped so this runs once.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		if (pecNandBlockSerializedDataVersion < 2) {
			pecNandBlockSerializedDataVersion = 2;
			getOutConnector(0).setNegated(true);
		}
	}
	
	protected void initOutConnectors() {
		fOutConnectors = new OutBlockConnector[1];
		fOutConnectors[0] = new BinaryOutBlockConnector(this);
		fOutConnectors[0].setNegated(true);	}

	private int pecNandBlockSerializedDataVersion = 2;

	
}

/*
 * Turns the inherited AND into a one-shot: the output is true only on the cycle where the AND
 * result rises. fOutputPossible carries the previous cycle's state between calls, and init re-arms
 * it before a run.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.WiringDiagram;

public class PecAndBlock extends AndBlock {
	static final long serialVersionUID = 1L;


	public PecAndBlock() {
		fOutputPossible = true;
	}
	public PecAndBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
		fOutputPossible = true;
	}

	/**
	 * fOutputPossible becomes the negation of this cycle's AND. For AND results 0, 1, 1, 0, 1 over
	 * five cycles the outputs are 0, 1, 0, 0, 1.
	 */
	protected boolean calculateBinaryValue() {
		boolean resultConnectors = super.calculateBinaryValue();
		boolean result = resultConnectors && fOutputPossible;
		fOutputPossible = !resultConnectors;
		return result;
	}

	protected int getDefaultOrder() {
		return 20100;
	}

	public void init(Interpreter interpreter, boolean forceReset) {
		fOutputPossible = true;
	}
    protected transient boolean fOutputPossible = true;
    private int pecAndBlockSerializedDataVersion = 1;
}

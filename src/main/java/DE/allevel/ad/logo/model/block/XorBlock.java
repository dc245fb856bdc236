/*
 * Models a two-input XOR logic block: two binary inputs labelled "1" and "2" feed an output
 * computed as their exclusive or, alongside a fixed opcode and default order.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BaseBlock;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;

public class XorBlock extends BaseBlock {

	static final long serialVersionUID = -7685920655757299763L;
	private int xorBlockSerializedDataVersion = 1;


	protected void initInConnectors() {
		// Two slots only, because calculateBinaryValue reads indexes 0 and 1 and casts each to
		// BinaryInBlockConnector, so both must stay binary connectors.
		fInConnectors = new InBlockConnector[2];
		fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
		fInConnectors[1] = new BinaryInBlockConnector(this, false, "2");
	}

	public final int getOpcode() {
		return 6;
	}

	protected int getDefaultOrder() {
		return 20600;
	}

	/**
	 * True when exactly one input is true: 1 and 0 give 1, while 1 and 1 give 0.
	 */
	protected boolean calculateBinaryValue() {
		// Both inputs are always evaluated, since ^ does not short-circuit.
		return ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue() ^ ((BinaryInBlockConnector) fInConnectors[1]).calculateBinaryValue();
	}

	public XorBlock() {
	}

	public XorBlock(WiringDiagram diagram) {
		super(diagram);
	}
}

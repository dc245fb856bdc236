/*
 * Computes a logical OR across however many input connectors the variable-connector base currently
 * provides. getDefaultInConnectorValue returns false, the OR identity, so an unconnected input has
 * no effect on the result.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.VariableConnectorBaseBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

public class OrBlock extends VariableConnectorBaseBlock {
static final long serialVersionUID = 8165950851583122924L;
	
	
	public OrBlock() {
	}

	public OrBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	/**
	 * |= does not short-circuit, so every connector is evaluated. For inputs false, true, false
	 * the result is true; with zero connectors it is false.
	 */
	protected boolean calculateBinaryValue() {
		boolean result = false;
		int count = getInConnectorCount();
		for (int i = 0; i < count; ++i)
			result |= ((BinaryInBlockConnector) fInConnectors[i]).calculateBinaryValue();
		return result;
	}

	protected boolean getDefaultInConnectorValue() {
		return false;
	}

	protected int getDefaultOrder() {
		return 20400;
	}
	private int orBlockSerializedDataVersion = 1;
}

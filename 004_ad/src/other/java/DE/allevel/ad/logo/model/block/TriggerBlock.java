package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.TriggerParameter;
import DE.allevel.ad.logo.model.WiringDiagram;

public class TriggerBlock extends SpecialBlock {
	static final long serialVersionUID = -7582476293377277853L;

	@SuppressWarnings("unused")
	private int triggerBlockSerializedDataVersion = 1;

	public TriggerBlock() {
		super();
	}

	public TriggerBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	/**
	 * calculates the binary value at the output pin of the block
	 * 
	 * @return the binary value at the output pin of the block
	 **/
	protected boolean calculateBinaryValue() {
		int inputType;
		InBlockConnector inConnector = getInConnector(0);
		// The input counts as binary (type 0) unless exactly one connector is linked. Through a
		// DeputyBlock, the type comes from whatever feeds the deputy's first input.
		if (inConnector.getLinkedConnectorsCount() != 1) {
			inputType = 0;
		} else {
			if ((inConnector.getLinkedConnector().getOwner() instanceof DeputyBlock)
					&& inConnector.getLinkedConnector().getOwner().getInConnector(0).getLinkedConnector() != null) {
				inputType = inConnector.getLinkedConnector().getOwner()
						.getInConnector(0).getLinkedConnector().getValueTyp();
			} else {
				inputType = inConnector.getLinkedConnector().getValueTyp();
			}
		}
		boolean result;
		// The binary path casts the input to BinaryInBlockConnector. Any other type is read as
		// analog, following a DeputyBlock in the same way.
		if (inputType == 0) {
			result = ((TriggerParameter) getParameter())
					.getValue(((BinaryInBlockConnector) inConnector)
							.calculateBinaryValue());
		} else {
			double input;
			if ((inConnector.getLinkedConnector().getOwner() instanceof DeputyBlock)
					&& inConnector.getLinkedConnector().getOwner().getInConnector(0).getLinkedConnector() != null) {
				input = inConnector.getLinkedConnector().getOwner()
						.getInConnector(0).getLinkedConnector()
						.calculateAnalogValue();
			} else {
				input = fInConnectors[0].calculateAnalogValue();
			}
			result = ((TriggerParameter) getParameter()).getValue(input);
		}
		return result;
	}

	/**
	 * Returns the default z order
	 * 
	 * @return the default z order
	 **/
	protected int getDefaultOrder() {
		return 1600;
	}

	/**
	 * Returns the opcode of the block
	 * 
	 * @return the opcode of the block
	 **/
	public final int getOpcode() {
		return 44;
	}

	/**
	 * initializes the input pins of the block
	 **/
	protected void initInConnectors() {
		fInConnectors = new InBlockConnector[2];

		// "Fre" is read as binary or analog depending on what it is linked to.
		fInConnectors[0] = new BinaryInBlockConnector(this, false, "Fre");

		String name = "DE.allevel.ad.logo.model.TriggerParameter";
		fInConnectors[1] = new ParameterInBlockConnector(this, name, "Par");
	}
}

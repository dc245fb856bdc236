/*
 * Models a symmetric pulse generator block whose single binary output is computed entirely by its
 * parameter from the En input, with the parameter supplied through a second input connector
 * labelled T. When the hardware changes, the block asks the new hardware for a substitute and
 * swaps itself out of the wiring diagram if it gets back a different block.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.SymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;

public class SymPulseGeneratorBlock extends SpecialBlock {
	static final long serialVersionUID = 2820321774690461909L;

	@SuppressWarnings("unused")
	private int symPulseGeneratorBlockSerializedDataVersion = 1;

	public SymPulseGeneratorBlock() {
		super();
	}

	public SymPulseGeneratorBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	/****************************************************************************
	 * calculates the binary value at the output pin of the block
	 * 
	 * @return the binary value at the output pin of the block
	 ****************************************************************************/
	protected boolean calculateBinaryValue() {
		// Input 0 (En) is evaluated and handed to the parameter's getValue, which alone decides
		// the output.
		boolean input = ((BinaryInBlockConnector) fInConnectors[0])
				.calculateBinaryValue();
		return ((SymPulseGeneratorParameter) getParameter())
				.getValue(input);
	}

	/****************************************************************************
	 * Returns the default z order
	 * 
	 * @return the default z order
	 ****************************************************************************/
	protected int getDefaultOrder() {
		return 1300;
	}

	/****************************************************************************
	 * Returns the opcode of the block
	 * 
	 * @return the opcode of the block
	 ****************************************************************************/
	public final int getOpcode() {
		return 38;
	}

	/****************************************************************************
	 * initializes the input pins of the block
	 ****************************************************************************/
	protected void initInConnectors() {
		fInConnectors = new InBlockConnector[2];

		fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");

		String name = "DE.allevel.ad.logo.model.SymPulseGeneratorParameter";
		fInConnectors[1] = new ParameterInBlockConnector(this, name, "T");
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see DE.allevel.ad.logo.model.block.Block#hardwareChanged(DE.allevel.ad.logo.model.HardwareChangedEvent)
	 * 
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		super.hardwareChanged(hardwareChangedEvent);
		// The event's new value is cast to Logo and asked for a substitute; getting back this same
		// block means the block is kept.
		Block newBlock = ((Logo) hardwareChangedEvent.getNewValue())
				.getSubstitutionBlock(this);
		// A different block replaces this one in the diagram, and the old-to-new pair is recorded
		// in the event's substitution dictionary.
		if (newBlock != this) {
			getWiringDiagram().substituteBlock(this, newBlock);
			hardwareChangedEvent.getSubstitutedBlocksDictionary().put(this,
					newBlock);
		}
		if (Global.debug) {
			System.out
					.println("SymPulseGeneratorBlock do not change its hardware.");
		}
	}
}

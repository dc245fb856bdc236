/*
 * Compiles an analog input to ladder form. Each call creates a new analog contact bound to the
 * first output of the function block. The contact is inserted and chained after prevBlocks.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.AnalogContactBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.Block;

import java.util.ArrayList;
import java.util.List;

public class AnalogInputNode extends InputNode {
    
	public AnalogInputNode(){}

	public AnalogInputNode(ContactBlock contactBlock) {
		super(contactBlock);
	}

	protected Block createKopBlock() {
		AnalogContactBlock contactBlock = new AnalogContactBlock();
		// fFupBlock must be set before this runs, or a NullPointerException follows.
		contactBlock.connectToValueSource(fFupBlock.getOutConnector(0));
		return contactBlock;
	}

	protected List compileToKop(List prevBlocks, BooleanExpressionNode callingNode, WiringDiagramKop wd, CompilerFupToKop compiler) {
		AnalogContactBlock contactBlock = (AnalogContactBlock) createKopBlock();
		wd.insert(contactBlock);

		// When prevBlocks is null or the contact has no input connector, the contact is left
		// unconnected.
		if (prevBlocks != null && contactBlock.getInConnectorCount() > 0)
			compiler.connect(contactBlock.getInConnector(0), prevBlocks);

		List v = new ArrayList(1);
		v.add(contactBlock);
		return v;
	}

}

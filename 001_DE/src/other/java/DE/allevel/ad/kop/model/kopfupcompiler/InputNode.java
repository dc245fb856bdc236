/*
 * Leaf of the boolean expression graph, standing for the value source a contact reads. Toward the
 * function plan it deep-copies that source block once and records the mapping; toward the contact
 * plan it emits a fresh contact wired after the preceding blocks. Nodes compare equal by
 * descriptor alone.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.InputBlock;

import java.util.ArrayList;
import java.util.List;

/**
 *   Knoten, die nicht weiter aufgelöst werden können (Eingänge).
 */
public class InputNode extends BooleanExpressionNode implements Cloneable
{
	private InputBlock inputBlockTemplate = new InputBlock();
	private String descriptor;

	public InputNode() {
	}

	/**
	 * The descriptor comes from the contact, but the node's contact-plan block is the owner of the
	 * output the contact reads, such as an InputBlock.
	 */
	public InputNode(ContactBlock contactBlock) {
		setDescriptor(contactBlock.getNumberString());
		fKopBlock = contactBlock.getReferencedOutConnector().getOwner();
	}

	/*================================================================*/

	public boolean equals(Object o) {
		if (!(o instanceof InputNode)) {
			return false;
		}
		return ((InputNode)o).getDescriptor().equals(this.getDescriptor());
	}

	protected Block createKopBlock(Compiler compiler)
	{
		ContactBlock contactBlock = new ContactBlock();
		// Keyed by the function block, the reverse of compileToFup, which keys by the contact-plan
		// block.
		compiler.getBlockTranslationDict().put(fFupBlock, contactBlock);
		contactBlock.connectToValueSource(fFupBlock.getOutConnector(0));
		return contactBlock;
	}

	public String getDescriptor(){
		return descriptor;
	}

	public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler)
	{
		// The copy is made only on the first call; later calls from other parents return the same
		// block, so a shared input appears once in the diagram.
		if (fFupBlock == null) {
			fFupBlock = fKopBlock.deepCopy();
			wd.insert(fFupBlock);
			compiler.getBlockTranslationDict().put(fKopBlock, fFupBlock);
		}
		return fFupBlock;
	}

	protected List compileToKop(List prevBlocks, BooleanExpressionNode callingNode,
							WiringDiagramKop wd, CompilerFupToKop compiler)
	{
		ContactBlock contactBlock = (ContactBlock)createKopBlock(compiler);
		wd.insert(contactBlock);
		// Without predecessors the new contact's input stays unconnected.
		if(prevBlocks != null) 
			compiler.connect(contactBlock.getInConnector(0), prevBlocks);
		List result = new ArrayList(1);
		result.add(contactBlock);
		return result;
	}

	public void setFupBlock(Block block)
	{
		super.setFupBlock(block);
		// Keeps the descriptor, and with it equals, in step with the attached block.
		setDescriptor(block.getNumberString());
	}

	public void setDescriptor(String newDescriptor){
		descriptor = newDescriptor;
	}

	public ContactBlock getContactBlock(List prevBlocks, BooleanExpressionNode callingNode,
		WiringDiagramKop wd, CompilerFupToKop compiler)
	{
		prevBlocks = compileToKop(prevBlocks, this, wd, compiler);
		// compileToKop always returns a one-element list, so index 0 is the new contact.
		ContactBlock result = (ContactBlock)prevBlocks.get(0);
		return result;
	}
}

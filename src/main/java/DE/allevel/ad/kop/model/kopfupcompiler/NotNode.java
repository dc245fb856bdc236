/*
 * Represents a negation of its first child. compileToFup creates a single NotBlock. compileToKop
 * compiles the child once into an intern marker coil and returns a negative contact on that coil,
 * reusing the stored coil on later calls. If the child yields no blocks, a contact fed by a
 * constant is used instead.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.NegativContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Knoten um eine NOT-Verknüpfung darzustellen.
 */
public class NotNode extends OperatorNode {
	/**
	 * Merkt sich, wenn einmal erzeugt, die KOP-Blöcke des Knotens.
	 */
	private List fKopBlocks = null;
			
	/**
	 * Erzeugt einen NotNode ohne Kind-Knoten.
	 */
	public NotNode() {	
	}

	/**
	 * Erzeugt einen NotNode mit Kind-Knoten.
	 */
	public NotNode(BooleanExpressionNode node) {
		addChildNode(node);
	}

	public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
		if (fFupBlock == null) {
			fFupBlock = new NotBlock(wd);
			wd.insert(fFupBlock);
			connectFupBlockWithChildren(fFupBlock, wd, compiler);
		}
		return fFupBlock;
	}

	protected List compileToKop(
		List prevBlocks,
		BooleanExpressionNode callingNode,
		WiringDiagramKop wd,
		CompilerFupToKop compiler) {
		List result = prevBlocks;	
		// After the first compilation, each caller only gets a new negative contact on the stored
		// coil, and the child is not compiled again.
		if (fKopBlocks != null) {
			List kopBlocks = fKopBlocks;
			NegativContactBlock contact = new NegativContactBlock(wd, (Block)kopBlocks.get(0));
			wd.insert(contact);
			compiler.connect(contact.getInConnector(0), prevBlocks);
			List v = new ArrayList(1);
			v.add(contact);
			result = v;
		}
		else {
			BooleanExpressionNode node = null;		

			// Only the first child is compiled, starting from an empty list rather than from
			// prevBlocks. With no child, prevBlocks is returned unchanged.
			if (getChildCount() > 0) {
				node = getChildAt(0);
				result = node.getCompiledKopBlock(new ArrayList(), this, wd, compiler);
			}

			if (node != null) {
				List childs = result;
				ContactBlock contact;			
				// The coil is cached only in this branch, so the constant-fed path below is
				// rebuilt on every call.
				if (childs.size()>0){
					CoilBlock coil = compiler.setInternMarkerCoil(wd, childs);
					List kopBlocks = new ArrayList();
					kopBlocks.add(coil);
					fKopBlocks = kopBlocks;
					contact = new NegativContactBlock(wd, coil);
				}
				else {
					// The child produced no blocks, for example an unconnected input, so the
					// contact reads a constant. It uses index 1 of the available constants when
					// the caller is an AndNode, a NandNode, or a special node whose KOP block is a
					// PecAnd or PecNand block, and index 0 otherwise.
					contact = new ContactBlock(wd);
					boolean callingNodeIsAnd = false;
					if (callingNode instanceof AndNode || callingNode instanceof NandNode) {
					    callingNodeIsAnd = true;
					}
					else if (callingNode instanceof SpecialFunctionNode) {
					    Block block = ((SpecialFunctionNode)callingNode).getKopBlock();
					    if (block instanceof PecAndBlock || block instanceof PecNandBlock) {
					        callingNodeIsAnd = true;
					    }
					}
					Block constInput;
					if (callingNodeIsAnd) {
					    constInput = (Block)wd.getAvailableConstantBlocks().get(1);
					}
					else {
					    constInput = (Block)wd.getAvailableConstantBlocks().get(0);
					}
					contact.connectToValueSource(constInput.getOutConnector(0));
					contact.getParameter().setBlockNumberString(constInput.getNumberString());
				}
				wd.insert(contact);
				compiler.connect(contact.getInConnector(0), prevBlocks);
				List v = new ArrayList(1);
				v.add(contact);
				result = v;
			}
		}
		return result;
	}
}

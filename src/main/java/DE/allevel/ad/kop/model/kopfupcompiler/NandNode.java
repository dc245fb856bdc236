/*
 * Represents a NAND operation in the expression tree and compiles it both ways. In FUP it becomes
 * a single NandBlock. In ladder form its children become a series whose end drives the coil from
 * setNegativInternMarkerCoil, and one contact reads that coil back. The node and every added child
 * are flagged with setInternMarkerForced.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.NandBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Knoten um eine NAND-Verknüpfung darzustellen (wg. Vereinfachung).
 */
public class NandNode extends OperatorNode {
	/**
	 * Template-Block für die UND-Verknüpfung (innerhalb einer Nand-Verknüpfung).
	 */
	private AndBlock andBlockTemplate = new AndBlock();

	/**
	 * Erzeugt einen NandNode ohne Kind-Knoten.
	 */
	public NandNode() {
	    fInternMarkerForced = true;
	}

	public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
		// The block is created, inserted and wired only on the first call; later calls, for
		// example from a second parent, return the cached block.
		if (fFupBlock == null) {
			fFupBlock = new NandBlock(wd);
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
		List internPrevBlocks = new ArrayList();
		Iterator children = this.children();
		while (children.hasNext()) {
			BooleanExpressionNode node = (BooleanExpressionNode)children.next();
			if (!(node instanceof NotConnectedNode)) {
				// Each child receives the blocks produced so far, so the children chain in series:
				// with children A and B, A starts from the empty list and B is connected behind
				// A's result.
				internPrevBlocks =
					node.getCompiledKopBlock(internPrevBlocks, this, wd, compiler);

				internPrevBlocks = handleNegation(internPrevBlocks, wd, compiler);
			}
		}
		// Only the end of the series feeds the coil. The caller's prevBlocks are attached to the
		// contact instead, so the returned list holds exactly that one contact.
		fCoilBlock =
			compiler.setNegativInternMarkerCoil(wd, internPrevBlocks);
		ContactBlock contact = new ContactBlock(wd, fCoilBlock);
		wd.insert(contact);
		compiler.connect(contact.getInConnector(0), prevBlocks);
		List returnList = new ArrayList(1);
		returnList.add(contact);
		return returnList;
	}

	public void addChildNode(BooleanExpressionNode child) {
		super.addChildNode(child);
		child.setInternMarkerForced(true);
	}
}

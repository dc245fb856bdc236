/*
 * Represents a NOR operation: compileToFup creates one NorBlock. compileToKop builds the children
 * as parallel ladder branches, feeds all their ends into the coil from setNegativInternMarkerCoil,
 * and reads that coil back with one contact. Every added child is flagged with
 * setInternMarkerForced.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.NorBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Knoten um eine NOR-Verknüpfung darzustellen (wg. Vereinfachung).
 */
public class NorNode extends OperatorNode {
	/**
	 * Erzeugt einen NorNode ohne Kind-Knoten.
	 */
	public NorNode() {
	}

    public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
        if (fFupBlock == null) {
            fFupBlock = new NorBlock(wd);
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
		List internPrevBlocks = new ArrayList(0);
		List orBlocks = new ArrayList();
		Iterator children = this.children();
		while (children.hasNext()) {
			BooleanExpressionNode child = (BooleanExpressionNode)children.next();
			// Each child starts from the same empty list, so its blocks form an independent
			// branch, and the ends of all branches feed the coil together. For a NotConnectedNode
			// the call just returns that empty list, and the result is discarded.
			List blocks = child.getCompiledKopBlock(internPrevBlocks, this, wd, compiler);
			if (!(child instanceof NotConnectedNode)) { 
				blocks = handleNegation(blocks, wd, compiler);
				orBlocks.addAll(blocks);
			}
		}
		fCoilBlock = compiler.setNegativInternMarkerCoil(wd, orBlocks);
		ContactBlock contact = new ContactBlock(wd, fCoilBlock);
		wd.insert(contact);
		// The caller's predecessors are attached to the returned contact, not to the branches.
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

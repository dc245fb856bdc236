/*
 * Represents an OR operation. compileToFup creates one OR block through a template. compileToKop
 * builds each child as a parallel branch from the same predecessors and caches the result for each
 * set of predecessors.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.OrBlock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Knoten um eine OR-Verknüpfung darzustellen (wg. Vereinfachung).
 */
public class OrNode extends OperatorNode {
	/**
	 * Template-Block für die ODER-Verknüpfung.
	 */
	private OrBlock orBlockTemplate = new OrBlock();

	/**
	 * Merkt sich die schon erzeugten KOP-Blöcke.
	 */
	private Hashtable fKopBlocks = new Hashtable();

	public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
		if (fFupBlock == null) {
			try {
                fFupBlock = orBlockTemplate.createInstanceForName("OrBlock", wd);
            } catch (IOException ioe) {
                System.out.println(ioe);
            }
			wd.insert(fFupBlock);
			connectFupBlockWithChildren(fFupBlock, wd, compiler);
		}
		return fFupBlock;
	}

	public void addChildNode(BooleanExpressionNode child) {
		super.addChildNode(child);
		// Only nested OrNode children are flagged with setInternMarkerForced; other children keep
		// their flag as it is.
		if (child instanceof OrNode)
			child.setInternMarkerForced(true);
	}

	protected List compileToKop(
		List prevBlocks,
		BooleanExpressionNode callingNode,
		WiringDiagramKop wd,
		CompilerFupToKop compiler) {
		// The cache key is the string from getPreviousBlocksString, so a second call with the same
		// predecessors returns the stored list and creates no new blocks.
		String prevBlocksString = getPreviousBlocksString(prevBlocks);
		if (!fKopBlocks.containsKey(prevBlocksString)) {
			List kopBlocks = new ArrayList();

			Iterator children = this.children();
			while (children.hasNext())
			{
				BooleanExpressionNode child = (BooleanExpressionNode)children.next();
				// Every child starts from the same prevBlocks, so the branches run in parallel and
				// their ends are collected as the OR result; unlike NorNode, no coil is created
				// here.
				List blocks = child.getCompiledKopBlock(prevBlocks, this, wd, compiler);
				// Nicht angeschlossene Eingänge tragen keine Blöcke bei
				if (!(child instanceof NotConnectedNode)) {
					blocks = handleNegation(blocks, wd, compiler);
					kopBlocks.addAll(blocks);
				}
			}
			fKopBlocks.put(prevBlocksString, kopBlocks);
		}
		return (List)fKopBlocks.get(prevBlocksString);
	}
}

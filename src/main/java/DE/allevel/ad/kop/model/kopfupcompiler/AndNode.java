/*
 * AND operator node. In function form it creates one AndBlock from a template, only once, and
 * wires its children into the inputs. In ladder form the AND becomes a series chain, with each
 * child's compiled blocks used as the predecessors of the next child.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AndBlock;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class AndNode extends OperatorNode {

	private AndBlock andBlockTemplate = new AndBlock(); 
	
	private Hashtable fKopBlocks = new Hashtable();

	public AndNode(){}

	public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
		if (fFupBlock == null) {
			try {
				// An IOException is only printed, and execution carries on to the insert.
				fFupBlock = andBlockTemplate.createInstanceForName("AndBlock", wd);
			}
			catch(IOException ioe)
			{
				System.out.println(ioe);
			}
			wd.insert(fFupBlock);
			connectFupBlockWithChildren(fFupBlock, wd, compiler);
		}
		return fFupBlock;		
	}

	protected List compileToKop(List prevBlocks, BooleanExpressionNode callingNode, WiringDiagramKop wd, CompilerFupToKop compiler) {
		Iterator children = children();
		while (children.hasNext()) {
			BooleanExpressionNode child = (BooleanExpressionNode) children.next();
			// Example: children A and B with prevBlocks P give P, then A's contacts, then B's
			// contacts in series. That is the ladder form of A AND B.
			prevBlocks = child.getCompiledKopBlock(prevBlocks, this, wd, compiler);
			prevBlocks = handleNegation(prevBlocks,wd,compiler);
		}
		return prevBlocks;
	}



}

/*
 * Converts an analog output between ladder and function diagram form, and builds each target block
 * only once per node. compileToFup copies the ladder block into the function diagram and wires its
 * children's results into its inputs. It then records the pair in the compiler's translation
 * table. compileToKop builds one analog coil on its first call, feeds it from the first child and
 * points it at a copy of the function output block. Every call, the first included, then adds the
 * coil's contact block, chained after prevBlocks.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.AnalogCoilBlock;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.OutputBlock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalogOutputNode extends OutputNode {

	public AnalogOutputNode(){}

	public AnalogOutputNode(CoilBlock coilBlock) {
		super(coilBlock);
	}
	
	public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
		if (fFupBlock == null) {
			// The copy takes the ladder block's number, so the output keeps the same number in
			// both diagram forms.
			fFupBlock = fKopBlock.deepCopy();
			fFupBlock.setNumber(fKopBlock.getNumber());
			wd.insert(fFupBlock);
			connectFupBlockWithChildren(fFupBlock, wd, compiler);
			compiler.getBlockTranslationDict().put(fKopBlock, fFupBlock);
		}
		return fFupBlock;
	}

	protected List compileToKop(List prevBlocks, BooleanExpressionNode callingNode, WiringDiagramKop wd, CompilerFupToKop compiler) {
		CoilBlock analogCoilBlock = null;
		if (fKopBlocks == null) {
		 analogCoilBlock = new AnalogCoilBlock();
		 fKopBlocks = Collections.singletonList(analogCoilBlock);

			if (getChildCount() > 0) {
				List children = ((BooleanExpressionNode) getChildAt(0)).getCompiledKopBlock(new ArrayList(), this, wd, compiler);
				compiler.connect(analogCoilBlock.getInConnector(0), children);
			}
			// The coil refers to a copy of the function output block, so later changes to the
			// function diagram's block do not reach it.
			analogCoilBlock.setReferencedOutputBlock((OutputBlock)getFupBlock().deepCopy());
			wd.insert(analogCoilBlock);
			compiler.getBlockTranslationDict().put(fFupBlock, analogCoilBlock);
		}
		// On later calls the local is still null from its declaration, so the coil is read back
		// from the cached single-element list.
		analogCoilBlock = (CoilBlock) fKopBlocks.get(0);
		Block contactBlock = analogCoilBlock.getContactBlock();
		List result = Collections.singletonList(contactBlock);			
		wd.insert(contactBlock);
		compiler.connect(contactBlock.getInConnector(0), prevBlocks);	
		return result;
	}
}

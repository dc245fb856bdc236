/*
 * Compiles an analog special function into ladder form, using the template block itself as the
 * ladder block. The block is inserted and wired to its children only the first time any caller
 * reaches it. Every call then returns a new analog contact that reads the block and is chained
 * after that caller's prevBlocks.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.AnalogContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;

import java.util.ArrayList;
import java.util.List;

public class AnalogSpecialFunctionNode extends SpecialFunctionNode
{

  public AnalogSpecialFunctionNode()
  {}
  
  public AnalogSpecialFunctionNode(Block template)
  {
		fKopBlock = template;
  }

	public List compileToKop(List prevBlocks, BooleanExpressionNode callingNode, WiringDiagramKop wd, CompilerFupToKop compiler)
  {
		List result = new ArrayList(); 

		// The contains check keeps insertion and input wiring to one pass when several parents
		// compile this node.
		if(!wd.contains(fKopBlock))
    {
			fKopBlock.removeAllListener();
			
			wd.insert(fKopBlock);

			compiler.getBlockTranslationDict().put(fFupBlock, fKopBlock);
			Block kopBlock = fKopBlock;

			InBlockConnector[] inConnectors = kopBlock.getInConnectors();
			int nrOfChilds = getChildCount();
			List childPrevBlocks = new ArrayList();
			for(int i = 0 ; i < nrOfChilds ; i++)
      {
				// Child i feeds connector i, and a NotConnectedNode leaves its connector as it is.
				if(!(getChildAt(i) instanceof NotConnectedNode))
        {
					List blocks = getChildAt(i).getCompiledKopBlock(childPrevBlocks, this, wd, compiler);
					// Any wiring the template already had on this connector is dropped before the
					// compiled child blocks are connected.
					inConnectors[i].disconnectAll();
					compiler.connect(inConnectors[i], blocks);
				}
			}
		}
		
		// A fresh contact per call gives each caller its own entry point to the shared block.
		AnalogContactBlock analogContactBlock = new AnalogContactBlock(wd, fKopBlock);
		wd.insert(analogContactBlock);
		compiler.connect(analogContactBlock.getInConnector(0), prevBlocks);



		result.add(analogContactBlock);
		return result;
	}

}

/*
 * Translates an analog special-function node into ladder form. The first call inserts the node's
 * block into the diagram, records the translation, and wires each connected child to the input
 * connector of the same index; later calls reuse that block. Every call except for an
 * SAnalogOutputBlock then adds a fresh AnalogContactBlock fed by prevBlocks and returns it as the
 * single element of the result.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.AnalogContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * @see DE.allevel.ad.kop.model.kopfupcompiler.BooleanExpressionNode
 */
public class AnalogSpecialFunctionNode extends SpecialFunctionNode {
    
    public AnalogSpecialFunctionNode() {
    }
    
    public AnalogSpecialFunctionNode(Block block) {
        fKopBlock = block;
    }
        
    public List compileToKop(List prevBlocks, BooleanExpressionNode callingNode, WiringDiagramKop wd, CompilerFupToKop compiler) {

        List result = new ArrayList();
        
        // the block is inserted and connected only once
        if (!wd.contains(fKopBlock)) {
            fKopBlock.removeAllListener();
            wd.insert(fKopBlock);
            compiler.addBlockTranslation(fFupBlock, fKopBlock);
            InBlockConnector[] inConnectors = fKopBlock.getInConnectors();
            int nrOfChilds = getChildCount();
            // now we have to connect the inputs
            List childPrevBlocks = new ArrayList();
            for (int i=0; i<nrOfChilds; i++) {

                // A skipped child leaves its connector untouched, and the index i still pairs each
                // later child with its own connector.
                if(getChildAt(i) instanceof NotConnectedNode)
                    continue;	// unconnected inputs are skipped
                
                List blocks = getChildAt(i).getCompiledKopBlock(childPrevBlocks, this, wd, compiler);
                // disconnect all blocks of the connector
                inConnectors[i].disconnectAll();
                compiler.connect(inConnectors[i],blocks);
            }
        }

        // This output kind yields an empty list, so the caller gets nothing to chain after it.
        if (fKopBlock instanceof SAnalogOutputBlock) {
        	return result;
        }

        AnalogContactBlock analogContactBlock = new AnalogContactBlock(wd, fKopBlock);
        wd.insert(analogContactBlock);

        compiler.connect(analogContactBlock.getInConnector(0), prevBlocks);

        result.add(analogContactBlock);

        return result;
    }
}

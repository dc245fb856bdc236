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

/**
 * @see DE.allevel.ad.kop.model.kopfupcompiler.BooleanExpressionNode
 */
public class AnalogOutputNode extends OutputNode {

    public AnalogOutputNode() {
        super();
    }

    public AnalogOutputNode(CoilBlock coilBlock) {
        super(coilBlock);
    }

    /**
     * Compiles once per node: later calls return the cached fFupBlock, so a node shared by several
     * parents yields one FUP block.
     */
    public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
        if (fFupBlock == null) {

            // the current fKopBlock must be coppied
            fFupBlock = fKopBlock.deepCopy();
            // the number have to stay the same
            fFupBlock.setNumber(fKopBlock.getNumber());
            wd.insert(fFupBlock);

            // fFupBlock is assigned before the children are compiled, so a path that reaches this
            // node again returns the existing block instead of recursing.
            connectFupBlockWithChildren(fFupBlock, wd, compiler);
            compiler.addBlockTranslation(fKopBlock, fFupBlock);
        }

        return fFupBlock;
    }

    protected List compileToKop(List prevBlocks, BooleanExpressionNode callingNode,
            WiringDiagramKop wd, CompilerFupToKop compiler) {
        CoilBlock analogCoilBlock = null;

        if (fKopBlocks == null) {
            // only one block is needed

            analogCoilBlock = new AnalogCoilBlock();
            fKopBlocks = Collections.singletonList(analogCoilBlock);

            // check if another output is before this outputblock
            // if yes the previous output is used to transport som intermediate result to
            // this output. Now this should be shown
            if (getChildCount() > 0) {
                // connect everything that is necessary
                List children = getChildAt(0).getCompiledKopBlock(new ArrayList(), this, wd, compiler);
                compiler.connect(analogCoilBlock.getInConnector(0), children);
            }

            // coil is done, now build the block inserted in the fup-Block
            analogCoilBlock.setReferencedOutputBlock((OutputBlock) getFupBlock().deepCopy());

            // and insert the wiringdiagram
            wd.insert(analogCoilBlock);
            // The translation is recorded once, for the coil; the contacts added later get no
            // entry.
            compiler.addBlockTranslation(fFupBlock, analogCoilBlock);
        }

        // Read back from fKopBlocks so that repeated calls reuse the coil built on the first call.
        analogCoilBlock = (CoilBlock) fKopBlocks.get(0);

        // get the needed contactBlock
        Block contactBlock = analogCoilBlock.getContactBlock();

        List result = Collections.singletonList(contactBlock);

        // This runs on every call, including calls that reuse the coil.
        wd.insert(contactBlock);
        compiler.connect(contactBlock.getInConnector(0), prevBlocks);

        return result;
    }
}

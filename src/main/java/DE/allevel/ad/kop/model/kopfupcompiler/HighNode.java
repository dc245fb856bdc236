/*
 * Input node standing for the left power rail: it compiles to a HighBlock, and its fixed
 * descriptor makes any two HighNodes equal under InputNode.equals.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.HighBlock;

public class HighNode extends InputNode
{
    public Block compileToFup(final WiringDiagram wd, CompilerKopToFup compiler)
    {
        // The block is created only once per node and recorded as the translation of the rail
        // block.
        if (fFupBlock == null)
        {
            fFupBlock = new HighBlock();
            wd.insert(fFupBlock);
            compiler.addBlockTranslation(fKopBlock, fFupBlock);
        }
        return fFupBlock;
    }
    
    public HighNode()
    {
    }

    public HighNode(Block kopBlock)
    {
        fKopBlock = kopBlock;
    }
    
    public String getDescriptor()
    {
        return "High";
    }
}

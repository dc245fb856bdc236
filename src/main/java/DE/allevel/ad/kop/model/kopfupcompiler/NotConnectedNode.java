package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;

/**
 * Knoten für einen nicht angeschlossenen Eingang.
 */
public class NotConnectedNode extends BooleanExpressionNode {

    /**
     * Yields no block; callers must accept null.
     */
    public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
        // Ein nicht verbundener Knoten erzeugt keinen FUP-Block 
        return null;
    }

    /**
     * Returns prevBlocks unchanged, so in a series chain the input is transparent.
     */
    protected List compileToKop(
        List prevBlocks,
        BooleanExpressionNode callingNode,
        WiringDiagramKop wd,
        CompilerFupToKop compiler) {
        // Ein nicht verbundener Knoten ändert nicht die Liste der Vorgänger-Blöcke
        return prevBlocks;
    }

    /**
     * Overridden as well, so the inherited compile path is never taken for this node.
     */
    public List getCompiledKopBlock(
        List prevBlocks,
        BooleanExpressionNode callingNode,
        WiringDiagramKop wd,
        CompilerFupToKop compiler) {
        // Ein nicht verbundener Knoten ändert nicht die Liste der Vorgänger-Blöcke
        return prevBlocks;
    }
}

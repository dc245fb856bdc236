package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.ArrayList;
import java.util.List;

/**
 * Wurzel des Ausdrucksbaums; compileToFup(...) liefert hier immer null.
 */
public class RootNode extends BooleanExpressionNode {

    /**
     * The root stands for no block of its own. Its children are compiled separately.
     */
    public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
        return null;
    }

    /**
     * Compiles each top-level child with an empty prev list. The diagram's FUP compiler is
     * switched off while KOP blocks are inserted and is switched on again at the end.
     */
    public WiringDiagramKop getKop(CompilerFupToKop compiler, WiringDiagramKop wd) {
        // Compiler fuer neue Blöcke auf passiv setzen
        wd.getFupCompiler().setCompilerActivated(false);

        BooleanExpressionNode node = null;
        List kopBlocks = null;
        for (int i = 0; i < fChildren.size(); i++) {
            node = (BooleanExpressionNode) fChildren.get(i);

            // The root is passed as callingNode, so children can tell a top-level call apart.
            kopBlocks = node.getCompiledKopBlock(new ArrayList(),
            // als callingNode wird beim Aufrufsstart the RootNode verwendet
                    this, wd, compiler);

            // Liefert ein OutputNode genau einen ContactBlock, wird dieser
            // hier nicht gebraucht:
            if (node instanceof OutputNode && kopBlocks.size() == 1
                    && kopBlocks.get(0) instanceof ContactBlock) {
                // den ContactBlock entfernen:
                ContactBlock contactBlock = (ContactBlock) kopBlocks.get(0);
                // A top-level OutputNode's contact has no consumer. It is detached from its value
                // source before deletion so no connection to it remains.
                contactBlock.disconnectFromValueSource();
                wd.deleteBlock(contactBlock);
            }
        }

        wd.getFupCompiler().setCompilerActivated(true);
        return wd;
    }

    public List compileToKop(List prevBlocks, BooleanExpressionNode callingNode,
                             WiringDiagramKop wd, CompilerFupToKop compiler) {
        // getKop drives KOP compilation for the root, so this is never the source of blocks.
        return null;
    }
}

/*
 * Carries a function block that exists in both FUP and KOP form. setFupBlock stores the FUP block
 * plus a deep copy for KOP with input negations removed. compileToKop inserts that copy once,
 * wires each connected child to the input of the same index, and returns a new contact for it,
 * except for DataLog and SOutput blocks. compileToFup instead finds the FUP block already present
 * by number and wires the children to it. Translations are registered with the compiler in both
 * directions.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Die SpecialFunctionNode-Klasse stellt eine Logobox dar, die so in KOP übernommen
 * wird. 
 */
public class SpecialFunctionNode extends BooleanExpressionNode {

    public SpecialFunctionNode() {
        super();
    }

    /**
     * Built from the KOP side: the given block becomes fKopBlock, and no FUP block is set until
     * compileToFup.
     */
    public SpecialFunctionNode(Block block) {
        super();
        fKopBlock = block;
    }
    
    public Block getKopBlock() {
        return fKopBlock;
    }

    public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
        if (fFupBlock == null) {
            // The FUP block is not created but looked up by number type and number in the target
            // diagram, so it must already exist there.
            fFupBlock = wd.getBlockByNumber(fKopBlock.getNumberType(), fKopBlock.getNumber());
            connectFupBlockWithChildren(fFupBlock, wd, compiler);
            compiler.addBlockTranslation(fKopBlock, fFupBlock);
        }
        return fFupBlock;
    }

    public List compileToKop(List prevBlocks, BooleanExpressionNode callingNode, 
            WiringDiagramKop wd, CompilerFupToKop compiler) {
        List result = new ArrayList();
        // The copy is inserted and wired only once; later calls only add another contact.
        if(!wd.contains(fKopBlock)) {
            fKopBlock.removeAllListener(); // Die alten Listener der FUP-Blöcke sind auf jeden Fall
                                    // wegzuwerfen
            wd.insert(fKopBlock);
            compiler.addBlockTranslation(fFupBlock, fKopBlock);
            InBlockConnector[] inConnectors = fKopBlock.getInConnectors(); 
            int nrOfChilds = getChildCount();
            // All children share this empty list as their preceding blocks.
            List childPrevBlocks = new ArrayList();
            // Child i is wired to input connector i, so the node must not have more children than
            // the block has inputs. NotConnectedNode children leave their input untouched.
            for (int i=0;i < nrOfChilds; i++) {
                if(!(getChildAt(i) instanceof NotConnectedNode)) {
                    List blocks = getChildAt(i).getCompiledKopBlock(childPrevBlocks, this, wd, compiler);
                    // Existing connections of that input are dropped before the child's KOP blocks
                    // are connected.
                    inConnectors[i].disconnectAll();
                    compiler.connect(inConnectors[i], blocks);
                }
            }
        }
        // DataLog- und SOutput-Blöcke sind Endpunkte des KOP-Netzwerkes und erhalten keinen Kontakt
        if(!(fKopBlock instanceof DataLogBlock) && !(fKopBlock instanceof SOutputBlock)) {
            ContactBlock contactBlock = new ContactBlock(wd, fKopBlock);
            wd.insert(contactBlock);
            compiler.connect(contactBlock.getInConnector(0), prevBlocks);
            result.add(contactBlock);
            return result;
        }
        // For DataLog and SOutput the list is empty, so getContactBlock throws
        // IndexOutOfBoundsException for them.
        return result;
    }

    public void setFupBlock(Block block) {
        super.setFupBlock(block);
        // The KOP copy drops every input negation, while the FUP block keeps its own.
        fKopBlock = fFupBlock.deepCopy();
        InBlockConnector[] inConnectors = fKopBlock.getInConnectors();
        for (int i = 0; i < inConnectors.length; i++) {
            if(inConnectors[i].isNegated()) {
                inConnectors[i].setNegated(false);
            }
        }
    }

    public ContactBlock getContactBlock(List prevBlocks, BooleanExpressionNode callingNode,
            WiringDiagramKop wd, CompilerFupToKop compiler) {
        prevBlocks = compileToKop(prevBlocks, this, wd,  compiler);
        return ((ContactBlock) prevBlocks.get(0));
    }
}

/*
 * Represents an output or marker at the end of a boolean expression and translates it in both
 * directions. Toward FUP, compileToFup builds the block once from the KOP side and caches it in
 * fFupBlock, inserting a NotBlock when the node is inverted. Toward KOP, compileToKop creates one
 * coil on the first call, caches it in fKopBlocks, and hands out a new contact of that coil on
 * every call. Both directions record the block pair with the compiler's addBlockTranslation. The
 * descriptor holds the block's number string and drives hashCode.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.InternMarkerBlock;
import DE.allevel.ad.kop.model.block.NegativCoilBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Endknoten eines Netzwerks (Ausgang oder Merker). In KOP wird er als Spule
 * (CoilBlock) dargestellt, auf die sich Kontakte beziehen.
 */
public class OutputNode extends BooleanExpressionNode {
    /**
     * Beschriftung des KOP-Blocks: Markernummer
     */
    private String descriptor;
    /**
     * Holds the single coil created by compileToKop; it stays null until the first KOP
     * compilation, which is how later calls know to reuse the coil.
     */
    protected List fKopBlocks;

    public OutputNode() {
        super();
    }    
    
    /**
     * Built while reading KOP: the node refers to the output block the coil points to, and a
     * negative coil marks the node as inverted.
     */
    public OutputNode(CoilBlock coilBlock) {
        super();
        fKopBlock = coilBlock.getReferencedOutputBlock();
        fInverted = coilBlock.isNegativ();
        setDescriptor(coilBlock.getNumberString());
    }

    /**
     * @return Returns the descriptor.
     */
    public String getDescriptor() {
        return descriptor;
    }

    public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
        // The result is cached, so a node reached along several paths is translated and inserted
        // only once.
        if(fFupBlock == null) {
            if(fKopBlock instanceof InternMarkerBlock) {

                // Ein InternMarkerBlock übernimmt den FUP-Block seiner ersten Child-Node;
                // ohne Child-Node wird kein FUP-Block erzeugt.
                if(this.getChildCount() == 0) {
                    return null;
                }
                // Only the first child is compiled, and its block stands in for the marker.
                fFupBlock = getChildAt(0).compileToFup(wd, compiler);
                if (isInverted()) {
                    // An inverted marker puts a NotBlock after the child's output, so the marker's
                    // value is negated.
                    Block notBlock = new NotBlock(wd);
                    wd.insert(notBlock);
                    if(fFupBlock != null) {
                        notBlock.getInConnector(0).connect(fFupBlock.getOutConnector(0));                        
                    }
                    fFupBlock = notBlock;
                }
                if(fFupBlock == null) {
                    // Returning here skips addBlockTranslation below, so no translation is
                    // recorded for such a marker.
                    return null;
                }
            } else {
                // Other outputs are deep-copied from the KOP reference and keep its number.
                fFupBlock = fKopBlock.deepCopy();
                fFupBlock.setNumber(fKopBlock.getNumber());
                wd.insert(fFupBlock);
                if (isInverted()) {
                    Block notBlock = new NotBlock(wd);
                    wd.insert(notBlock);
                    // With inversion the NotBlock sits between the children and the copy: its
                    // output feeds input 0 of the copy, and the children connect to the NotBlock's
                    // inputs.
                    fFupBlock.getInConnector(0).connect(notBlock.getOutConnector(0));
                    connectFupBlockWithChildren(notBlock, wd, compiler);                    
                } else {
                    connectFupBlockWithChildren(fFupBlock, wd, compiler);
                }
            }
            compiler.addBlockTranslation(fKopBlock, fFupBlock);
        }        
        return fFupBlock; 
    }    
    
    
    protected List compileToKop(List prevBlocks, BooleanExpressionNode callingNode, 
            WiringDiagramKop wd, CompilerFupToKop compiler) {
        CoilBlock coilBlock = null;
        // The coil is built only on the first call; all later calls reuse fKopBlocks.get(0).
        if(fKopBlocks == null) {
            // coilBlock wird erzeugt und verschaltet
            if(isInverted()) {
                coilBlock = new NegativCoilBlock();
                                
            } else {
                coilBlock = new CoilBlock();
            }
            fKopBlocks = new ArrayList();
            fKopBlocks.add(coilBlock);
            if(getChildCount() > 0) {
                // Only child 0 drives the coil; without children the coil input stays unconnected.
                List children = getChildAt(0).getCompiledKopBlock(new ArrayList(), this, wd, compiler);
                compiler.connect(coilBlock.getInConnector(0), children);
            }
            // The coil keeps its own copy of the FUP block, and the cast requires that block to be
            // an OutputBlock.
            coilBlock.setReferencedOutputBlock((OutputBlock) getFupBlock().deepCopy());
            wd.insert(coilBlock);
            compiler.addBlockTranslation(fFupBlock, coilBlock);
        }
        coilBlock = (CoilBlock) fKopBlocks.get(0);        
        // Kontakt verschalten        
        List result = new ArrayList();
        // Every call, the first included, yields a new contact of the shared coil wired after
        // prevBlocks. Each use of the output therefore reads through its own contact.
        Block contactBlock = coilBlock.getContactBlock();
        result.add(contactBlock);
        wd.insert(contactBlock);
        compiler.connect(contactBlock.getInConnector(0), prevBlocks);
        return result;        
    }
    
    public int hashCode() {
        // Nodes with equal descriptors hash alike; without a descriptor the superclass hash is
        // used.
        if (getDescriptor() != null) {
            return getDescriptor().hashCode();
        } else {
            return super.hashCode();
        }
    }

    /**
     * Setzt den FUP-Block und übernimmt dessen Nummer als Beschriftung.
     */
    public void setFupBlock(Block block) {
        super.setFupBlock(block);
        // Requires a non-null block, since its number string is read here.
        setDescriptor(block.getNumberString());
    }

    /**
     * @param newDescriptor
     */
    public void setDescriptor(String newDescriptor) {
        descriptor = newDescriptor;
    }

    public ContactBlock getContactBlock(List prevBlocks, BooleanExpressionNode callingNode,
            WiringDiagramKop wd, CompilerFupToKop compiler) {
        // Returns the contact created by compileToKop, which is always the only element of the
        // returned list.
        prevBlocks = compileToKop(prevBlocks, this, wd, compiler);
        return ((ContactBlock) prevBlocks.get(0));
    }
    
}

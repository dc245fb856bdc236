/*
 * Translates a node for an output-style block in both directions between a KOP wiring diagram and
 * a FUP WiringDiagram. compileToFup inserts a copy of the referenced block, or for an intern
 * marker compiles only the first child, puts a NotBlock in front when the node is inverted, and
 * records the pair in the compiler's translation dictionary. compileToKop builds one coil (a
 * NegativCoilBlock when inverted), feeds it from the first child, and returns that coil's contact
 * wired to the previous blocks. Both directions cache their result in fields, so later calls reuse
 * the first translation.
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
 * Repräsentiert eine Instanz für BooleanExpressionNodes, die einen Block
 * referenzieren, der eine Verbindung zur Außenwelt darstellt(z.B. OutputBlock).
 */
public class OutputNode extends BooleanExpressionNode {

    private String descriptor;
    /**
     * Holds the single coil once compileToKop has run; null means not yet compiled.
     */
    protected List fKopBlocks;

    public OutputNode() {

    }

    /**
     * The descriptor comes from the coil's number string, so hashCode is usable right after
     * construction.
     */
    public OutputNode(CoilBlock coilBlock) {
        fKopBlock = coilBlock.getReferencedOutputBlock();
        fInverted = coilBlock.isNegativ();
        setDescriptor(coilBlock.getNumberString());
    }

    public String getDescriptor() {
        return descriptor;
    }

    public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
        // fFupBlock caches the translation, so repeated calls neither insert nor connect again.
        if (fFupBlock == null) {
            // Sonderfall: der referenzierte Block ist ein InternMarkerBlock,
            // dann wird direkt das Kind übersetzt
            if (fKopBlock instanceof InternMarkerBlock) {
                // Returning null here leaves fFupBlock null, so a later call tries again.
                if (this.getChildCount() == 0)
                    return null;

                // Only the first child is compiled; the marker itself gets no FUP block.
                fFupBlock = getChildAt(0).compileToFup(wd, compiler);
                // Wenn invertiert, dann Not vor Block
                if (isInverted()) {
                    Block notBlock = new NotBlock(wd);
                    wd.insert(notBlock);
                    // When the child yields no block, the NotBlock still becomes the result, with
                    // its input left unconnected.
                    if (fFupBlock != null) {
                        notBlock.getInConnector(0).connect(fFupBlock.getOutConnector(0));
                    }
                    fFupBlock = notBlock;
                }

                if (fFupBlock == null)
                    return null;

            } else {
                // eine Kopie des OutputBlocks in das FUP-WireDiagram eintragen
                fFupBlock = (Block) fKopBlock.deepCopy();
                // Keeps the FUP copy under the same number as the referenced block.
                fFupBlock.setNumber(fKopBlock.getNumber());
                wd.insert(fFupBlock);

                // Wenn invertiert, dann Not vor Block
                if (isInverted()) {
                    Block notBlock = new NotBlock(wd);
                    wd.insert(notBlock);
                    // The chain becomes children -> NOT -> output block, so the children are
                    // connected to the NOT input instead of the copy.
                    fFupBlock.getInConnector(0).connect(notBlock.getOutConnector(0));

                    connectFupBlockWithChildren(notBlock, wd, compiler);
                } else {
                    connectFupBlockWithChildren(fFupBlock, wd, compiler);
                }
            }

            // den BlockTransitionDict updaten
            compiler.getBlockTranslationDict().put(fKopBlock, fFupBlock);
        }
        return fFupBlock;
    }

    /**
     * eine Outputnode wird immer zu genau einem CoilBlock übersetzt
     */
    protected List compileToKop(List prevBlocks, BooleanExpressionNode callingNode,
                                WiringDiagramKop wd, CompilerFupToKop compiler) {

        CoilBlock coilBlock = null;

        // The coil is created only on the first call; later calls take it from fKopBlocks.
        if (fKopBlocks == null) {
            if (isInverted())
                coilBlock = new NegativCoilBlock();
            else
                coilBlock = new CoilBlock();

            // den CoilBlock mit der OutputNode assoziieren
            fKopBlocks = new ArrayList();
            fKopBlocks.add(coilBlock);

            if (getChildCount() > 0) {
                // Only the first child drives the coil's input connector.
                List children = getChildAt(0).getCompiledKopBlock(new ArrayList(), this, wd, compiler);
                compiler.connect(coilBlock.getInConnector(0), children);
            }

            // The cast requires the FUP block, set beforehand through setFupBlock, to be an
            // OutputBlock.
            coilBlock.setReferencedOutputBlock((OutputBlock) ((OutputBlock) (getFupBlock().deepCopy())));

            // den CoilBlock in das Ziel-WireDiagram eintragen
            wd.insert(coilBlock);

            compiler.getBlockTranslationDict().put(this.fFupBlock, coilBlock);
        } else
            coilBlock = (CoilBlock) fKopBlocks.get(0);

        // den ContactBlock des CoilBlocks als Ergebnis liefern
        ArrayList result = new ArrayList();

        // Every call, cached or not, inserts the coil's contact and wires it to prevBlocks, so one
        // coil can feed several rungs.
        Block contactBlock = coilBlock.getContactBlock();
        result.add(contactBlock);

        wd.insert(contactBlock);

        compiler.connect(contactBlock.getInConnector(0), prevBlocks);
        return result;
    }

    // -------------------------------------------------------------------------------
    // hashCode() auf Basis von 'descriptor'
    // -------------------------------------------------------------------------------
    public int hashCode() {
        // Until a descriptor is set, the superclass hash is used.
        if (this.getDescriptor() != null)
            return this.getDescriptor().hashCode();
        else
            return super.hashCode();
    }

    public void setFupBlock(Block block) {
        super.setFupBlock(block);
        // den Descriptor setzen, so daß nun hashCode verwendet werden kann
        setDescriptor(block.getNumberString());
    }

    public void setDescriptor(String newDescriptor) {
        descriptor = newDescriptor;
    }

    public ContactBlock getContactBlock(List prevBlocks, BooleanExpressionNode callingNode,
                                        WiringDiagramKop wd, CompilerFupToKop compiler) {
        // compileToKop always returns a one-element list holding the contact block.
        prevBlocks = compileToKop(prevBlocks, this, wd, compiler);
        return (ContactBlock) prevBlocks.get(0);
    }
}

package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Node repräsentiert die komplexeren Funktionsbausteine, die nicht
 * in einfache Verknüpfungen aufgelöst werden.
 */
public class SpecialFunctionNode extends BooleanExpressionNode {

    /***************************************************************************
     * Konstruktor
     **************************************************************************/
    public SpecialFunctionNode() {
        super();
    }

    /**
     * The given block is used directly as the KOP block, without a copy.
     */
    public SpecialFunctionNode(Block block) {
        this.fKopBlock = block;
    }

    /***************************************************************************
     * getKopBlock() - in Superklasse implementiert, hier überschrieben
     **************************************************************************/
    public Block getKopBlock() {
        return fKopBlock;
    }

    /***************************************************************************
     * compileToFup(WiringDiagram, CompilerKopToFup)
     * 
     * Der Block mit gleicher Nummer wird im Fup-WiringDiagram gesucht und
     * mit den Childs verbunden.
     **************************************************************************/
    public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
        // No new block is created. The block with the same number type and number must already
        // exist in wd; otherwise null is passed on to connectFupBlockWithChildren.
        if (fFupBlock == null) {
            fFupBlock = wd.getBlockByNumber(fKopBlock.getNumberType(), fKopBlock.getNumber());

            // Alles mit Childs verbinden
            connectFupBlockWithChildren(fFupBlock, wd, compiler);

            // den BlockTransitionDict updaten
            compiler.getBlockTranslationDict().put(fKopBlock, fFupBlock);
        }
        return fFupBlock;
    }

    /***************************************************************************
     * compileToKop(List, BooleanExpressionNode, WiringDiagramKop, CompilerFupToKop)
     * 
     * Fügt den Block einmalig ein und liefert jeweils einen neuen ContactBlock
     **************************************************************************/
    public List compileToKop(List prevBlocks, BooleanExpressionNode callingNode,
                             WiringDiagramKop wd, CompilerFupToKop compiler) {

        // den Block innerhalb des Kopwiringdiagrams platzieren
        List result = new ArrayList();
        // The contains check makes insertion and child wiring happen once per block. Each call
        // still returns a new contact.
        if (!wd.contains(fKopBlock)) {
            fKopBlock.removeAllListener();
            wd.insert(fKopBlock);

            // den BlockTransitionDict updaten
            compiler.getBlockTranslationDict().put(fFupBlock, fKopBlock);

            /** die childs mit diesen Block verbinden */
            InBlockConnector[] inConnectors = fKopBlock.getInConnectors();
            int nrOfChilds = this.getChildCount();
            // This list is shared by all children and starts empty, so each child's blocks begin a
            // new rung.
            List childPrevBlocks = new ArrayList();

            for (int i = 0; i < nrOfChilds; i++) {
                // Child i is wired to input connector i, so children must be in connector order
                // and must not outnumber the connectors. NotConnectedNode children leave their
                // connector untouched.
                if (!(this.getChildAt(i) instanceof NotConnectedNode)) {
                    List blocks = this.getChildAt(i).getCompiledKopBlock(childPrevBlocks, this, wd,
                            compiler);
                    // Existing connections, for example those carried over by the deep copy, are
                    // dropped before the compiled blocks are connected.
                    inConnectors[i].disconnectAll();
                    compiler.connect(inConnectors[i], blocks);
                }
            }
        }

        // A fresh contact is created per call, so every caller gets its own contact on this block.
        ContactBlock contactBlock = new ContactBlock(wd, fKopBlock);
        wd.insert(contactBlock);

        compiler.connect(contactBlock.getInConnector(0), prevBlocks);
        result.add(contactBlock);
        return result;
    }

    /**
     * Setzt den FupBlock und legt davon eine Kopie als KopBlock an.
     */
    public void setFupBlock(Block block) {
        // block must not be null. The KOP block is a deep copy; only the copy's input negations
        // are cleared, and the FUP block keeps its own.
        super.setFupBlock(block);
        // Wir brauchen nicht FupBlock, wir benötigen KopBlock
        this.fKopBlock = (Block) fFupBlock.deepCopy();
        // alle negierten Connektoren des KopBlock , werden auf nicht negiert gesetzt !!!
        InBlockConnector[] inConnectors = fKopBlock.getInConnectors();
        for (int i = 0; i < inConnectors.length; i++) {
            if (inConnectors[i].isNegated())
                inConnectors[i].setNegated(false);
        }
    }

    public ContactBlock getContactBlock(List prevBlocks, BooleanExpressionNode callingNode,
                                        WiringDiagramKop wd, CompilerFupToKop compiler) {
        prevBlocks = compileToKop(prevBlocks, this, wd, compiler);
        return (ContactBlock) prevBlocks.get(0);
    }
}

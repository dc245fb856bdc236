package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.NegativContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.XorBlock;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class XorNode extends OperatorNode {

    /**
     * Maps a prevBlocks key to the compiled result list. Because the key is fixed in compileToKop,
     * it holds at most one entry.
     */
    private Hashtable fKopBlocks;
    
    /***************************************************************************
     * Konstruktor
     **************************************************************************/
    public XorNode() {
        super();
        fKopBlocks = new Hashtable();    
    }    
    
    /***************************************************************************
     * compileToFup(WiringDiagram, CompilerKopToFup)
     * 
     * Hier wird nun ein Block in der Fup-Darstellung erstellt und alles
     * entsprechend damit verbunden.
     **************************************************************************/
    public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler) {
        if (fFupBlock == null) {
            // in KOP gibt es kein XOR Blocks, hier übersetzen wir also von 
            // KOP nach FUP
            fFupBlock = new XorBlock(wd);
            wd.insert(fFupBlock);
            /** Alle Childs werden jetzt mit diesem Block verbinden */
            connectFupBlockWithChildren(fFupBlock, wd, compiler);

        }
        return fFupBlock;
    }
    
    /***************************************************************************
     * compileToKop(List, BooleanExpressionNode, WiringDiagramKop, CompilerFupToKop)
     * 
     * Bildet das XOR aus Kontakten und negierten Kontakten auf Merker-Spulen
     * der Kinder; das Ergebnis wird einmalig erzeugt und danach wiederverwendet
     **************************************************************************/
    public List compileToKop(List prevBlocks, BooleanExpressionNode callingNode, WiringDiagramKop wd, CompilerFupToKop compiler) {
            
        String prevBlocksString = getPreviousBlocksString(prevBlocks);
        // The key is fixed, so the XOR is built once and every later caller gets the same list,
        // whatever prevBlocks it passes.
        prevBlocksString = "egal";
        if (!fKopBlocks.containsKey(prevBlocksString)){
            if (isInverted())
                throw new IllegalStateException("XOR-Node ist invertiert! Dies ist noch nicht implementiert!");
                    
            // Stays prevBlocks when the child count is neither 1 nor 2, so the caller's own list
            // is returned unchanged.
            List result = prevBlocks;
            List xorContacts = new ArrayList(2);
            new ArrayList(2);
            
            if (getChildCount() > 0){
                Iterator children = children();
                BooleanExpressionNode child = null;
                List blocks = null;
                CoilBlock coil = null;
                while (children.hasNext()){
                    child = (BooleanExpressionNode) children.next();
                    blocks = child.getCompiledKopBlock(prevBlocks, this, wd, compiler);
                    blocks = handleNegation(blocks, wd, compiler);
                    
                    // den Ausgang mit irgendwas wird sowohl in einen Kontakt als auch in dessen
                    // negierten Kontakt landen
                    coil = compiler.setInternMarkerCoil(wd, blocks);
                    xorContacts.add(new ContactBlock(wd, coil));
                }
            }
            
            // For inputs a and b, two series branches are built: a AND NOT b, and NOT a AND b.
            // Returning both branch ends lets the caller OR them. Example: a=1, b=0 closes
            // xorContact0 and xorNegContact1, so the first branch conducts.
            if (xorContacts.size() == 2){
                ContactBlock xorContact0 = (ContactBlock) xorContacts.get(0);
                ContactBlock xorContact1 = (ContactBlock) xorContacts.get(1);
                
                wd.insert(xorContact0);
                wd.insert(xorContact1);
                   
                ContactBlock xorNegContact0 = getNegativContact(wd, xorContact0);
                ContactBlock xorNegContact1 = getNegativContact(wd, xorContact1);
                
                wd.insert(xorNegContact0);
                wd.insert(xorNegContact1);
                
                xorContact0.getOutConnector(0).connect(xorNegContact1.getInConnector(0));
                xorNegContact0.getOutConnector(0).connect(xorContact1.getInConnector(0)); 
                result = new ArrayList();
                result.add(xorNegContact1);
                result.add(xorContact1);
            }
            
            // result is still the caller's prevBlocks list here, so a new list is built for the
            // single contact.
            if (xorContacts.size() == 1){
                result = new ArrayList();
                wd.insert((ContactBlock) xorContacts.get(0));
                result.add(xorContacts.get(0));
            }
            
            fKopBlocks.put(prevBlocksString, result);
        }
        return (List)fKopBlocks.get(prevBlocksString);
    }    
    
    /**
     * Liefert einen negativen Kontakt zum Kontakt
     */
    public ContactBlock getNegativContact(WiringDiagram wd, ContactBlock contact){
        // The negative contact reads the same out connector as the given contact, so it is always
        // its inverse.
        NegativContactBlock negContact = new NegativContactBlock(wd);
        negContact.connectToValueSource(contact.getReferencedOutConnector());
        return negContact;
    }
    
    /***************************************************************************
     * addChild(BooleanExpressionNode child) - Überschreibt die Superklasse,
     * damit Default-mässig erzwungen wird, daß bei kind-Nodes, nicht nur 
     * OutputNode sondern auch der InternMarker in KOP berücksichtigt werden.
     **************************************************************************/
    public void addChildNode(BooleanExpressionNode child) {
        // Every child is forced to an intern marker, so compileToKop can put a coil on each input
        // and reference it from contacts.
        super.addChildNode(child);
        child.setInternMarkerForced(true);
    }
}

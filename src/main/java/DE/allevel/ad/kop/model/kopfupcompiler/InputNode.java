/*
 * Leaf node for a contact's source block, used by both the Kop-to-Fup and Fup-to-Kop compilers.
 * Toward Fup it inserts one deep copy of the source block; toward Kop it creates a contact that
 * reads the Fup block's output. Nodes are identified by the number string of their block.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.InputBlock;

import java.util.ArrayList;
import java.util.List;

public class InputNode extends BooleanExpressionNode implements Cloneable 
{
    private InputBlock inputBlockTemplate = new InputBlock();

    private String descriptor;

    public InputNode() 
    {
        super();
    }

    /**
     * The descriptor is the contact's number string, while the Kop block is the block the contact
     * reads from.
     */
    public InputNode(ContactBlock contactBlock) 
    {
        super();

        setDescriptor(contactBlock.getNumberString());
        fKopBlock = contactBlock.getReferencedOutConnector().getOwner();
    }
    
    /**
     * Only descriptors are compared, so nodes built from different contacts with the same number
     * string count as equal.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof InputNode))
        {
            return false;
        }

        return ((InputNode)o).getDescriptor().equals(getDescriptor());
    }
    
    /**
     * Needs fFupBlock to be set; the translation is recorded from the Fup block to the new
     * contact.
     */
    protected Block createKopBlock(Compiler compiler)
    {
        ContactBlock contactBlock = new ContactBlock();
        compiler.addBlockTranslation(this.fFupBlock, contactBlock);
        contactBlock.connectToValueSource(fFupBlock.getOutConnector(0));
        return contactBlock;
    }

    public String getDescriptor()
    {
        return descriptor;
    }

    public Block compileToFup(final WiringDiagram wd, CompilerKopToFup compiler) 
    {
        // The copy is made on the first call only, so a node reached from several parents yields
        // one Fup block.
        if (fFupBlock == null)
        {
            fFupBlock = fKopBlock.deepCopy();
            wd.insert(fFupBlock);
            compiler.addBlockTranslation(fKopBlock, fFupBlock);
        }
        return fFupBlock;
    }

    protected List compileToKop(List prevKopBlocks, BooleanExpressionNode callingNode, WiringDiagramKop wd, CompilerFupToKop compiler) 
    {
        ContactBlock contactBlock = (ContactBlock) createKopBlock(compiler); 
        wd.insert(contactBlock);
        
        // Without previous blocks the contact's input stays unconnected.
        if (prevKopBlocks != null) 
        {
            compiler.connect(contactBlock.getInConnector(0), prevKopBlocks);
        }
        List v = new ArrayList(1);
        v.add(contactBlock);
        return v;
    }

    public void setFupBlock(Block block) 
    {
        super.setFupBlock(block);
        // Keeps the descriptor in step with the new block's number string.
        setDescriptor(block .getNumberString());
    }

    public void setDescriptor(String newDescriptor) 
    {
        this.descriptor = newDescriptor;
    }

    public ContactBlock getContactBlock(List prevBlocks, BooleanExpressionNode callingNode, WiringDiagramKop wd, CompilerFupToKop compiler) 
    {
        prevBlocks = compileToKop(prevBlocks, this, wd, compiler);
        return (ContactBlock) prevBlocks.get(0);
    }
}

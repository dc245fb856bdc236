package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.NegativCoilBlock;
import DE.allevel.ad.kop.model.block.NegativInternMarkerBlock;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Superclass for every boolean expression node.
 **/
public abstract class BooleanExpressionNode implements Comparable {

    /**
     * The intern marker coil is created at most once per node. Every later contact reuses it.
     */
    protected CoilBlock fCoilBlock = null;
    protected boolean   fInternMarkerForced = false;
    
    /** Returns a contactblock for this expression-node.
     *  If the coil isn't created yet, the expressionnode will be compiled to kop blocks
     *  and a intern marker will be attached to the last compiled block, then the contact
     *  block will be created.
     **/
    public ContactBlock getContactBlock(List prevBlocks, BooleanExpressionNode callingNode, 
            WiringDiagramKop wd, CompilerFupToKop compiler) { 
        // if coilblock doesn't exist, create it
        if (fCoilBlock == null) {
            // Compiled with an empty prev list because the chain starts fresh at the intern marker
            // coil.
            List internPrevBlocks = compileToKop(new ArrayList(), this, wd, compiler);
            fCoilBlock = compiler.setInternMarkerCoil(wd, internPrevBlocks);
        }
        // and attach the contact block to the prevBlocks
        ContactBlock contact = new ContactBlock(wd, fCoilBlock);
        wd.insert(contact);
        compiler.connect(contact.getInConnector(0), prevBlocks);
        
        // return the result
        return contact;
    }

    /**
     * fChildren and fParents are kept symmetric by addChildNode, replaceChildNode and
     * removeChildNode. A node can have several parents.
     */
    protected List     fChildren = new ArrayList(5);
    protected List     fParents  = new ArrayList(5);
    protected boolean  fInverted;
    protected boolean  fIntermediateResult;
    protected Block    fFupBlock;
    protected Block    fKopBlock;

    
    /** removes the old node and adds the new node to the same index
    **/
    public boolean replaceChildNode(BooleanExpressionNode oldNode, BooleanExpressionNode newNode, int index) {
        // -1 means the index is looked up. A given index is used as is, without checking that it
        // holds oldNode.
        if (index == -1) {
            index = fChildren.indexOf(oldNode);
            // if not contained
            if (index == -1)
                return false;
        }
        fChildren.remove(index);
        oldNode.removeParentNode(this);
        
        fChildren.add(index, newNode);
        newNode.addParentNode(this);
        
        return true;
    }
    
    public void addChildNode(BooleanExpressionNode child) {
        if (child == null) {
            return;
        }
        fChildren.add(child);
        child.addParentNode(this);
    }

    public Collection getChildren() {
        return fChildren;
    }
    
    public void addParentNode(BooleanExpressionNode parent) {
        if (parent == null) {
            return;
        }
        fParents.add(parent);
    }
    
    public void removeParentNode(BooleanExpressionNode parent) {
        if (parent == null) {
            return;
        }
        // Removes one occurrence, so a node linked twice to the same parent keeps one entry.
        fParents.remove(parent);
    }

    public int getParentCount() {
        return fParents.size();
    }
    
    public BooleanExpressionNode getParentAt(int index) {
        return (BooleanExpressionNode) fParents.get(index);
    }

    public Iterator children() {
        return fChildren.iterator();
    }
    
    protected Block getFupBlock() {
        return fFupBlock;
    }
    
    public BooleanExpressionNode getChildAt(int index) {
        return (BooleanExpressionNode) fChildren.get(index);
    }
    
    public int getChildCount() {
        return fChildren.size();
    }

    /**
     * Only the class and the inversion are compared; children are ignored.
     */
    public boolean isSameType(BooleanExpressionNode toCompare) {
        return getClass().getName().equals(toCompare.getClass().getName()) && 
                    ((toCompare.isInverted() == isInverted()));
    }
    
    public abstract Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler);

    protected List compileToKop(List prevBlocks, BooleanExpressionNode callingNode, WiringDiagramKop wd, 
            CompilerFupToKop compiler) {
        throw new UnsupportedOperationException();
    }
    
    public List getCompiledKopBlock(List prevBlocks, BooleanExpressionNode callingNode, 
            WiringDiagramKop wd, CompilerFupToKop compiler) {
        // check if an internmarker has to created
    		// this is only necessary if the node has more than one parent
        if (fInternMarkerForced && getParentCount()>1) {
            ArrayList returnList = new ArrayList(1);
            returnList.add( getContactBlock(prevBlocks, callingNode, wd, compiler) );
            return returnList;
        } else {
            return compileToKop(prevBlocks, callingNode, wd, compiler);
        }
    }

    /**
     * Clears fInverted, so only the first call negates; later calls return prevBlocks unchanged.
     * When negating, prevBlocks drive a NegativCoilBlock and the result is one contact on it.
     */
    public List handleNegation(List prevBlocks, WiringDiagram wd, CompilerFupToKop compiler) {
        List result = null;
        
        if (isInverted()) {
            // invert actual result
            setInverted(false);

            // as temporal coil the NegativCoilBlock is taken
            NegativCoilBlock coil = new NegativCoilBlock();

            // the connected Block is an NegativInternMarkerBlock
            coil.setReferencedOutputBlock(new NegativInternMarkerBlock());

            // with the coil block, every input is connected
            wd.insert(coil);
            compiler.connect(coil.getInConnector(0), prevBlocks);

            ContactBlock contactBlock = new ContactBlock(wd, coil);
            wd.insert(contactBlock);

            result = new ArrayList(1);
            result.add(contactBlock);
        }
        else {
            result = prevBlocks;
        }
        return result;
    }

    public boolean isIntermediateResult() {
        return fIntermediateResult;
    }

    public boolean isInverted() {
        return fInverted;
    }

    public void removeChildNode(BooleanExpressionNode child) {
        fChildren.remove(child);
        
        child.removeParentNode(this);
    }

    protected void connectFupBlockWithChildren(Block fupBlock, WiringDiagram wd, CompilerKopToFup compiler) {
        if (fupBlock == null) {
            return;
        }
        
        Iterator childrenEnum = children();
        BooleanExpressionNode child;
        Block childFupBlock;
        InBlockConnector[] inBlockConnectors = fupBlock.getInConnectors();
        int connectorIndex = 0;
        
        while (childrenEnum.hasNext()) {
            child = (BooleanExpressionNode) childrenEnum.next();
            childFupBlock = child.compileToFup(wd, compiler);
            if (childFupBlock != null) {
                inBlockConnectors[connectorIndex].connect(childFupBlock.getOutConnector(0));
            }
            // Incremented even when a child yields null, so child i always lands on connector i.
            // The block needs at least as many in connectors as there are children.
            connectorIndex++;
        }
    }

    public void setFupBlock(Block fupBlock) {
        fFupBlock = fupBlock;
    }
    
    protected void setIntermediateResult(boolean newIntermediateResult) {
        fIntermediateResult = newIntermediateResult;
    }
    
    protected void setInverted(boolean newNegative) {
        fInverted = newNegative;
    }
    
    
    /**
     * Gives the last class-name segment plus the block number, e.g. "AndNode" followed by a space
     * and the number string. compareTo relies on this, so two nodes of one class with equal
     * numbers compare as 0.
     */
    public String toString() {
        // for a uniform output string, the package names are removed
        String name = "";
        
        try {
            String className = getClass().getName();
            StringTokenizer st = new StringTokenizer(className, ".");
            
            while (st.hasMoreTokens()) {
                name = st.nextToken();
            }
            
            // create a unique string out of the fupBlock or the Kopblock,
            // toString of the Expressionnode is used as a unique name
            if (fFupBlock != null) {
                name = name + " " + getFupBlock().getNumberString();
            }
            else if (fKopBlock != null) {
                name = name + " " + getKopBlock().getNumberString();
            }
        }
        catch (Exception e) {
            name = "Exception caught";
        }
        
        return name;
    }

    /** returns a string built from the hashcodes of previous Blocks
    **/
    public String getPreviousBlocksString(List previousBlocks) {
        // The hash codes are joined without a separator, so hashes 12,3 and 1,23 both give "123".
        StringBuffer returnString = new StringBuffer();
        Iterator iterator = previousBlocks.iterator();
        while (iterator.hasNext()) {
            returnString.append(iterator.next().hashCode());
        }
        
        return returnString.toString();
    }
    
    public Block getKopBlock() {
        return fKopBlock;
    }
    
    public int compareTo(Object o) {
        return toString().compareTo(o.toString());
    }
    
    /**
     * Depth-first preorder. A shared node is collected only once.
     */
    public void collectNodes(List nodes) {
        nodes.add(this);
        
        // parse down the children not collected yet
        for (int i=0; i<getChildCount(); i++) {
            if (!nodes.contains(getChildAt(i))) {
                getChildAt(i).collectNodes(nodes);
            }
        }
    }
    
    public boolean getInternMarkerForced() {
		return fInternMarkerForced;
	}
    
	public void setInternMarkerForced(boolean forced) {
		this.fInternMarkerForced = forced;
	}

}

/*
 * Base node of a boolean expression graph used to translate between function and ladder diagrams.
 * Each node holds child and parent lists, flags for inversion, intermediate result and forced
 * intern marker, and its block in each diagram form. Subclasses supply compileToFup, and must
 * override compileToKop because the default throws. getCompiledKopBlock is the ladder entry point.
 * When the marker is forced and the node has more than one parent, the subtree is compiled once
 * into an intern marker coil and each caller gets a contact on it; otherwise compileToKop runs
 * directly.
 */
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

public abstract class BooleanExpressionNode implements Comparable {

	/**
	 * Cached intern marker coil, so the subtree behind it is compiled at most once.
	 */
	protected CoilBlock fCoilBlock = null;

	/**
	 * The subtree is compiled with an empty predecessor list so it starts its own rung feeding the
	 * coil; later calls skip that step and only add a contact chained after prevBlocks.
	 */
	public ContactBlock getContactBlock(List prevBlocks, BooleanExpressionNode callingNode, WiringDiagramKop wd, CompilerFupToKop compiler) {
		if (fCoilBlock == null) {
			List internPrevBlocks = compileToKop(new ArrayList(),this,wd,compiler);
			fCoilBlock = compiler.setInternMarkerCoil(wd,internPrevBlocks);
		}

		ContactBlock contact = new ContactBlock(wd, fCoilBlock);
		wd.insert(contact);
		compiler.connect(contact.getInConnector(0), prevBlocks);
		return contact;
	}
	

	protected List fChildren = new ArrayList(5);

	protected List fParents = new ArrayList(5);

	protected boolean fInverted;

	protected boolean fIntermediateResult;

	protected Block fFupBlock;

	protected Block fKopBlock;

	/**
	 * An index of -1 means look up oldNode, returning false if it is absent. Example: children
	 * [A,B,C], replace B with D at -1 finds index 1, removes B to give [A,C], then inserts D to
	 * give [A,D,C]. Parent links of both nodes are updated to match.
	 */
	public boolean replaceChildNode(BooleanExpressionNode oldNode,
			BooleanExpressionNode newNode, int index) {
		if (index == -1){
			index = fChildren.indexOf(oldNode);
			if(index == -1){
				return false;
			}
		}
		fChildren.remove(oldNode);
		oldNode.removeParentNode(this);
		fChildren.add(index, newNode);
		newNode.addParentNode(this);
		return true;
	}

  /**
   * A null child is ignored and duplicates are not checked, so the same child can be added twice.
   */
  public void addChildNode( BooleanExpressionNode child )
  {
    if ( child == null )
      return;
    
    fChildren.add( child );
    child.addParentNode( this );
  }

  public Collection getChildren()
  {
    return fChildren;
  }
  
	public void addParentNode(BooleanExpressionNode parent) {
	  if ( parent == null )
	    return;
		fParents.add(parent);
	}

	public void removeParentNode(BooleanExpressionNode parent) {
	  if ( parent == null )
	    return;
		fParents.remove(parent);
	}

	public int getParentCount(){
		return fParents.size();
	}
	
	public BooleanExpressionNode getParentAt(int index) {
		return (BooleanExpressionNode)fParents.get(index);
	}

	public Iterator children() {
		return fChildren.iterator();
	}

	protected Block getFupBlock() {
		return fFupBlock;
	}
  
	public BooleanExpressionNode getChildAt(int index)
  { return( ( BooleanExpressionNode )fChildren.get( index ) ); }

	public int getChildCount()
  { return( fChildren.size() ); }

	/**
	 * Types match only when the runtime class names are equal and both nodes have the same
	 * inversion flag.
	 */
	public boolean isSameType(BooleanExpressionNode anotherNode)
	{
	  boolean classNamesEqual = getClass().getName().equals( anotherNode.getClass().getName() );
		return classNamesEqual && anotherNode.isInverted() == this.isInverted();
	}
	
	public abstract Block compileToFup(WiringDiagram wd,
			CompilerKopToFup compiler);


  protected List compileToKop( List prevBlocks, BooleanExpressionNode callingNode, WiringDiagramKop wd, CompilerFupToKop compiler )
  {
    throw( new UnsupportedOperationException() );
  }

	public List getCompiledKopBlock(List prevBlocks, BooleanExpressionNode callingNode, WiringDiagramKop wd, CompilerFupToKop compiler) {
    // Both conditions are needed: a forced node with one parent is still compiled inline.
    if(fInternMarkerForced && getParentCount()> 1) {
      ArrayList returnList = new ArrayList( 1 );
      returnList.add( getContactBlock( prevBlocks, callingNode, wd, compiler ) );
      return( returnList );
    }
		
    return compileToKop(prevBlocks,callingNode,wd,compiler);
	}

	/**
	 * When inverted, the flag is cleared before compiling, so a second call passes blocks through
	 * unchanged. prevBlocks drives a negative coil bound to a new NegativInternMarkerBlock, and a
	 * one-element list holding a contact on that coil is returned. When not inverted, the same
	 * prevBlocks list is returned.
	 */
	public List handleNegation(List prevBlocks, WiringDiagram wd, CompilerFupToKop compiler) {
		List result = null;
		if(isInverted()){
			setInverted(false);


			NegativCoilBlock coil = new NegativCoilBlock();
			coil.setReferencedOutputBlock(new NegativInternMarkerBlock());
			wd.insert(coil);
			compiler.connect(coil.getInConnector(0), prevBlocks);
			ContactBlock contactBlock = new ContactBlock(wd,coil);
			wd.insert(contactBlock);
			result = new ArrayList(1);
			result.add(contactBlock);
			
		} else {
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
  
	public void removeChildNode(BooleanExpressionNode child)
  {
    fChildren.remove( child );
    child.removeParentNode( this );
  }

	/**
	 * Children map to input connectors by position. The index advances even when a child compiles
	 * to null, which leaves that connector open. More children than connectors throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected void connectFupBlockWithChildren(Block fupBlock, WiringDiagram wd, CompilerKopToFup compiler) {
  	if(fupBlock == null)
  		return;
		
	  Iterator childrenEnum = children();
		InBlockConnector[] inBlockConnectors = fupBlock.getInConnectors();
		int connectorIndex = 0;
		BooleanExpressionNode child = null;
		while (childrenEnum.hasNext()) {
  		child = (BooleanExpressionNode) childrenEnum.next();
			Block childFupBlock = child.compileToFup(wd, compiler);
			if(childFupBlock != null)
				inBlockConnectors[connectorIndex].connect(childFupBlock.getOutConnector(0));
			connectorIndex++;
		}
	}
  
	public void setFupBlock(Block fupBlock) {
		fFupBlock = fupBlock;
	}

	protected void setIntermediateResult(boolean newIntermediateResult) {
		fIntermediateResult = newIntermediateResult;
	}

	protected void setInverted(boolean newNegative){
		fInverted = newNegative;
	}

			
	/**
	 * Gives the last segment of the class name, such as AndNode, plus a space and the number
	 * string of the function block, or else of the ladder block. Any exception yields a fixed text
	 * instead.
	 */
	public String toString()
	{
		String name = "";
		try
		{
			final String className = getClass().getName();
			StringTokenizer st = new StringTokenizer(className, ".");
			while(st.hasMoreTokens())
				name = st.nextToken();
			if(fFupBlock != null)
				name+=" "+getFupBlock().getNumberString();
			else if(fKopBlock != null)
				name+=" "+getKopBlock().getNumberString();
		}
			catch (Exception e)
		{
				name = "Exception caught";
		}
		return name;
	}

	/**
	 * Hash codes are joined without separators, so the text is only useful for comparing lists by
	 * eye.
	 */
	public String getPreviousBlocksString(List previousBlocks)
	{
		StringBuffer returnString = new StringBuffer();
	
		Iterator e = previousBlocks.iterator();
		while(e.hasNext())
			returnString.append( e.next().hashCode() );
	
		return returnString.toString();
	}

	public Block getKopBlock() { return fKopBlock; }

	/**
	 * Ordering is lexical on toString, so nodes of the same class sort by their number string.
	 */
	public int compareTo(Object o)
  { return( toString().compareTo( o.toString() ) ); }

	
  /**
   * Depth-first preorder collection. A child already in the list is skipped, so shared subtrees
   * are visited once and a cycle cannot loop forever.
   */
  public void collectNodes(List nodes)
  {
    nodes.add(this);
    for(int i = 0 ; i < getChildCount() ; i++)
      if(!nodes.contains(getChildAt(i)))
        getChildAt(i).collectNodes(nodes);
  }

  public boolean getInternMarkerForced()
  {
    return(fInternMarkerForced);
  }

  public void setInternMarkerForced(boolean newInternMarkerForcedWert)
  {
    fInternMarkerForced = newInternMarkerForcedWert;
  }

  /**
   * Set by callers to force compilation through an intern marker when the node is shared.
   */
  protected boolean fInternMarkerForced = false;
}

/*
 * Models the inner circuit of a user-defined function (UDF) block, keeping a UDFBlock in step with
 * this diagram's blocks plus separate lists of input and output connector blocks. initUDFBlock and
 * initUDFBlock4UseMode copy the diagram's blocks into that UDFBlock, and setUDFBlock does the
 * reverse, refilling the diagram from a given UDFBlock. Number and resource methods reserve marker
 * numbers 8 and 25 to 31 (type 10), so free-number lists, allocation arrays and usage counts all
 * agree. Deleting a block also removes UDF parameter items that point at it, and getResourceInfo
 * reports usage including connector counts against hardware limits.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo4;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WiringDiagramUDF extends WiringDiagram {
	
	private static final long serialVersionUID = 7383538022542342571L;

	/**
	 * Shared with callers through getUDFBlock; rebuilt in place by the init methods but replaced
	 * outright by setUDFBlock.
	 */
	private UDFBlock fUDFBlock = null;

	/**
	 * Created lazily by getInConnectorBlocks, so callers never see null.
	 */
	private Vector<Block> fInputBlocks;

	private Vector<Block> fOutputBlocks;

	/**
	 * The UDFBlock is filled from whatever blocks exist once the base constructor returns, and is
	 * only then given the "UDF" identifier.
	 */
	public WiringDiagramUDF(Hardware hardware) {
		super(hardware);
		
		fUDFBlock = new UDFBlock();
		initUDFBlock();
		
		fUDFBlock.setIdentifier("UDF");
	}
	
	/**
	 * Overrides the base init with no work.
	 */
	protected void init() { }
	
	public UDFBlock getUDFBlock() {
		return fUDFBlock;
	}

	/**
	 * Edit mode copies every diagram block, unlike use mode which filters by number type.
	 */
	public UDFBlock initUDFBlock() 
	{
		// Clearing first keeps repeated calls from duplicating blocks.
		this.fUDFBlock.getBlocks().clear();
		this.fUDFBlock.getBlocks().addAll(this.getBlocks());

		this.fUDFBlock.initInConnectors4EditMode(getInConnectorBlocks());
		this.fUDFBlock.initOutConnectors4EditMode(getOutConnectorBlocks());
		
		return fUDFBlock;
	}

	public UDFBlock initUDFBlock4UseMode() 
	{
		this.fUDFBlock.getBlocks().clear();
		
		// number types 6, 7, 11 and 13 are left out of the UDF block in use mode
		for (int i=0; i<getBlocks().size(); i++) {
			Block blk = (Block)getBlocks().get(i);
			if (! (   blk.getNumberType()==6 
				   || blk.getNumberType()==7 
				   || blk.getNumberType()==11 
				   || blk.getNumberType()==13)) {
				this.fUDFBlock.getBlocks().add(blk);
			}
		}
		this.fUDFBlock.initInConnectors4UseMode(getInConnectorBlocks());
		this.fUDFBlock.initOutConnectors4UseMode(getOutConnectorBlocks());
		
		return fUDFBlock;
	}

	public boolean canConnectWithoutRecursion(OutBlockConnector output, InBlockConnector input)
	{
		boolean retVal = false;
		Block inBlock = input.getOwner();
		Block outBlock = output.getOwner();
		
		// Any link touching a UDFBlock is allowed without the base recursion check.
		if (inBlock instanceof UDFBlock || outBlock instanceof UDFBlock)
		{
			retVal = true;
		}
		else
		{
			retVal = super.canConnectWithoutRecursion(output, input);
		}
		
		return retVal;
	}
	
	public Vector<Block> getInConnectorBlocks()
	{
		if (fInputBlocks == null)
			fInputBlocks = new Vector<Block>();
		
		return fInputBlocks;
	}
	
	public Vector<Block> getOutConnectorBlocks()
	{
		if (fOutputBlocks == null)
			fOutputBlocks = new Vector<Block>();
		
		return fOutputBlocks;
	}
	
	public void setModified(boolean newModified) 
	{		
		super.setModified(newModified);
	}
	
    public Block createBlock(int opcode, int blockNumber)
    throws IllegalArgumentException
    {
        Block retBlock = null;
        
        // Each opcode test casts the hardware to Logo4, so other hardware fails with
        // ClassCastException; tests run in order and a later match overwrites an earlier one.
        if (((Logo4)getHardware()).getOpcodeCO("Input",0x00) == opcode)
            retBlock = new InputBlock();
        if (((Logo4)getHardware()).getOpcodeCO("AnalogInput",0x00) == opcode)
            retBlock = new AnalogInputBlock();
        if (((Logo4)getHardware()).getOpcodeCO("Output",0x00) == opcode)
            retBlock = new OutputBlock();
        if (((Logo4)getHardware()).getOpcodeCO("AnalogOutput",0x00) == opcode)
            retBlock = new AnalogOutputBlock();
        if (((Logo4)getHardware()).getOpcodeCO("AnalogMarker",0x00) == opcode)
            retBlock = new AnalogMarkerBlock();
        if (((Logo4)getHardware()).getOpcodeCO("Marker",0x00) == opcode)
            retBlock = new MarkerBlock();
        if (((Logo4)getHardware()).getOpcodeCO("High",0x00) == opcode)
            retBlock = new HighBlock();
        if (((Logo4)getHardware()).getOpcodeCO("Low",0x00) == opcode)
            retBlock = new LowBlock();
        if (((Logo4)getHardware()).getOpcodeCO("Low",0x00) == opcode)
            retBlock = new LowBlock();
        if (((Logo4)getHardware()).getOpcodeCO("VirtualOutput",0x00) == opcode)
            retBlock = new VirtualOutputBlock();
        
        if (retBlock != null)
        {
            // The block is added before it is numbered, and changeNumber throws if the number is
            // already taken.
            addBlock(retBlock);
            retBlock.changeNumber(blockNumber);
            return retBlock;            
        }
        
        // Opcodes not matched above go to the base factory.
        Block temp = super.createBlock(opcode, blockNumber);
        
        return temp;
    }
    
    protected void changeNumber(int numberType, int oldNumber, int newNumber)
    throws IllegalArgumentException
    {
        // A number type of -1 means the block takes no number, so nothing is reserved.
        if ( numberType != -1 )
        {
        	int[] ra = getNumberResource(numberType);
        	
        	// 2 marks an allocated number, 0 a free one
        	if (ra[newNumber-1] == 2)
        		throw new IllegalArgumentException("New blocknumber is already allocated.");
        	
            // An old number of 0 or less means nothing was held before, so no slot is freed.
            if (oldNumber > 0)
            	ra[oldNumber-1] = 0;
            
            ra[newNumber-1] = 2;            
        }
    }
    
	/**
	 * Linear search that returns the first block matching both opcode and number, or null when
	 * none does.
	 */
	public Block getBlock(int opcode, int number) {
		Block retBlock = null;
		
		Block block = null;
		for (Enumeration elements=getBlocks().elements(); 
			elements.hasMoreElements(); 
				) {
			block = (Block)elements.nextElement();

			if (block.getOpcode(block.getHardware(),0) == opcode && block.getNumber() == number) {				
				retBlock = block;
				break;
			} 
		}
		
		return retBlock;
	}
	
	public void deleteBlock(Block block) {
		// The base deletion runs before parameter references are cleaned up.
		super.deleteBlock(block);
		verifyUDFParameterReferences(block);
	}
	
	/**
	 * Only blocks that exposed public parameter items can be sources of UDF parameter items, so
	 * other blocks skip the scan.
	 */
	protected void verifyUDFParameterReferences(Block deletedBlock) {
		BlockParameter blkParam = deletedBlock.getParameter();
		if (blkParam != null
				&& !blkParam.getParameterItems().getPublicParameterItemList().isEmpty()) {
			UDFBlockParameter udfBlockParam = (UDFBlockParameter)fUDFBlock.getParameter();
			if(udfBlockParam != null) {
				for (Iterator parameterItems = udfBlockParam.getParameterItems().iterator();
								parameterItems.hasNext();) {
					UDFParameterItem parameterItem = (UDFParameterItem)parameterItems.next();
					if (parameterItem.getSourceParameterItem().getParameter().getBlock()
							== deletedBlock) {
						// Removing through the iterator avoids a ConcurrentModificationException
						// while walking the list.
						parameterItems.remove();
					}
				}
			}
		}
	}
	
	public void setUDFBlock(UDFBlock udfBlock) {
		fUDFBlock = udfBlock;
		// The diagram is rebuilt as the UDF's children followed by the in and out connector
		// blocks; the connector lists themselves are not changed.
		getBlocks().removeAllElements();
		getBlocks().addAll(fUDFBlock.children);
		getBlocks().addAll(getInConnectorBlocks());
		getBlocks().addAll(getOutConnectorBlocks());
	}
	
    public Hashtable getErrors()
    {
        Hashtable dict = super.getErrors();
        
        if (getBlocks().isEmpty())
        {
            dict.put ("msg.noBlocks","msg.noBlocks");
        } 
        
        return dict;
    }
    
    public int[] getFreeNumbers(int numberType)
    {
    	int[] freeNumbers = super.getFreeNumbers(numberType);    	
    	
        // Type 10 drops the reserved marker numbers; for example free numbers {7, 8, 9, 25} give
        // {7, 9}.
        if (numberType == 10)
        {
        	int[] markerNumbers = new int[freeNumbers.length];
        	int numCnt = 0;
        	for (int i=0; i<freeNumbers.length; i++) {
        		if (   freeNumbers[i] !=  8 
        			&& freeNumbers[i] != 25 
        			&& freeNumbers[i] != 26
        			&& freeNumbers[i] != 27
        			&& freeNumbers[i] != 28
        			&& freeNumbers[i] != 29
        			&& freeNumbers[i] != 30
        			&& freeNumbers[i] != 31) {
        			markerNumbers[numCnt++] = freeNumbers[i];
        		}
        	}
        	// Trims the scratch array to the count actually kept.
        	int[] markerFreeNums = new int[numCnt];
        	System.arraycopy(markerNumbers, 0, markerFreeNums, 0, numCnt);
        	return markerFreeNums;
        }
    	
        return freeNumbers;
    }
    
    public int[] getNumberResource(int numberType)
    {
    	int[] numberResource = super.getNumberResource(numberType);
    	
    	// Marks marker numbers 8 and 25 to 27 as allocated (index = number - 1), plus 28 to 31
    	// when the array has more than 27 slots.
    	if (numberType == 10) {
    		numberResource[7] = 2;
    		numberResource[24] = 2;
    		numberResource[25] = 2;
    		numberResource[26] = 2;
    		if (numberResource.length > 27) {
	    		numberResource[27] = 2;
	    		numberResource[28] = 2;
	    		numberResource[29] = 2;
	    		numberResource[30] = 2;
    		}
    	}
    	
    	return numberResource;
    }
    
    public int[] getUsedResources() {
    	int[] resourceConsumption = super.getUsedResources();
    	
    	int markerMax = fHardware.getMaxResource(10);
    	// Adds the 8 reserved markers when the hardware has more than 27, otherwise the 4 that
    	// fit, matching getNumberResource.
    	if (markerMax > 27) {
    		resourceConsumption[10] += 8;
    	} else {
    		resourceConsumption[10] += 4;
    	}
    	
    	return resourceConsumption;
    }

    /**
     * Filters out blocks whose number prefix and number equal those of a mini block inside any
     * EditUDFFigure in the active editor's drawing, keeping the input order.
     */
    public Block[] removeBlocksOfMiniFigure(Block[] blocks) {
    	Vector figures = ((LogoDrawing)Application.getInstance().getActiveApplicationSurface().getEditor().getView().getModel()).getFigures();
    	List<Block> blocksOfMini = new ArrayList<Block>();
    	for(Iterator figureIterator = figures.iterator(); figureIterator.hasNext();)
    	{
    		Figure figure = (Figure) figureIterator.next();
    		if (figure instanceof EditUDFFigure)
    		{
    			Figure mInFigure = null;
				FigureEnumeration mInFigureEnum = ((EditUDFFigure)
						figure).figures();
				while (mInFigureEnum.hasMoreElements()) {
					mInFigure = mInFigureEnum.nextFigure();
					if (mInFigure instanceof EditUDFFigure.MiniBlockFigure) {
						blocksOfMini.add(((EditUDFFigure.MiniBlockFigure) mInFigure).getBlock());
					}
				}
    		}
    	}
    	List<Block> blocksExceptMini = new ArrayList<Block>();
    	for (Block preBlock : blocks) {
    		boolean isContained = false;
    		for (Block miniBlock : blocksOfMini) {
    			if (miniBlock.getNumberPrefix().equals(preBlock.getNumberPrefix())
    					&& miniBlock.getNumber() == preBlock.getNumber()) {
    				isContained = true;
    				break;
    			}
    		}
    		if (!isContained) {
    			blocksExceptMini.add(preBlock);
    		}
    	}
    	
    	return blocksExceptMini.toArray(new Block[0]);
    }
    
    public String getResourceInfo() {		
    	int[] used = getUsedResources();
		int[] max = getHardware().getMaxResources();
		String[] resNames = HardwareFactory.getInstance().getResourceNames();
		
		StringBuffer result = new StringBuffer();

		for (int idx = 0 ; idx < used.length; idx++) {				
			// Skips indices 30, 6, 7, 11 and 13, and resources whose maximum is 0 or unlimited.
			if (   (idx != 30)
				&& (idx != 6)
				&& (idx != 11)
				&& (idx != 7)
				&& (idx != 13)
				&& (max[idx] != 0)
				&& (max[idx] != Integer.MAX_VALUE)
				) {		
				String resName = resNames[idx];
				StringBuffer resLine = getResourceLine(resName, used[idx], max[idx]);				
				result.append(resLine);	
				// With Asian language support, a character-contents line with a fixed limit of 50
				// follows resource 12.
				if (   idx == 12
					&& getHardware().supports("supportAsiaLanguage")) {
					StringBuffer charLine = getResourceLine("CharacterContents", getMessageManager().getUsedTextIDCount(), 50);
					result.append(charLine);
				}
			}
		}
		
		// Connector usage is always appended, with limits read from Integer hardware properties.
		result.append(getResourceLine("UDF.Input", getInConnectorBlocks().size()
							, ((Integer)getHardware().getProperty("udfInConnectorCount")).intValue()));
		result.append(getResourceLine("UDF.Output", getOutConnectorBlocks().size()
							, ((Integer)getHardware().getProperty("udfOutConnectorCount")).intValue()));
		
		return result.toString();
    }

}

/*
 * Models a wiring diagram that edits a user-defined function (UDF). It keeps one UDFBlock whose
 * child list mirrors the diagram's blocks, plus two lazily created vectors of input and output
 * connector blocks. initUDFBlock and initUDFBlock4UseMode copy diagram blocks into the UDF block,
 * while setUDFBlock goes the other way and refills the diagram from a UDF block and both connector
 * vectors. Block creation, number bookkeeping, open-block checks, errors and the resource summary
 * are overridden so the reserved marker numbers count as taken and UDF connector limits are
 * reported.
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
import DE.allevel.ad.logo.model.LogoConstants;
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
import DE.allevel.ad.logo.util.BlockEnumeratorFullPath;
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
	 * Created in the constructor and replaced only by setUDFBlock; both init methods rebuild its
	 * child list in place.
	 */
	private UDFBlock fUDFBlock = null;
	
	/**
	 * Null until the first getInConnectorBlocks call; the getters hand out this same vector, so
	 * callers that add to it change diagram state.
	 */
	private Vector<Block> fInputBlocks;
	private Vector<Block> fOutputBlocks;
	
	public WiringDiagramUDF(Hardware hardware) {
		super(hardware);
		// The UDF block must exist before initUDFBlock runs, because that method dereferences
		// fUDFBlock without a null check.
		fUDFBlock=new UDFBlock();
		initUDFBlock();
		fUDFBlock.setIdentifier("UDF"); //$NON-NLS-1$
	}
	
	/**
	 * Overrides the inherited init with an empty body.
	 */
	protected void init()
	{
	}
	
	public UDFBlock getUDFBlock() { return fUDFBlock; }
	
	// fills the UDF block children list with all blocks of the wiring diagram
	public UDFBlock initUDFBlock()
	{
		// Clearing first keeps repeated calls from adding the same blocks twice.
		fUDFBlock.getBlocks().clear();
		fUDFBlock.getBlocks().addAll(getBlocks());
		
		fUDFBlock.initInConnectors4EditMode(getInConnectorBlocks());
		fUDFBlock.initOutConnectors4EditMode(getOutConnectorBlocks());
		
		return fUDFBlock;
	}
	// re-add the blocks to the UDF block, leaving out the interface blocks
	public UDFBlock initUDFBlock4UseMode()
	{
		fUDFBlock.getBlocks().clear();
		for ( int i = 0; i < getBlocks().size() ; i++)
		{
			Block blk = (Block)getBlocks().get(i);
			// Blocks with number type 6, 7, 11 or 13 are left out here; the connector vectors are
			// passed separately to the use-mode connector setup below.
			if ((blk.getNumberType()!=6)&&(blk.getNumberType()!=7)&&(blk.getNumberType()!=11)&&(blk.getNumberType()!=13))
				// not an interface block
				fUDFBlock.getBlocks().add(blk);
		}
		
		fUDFBlock.initInConnectors4UseMode(getInConnectorBlocks());
		fUDFBlock.initOutConnectors4UseMode(getOutConnectorBlocks());
		
		return fUDFBlock;
	}
	

	public boolean canConnectWithoutRecursion(OutBlockConnector outConnector, InBlockConnector inConnector)
	{
		Block inputBlock = inConnector.getOwner();
		Block outputBlock = outConnector.getOwner();
		
		// connections to or from a UDF block skip the recursion test
			if ( (inputBlock instanceof UDFBlock) || (outputBlock instanceof UDFBlock) )
				return true;
			else
			{
				return super.canConnectWithoutRecursion(outConnector, inConnector);
			}
	}
	
	public Vector<Block> getInConnectorBlocks() {
		// Lazy creation means this never returns null, and every call after the first returns the
		// same instance.
		if (fInputBlocks==null){
			fInputBlocks=new Vector<Block>();
		}
	return fInputBlocks;
	}
	
	public Vector<Block> getOutConnectorBlocks() {
		if (fOutputBlocks==null){
			fOutputBlocks=new Vector<Block>();
		}
	return fOutputBlocks;
	}

	public void setModified(boolean newModified) {
		super.setModified(newModified);
	}

	/**
	 * Each test casts the hardware to Logo4, so other hardware throws ClassCastException. With no
	 * else branches, the last matching opcode decides the block type, and when nothing matches the
	 * base class creates the block.
	 */
	public Block createBlock(int opcode, int blockNumber) throws IllegalArgumentException {
		Block block = null;
		if (((Logo4)getHardware()).getOpcodeCO("Input", 0) == opcode) //$NON-NLS-1$
			block = new InputBlock();
		if (((Logo4)getHardware()).getOpcodeCO("AnalogInput", 0) == opcode) //$NON-NLS-1$
			block = new AnalogInputBlock();
			if (((Logo4)getHardware()).getOpcodeCO("Output", 0) == opcode) //$NON-NLS-1$
				block = new OutputBlock();
			if (((Logo4)getHardware()).getOpcodeCO("AnalogOutput", 0) == opcode) //$NON-NLS-1$
				block = new AnalogOutputBlock();
			if (((Logo4)getHardware()).getOpcodeCO("AnalogMarker", 0) == opcode) //$NON-NLS-1$
	            block = new AnalogMarkerBlock();
			if (((Logo4)getHardware()).getOpcodeCO("Marker", 0) == opcode) //$NON-NLS-1$
	            block = new MarkerBlock();
			if (((Logo4)getHardware()).getOpcodeCO("High", 0) == opcode) //$NON-NLS-1$
                block = new HighBlock();
			if (((Logo4)getHardware()).getOpcodeCO("Low", 0) == opcode) //$NON-NLS-1$
                block = new LowBlock();		
			if (((Logo4)getHardware()).getOpcodeCO("Low", 0) == opcode) //$NON-NLS-1$
                block = new LowBlock();
			if (((Logo4)getHardware()).getOpcodeCO("VirtualOutput", 0) == opcode) { //$NON-NLS-1$
				block = new VirtualOutputBlock(); }
			if ( block != null )
			{
				// The block is added to the diagram before changeNumber is called on it.
				addBlock( block );
				block.changeNumber(blockNumber);
				return block;
			}
			else
			return super.createBlock(opcode, blockNumber);
			}

	/**
	 * Entries in the resource array use 2 for allocated and 0 for free, with number n stored at
	 * index n-1. For example, moving from 3 to 5 sets index 2 to 0 and index 4 to 2. A newNumber
	 * below 1 or beyond the array throws ArrayIndexOutOfBoundsException.
	 */
	protected void changeNumber(int numberType, int oldNumber, int newNumber) throws IllegalArgumentException {

		if (numberType != -1) {

			// This calls the overridden getNumberResource, so for type 10 a move onto a reserved
			// marker number is rejected by the check below.
			int[] resourceArr = getNumberResource(numberType);
			// if the new Number  is allocated - stop the change
			if (resourceArr[newNumber - 1] == 2)
				throw new IllegalArgumentException(
						"New blocknumber is already allocated."); //$NON-NLS-1$
			// Reset the old number ( to 0  - indifferent status )
			
			if (oldNumber > 0)
				resourceArr[oldNumber - 1] = 0;
			resourceArr[newNumber - 1] = 2;
		}
	}
	

	/**
	 * Linear scan that returns the first block whose opcode, from its own hardware with variant 0,
	 * and number both match, or null if none does.
	 */
	public Block getBlock(int opcode, int blockNumber) {
		Block result = null;
		Block block = null;
		Enumeration enumeration = getBlocks().elements();

		while (enumeration.hasMoreElements()) {
			block = (Block) enumeration.nextElement();
			if ((block.getOpcode(block.getHardware(), 0) == opcode)
					&& (block.getNumber() == blockNumber)) {
				result = block;
				break;
			}
		}

		return result;
	}

	public void deleteBlock(Block block) {
		// The base deletion runs first, then UDF parameter items that still point at the deleted
		// block are pruned.
		super.deleteBlock(block);
		verifyUDFParameterReferences(block);
	}

	public Vector getOpenBlocks() {

		// Starts from the base class result and appends hardware anchors that reach no other
		// block.
		Vector wrongBlocks = super.getOpenBlocks();
		Vector outputBlocks = getAnchorsHardware();
		int size = outputBlocks.size();
		for (int i = 0; i < size; i++) {
			BlockEnumeratorFullPath bEnum = new BlockEnumeratorFullPath((Block)outputBlocks.elementAt(i), false);
			ArrayList<Block> fullPathBlocks = new ArrayList<Block>();
			while (bEnum.hasMoreElements()) {
				Block block = bEnum.nextBlock();
				fullPathBlocks.add(block);
			}
			// an output block whose path contains only itself is not connected
			if (fullPathBlocks.size() == 1) {
				wrongBlocks.add(outputBlocks.elementAt(i));
			}
		}
		return wrongBlocks;
	}

	// removes the parameter items of the UDF block that refer to the deleted block
	protected void verifyUDFParameterReferences(Block deletedBlock) {

		BlockParameter blockParameter = deletedBlock.getParameter();
		if ((blockParameter != null)
				&& !blockParameter.getParameterItems()
						.getPublicParameterItemList().isEmpty()) {
			UDFBlockParameter udfParameter = (UDFBlockParameter) fUDFBlock
					.getParameter();
			if (udfParameter != null) {
				Iterator parameterItems = udfParameter.getParameterItems()
						.iterator();
				while (parameterItems.hasNext()) {
					UDFParameterItem parameterItem = (UDFParameterItem) parameterItems
							.next();
					if (parameterItem.getSourceParameterItem().getParameter()
							.getBlock() == deletedBlock) {
						parameterItems.remove();
					}
				}
			}
		}
	}

	public void setUDFBlock(UDFBlock udfBlock) {
		fUDFBlock = udfBlock;
		// The diagram's block list is replaced in this order: the UDF block's children, then input
		// connectors, then output connectors.
		getBlocks().removeAllElements();
		getBlocks().addAll(fUDFBlock.children);
		getBlocks().addAll(getInConnectorBlocks());
		getBlocks().addAll(getOutConnectorBlocks());
	}

	@Override
	public Hashtable getErrors() {
		Hashtable dict = super.getErrors();

		// An empty diagram is reported through the msg.noBlocks key, used as both key and value.
		if (getBlocks().isEmpty())
			dict.put("msg.noBlocks", "msg.noBlocks"); //$NON-NLS-1$ //$NON-NLS-2$
		return dict;

	}

	public int[] getFreeNumbers(int type) {
		// Two passes: the allowed numbers are first compacted into a temporary array and then
		// trimmed to length. For example, {7, 8, 9, 25, 32} becomes {7, 9, 32}.
		int[] nums = super.getFreeNumbers(type);
		// marker numbers 8 and 25 to 31 are reserved

		if (type == 10) {
			int[] markerNumbers = new int[nums.length];
			int numCnt = 0;

			for (int i = 0; i < nums.length; i++) {
				if ((nums[i] != 8)
				&&(nums[i] != 25 )&& (nums[i] != 26 )
				&& (nums[i] != 27 ) && (nums[i] != 28 )&& (nums[i] != 29 )&& (nums[i] != 30)
				&& (nums[i] != 31 ))
					markerNumbers[numCnt++] = nums[i];
			}

			int[] markerFreeNums = new int[numCnt];
			System.arraycopy(markerNumbers, 0, markerFreeNums, 0, numCnt);
			return markerFreeNums;
		} else
			return nums;
	}

	public int[] getNumberResource(int resourceType) {

		// Indices are number minus one: index 7 is marker 8 and indices 24 to 30 are markers 25 to
		// 31. The last four are written only when the array holds more than 27 entries.
		int[] resourceArr = super.getNumberResource(resourceType);
	
		if (resourceType == 10) {
			// mark the reserved marker numbers as allocated

		resourceArr[7] = 2;

		resourceArr[24] = 2;
		resourceArr[25] = 2;
		resourceArr[26] = 2;
		if(resourceArr.length>27){
			resourceArr[27] = 2;
			resourceArr[28] = 2;
			resourceArr[29] = 2;
			resourceArr[30] = 2;
		}

		}

		return resourceArr;
	}

	public int[] getUsedResources() {
		
		int[] resourceConsumption = super.getUsedResources();
	
		// add the reserved markers, depending on the maximum number of markers
		int markerMax = fHardware.getMaxResource(LogoConstants.RES_DIGITAL_MARKER);
		// The added 8 or 4 matches the count of reserved marker indices that getNumberResource
		// marks as allocated in each case.
		if (markerMax > 27)
			resourceConsumption[10] = resourceConsumption[10] + 8;
		else
			resourceConsumption[10] = resourceConsumption[10] + 4;

		return resourceConsumption;
	}
	
	// removes the blocks that belong to mini-figures
	public Block[] removeBlocksOfMiniFigure(Block[] preBlocks) {
		// Reads the figures of the drawing in the application's active top-level view, so a view
		// with a LogoDrawing model must be open.
		Vector figures = ((LogoDrawing) Application.getInstance().getActiveMDIManager()
				.getActiveTopLevelView().getModel()).getFigures();
		List<Block> blocksOfMini = new ArrayList<Block>();
		for (Iterator it = figures.iterator(); it.hasNext();) {
			Figure figure = (Figure) it.next();
			if (figure instanceof EditUDFFigure) {
				Figure innerFigure = null;
				for (FigureEnumeration k = ((EditUDFFigure) figure).figures(); k
						.hasMoreElements();) {
					innerFigure = k.nextFigure();
					if (innerFigure instanceof EditUDFFigure.MiniBlockFigure) {
						blocksOfMini.add(((EditUDFFigure.MiniBlockFigure) innerFigure)
								.getBlock());
					}
				}
			}
		}
		List<Block> blocksExceptMini = new ArrayList<Block>();
		for (Block preBlock : preBlocks) {
			boolean isContained = false;
			// A block matches a mini-figure block by equal number prefix and number, not by
			// identity. Non-matching blocks keep their input order.
			for (Block miniBlock : blocksOfMini) {
				if (miniBlock.getNumberPrefix().equals(
						preBlock.getNumberPrefix())
						&& miniBlock.getNumber() == preBlock.getNumber()) {
					isContained = true;
					break;
				}
			}
			if (!isContained)
				blocksExceptMini.add(preBlock);
		}
		return blocksExceptMini.toArray(new Block[0]);
	
	}
	
	public String getResourceInfo() {
	
		int[] used = getUsedResources();
		int[] max = getHardware().getMaxResources();
		String[] resNames = HardwareFactory.getInstance().getResourceNames();

		StringBuffer result = new StringBuffer();

		for (int i = 0; i < used.length; i++) {
			// Resources at indices 6, 7, 11, 13 and 30 are skipped, as are those whose maximum is
			// 0 or Integer.MAX_VALUE.
			if ((i != 30)&&(i != 6)&&(i != 11)&&(i != 7)&&(i != 13))
				if (max[i] != 0  && max[i] != Integer.MAX_VALUE) {
					String resName = resNames[i];
					StringBuffer s = getResourceLine(resName, used[i], max[i]);
					result.append(s);
					// After resource 12, hardware that supports Asia language adds a
					// CharacterContents line showing the used text IDs against a limit of 50.
					if (i == 12){
					// Asia Language Support - 50 Text ID restriction
						if ( getHardware().supports("supportAsiaLanguage") ){ //$NON-NLS-1$
							StringBuffer s1 = getResourceLine("CharacterContents", getMessageManager().getUsedTextIDCount(), 50); //$NON-NLS-1$
							result.append(s1);
						
						}
					}
				}
		}

		// the UDF input and output connector lines are added at the end
		result.append(getResourceLine("UDF.Input", getInConnectorBlocks().size(), //$NON-NLS-1$
				((Integer) getHardware().getProperty("udfInConnectorCount")).intValue())); //$NON-NLS-1$
				
		// Both connector limits come from hardware properties cast to Integer; a missing property
		// would throw NullPointerException on intValue.
		result.append(getResourceLine("UDF.Output", getOutConnectorBlocks().size(), //$NON-NLS-1$
				((Integer) getHardware().getProperty("udfOutConnectorCount")).intValue())); //$NON-NLS-1$

		return result.toString();
		
	}
	
}

package DE.allevel.ad.logo.model;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;
import DE.allevel.ad.logo.model.hardware.AccessFailedUnknown;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo4;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo7;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo7;
import DE.allevel.ad.logo.util.BlockEnumerator;
import DE.allevel.ad.logo.util.BlockEnumeratorFullPath;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.EmailEventMappingInfo;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.net.DeviceFigure;
import DE.allevel.ad.net.NetworkDrawingView;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;
import DE.allevel.ad.pdraw.standard.ConnectionValidator;
import DE.allevel.ad.pdraw.standard.UsedResourcesChangedListener;
import DE.allevel.ad.udf.GuidVersionMgr;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * Base class for all FUPs.
 *
 * @see Block
 */
public class WiringDiagram implements Serializable, Cloneable {
	/**
	 * Changing this makes previously serialised diagrams unreadable with an InvalidClassException.
	 */
	static final long serialVersionUID = 3608697780697216579L;

	private int blockSerializedDataVersion = 0x0001;
	
	/**
	 * Flag for HashMap.
	 */
	public static final String ERROR = "err";

	/**
	 * Flag for HashMap.
	 */
	public static final String ERR_NO_RESOURCE = "noResource";

	/**
	 * Flag for HashMap.
	 */
	public static final String SUBSTITUTE = "substitute";

	/**
	 * Flag for HashMap.
	 */
	public static final String PROPERTY_CHANGED = "propChanged";

	/**
	 * Flag for HashMap.
	 */
	public static final String PROPERTY_CHANGED_STRING = "propChangedString";

	/**
	 * Flag for HashMap.
	 */
	public static final String ERR_DESCRIPTION = "errDescription";

	/**
	 * Flag for HashMap.
	 */
	public static final String ERR_NOT_ENOUGH_SPACE = "notEnoughSpace";

	/**
	 * Block number is free.
	 */
	protected final static int RES_FREE = 0;

	/**
	 * Block number is reserved but anonymous.
	 */
	protected final static int RES_RESERVED = 1;

	/**
	 * Block number is reserved for a certain block and it's not
	 * anonymous anymore.
	 */
	protected final static int RES_ALLOCATED = 2;

	/**
	 * Cached number resources for each block number type.
	 */
	protected Vector fBlockResource = new Vector();

	/**
	 * All blocks in the wiring diagram.
	 */
	protected Vector fBlockVector = new Vector();

	/**
	 * Reused buffer; see getBlocksExpansion.
	 */
	protected transient Vector fBlocksExpansion;
	/**
	 * Block to directly enclosing UDF; null until first needed.
	 */
	protected transient Map<Block, UDFBlock> blocksInMacro = null;

	protected transient Map<ParameterItem, ParameterItem> udfReferences = new HashMap<ParameterItem, ParameterItem> ();
	/**
	 * the programming language for all blocks on the wiring diagram
	 */
	protected transient ProgrammingLanguage fProgrammingLanguage;

	/**
	 * hardware on the wiring diagram
	 */
	protected Hardware fHardware;

	/**
	 * change hardware of the wiring diagram fire and pass a hardwareChangedEvent
	 */
	protected transient Vector fHardwareChangedListeners;

	protected transient MessageManager fMessageManager;

	/**
	 * list of listeners when resources change
	 */
	protected transient Vector usedResourcesListeners = new Vector();

	/**
	 * list of listeners when the block is substituted
	 */
	protected transient HashSet fBlockSubstituteListener;
	private transient String LAST_EDIT_IP_ADDRESS = "";

	/**
	 * Blocks of number type -1 keyed by insertion index.
	 */
	protected transient Map<Integer, Block> untypedBlockMap = null;
	private transient int index = 0;

	/**
	 * indicate whether the wiring diagram is modified
	 */
	private transient boolean modified = false;

	protected String fPassword = null;

	/**
	 * manager drawing properties, for example, properties of I/O port, start screen and startup delay etc
	 */
	protected DrawingProperties fDrawingProperties;

	protected MessageGlobalInfo fMessageGlobalInfo;

	protected EmailEventMappingInfo fEmailEventMapping;

	/** Flag indicating, whether this program is loaded from BM */
	public transient boolean isUserProgramFromBM = false;

	protected NetworkConfiguration fNetworkInfo;

	protected BlockVMMappingInfo fBlockVMMapping;

	protected transient int[] subUDFResource = null;

	public static final int BLOCK_OUTPUT_BOTH = 0;

	public static final int BLOCK_OUTPUT_DIGITAL = 1;

	public static final int BLOCK_OUTPUT_ANALOG = 2;

	 /**
	  * Create a wiring Diagram for the default hardware
	  */
    public WiringDiagram() {
        // Default hardware comes from the factory.
        this(HardwareFactory.getInstance().createInstance());
    }

    /**
     * Create a wiring diagram for a hardware
     * @param hardware
     */
    public WiringDiagram(Hardware hardware) {
    	// Null means the default hardware.
    	if ( hardware == null )
    		hardware = HardwareFactory.getInstance().createInstance();
		setHardware( hardware );
    }

    /**
     * Add a block to the wiring diagram.
     * @param block
     */
    protected String addBlock(Block block) {
    	// Every block inside a UDF, at any depth, is mapped to its directly enclosing UDF. Nested
    	// UDFs are walked with a stack rather than recursion. The map must be filled before
    	// preInsert and postAdd run, because getMacroBlock answers from it.
    	if(block instanceof UDFBlock){
    		UDFBlock macroBlock = (UDFBlock)block;
    		List<Block> list =  macroBlock.getBlocks();
    		for(Block child: list){
    			if(child instanceof UDFBlock){
    				getBlockToMacroMap().put(child, macroBlock);
    				LinkedList<UDFBlock> ll = new LinkedList<UDFBlock>();
    				ll.addFirst((UDFBlock)child);
    				while(ll.size() > 0)
    				{
    					UDFBlock mb = ll.removeFirst();
    					for(Block blk: mb.getBlocks())
    					{
    						blocksInMacro.put(blk, mb);
    						if(blk instanceof UDFBlock)
    							ll.addFirst((UDFBlock)blk);
    					}       			
    				}
    			}else
    				getBlockToMacroMap().put(child, macroBlock);
    		}
    	}
		// preInsert runs before the block joins the vector. Its result is returned as the text
		// describing changed settings, which insert(Block[], HashMap) reports in
		// PROPERTY_CHANGED_STRING.
		String result = block.preInsert( this );
    	getBlocks().addElement( block );
    	// The owner must be set before the number prefix and postAdd, since both may ask the block
    	// for its diagram or hardware.
    	block.setWiringDiagram( this );
    	block.setNumberPrefix( getProgrammingLanguage().getBlockNumberPrefix( block ) );
		block.postAdd( this );
		setModified(true);
		usedResourcesChanged();
    	return result;
    }

    /**
     * Register a BlockSubstituteListener.
     * @param l the listener.
     */
    public synchronized void addBlockSubstituteListener( BlockSubstituteListener l ) {
		getBlockSubstituteListeners().add( l );
    }

    /**
     * Register a HardwareChangedListener.
     * @param l the listener.
     */
    public synchronized void addHardwareChangedListener( HardwareChangedListener l ) {
		if ( ! getHardwareChangedListeners().contains( l ) )
			getHardwareChangedListeners().addElement( l );
    }

    /**
     * Registers a listener. The used resources changes of this
     * wiring diagram are reported to the listeners.
     * @param urcl the listener to be added.
     */
    public void addUsedResourcesChangedListener( UsedResourcesChangedListener urcl ) {
		// A listener is registered only once.
		if ( usedResourcesListeners.contains( urcl ) )
			return;
		usedResourcesListeners.add( urcl );
    }

    /**
     * Check, whether these ports can be connected without the creation of a recursion.
     * @param outConnector
     * @param inConnector
     * @return <code>true</code>, iff the output can be connected to the input without
     * producing a recursion.
     */
    public boolean canConnectWithoutRecursion( OutBlockConnector outConnector, InBlockConnector inConnector ) {
		// Connecting is refused when the input's owner already appears among the blocks enumerated
		// from the output's owner, since the new link would close a loop. OutputBlocks on either
		// side are never checked.
		boolean retValue = true;
		Block inputBlock = inConnector.getOwner();
		Block outputBlock = outConnector.getOwner();
		if(!(outputBlock instanceof OutputBlock) && !(inputBlock instanceof OutputBlock)){
			BlockEnumerator enumeration = new BlockEnumerator( outputBlock, false );
		    while ( retValue && enumeration.hasMoreElements() ) {
		    	if ( inputBlock == enumeration.nextBlock() )
		    			retValue = false;
		    	}
		}

		return retValue;
    }

    /**
     * A blocknumber has changed. Look wether the new number
     * is free, and if then reserve it.
     * @param numberType
     * @param oldNumber
     * @param newNumber
     * @throws IllegalArgumentException if <code>newNumber</code> is already allocated.
     */
    protected void changeNumber( int numberType, int oldNumber, int newNumber )
    throws IllegalArgumentException{
		// Number type -1 marks blocks that hold no number resource; they are ignored. Numbers are
		// 1-based, so number n is slot n-1. A reserved target is taken over; only an allocated
		// target throws.
		if ( numberType != -1 ) {
		    int[] resourceArr = getNumberResource( numberType );
			if (resourceArr[ newNumber - 1 ] == RES_ALLOCATED)
				throw new IllegalArgumentException("New blocknumber is already allocated.");

		    resourceArr[ oldNumber - 1 ] = RES_FREE;
		    resourceArr[ newNumber - 1 ] = RES_ALLOCATED;
		}
    }

	/**
	 * Check whether a block is contained.
	 * @param block
	 * @return <code>true</code>, if the block is contained.
	 */
	public boolean contains( Block block ) {
		Enumeration blocks = getBlocks().elements();
		while( blocks.hasMoreElements() ) {
			if ( blocks.nextElement() == block )
				return true;
		}
		return false;
	}

	/**
	 * copy all blocks from the vector
	 */
	public Block[] getCopyOfBlocks() {
		// Copies are matched to originals by number string. This relies on every block in the
		// vector having a distinct number string; indexOf returns the first match.
		Vector orgBlocks = getBlocks();
		int nrOfBlocks = orgBlocks.size();
		Block orgBlock = null;
		Block newBlocks[] = new Block[nrOfBlocks];
		String orgName = null;
		Block orgConnectorOwner = null;
		OutBlockConnectorEnumeration enumeration;
		InBlockConnectorEnumeration enumeration2;
		OutBlockConnector orgPrevConnector;
		OutBlockConnector newPrevConnector;
		InBlockConnector orgConnector;
		Block block;
		
		for (int i = 0; i < nrOfBlocks; i++) {
			newBlocks[i] = ((Block) orgBlocks.elementAt(i)).deepCopy();
		}
		
		ArrayList blockNames = new ArrayList(nrOfBlocks);
		for (int i = 0; i < nrOfBlocks; i++) {
			blockNames.add(i, ((Block) orgBlocks.elementAt(i)).getNumberString());
		}

		for (int blockIdx = 0; blockIdx < nrOfBlocks; blockIdx++) {
			orgBlock = null;
			orgName = null;
			orgConnectorOwner = null;

			orgBlock = (Block) orgBlocks.elementAt(blockIdx);
			//search pre-connected blocks and connect them in the cloned diagram
			for (int i = 0, size = orgBlock.getInConnectorCount(); i < size; i++) {
				enumeration = orgBlock.getInConnector(i).getLinkedConnectors();
				while (enumeration.hasMoreElements()) {
					orgPrevConnector = enumeration.nextElement();
					// A link that ends at a DeputyBlock is copied to the deputy's parent, at the
					// same connector position on the parent.
					if (orgPrevConnector.getOwner() instanceof DeputyBlock) {
						orgConnectorOwner = ((DeputyBlock) orgPrevConnector.getOwner()).getParent();
						orgName = orgConnectorOwner.getNumberString();
					} else {
						orgConnectorOwner = orgPrevConnector.getOwner();
						orgName = orgConnectorOwner.getNumberString();
					}
					block = newBlocks[blockNames.indexOf(orgName)];
					newPrevConnector = block.getOutConnector(orgConnectorOwner.getOutConnectorPosition(orgPrevConnector));
					newBlocks[blockIdx].getInConnector(i).connect(newPrevConnector);
				}
			}
			//search post-connected blocks and connect them in the cloned diagram
			for (int i = 0, size = orgBlock.getOutConnectorCount(); i < size; i++) {
				enumeration2 = orgBlock.getOutConnector(i).getLinkedConnectors();

				while (enumeration2.hasMoreElements()) {
					orgConnector = enumeration2.nextElement();
					if (orgConnector.getOwner() instanceof DeputyBlock) {
						orgConnectorOwner = ((DeputyBlock) orgConnector.getOwner()).getParent();
						orgName = orgConnectorOwner.getNumberString();
					} else {
						orgConnectorOwner = orgConnector.getOwner();
						orgName = orgConnectorOwner.getNumberString();
					}
					block = newBlocks[blockNames.indexOf(orgName)];
					try {
						// A connector that cannot be resolved in the copy only prints to stderr,
						// and the copy goes on without that link.
						InBlockConnector newConnector = block.getInConnector(orgConnectorOwner.getInConnectorPosition(orgConnector));
						newBlocks[blockIdx].getOutConnector(i).connect(newConnector);
					} catch (NullPointerException e) {
						System.err.println( "wd.getCopyOfBlocks(): Connector"
								+ orgName + "/" + orgConnector.getName() + "not found");
					}
				}
			}

			//connect the blocks, which send their data to message Blocks
			if (orgBlock instanceof MessageBlock) {
				Block newBlock = null;
				MessageParameter messageParameter = null;
				BlockParameter blockParameter = null;
				Block newReferencedBlock;
				
				newBlock = newBlocks[blockNames.indexOf(orgBlock.getNumberString())];
				messageParameter = (MessageParameter) newBlock.getParameter();
				MessageLine[] messageLines = messageParameter.getMessage();
				for (int j = 0; j < messageLines.length; j++) {
					blockParameter = messageLines[j].getBlockParameter();
					if (blockParameter != null) {
						
						newReferencedBlock = newBlocks[blockNames.indexOf(blockParameter.getBlock().getNumberString())];
						messageLines[j].setBlockParameter(newReferencedBlock.getParameter());
					}
				}
			}
		}

		// avoid data exchange between cloned blocks and blocks in the
		// original Diagram
		for (int n = 0; n < newBlocks.length; n++) {
			// Listeners are removed only after all links are made, so the copies keep their links
			// but no longer report to the original diagram.
			newBlocks[n].removeAllListener();
		}

		// If there are messages blocks, we have to ensure that all other blocks
		// are already created, when we create the message block.
		Block reorderBlocks[] = new Block[newBlocks.length];
		List msgBlocks = new ArrayList();
		int msgBlockCount = 0;

		for (int i = 0; i < newBlocks.length; i++) {
			if (newBlocks[i] instanceof MessageBlock) {
				msgBlockCount++;
				msgBlocks.add(newBlocks[i]);
			} else {
				reorderBlocks[i - msgBlockCount] = newBlocks[i];
			}
		}

		for (int i = 0; i < msgBlockCount; i++) {
			reorderBlocks[reorderBlocks.length - msgBlocks.size() + i]
					= (Block) msgBlocks.get(i);
		}

		return reorderBlocks;
	}

	/**
	 * Creates a block for a given opcode and a given blocknumber. The method creates the class,
	 * inserts the block and changes the blocknumber.
	 * @param opcode
	 * @param blockNumber
	 * @return the created block.
	 * @throws IllegalArgumentException is thrown, if
	 * <ul>
	 * <li> no class for this opcode is found.
	 * <li> <code>blockNumber</code> is already allocated.
	 * </ul>
	 */
	public Block createBlock( int opcode, int blockNumber )
	throws IllegalArgumentException {
		Block result = null;
		Vector[] allBlocks = getAvailableBlocks();
		boolean found = false;
		// Groups are searched in order and the first opcode match wins. A UDF block at the head of
		// a group is compared by its own opcode.
		find: for ( int i = 0; i < allBlocks.length; i++ ) {
			Enumeration enumeration = allBlocks[i].elements();
			result = (Block)enumeration.nextElement();
			if(result instanceof UDFBlock &&
					result.getOpcode( getHardware(), blockNumber ) == opcode) {
				found = true;
				break find;
			}
			do {
				if ( ! enumeration.hasMoreElements() )
					continue find;
				result = (Block)enumeration.nextElement();
			} while ( result.getOpcode( getHardware(), blockNumber ) != opcode );
			found = true;
			break find;
		}

		if ( found ) {
			try {
				// A fresh instance of the found class is created. The number is changed only after
				// addBlock, so the block already belongs to this diagram when it takes
				// blockNumber.
				result = Block.createInstanceForName( result.getClassName(), this );
				addBlock( result );
			} catch ( IOException e ) {
				throw new RuntimeException( "Creating class from opcode failed" );
			}
			result.changeNumber( blockNumber );
			return result;
		} else {
			String s = Language.getString(
				"error.model.WiringDia",	// $NON-NLS-1$
				"ERROR: No class found for Blocknumber/Opcode:" );	// $NON-NLS-1$
			s += blockNumber + "/0x" + Integer.toHexString( opcode );
			Log.println( "log.err.noClassForOpcode", s );	// $NON-NLS-1$
			throw new IllegalArgumentException( s );
		}
	}

	/**
	 * Creates a new free-resource-table (all free).
	 * @param resourceType
	 * @return the new created number resource table. The array has the length of
	 * "fHardware.getMaxResource(resourceType)".
	 */
	protected int[] createNumberResource( int resourceType ) {
		// fBlockResource is indexed by number type and grows on demand. The table has one slot per
		// number, taken from the hardware maximum.
		if ( fBlockResource.size() <= resourceType )
			fBlockResource.setSize( resourceType + 1 );
		int num = fHardware.getMaxResource( resourceType );
		int[] resourceArr = new int[num];
		fBlockResource.setElementAt( resourceArr, resourceType );
		return resourceArr;
	}

    /**
     * @return the newly created WiringDiagram with defaulthardware
     */
    public static WiringDiagram createWiringDiagram() {
        return createWiringDiagram(null);
    }

    /**
     * @param hardware the desired hardware of the wiring diagram to create
     * @return the newly created wiring diagram
     */
    public static WiringDiagram createWiringDiagram(Hardware hardware){
    	WiringDiagram wiringDiagram = null;
		wiringDiagram = new WiringDiagram(hardware);
		return wiringDiagram;
    }

	/**
	 * Delete a block from the wiring diagram. Upper blocks are not informed.
	 * There will be no process border to remove.
	 * @param block
	 */
	public void deleteBlock( Block block ) {
		// The number is freed before postDelete and before the block leaves the vector.
		if ( getBlocks().contains( block ) ) {

			handleBlockNumberDeleteCut( block, RES_ALLOCATED, RES_FREE );
			if(block.getNumberType() == -1){
				getUntypedBlockMap().remove(getIndexOfUntypedBlock(block));
			}
			setModified(true);
			// Listeners hear of the change before postDelete.
			usedResourcesChanged();
			block.postDelete( this );
			getBlocks().removeElement(block);
			block.setWiringDiagram( null );
		}

		// UDF children are deleted recursively. Map entries naming a deleted nested UDF as
		// container are removed too, so the map never points at a deleted UDF.
		if(block instanceof UDFBlock){
			UDFBlock macroBlock = (UDFBlock)block;
			List<Block> list =  macroBlock.getBlocks();
			for(Block child: list){
				deleteBlock(child);
				Map<Block, UDFBlock> macroBlockMap = getBlockToMacroMap();
				macroBlockMap.remove(child);
				if(child instanceof UDFBlock){
					List<Block> keyList = new ArrayList<Block>();
					for (Map.Entry<Block, UDFBlock> entry : macroBlockMap.entrySet()) {
						Block key = entry.getKey();
						UDFBlock value = entry.getValue();
						if(value == child){
							keyList.add(key);
						}
					}
					for (Block rmkey : keyList) {
						macroBlockMap.remove(rmkey);
					}
				}
			}
		}


		// After the block is gone, references to it are cleared: message lines, parameter
		// references, math-detection references, VM mappings and data log items.
		verifyMessageLineParameterReferences();
		verifyParameterReferences(block);
		verifyBlockReference(block);
		verifyBlockVMMapping(block);
		verifyDatalogBlockItems(block);
		// Outside a project and on non-Logo8 hardware, a network parameter gives up its remote
		// address. Passing "" to verifyConnResource removes its transaction, and only when that
		// succeeds are the address and the block fields reset.
		if( !isInProject()&& block.getParameter() instanceof NetworkParameter && !(fHardware instanceof Logo8)){
			NetworkParameter parameter = (NetworkParameter)block.getParameter();
			if(!parameter.getIPAddress().equals("") && verifyConnResource(parameter,"",-1,-1,true)){
				parameter.setIPAddress("");
				parameter.setBlockNumber(0);
				parameter.setBlockType(0);
				parameter.setForSlave(false);
				((BlockParameter)parameter).fireParameterSetEvent(((BlockParameter)parameter).getParameterText());
			}
		}
	}
	private void verifyDatalogBlockItems(Block block) {
		// Only number types 0 and 25 can be data log items. The data log block is looked up as
		// number type 26, number 1. Items are matched by number type and number, not by identity.
		int numberType = block.getNumberType();
		// Type 25 is the UDF block per the existing comment.
		if(numberType != 0 && numberType != 25)// 25 is UDF block
			return;
		Block dataLogBlock = getBlockByNumber(LogoConstants.RES_DATALOG, 1);
		if(dataLogBlock != null){
			DataLogParameter dataLogParam = (DataLogParameter)dataLogBlock.getParameter();
			ParameterItemList paraList = dataLogParam.getParameterItemList();
			Iterator paraItemIterator = paraList.iterator();
			while(paraItemIterator.hasNext()){
				ParameterItem paraItem = (ParameterItem)paraItemIterator.next();
				Block itemBlock = paraItem.getParameter().getBlock();
				if(itemBlock.getNumberType() == block.getNumberType()
						&& itemBlock.getNumber() == block.getNumber()){
					paraItemIterator.remove();
				}
			}
		}
	}

	protected void verifyParameterReferences(Block deletedBlock) {
		// The search runs when the deleted parameter is a reference source in the hardware's
		// parameter item table, or when it is a UDF with parameter items. Every reference to it is
		// set back to its default direct value.
		ParameterItemList itemList = ((ParameterItemTable)getHardware().getProperty("parameterItemTable")).getParameterItems( deletedBlock.getParameter() );
		if ( itemList.size() > 0
				|| deletedBlock.getNumberType() == 25 && deletedBlock.getParameter() != null
				&& deletedBlock.getParameter().getParameterItems() != null
				&& deletedBlock.getParameter().getParameterItems().size() > 0){
			Iterator blocks = getBlocks().iterator();
			while ( blocks.hasNext() ) {
				Block block = (Block)blocks.next();
				BlockParameter param = block.getParameter();
				if ( param != null ) {
					Iterator items = param.getParameterItems().getValueOrReferenceItems().iterator();
					while ( items.hasNext() ) {
						ParameterItem parItem =
								((ParameterItem)items.next()).getInstanceForParameter( param );
						ValueOrItemReference valueOrRef = (ValueOrItemReference)parItem.getValue();
						ParameterItem referencedItem = valueOrRef.getReference();
						if ( referencedItem != null && referencedItem.getParameter().getBlock() == deletedBlock ) {
							parItem.setValue( valueOrRef.setDefaultDirectValue() );
							block.fireBlockPropertyChangeEvent(
									new BlockPropertyChangeEvent( this, "param;" ) );
						}
					}
				}
			}
		}
	}

	protected void verifyBlockReference(Block deletedBlock) {
		// Only on hardware that offers "MathDetection". A detection block that refers to the
		// deleted block's number is set to -1, which means no reference.
		if(deletedBlock instanceof AnalogMathsBlock
			&& getHardware().isBlockNameAvailable("MathDetection")){
			Iterator blocks = getBlocks().iterator();
			while ( blocks.hasNext() ) {
				Block block = (Block)blocks.next();
				if(block instanceof MathDetectionBlock){
					MathDetectionParameter param = (MathDetectionParameter)block.getParameter();
					if(deletedBlock.getNumber() == param.getReferencedBlockNumber()){
						param.setReferencedBlockNumber(-1);
						block.fireBlockPropertyChangeEvent(
								new BlockPropertyChangeEvent( this, "param;" ) );
					}
				}
			}
		}
	}

	protected void verifyBlockVMMapping(Block deletedBlock) {
		BlockParameter blockParameter = deletedBlock.getParameter();
		List<BlockVMMappingInfo.Param2VMInfo> param2VMInfoList = new ArrayList<BlockVMMappingInfo.Param2VMInfo>(2);

		// Mapping entries of the deleted block are moved out of the mapping and kept as deleted
		// infos. The call is made even when the list is empty.
		if (blockParameter != null && !blockParameter.getParameterItems().getPublicParameterItemList().isEmpty()) {
			Iterator mappingInfoIretator = getBlockVMMappingInfo().getMappingInfo().iterator();

			while (mappingInfoIretator.hasNext()) {
				BlockVMMappingInfo.Param2VMInfo mappingInfo = (BlockVMMappingInfo.Param2VMInfo)mappingInfoIretator.next();

				if (deletedBlock == mappingInfo.paramItem.getParameter().getBlock()) {
					param2VMInfoList.add(mappingInfo);
					mappingInfoIretator.remove();
				}
			}
		}

		getBlockVMMappingInfo().addDeletedVmInfos(deletedBlock, param2VMInfoList);
	}
	/**
	 * Inform all BlockSubstituteListeners that a block has been substituted.
	 * @param oldBlock
	 * @param newBlock
	 */
	protected void fireBlockSubstituteEvent( Block oldBlock, Block newBlock ) {
		HashSet set;
		// The listener set is copied under the lock and called outside it. A listener may
		// therefore unregister during the callback without a ConcurrentModificationException.
		synchronized (this) {
			//clone so that a listener can remove himself from
			//removeBlockSubstituteListener
			set = (HashSet)getBlockSubstituteListeners().clone();
		}
		Iterator e = set.iterator();
		while( e.hasNext() ) {
			((BlockSubstituteListener)e.next()).substituteBlock( oldBlock, newBlock );
		}
	}

	/**
	 * @param hardwareChangedEvent the event instance which is fired
	 */
	protected void fireHardwareChangedEvent( HardwareChangedEvent hardwareChangedEvent ) {
		Vector l;
		synchronized ( this ) {
			//clone so that a listener can remove himself from
			//removeHardwareChangedListeners
			l = (Vector)getHardwareChangedListeners().clone();
		}
		for ( int i = 0; i < l.size(); i++ ) {
			HardwareChangedListener hl = (HardwareChangedListener)l.elementAt( i );
			hl.hardwareChanged( hardwareChangedEvent );
		}
	}

	/**
	 * Get a vector of all out connectors of each block.
	 * @return a vector of connectors
	 */
	public Vector getAllOutConnectors() {
		Vector outConnectors = new Vector();
		Enumeration blockEnum = getBlocksExpansion().elements();

		Block block = null;
		while ( blockEnum.hasMoreElements() ) {
			block = (Block)blockEnum.nextElement();
			for ( int i = 0; i < block.getOutConnectorCount(); i++ ) {
				outConnectors.add( block.getOutConnector( i ) );
			}
		}
		return outConnectors;
	}

	/**
	 * Get a vector of all outputs with parameter of each block.
	 * @return a vector of connectors
	 */
	public Vector getOutConnectorsWithParam() {
		Vector outConnectors = new Vector();
		Enumeration blockEnum = getBlocksExpansion().elements();
		Block block = null;
		while ( blockEnum.hasMoreElements() ) {
			block = (Block)blockEnum.nextElement();
			for ( int i = 0; i < block.getOutConnectorCount(); i++ ) {
				outConnectors.add( block.getOutConnector( i ) );
			}
			if(block instanceof SpecialBlock
					&& ((SpecialBlock)block).getParameterOutConnectors() != null)
				outConnectors.addAll(((SpecialBlock)block).getParameterOutConnectors());
		}
		return outConnectors;
	}

	/**
	 * Get all right terminal blocks, including the blocks inside UDFs.
	 * @return a vector of blocks
	 */
	public Vector getAnchorsHardware() {
		Vector anchors = new Vector();
		Vector blocks = getBlocksExpansion();
		// Includes blocks inside UDFs.
		if ( blocks.size() > 0 ) {
			Enumeration allBlocks = blocks.elements();
			while ( allBlocks.hasMoreElements() ) {
				Block block = (Block)allBlocks.nextElement();
				if ( block.isRightTerminal() ) {
					anchors.addElement( block );
				}
			}
		}
		return anchors;
	}

	/**
	 * @return an vector with all currently available blocks at a
	 * Vector[].
	 */
	protected Vector[] getAvailableBlocks() {
    	// Straight from the hardware.
    	Vector[] availableBlocks = fHardware.getAvailableBlocks();
		return availableBlocks;
	}
	/**
	 * Iterate over all blocks and collect all Parameter suitable as a reference destination of blocks.
	 * @param notIncluded the block where the reference parameter will be
	 * @param refToOwner whether the items are instantiated for their own parameter
	 * @return List with appropriate ParameterItems
	 */
public ArrayList getBlocksForReference(Block notIncluded, boolean refToOwner) {
    ArrayList referenceList = new ArrayList(30);
	Block[] blocks = new Block[getBlocks().size()];
	getBlocks().toArray(blocks);
	// Sorted by block number.
	Block.sortForBlockNumber(blocks);
	for(Block block: blocks) {
		// Blocks inside UDFs are excluded.
		if(getBlockToMacroMap().containsKey(block))
			continue;
		if(block == notIncluded)
			continue;
		BlockParameter param = block.getParameter();
		if(param != null) {
			ParameterItemList list = param.getParameterItems().getParameterSourceItems();
			// UDF parameters keep their own items.
			if(refToOwner && !(param instanceof UDFBlockParameter))
				list = list.instance(param);
			// Only SpecialBlock pairs passing the recursion check are offered.
			if(block instanceof SpecialBlock
					&& notIncluded instanceof SpecialBlock
					&& ConnectionValidator.checkRefRecursion40BA7((SpecialBlock)notIncluded, (SpecialBlock)block)) {
				referenceList.addAll(list);
			}
		}
	}
	return referenceList;
}

	/**
	 * Get the block corresponding to the opcode and number.
	 * @param opcode
	 * @param blockNumber
	 * @return a block if it is found, or <code>null</code> if it is not found.
	 */
	public Block getBlock( int opcode, int blockNumber ) {
		Block result = null;
		Block block = null;
		Enumeration enumeration = getBlocks().elements();
		while ( enumeration.hasMoreElements() ) {
			block = (Block)enumeration.nextElement();
			if ( block.getOpcode() == opcode && block.getNumber() == blockNumber ) {
				result = block;
				break;
			}
		}
		return result;
	}

	/**
	 * @return a Vector.
	 */
	public Vector getBlocks() {
		// The live vector, not a copy.
		return fBlockVector;
	}
	/**
	 * Extract UDF block's blocks and other blocks as vector.
	 * @return
	 */
	public Vector getBlocksExpansion(){
		// The same Vector instance is returned on every call and refilled each time. A caller
		// holding an earlier result sees its contents replaced. Number type 25 blocks are replaced
		// by their expansion.
		if(fBlocksExpansion == null)
			fBlocksExpansion = new Vector();
		else
			fBlocksExpansion.clear();
		Block blk = null;
		for(int i = 0; i < getBlocks().size(); i++){
			blk = (Block)getBlocks().get(i);
			if(blk.getNumberType() == 25)
				fBlocksExpansion.addAll(((UDFBlock)blk).getBlocksUDFExpansion());
			else
				fBlocksExpansion.add(blk);
		}
		return fBlocksExpansion;
	}
	/**
	 * @return the references to parameter items of blocks deleted for UDFs
	 */
	public Map<ParameterItem, ParameterItem> getUDFReferences(){
		// Filled by deleteBlockForUDF.
		return udfReferences;
	}

	/**
	 * @return a HashSet of substitute listener.
	 */
	protected HashSet getBlockSubstituteListeners() {
		if ( fBlockSubstituteListener == null )
			fBlockSubstituteListener = new HashSet( 5 );
		return fBlockSubstituteListener;
	}

	/**
	 * @return Vector with blocks, in which at least one output is not
	 * connected, whose block have outputs (at least 1).
	 */
	public Vector getBlocksWithOpenOutConnectors() {
		Vector result = new Vector();
		Enumeration outConnectors = getAllOutConnectors().elements();
		while ( outConnectors.hasMoreElements() ) {
			OutBlockConnector connector = (OutBlockConnector)outConnectors.nextElement();
			if ( connector.getLinkedConnectorsCount() == 0 )
				result.add ( connector.getOwner() );
		}
		return result;
	}
    /**
     * @return properties of drawing
     */
    public DrawingProperties getDrawingProperties() {
        if (fDrawingProperties == null) {
            fDrawingProperties = new DrawingProperties();
            fDrawingProperties.addHistoryEntry(new DrawingHistoryEntry());
        }
        return fDrawingProperties;
    }

	public EmailEventMappingInfo getEmailEventMapping() {
		// Created lazily, so diagrams stored before it existed get an empty mapping.
		if (fEmailEventMapping == null) {
			fEmailEventMapping = new EmailEventMappingInfo();
		}
		return fEmailEventMapping;
	}

	public MessageGlobalInfo getMessageGlobalInfo(){

		// Created lazily, but the hardware is re-synced on every call.
		if (fMessageGlobalInfo == null){
			fMessageGlobalInfo = new MessageGlobalInfo(getHardware());
		}
		fMessageGlobalInfo.setHardware(getHardware());
		fMessageGlobalInfo.setSupportJapaneseSJIS(getHardware().supports( "SupportJapaneseLanguage" ));
		if(getHardware() == null || !getHardware().supports("supportAsiaLanguage"))
			fMessageGlobalInfo.setFUseNewFeature(false);
		return fMessageGlobalInfo;
	}

	public void setMessageGlobalInfo(MessageGlobalInfo msgInfo) {
		fMessageGlobalInfo = msgInfo;
	}
	/**
	 * Get all errors in the wiring diagram.
	 * @return HashTable dictionary, containing the not reachable blocks
	 * with the key "msg.notReachableBlocks" and a Vector
	 * of Blocks as value. The key is missing, if there are no open blocks.
	 */
	public Hashtable getErrors() {
		Vector blockVector = null;
		Hashtable dict = new Hashtable();
		blockVector = getOpenBlocks();
		// Only unreached blocks whose first out connector has no link, or open UDFs, count as
		// errors. Unreached blocks that still feed others are dropped.
		if ( blockVector.size() > 0 ) {
			// Delete all blocks, which have no open inputs, but open outputs.
			// Their inputs are connected, so their position has been reachable.
			Vector openBlocksResult = new Vector();
			Iterator iter = blockVector.iterator();
			while ( iter.hasNext() ) {
				Block block = (Block) iter.next();
				if ( ( block.getOutConnectorCount() > 0 &&
					   ! block.getOutConnector( 0 ).getLinkedConnectors().hasMoreElements() )
					 || ( block instanceof UDFBlock && ((UDFBlock)block).isOpen()) ) {
					openBlocksResult.add( block );
				}
			}
			dict.put("msg.notReachableBlocks", openBlocksResult );
		}
		return dict;
	}

    /**
     * A blocknumber has to be searched; if it is available, reserve it and
     * return it.
     * @param resourceType
     * @return a free blocknumber for the desired resource
     * @see #isNumberAvailable(int)
     */
    public int getFreeNumber(int resourceType) {
    	return searchFreeNumber(resourceType, true);
    }

    /**
     * get all free numbers of the current blocktype
     * @param type
     * @return integer array of the free numbers
     */
    public int[] getFreeNumbers(int type) {
    	int[] resourceArr = getNumberResource(type);
    	if(resourceArr == null){
    		return new int[]{}; //the number of type doesn't exist.
    	}
    	int[] freeArr = new int[resourceArr.length];
    	int freeBlockCount = 0;
    	for(int i=0; i<resourceArr.length; i++){
    		// Reserved numbers count as free here. Numbers are 1-based. Example: states allocated,
    		// free, reserved, free give 2, 3, 4.
    		if(resourceArr[i] == RES_FREE || resourceArr[i] == RES_RESERVED){
    			freeArr[freeBlockCount++] = i + 1;
    		}
    	}
    	int[] returnArr = new int[freeBlockCount];
    	System.arraycopy(freeArr, 0, returnArr, 0, freeBlockCount);
    	return returnArr;
    }
    
	/**
	 * returns the free resources; the returned array has the size of
	 * the resourceNames.
	 */
	public int[] getFreeResources() {
		// Per resource index, maximum minus used.
		int[] result = fHardware.getMaxResources();
		int[] usedRes = getUsedResources();
		for( int j = 0; j < usedRes.length; j++ ) {
			result[j] -= usedRes[j];
		}
		// The result is the array from getMaxResources.
		return result;
	}

	/**
	 * @return the wiring diagram
	 */
	public WiringDiagram getFup() {
		// Returns this diagram itself.
		return this;
	}

	/**
	 * @return the current hardware
	 */
	public Hardware getHardware() {
		// May be null only before construction ends.
		return fHardware;
	}

	/**
	 * @return a Vector of HardwareChangedListener.
	 */
	public Vector getHardwareChangedListeners() {
		if ( fHardwareChangedListeners == null )
			fHardwareChangedListeners = new Vector();
		return fHardwareChangedListeners;
	}


	/**
	 * @return all input blocks of the diagram as a vector
	 */
	public Vector getInputBlocks() {
		Vector inputBlocks = new Vector();
		Enumeration blockEnum = getBlocks().elements();
		Block block = null;
		// Top-level blocks only.
		while ( blockEnum.hasMoreElements() ) {
			block = (Block)blockEnum.nextElement();
			if ( block instanceof InputBlock) {
				inputBlocks.add(block);
			}
		}
		return inputBlocks;
	}
	

	/**
	 * @return the maximum blocknumber of all blocks in the wiring diagram.
	 */
	private final int getMaxBlockNumber() {
		int result = 0;
		Enumeration enumeration = getBlocks().elements();
		while ( enumeration.hasMoreElements() ) {
			result = Math.max( ( (Block)enumeration.nextElement() ).getNumber(), result );
		}
		return result;
	}

	/**
	 * Call recursively the getMaxPath method of all
	 * blocks.
	 * @return maxPath
	 */
	public Block[] getMaxStackDepthBlocks() {
		Vector maxPath = new Vector();
		// visitedBlocks is shared by all anchors, so a block already walked from one anchor is not
		// walked again. Any exception ends the search and keeps the longest path found so far.
		try{
			Hashtable visitedBlocks = new Hashtable();
			Enumeration anchors = getAnchorsHardware().elements();
			while( anchors.hasMoreElements() ) {
				Block anchor = (Block)anchors.nextElement();
					Vector path = anchor.getMaxPath( visitedBlocks );
					// The length excludes DeputyBlocks.
					if ( getPathSize( path ) > getPathSize( maxPath ) )
						maxPath = path;
				}
			}catch(Exception e){}
		Block[] result = new Block[maxPath.size() ];
		maxPath.toArray( result );
		return result;
	}
	/**
	 * get the NetworkNodeBlocks whose referenced remote device does not exist.
	 */
	public Hashtable getNotExistRemoteDeviceNetworkNodeBlocks(){
		Hashtable dict = new Hashtable();
		if(isInProject()) {
			NetworkDrawingView view = NetworkProject.getInstance().getNetworkDrawingEditor().getView();
			if(view != null){
				List<IEthernetDevice> devicesInNetworkView = new ArrayList<IEthernetDevice>(); 
				FigureEnumeration figureEnum = view.drawing().figures();
				while(figureEnum.hasMoreElements()){
					Figure figure = figureEnum.nextFigure();
					if(figure instanceof DeviceFigure && ((DeviceFigure)figure).getEthernetDevice() != null){
						// Only figures holding a device count.
						devicesInNetworkView.add(((DeviceFigure)figure).getEthernetDevice());
					}
				}
				
				Vector blockVector = getBlocks();
				if ( blockVector.size() > 0 ) {
					Vector result = new Vector();
					Iterator iter = blockVector.iterator();
					while ( iter.hasNext() ) {
						Block block = (Block) iter.next();
						if (block instanceof NetworkNodeBlock){
							NetworkNodeParameter networkNodeParameter = (NetworkNodeParameter)block.getParameter();
							if(networkNodeParameter != null){
								IEthernetDevice device = NetworkBlockUtil.getWrapper(networkNodeParameter).getRemoteDevice();
								// Only remote devices missing from the network view are reported.
								if (device != null && !devicesInNetworkView.contains(device)){
									result.add(block);
								}
							}
						}
					}
					if (result.size() > 0 ){
						dict.put( "msg.remoteDeviceNotExist", result);
					}
				}
			}
		}
		return dict;
	}

	/**
	 * Example: a path A, deputy, B has size 2.
	 */
	private int getPathSize(Vector<Block> path) {
		if(path == null || path.size() == 0)
			return 0;

		int size = 0;
		for(int i = 0; i < path.size(); i++){
			// Deputies do not add depth.
			if(!(path.get(i) instanceof DeputyBlock))
				size++;
		}

		return size;
	}


	public MessageManager getMessageManager() {
		// Created lazily for this diagram.
		if ( fMessageManager == null )
			fMessageManager = new MessageManager( this );
		return fMessageManager;
	}

	/**
	 * Get the resource for a desired block number type.
	 * @param resourceType
	 * @return an array of numbers with the length of
	 * "fHardware.getMaxResource(resourceType)", or <code>null</code> if that length is 0.
	 * @see Hardware#getMaxResource(int)
	 */
	public int[] getNumberResource( int resourceType ) {
		int[] resourceArr = null;
		// Tables are created lazily. A table of length 0 stays cached but is reported as null, so
		// callers must handle null for types the hardware does not provide.
		if ( fBlockResource.size() <= resourceType ) {
			resourceArr = createNumberResource( resourceType );
		} else {
			resourceArr = (int[]) fBlockResource.elementAt( resourceType );
			if ( resourceArr == null )
				resourceArr = createNumberResource( resourceType );
		}
		
		if (resourceArr != null && resourceArr.length < 1)
			resourceArr = null;
		
		return resourceArr;
	}

	/**
	 * Get the cached numbers from the block number type.
	 * @param block
	 * @return the resource to this block; <code>null</code>, if the block
	 * does not allocate a number.
	 */
	protected int[] getNumberResource( Block block ) {
		int[] result = null;
		int resourceType = block.getNumberType();

		// A negative number type means the block holds no number.
		if ( resourceType >= 0 ) {
			// Reads or creates the table.
			result = getNumberResource( resourceType );
			}
    	return result;
	}

	/**
	 * Search all blocks that have open inputs that are not connected
	 * with an output.
	 * @return Vector either with open input blocks or with blocks that cannot be reached.
	 */
	public Vector getOpenBlocks() {
		Vector wrongBlocks = new Vector();
		Hashtable hashtable = new Hashtable();
		Vector outputBlocks = getAnchorsHardware();
		int size = outputBlocks.size();

		// Iterate over blocks and fill hashtable with all reachable blocks.
		for ( int i = 0; i < size; i++ ) {
			BlockEnumeratorFullPath bEnum = new BlockEnumeratorFullPath( (Block) outputBlocks.elementAt(i), false );
			while ( bEnum.hasMoreElements() ) {
				Block block = bEnum.nextBlock();
				hashtable.put( block.getNumberString(), block );
			}
		}

		// Search all blocks, which are not reachable and add them to wrongBlocks.
		size = getBlocks().size();
		for ( int i = 0; i < size; i++ ) {
			Block block = (Block)getBlocks().elementAt( i );
			if ( hashtable.get( block.getNumberString() ) == null ){
				// An unreached UDF is reported only when it is open.
				if(block instanceof UDFBlock){
					if(((UDFBlock)block).isOpen())
						wrongBlocks.addElement( block );
				}else{
					wrongBlocks.addElement( block );
				}
			}
		}
		return wrongBlocks;
	}

	/**
	 * @return a Vector with all open Outputs.
	 */
	protected Vector getOpenOutputs() {
		return new Vector();
	}

	/**
	 * @return Vector of all outputs
	 */
	public Vector getOutputBlocks() {
		// Right-terminal output types are excluded.
		Vector outputBlocks = new Vector();
		Enumeration blockEnum = getBlocksExpansion().elements();
		Block block = null;
		while ( blockEnum.hasMoreElements() ) {
			block = (Block)blockEnum.nextElement();
			if ( block instanceof OutputBlock
					&& !(block instanceof VirtualOutputBlock)
					&& !(block instanceof DataLogBlock)
					&& !(block instanceof SOutputBlock)
					&& !(block instanceof SAnalogOutputBlock)) {
				outputBlocks.add( block );
			}
		}
		return outputBlocks;
	}

	
	public List<INetworkBlock> getNetworkBlocks() {
		List<INetworkBlock> networkBlocks = new ArrayList<INetworkBlock>();
		Enumeration blockEnum = getBlocksExpansion().elements();
		Block block = null;
		while ( blockEnum.hasMoreElements() ) {
			block = (Block)blockEnum.nextElement();
			if ( block instanceof INetworkBlock ) {
				networkBlocks.add( (INetworkBlock) block);
			}
		}
		return networkBlocks;
	}
	
	/**
	 * Gets resource info to use in the statusmessage of the WiringdiagramEditor.
	 * @return a String with the format "ResourceName used " + "/" + "resource"
	 */
	public String getResourceInfo() {
		int[] used = getUsedResources();
		int[] max = getHardware().getMaxResources();
		StringBuffer result = new StringBuffer();
		for ( int idx = 0; idx < used.length; idx++ ) {
			// Skip the user text resource, because it is no free resource and
			// we are going to create a virtual resource for the character
			// room.
			if (idx == 30 ) {
				continue;
			}
			String[] resNames = HardwareFactory.getInstance().getResourceNames();
			// Any resource for this type available
			if (max[idx] == 0 || max[idx] == Integer.MAX_VALUE)
				continue;
			String resName = resNames[idx];
			StringBuffer s = getResourceLine(resName, used[idx], max[idx]);

			result.append( s );
			// Now we create an additional Information Row for the charcters used in this PC-Logo diagram.
			if (idx == 12
					&& getHardware().supports( "supportAsiaLanguage" )) {
				StringBuffer s1 = getResourceLine("CharacterContents", getMessageManager().getUsedTextIDCount(), 50);	// $NON-NLS-1$
				result.append( s1 );
			}
		}
		return result.toString();
	}

	/**
	 * Creates one line of the resource info to  be used in the statusmessage of
	 * the WiringDiagramEditor. If the resource name is too long then it will be
	 * truncated.
	 *
	 * @param resName
	 * @param cur
	 * @param max
	 * @return StringBuffer
	 */
	public StringBuffer getResourceLine(String resName, int cur, int max){
		StringBuffer s = new StringBuffer( 600 );
		s.append( Language.getString("hardware." + resName, resName));	// $NON-NLS-1$
		// Names are padded or cut to 24 characters. A 30-character name keeps its first 22
		// followed by ". ", then for example "3/10" and a newline.
		if (s.length() > 24) {
			s.setLength(22);
			s.append(". "); // tells that the string was too long and was cropped.
		} else {
			s.append("                       ").setLength(24);	// $NON-NLS-1$
		}
		s.append( cur ).append( "/" ).append( max ).append( "\n" );	// $NON-NLS-1$
		return s;
	}
	/**
	 * @param errorList list of error messages if this method returns null
	 * @return an array of suitable devices.
	 * <ul>
	 * <li><code>null</code>, if none suitable device was found. <code>errorList</code> will
	 * provide more details.
	 * <li> an nonnull-array of formatted hardwares.
	 * </ul>
	 */
	public Hardware[] getSuitableHardware( ArrayList errorList ) {
		Hardware[] knownHardware =
			HardwareFactory.getInstance().getAvailableHardware();
		Hardware[] suitableHardware = new Hardware[knownHardware.length];
		Hardware[] result = null;
		int j = 0;

		// Remove all devices, which are not suitable for this wiring diagram
		// from the array of possible hardware devices.
		for ( int i = 0; i < knownHardware.length; i++ ) {
			if ( isSuitable( knownHardware[i], errorList ) ) {
				suitableHardware[j++] = knownHardware[i];
			}
		}
		// Copy the remaining suitable devices to a new array
		if (j > 0) {
			result = new Hardware[j];
			// Null when no hardware fits.
			System.arraycopy(suitableHardware, 0, result, 0, j);
		}
		return result;
	}

	public String[] getSuitableHardwareString( Hardware[] hw ) {
		String[] result = null;
		int resLength = 0;
		Object[] obj = new Object[2];
		String s = null;
		if (hw != null) {
			resLength = hw.length;
			// A trailing AccessFailedUnknown and then a trailing Unknown entry are dropped from
			// the list.
			if (resLength > 0 && hw[resLength -1].getClass() == AccessFailedUnknown.class)
				resLength--;
			// There is a Unknown Hardware saved as Last element of the array. We do not want this
			// hardware item.
			if (resLength > 0 && hw[resLength -1].getClass() == Unknown.class)
				resLength--;
			result = new String[resLength];
			for (int i = 0; i < resLength; i++) {
				int wdMaxNumber = getMaxBlockNumber();
				int hwMaxNumber = hw[i].getMaxResource( LogoConstants.RES_BLOCK_COUNT );
				// Hardware whose resource 0 maximum is below this diagram's highest block number
				// is still listed, with the message appended.
				if (wdMaxNumber > hwMaxNumber) {
					obj[0] = new Integer(wdMaxNumber);
					obj[1] = new Integer(hwMaxNumber);
					s = Language.getString("msg.blocknumberToBig",
							"Blocknumber(s) must not greater than " + hwMaxNumber,	// $NON-NLS-1$
							obj);
					result[i] = hw[i].getLocalizedPath() + hw[i].getLocalizedName() + " - " + s;	// $NON-NLS-1$
				}
				else
					result[i] = hw[i].getLocalizedPath() + hw[i].getLocalizedName();
			}
		}
		else {
			result = new String[1];
			result[0] = Language.getString("log.msg.noSuitableHardware", "No suitable Hardware found!");
		}
		return result;
	}
    /**
     * calculates the used resources for this block.
     * @return the resources which this block needs. The result array
     * has the same size as the resource array in the hardware ( {@link
     * #getFreeResources} ).
     * @see DE.allevel.ad.logo.model.Hardware#getMaxResources
     */
    public int[] getUsedResources() {
        int[] resourceConsumptionBlock = null;
        int[] resourceConsumption =
            new int[HardwareFactory.getInstance().getResourceNames().length];
        for (int i = 0; i < getBlocks().size(); i++) { 
        	     resourceConsumptionBlock =
        	         ((Block) getBlocks().get(i)).getMemoryResources( getHardware() );
        	     // Each UDF block counts 1 at RES_UDF, whatever its own resources say.
        	     if((Block)getBlocks().get(i) instanceof UDFBlock)
        	    	 resourceConsumptionBlock[LogoConstants.RES_UDF] = 1;
        	     for (int j = 0; j < resourceConsumptionBlock.length; j++) {
        	         resourceConsumption[j] += resourceConsumptionBlock[j];
        	     }
        }

        // FIXME the resource length is hardware dependent and there is a hardcode reference here
        resourceConsumption[LogoConstants.RES_STACK] = getMaxStackDepthBlocks().length;
        resourceConsumption[LogoConstants.RES_UDF_TYPE] = getUsedUDFGuids().size();
        
        return resourceConsumption;
    }
    
    /**
     * return all used guids of current program 
     * @return
     */
    public Collection<GuidVersionMgr> getUsedUDFGuids(){
    	// Keyed by GUID, so the last UDF of each GUID supplies its manager.
    	Map<Long, GuidVersionMgr> guidsMap = new HashMap<Long, GuidVersionMgr>();
    	for(int i = 0; i < getBlocks().size(); i++){ 
    		if(getBlocks().get(i) instanceof UDFBlock){
    			guidsMap.put(((UDFBlock)getBlocks().get(i)).getGuid(), ((UDFBlock)getBlocks().get(i)).getGuidManager());
    		}
    	}
    	return guidsMap.values();
    }

    /**
     * @return a String with Info about used resources
     */
    public String getUsedResourceString() {
		int[] arr = getUsedResources();
		String result = "";	// $NON-NLS-1$
		String[] resNames = HardwareFactory.getInstance().getResourceNames();
		for ( int idx = 0; idx < arr.length; idx++ ) {
			String s = Language.getString("hardware." + resNames[idx], resNames[idx]);	// $NON-NLS-1$
			// Names are padded or cut to 20 characters.
			s = ( s + "                       " ).substring( 0, 20 );	// $NON-NLS-1$
			s +=  "=\t" + arr[idx] + "\n";	// $NON-NLS-1$
			result += s;
		}
		return result;
    }

    /**
     * @return the warnings
     */
    public Hashtable getWarnings() {
		Vector blockVector = null;
		Hashtable dict = new Hashtable();
		blockVector = getOpenOutputs();
		if ( blockVector.size() > 0 )
			dict.put( "msg.deadOutputs", blockVector );	// $NON-NLS-1$
		return dict;
    }

    /**
     * initialises all parameter.
     * @param interpreter
     */
    public void initParameter( Interpreter interpreter, boolean forceReset ) {
		// Clear Retensive Resources.
		if ( interpreter.getRetenMap() != null )
			interpreter.getRetenMap().clear();
		// The retention map is cleared before blocks initialise, and block timers are revised
		// after all blocks are done.
		for ( int i = 0; i < getBlocks().size(); i++ ) {
			// Top-level blocks only.
			Block block = (Block)getBlocks().elementAt( i );
			block.init( interpreter, forceReset );
		}
		// Timers are revised last.
		interpreter.reviseBlockTimers();
	}

    /**
     * Insert all blocks, which are not suitable for this hardware are
     * substituted and the result is put into <code>resultDict</code>
     * <p>
     * The following flags are used in the <code>resultDict</code>:
     * <ul><li><i>resultDict.get("err");</i>
     * <ul>
     * <li>"noResource" - There were not enough resources for this FUP.
     * <li>"notEnoughSpace" - More than 400 blocks had been inserted.
     * </ul>
     * <li><i>resultDict.get("substitute")</i>
     * <ul>
     * <li>This ArrayList contains blocks, which are substituted. The first value of the
     * pair is the original block, the second one is the added substitute.
     * </ul>
     * <li><i>resultDict.get("propChanged")</i>
     * <ul>
     * <li>This ArrayList contains the inserted blocks whose settings (e.g. the block number)
     * have changed; the descriptions of the changes are in <i>resultDict.get("propChangedString")</i>.
     * </ul>
     * </ul>
     *
     * @param blocks the blocks which are copied.
     * @param resultDict a HashMap for return values; flags are described above.
     * @return Does the insertion worked properly?
     * @see Logo#getSubstitutionBlock(Block)
     */
    public boolean insert( Block[] blocks, HashMap resultDict ) {
		boolean resourceOk = true;
		boolean numberChanged = false;
		Hardware hw = getHardware();
		ArrayList addedBlocks = new ArrayList( blocks.length );

		// The resultDict may already contain some entries.
		ArrayList substitute = (ArrayList)resultDict.get(SUBSTITUTE);
		ArrayList propChanged = (ArrayList)resultDict.get(PROPERTY_CHANGED);
		ArrayList propChangedStr = (ArrayList)resultDict.get(PROPERTY_CHANGED_STRING);
		ArrayList errorList = new ArrayList();
		for ( int i = 0; i < blocks.length; i++ ) {
			// Each block must pass the hardware check and the resource check. The block actually
			// added may be a substitute from the hardware.
			if ( isBlockAvailable( blocks[i], hw, errorList )
                     && blocks[ i ].isResourceAvailable(this, errorList) ) {
		    	// The substitute comes from the hardware.
		    	Block block = ((Logo)hw).getSubstitutionBlock(blocks[i]);
		    	String oldBlockNrString = block.getNumberString();
		    	int oldShiftRegisterIndex = 0;
		    	if(block instanceof ShiftRegisterBlock)
		    		oldShiftRegisterIndex = ((ShiftRegisterParameter)block.getParameter()).getIndex();
				String changes = addBlock(block);
				// allocateNew is true, so a number already allocated here is replaced by a free
				// one.
				numberChanged = handleBlockNumberInsert( block, true );

				// Record the changed settings of blocks, which have not been substituted.
				if ( (changes != null || numberChanged) && block == blocks[i] ) {
					if ( propChanged == null ) {
						propChanged = new ArrayList( blocks.length );
						propChangedStr = new ArrayList( blocks.length );
						resultDict.put( PROPERTY_CHANGED, propChanged );
						resultDict.put( PROPERTY_CHANGED_STRING, propChangedStr );
					}
					propChanged.add( block );
					if (numberChanged) {
						if (changes == null)
							changes = "";// $NON-NLS-1$
						if (changes.length() > 0)
							changes += " | ";	// $NON-NLS-1$
						if(!oldBlockNrString.equals(block.getNumberString()))
							changes += oldBlockNrString +
								   " --> " + block.getNumberString();	// $NON-NLS-1$
						if(block instanceof ShiftRegisterBlock){
							int newIndex = ((ShiftRegisterParameter)block.getParameter()).getIndex();
							if(oldShiftRegisterIndex != newIndex){
								if (changes.length() > 0)
									changes += " | ";	// $NON-NLS-1$
								changes += "S" + (oldShiftRegisterIndex + 1) +
								   " --> S" + (newIndex + 1);	// $NON-NLS-1$	// $NON-NLS-2$
							}
						}
					}
					propChangedStr.add( changes );
				}

				addedBlocks.add(block);
			    // If the block has been substituted, then mark it in the dictionary.
			    if ( block != blocks[i] ) {
					if ( substitute == null ) {
						substitute = new ArrayList( blocks.length * 2 );
						resultDict.put( SUBSTITUTE, substitute );
					}
					substitute.add( blocks[i] );
					substitute.add( block );
					numberChanged = false;
			    }
			}
			else {
				// On the first failure, every block added so far is deleted and insertion stops. A
				// failure on the first block adds nothing.
				if (i > 0) {
					// Paste error, wiring diagram has to be deleted.
					int size = addedBlocks.size();
					for (int j = 0; j < size; j++) {
						deleteBlock((Block)addedBlocks.get(j));
					}
				}
				resourceOk = false;
				break;
			}
		}
		if ( ! resourceOk ) {
			// ERR_NO_RESOURCE is replaced by ERR_NOT_ENOUGH_SPACE only when errors were collected
			// and more than 400 blocks had been added.
			resultDict.put( ERROR, ERR_NO_RESOURCE );
			// Determine if notEnoughSpace message is to be displayed
			int size = addedBlocks.size();
			if (errorList.size() > 0) {
				if (size > 400) {
					resultDict.put( ERROR, ERR_NOT_ENOUGH_SPACE );
				}
				resultDict.put( ERR_DESCRIPTION, errorList );
			}
        }
		return resourceOk;
    }

    /**
     * Insert single Block in current wiring diagram
     * @param block
     * @return String with reallocated Block number
     */
    public String insert(Block block) {
		String result = null;
		if ( ! contains( block ) ) {
			// allocateNew is false, so the block keeps its number even when that number is already
			// allocated. Untyped blocks get the next free index key.
			block.setWiringDiagram( this );
			handleBlockNumberInsert( block, false );
			result = addBlock( block );
			if(block.getNumberType() == -1){
				getUntypedBlockMap().put(index++, block);
			}
		}
		return result;
    }

	/**
	 * Get the outermost UDF block containing the given block, or the block
	 * itself if it is not inside a UDF.
	 *
	 * @param blk
	 * @return the outer parent of current block
	 */
	public Block getOutestBlock(Block blk) {
		Block lastParent = null;
		Block parent = blk;
		// Climbs the macro map until a block has no container.
		do{
			lastParent = parent;
			parent = getMacroBlock(lastParent);
		}while(parent != null);

		return lastParent;
    }

	/**
	 * Inserts all blocks of the Wiring Diagram into this wiring diagram
	 * including the binding between the blocks.
	 * If one Block is not suitable for this hardware, it is substituted
	 * the following steps are executed:
	 * <li> All inputs which are bound with this block are
	 * bound with the inputs of the substitute. <li> If the substitute has
	 * lesser outputs - the outputs are disconnected otherwise if the substitute
	 * has more outputs then the rest remains open. <li> All outputs are bound
	 * after this rule.
	 * @param wd the wiring diagram to copy.
	 * @param result a hashtable for errors: see below.
	 * @return <code>true</code>, if all blocks of <code>wd</code> have been
	 * inserted - <code>false</code> if none or at least one block of
	 * <code>wd</code> could not be inserted.
	 * The error cause can be<br>
	 * <code>result.get( "err" )</code> has the value "noResource" if
	 * there have not been enough resources.
	 * @see #insert(Block[], HashMap)
	 */
	public boolean insert( WiringDiagram wd, HashMap result ) {
		// A copy is inserted, so wd itself is left unchanged.
		insert( wd.getCopyOfBlocks(), result );

		if ( result.get( ERROR ) != null ) {
			return false;
		}
		ArrayList list = (ArrayList)result.get( SUBSTITUTE );
		if ( list != null ) {
			// Process list with substitutes.
			Iterator itr = list.iterator();
			while ( itr.hasNext() ) {
				Block oldBlock = (Block)itr.next();
				Block newBlock = (Block)itr.next();

				// Bind all inConnectors to their predecessor.
				int count = oldBlock.getInConnectorCount();
				for ( int i = 0; i < count; i++ ) {
					InBlockConnector newInConnector = newBlock.getInConnector( i );
					InBlockConnector oldInConnector = oldBlock.getInConnector( i );
					OutBlockConnectorEnumeration enumeration = oldInConnector.getLinkedConnectors();
					while ( enumeration.hasMoreElements() ) {
						OutBlockConnector oldPrevConnector =
							enumeration.nextElement();
						oldPrevConnector.disconnect( oldInConnector );
						newInConnector.connect ( oldPrevConnector );
					}
				}
				// Bind all outConnectors to its successor.
				count = oldBlock.getOutConnectorCount();
				for ( int i = 0; i < count; i++ ) {
					OutBlockConnector oldOutConnector = oldBlock.getOutConnector( i );
					OutBlockConnector newOutConnector = newBlock.getOutConnector( i );
					InBlockConnectorEnumeration enumeration = oldOutConnector.getLinkedConnectors();
					while ( enumeration.hasMoreElements() ) {
						InBlockConnector oldNextConnector =
							enumeration.nextElement();
						oldNextConnector.disconnect( oldOutConnector );
						newOutConnector.connect( oldNextConnector );
					}
				}
			}
		}
		// Connection IDs are reconciled only after all blocks and links are in place.
		EthernetConnectionUtil.remediateConnectionId(this);
		return true;
	}

    /**
     * invalidaterOutConnectors for all Blocks
     */
    public void invalidateOutConnectors() {
		int size = fBlockVector.size();
		for ( int i = 0; i < size; i++ ) {
		    ( (Block) fBlockVector.elementAt( i ) ).invalidateOutConnectors();
		}
    }

	/**
	 * @return always <code>true</code>
	 */
	public boolean isCorrect() {
		// This check never fails.
		return true;
	}

	/**
	 * Is this diagram modified.
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Is a number for this resource available. Get a number, but
	 * do not reserve it.
	 * @param resourceType
	 * @return <code>true</code>, if a free block number exists
	 * @see #getFreeNumber(int)
	 */
	public boolean isNumberAvailable( int resourceType ) {
		// Searches without reserving, so a later getFreeNumber may return a different number.
		boolean result = false;
		int nr = searchFreeNumber( resourceType, false );
		if ( nr > 0 ) result = true;
		return result;
	}

    /**
     * @param block
     * @return <code>true</code>, if <code>block</code> is
     * a VirtualOutputBlock, DataLogBlock, SOutputBlock or SAnalogOutputBlock
     */
    public boolean isRightTerminal( Block block ) {
		return block instanceof VirtualOutputBlock || block instanceof DataLogBlock
		|| block instanceof SOutputBlock || block instanceof SAnalogOutputBlock;
	}

    /**
     * Could the block be added to the FUP?
     * @param block
     * @param hardware
     * @param errorList list of error messages when this method returns false.
     * @return <code>true</code>, if the hardware area allows
     * inserting of the block.
     */
    protected boolean isBlockAvailable( Block block, Hardware hardware, ArrayList errorList ) {
		// Delegates to the block.
		return block.isAvailable( hardware, errorList );
    }

	/**
	 * Is the application depth bigger than the maximal physical
	 * block depth?
	 * @return <code>false</code>, if the application depth is bigger than
	 * the maximal physical block depth.
	 * @see DE.allevel.ad.logo.model.Block#getMaxPath
	 */
	public boolean isStackDepthOk() {
		if ( getMaxStackDepthBlocks().length > fHardware.getMaxResource( LogoConstants.RES_STACK ) )
			return false;
		return true;
	}

	/**
	 * @param hardware new hardware
	 * @param errorList list of error messages when this method returns false.
	 * @return <code>true</code>, if a Wiring Diagram can be inserted
	 * into <code>hardware</code>.
	 */
	public boolean isSuitable( Hardware hardware, ArrayList errorList ) {
		// Checks run in order and the first failure returns false. Most of them add an ErrorInfo.
		if(isInProject()){
			IEthernetDevice device = getNetworkInfo().getDevice();
			if (device instanceof LogoDevice
					&& ((LogoDevice)device).getNumberDynamicConnection() > 0
					&& ! hardware.supports( "supportDynamicServer" )) {
				errorList.add( new ErrorInfo ( hardware, "error.convert.dynamicServerPort", hardware ) );
				return false;
			}
		}
		
		if ((getHardware() instanceof Logo8 && !(hardware instanceof Logo8))) {
			for(Block block: (Vector<Block>)getBlocksExpansion()){
				if(block.getUserDefinedName() != null
					&& block.getUserDefinedName().length() > 8)
				{
					errorList.add( new ErrorInfo ( hardware, "error.convert.blockNameLengthMoreThan8", hardware ) );
					return false;
				}
			}
		}
		if (getHardware().supports("supportNetwork")
				&& getNetworkInfo().hasConnectionType(1) && !hardware.supports("supportModbus")){
			errorList.add( new ErrorInfo ( hardware, "error.convert.modbusNotSupport", hardware ) );
			return false;
		}
		if(hardware instanceof UDFHardware && !(getHardware() instanceof UDFHardware))
			return false;
		if(!(hardware instanceof UDFHardware) && getHardware() instanceof UDFHardware)
			return false;
        
		// Same hardware class, or Unknown, is accepted without the remaining checks.
		if (hardware.getClass() == getHardware().getClass())
			return true;
		if (hardware.getClass() == Unknown.class)
			return true;
		if (getHardware().supports( "TenMilliSecondsUnit" ) && !hardware.supports( "TenMilliSecondsUnit" )){
			for(Object block: getBlocks()){ 
				if((block instanceof SpecialBlock)
						&& ((SpecialBlock)block).haveSpecialTimeUnit(TenMilliSeconds.class)) {
					errorList.add( new ErrorInfo ( hardware, "error.convert.timeunit.notsupport", hardware ) );
					return false;
				}
			}
		}
		
		if (getHardware().supports("supportNetwork")
				&& ! hardware.supports( "supportNetwork" )) {
			// Network data or VM mappings block conversion to hardware without network.
			if (!getNetworkInfo().isEmpty()) {
				errorList.add( new ErrorInfo ( hardware, "error.convert.network.notsupport", hardware ) );
				return false;
			}
			if(getBlockVMMappingInfo().getMappingInfo().size() != 0){
				errorList.add( new ErrorInfo ( hardware, "error.convert.parametervmmapping.notsupport", hardware ) );
				return false;
			}
		}

		if (getHardware().supports("supportNetwork")) {
			NetworkConfiguration networkInfo = getNetworkInfo();
			if (networkInfo != null) {
				if (!networkInfo.checkRangeByHd(this, hardware)) {
					errorList.add( new ErrorInfo ( hardware, "error.convert.bmAddressRange.notsupport", hardware ) );
					return false;
				}
			}
		}
		if (getHardware().supports("supportMenuItemInStartScreenProperty")
				&& !hardware.supports("supportMenuItemInStartScreenProperty")
				&& getDrawingProperties().getStartScreenSetting() == 2) {
			errorList.add(new ErrorInfo (hardware,
					"error.convert.properties.parameter.menuItemNotSupported", // $NON-NLS-1$
					hardware));
			return false;
		}
		
		if(!hardware.supports("sup0ai_config")
				&& getDrawingProperties().getAIPosition() == 2) {
			errorList.add(new ErrorInfo (hardware,
					"error.convert.properties.parameter.aiNumNotSupported", // $NON-NLS-1$
					hardware));
			return false;
		}

		// When resource 0 use exceeds the target, the blocks are checked one by one only so that
		// the error list gets a reason. The result is false either way.
		if ( getUsedResources()[LogoConstants.RES_BLOCK_COUNT] > hardware.getMaxResource( LogoConstants.RES_BLOCK_COUNT ) ) {
			Enumeration enumeration = getBlocks().elements();
			boolean loop = true;
			Block wrongBlock = null;
			while ( loop && enumeration.hasMoreElements() ) {
				Block element = (Block)enumeration.nextElement();
				loop = element.isAvailable( hardware, errorList );
				if ( !loop ) {
					if (element.getNumber() < 1) {
						wrongBlock = element;
						// Blocks numbered below 1 are kept as the reported block.
						loop = true;
					}
				}
			}
			if (loop) {
				if (errorList == null)
					errorList = new ArrayList();
				errorList.add( new ErrorInfo( wrongBlock, "error.convert.block.numberTooBig", hardware ) );
			}
			return false;
		}
		else if (hardware.supports("supportAsiaLanguage")
				&& ! getMessageManager().isAvailable( hardware, errorList ) ) {
			return false;
		}

		// The final test inserts a copy into a new diagram for the target hardware. Any changed
		// setting, except on message blocks, makes the hardware unsuitable.
		WiringDiagram wd = createWiringDiagram( hardware );
		wd.setMessageGlobalInfo(getMessageGlobalInfo());
		Block[] usedBlocks = getCopyOfBlocks();
		if ( this instanceof WiringDiagramUDF ) {
			// Copy without mini figure
			usedBlocks = ( (WiringDiagramUDF)this ).removeBlocksOfMiniFigure( usedBlocks );
		}
		boolean result = true;
		HashMap dict = new HashMap();
		wd.insert( usedBlocks, dict );
		// Stack depth is checked on the trial diagram for the target hardware.
		if ( null == dict.get( ERROR ) && wd.isStackDepthOk() ) {
			if ( null != dict.get( PROPERTY_CHANGED ) ) {
				Object[] arr = ((ArrayList)dict.get( PROPERTY_CHANGED )).toArray();
				Object[] changeMsgArr = ((ArrayList)dict.get( PROPERTY_CHANGED_STRING )).toArray();
				for (int i = 0; i < arr.length; i++)
					if ( !(arr[i] instanceof MessageBlock)) {
					result = false;
					errorList.add( new ErrorInfo( (Block) arr[i], (String) changeMsgArr[i], hardware ) );
				}
			}
		} else {
			result = false;
			ArrayList list = (ArrayList)dict.get( ERR_DESCRIPTION );
			if ( list != null)
				errorList.addAll( list );
		}
		return result;
    }

    /**
     * Turn the drawing on.
     * @param interpreter
     * @param forceReset
     */
    public void netOn( Interpreter interpreter, boolean forceReset ) {
		// Outputs are reset and connectors invalidated before parameters are initialised.
		resetOutputs();
		invalidateOutConnectors();
		initParameter( interpreter, forceReset );
    }

	private void readObject( ObjectInputStream in )
	throws IOException , ClassNotFoundException {
		//	   initialise transient variables
		usedResourcesListeners = new Vector();
		udfReferences = new HashMap<ParameterItem, ParameterItem>();

		// The listener list is recreated before reading because addUsedResourcesChangedListener
		// uses it with no null check. Field initialisers do not run on deserialisation.
		in.defaultReadObject();
		// a line setting of 0 is not valid, use four lines instead
		if(fMessageGlobalInfo != null && fMessageGlobalInfo.getLineSetting() == 0){
			fMessageGlobalInfo.setLineSetting(4);
		}
	}
    /**
     * Blocks are deleted. Release their reserved blocknumbers.
     * @param blocks
     */
    public void releaseBlock( Block[] blocks ) {
		for ( int i = 0; i < blocks.length; i++ ) {
		    // Only numbers in the reserved state become free.
		    handleBlockNumberDeleteCut( blocks[i], RES_RESERVED, RES_FREE );
		}
    }

	/**
	 * Unregister a BlockSubstituteListener.
	 * @param l the listener.
	 */
	public void removeBlockSubstituteListener( BlockSubstituteListener l ) {
		getBlockSubstituteListeners().remove( l );
	}

	/**
	 * Unregister a HardwareChangedListener.
	 * @param l the listener.
	 */
	public synchronized void removeHardwareChangedListener( HardwareChangedListener l ) {
		getHardwareChangedListeners().removeElement( l );
	}

	/**
	 * Unregisters a listener.
	 * @param urcl the listener to be removed.
	 */
	public void removeUsedResourcesChangedListener( UsedResourcesChangedListener urcl ) {
		usedResourcesListeners.remove( urcl );
	}

    /**
     * Blocks are deleted. Take the numbers from the blocks and reserve them.
     * @param blocks
     */
    public void reserveBlock( Block[] blocks ) {
		for ( int i = 0; i < blocks.length; i++ ) {
		    // -1 accepts any old state, so every number of the given blocks becomes reserved.
		    handleBlockNumberDeleteCut( blocks[i], -1, RES_RESERVED );
		}
    }

    /**
     * Reset all outputs.
     */
    protected void resetOutputs() {
		for ( int i = 0; i < getBlocks().size(); i++ ) {
		    if ( getBlocks().elementAt( i ) instanceof OutputBlock ) {
				( (OutputBlock)getBlocks().elementAt( i ) ).reset();
		    }
		}
    }
    
    /**
     * Searches for a free number for a desired resource.
     * @param resourceType
     * @param lock decide whether to take the found number.
     * @return the first free blocknumber for the resource. If no number is
     * free, the first reserved blocknumber is returned, else 0.
     */
    protected int searchFreeNumber( int resourceType, boolean lock ) {
		int result = 0;
		int[] resourceArr = getNumberResource( resourceType );
			
		// Free numbers are preferred; a reserved number is used only when none is free. The result
		// is 1-based and 0 means none. Example: allocated, reserved, free returns 3.
		for ( int i = 0; i < resourceArr.length; i++ ) {
			if ( resourceArr[i] == RES_FREE ) {
				if ( lock ) resourceArr[i] = RES_ALLOCATED;
				result = i + 1;
				break;
			}
		}
		if ( result == 0 ) {
			for ( int idx = 0; idx < resourceArr.length; idx++ ) {
				if ( resourceArr[idx] == RES_RESERVED ) {
					if ( lock ) resourceArr[idx] = RES_ALLOCATED;
					result = idx + 1;
					break;
				}
			}
		}

		return result;
    }

    /**
     * @param newDrawingProperties the properties to set for drawing
     */
    public void setDrawingProperties( DrawingProperties newDrawingProperties ) {
        fDrawingProperties = newDrawingProperties;
    }

	/**
	 * Change the hardware in this area.
	 * <p>
	 * Descendency
	 * <ul>
	 * <li> (Re)-Initialise the resource table.
	 * <li> Inform all blocks on the area with a
	 * <code>hardwareChanged</code>.
	 * <li> Fire a hardwareChangedEvent
	 * <li> Log the substituted blocks.
	 * </ul>
	 * @param hw the new hardware.
	 * @see #hardwareChanged(Hardware)
	 * @return the hardwareChangedEvent, or <code>null</code> if the hardware has not changed.
	 */
	public HardwareChangedEvent setHardware( Hardware hw ) {
		// If the old and new hardware have the same name, nothing happens and null is returned.
		// Callers must handle null. During construction fHardware is still null, so the first call
		// always takes the full path through hardwareChanged.
		Hardware oldHardware = fHardware;
		if ( oldHardware != null
			 && hw != null
			 && oldHardware.getName().equals( hw.getName() )
		) {
			return null;
		}
		else {
			setModified( true );
			HardwareChangedEvent hwChangedEvent = hardwareChanged( hw );
			// Logged only when blocks were substituted.
			Hashtable substitutionDict = hwChangedEvent.getSubstitutedBlocksDictionary();
			if ( substitutionDict.size() > 0 ) {
				// Substitutions are logged as old name, arrow, new name.
				Log.println( "msg.blockSubstitute", "Blocks substituted" );
				Iterator iter = substitutionDict.entrySet().iterator();
				Map.Entry entry;
				Block oldBlock, newBlock;
				while ( iter.hasNext() ) {
					entry = (Map.Entry)iter.next();
					oldBlock = (Block)entry.getKey();
					newBlock = (Block)entry.getValue();
					Log.print( oldBlock.getLocalizedName( true ) );
					Log.print( "\t-->\t" );
					Log.println( newBlock.getLocalizedName( true ) );
				}
			}
			// Network info follows the hardware only if it already exists.
			if(fNetworkInfo != null)
				fNetworkInfo.setHardware(hw);
			return hwChangedEvent;
		}
	}

    /**
     * Change the hardware of this diagram, adapt the resource tables and
     * messages and inform all blocks and listeners.
     * @param hw new hardware
     * @see #setHardware
     */
    public HardwareChangedEvent hardwareChanged( Hardware hw ) {
		Hardware oldHardware = fHardware;
		boolean hardwareDifferent = true;
		if ( oldHardware != null
			 && hw != null
			 && oldHardware.getName().equals( hw.getName() ) ) {
			hardwareDifferent = false;
		}

		fHardware = hw;
		if(getHardware() == null || !getHardware().supports( "supportAsiaLanguage" ))
			getMessageGlobalInfo().setFUseNewFeature(false);
		getMessageGlobalInfo().setHardware(fHardware);

		if(oldHardware != null && hw != null){
			if(hw.supports(
					"NeedMessageNumber"))
			{
				getMessageManager().setFreeMessageNumber();
			}else
				getMessageManager().clearMessageNumber();
		}
		// Resource tables carry over by type. Each table gets the new hardware's length, and the
		// first min(old, new) states are copied. Example: a 200-entry table moved to hardware with
		// 400 keeps states 1..200 and leaves 201..400 free. Moved to hardware with 100, the states
		// of 101..200 are dropped.
		if ( oldHardware != null && hardwareDifferent ) {
			fHardware = hw;
				Enumeration oldValues = fBlockResource.elements();
				int size = fBlockResource.size();
				fBlockResource = new Vector();
				fBlockResource.setSize( size );

				int resourceType = 0;

				while ( oldValues.hasMoreElements() ) {
					int[] oldResourceArr = (int[])oldValues.nextElement();
					if ( oldResourceArr != null ) {
						int[] resourceArr = new int[fHardware.getMaxResource( resourceType )];
						size = Math.min( oldResourceArr.length, resourceArr.length );
						for ( int i = 0; i < size; i++ )
							resourceArr[i] = oldResourceArr[i];
						fBlockResource.setElementAt( resourceArr, resourceType );
					}
					resourceType++;
				}
		}
		HardwareChangedEvent hardwareChangedEvent = new HardwareChangedEvent( this, oldHardware , fHardware );

		Vector blocks = null;
		// Blocks are told in two passes. Every block gets hardwareChanged before any block gets
		// hardwareChangeFinished, so the finishing step can rely on all blocks already seeing the
		// new hardware. The copy lets a block remove itself or others from the list during the
		// notification.
		synchronized (this) {
			//clone so that a listener can remove itself from
			//list(s) of listeners in reaction of the block change notification
			blocks = (Vector)getBlocks().clone();
		}
		Iterator iter = blocks.iterator();
		Block block;
		while ( iter.hasNext() ) {
			block = (Block)iter.next();
			block.hardwareChanged( hardwareChangedEvent );
		}
		iter = blocks.iterator();
		while ( iter.hasNext() ) {
			block = (Block)iter.next();
			block.hardwareChangeFinished( hardwareChangedEvent );
		}

		// Message lines follow the six-line capability. Leaving six-line hardware forces four
		// lines. Entering it forces six lines, and a diagram not yet using the new character
		// feature is switched to it and converted to RTF before the line transfer.
		if (oldHardware != null && oldHardware.supports( "supportSixLinesMessage" )
				&& !hw.supports( "supportSixLinesMessage" )) {
			getMessageGlobalInfo().setLineSetting(4);
			getMessageManager().transferBetween6And4Lines();
		} else if (oldHardware != null && hw.supports( "supportSixLinesMessage" )
				&& !oldHardware.supports( "supportSixLinesMessage" )) {
			getMessageGlobalInfo().setLineSetting(6);
			boolean useNewFeature = getMessageGlobalInfo().isFUseNewFeature();
			if(useNewFeature)
				getMessageManager().transferBetween6And4Lines();
			else{
				getMessageGlobalInfo().setFUseNewFeature(true);// make sure that it is set to new character feature.
				getMessageManager().transferToRTF( getMessageGlobalInfo().getSelectedCharSet( 0 ) );
				getMessageManager().transferBetween6And4Lines();
			}
		}

		// Listeners are notified only after blocks, resource tables and messages have been
		// adapted.
		fireHardwareChangedEvent( hardwareChangedEvent );
		return hardwareChangedEvent;
    }

    /**
     * Is this diagram modified.
     * @param newModified
     */
    public void setModified( boolean newModified ) {
		modified = newModified;
    }

    /**
     * Inform all listeners that oldBlock is substituted by newBlock.
     * @param oldBlock
     * @param newBlock
     */
    public void substituteBlock( Block oldBlock, Block newBlock ) {
		// The owner is set before listeners hear of the substitution.
		newBlock.setWiringDiagram( this );
		fireBlockSubstituteEvent( oldBlock, newBlock );
    }

	  /**
	   * This function replace oldBlock with newBlock in current wiringdiagram,
	   * the links between other blocks in wiringdiagram with oldBlock will be preserved.
	   * @param oldBlock
	   * @param newBlock
	   */
	  public void replace(Block oldBlock, Block newBlock){
		    // Each link is copied to the new block's connector at the same position before the old
		    // connector is cleared. The new block must have at least as many connectors as the old
		    // one.
		    InBlockConnector srcConnectors[] = oldBlock.getInConnectors();
		    if (srcConnectors != null)
		    {
		      InBlockConnector dstConnectors[] = newBlock.getInConnectors();
		      for (int i = 0; i < srcConnectors.length; ++i)
		      {
		        OutBlockConnectorEnumeration e = srcConnectors[i].getLinkedConnectors();
		        while (e.hasMoreElements())
		        {
		          dstConnectors[i].connect(e.nextElement());
		        }
		        srcConnectors[i].disconnectAll();
		      }
		    }

		    OutBlockConnector srcOutConnectors[] = oldBlock.getOutConnectors();
		    if (srcOutConnectors != null)
		    {
		      OutBlockConnector dstOutConnectors[] = newBlock.getOutConnectors();
		      for (int i = 0; i < srcOutConnectors.length; ++i)
		      {
		        InBlockConnectorEnumeration e = srcOutConnectors[i].getLinkedConnectors();
		        while (e.hasMoreElements())
		        {
		          dstOutConnectors[i].connect(e.nextElement());
		        }
		        srcOutConnectors[i].disconnectAll();
		      }
		    }

		    // insert keeps newBlock's own number.
		    deleteBlock(oldBlock);
		    insert(newBlock);
	  }

    /**
     * debug output
     * @return the result
     */
    @Override
    public String toString() {
    	// Used as the comparison column title.
    	return super.toString() + " for:" + fHardware.getName();
    }

    /**
     * Inform all listeners that one of the resources has changed.
     */
    void usedResourcesChanged() {
		Vector copy = null;
		synchronized (this) {
			// Copied under the lock and called outside it, so listeners may unregister during the
			// callback.
			copy = (Vector)usedResourcesListeners.clone();
		}
		Enumeration e = copy.elements();
		while ( e.hasMoreElements() ) {
			( (UsedResourcesChangedListener)e.nextElement() ).usedResourcesChanged( this );
		}
    }

	public ProgrammingLanguage getProgrammingLanguage() {
		// Defaults to the FUP language when unset.
		if ( fProgrammingLanguage == null )
			fProgrammingLanguage = FupProgrammingLanguage.getInstance();
		return fProgrammingLanguage;
	}

	public void verifyMessageLineParameterReferences(boolean ... isPasting) {
		getMessageManager().verifyMessageLineParameterReferences(isPasting);
	}

	/**
	 * Compare two wiring diagrams indepent of the visual layout.
	 * @param other other wiring diagram.
	 * @return DifferenceTableModel with all differences.
	 */
	public DifferenceTableModel compareTo( WiringDiagram other ) {
		DifferenceTableModel differences = new DifferenceTableModel( "compare.description", toString(), other.toString() );

		Vector thisBlocks = getBlocks();
		Vector otherBlocks = other.getBlocks();

		int size = thisBlocks.size();
		int otherSize = otherBlocks.size();

		if ( size != otherSize ) {
			differences.add( Language.getString( "compare.blockCount", "Number of used Blocks" ),
				Integer.toString( size ), Integer.toString( otherSize ) );
		}

		HashMap dict = new HashMap();
		Block block, otherBlock;

		// Blocks are paired by number string. Those left over in dict exist only in the other
		// diagram.
		for ( int i = 0; i < otherSize; i++ ) {
			block = (Block) otherBlocks.elementAt( i );
			dict.put( block.getNumberString(), block );
		}

		for ( int i = 0; i < thisBlocks.size(); i++ ) {
			block = (Block) thisBlocks.elementAt( i );
			otherBlock = (Block) dict.get( block.getNumberString() );
			if ( otherBlock != null ) {
				block.compareTo( otherBlock, differences );
				dict.remove( block.getNumberString() );
			} else {
				String str[] = { block.getNumberString(), "", Language.getString( "compare.notFound", "not found" ) };
				Object o[] = { block, null };
				differences.add( str, o );
			}
		}
		Iterator iter = dict.entrySet().iterator();
		while ( iter.hasNext() ) {
			block = (Block) ( (Map.Entry)iter.next() ).getValue();
			String str[] = { block.getNumberString(), Language.getString( "compare.notFound", "not found" ), "" };
			Object o[] = { null, block };
			differences.add( str, o );
		}



		return differences;
	}

	/**
	 * Compare all ending blocks of two wiring diagrams.
	 * @param other other wiring diagram.
	 * @return DifferenceTableModel with all differences.
	 */
	public DifferenceTableModel compareLogicalTo( WiringDiagram other ) {
		DifferenceTableModel differences = new DifferenceTableModel( "compare.description", toString(), other.toString() );
		ArrayList thisBlocks = getEndBlocks();
		ArrayList otherBlocks = other.getEndBlocks();
		if (getHardware().getClass() != other.getHardware().getClass())
			differences.add( Language.getString( "compare.differentHardware", "Device" ),
					getHardware().getLocalizedName( true ), other.getHardware().getLocalizedName( true ) );
		(new ComparatorWiringDiagram()).compareTo( thisBlocks, otherBlocks, differences);
		// Mappings and network info are compared too.
		getBlockVMMappingInfo().compareTo( other.getBlockVMMappingInfo(), differences);
        getNetworkInfo().compareTo(other.getNetworkInfo(), differences);
		return differences;
	}

	public ArrayList getEndBlocks() {
		// Top-level blocks only.
		Enumeration blockEnum = getBlocks().elements();
		ArrayList retValue = new ArrayList();
		while ( blockEnum.hasMoreElements() ) {
			Block block = (Block)blockEnum.nextElement();
			if ( block.isRightTerminal() ) {
				retValue.add( block );
			}
			else {
				OutBlockConnector[] outConnectors = block.getOutConnectors();
				// A block whose first out connector is open is a "final" block.
				for ( int i = 0; i < outConnectors.length && outConnectors[i].getLinkedConnectorsCount() <= 0; i++ ) {
					// We must avoid to add this block more than once...
					if ( ! retValue.contains( block ) ) {
						retValue.add( block );
					}
				}
			}
		}
		return retValue;
	}
	/**
	 * Search the block inside this circuit diagram
	 * @param numberType TYPE_PROG (0) or TYPE_ANALOGDISPLAY(1)
	 * @param blockNumber  number of the block
	 */
	public Block getBlockByNumber(int numberType, int blockNumber){
		Iterator i = getBlocks().iterator();
		while(i.hasNext()){
			// Top-level blocks only.
			Block block = (Block)i.next();
			if(block.getNumberType() == numberType
					&& block.getNumber() == blockNumber)
					return block;
		}
		return null;
	}

	public Block getExpansionBlockByNumber(int numberType, int blockNumber){
		// -1 means no block.
		if(blockNumber == -1)//when blockNumber is -1, return null for searching 'nothing'
			return null;
		Vector blks = getBlocksExpansion();
		for(int i = 0; i < blks.size(); i++){
			Block block = (Block)blks.get(i);
			if(block.getNumberType() == numberType
					&& block.getNumber() == blockNumber)
				return block;
		}
		return null;
	}

	public Block getExpansionBlockByOpcode(int opCode, int blockNumber){
		if(blockNumber == -1)//when blockNumber is -1, return null for searching 'nothing'
			return null;

		Vector blks = getBlocksExpansion();
		for(int i = 0; i < blks.size(); i++){
			Block block = (Block)blks.get(i);
			try{
				// A block whose getOpcode throws is skipped.
				if(block.getOpcode() == opCode && block.getNumber() == blockNumber)
					return block;
			}catch(RuntimeException e){
			}
		}
		return null;
	}

	/**
	 * Search the block inside this circuit diagram
	 *
	 * @see #getBlockByNumber
	 * @param numberType TYPE_PROG (0) or TYPE_ANALOGDISPLAY(1)
	 * @param blockNumber  number of the block
	 */
	public Block getBlockByNumberExt(int numberType, int blockNumber){
		return getBlockByNumber(numberType, blockNumber);
	}

	/**
	 * Get a object array of all numbers of the specified block type
	 * @param blockType
	 * @param outputType
	 * @return
	 */
	public Object[] getBlockNumberList(int blockType, int outputType) {
		Vector ret = new Vector();
		// Numbers 1..maximum are listed in ascending order. For type 0, a block counts as digital
		// when its first out connector is a BinaryOutBlockConnector.
		for(int i = 1; i <= getHardware().getMaxResource(blockType); i++){
			Block block = getBlockByNumberExt(blockType, i);
			if(block != null){
				if(blockType == 0){
					boolean digitalType = false;
					if(block.getOutConnectorCount() >0
							&& block.getOutConnector(0) instanceof BinaryOutBlockConnector)
						digitalType = true;
					if(outputType == BLOCK_OUTPUT_BOTH
							|| (outputType == BLOCK_OUTPUT_DIGITAL && digitalType)
							|| (outputType == BLOCK_OUTPUT_ANALOG && !digitalType)){
						ret.addElement(block.getLocalizedName( true ));
					}
				}else
					ret.addElement(block.getNumberString());
			}
		}

		return ret.toArray();
	}

    public NetworkConfiguration getNetworkInfo() {
    	// Created lazily for the current hardware.
    	if(fNetworkInfo == null)
    		fNetworkInfo = new NetworkConfiguration(fHardware);
        // Never null.
        return fNetworkInfo;
    }

    public void setNetworkInfo(NetworkConfiguration networkInfo) {
        fNetworkInfo = networkInfo;
    }

	public BlockVMMappingInfo getBlockVMMappingInfo() {
		// Created lazily when first asked for.
		if (fBlockVMMapping == null) {
			fBlockVMMapping = new BlockVMMappingInfo();
		}
		return fBlockVMMapping;
	}

	public void setBlockVMMappingInfo(BlockVMMappingInfo blockVMMapping) {
		fBlockVMMapping = blockVMMapping;
	}

	public UDFBlock getMacroBlock(Block block){
		// Null at top level.
		return getBlockToMacroMap().get(block);
	}

	public Map<Block, UDFBlock> getBlockToMacroMap(){
		// Built lazily from the top-level UDFs. Each nested block maps to its direct container,
		// not to the outermost one.
		if(blocksInMacro == null){
			blocksInMacro = new HashMap<Block, UDFBlock>();
			LinkedList<UDFBlock> ll = new LinkedList<UDFBlock>();
			// Stack order, last UDF first.
			for(Object o : getBlocks()){
				if(o instanceof UDFBlock)
					ll.addFirst((UDFBlock)o);
			}
			while(ll.size() > 0)
			{
				UDFBlock mb = ll.removeFirst();
				for(Block block: mb.getBlocks())
				{
					blocksInMacro.put(block, mb);
					if(block instanceof UDFBlock)
						ll.addFirst((UDFBlock)block);
				}
			}
		}
		return blocksInMacro;
	}

	/**
	 * get untyped block by index, some block(like network blocks) are not in the list
	 * @param number
	 *
	 * @return
	 */
	public Block getUntypedBlockByNumber(int number){
		return getUntypedBlockMap().get(number);
	}

	protected Map<Integer, Block> getUntypedBlockMap() {
		// Keys count from 0 in vector order. index continues from here for blocks added by insert.
		// Removed keys are not renumbered.
		if(untypedBlockMap == null){
			untypedBlockMap = new HashMap<Integer, Block>();
			index = 0;
			for (Object obj: getBlocks()) {
				Block blk = (Block)obj;
				if(blk.getNumberType() == -1)
					untypedBlockMap.put(index++, blk);
			}
		}
		return untypedBlockMap;
	}

	/**
	 * get block's index in untypedBlockMap, -1 indicates that block is not in the list
	 * @param block
	 * @return
	 */
	public int getIndexOfUntypedBlock(Block block){
		for (Map.Entry<Integer, Block> entry : getUntypedBlockMap().entrySet()) {
			// Identity comparison.
			if(entry.getValue() == block)
				return entry.getKey();
		}
		return -1;
	}
	/**
	 * check all top-level macros which need update, when guid changed in UDF file
	 * @param guid
	 */
	public Set<UDFBlock> getTopUdfToUpdate(long guid){
		Set<UDFBlock> needToUpdate = new HashSet<UDFBlock>();
		for (Object o: getBlocks()) {
			if(o instanceof UDFBlock){
				UDFBlock blk = (UDFBlock)o;
				if(blk.getGuid() == guid){//find top macro
					UDFBlock top = null;
        		// Climbs to the outermost UDF, so one update covers every nested copy of that
        		// GUID.
        		for (Block initial = blk; initial != null; initial = getBlockToMacroMap().get(initial)) {
						top = (UDFBlock)initial;
        		}
					needToUpdate.add(top);
				}
			}
		}
		return needToUpdate;
	}

    /**
     * Allocate the block number (and shift register index) of an inserted block.
     * @param block the inserted block
     * @param allocateNew whether an already allocated number is replaced by a free one
     * @return <code>true</code>, if a number of the block has been changed
     */
    protected boolean handleBlockNumberInsert(
        Block block, boolean allocateNew)
    {
    	boolean numberChanged = false;
    	int numberType = block.getNumberType();
    	int blockNumber = block.getNumber();


    	if ( numberType > -1 ) {
    	    int[] resourceArr = getNumberResource( block );
    	    // Numbers outside 1..table length leave the table unchanged, and false is returned.
    	    if(blockNumber > resourceArr.length || blockNumber <= 0)
    	    	return false;
    	    if ( resourceArr[blockNumber - 1] == RES_ALLOCATED ) {
		    	if ( allocateNew ) {
		    		block.setNumber( getFreeNumber( numberType ) );
		    		numberChanged = true;
    			}
    	    }
    	    else {
				resourceArr[blockNumber - 1] = RES_ALLOCATED;
			}
    	}

    	if(block instanceof ShiftRegisterBlock){
			ShiftRegisterParameter param =
				(ShiftRegisterParameter) block.getParameter();
			int index = param.getIndex();
			// The RES_SHIFT_REGISTER table holds shift register indices, 0-based.
			int[] resourceArr = getNumberResource( LogoConstants.RES_SHIFT_REGISTER );
			// The shift register index is 0-based while getFreeNumber is 1-based. For example,
			// getFreeNumber(RES_SHIFT_REGISTER) returning 3 gives index 2, shown as S3.
			if ( index != -1 && ( resourceArr[index] != RES_ALLOCATED || ! allocateNew ) ) {
				resourceArr[index] = RES_ALLOCATED;
			}
			else {
				param.setIndex( getFreeNumber( LogoConstants.RES_SHIFT_REGISTER ) -1, false);
				numberChanged = true;
			}
    	}
    	
    	if(block instanceof UDFBlock) {
    		// Child numbers of a UDF are handled by the UDF, and its parameter event fires
    		// afterwards.
    		numberChanged |= ((UDFBlock)block).handleChildBlockNumbers(this, allocateNew);
    		block.getParameter().fireParameterSetEvent();
    	}

    	return numberChanged;
    }

	/**
     * Release/reserve a blocknumber/complete deputy/parent handling.
     * @param block the block.
     * @param supportedOldStatus <code>RES_ALLOCATED</code> or <code>RES_RESERVED</code>
     * @param newStatus the new blocknumber status<br>
     * (<code>RES_FREE</code> or <code>RES_RESERVED</code>).
     */
	protected void handleBlockNumberDeleteCut(
        Block block, int supportedOldStatus, int newStatus )
    {
        int numberType = block.getNumberType();
        int blockNumber = block.getNumber();
        
		if (numberType > -1) {
			// The table of the hardware's substitution block is used, not the block's own.
			Block subBlock = ((Logo) fHardware).getSubstitutionBlock(block);
			int[] resourceArr = getNumberResource(subBlock);
			if ( blockNumber > resourceArr.length || blockNumber <= 0) {
				if(Global.debug){
					System.out.println("WiringDiagram.deleteBlock(): Block " + block.getName() + " hat im akt. WiringDiagram keine Ressource belegt"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return;
			}
			if ((resourceArr[blockNumber - 1] == supportedOldStatus
					|| supportedOldStatus == -1)
					&& !existSameBlock(block)) {
				// Set only when the old state matches.
				resourceArr[blockNumber - 1] = newStatus;
			}
		}

        if (block instanceof ShiftRegisterBlock) {
            int index =
				((ShiftRegisterParameter)block.getParameter()).getIndex();

            int[] resourceArr = getNumberResource( LogoConstants.RES_SHIFT_REGISTER );
            // Index uses the same state check.
            if ( resourceArr[index] == supportedOldStatus || supportedOldStatus == -1 )
                resourceArr[index] = newStatus;
        }
        if( block instanceof UDFBlock){
        	handleUDFBlockNumberDeleteCut((UDFBlock)block, supportedOldStatus, newStatus);
        }
    }
	//if block number is repeated in same udf figure, don't add the resource
	private boolean existSameBlock(Block block){
		Vector blks = getBlocksExpansion();
		for(int i = 0; i < blks.size(); i++){
			Block blk = (Block)blks.get(i);
			if(block != blk && block.getNumberType() == blk.getNumberType() && block.getNumber() == blk.getNumber())
				return true;
		}
		return false;
	}

    private void handleUDFBlockNumberDeleteCut(
    	        UDFBlock block, int supportedOldStatus, int newStatus )
    {
		// Should not happen
    	if(!(block instanceof UDFBlock))
    		return;
    	List<Block> blocks = block.getBlocks();

    	for(int i = 0; i < blocks.size(); i++){
    		// Deputies are skipped. Nested UDF numbers live in subUDFResource, and their children
    		// are handled recursively.
    		if((blocks.get(i) instanceof DeputyBlock)){
    			continue;
    		}
    		else {
            	if(blocks.get(i) instanceof UDFBlock){
            		int blockNumber = blocks.get(i).getNumber();
            		// Nested UDF numbers are 1-based in subUDFResource.
            		if ( getSubUDFResource()[blockNumber - 1] == supportedOldStatus
            				|| supportedOldStatus == -1 )
            			getSubUDFResource()[blockNumber - 1] = newStatus;
            		handleUDFBlockNumberDeleteCut(
            				(UDFBlock)blocks.get(i), supportedOldStatus, newStatus );
					}
            	else
            		handleBlockNumberDeleteCut( blocks.get(i), supportedOldStatus, newStatus );
    		}
    	}
    }

	/**
	 * Blocks whose parameters have been changed.
	 * @see #recordChangedBlock
	 */
	private transient Vector<Block> fChangedBlocks = null;

	/**
	 * Memories recorded together with the changed blocks.
	 * @see #recordChangedBlock
	 */
	private transient Vector<Memory> fOldMemories = null;

	private transient int fOldChecksum;

	/**
	 * Starts to recording a changed block.
	 * @param block
	 * @param memory containing the old values.
	 */
	public void recordChangedBlock( Block block, Memory memory ) {
		getChangedBlocks().add( block );
		// Kept parallel to the changed blocks.
		getOldMemory().add( memory );
	}

	/**
	 * @return the vector with all blocks to be changed.
	 */
	public Vector<Block> getChangedBlocks() {
		if ( fChangedBlocks == null )
			fChangedBlocks = new Vector<Block>();
		return fChangedBlocks;
	}

	/**
	 * @return the recorded Memories containing the old values.
	 */
	public Vector<Memory> getOldMemory() {
		if ( fOldMemories == null )
			fOldMemories = new Vector<Memory>();
		return fOldMemories;
	}

	/**
	 * Set the old checksum.
	 * @param oldChecksum
	 */
	public void setOldChecksum( int oldChecksum ) {
		fOldChecksum = oldChecksum;
	}

	/**
	 * @return the old checksum.
	 */
	public int getOldChecksum() {
		return fOldChecksum;
	}

	/**
	 * @return the bytes of the parameter change command to BM: the length,
	 * the old and the current checksum (low byte first), the number of changed
	 * blocks and the length and program bytes of each changed block.
	 */
	public int[] getParamChangeCommandBytes() {
		// Frame layout, in order: two length bytes, then the old checksum and the current checksum
		// low byte first (four bytes each on Logo8, two bytes each otherwise), then one entry with
		// the count of changed blocks. After that come, for each changed block, one length entry
		// and that many program bytes. The frame must fit into 1024 entries.
		int curChecksum = ((Logo)getHardware()).getChecksum( this );
		int[] temp = new int[1024];
		int index;
		if(getHardware() instanceof Logo8){
			// Checksums are split low byte first. For example 0x12345678 becomes 0x78, 0x56, 0x34,
			// 0x12.
			temp[2] = fOldChecksum & 0xff;
			temp[3] = (fOldChecksum >> 8) & 0xff;
			temp[4] = (fOldChecksum >> 16) & 0xff;
			temp[5] = (fOldChecksum >> 24) & 0xff;
			temp[6] = curChecksum & 0xff;
			temp[7] = (curChecksum >> 8) & 0xff;
			temp[8] = (curChecksum >> 16) & 0xff;
			temp[9] = (curChecksum >> 24) & 0xff;
			temp[10] = getChangedBlocks().size();
			index = 11;
		} else {
			temp[2] = fOldChecksum & 0xff;
			temp[3] = (fOldChecksum >> 8) & 0xff;
			temp[4] = curChecksum & 0xff;
			temp[5] = (curChecksum >> 8) & 0xff;
			temp[6] = getChangedBlocks().size();
			index = 7;
		}
		Memory memory = null;
		for(int i = 0; i < getChangedBlocks().size(); i++){
			memory = getProgBytes(getChangedBlocks().get(i));
			// The memory position after compiling is used as the number of bytes written for this
			// block. These bytes begin with the block-number word that getProgBytes puts first.
			temp[index] = memory.getPosition();
			index ++;
			for(int j = 0; j < memory.getPosition(); j++){
				temp[index] = memory.get(j);
				index++;
			}
		}
		// The stored length excludes the two length bytes themselves. Example on Logo8 with two
		// blocks of 5 and 3 bytes: the header ends at 11, the blocks add 6 and 4, so index is 21
		// and the length bytes are 19 and 0.
		temp[0] = (index - 2) & 0xff;
		// High byte of the length.
		temp[1] = ((index - 2) >> 8) & 0xff;
		int[] ret = new int[index];
		System.arraycopy(temp, 0, ret, 0, ret.length);
		return ret;
	}
	/**
	 *get program bytes for paramChangeCommand
	 */
	public Memory getProgBytes(Block block){
	 	// Returns the shared "Program" memory of the block's hardware. It holds the block number
	 	// as a word followed by whatever the compiler writes. Any exception, including a compiler
	 	// that is not a CompilerToLogo7, returns null.
	 	Logo hw = (Logo)block.getHardware();
	 	CompilerToLogo complier =
	        (CompilerToLogo)hw.getCompilerToHardware();
		Memory progMemory = hw.getMemory( "Program" );
		try{
			((CompilerToLogo7) complier).setHardware(hw);
			complier.init();
	        // The number word must be written before the visitor runs, because the receiver reads
	        // it from the first two bytes of each block.
	        progMemory.putWord(block.getNumber());
	        block.acceptVisitor( complier );
	        return progMemory;
	    }catch(Exception e){
	        return null;
	    }
	}
	/**
	 * handle the data received from the device which should be the changed block.
	 * @param buffer
	 * @return true if handled properly
	 */
	public boolean handleRemoteChangedBlocks(int[] buffer){
		int deviceChecksum;
		int blockCount;
		int index; // index specify socket recevied data
		// The inbound layout differs by hardware. On Logo8 the device checksum is the four bytes
		// from offset 4 and the block count is at 8. Otherwise the checksum is the two bytes at 2
		// and the count is at 4. Each block follows as a length entry and its data.
		if(getHardware() instanceof Logo8){
			deviceChecksum = Util.makeDoubleWord(buffer[4], buffer [5], buffer[6], buffer[7]);
			// Block count entry.
			blockCount = buffer[8];
			index = 9;
		} else {
			deviceChecksum = Util.makeWord(buffer[2], buffer[3]);
			// Block count entry.
			blockCount = buffer[4];
			index = 5;
		}
		for(int i = 0; i < blockCount; i++){
			int dataLen = buffer[index];
			index ++;
			if(!handleChangedBlock(buffer, index, dataLen)){
				return false;
			}
			// After each block the cursor moves past its data, whose length includes the block number.
			index += dataLen;//length already includes block number's two bytes
		}
		setModified(true);
		int newChecksum = ((Logo)getHardware()).getChecksum( this );
		// The recomputed checksum becomes the new baseline even when this method then returns
		// false.
		setOldChecksum( newChecksum );
		System.out.println("newChecksum:" + newChecksum);
		System.out.println("deviceChecksum:" + deviceChecksum);
		// Success needs both conditions. The cursor must end exactly at the buffer end, and the
		// recomputed checksum must equal the device checksum. Trailing or missing bytes give
		// false.
		return index == buffer.length && newChecksum == deviceChecksum;
	}

	public boolean handleChangedBlock(int[] buffer, int start, int length){
		Logo hw = (Logo)getHardware();
		CompilerFromLogo complier =
	        (CompilerFromLogo)hw.getCompilerFromHardware();
		
		// The first two data bytes are the block number. The block is looked up among number type
		// 0 in the expanded list, so blocks nested in UDFs are found as well.
		int blockNumber = Util.makeWord(buffer[start], buffer[start + 1]);
		Block block = getExpansionBlockByNumber(0, blockNumber);//get the block from current wiringdiagram by block number.
		
		Memory progMemory = hw.getMemory( "Program" );
		// The write position stays 0 unless the compiler is a CompilerFromLogo4, which looks it up
		// in the "ProgOffsetTabelle" memory.
		int position = 0;
		if (complier instanceof CompilerFromLogo4) {
			position = ((CompilerFromLogo4)complier).getOffsetAddress(
					hw.getMemory("ProgOffsetTabelle"),
					((CompilerFromLogo4)complier).convertToPrgLine(blockNumber));//get the program memory position of block by block number
		}
		progMemory.setPosition(position);
		// Data from the third byte on is written into program memory. The position is reset
		// afterwards so the compiler reads from the start of the written data.
		for(int i = 2; i < length; i++){
			progMemory.put(buffer[start + i]);
		}
		progMemory.setPosition(position);
		try{
				// Any exception returns false, including a compiler that is not a
				// CompilerFromLogo7. By that point program memory has already been overwritten.
				Object remoteComplier = ((CompilerFromLogo7)complier).getRemoteCompiler(hw);
				CodeBlock codeBlock = new CodeBlock(remoteComplier, "compile");
				codeBlock.addParameter(block);
				codeBlock.execMethod();
			
			// The change event is fired on the outermost enclosing UDF, or on the block itself
			// when it is top level.
			Block outestBlock = getOutestBlock(block);
			outestBlock.fireBlockPropertyChangeEvent(
	    			new BlockPropertyChangeEvent( outestBlock, "param;" ) );
			if(Global.debug)
				System.out.println(block.getNumberString() + " is sync from BM");
	    	return true;
	    }catch(Exception e){
	        return false;
	    }
	}
	/**
	 * get parameter item from current wiringdiagram by block number and offset
	 * @param blockNumber
	 * @param index
	 * @return
	 */
	public ParameterItem getParameterItem( int blockNumber, int index ){
		Block block = getExpansionBlockByNumber(0, blockNumber);
		if(block == null)
			return null;
		BlockParameter parameter = block.getParameter();
		// A block nested in a UDF is resolved through its outermost UDF.
		for(; getMacroBlock(block) != null; block = getMacroBlock(block) );
		if(block instanceof UDFBlock){
			return ((UDFBlock)block).getUDFParaItemByRootParaItem(parameter, index);
		}
		else {
			ParameterItem paramItem = parameter.getParameterItems().getParameterItem( index );
			paramItem = paramItem.getInstanceForParameter( parameter );
			return paramItem;
		}
	}

	/**
	 * get parameter item from current wiringdiagram by opcode, block number and offset
	 * @param opcode
	 * @param blockNumber
	 * @param index
	 * @return the item, or <code>null</code> if the block does not exist
	 */
	public ParameterItem getParameterItemByOpcode( int opcode, int blockNumber, int index ){
		Block refblock = getBlock( opcode, blockNumber );
		if ( refblock == null ) return null;
		// Items are instanced for the block's parameter.
		BlockParameter refParameter = refblock.getParameter();
		ParameterItem paramItem = refParameter.getParameterItems().getParameterItem( index );
		paramItem = paramItem.getInstanceForParameter( refParameter );
		return paramItem;
	  }

	public int[] getSubUDFResource() {
		if ( (subUDFResource == null) && getHardware().supports( "UDF" ) ) {
			// Sized by resource 0. The first getMaxResource(25) slots start allocated. The result
			// is null when the hardware lacks "UDF".
			subUDFResource = new int[fHardware.getMaxResource( LogoConstants.RES_BLOCK_COUNT )];
			for ( int i = 0; i < fHardware.getMaxResource( LogoConstants.RES_UDF ); i++ ) {
				subUDFResource[i]=RES_ALLOCATED;
			}
		}
		return subUDFResource;
	}

	public void deleteBlockForUDF( Block block ) {
		// Numbers are not released here. References to the block are recorded in udfReferences
		// instead of being reset.
		if ( getBlocks().contains( block ) ) {
			getBlocks().removeElement(block);
			if(block.getNumberType() == -1){
				getUntypedBlockMap().remove(getIndexOfUntypedBlock(block));
			}
		}
		// SpecialBlock references are moved to udfReferences.
		verifyParameterReferencesToUDF(block);
	}

	private void verifyParameterReferencesToUDF(Block deletedBlock) {
		if ( deletedBlock instanceof SpecialBlock ) {
			for( Object block : getBlocks() ) {
				BlockParameter param = ((Block)block).getParameter();
				if ( param != null ) {
					for( Object item : param.getParameterItems().getValueOrReferenceItems() ) {
						ParameterItem referingItem =
								((ParameterItem)item).getInstanceForParameter( param );
						ValueOrItemReference valueOrRef = (ValueOrItemReference)referingItem.getValue();
						ParameterItem referencedItem = valueOrRef.getReference();
						if ( referencedItem != null && referencedItem.getParameter().getBlock() == deletedBlock ) {
							udfReferences.put( referingItem, referencedItem );
							((Block)block).fireBlockPropertyChangeEvent(
									new BlockPropertyChangeEvent( this, "param;" ) );
						}
					}
				}
			}
		}
	}

	/**
	 * verify whether the change of remote address or new added/deleted transactions is allowed
	 * if the number of data transfer or connection will be exceeds after transaction, returns false
	 * @param networkParameter
	 * @param newAddress
	 * @param newBlockType
	 * @param newBlockNumber
	 * @return
	 */
	public boolean verifyConnResource(NetworkParameter networkParameter, String newAddress, int newBlockType, int newBlockNumber, boolean isForSlave){
		NetworkConfiguration nc = getNetworkInfo();
		if(networkParameter.getIPAddress().equals("") && newAddress.equals("")) //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		// A changed address is first checked against the limits. Only connections for which
		// isNotCreateByUser() is true are counted or changed.
		if(!networkParameter.getIPAddress().equals(newAddress)){//if not same, check whether same connections exist & network configuration allows it
			int oldTransferNumber = 0;
			int newTransferNumber = 0;
			boolean oldFound = false;
			boolean newFound = false;
			EthernetConnection conn = null;
			EthernetConnection oldConn = null;
			//check same connections and transactions count
			for (Iterator iterator = nc.getEthernetConnections().iterator(); iterator.hasNext();) {
				conn = (EthernetConnection) iterator.next();
				if(!conn.isNotCreateByUser())//don't include netpro connections
					continue;
				if(!oldFound
						&& conn.getRemoteIP().equals(networkParameter.getIPAddress())//check whether this transaction more than once
						&& networkParameter.isForSlave() == conn.isForSlave()){
					oldTransferNumber = conn.getVMTransactions().size();
					oldFound = true;
					oldConn = conn;
				}
				if(!newFound && conn.getRemoteIP().equals(newAddress)
						&& isForSlave == conn.isForSlave()){
					newTransferNumber = conn.getVMTransactions().size();
					newFound = true;
				}
				if(((oldFound || networkParameter.getIPAddress().equals(""))//don't check if not in data transfer mode
						&& (newFound || newAddress.equals(""))))
					break;
			}
			int maxDatatransfer = getHardware().getIntProperty("dataTransferNumber");
			// Each remote connection may carry at most "dataTransferNumber" transactions.
			if(newTransferNumber >= maxDatatransfer){
				Object[] addInfo = {newAddress, maxDatatransfer};
				new LogoError(null, "ethernet.ethernetConfigurePanel.exceedDatatransfer",//$NON-NLS-1$
						"Your configuration requires one additional data transfer to " + newAddress //$NON-NLS-1$
						+", \n but the maximum number of data transfer(" + maxDatatransfer + ") has been reached.",//$NON-NLS-1$ //$NON-NLS-2$
						addInfo, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
			// A new connection is needed only when no connection to the new address exists. It is
			// refused once "maximumConnections" is reached, unless the old connection is about to
			// be freed.
			if((networkParameter.getIPAddress().equals("") || oldTransferNumber > 1)
					&& !newAddress.equals("") //$NON-NLS-1$
					&& newTransferNumber < 1
					&& nc.getEthernetConnections().size() >= fHardware.getIntProperty( "maximumConnections" )){
				Object[] addInfo = {getHardware().getIntProperty( "maximumConnections" )};
				new LogoError(null, "ethernet.ethernetConfigurePanel.exceedConnection",//$NON-NLS-1$
						"Your configuration requires one additional network connection, \n but the maximum number of connections(%) has been reached.",//$NON-NLS-1$
						addInfo, JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
				return false;
			}
			// An old connection used only by this parameter is deleted.
			if(!networkParameter.getIPAddress().equals("") && oldTransferNumber <= 1){//the old connection is only used by this parameter, delete it
				if(oldConn != null)
					nc.deleteConnection(oldConn);
			}
			if(!newAddress.equals("") && newTransferNumber < 1){ //$NON-NLS-1$
				String tsap = ""; //$NON-NLS-1$
					if (isForSlave)
						tsap = "19.FF";
				conn = getNetworkInfo().createEthernetConnection(0, true, false, -1);
				conn.setRemoteIP(newAddress);
				conn.setLocalTsap(tsap);
				conn.setRemoteTsap(tsap);
			}
		}
		//remove and add transaction 
		Iterator connIterator = nc.getEthernetConnections().iterator();
		EthernetConnection conn = null;
		boolean removeDone = false;
		boolean addDone = false;
		while(connIterator.hasNext()) {
			conn = (EthernetConnection)connIterator.next();
			if(!conn.isNotCreateByUser())
				continue;
			// The transaction to remove is found by its local address.
			if(!removeDone && !networkParameter.getIPAddress().equals("")//don't need to remove if parameter has no connection before
						&& conn.getRemoteIP().equals(networkParameter.getIPAddress()) 
						&& networkParameter.isForSlave() == conn.isForSlave()){
				Iterator iterator = conn.getVMTransactions().iterator();
				while(iterator.hasNext()){
					EthernetConnection.Transfer transfer = (EthernetConnection.Transfer)iterator.next();
					// Local addresses are number type shifted left by 8 OR number. For example,
					// type 3 number 5 is 0x0305.
					if(transfer.fLocalAddress == (networkParameter.getBlock().getNumberType() << 8 | networkParameter.getBlock().getNumber())){
						conn.removeVMTransaction(transfer);
						removeDone = true;
						break;
					}
				}
			}
			if(!addDone && !newAddress.equals("")
							&& conn.getRemoteIP().equals(newAddress) 
								&& isForSlave == conn.isForSlave()){
				EthernetConnection.Transfer transfer;
				int op;
				// op is 0 for read and 1 otherwise. The length is 2 when the block's out value
				// type is 1, else 1.
				if(networkParameter.isReadOP())
					op = 0;
				else
					op = 1;
				int length = 1;
				if(networkParameter.getBlock().getOutConnectorValueType() == 1){
					length = 2;
				}
				transfer = new EthernetConnection.Transfer(
						op, 2, networkParameter.getBlock().getNumberType() << 8 | networkParameter.getBlock().getNumber(),
						0, 0, "", newBlockType << 8 | newBlockNumber, 0, 0, length); //$NON-NLS-1$
				conn.addVMTransaction(transfer);
				addDone = true;
			}
			// The loop stops once the needed removal and addition are done.
			if((removeDone || networkParameter.getIPAddress().equals(""))//don't need to remove if parameter has no connection before
					&& (addDone || newAddress.equals("")))
				break;
		}
		
		if(Global.debug){
			Log.print("Connection number: " + nc.getEthernetConnections().size()); //$NON-NLS-1$
			for(EthernetConnection conne : nc.getEthernetConnections()){ 
				if (conne.isNotCreateByUser()) {
					Log.println("");
					Log.print("Remote address: " + conne.getRemoteIP()); //$NON-NLS-1$
					for(EthernetConnection.Transfer transfer : conne.getVMTransactions()){
						Log.println(""); //$NON-NLS-1$
						if(transfer.fOperateCode == 0){
							Log.print("From: " + Global.getNamePrefix(transfer.fRemoteAddress >> 8) + (transfer.fRemoteAddress & 0xff)); //$NON-NLS-1$
							Log.print(" To: " + Global.getNamePrefix(transfer.fLocalAddress >> 8) + (transfer.fLocalAddress & 0xff)); //$NON-NLS-1$
						}
						else{
							Log.print("From: " + Global.getNamePrefix(transfer.fLocalAddress >> 8) + (transfer.fLocalAddress & 0xff)); //$NON-NLS-1$
							Log.print(" To: " + Global.getNamePrefix(transfer.fRemoteAddress >> 8) + (transfer.fRemoteAddress & 0xff)); //$NON-NLS-1$
						}
					}
					Log.println("");
				}
			}
			
			Log.println(""); //$NON-NLS-1$
		}
		return true;
	}

	public String getLastEditableIPAddress() {
		// Transient, null after loading.
		return LAST_EDIT_IP_ADDRESS;
	}
	
	public String setLastEditableIPAddress(String ip) {
		// Returns its argument.
		LAST_EDIT_IP_ADDRESS = ip;
		return ip;
	}
    
	public void transferNiNqNetworkConfig() {
		Vector<Block> blocks = getBlocks();
		for(Block block: blocks){
			if(block instanceof NetworkNodeBlock)
				((NetworkNodeBlock)block).transferNetworkConfig();
			else if(block instanceof SOutputBlock)
				((SOutputBlock)block).transferNetworkConfig();
		}
	}

	/** Removes the links to other devices from the network blocks, e.g. of a pasted copy. */
	public void removeNiNqNetworkConfig() {
		Vector<Block> blocks = getBlocks();
		for (Block block : blocks) {
			if (block instanceof NetworkNodeBlock || block instanceof SOutputBlock)
				NetworkBlockUtil.getWrapper((NetworkParameter) block.getParameter()).removeNetworkConfig();
		}
	}
	
	public boolean isInProject() {
		// A device must be assigned and the application must be in project mode.
		return Application.getInstance().isProjectModel() && getNetworkInfo().getDevice() != null;
    }
    
    public boolean hasUDFBlock() {
    	Block blk = null;
    	for(int i = 0; i < getBlocks().size(); i++){
    		// Top-level blocks only.
    		blk = (Block)getBlocks().get(i);
    		if(blk instanceof UDFBlock)
    			return true;
    	}
		return false;
    }

}

/*
 * Compiles a wiring diagram into the memory images for LOGO! 0BA7 and 0BA8 hardware, reusing the
 * 0BA6 compiler and changing how it writes program offsets, anchors and name offsets. The visit
 * methods write each block's data into memories fetched by name, at positions worked out from the
 * block number. Several of them point the shared linker (fLinker) at a target memory before making
 * source blocks accept it, so the linker's output lands in that memory. compile runs the inherited
 * compilation first, then handleUDF fills "UDF Memory", then writeNetworkParameter fills "Network
 * Memory". init must have sized both of those memories before compile runs.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.DataLogParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.IOParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.NetworkMemoryV7;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.UDFParameterItem;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Vector;

/**
 * Compiler for LOGO! 0BA7 and LOGO! 0BA8, which extends the compiler
 * for Logo! 0BA6
 */
public class CompilerToLogo7 extends CompilerToLogo6 {

    @Override
    public void init() {

        // The inherited memories are set up first; only after that are the two memories added by
        // this compiler sized.
        super.init();

        // UDF Memory, size:0xFF
        ((Logo7) fHardware).getMemory("UDF Memory").init(0xFF);

        // Network Memory, size:0xFF
        ((Logo7) fHardware).getMemory("Network Memory").init(0xFF);
    }

    @Override
    protected void initOffsetTableForStartProgramLine() {

        // Size of the Program Offset Table in Logo! 0BA7 is 0xFF

        fProgramOffsetTable.init(0xFF);
        // The position is reset so the first entry written lands at the start of the table.
        fProgramOffsetTable.setPosition(0x00);
    }

    @Override
    protected void putOffsetTable(Block block, int opcode) {
        // Block numbers start at 1, so block n selects entry n-1 of the offset table.
        fProgramOffsetTable.setPosition((block.getNumber() - 1), 0);
        // The opcode goes into program memory, and the value returned by that putWord becomes this
        // block's entry in the offset table.
        fProgramOffsetTable.putWord(fProgramMemory.putWord(opcode));
    }

    @Override
    protected void setAnchor(OutputBlock block, String memoryID) {

        int anchorNumber = block.getNumber();

        // Anchor entries are two bytes wide, so anchor number 3 starts at byte index 4.
        int byteIndex = (anchorNumber - 1) * 2;

        Memory memory = getMemory(memoryID);
        memory.setPosition(byteIndex);

        // link receives the memory already positioned at this block's entry, so the link data
        // lands in the block's slot.
        link(block, memory);
    }

    public Object visit(DataLogBlock block) {

        // One record is written to the profile memory for each parameter item, and each record is
        // the linker's reference to the source block followed by two detail bytes.
        setAnchor(block, "Datalog Anchor");

        Memory memory = getMemory("Datalog Index Memory");
        // The word 0x0001 is written at the index memory's current position; no position is set
        // here.
        memory.putWord(0x0001);

        memory = getMemory("Datalog Profile Memory");
        memory.setPosition(0);
        // After this call, every acceptVisitor(fLinker) below appends to the profile memory,
        // starting at byte 0.
        fLinker.setMemory(memory);

        DataLogParameter param = (DataLogParameter) block.getParameter();
        ParameterItemList paraItemList = param.getParameterItemList();
        ParameterItem paraItem;
        BlockParameter para;
        Block aBlock;
        for (int i = 0; i < paraItemList.size(); i++) {
            paraItem = (ParameterItem) paraItemList.get(i);
            para = paraItem.getParameter();
            aBlock = para.getBlock();
            // A parameter item without a block still takes a full record: a zero word followed by
            // 0xFF 0xFF.
            if (aBlock != null) {
                // UDF Parameter
                if (paraItem instanceof UDFParameterItem) {

                    // A UDF item is resolved to the parameter it ultimately stands for. The first
                    // byte is the source parameter number and the second is the UDF parameter
                    // number with bit 7 set, so UDF parameter 2 gives 0x82.
                    ParameterItem sourceParameter = ((UDFParameterItem) paraItem)
                            .getRootSourceParameterItem();
					Block sourceBlock = sourceParameter.getParameter().getBlock();

					int UDFParaNumber = paraItem.getParameterNumber();
					int sourceParaNumber = sourceParameter
							.getParameterNumber();
					sourceBlock.acceptVisitor(fLinker);
					fLinker.fMemory.put(sourceParaNumber);
					fLinker.fMemory.put((UDFParaNumber | 0x80));

				} else {
					aBlock.acceptVisitor(fLinker);
					// An IO parameter has no parameter number, so both detail bytes are 0xFF; any
					// other parameter writes its number followed by 0xFF.
					if (para instanceof IOParameter) {
						fLinker.fMemory.put(0xFF);
						fLinker.fMemory.put(0xFF);
					} else {
						fLinker.fMemory.put(paraItem.getParameterNumber());
						fLinker.fMemory.put(0xFF);
					}
				}
			} else {
				fLinker.fMemory.putWord(0x0000);
				fLinker.fMemory.put(0xFF);
				fLinker.fMemory.put(0xFF);
			}
		}

		return null;
	}

	/**
	 * visit MerkerBlock. Mapping the Merker To the Merker anchor table
	 * 
	 * @param block -
	 *            visited block
	 * @return Null
	 */
	@Override
	public Object visit(MarkerBlock block) {

		setAnchor(block, "Merker");
		
		return null;
	}

	/**
	 * visit AnalogMarkerBlock. Mapping the AnalogMerker To AnalogMerker anchor
	 * table
	 * 
	 * Size of AnalogMerker is 2 Byte
	 * 
	 * @param block -
	 *            visited block
	 * @return Null
	 */
	@Override
	public Object visit(AnalogMarkerBlock block) {

		setAnchor(block, "AnalogMarker");

		return null;
	}

	/**
	 * visit AnalogOutputBlock. Mapping the AnalogQ To AnalogQ anchor table
	 * 
	 * @param block -
	 *            visited block
	 * @return Null
	 */
	@Override
	public Object visit(AnalogOutputBlock block) {

		setAnchor(block, "AnalogOuput");

		return null;
	}

	/**
	 * visit NotBlock. Put two zero words after the block program
	 * for Logo! 0BA7
	 * 
	 * @param block -
	 *            visited block
	 * @return Null
	 */
	public Object visit(NotBlock block) {

		// The inherited block encoding is written first, and the two zero words follow it in
		// program memory.
		visit((Block) block);
		fProgramMemory.putWord(0x00);
		fProgramMemory.putWord(0x00);

		return null;
	}

	/*
	 * visit NetworkNodeBlock. 
	 * Mapping the connection & address information for the networking blocks 
	 *
	 * @param block - visited block
	 * @return Null
	 */
	public Object visit(NetworkNodeBlock block) {
        NetworkMemoryV7 memory = (NetworkMemoryV7) ((Logo7)fHardware).getMemory("Network Memory");
		NetworkNodeParameter param = (NetworkNodeParameter) block
				.getParameter();

		// Each node entry takes 6 bytes inside the region for the block's number type, so block 3
		// starts 12 bytes past the region offset.
		int offset = memory.getOffsetForNetworkBlockInfo(block
				.getNumberType());
		offset += (block.getNumber() - 1) * 6;
		memory.setPosition(offset);
		
		// Each branch fills the 6 bytes exactly. For a slave these are the block number, the block
		// type with bit 7 set, and the IP address packed into a double word.
		if (param.isForSlave()) {
			memory.put(param.getBlockNumber());
			memory.put(param.getBlockType() | 0x80);
			memory.putDoubleWord(IPV4Utils.getInstance().formatToInt(
					param.getIPAddress()));
		} else if (param.isForDiagnostic()) {
			// Virtual address
			memory
					.putWord(((param.getDiagnosticType() & 0xFF) << 10)
							| fHardware.getIntProperty("VM_ADDR_DIAGNOSTIC"));

			memory.putDoubleWord(0);
		} else {

			// The bit address goes above bit 10 and the VM address fills the low bits, so bit
			// address 3 with VM address 5 gives 0x0C05.
			memory.putWord(((param.getBitAddress() & 0xFF) << 10) | param.getVMAddress());

			memory.putDoubleWord(0);
		}
		
		return null;
	}


	/*
	 * visit SOutputBlock. 
	 * Mapping the connection & address information for the networking blocks 
	 *
	 * @param block - visited block
	 * @return Null
	 */
	public Object visit(SOutputBlock block) {
		
		setAnchor(block, "Anker network Q1...Qi");
		
		// The anchor is set first, and then the block's 5-byte network entry is written.
		writeSQInfo(block);

		return null;
	}

	/*
	 * visit SAnalogOutputBlock. Mapping the connection & address information for the networking blocks 
	 *
	 * @param block - visited block
	 * @return Null
	 */
	public Object visit(SAnalogOutputBlock block) {
		
		setAnchor(block, "Network AQ");
		
		writeSQInfo(block);

		return null;
	}
	
	/**
	 * write Q/SQ block info to memory.
	 * 
	 * @param block - visited block
	 */
	protected void writeSQInfo(SOutputBlock block) {
        NetworkMemoryV7 memory = (NetworkMemoryV7) ((Logo7)fHardware).getMemory("Network Memory");
		SOutputParameter parameter = (SOutputParameter) block.getParameter();
		
		// Entries here take 5 bytes (an IP double word plus a block-number byte), so block 3
		// starts 10 bytes past the region offset.
		int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType());
		offset += (block.getNumber() - 1) * 5;
		memory.setPosition(offset);
		
		memory.putDoubleWord(IPV4Utils.getInstance().formatToInt(parameter.getIPAddress()));
		memory.put(parameter.getBlockNumber());
	}

	@Override
	public void compile(WiringDiagram wd, Hardware hw) {
		// The UDF and network images are written only after the inherited compilation has
		// finished.
		super.compile(wd, hw);
		handleUDF(wd, hw);
		writeNetworkParameter(wd, hw);
	}

	/**
	 * write network connections and block VM mapping info to the network memory.
	 */
	protected void writeNetworkParameter(WiringDiagram wd, Hardware hw) {
		NetworkMemoryV7 memory = (NetworkMemoryV7) getMemory("Network Memory");
		NetworkConfiguration config = wd.getNetworkInfo();
		// Connections are written before the block-to-VM mapping, through the network memory's own
		// writers.
		memory.writeConnections(config);
		memory.writeBlockVMMappingInfo(wd.getBlockVMMappingInfo());
	}
	
	/*
	 * The name offset table holds the program line number as a word.
	 */
	@Override
	protected void putNameOffsetTable(Memory blockNameOffsetTable, int progLineNumber) {
		blockNameOffsetTable.putWord(progLineNumber);
	}

	/**
	 * Handle UDF.
	 */
	protected void handleUDF(WiringDiagram wd, Hardware hw) {
		// The hardware property gives how many special (PA) blocks the table after the block table
		// has entries for.
		int specialBlockCount = hw.getIntProperty("maxPAEncodingCountInUDF");
        Memory memory = getMemory("UDF Memory");
		memory.setPosition(0);

		Map<Block, UDFBlock> macroBlockMap = wd.getBlockToMacroMap();
		// With no UDFs, the image consists only of a zero count word.
		if (macroBlockMap.size() == 0) {
			memory.putWord(0); 
			return;
		}

		Vector<Long> macroGUIDs = new Vector<Long>();
		Vector<UDFBlock> macroTypes = new Vector<UDFBlock>();
		// There are 64 instance slots, indexed by instance number minus 1. Only outermost UDFs
		// fill them, and the first instance seen for a number keeps its slot.
		UDFBlock[] macroArray = new UDFBlock[64];
		Vector<UDFBlock> topLevelList = new Vector<UDFBlock>();
		
		for (UDFBlock macro : macroBlockMap.values()) {
			if (wd.getOutestBlock(macro) == macro) {

				if (macroArray[macro.getNumber() - 1] == null) {
					macroArray[macro.getNumber() - 1] = macro;
					topLevelList.add(macro);
				}

				// The first outermost instance seen for each GUID stands for that UDF type.
				if (!macroGUIDs.contains(macro.getGuid())) {
					macroGUIDs.add(Long.valueOf(macro.getGuid()));
					macroTypes.add(macro);
				}
			}
		}

		// Sorting by instance number keeps the GUID list in step with the type list, so indexOf on
		// the GUIDs gives the type index used later.
		insertSort(macroGUIDs, macroTypes);
		memory.putWord(macroGUIDs.size());// UDF types count
		// The instance count is fixed at 64, matching the length of the slot table written further
		// down.
		memory.putWord(64);// UDF instances count
		memory.putWord(topLevelList.size());// top level UDF count

		for (UDFBlock macro : macroTypes) {
			// The 64-bit GUID is written low half first, then high half.
			memory.putDoubleWord((int) (macro.getGuid() & 0xFFFFFFFF));
			memory.putDoubleWord((int) ((macro.getGuid() >> 32) & 0xFFFFFFFF));
			memory.put(macro.getConnectorCounts());
			// The identifier is cut or zero-padded to 8 characters, so "AB" becomes 'A', 'B' and
			// six zeros.
			int[] nameBytes = new int[8];
			for (int i = 0; i < nameBytes.length && i < macro.getIdentifier().length(); i++) {
				nameBytes[i] = macro.getIdentifier().charAt(i);
			}
			memory.put(nameBytes);
			
			int[] passwordBytes = new int[10];
			// When the diagram is itself a WiringDiagramUDF, the password field stays as 10 zero
			// bytes.
			if (!(wd instanceof WiringDiagramUDF)) {
				for (int i = 0; i < passwordBytes.length && i < macro.getPassword().length(); i++) {
					passwordBytes[i] = macro.getPassword().charAt(i);
				}
			}
			memory.put(passwordBytes);

			for (int i = 0; i < macro.getOutConnectorCount(); i++) {
				// Deputy blocks are followed back until the real block driving this UDF output is
				// reached.
				Block block = macro.getOutputDeputy(i).getInConnector(0).getLinkedBlock();
				while (block instanceof DeputyBlock) {
					
					block = ((DeputyBlock) block).getInConnector(0).getLinkedBlock();
				}
				memory.put(macro.getChildBlockOrder(block));
				
				int detail = 0;
				// TODO: make sure which bit is bit 7, need +0x40 or +0x80
				if (block.getNumberType() != 0) detail |= 0x40;
				memory.put(detail); 
			}
			
			// Output entries are padded to 4 with 0xFF 0xFF pairs.
			for (int i = macro.getOutConnectors().length; i < 4; i++) {
				memory.put(0xFF);
				memory.put(0xFF);
			}

			ParameterItemList paramList = ((UDFBlockParameter) macro.getParameter()).getParameterItems();
			for (int idx = 0; idx < paramList.size(); idx++) {
				UDFParameterItem item = (UDFParameterItem) paramList.get(idx);
				BlockParameter blockParam = item.getRootSourceParameterItem().getParameter();
				Block srcBlock = blockParam.getBlock();
				
				int detail = 0;
				// detail becomes the position, in the source block's own parameter list, of the
				// entry whose identifier matches; it stays 0 when nothing matches.
				ParameterItemList srcBlockItemList = srcBlock.getParameter().getParameterItems();
				for (int i = 0; i < srcBlockItemList.size(); i++) {
					if (((ParameterItem)srcBlockItemList.get(i)).getIdentifier().equals(item.getRootSourceParameterItem().getIdentifier())) {
						detail |= i;
						break;
					}
				}
				
				memory.put(macro.getChildBlockOrder(srcBlock));
				memory.put((detail));
			}

			// Parameter entries are padded up to 8 with 0xFF 0xFF pairs.
			for (int i = paramList.size(); i < 8; i++) {
				memory.put(0xFF);
				memory.put(0xFF);
			}

			for (int idx = 0; idx < paramList.size(); idx++) {
				// Parameter names are cut or zero-padded to 4 characters, and the padding loop
				// below fills up to 8 names.
				nameBytes = new int[4];
				UDFParameterItem item = (UDFParameterItem) paramList.get(idx);
				for (int i = 0; i < nameBytes.length && i < item.getIdentifier().length(); i++) {
					nameBytes[i] = item.getIdentifier().charAt(i);
				}

				memory.put(nameBytes);
			}

			for (int i = paramList.size(); i < 8; i++) {
				memory.putDoubleWord(0);
			}
		}

		// There is one byte per instance slot: 0xFF for an empty slot, otherwise the index of its
		// type in the sorted GUID list.
		int[] types = new int[64];
		for (int i = 0; i < 64; i++) {
			types[i] = 0xFF;
		}
		for (int i = 0; i < macroArray.length; i++) {
			if (macroArray[i] != null) {
				types[i] = macroGUIDs.indexOf(macroArray[i].getGuid());
			}
		}
		memory.put(types);

		// For each block number there is one byte with the outermost UDF's index (0xFF if none)
		// and one word with four 4-bit input codes.
		for (int i = 0; i < hw.getMaxResource(LogoConstants.RES_BLOCK_COUNT); i++) {
			UDFBlock macro = null;
			Block block = wd.getExpansionBlockByNumber(0, i + 1);
			if (block != null) {
				if (wd.getOutestBlock(block) instanceof UDFBlock) {
					macro = (UDFBlock) wd.getOutestBlock(block);
				}
				
				if (macro != null) {
					memory.put(macro.getNumber() - 1);
				} else {
					memory.put(0xFF);
				}
				
				int inputInfo = 0;
				// Connector 3 is shifted in first, so connector 0 ends up in the lowest nibble. A
				// 2-input block therefore has 0xF in both upper nibbles, giving 0xFFxy.
				for (int j = 3; j >= 0; j--) {
					inputInfo <<= 4;
					inputInfo |= getInConnectorInfoByte(block, j, macro);
				}
				
				memory.putWord(inputInfo);
				
			} else {
				memory.put(0xFF);
				memory.putWord(0XFFFF); // 4BIT REF to none UDF
			}
		}

		for (int i = 0; i < specialBlockCount; i++) {
			UDFBlock macro = null;
			int paEncoding = UDFConstants.getPAEncoding(i);
			// Special blocks are looked up by their PA encoding with bit 24 set, at the block
			// number the hardware derives from that encoding.
			Block block = wd.getExpansionBlockByOpcode(paEncoding | 0x1000000,
					((Logo) wd.getHardware()).calculateBlockNumber(paEncoding));
			if (block != null) {
				
				if (wd.getOutestBlock(block) instanceof UDFBlock) {
					macro = (UDFBlock) wd.getOutestBlock(block);
				}
				
				if (macro != null) {
					memory.put(macro.getNumber() - 1);
				} else {
					memory.put(0XFF);
				}
				
				int inputInfo = getInConnectorInfoByte(block, 0, macro); // PA only has one connector 
				// A PA block has a single input, so only the low nibble carries data and the high
				// nibble is forced to 0xF.
				inputInfo |= 0xF0; // place holder
				
				memory.put(inputInfo);
				
			} else {
				memory.put(0XFF);
				memory.put(0XFF);
				// TODO : not sure the detail about special blocks used inside GF, so now just set its info as 0xFFxx 
			}
		}

		// UDF type parent info
		for (int i = 0; i < macroArray.length; i++) {
			// For each slot, the parent byte is 0xFE when there is no enclosing UDF, otherwise the
			// parent's index. A used slot adds a zero double word, and an empty slot writes 0xFF
			// and 0xFFFFFFFF.
			UDFBlock macro = macroArray[i];
			UDFBlock upperMacro = null;
			if (macro != null) {
				upperMacro = wd.getMacroBlock(macro);
				if (upperMacro == null) {
					memory.put(0xFE);
				} else {
					memory.put(upperMacro.getNumber() - 1);// index
				}
				int inputInfo = 0;
				memory.putDoubleWord(inputInfo);
			} else {
				memory.put(0xFF);
				memory.putDoubleWord(0xFFFFFFFF);
			}
		}
		
		// Top-level UDFs are written in ascending block-number order.
		Collections.sort(topLevelList, new Comparator<Block>() {
			@Override
			public int compare(Block o1, Block o2) {
				return o1.getNumber() - o2.getNumber();
			}
		});
		
		// From here on, each acceptVisitor(fLinker) writes its block reference into the UDF
		// memory.
		fLinker.setMemory(memory);
		for (UDFBlock macro : topLevelList) {
			memory.put(macro.getNumber() - 1);

			memory.put(0xFF);
			for (int i = 0; i < 8; i++) {
				// Only the first getInConnectorCount()-1 inputs are encoded; the rest of the 8
				// input slots get 0xFFFF.
				if (i >= macro.getInConnectorCount() - 1) {
					memory.putWord(0xFFFF);
				} else {
					BlockConnector connector = macro.getFirstBlockInputConnector(macro.getInConnector(i));
					Block owner = connector.getOwner();
					// The block owning the first inner connector behind this UDF input is linked,
					// and its reference fills the slot.
					owner.acceptVisitor(fLinker);
				}
			}

			for (int i = 0; i < 4; i++) {
				if (i >= macro.getOutConnectorCount()) {
					memory.putWord(0xFFFF);
				} else {
					OutBlockConnector connector = macro.getBlockOutConnector(macro.getOutConnector(i));
					Block owner = connector.getOwner();
					owner.acceptVisitor(fLinker);
				}
			}

			ParameterItemList paramList = ((UDFBlockParameter) macro.getParameter()).getParameterItems();
			for (int i = 0; i < 8; i++) {
				if (i >= paramList.size()) {
					memory.putWord(0xFFFF);
				} else {
					UDFParameterItem item = (UDFParameterItem) paramList.get(i);
					BlockParameter blockParam = item.getRootSourceParameterItem().getParameter();
					Block srcBlock = blockParam.getBlock();
					int aWord = fLinker.convertToPrgLine(srcBlock.getNumber()) & 0x3FF;
					aWord |= (item.getRootSourceParameterItem().getParameterNumber() << 10);
					aWord = aWord & 0xFFFF;
					memory.putWord(aWord);
				}
			}

			for (int i = 0; i < 8; i++) {
				// Eight bytes follow, one per input, each a bitmask of the outputs that input
				// reaches.
				memory.put(getInputOutputRelation(macro, i));
			}

			// The user-defined name field is 12 bytes on 0BA8 hardware and 8 bytes otherwise; it
			// stays all zero when no name is available.
			int userDefinedNameLen = (fHardware instanceof Logo8) ? 12 : 8;
			int[] userDefinedNameBytes = new int[userDefinedNameLen];
			// TODO: if macro is not finished, no user defined name.
			if (macro.isUserDefinedNameAvailable()) {
				for (int i = 0; i < userDefinedNameBytes.length
						&& i < macro.getUserDefinedName().length(); i++) {
					userDefinedNameBytes[i] = macro.getUserDefinedName()
							.charAt(i);
				}
			}
			memory.put(userDefinedNameBytes);
			
		}
	}
	
	/**
	 * Returns the index of the UDF input deputy that feeds the connector, walking back through
	 * nested deputies until one belongs to udf. Parameter connectors, unlinked chains, non-deputy
	 * sources and unmatched deputies all give 0xF.
	 */
	private int getConnectorIndexOfInput(InBlockConnector connector, UDFBlock udf) {
		if (connector instanceof ParameterInBlockConnector) return 0xF;
		OutBlockConnector preConnector = connector.getLinkedConnector();
		if (preConnector == null) return 0xF;
		Block owner = preConnector.getOwner();
		if (owner instanceof DeputyBlock) {
			while (((DeputyBlock)owner).getParent() != udf) {
				preConnector = owner.getInConnector(0).getLinkedConnector();
				if (preConnector == null) return 0xF;
				owner = preConnector.getOwner();
				if (!(owner instanceof DeputyBlock)) break;
			}
			if (!(owner instanceof DeputyBlock)) return 0xF;
			// The last in connector is skipped here, as in the top-level input encoding.
			for (int i = 0; i < udf.getInConnectorCount() - 1; i++) {
				if (udf.getInputDeputy(i) == (DeputyBlock)owner) return i;
			}
			return 0xF;
		}
		return 0xF;
	}

	/**
	 * Returns a 4-bit input code. Out-of-range or unlinked connectors give 0xF. Inside a UDF the
	 * code is the feeding UDF input index. Outside, the code is the UDF output position when the
	 * source is a deputy, and 0 for any other block.
	 */
	private int getInConnectorInfoByte(Block block, int index, UDFBlock parent) {
		if (index < block.getInConnectorCount()) {
			if (parent != null) { // block is inside udf
				return getConnectorIndexOfInput(block.getInConnector(index), parent);
			} else { // block is outside udf
				OutBlockConnector out = block.getInConnector(index).getLinkedConnector();
				if (out != null) {
					if (out.getOwner() instanceof DeputyBlock) { // input directly from inside UDF(block.getParent()) output
						return ((DeputyBlock)out.getOwner()).getParent().getOutConnectorPosition(out);
					} else if (out.getOwner() instanceof Block) {
						return 0; // input from other blocks outside UDF(block.getParent()) which can be ignored
					}
				}
			}
		} 
		return 0xF;
	}
	
	
	/**
	 * Builds a bitmask of the outputs that the given input reaches. An input connected to outputs
	 * 0 and 2 gives 0b101 = 5, and an out-of-range input gives 0.
	 */
	private int getInputOutputRelation(UDFBlock udfBlock, int inIndex) {
		if (inIndex >= udfBlock.getInConnectorCount()) return 0;
		int ret = 0;
		for (int i = 0; i < udfBlock.getOutConnectorCount(); i++) {
			if (udfBlock.isConnected(inIndex, i)) {
				ret |= (1 << i);
			}
		}
		return ret;
	}

	/**
	 * Swaps the hardware that the visitors cast to Logo7 when they fetch "Network Memory".
	 */
	public void setHardware(Hardware hw) {
		this.fHardware = hw;
	}
	
	/**
	 * Sorts source by block number and moves each GUID with its block, so both lists keep matching
	 * indexes. Because of the >= test, equal numbers are not kept in their original order.
	 */
	private void insertSort(Vector<Long> guid, Vector<UDFBlock> source) {
		for (int out = 1; out < source.size(); out++) {
			UDFBlock temp = source.get(out);
			Long tempGuid = guid.get(out);
			int in = out;
			// Insertion sort by block number
			while ((in > 0) && (((source.get(in - 1)).getNumber() >= temp.getNumber())) ) {
				source.setElementAt(source.get(in - 1), in);
				guid.setElementAt(guid.get(in -1), in);
				--in;
			}	// end while
			 source.setElementAt(temp, in);
			 guid.setElementAt(tempGuid, in);
		}// end for
	}//end insertSort


}// end class CompilerToLogo7

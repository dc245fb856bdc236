/*
 * Rebuilds a wiring diagram from the memory image of LOGO!7 hardware by extending the LOGO!6
 * compiler. compile runs the parent compile first, then restores UDF instances from "UDF Memory",
 * then the datalog profile, then the network parameters. The UDF step must come before the datalog
 * step, because the datalog step checks each block's outermost enclosing block for a UDF. The
 * per-block compile overloads each consume a fixed-length record from fProgramMemory, in order.
 * Reference words carry negation in bit 14, a VM flag in bit 13, a data length in bits 12..11 and
 * a block number in bits 9..0.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.AnalogFilterParameter;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.AverageValueParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.DataLogParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.IOParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MathDetectionParameter;
import DE.allevel.ad.logo.model.MaxMinParameter;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.ShiftRegisterParameter;
import DE.allevel.ad.logo.model.StopWatchParameter;
import DE.allevel.ad.logo.model.TimeBase;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogFilterBlock;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.AstronomicalClockBlock;
import DE.allevel.ad.logo.model.block.AverageValueBlock;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.MaxMinBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.StopWatchBlock;
import DE.allevel.ad.logo.model.hardware.Logo4;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.AnchorMemory16;
import DE.allevel.ad.logo.util.AnchorMemoryEnumerator;
import DE.allevel.ad.logo.util.AnchorMemoryEnumeratorV7;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Memory16;
import DE.allevel.ad.logo.util.MemoryEnumeration;
import DE.allevel.ad.logo.util.NetworkMemoryV7;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.UDFParameterItem;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class CompilerFromLogo7 extends CompilerFromLogo6 {

	/**
	 * Compiles the wiring diagram and then restores the UDF instances, the
	 * datalog block and the network parameters.
	 * 
	 * @param hw
	 */
	@Override
	public WiringDiagram compile(Hardware hw) throws ProgramException {
		// The parent builds all blocks first, because every later step either walks wd's blocks or
		// fills parameters of blocks that must already exist.
		WiringDiagram wd = super.compile(hw);
		new UDFUploadHandler().handle(wd);
		restoreDatalogBlock(wd);
		readNetworkParameter(hw, wd);
		return wd;
	}

	/**
	 * read the Network parameter (IP-Parameter) from Memory
	 * 
	 */
	private void readNetworkParameter(Hardware hw, WiringDiagram wd) {
		// Memories are looked up by name on fHardware; the casts fail with ClassCastException
		// unless the hardware supplies these memory types under these names.
		NetworkMemoryV7 memory = (NetworkMemoryV7) fHardware.getMemory("Network Memory");
		Memory16 programOffsetTable = (Memory16) (fHardware.getMemory("ProgOffsetTabelle"));
		NetworkConfiguration networkInfo = new NetworkConfiguration(fHardware);
		memory.readNetworkConfiguration(networkInfo);
		wd.setNetworkInfo(networkInfo);
		// The block-to-VM mapping is decoded with the help of the program offset table, so both
		// memories must already hold the uploaded image.
		wd.setBlockVMMappingInfo(memory.readBlockVMMappingInfo(wd, programOffsetTable));
		Block block;
		// Blocks that are neither network nodes nor S outputs are skipped; each matching block
		// reads its own fixed-size entry.
		for (Enumeration enumeration = wd.getBlocks().elements(); enumeration.hasMoreElements();) {
			block = (Block) enumeration.nextElement();
			if (block instanceof NetworkNodeBlock) {
				readNParameter((NetworkNodeBlock) block);
			}
			if (block instanceof SOutputBlock) {
				readSQParameter((SOutputBlock) block);
			}
		}
	}

	private void readSQParameter(SOutputBlock block) {
		NetworkMemoryV7 memory = (NetworkMemoryV7) ((Logo7) fHardware).getMemory("Network Memory");
		SOutputParameter param = (SOutputParameter) block.getParameter();
		// The entry is found from the type's base offset plus five bytes per earlier block: for
		// example, S output number 3 starts at base + 10.
		int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType())
				// 5 bytes per S output entry in the Memory
				+ ((block.getNumber() - 1) * 5);
		memory.setPosition(offset);
		// The four-byte address is read before the one-byte block number, which matches the
		// five-byte stride.
		param.setAddress(IPV4Utils.getInstance().formatToString(memory.nextDoubleWord()));
		param.setConfiguredBlockNumber(memory.nextByte());
	}

	private void readNParameter(NetworkNodeBlock block) {
		NetworkMemoryV7 memory = (NetworkMemoryV7) ((Logo7) fHardware).getMemory("Network Memory");
		NetworkNodeParameter param = (NetworkNodeParameter) block.getParameter();
		int tmpIntValue;
		// Each entry has six bytes: N1 (one byte), N2 (one byte) and N3 (a double word); block
		// number 2 starts at base + 6.
		int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType())
		// 6 bytes per network node entry in the Memory
				+ ((block.getNumber() - 1) * 6);
		memory.setPosition(offset);
		tmpIntValue = memory.nextByte();
		int address = tmpIntValue; // N1
		tmpIntValue = memory.nextByte();
		// 0x80 is bit 7, so comparing with 128 is true exactly when that bit is set.
		param.setForSlave((tmpIntValue & 0x80) == 128); // N2, bit 7: slave flag
		if (param.isForSlave()) {
			param.setConfiguredBlockNumber(address);
			// The low seven bits of N2 give the counterpart's type, and N1 is taken whole as its
			// block number.
			param.setConfiguredBlockType(tmpIntValue & 0x7F); // N2, Typ des
																// konfigurierten
																// Gegenparts
			param.setAddress(IPV4Utils.getInstance().formatToString(memory.nextDoubleWord())); // N3, Ziel-Adresse
		} else {
			param.setBitNumber(tmpIntValue >> 2); // N2, Bit-Nummer
			// N2 holds the bit number in bits 7..2 and the VM address's top two bits in bits 1..0.
			// For example, N1=0x2C and N2=0x0D give bit number 3 and VM address (1<<8)|0x2C = 300.
			address = (tmpIntValue & 0x03) << 8 | address; // N1 und N2, VM-Adresse
			param.setVMAddress(address);
			// N3 is consumed here but its value is discarded.
			memory.nextDoubleWord(); // N3, IP-Adresse, ist nicht benutzt
			// A node is flagged diagnostic only when its VM address equals 984, and its bit number
			// is then reused as the diagnostic type.
			param.setForDiagnostic(param.getVMAddress() == 984); // N1 und N2
			param.setConfiguredDiagnosticType(param.getBitNumber());
		}
	}

	/**
	 * Returns the offset address of the given program line from the 16 bit
	 * offset table.
	 * 
	 * @param programOffsetTable
	 * @param prgLineNr
	 * @return int
	 */
	@Override
	protected int getOffsetAddress(Memory programOffsetTable, int prgLineNr) {
		return programOffsetTable.getWord(((prgLineNr - 10) * 2));
	}

	/**
	 * Handle the anchor reading.
	 * 
	 * @param memory
	 */
	@Override
	public void compileAnchors(AnchorMemory16 memory) {
		// The second argument is true only when the first anchor opcode equals 768.
		compileAnchors(memory, memory.getFirstOpcode() == 768);
	}

	@Override
	protected AnchorMemoryEnumerator getAnchorMemoryEnumerator(AnchorMemory16 memory) {
		return new AnchorMemoryEnumeratorV7(memory);
	}

	@Override
	protected int calculateAnchorNumber(int firstOpcode, int offset, boolean isAnalog) {
		// Ignores the opcode and the analog flag: offset 0 gives anchor 1, offset 5 gives anchor
		// 6.
		return offset + 1;
	}

	@Override
	public void compile(ShiftRegisterBlock block) {
		super.compile(block);
		// After the parent's record, one extra byte holds a 1-based index that is stored 0-based,
		// so byte 1 becomes index 0.
		int index = fProgramMemory.nextByte();
		((ShiftRegisterParameter) block.getParameter()).setIndex(index - 1, false);
	}

	public void compile(AnalogFilterBlock block) {
		// The opcode word is skipped, one reference word feeds connector 0, and a byte exponent
		// follows: power 5 stores a sample number of 2^5 = 32.
		fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		int power = fProgramMemory.nextByte();
		((AnalogFilterParameter) block.getParameter()).setSampleNumber((int) Math.pow(2, power));
	}

	public void compile(AverageValueBlock block) {
		fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());
		AverageValueParameter param = (AverageValueParameter) block.getParameter();
		int timeBase = fProgramMemory.nextWord();
		// The time-base word is split into its low three bits and the rest: 83 gives 3 as the
		// first argument and 10 as the second.
		param.setSamplingTime(new TimeBase((timeBase & 0x07), (timeBase >> 3)));
		param.getSampleNumber().setCurrentValue(fProgramMemory.nextWord());
	}

	public void compile(StopWatchBlock block) {
		fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());

		((StopWatchParameter) block.getParameter()).setOutputTimeBase(new TimeBase((fProgramMemory.nextByte())));
	}

	public void compile(MaxMinBlock block) {
		// The opcode is kept rather than skipped, because setAnalogOrReference needs it to decode
		// the mode word.
		int opcode = fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		connect(block, 2, fProgramMemory.nextWord());
		setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 0, "Mode", block.getParameter());
		((MaxMinParameter) block.getParameter()).setResetMaxMin(fProgramMemory.nextByte() == 1 ? true : false);
	}

	public void compile(AstronomicalClockBlock block) {
		fProgramMemory.nextWord();
		AstronomicalClockParameter param = (AstronomicalClockParameter) block.getParameter();
		// Each coordinate takes four bytes in the order sec, min, dec, dir, and the first
		// Theodolite argument distinguishes longitude (0) from latitude (1).
		int sec = fProgramMemory.nextByte();
		int min = fProgramMemory.nextByte();
		int dec = fProgramMemory.nextByte();
		int dir = fProgramMemory.nextByte();
		param.setLongitude(new AstronomicalClockParameter.Theodolite(0, dir, dec, min, sec));

		sec = fProgramMemory.nextByte();
		min = fProgramMemory.nextByte();
		dec = fProgramMemory.nextByte();
		dir = fProgramMemory.nextByte();
		param.setLatitude(new AstronomicalClockParameter.Theodolite(1, dir, dec, min, sec));

		int zone = fProgramMemory.nextByte();
		// The zone byte is sign-magnitude: bit 7 gives the sign and the low seven bits give the
		// size, so 0x83 gives -3 and 0x05 gives 5.
		param.setTimeZone(((zone >> 7) == 1 ? -1 : 1) * Integer.valueOf(zone & 0x7f).intValue());
	}

	@Override
	public void compile(MathDetectionBlock block) {
		MathDetectionParameter param = (MathDetectionParameter) block.getParameter();
		fProgramMemory.nextWord();
		connect(block, 0, fProgramMemory.nextWord());
		connect(block, 1, fProgramMemory.nextWord());
		int progkNr = fProgramMemory.nextWord();

		// 0xffff means no referenced block and is stored as -1; any other word is translated with
		// getBlockNumber.
		if (progkNr != 0xffff) {
			param.setReferencedBlockNumber(getBlockNumber(progkNr));
		} else {
			param.setReferencedBlockNumber(-1);
		}

		param.setAutoResetMode(fProgramMemory.nextByte() != 0);
		// One byte between the auto-reset flag and the error flags is skipped.
		fProgramMemory.nextByte();
		int detectErr = fProgramMemory.nextByte();
		// Bit 0 enables overflow detection and bit 1 enables division-by-zero detection, so 3 sets
		// both and 2 sets only the latter.
		param.setDetectOverflow((detectErr & 0x01) > 0);
		param.setDetectZeroDivision((detectErr & 0x02) > 0);
	}

	@Override
	protected boolean isReferenceInLogo(int ref) {
		// Only the 10-bit block number field counts, so any flag bits on a zero number still mean
		// "not in LOGO".
		return (ref & 0x3FF) != 0;
	}

	/**
	 * LOGO!7 extends the meaning of the reference word. - bit 14: negation - bit 13: VM reference - bit 12..11:
	 * data length - bit 9..0: block number
	 * 
	 * @param ref
	 * @return true if the reference points to a block in the wiring diagram
	 */
	@Override
	public boolean isReferenceToBlock(int ref) {
		// Examples: 0x4005 gives true, 0x43FF and 0x4000 give false, while 0x03FF without negation
		// gives true.
		if (((ref & 0x4000) > 0)) { // negated: bit 14 is set
			return (((ref & 0x3FF) != 0) && (((ref & 0x3FF) != 0x3FF))); // und ist nicht 0 oder 1023
		}
		return ((ref & 0x3FF) != 0); // no negation
	}

	@Override
	protected boolean isNegated(int reference) {
		return (reference & 0x4000) > 0;
	}

	protected Block createIOMBlock(int reference) {
		Block block = null;
		// Bits 15..14 are moved to bits 7..6, so the test on 0x80 checks the original bit 15; when
		// it is set, null is returned.
		int highBit = ((reference & 0xC000) >> 8); // for dispatching
		int opcode = (reference & 0x3FF);
		if ((highBit & 0x80) <= 0) { // ref to IOM block: bit 15 is not set
			int blockNr = fHardware.calculateBlockNumber(opcode);
			// Bit 24 is set because the getOpcodeCO values it is compared with carry that bit.
			opcode |= 0x1000000;
			// The kinds are tried in order and the first match wins; when none matches, null is
			// returned and no number is set.
			if (((Logo4) fHardware).getOpcodeCO("Input", blockNr) == opcode) {
				block = new InputBlock();
			} else if (((Logo4) fHardware).getOpcodeCO("AnalogInput", blockNr) == opcode) {
				block = new AnalogInputBlock();
			} else if (((Logo4) fHardware).getOpcodeCO("Output", blockNr) == opcode) {
				block = new OutputBlock();
			} else if (((Logo4) fHardware).getOpcodeCO("AnalogOutput", blockNr) == opcode) {
				block = new AnalogOutputBlock();
			} else if (((Logo4) fHardware).getOpcodeCO("Marker", blockNr) == opcode) {
				block = new MarkerBlock();
			} else if (((Logo4) fHardware).getOpcodeCO("AnalogMarker", blockNr) == opcode) {
				block = new AnalogMarkerBlock();
			}
			if (block != null) {
				block.setNumber(blockNr);
			}
		}
		return block;
	}

	/**
	 * Checks whether the opcode belongs to an input, output or marker block.
	 * 
	 * @param opcode
	 * @param blockNr
	 * @return true wenn der Opcode zu einem IOM-Block gehoert
	 */
	private boolean isOpcodeOfIOMBlock(int opcode, int blockNr) {
		// Checks the same six kinds as createIOMBlock; the caller must pass the opcode with
		// 0x1000000 already set.
		if (((Logo4) fHardware).getOpcodeCO("Input", blockNr) == opcode) {
			return true;
		}
		if (((Logo4) fHardware).getOpcodeCO("AnalogInput", blockNr) == opcode) {
			return true;
		}
		if (((Logo4) fHardware).getOpcodeCO("Output", blockNr) == opcode) {
			return true;
		}
		if (((Logo4) fHardware).getOpcodeCO("AnalogOutput", blockNr) == opcode) {
			return true;
		}
		if (((Logo4) fHardware).getOpcodeCO("Marker", blockNr) == opcode) {
			return true;
		}
		if (((Logo4) fHardware).getOpcodeCO("AnalogMarker", blockNr) == opcode) {
			return true;
		}

		return false;
	}

	/**
	 * LOGO!7 extends the meaning of the reference word. - bit 14: negation - bit 13: VM reference - bit 12..11:
	 * data length - bit 9..0: block number
	 * 
	 * @param ref
	 * @return true wenn das Reference auf einen IOM-Block zeigt
	 */
	private boolean isReferenceToIOMBlock(int ref) {
		int highBit = ((ref & 0xC000) >> 8);
		int opcode = (ref & 0x3FF);
		if ((highBit & 0x80) > 0) { // ref to other block: bit 15 is set
			return false;
		}
		// Builds the block number and flagged opcode exactly as createIOMBlock does, so a
		// reference accepted here also yields a non-null block there.
		int blockNr = fHardware.calculateBlockNumber(opcode);
		opcode |= 0x1000000;
		if (isOpcodeOfIOMBlock(opcode, blockNr)) {
			return true;
		}
		return false;

	}

	@Override
	protected void connect(Block source, int sourceConnectorNr, int reference) {
		// Delegates unchanged to the parent; RemoteCompilerFromLogo7 overrides this with an empty
		// body.
		super.connect(source, sourceConnectorNr, reference);
	}

	protected void restoreDatalogBlock(WiringDiagram wd) {
		DataLogBlock datalogBlock = null;
		// Scans fWiringDiagram; if there are several datalog blocks, the last one enumerated is
		// used.
		Enumeration blockEnum = fWiringDiagram.getBlocks().elements();
		while (blockEnum.hasMoreElements()) {
			Block block = (Block) blockEnum.nextElement();
			if (block instanceof DataLogBlock) {
				datalogBlock = (DataLogBlock) block;
			}
		}
		// Without a datalog block, the profile memory is not read at all.
		if (datalogBlock == null) {
			return;
		}
		DataLogParameter param = (DataLogParameter) datalogBlock.getParameter();
		ParameterItemList paraList = param.getParameterItemList();
		Memory memory = fHardware.getMemory("Datalog Profile Memory");
		memory.setPosition(0);
		// Each record is four bytes: a reference word, a parameter-index byte and a UDF
		// parameter-index byte. All maximumDatalogRecords records are consumed, even the ones that
		// are skipped.
		for (int i = 0; i < wd.getHardware().getIntProperty("maximumDatalogRecords"); i++) {
			int blockReference = memory.nextWord();
			int parameterIndex = memory.nextByte();
			int UDFParameterIndex = memory.nextByte();
			Block block = null;
			ParameterItem paraItem = null;
			if (isReferenceToBlock(blockReference)) {
				if (isReferenceToIOMBlock(blockReference)) {
					// IOM references are not looked up in the diagram: a new block is created and
					// wrapped in a fresh IOParameter item.
					block = createIOMBlock(blockReference);
					BlockParameter blockPara = new IOParameter(block);
					paraItem = new ParameterItem();
					paraItem.setParameter(blockPara);
				} else {
					block = getTarget(blockReference);
					Block outsideBlock = fWiringDiagram.getOutestBlock(block);
					// When the target sits inside a UDF, the item comes from the UDF's own
					// parameter list, using the low seven bits of the UDF index; otherwise the
					// block's parameterIndex is used.
					if (outsideBlock instanceof UDFBlock) {
						// UDF handling
						paraItem = ((UDFBlock) outsideBlock).getParameter().getParameterItems()
								.getParameterItem(UDFParameterIndex & 0x7F);
					} else {
						paraItem = block.getParameter().getParameterItem(parameterIndex);
					}
				}
				// Records whose item resolves to null add nothing to the list.
				if (paraItem != null) {
					paraList.add(paraItem);
				}
			}
		}
	}

	@Override
	protected int getProgLineNrOfNameOffset(MemoryEnumeration offsetElements) {
		int ret = offsetElements.nextWord();
		// 0xFFFF marks "no program line" and is returned as -1; every other word is returned
		// unchanged.
		if (ret == 0xFFFF) {
			ret = -1;
		}
		return ret;
	}

	@Override
	protected void setReference(ValueOrItemReference value, int memValueWord) {

		// With bit 13 set, the word becomes a VM Reference: 0x2805 gives length 2 and address 5.
		// This path requires value to be a TimeValueProperties.
		if ((memValueWord & 0x2000) > 0) { // Bit13 is set for VM address in LOGO7!
			Reference currentValue = new Reference();
			currentValue.setVMDataLength(getLength(memValueWord));
			currentValue.setAddress(memValueWord & 0x3FF);
			((TimeValueProperties) value).setCurrentValue(currentValue);
		} else {
			// Without bit 13, the low 10 bits select a referenced parameter item.
			value.setReference(getReferencedParameterItem(memValueWord & 0x3FF));
		}
	}

	private int getLength(int memValueWord) {
		int value = memValueWord & 0x1800;
		// Bits 12..11 map as 10→4, 01→2 and 00→1; 11 throws IllegalArgumentException.
		if (value == 0x1000) {
			return 4;
		} else if (value == 0x0800) {
			return 2;
		} else if (value == 0x0000) {
			return 1;
		} else {
			throw new IllegalArgumentException();
		}
	}

	public RemoteCompilerFromLogo7 getRemoteCompiler(Logo hw) {
		// The remote compiler shares this hardware and its "Program" memory, which is assigned
		// directly to its fields.
		RemoteCompilerFromLogo7 ret = new RemoteCompilerFromLogo7();
		ret.fHardware = hw;
		ret.fProgramMemory = (ProgramMemory16) hw.getMemory("Program");
		return ret;
	}

	/**
	 * An instance of CompilerFromLogo7 that doesn't compile the connections.
	 */
	public static class RemoteCompilerFromLogo7 extends CompilerFromLogo7 {
		/**
		 * Empty, so a remote compile still consumes each block's reference words but creates no
		 * connections.
		 */
		@Override
		protected void connect(Block source, int sourceConnectorNr, int reference) {
		}
	}

	/**
	 * Handles the loading of the UDF instances.
	 */
	private class UDFUploadHandler {
		// for constructing UDF block restore
		int fMacroTypes, fMacroCount, fBlockCount, fSpecialBlockCount, fTopLevelUDFs;
		/**
		 * Four connector-count bytes per macro type; [0] and [1] size a UDF's inputs and outputs.
		 */
		int[][] fConnectorCount;
		/**
		 * One 64-bit identifier per macro type, assembled from two double words.
		 */
		long[] fMacroGUIDs;
		int[][] fMacroIds;
		/**
		 * Sixty-four rows of eight name bytes, filled by the instance id read from each top-level
		 * name entry.
		 */
		int[][] fMacroUserDefinedNames;
		int[][] fMacroPasswords;
		int[][] fMacroOutputs;
		/**
		 * Eight (block order, item index) byte pairs per type; 0xFF as the second byte ends the
		 * list.
		 */
		int[][] fMacroParams;
		char[][] fMacroParamNames;
		/**
		 * Gives the macro type of each of the 64 instances; instance n is looked up at index n-1.
		 */
		int[] fMacroType;
		/**
		 * Per base block: [0] is the zero-based owning instance, and [1] is a word of four 4-bit
		 * UDF input indexes.
		 */
		int[][] fBlockToMacro;
		int[][] fSpecialBlockToMacro;
		/**
		 * Per instance: [0] is the parent id (0xFE marks top level, 0xFF marks invalid) and [1] is
		 * a double word.
		 */
		int[][] fMacroToMacro;

		/**
		 * A TreeSet keeps top-level instance numbers unique and restores them in ascending order.
		 */
		Set<Integer> topUDFNumbers = new TreeSet<Integer>();

		/**
		 * Builds one UDF instance: it moves its base and special blocks out of the diagram,
		 * inserts deputy blocks for each used input and output, and declares its parameters. It
		 * returns null when no base block belongs to the instance.
		 */
		private UDFBlock restoreUDFBlock(WiringDiagram wd, int macroNr) {
			UDFBlock macro = new UDFBlock(wd, fConnectorCount[fMacroType[macroNr - 1]][0],
					fConnectorCount[fMacroType[macroNr - 1]][1]);
			macro.setNumber(macroNr);
			macro.setSourceLocateFlag(1);
			// The GUID of the instance's type is registered under the key "1.0.0".
			macro.getGuidManager().addGuid("1.0.0", fMacroGUIDs[fMacroType[macroNr - 1]]);
			// identifier
			int[] intMacroIden = fMacroIds[fMacroType[macroNr - 1]];
			char[] chMacroIden = new char[intMacroIden.length];
			// Each stored byte is widened to a char to form the identifier.
			for (int i = 0; i < intMacroIden.length; i++) {
				chMacroIden[i] = (char) intMacroIden[i];
			}
			macro.setIdentifier(String.copyValueOf(chMacroIden));

			int[] userDefinedName = fMacroUserDefinedNames[macroNr - 1];
			String strName = getTextFromMessageLine(userDefinedName, 0);
			macro.setUserDefinedName(strName);

			// base blocks
			boolean hasAnyBlock = false;
			for (int i = 0; i < fBlockCount; i++) {
				// Base block i belongs to this instance when its owner equals macroNr-1; it is
				// fetched as block number i+1 from expansion 0.
				if (fBlockToMacro[i][0] == macroNr - 1) {
					Block block = wd.getExpansionBlockByNumber(0, i + 1);
					if (block != null) {
						if (!hasAnyBlock) {
							hasAnyBlock = true;
						}
						macro.add(block);
						wd.deleteBlockForUDF(block);
						// connectors
						int input = fBlockToMacro[i][1];
						for (int inIdx = 0; inIdx < 4 && inIdx < block.getInConnectorCount(); inIdx++) {
							// Each connector reads its own nibble: input 0x0F21 maps connector 0
							// to UDF input 1, connector 1 to 2, connector 2 to 0xF and connector 3
							// to 0. Only the first four connectors are mapped.
							int macroInIdx = (input >> (inIdx * 4)) & 0xF;
							redirectInputToUDF(block.getInConnector(inIdx), macro, macroInIdx);
						}
					}
				}
			}
			// The error is shown and null is returned, so handle inserts nothing for this
			// instance.
			if (!hasAnyBlock) {
				new LogoError(Application.getInstance().getWindow(), "upload.noBlockInUDF",
						"The wiring diagram from BM is broken, "
								+ " no block found in UDF.", 0).display();
				return null;
			}

			// special blocks
			for (int i = 0; i < fSpecialBlockCount; i++) {
				if (fSpecialBlockToMacro[i][0] == macroNr - 1) {
					// Special block i is located through its PA encoding plus bit 24, with its
					// number computed by the hardware; only its connector 0 is redirected.
					int paEncoding = UDFConstants.getPAEncoding(i);
					Block block = getBlock(paEncoding | 0x1000000,
							((Logo) wd.getHardware()).calculateBlockNumber(paEncoding));
					if (block != null) {
						macro.add(block);
						wd.deleteBlockForUDF(block);
						int macroInIdx = fSpecialBlockToMacro[i][1] & 0xF;
						redirectInputToUDF(block.getInConnector(0), macro, macroInIdx);
					}
				}
			}

			// block parameters
			UDFBlockParameter mp = (UDFBlockParameter) macro.getParameter();
			int[] params = fMacroParams[fMacroType[macroNr - 1]];
			// Parameter i uses the pair at 2i and 2i+1 and the name characters 4i..4i+3. For
			// example, i=2 reads bytes 4 and 5 and characters 8 to 11, and a zero character ends
			// the name early.
			for (int i = 0; i < 8; i++) {
				int off = i * 2;
				if (params[off + 1] == 0xFF) {
					break;
				}
				int order = params[off];
				// Only the low six bits of the second byte index the block's parameter items.
				int idx = params[off + 1] & 0x3F;
				Block blk = macro.getBlockByOrder(order, true);
				StringBuffer name = new StringBuffer();
				for (int x = i * 4; x < (i + 1) * 4; x++) {
					char c = fMacroParamNames[fMacroType[macroNr - 1]][x];
					if (c == 0) {
						break;
					}
					name.append(c);
				}
				mp.addItem(name.toString(), blk, ((ParameterItem) blk.getParameter().getParameterItems().get(idx))
						.getIdentifier());
			}
			macro.setUDFBlockParameter(mp);

			// output connectors
			int[] output = fMacroOutputs[fMacroType[macroNr - 1]];
			int order, info;
			// Eight output bytes form four (order, info) pairs, and the pair index is the UDF
			// output index; order 0xFF marks an unused output. The low nibble of info selects the
			// child's output connector, and a zero high nibble selects the true flag.
			for (int idx = 0; idx < output.length / 2; idx++) {
				order = output[2 * idx];
				info = output[2 * idx + 1];
				if (order != 0xFF) {
					Block child = null;
					child = macro.getBlockByOrder(order, (info & 0xF0) == 0);
					redirectOutputToUDF(child.getOutConnector(info & 0xF), macro, idx);
				}
			}

			return macro;
		}

		public void handle(WiringDiagram wd) {
			// readToBuffers returns false when no macro types exist, so the arrays stay unset and
			// nothing is restored.
			if (!readToBuffers()) {
				return;
			}

			// Instances under invalid parents are marked first, so restoreUDFBlock sees their type
			// as 0xFF.
			deleteInvalidUDFs();

			// Only top-level instances are built and inserted here.
			for (Integer integer : topUDFNumbers) {
				int number = integer;
				UDFBlock topUDF = restoreUDFBlock(wd, number);
				if (topUDF != null) {
					wd.insert(topUDF);
				}
			}
			// Runs after all instances are inserted, so the UDF parameter items it links to
			// already exist.
			restoreReferencesToUDF(wd);
		}

		/**
		 * restore the references to UDF, which means referenced UDF instance and the parameter item in the wiring
		 * diagram.
		 * 
		 * @param wd
		 */
		private void restoreReferencesToUDF(WiringDiagram wd) {
			Map<ParameterItem, ParameterItem> FBParaToUdfRerences = wd.getUDFReferences();
			// Each referring item is resolved at most once, against the first matching UDF source
			// item found.
			for (ParameterItem referingItem : FBParaToUdfRerences.keySet()) {
				boolean fIsRestoreDone = false;
				ParameterItem referredItem = FBParaToUdfRerences.get(referingItem);
				for (Enumeration enumeration = wd.getBlocks().elements(); !fIsRestoreDone
						&& enumeration.hasMoreElements();) {
					Block block = (Block) enumeration.nextElement();
					// Only blocks whose number type is 25 are searched.
					if (block.getNumberType() != 25) {
						continue;
					}
					BlockParameter param = block.getParameter();
					if (param != null) {
						ParameterItemList list = param.getParameterItems().getParameterSourceItems();
						for (Iterator parameterItems = list.iterator(); parameterItems.hasNext();) {
							ParameterItem parameterItem = (ParameterItem) parameterItems.next();
							ParameterItem sourceItem = ((UDFParameterItem) parameterItem).getRootSourceParameterItem();
							// A match needs the same parameter number, block number and block
							// number type on the root source item.
							if (referredItem.getParameterNumber() == sourceItem.getParameterNumber()
									&& referredItem.getParameter().getBlock().getNumber() == sourceItem
											.getParameter().getBlock().getNumber()
									&& referredItem.getParameter().getBlock().getNumberType() == sourceItem
											.getParameter().getBlock().getNumberType()) {

								ValueOrItemReference valueOrRef = (ValueOrItemReference) referingItem.getValue();
								// The referring item's value must be a ValueOrItemReference; it is
								// pointed at the UDF instance's copy of the parameter.
								valueOrRef.setReference(parameterItem.getInstanceForParameter(param));
								referingItem.setValue(valueOrRef);
								fIsRestoreDone = true; // only one reference for one parameter item, so there the
														// outside loop can step to next parameter item immediately if
														// the restoring is done for the current one.
								break;
							}
						}
					}
				}
			}
		}

		private void redirectInputToUDF(InBlockConnector in, UDFBlock udf, int udfInIdx) {
			// Index 0xF keeps the connector outside the UDF. Otherwise, one deputy per UDF input
			// index is created on first use and shared, so two inner blocks mapped to index 1 use
			// the same deputy. The outside source moves to the deputy's input, and the inner
			// connector moves to the deputy's output.
			if (udfInIdx != 0xF) {
				if (udf.getInConnector(udfInIdx) == null) {
					DeputyBlock aDeputy = new DeputyBlock(fWiringDiagram);
					aDeputy.setParent(udf);
					udf.add(aDeputy);
					aDeputy.setBinaryAnalogType(in.getSignalType());
					aDeputy.setInputType(true);
					udf.setInputDeputy(udfInIdx, aDeputy);
				}
				DeputyBlock aDeputy = udf.getInputDeputy(udfInIdx);
				OutBlockConnector outside = in.getLinkedConnector();
				if (outside != null) {
					in.disconnect(outside);
					outside.connect(aDeputy.getInConnector(0));
				}
				in.connect(aDeputy.getOutConnector(0));
			} else {
				Block linkedBlock = in.getLinkedBlock();
				// For unmapped connectors, only a High or Low source is pulled into the UDF; any
				// other source stays linked as it is.
				if (linkedBlock instanceof HighBlock || linkedBlock instanceof LowBlock) {
					udf.add(linkedBlock);
				}
			}
		}

		private void redirectOutputToUDF(OutBlockConnector out, UDFBlock udf, int udfOutIdx) {
			// Unconnected outputs get no deputy, so the UDF output at that index stays null.
			if (out.getLinkedConnectorsCount() > 0) {
				if (udf.getOutConnector(udfOutIdx) == null) {
					DeputyBlock aDeputy = new DeputyBlock(fWiringDiagram);
					aDeputy.setParent(udf);
					udf.add(aDeputy);
					aDeputy.setBinaryAnalogType(out.getSignalType());
					aDeputy.setInputType(false);
					udf.setOutputDeputy(udfOutIdx, aDeputy);
				}
				DeputyBlock aDeputy = udf.getOutputDeputy(udfOutIdx);
				// Every downstream input fed by out is moved to the deputy's output, and out then
				// feeds only the deputy's input.
				Vector inBlockConnectors = out.getNextConnectorsVar();
				int count = inBlockConnectors.size();
				for (int i = 0; i < count; i++) {
					InBlockConnector in = (InBlockConnector) inBlockConnectors.get(0); // Always the first one!
					if (in != null) {
						in.disconnect(out);
						in.connect(aDeputy.getOutConnector(0));
					}
				}
				out.connect(aDeputy.getInConnector(0));
			}
		}

		/**
		 * Reads, in order: three header words, 82 bytes per macro type, 64 type bytes, a byte and
		 * a word per base block, two bytes per special block, a byte and a double word per
		 * instance, then 58-byte top-level name entries.
		 */
		public boolean readToBuffers() {
			Memory memory = fHardware.getMemory("UDF Memory");
			memory.setPosition(0);

			fMacroTypes = memory.nextWord();

			if (fMacroTypes == 0) { // early return
				return false;
			}

			fMacroCount = memory.nextWord();
			fBlockCount = fHardware.getMaxResource(0);
			fSpecialBlockCount = fHardware.getIntProperty("maxPAEncodingCountInUDF");
			fTopLevelUDFs = memory.nextWord();
			// macro types
			fMacroGUIDs = new long[fMacroTypes];
			fMacroIds = new int[fMacroTypes][8];
			fMacroUserDefinedNames = new int[64][8];
			fMacroPasswords = new int[fMacroTypes][10];
			fMacroOutputs = new int[fMacroTypes][8];
			fMacroParams = new int[fMacroTypes][8 * 2];
			fMacroParamNames = new char[fMacroTypes][8 * 4];
			fConnectorCount = new int[fMacroTypes][4];
			for (int i = 0; i < fMacroTypes; i++) {
				// Splitting and recombining keeps only the low 32 bits, unsigned; for example,
				// 0x12345678 then 0x9ABCDEF0 gives 0x9ABCDEF012345678.
				long lowDoubleWord = memory.nextDoubleWord();
				long lowWord = lowDoubleWord & 0x0000FFFFL;
				long highWord = (lowDoubleWord >> 16) & 0x0000FFFFL;
				long combinedLowDoubleWord = (highWord << 16) | lowWord;
				long highDoubleWord = memory.nextDoubleWord();
				fMacroGUIDs[i] = (highDoubleWord << 32) | combinedLowDoubleWord;
				fConnectorCount[i][0] = memory.nextByte();
				fConnectorCount[i][1] = memory.nextByte();
				fConnectorCount[i][2] = memory.nextByte();
				fConnectorCount[i][3] = memory.nextByte();
				for (int j = 0; j < 8; j++) {
					fMacroIds[i][j] = memory.nextByte();
				}
				for (int j = 0; j < 10; j++) {
					fMacroPasswords[i][j] = memory.nextByte();
				}
				for (int j = 0; j < 8; j++) {
					fMacroOutputs[i][j] = memory.nextByte();
				}
				for (int j = 0; j < 16; j++) {
					fMacroParams[i][j] = memory.nextByte();
				}
				for (int j = 0; j < 32; j++) { // jeder Parameter-Name kann bis zu 4 Zeichen enthalten
					fMacroParamNames[i][j] = (char) memory.nextByte();
				}
			}

			// macro types of the UDF instances
			fMacroType = new int[64];
			// Sixty-four entries are always read, whatever the instance count.
			for (int i = 0; i < fMacroType.length; i++) {
				fMacroType[i] = memory.nextByte();
			}

			// blocks
			fBlockToMacro = new int[fBlockCount][2];
			for (int i = 0; i < fBlockCount; i++) {
				fBlockToMacro[i][0] = memory.nextByte();
				fBlockToMacro[i][1] = memory.nextWord();
			}

			// special blocks
			fSpecialBlockToMacro = new int[fSpecialBlockCount][2];
			for (int i = 0; i < fSpecialBlockCount; i++) {
				fSpecialBlockToMacro[i][0] = memory.nextByte();
				fSpecialBlockToMacro[i][1] = memory.nextByte();
			}

			// sub UDFs
			fMacroToMacro = new int[fMacroCount][2];
			for (int i = 0; i < fMacroCount; i++) {
				fMacroToMacro[i][0] = memory.nextByte();
				fMacroToMacro[i][1] = memory.nextDoubleWord();
				// A parent byte of 0xFE marks a top-level instance, recorded by its 1-based number
				// i+1.
				if (fMacroToMacro[i][0] == 0xFE) { // top level UDF
					topUDFNumbers.add(Integer.valueOf(i + 1));
				}
			}

			// top-level UDFs' names
			int startPos = memory.getPosition();
			// Each 58-byte entry begins with the instance id, and its name fills the last eight
			// bytes: entry 0 reads the id at startPos and the name at startPos+50, and entry 1
			// reads the id at startPos+58.
			for (int i = 0; i < fTopLevelUDFs; i++) {
				int instanceID = memory.nextByte();
				memory.setPosition(startPos + (i + 1) * 58 - 8 + 0);// 58 bytes per entry, the name is in the last 8
				for (int j = 0; j < 8; j++) { // jeder Name enthaelt 8 Byte
					fMacroUserDefinedNames[instanceID][j] = memory.nextByte();
				}
			}
			return true;
		}

		/**
		 * Marks an entry invalid, giving both its parent and its type 0xFF, when its parent id is
		 * neither 0xFE nor 0xFF and that parent's type is 0xFF. Passes repeat until nothing
		 * changes, so invalidity spreads through nested chains; each entry changes at most once,
		 * so the loop ends.
		 */
		private void deleteInvalidUDFs() {
			boolean changed;
			do {
				changed = false;
				for (int i = 0; i < fMacroToMacro.length; i++) {
					int parentID = fMacroToMacro[i][0];
					if (parentID != 0xFE && parentID != 0xFF && fMacroType[parentID] == 0xFF) {
						fMacroToMacro[i][0] = 0xFF;
						fMacroType[i] = 0xFF;
						changed = true;
					}
				}
			} while (changed);
		}
	}

}

/*
 * Reads a program uploaded from a controller's memory back into a wiring diagram, adding this
 * hardware generation's decoding to the inherited compiler. compile runs the inherited pass first.
 * It then rebuilds UDF containers from the UDF memory, refills the data log's item list from the
 * datalog profile memory, and reads the network configuration and the per-block network records.
 * Each per-block compile overload reads its fields from fProgramMemory in a fixed order and links
 * inputs through connect. Reference words are decoded with masks: the low ten bits give an address
 * and bit 0x4000 marks negation. A nested handler buffers the UDF memory, prunes UDFs whose parent
 * is invalid, moves blocks into containers and reroutes wires through deputy blocks.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.AnalogFilterParameter;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.AverageValueParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.DataLogParameter;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.IOParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.LogoConstants;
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
import DE.allevel.ad.logo.model.block.INetworkBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.MaxMinBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.StopWatchBlock;
import DE.allevel.ad.logo.model.hardware.Logo4;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.AnchorMemory16;
import DE.allevel.ad.logo.util.AnchorMemoryEnumerator;
import DE.allevel.ad.logo.util.AnchorMemoryEnumeratorV7;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MemoryEnumeration;
import DE.allevel.ad.logo.util.NetworkMemoryV7;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.net.util.NetworkBlockUtil;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.UDFParameterItem;

import com.sun.xml.internal.fastinfoset.stax.events.Util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * Builds on CompilerFromLogo6 and uses its fHardware, fProgramMemory and fWiringDiagram fields,
 * which the inherited compile works with.
 */
public class CompilerFromLogo7 extends CompilerFromLogo6 {
  @Override
  public WiringDiagram compile(Hardware hw) throws ProgramException {
    WiringDiagram wd = super.compile(hw);
    // UDF restoration must follow the inherited pass because it collects blocks already placed in
    // wd. It must also come before the datalog step, whose getOutestBlock check only finds UDF
    // containers once they exist.
    new UDFUploadHandler().handle(wd);
    restoreDatalogBlock(wd);
    readNetworkParameter(hw, wd);
    return wd;
  }

  /**
   * Stores the network configuration and the VM mapping in wd, then decodes the stored record of
   * each network-node block and each S-output block. The memory named "Network Memory" must be a
   * NetworkMemoryV7, or the cast throws ClassCastException.
   */
  protected void readNetworkParameter(Hardware hw, WiringDiagram wd) {
    NetworkMemoryV7 memory = (NetworkMemoryV7) fHardware.getMemory("Network Memory");
    NetworkConfiguration networkInfo = new NetworkConfiguration(fHardware);
    memory.readNetworkConfiguration(networkInfo);
    wd.setNetworkInfo(networkInfo);
    wd.setBlockVMMappingInfo(memory.readBlockVMMappingInfo(wd));
    Enumeration enumeration = wd.getBlocks().elements();
    while (enumeration.hasMoreElements()) {
      Block block = (Block) enumeration.nextElement();
      if (block instanceof NetworkNodeBlock) {
        readNParameter((NetworkNodeBlock) block);
        // Must run after readNParameter, because the transfer it compares is computed from the
        // parameter just filled in.
        restoreNetworkConfigure((NetworkNodeBlock) block);
      }
      if (block instanceof SOutputBlock) {
        readSQParameter((SOutputBlock) block);
        restoreNetworkConfigure((SOutputBlock) block);
      }
    }
  }

  /**
   * Compares every VM transaction of every Ethernet connection with the transfer computed from the
   * block's parameter. A match marks the parameter as remote and not VM, copies the transfer and
   * connection ids, and makes the connection single-direction. The loops do not break, so when
   * several transfers match, the last one decides the ids.
   */
  private void restoreNetworkConfigure(INetworkBlock networkBlock) {
    NetworkConfiguration nc = networkBlock.getNetworkParameter().getBlock().getWiringDiagram().getNetworkInfo();
    for (EthernetConnection conn : nc.getEthernetConnections()) {
      for (EthernetConnection.Transfer trans : conn.getVMTransactions()) {
        if (trans.isEqual(NetworkBlockUtil.caculateTransfer(networkBlock.getNetworkParameter()))) {
          networkBlock.getNetworkParameter().setForRemoteDevice(true);
          networkBlock.getNetworkParameter().setForVM(false);
          networkBlock.getNetworkParameter().setTransferID(trans.id);
          networkBlock.getNetworkParameter().setConnectionId(conn.getID());
          conn.setSingleDirection(true);
        }
      }
    }
  }

  /**
   * Each S-output record has five fields: a double word holding the IP address, then one byte
   * holding the remote block number. The record for block number n starts at the base for its
   * number type plus (n - 1) * 5, so block 3 starts ten positions after the base. The block type
   * is set to 13 for the analog variant and to 7 otherwise.
   */
  protected void readSQParameter(SOutputBlock block) {
    NetworkMemoryV7 memory = (NetworkMemoryV7) ((Logo7) fHardware).getMemory("Network Memory");
    SOutputParameter param = (SOutputParameter) block.getParameter();
    int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber() - 1) * 5;
    memory.setPosition(offset);
    param.setIPAddress(IPV4Utils.getInstance().formatToString(memory.nextDoubleWord()));
    param.setBlockNumber(memory.nextByte());
    int remoteBlockType = (block instanceof SAnalogOutputBlock ? 13 : 7);
    param.setBlockType(remoteBlockType);
    param.setDeviceType(Global.LOGO7SLAVE_TYPE);
    // The slave flag is only ever set here, never cleared, so an empty address leaves it at
    // whatever the parameter already held.
    if (!Util.isEmptyString(param.getIPAddress())){
    	param.setForSlave(true);
    }
  }

  /**
   * Network-node records take six positions each: a number byte, a type byte and a double word,
   * starting at base + (n - 1) * 6. Bit 0x80 of the type byte selects the slave layout. In that
   * layout the low seven bits are the remote block type and the double word is the IP address.
   */
  protected void readNParameter(NetworkNodeBlock block) {
    NetworkMemoryV7 memory = (NetworkMemoryV7) ((Logo7) fHardware).getMemory("Network Memory");
    NetworkNodeParameter param = (NetworkNodeParameter) block.getParameter();
    int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber() - 1) * 6;
    memory.setPosition(offset);
    int number = memory.nextByte();
    int type = memory.nextByte();
    param.setForSlave((type & 0x80) == 0x80);
    if (param.isForSlave()) {
      param.setBlockNumber(number);
      param.setDeviceType(Global.LOGO7SLAVE_TYPE);
      param.setBlockType(type & 0x7f);
      param.setIPAddress(IPV4Utils.getInstance().formatToString(memory.nextDoubleWord()));
    } else {
      // Outside slave mode the type byte packs two fields. The bits above bit 1 form the bit
      // address, and the low two bits become bits 8 and 9 of the VM address, with the number byte
      // as its low eight bits. For example, type 0x0D with number 0x20 gives bit address 3 and VM
      // address 0x120.
      param.setBitAddress(type >> 2);
      param.setVMAddress((type & 0x3) << 8 | number);
      memory.nextDoubleWord();
      // The diagnostic flag is set only when the decoded VM address equals the hardware property
      // VM_ADDR_DIAGNOSTIC. The bit address is then reused as the diagnostic type.
      param.setForDiagnostic(param.getVMAddress() == fHardware.getIntProperty("VM_ADDR_DIAGNOSTIC"));
      param.setDiagnosticType(param.getBitAddress());
    }
  }

  @Override
  public int getOffsetAddress(Memory programOffsetTable, int prgLineNr) {
    return programOffsetTable.getWord((prgLineNr - 10) * 2);
  }

  @Override
  public void compileAnchors(AnchorMemory16 memory) {
    // Hands the two-argument overload a flag that is true only when the first opcode equals 0x300.
    compileAnchors(memory, memory.getFirstOpcode() == 0x300);
  }

  @Override
  protected AnchorMemoryEnumerator getAnchorMemoryEnumerator(AnchorMemory16 memory) {
    return new AnchorMemoryEnumeratorV7(memory);
  }

  @Override
  protected int calculateAnchorNumber(int firstOpcode, int offset, boolean isAnalog) {
    // Anchor numbers are the offset plus one, whatever the opcode or signal kind, so offset 0
    // gives anchor 1.
    return offset + 1;
  }

  @Override
  public void compile(ShiftRegisterBlock block) {
    super.compile(block);
    // After the inherited fields, one extra byte holds a one-based index, which is stored
    // zero-based. A byte of 1 becomes index 0.
    int index = fProgramMemory.nextByte() - 1;
    ((ShiftRegisterParameter) block.getParameter()).setIndex(index, false);
  }

  /**
   * The leading word is skipped, then one input reference is read. The final byte is an exponent:
   * a byte of 5 gives a sample number of 2^5 = 32.
   */
  public void compile(AnalogFilterBlock block) {
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    ((AnalogFilterParameter) block.getParameter()).setSampleNumber((int) Math.pow(2, fProgramMemory.nextByte()));
  }

  public void compile(AverageValueBlock block) {
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    connect(block, 2, fProgramMemory.nextWord());
    AverageValueParameter param = (AverageValueParameter) block.getParameter();
    int samplingTime = fProgramMemory.nextWord();
    // The low three bits become TimeBase's first argument and the remaining bits its second. For
    // example, 0x51 yields 1 and 10.
    param.setSamplingTime(new TimeBase(samplingTime & 0x07, samplingTime >> 3));
    param.getSampleNumber().setCurrentValue(fProgramMemory.nextWord());
  }

  /**
   * Skips the leading word, links three inputs, and then reads one byte that is passed to TimeBase
   * as the output time base.
   */
  public void compile(StopWatchBlock block) {
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    connect(block, 2, fProgramMemory.nextWord());
    ((StopWatchParameter) block.getParameter()).setOutputTimeBase(new TimeBase(fProgramMemory.nextByte()));
  }

  public void compile(MaxMinBlock block) {
    // The leading word is kept here, unlike in the other overloads, because setAnalogOrReference
    // needs it to decode the Mode word.
    int opcode = fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    connect(block, 2, fProgramMemory.nextWord());
    setAnalogOrReference(fProgramMemory.nextSignedWord(), opcode, 0, "Mode", block.getParameter());
    ((MaxMinParameter) block.getParameter()).setResetMaxMin(fProgramMemory.nextByte() == 1);
  }

  /**
   * Longitude and latitude are each stored as seconds, minutes, degrees and a direction byte, in
   * that order. Theodolite receives them in reverse order, with 0 as the first argument for
   * longitude and 1 for latitude.
   */
  public void compile(AstronomicalClockBlock block) {
    fProgramMemory.nextWord();
    AstronomicalClockParameter param = (AstronomicalClockParameter) block.getParameter();
    int longSec = fProgramMemory.nextByte();
    int longMin = fProgramMemory.nextByte();
    int longDec = fProgramMemory.nextByte();
    int dir = fProgramMemory.nextByte();
    param.setLongitude(new AstronomicalClockParameter.Theodolite(0, dir, longDec, longMin, longSec));
    int latiSec = fProgramMemory.nextByte();
    int latiMin = fProgramMemory.nextByte();
    int latiDec = fProgramMemory.nextByte();
    dir = fProgramMemory.nextByte();
    param.setLatitude(new AstronomicalClockParameter.Theodolite(1, dir, latiDec, latiMin, latiSec));
    int timeZone = fProgramMemory.nextByte();
    // Bit 7 of the time-zone byte is the sign and the low seven bits are the magnitude. 0x82 gives
    // -2 and 0x05 gives 5.
    param.setTimeZone((timeZone >> 7 == 1 ? -1 : 1) * Integer.valueOf(timeZone & 0x7f));
  }

  @Override
  public void compile(MathDetectionBlock block) {
    MathDetectionParameter param = (MathDetectionParameter) block.getParameter();
    fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    connect(block, 1, fProgramMemory.nextWord());
    int progkNr = fProgramMemory.nextWord();
    // A block word of 0xFFFF means no referenced block and is stored as -1. Any other value is
    // converted through getBlockNumber.
    if (progkNr != 0xffff) {
      param.setReferencedBlockNumber(getBlockNumber(progkNr));
    } else {
      param.setReferencedBlockNumber(-1);
    }
    param.setAutoResetMode(fProgramMemory.nextByte() != 0);
    // One byte between the auto-reset flag and the error flags is read and discarded, to keep the
    // read position aligned.
    fProgramMemory.nextByte();
    int detectErr = fProgramMemory.nextByte();
    // Bit 0 enables overflow detection and bit 1 enables division-by-zero detection, so a byte of
    // 3 enables both.
    param.setDetectOverflow((detectErr & 0x01) > 0);
    param.setDetectZeroDivision((detectErr & 0x02) > 0);
  }

/**
 * Accepts only references whose low ten bits lie strictly between 0 and 0x3FF, so 0x000 and 0x3FF
 * are both rejected.
 */
@Override
protected boolean isReferenceInLogo(int ref) {
	return (ref & 0x3FF) > 0 && (ref & 0x3FF) < 0x3FF;
}

/**
 * With the negation bit 0x4000 set, both 0 and 0x3FF are rejected in the low ten bits. Without it
 * only 0 is rejected, so 0x03FF counts as a block reference while 0x43FF does not.
 */
@Override
public boolean isReferenceToBlock(int ref) {
   if ((ref & 0x4000) > 0) {
      return (ref & 0x3ff) != 0 && (ref & 0x3ff) != 0x3FF;
   } else {
      return (ref & 0x3ff) != 0;
   }
}

@Override
protected boolean isNegated(int reference) {
	return (reference & 0x4000) > 0;
}

/**
 * Returns null when bit 15 of the reference is set, because shifting by 8 moves bits 14 and 15 to
 * bits 6 and 7 and the 0x80 test checks the higher one. Otherwise the low ten bits serve as the
 * opcode. The first I/O or marker kind whose hardware opcode matches decides the block class, and
 * no match also returns null. The cast requires fHardware to be a Logo4.
 */
protected Block createIOMBlock(int reference) {
	Block block = null;
	int highPart = (reference & 0xC000) >> 8;
	int lowPart = reference & 0x3FF;
	if ((highPart & 0x80) > 0) {
		return block;
	} else {
		int opcode = lowPart;
		int blockNumber = fHardware.calculateBlockNumber(opcode);
		// Comparisons use the low ten bits with 0x1000000 added, so a reference of 0x0005 is
		// matched against 0x1000005.
		opcode |= 0x1000000;
		if (((Logo4) fHardware).getOpcodeCO("Input", blockNumber) == opcode) {
			block = new InputBlock();
		} else if (((Logo4) fHardware).getOpcodeCO("AnalogInput", blockNumber) == opcode) {
			block = new AnalogInputBlock();
		} else if (((Logo4) fHardware).getOpcodeCO("Output", blockNumber) == opcode) {
			block = new OutputBlock();
		} else if (((Logo4) fHardware).getOpcodeCO("AnalogOutput", blockNumber) == opcode) {
			block = new AnalogOutputBlock();
		} else if (((Logo4) fHardware).getOpcodeCO("Marker", blockNumber) == opcode) {
			block = new MarkerBlock();
		} else if (((Logo4) fHardware).getOpcodeCO("AnalogMarker", blockNumber) == opcode) {
			block = new AnalogMarkerBlock();
		}
		if (block != null) {
			block.setNumber(blockNumber);
		}
	}
	return block;
}

/**
 * Must check the same kinds as createIOMBlock. restoreDatalogBlock calls createIOMBlock only after
 * this test passes and then uses the block without a null check.
 */
private boolean isOpcodeOfIOMBlock(int opcode, int blockNr) {
	if (((Logo4) fHardware).getOpcodeCO("Input", blockNr) == opcode) {
		return true;
	} else if (((Logo4) fHardware).getOpcodeCO("AnalogInput", blockNr) == opcode) {
		return true;
	} else if (((Logo4) fHardware).getOpcodeCO("Output", blockNr) == opcode) {
		return true;
	} else if (((Logo4) fHardware).getOpcodeCO("AnalogOutput", blockNr) == opcode) {
		return true;
	} else if (((Logo4) fHardware).getOpcodeCO("Marker", blockNr) == opcode) {
		return true;
	} else if (((Logo4) fHardware).getOpcodeCO("AnalogMarker", blockNr) == opcode) {
		return true;
	}
	return false;
}

/**
 * Decodes the reference exactly as createIOMBlock does and returns false whenever that method
 * would return null.
 */
private boolean isReferenceToIOMBlock(int reference) {
	int highPart = (reference & 0xC000) >> 8;
	int lowPart = reference & 0x3FF;
	if ((highPart & 0x80) > 0) {
		return false;
	} else {
		int opcode = lowPart;
		int blockNumber = fHardware.calculateBlockNumber(opcode);
		opcode |= 0x1000000;
		if (isOpcodeOfIOMBlock(opcode, blockNumber)) {
			return true;
		} else {
			return false;
		}
	}
}

/**
 * Delegates unchanged; RemoteCompilerFromLogo7 overrides it with an empty body.
 */
@Override
protected void connect(Block source, int sourceConnectorNr, int reference) {
	super.connect(source, sourceConnectorNr, reference);
}

/**
 * If several data log blocks exist, the last one enumerated is used, and with none the method
 * returns at once. Each profile record is a block reference word, a parameter index byte and a UDF
 * parameter index byte. The hardware property maximumDatalogRecords gives the record count.
 * Resolved items are appended to the log's existing list, which is not cleared first.
 */
protected void restoreDatalogBlock(WiringDiagram wd) {
	DataLogBlock datalogBlock = null;
	Enumeration blockEnum = fWiringDiagram.getBlocks().elements();
	while (blockEnum.hasMoreElements()) {
		Block block = (Block) blockEnum.nextElement();
		if (block instanceof DataLogBlock) {
			datalogBlock = (DataLogBlock) block;
		}
	}
	if (datalogBlock == null) {
		return;
	}
	DataLogParameter param = (DataLogParameter) datalogBlock.getParameter();
	ParameterItemList paraList = param.getParameterItemList();
	
	Memory memory = fHardware.getMemory("Datalog Profile Memory");
	memory.setPosition(0);
	for (int i = 0; i < wd.getHardware().getIntProperty("maximumDatalogRecords"); i++) {
		int blockReference = memory.nextWord();
		int parameterIndex = memory.nextByte();
		int UDFParameterIndex = memory.nextByte();
		Block block = null;
		ParameterItem paraItem = null;
		// Records whose word fails isReferenceToBlock, such as a word of 0x0000, add nothing.
		if (isReferenceToBlock(blockReference)) {
			if (isReferenceToIOMBlock(blockReference)) {
				block = createIOMBlock(blockReference);
				// I/O and marker references get a new block with its own IOParameter and a single
				// item, instead of an item taken from a block in the diagram.
				BlockParameter blockPara = new IOParameter(block);
				paraItem = new ParameterItem(IOParameter.class, block.getName(), 0, "", "ItemValue", 0, false,
						false, 0, false, (byte) 0, false);
				paraItem.setParameter(blockPara);
			} else {
				block = getTarget(blockReference);
				Block outsideBlock = fWiringDiagram.getOutestBlock(block);
				// When the target sits inside a UDF, the item comes from the outermost UDF's
				// parameters rather than from the block itself.
				if (outsideBlock instanceof UDFBlock) {
					// Only the low seven bits of the UDF index byte select the item, so 0x83
					// selects item 3.
					paraItem = ((UDFBlock) outsideBlock).getParameter().getParameterItems()
							.getParameterItem(UDFParameterIndex & 0x7F);
				} else {
					paraItem = block.getParameter().getParameterItem(parameterIndex);
				}
			}
			if (paraItem != null) {
				paraList.add(paraItem);
			}
		}
	}
}

@Override
protected int getProgLineNrOfNameOffset(MemoryEnumeration offsetElements) {
	int ret = offsetElements.nextWord();
	// A word of 0xFFFF means no program line and is returned as -1.
	if (ret == 0xFFFF) {
		return -1;
	} else {
		return ret;
	}
}

@Override
protected void setReference(ValueOrItemReference value, int memValueWord) {
	if ((memValueWord & 0x2000) > 0) {
		Reference currentValue = new Reference();
		currentValue.setVMDataLength(getLength(memValueWord));
		currentValue.setAddress(memValueWord & 0x3ff);
		((TimeValueProperties) value).setCurrentValue(currentValue);
	} else {
		value.setReference(getReferencedParameterItem(memValueWord & 0x03ff));
	}
}

/**
 * Length codes after masking with 0x1800: 0x1000 gives 4, 0x0800 gives 2 and 0 gives 1. The
 * remaining code, 0x1800, throws IllegalArgumentException.
 */
private int getLength(int memValueWord) {
	int value = memValueWord & 0x1800;
	if (value == 0x1000) {
		return 4;
	} else if (value == 0x0800) {
		return 2;
	} else if (value == 0x0) {
		return 1;
	}
	throw new IllegalArgumentException();
}

/**
 * The returned compiler shares hw and its "Program" memory, which must be a ProgramMemory16.
 * fWiringDiagram is not assigned here.
 */
public CompilerFromLogo7 getRemoteCompiler(Logo hw) {
	RemoteCompilerFromLogo7 ret = new RemoteCompilerFromLogo7();
	ret.fHardware = hw;
	ret.fProgramMemory = (ProgramMemory16) hw.getMemory("Program");
	return ret;
}

/**
 * Callers read each reference word while evaluating the arguments of connect or setReference. With
 * both methods empty, the memory position still advances as usual, but nothing is linked or
 * resolved.
 */
public static class RemoteCompilerFromLogo7 extends CompilerFromLogo7 {
	@Override
	protected void connect(Block source, int sourceConnectorNr, int reference) {
	}

	@Override
	protected void setReference(ValueOrItemReference value, int memValueWord) {
	}
}

/**
 * Holds the UDF memory in buffers that readToBuffers fills and that the other methods read. handle
 * fixes the call order: buffer, prune, rebuild, then re-point references. As an inner class it
 * uses the compiler's fHardware and fWiringDiagram.
 */
private class UDFUploadHandler {
	
	int fMacroTypes;
	int fMacroCount;
	int fBlockCount;
	int fSpecialBlockCount;
	int fTopLevelUDFs;
	
	int[][] fConnectorCount;   //(0 digital input, 1 digital output, 2 analog input, 3 analog output)
	/**
	 * One 64-bit GUID per UDF type, indexed like the other per-type arrays by the values stored in
	 * fMacroType.
	 */
	long[] fMacroGUIDs;
	int[][] fMacroIds;
	/**
	 * Indexed by instance number rather than by type, with 64 rows that each hold 8 or 12
	 * characters depending on the hardware.
	 */
	int[][] fMacroUserDefinedNames;
	int[][] fMacroPasswords;
	int[][] fMacroOutputs;
	int[][] fMacroParams;
	char[][] fMacroParamNames;
	
	/**
	 * A value of 255 marks the instance as invalid; deleteInvalidUDFs spreads that value to nested
	 * instances.
	 */
	int[] fMacroType;             //index is macro number - 1
	/**
	 * Per block index: [0] is the zero-based macro it belongs to, and [1] packs four 4-bit UDF
	 * input slots, one for each of the block's first four input connectors.
	 */
	int[][] fBlockToMacro;
	/**
	 * Per special block: [0] is the zero-based macro, and the low nibble of [1] is the UDF input
	 * slot for connector 0.
	 */
	int[][] fSpecialBlockToMacro;
	/**
	 * Per instance: [0] is the parent byte checked by deleteInvalidUDFs, and [1] is a double word.
	 */
	int[][] fMacroToMacro;
	/**
	 * Holds one-based instance numbers. Being a TreeSet, it makes handle restore them in ascending
	 * order.
	 */
	Set<Integer> topUDFNumbers = new TreeSet<Integer>();
	
	/**
	 * Creates the container with the digital input and output counts of its type and registers the
	 * type's GUID under "1.0.0". Names come from the buffers: the identifier from the type's eight
	 * bytes, the user name from the instance row and the password from the type row. The method
	 * then moves member blocks in, builds the parameter list, and routes outputs through deputies.
	 */
	private UDFBlock restoreUDFBlock(WiringDiagram wd, int macroNr) {
		UDFBlock macro = new UDFBlock(wd, fConnectorCount[fMacroType[macroNr - 1]][0],
				fConnectorCount[fMacroType[macroNr - 1]][1]);
		macro.setNumber(macroNr);
		macro.setSourceLocateFlag(1);
		macro.getGuidManager().addGuid("1.0.0", fMacroGUIDs[fMacroType[macroNr - 1]]);
		int[] intMacroIden = fMacroIds[fMacroType[macroNr - 1]];
		char[] chMacroIden = new char[intMacroIden.length];
		for (int i = 0; i < intMacroIden.length; i++) {
			chMacroIden[i] = (char) intMacroIden[i];
		}
		macro.setIdentifier(String.copyValueOf(chMacroIden).trim());
		
		int[] userDefinedName = fMacroUserDefinedNames[macroNr - 1];
		String strName = getTextFromMessageLine(userDefinedName, 0);
		macro.setUserDefinedName(strName);
		
		int[] intPassword = fMacroPasswords[fMacroType[macroNr - 1]];
		String password = getTextFromMessageLine(intPassword, 0);
		macro.setPassword(password);

		boolean hasAnyBlock = false;
		// Normal block i has block number i + 1. Each nibble of its input word routes one
		// connector: 0x00F1 sends connector 0 to UDF input 1, gives connector 1 the 0xF treatment,
		// and sends connectors 2 and 3 to input 0.
		for (int i = 0; i < fBlockCount; i++) {
			if (fBlockToMacro[i][0] == macroNr - 1) {
				Block block = wd.getExpansionBlockByNumber(0, i + 1);
				if (block != null) {
					if (!hasAnyBlock) {
						hasAnyBlock = true;
					}
					macro.add(block);
					// The block is removed from the top level only after it has joined the UDF, so
					// it stays held by the diagram throughout.
					wd.deleteBlockForUDF(block);
					int input = fBlockToMacro[i][1];
					for (int inIdx = 0; inIdx < 4 && inIdx < block.getInConnectorCount(); inIdx++) {
						int macroInIdx = input >> (inIdx * 4) & 0x0f;
						redirectInputToUDF(block.getInConnector(inIdx), macro, macroInIdx);
					}
				}
			}
		}
		for (int i = 0; i < fSpecialBlockCount; i++) {
			if (fSpecialBlockToMacro[i][0] == macroNr - 1) {
				// Special blocks are found through their PA encoding with 0x1000000 added, and
				// only their input connector 0 is rerouted.
				int paEncoding = UDFConstants.getPAEncoding(i);
				Block block = getBlock(paEncoding | 0x1000000,
						((Logo) wd.getHardware()).calculateBlockNumber(paEncoding));
				if (block != null) {
					if (!hasAnyBlock) {
						hasAnyBlock = true;
					}
                    macro.add(block);
                    wd.deleteBlockForUDF(block);
					int macroInIdx = fSpecialBlockToMacro[i][1] & 0x0f;
					redirectInputToUDF(block.getInConnector(0), macro, macroInIdx);
				}
			}
		}
		// If neither loop moved a block, an error dialog is shown and null is returned, which
		// handle then skips.
		if (!hasAnyBlock) {
			new LogoError(Application.getInstance().getWindow(), "upload.noBlockInUDF", //$NON-NLS-1$
					"The wiring diagram from BM is broken,  no block found in UDF.", JOptionPane.ERROR_MESSAGE).display(); //$NON-NLS-1$
			return null;
		}
		UDFBlockParameter mp = (UDFBlockParameter) macro.getParameter();
		int[] params = fMacroParams[fMacroType[macroNr - 1]];
		// Up to eight (order, index) pairs. A second byte of 0xFF ends the list, and only its low
		// six bits index the block's item, so the pair (2, 0x41) selects item 1 of the block with
		// order 2. Each name takes four characters at i * 4 and stops at the first zero.
		for (int i = 0; i < 8; i++) {
			int off = i * 2;
			if (params[off + 1] == 0xFF) {
				break;
			}
			int order = params[off];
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
			mp.addItem(name.toString(), blk,
					((ParameterItem) blk.getParameter().getParameterItems().get(idx)).getIdentifier());
		}
		macro.setUDFBlockParameter(mp);
		int[] output = fMacroOutputs[fMacroType[macroNr - 1]];
		// Up to four (order, info) pairs, where the pair's position is the UDF output index. An
		// order of 0xFF leaves that output unused. The low nibble of info picks the child's out
		// connector, and a zero high nibble passes true to getBlockByOrder.
		for (int idx = 0; idx < output.length / 2; idx++) {
			int order = output[2 * idx];
			int info = output[2 * idx + 1];
			if (order != 0xFF) {
				Block child = macro.getBlockByOrder(order, (info & 0xF0) == 0);
				redirectOutputToUDF(child.getOutConnector(info & 0xF), macro, idx);
			}
		}
		return macro;
	}
	
	/**
	 * Does nothing when the buffered counts are rejected. A UDF that fails to rebuild is left out,
	 * and the others are still inserted.
	 */
	public void handle(WiringDiagram wd) {
		if (!readToBuffers()) {
			return;
		}
		deleteInvalidUDFs();
		for (int number : topUDFNumbers) {
			UDFBlock topUDF = restoreUDFBlock(wd, number);
			if (topUDF != null) {
				wd.insert(topUDF);
			}
		}
		restoreReferencesToUDF(wd);
	}
	
	/**
	 * Each referring item is matched with at most one UDF parameter. A UDF's source item matches
	 * when its root item has the same parameter number, block number and block number type as the
	 * referred item. The referring value is then pointed at the UDF's own instance item, and the
	 * search for that pair stops.
	 */
	private void restoreReferencesToUDF(WiringDiagram wd) {
		Map<ParameterItem, ParameterItem> FBParaToUdfRerences = wd.getUDFReferences();
		for (ParameterItem referingItem : FBParaToUdfRerences.keySet()) {
			boolean fIsRestoreDone = false;
			ParameterItem referredItem = FBParaToUdfRerences.get(referingItem);
			Enumeration enumeration = wd.getBlocks().elements();
	        while (!fIsRestoreDone && enumeration.hasMoreElements()) {
	            Block block = (Block) enumeration.nextElement();
	            // Only blocks with number type 25 are treated as UDFs; the cast on the next line
	            // depends on that.
	            if (block.getNumberType() != 25)
	               continue;
	            UDFBlock udfBlock = (UDFBlock) block;
	            List<Block> innerBlocks = udfBlock.getBlocks();
	            if (innerBlocks.contains(referredItem.getParameter().getBlock()) 
	            		&& innerBlocks.contains(referingItem.getParameter().getBlock())) {
	            	//Refer to a parameter of a block inside UDF
	            	continue;
	            }
	            BlockParameter param = udfBlock.getParameter();
	            if (param != null) {
					ParameterItemList list = param.getParameterItems().getParameterSourceItems();
					Iterator parameterItems = list.iterator();
					while (parameterItems.hasNext()) {
						ParameterItem parameterItem = (ParameterItem) parameterItems.next();
						ParameterItem sourceItem = ((UDFParameterItem)parameterItem).getRootSourceParameterItem();
						if (referredItem.getParameterNumber() == sourceItem.getParameterNumber()
								&& referredItem.getParameter().getBlock().getNumber() == 
									sourceItem.getParameter().getBlock().getNumber()
								&& referredItem.getParameter().getBlock().getNumberType() == 
									sourceItem.getParameter().getBlock().getNumberType()) {
							ValueOrItemReference valueOrRef = (ValueOrItemReference) referingItem.getValue();
							valueOrRef.setReference(parameterItem.getInstanceForParameter(param));
							referingItem.setValue(valueOrRef);
							fIsRestoreDone = true;
							break;
						}
					}
	            }
			}
		}
	}
    /**
     * For a real slot, the input deputy is created only once per slot and shared by later
     * connectors routed to it. The outside source is relinked to the deputy's input and the inner
     * connector is linked to the deputy's output. Slot 0x0F creates no UDF input; a High or Low
     * block driving the connector is pulled into the UDF instead.
     */
    private void redirectInputToUDF(InBlockConnector in, UDFBlock udf, int udfInIdx) {
		if (udfInIdx != 0x0f) {
			if (udf.getInConnector(udfInIdx) == null) {
				DeputyBlock aDeputy = new DeputyBlock(fWiringDiagram);
				aDeputy.setParent(udf);
				aDeputy.setBinaryAnalogType(in.getSignalType());
				aDeputy.setInputType(true);
				udf.setInputDeputy(udfInIdx, aDeputy);
			}
			DeputyBlock aDeputy = udf.getInputDeputy(udfInIdx);
			OutBlockConnector outside = in.getLinkedConnector();
			if (outside != null) {
				in.disconnect(outside);
				outside.connect(aDeputy.getInConnector(0)); // link
			}
			in.connect(aDeputy.getOutConnector(0));
		} else {
			Block linkedBlock = in.getLinkedBlock();
			if (linkedBlock instanceof HighBlock || linkedBlock instanceof LowBlock) {
				udf.add(linkedBlock);
				fWiringDiagram.deleteBlockForUDF(linkedBlock);
			}
		}
    }
    /**
     * Does nothing for an unconnected output. One output deputy is created per slot. Connectors
     * owned by blocks outside the UDF are moved to the deputy's output, while connectors inside
     * the UDF stay wired to the original output.
     */
    private void redirectOutputToUDF(OutBlockConnector out, UDFBlock udf, int udfOutIdx) {
		if (out.getLinkedConnectorsCount() > 0) {
			if (udf.getOutConnector(udfOutIdx) == null) {
				DeputyBlock aDeputy = new DeputyBlock(fWiringDiagram);
				aDeputy.setParent(udf);
				aDeputy.setBinaryAnalogType(out.getSignalType());
				aDeputy.setInputType(false);
				udf.setOutputDeputy(udfOutIdx, aDeputy);
			}
			DeputyBlock aDeputy = udf.getOutputDeputy(udfOutIdx);
			Vector inBlockConnectors = out.getNextConnectorsVar();
			Vector<InBlockConnector> toDeDelete = new Vector<InBlockConnector>();
			for (int i = 0, count = inBlockConnectors.size(); i < count; i++) {
				InBlockConnector in = (InBlockConnector) inBlockConnectors.get(i);
				if (in != null) {
					Block block = in.getOwner();
					if (!udf.getBlocks().contains(block)) {
						toDeDelete.add(in);
					}
				}
			}
			for (InBlockConnector in : toDeDelete) {
				in.disconnect(out);
				in.connect(aDeputy.getOutConnector(0)); // link
			}
			out.connect(aDeputy.getInConnector(0));
		}
    }
	/**
	 * Returns false when the type count is zero or above the hardware limit, or when either
	 * instance count is negative or above its limit, and the remaining buffers are not read in
	 * those cases. The read order must match the memory layout: each type record, then 64 type
	 * bytes, the block table, the special-block table, the parent table and finally the top-level
	 * name records.
	 */
	public boolean readToBuffers(){
		Memory memory = fHardware.getMemory("UDF Memory");
		memory.setPosition(0);
		//Macro type count
		fMacroTypes = memory.nextWord();
		if (fMacroTypes <= 0 || fMacroTypes > fHardware.getMaxResource(LogoConstants.RES_UDF_TYPE)) {
			return false;
		}
		//Macro count
		fMacroCount = memory.nextWord();
		if (fMacroCount < 0 || fMacroCount > fHardware.getMaxResource(LogoConstants.RES_UDF)) {							
			return false;
		}
		//top level macro count
		fTopLevelUDFs = memory.nextWord();
		if (fTopLevelUDFs < 0 || fTopLevelUDFs > fHardware.getMaxResource(LogoConstants.RES_UDF)) {
			return false;
		}
		//block count
		fBlockCount = fHardware.getMaxResource(LogoConstants.RES_BLOCK_COUNT);
		fSpecialBlockCount = fHardware.getIntProperty("maxPAEncodingCountInUDF");
		/*
		 * allocate the buffers for every structure in UDF memory
		 */
		//Macro type buffer
		fMacroGUIDs = new long[fMacroTypes];
		fMacroIds = new int[fMacroTypes][8]; //up to 8 chars per macro
		int userDefinedNameLen = (fHardware instanceof Logo8) ? 12 : 8;
		fMacroUserDefinedNames = new int[64][userDefinedNameLen]; //up to 12 chars for logo8 and 8 chars for logo7 per top macro
		fMacroPasswords = new int[fMacroTypes][10]; //up to 10 digits per macro
		fMacroOutputs = new int[fMacroTypes][8]; //up to 4 outputs per macro
		fMacroParams = new int[fMacroTypes][16]; //up to 8 parameters per macro
		fMacroParamNames = new char[fMacroTypes][32]; //32 chars per macro
		fConnectorCount = new int[fMacroTypes][4];   //(0 digital input, 1 digital output, 2 analog input, 3 analog output)
		for (int i = 0; i < fMacroTypes; i++) {
			//upload GUID
			long lowDoubleWord = memory.nextDoubleWord();
			// Splitting and rejoining the first double word keeps exactly its low 32 bits, so sign
			// extension cannot reach the upper half. The second double word supplies bits 32-63.
			long lowWord = (lowDoubleWord & 0xFFFF);
			long highWord = (lowDoubleWord >> 16) & 0xFFFF;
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
			for (int j = 0; j < 32; j++) {
				fMacroParamNames[i][j] = (char)memory.nextByte();
			}
		}
		//Macro instance buffer
		fMacroType = new int[64];
		for (int i = 0; i < fMacroType.length; i++) {
			fMacroType[i] = memory.nextByte();				
		}
		//block to macro buffer
		fBlockToMacro = new int[fBlockCount][2];
		for (int i = 0; i < fBlockCount; i++) {
			fBlockToMacro[i][0] = memory.nextByte();
			fBlockToMacro[i][1] = memory.nextWord();				
		}
		//special block to macro buffer
		fSpecialBlockToMacro = new int[fSpecialBlockCount][2];
		for (int i = 0; i < fSpecialBlockCount; i++) {
			fSpecialBlockToMacro[i][0] = memory.nextByte();
			fSpecialBlockToMacro[i][1] = memory.nextByte();
		}
		//macro to macro buffer
		fMacroToMacro = new int[fMacroCount][2];
		for (int i = 0; i < fMacroCount; i++) {
			fMacroToMacro[i][0] = memory.nextByte();
			fMacroToMacro[i][1] = memory.nextDoubleWord();
			if (fMacroToMacro[i][0] == 0xFE) {
				// Instances whose parent byte is 0xFE are collected, one-based, as the numbers
				// handle rebuilds.
				topUDFNumbers.add(i + 1);						
			}					
		}
		//top level macro user name buffer
		int topUDFLen = fHardware instanceof Logo8 ? 62 : 58;
		int startPos = memory.getPosition();
		for (int i = 0; i < fTopLevelUDFs ; i++) {
			int instanceID = memory.nextByte(); //1 byte
			// Records have a fixed length: an instance byte first and the user name in the last
			// bytes. For 58-position records with an 8-character name, record 0's name starts 50
			// positions after startPos, and the read ends exactly at the start of record 1.
			memory.setPosition(startPos + (i + 1)* topUDFLen - userDefinedNameLen);
			for (int j = 0; j < userDefinedNameLen; j++) {
				fMacroUserDefinedNames[instanceID][j] = memory.nextByte();
			}
		}
		return true;
	}
	/**
	 * An entry whose parent is already 254 or 255 is skipped, so each entry changes at most once.
	 * The loop therefore stops after at most one pass per entry plus a final pass with no change.
	 * A chain of any depth under an invalid parent ends up marked.
	 */
	private void deleteInvalidUDFs() {
    	// Repeatedly mark every UDF whose parent UDF is invalid as invalid too.
		boolean changed;
		do {
			changed = false;
			for (int i = 0; i < fMacroToMacro.length; i++) {
				int parentID = fMacroToMacro[i][0];
				if (parentID != 254 && parentID != 255 &&
						fMacroType[parentID] == 255) {
					fMacroToMacro[i][0] = 255;
					fMacroType[i] = 255;
					changed = true;
				}
			}
		} while(changed);
    }
}
}

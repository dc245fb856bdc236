/*
 * Rebuilds network input and output parameters and three program blocks from memory images of a
 * Logo8 device, refining the inherited compiler. The two network readers seek to a 14-byte record
 * in the "Network Memory" area. They decode a leading flag byte and then read a fixed field
 * sequence for the chosen branch, skipping unused fields so that each branch reads the same record
 * length. The three compile methods read one field after another from the shared fProgramMemory
 * cursor, so each call depends on the cursor standing at the block's first word and leaves it past
 * the block.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Float2IntegerParameter;
import DE.allevel.ad.logo.model.Integer2FloatParameter;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.ShiftRegisterParameter;
import DE.allevel.ad.logo.model.block.Float2IntegerBlock;
import DE.allevel.ad.logo.model.block.Integer2FloatBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.NetworkMemoryV8;
import DE.allevel.ad.logo.util.NetworkMemoryV8Update1;
import DE.allevel.ad.net.util.NetworkBlockUtil;

public class CompilerFromLogo8Update1 extends CompilerFromLogo8 {
    @Override
    protected void readNParameter(NetworkNodeBlock block){
	  // The cast needs the area named "Network Memory" to be a NetworkMemoryV8Update1; any other
	  // type throws ClassCastException before anything is read.
	  NetworkMemoryV8Update1 memory = (NetworkMemoryV8Update1) ((Logo8)fHardware).getMemory("Network Memory");
	  NetworkNodeParameter param = (NetworkNodeParameter) block.getParameter();
	  // Block numbers start at 1 and each record is 14 bytes, so block 3 starts 28 bytes after the
	  // base offset for its number type.
	  int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber() - 1) * 14;
	  memory.setPosition(offset);
	  int value = memory.nextByte();
	  // Flag bits: bit 0 VM, bit 1 remote device, bit 2 slave, bit 3 diagnostic; for example 0x0A
	  // sets remote and diagnostic.
	  param.setForVM( (value & 1) == 1);
	  param.setForRemoteDevice( (value & 2) == 2);
	  param.setForSlave( (value & 4) == 4);
	  param.setForDiagnostic((value & 8) == 8);
	  // Remote is tested first, so it wins over the VM bit; a record with neither remote nor VM
	  // set, including a zero flag byte, falls to the diagnostic branch.
	  if (param.isForRemoteDevice()) {
	    param.setDeviceType(memory.nextByte());
	    param.setConnectionId(memory.nextByte());
	    param.setTransferID(memory.nextByte());
	    param.setIPAddress(IPV4Utils.getInstance().formatToString(memory.nextDoubleWord()));
	    int configuredBlockType = memory.nextByte();
	    // The byte arrives unsigned (0 to 255), so 253 and 252 are turned into the negative block
	    // types -3 and -4 (253 - 256 = -3); every other value is kept unchanged.
	    if(configuredBlockType - 256 == -3){
		    param.setBlockType(-3);
	    }else if(configuredBlockType - 256 == -4){
		    param.setBlockType(-4);
	    }else{
		    param.setBlockType(configuredBlockType);
	    }

	    // Layout for -3: VM address word, bit address byte, then an unused DB address word.
	    if(param.getBlockType() == -3){
		    param.setVMAddress(memory.nextWord());
		    // The bit address byte is kept only for value type 0, but it is consumed in every case
		    // so the following fields stay aligned.
		    if(block.getOutConnectorValueType() == 0){
			    param.setBitAddress(memory.nextByte());
		    }else{
			    //skip the bit address value
			    memory.nextByte();
		    }
		    //skip S7_DB address
		    memory.nextWord();
	    }else if(param.getBlockType() == -4){
		    // For -4 the DB address comes before the VM address, the reverse of the S7 branch.
		    param.setDBAddress(memory.nextWord());
		    param.setVMAddress(memory.nextWord());
		    if(block.getOutConnectorValueType() == 0){
			    param.setBitAddress(memory.nextByte());
		    }else{
			    //skip the bit address value
			    memory.nextByte();
		    }
	    }else if(NetworkBlockUtil.isS7ConnectionModel(param.getDeviceType())){
		    //for S7_VM  block
		    param.setVMAddress(memory.nextWord());//VM address
		    if(block.getOutConnectorValueType() == 0){
			    param.setBitAddress(memory.nextByte());
		    }else{
			    //skip the bit address value
			    memory.nextByte();
		    }
		    memory.nextWord(); //DB Address
	    }else if(Global.MODBUS_TYPE == param.getDeviceType()){
		    //for Modbus block
		    param.setModbusAddressType(getModbusAddressType(memory.nextByte()));
		    param.setModbusAddress(memory.nextDoubleWord());
	    }else{
		    //other device types: block number
		    param.setBlockNumber(memory.nextByte());
		    // Pads the record so this branch reads as many bytes as the others.
		    memory.nextDoubleWord();
	    }
    } else if (param.isForVM()) {
	    // The VM word holds a bit offset: 83 gives VM address 10 and bit 3; for other value types
	    // only the byte address is kept.
	    if(block.getOutConnectorValueType() == 0){
		    int val = memory.nextWord();
		    param.setVMAddress(val / 8);
		    param.setBitAddress(val % 8);
	    }else{
		    param.setVMAddress(memory.nextWord() / 8);
	    }
	    // Skips the rest of the record.
	    memory.nextByte();
	    memory.nextWord();
	    memory.nextDoubleWord();
	    memory.nextDoubleWord();
    }else {
	    // The diagnostic type is stored relative to 7872, so a word of 7875 gives type 3.
	    int diagnosticType = memory.nextWord()-7872; 
	    param.setDiagnosticType(diagnosticType);
	    memory.nextByte();
	    memory.nextWord();
	    memory.nextDoubleWord();
	    memory.nextDoubleWord();
    }
  }
  
  @Override
  protected void readSQParameter(SOutputBlock block) {
	  // Unlike readNParameter this casts to NetworkMemoryV8 and has no diagnostic flag, so every
	  // non-remote record takes the VM-style path.
	  NetworkMemoryV8 memory = (NetworkMemoryV8) ((Logo8)fHardware).getMemory("Network Memory");
	  SOutputParameter param = (SOutputParameter) block.getParameter();
	  int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber() - 1) * 14;
	  memory.setPosition(offset);
	  int value = memory.nextByte();
	  param.setForVM( (value & 1) == 1);
	  param.setForRemoteDevice( (value & 2) == 2);
	  param.setForSlave( (value & 4) == 4);
	  if (param.isForRemoteDevice()) {
		param.setDeviceType(memory.nextByte());
		param.setConnectionId(memory.nextByte());
		param.setTransferID(memory.nextByte());
		param.setIPAddress(IPV4Utils.getInstance().formatToString(memory.nextDoubleWord()));
		int configuredBlockType = memory.nextByte();
		if(configuredBlockType - 256 == -3){
			param.setBlockType(-3);
		}else if(configuredBlockType - 256 == -4){
			param.setBlockType(-4);
		}else{
			param.setBlockType(configuredBlockType);
		}

		if(param.getBlockType() == -3){
			param.setVMAddress(memory.nextWord());
			if(block.getOutConnectorValueType() == 0){
				param.setBitAddress(memory.nextByte());
			}else{
				//skip a byte of bit address
				memory.nextByte();
			}
			//skip dB address
			memory.nextWord();
		} else if(param.getBlockType() == -4){
			param.setDBAddress(memory.nextWord());
			param.setVMAddress(memory.nextWord());
			if(block.getOutConnectorValueType() == 0){
				param.setBitAddress(memory.nextByte());
			}else{
				//skip a byte of bit address
				memory.nextByte();
			}
		}else if(NetworkBlockUtil.isS7ConnectionModel(param.getDeviceType())){
			//for S7 block
			param.setVMAddress(memory.nextWord());//VM address
			if(block.getOutConnectorValueType() == 0){
				param.setBitAddress(memory.nextByte());
			}else{
				//skip the bit address value
				memory.nextByte();
			}
			memory.nextWord();//DB address
		} else if(Global.MODBUS_TYPE == param.getDeviceType()){
			//for Modbus block
			param.setModbusAddressType(getModbusAddressType(memory.nextByte()));
			param.setModbusAddress(memory.nextDoubleWord());
		}else{
			//other device types: block number
			param.setBlockNumber(memory.nextByte());
			memory.nextDoubleWord();
		}
	  } else {
		// Reached when the VM bit is set and also when neither bit is set; both are decoded as a
		// bit offset, e.g. 83 gives address 10, bit 3.
		if(block.getOutConnectorValueType() == 0){
			int val = memory.nextWord();
			param.setVMAddress(val / 8);
			param.setBitAddress(val % 8);
		}else{
			param.setVMAddress(memory.nextWord() / 8);
		}
		memory.nextByte();
		memory.nextWord();
		memory.nextDoubleWord();
		memory.nextDoubleWord();
	  }
  }
  
  /**
   * Maps 0 to 3 to the four Modbus area names; any other value gives an empty string.
   */
  protected String getModbusAddressType(int type){
		String addressType = "";
		if(0 == type){
			addressType = "Coil";
		}else if(1 == type){
			addressType = "DI";
		}else if(2 == type){
			addressType = "IR";
		}else if(3 == type){
			addressType = "HR";
		}
		return addressType;
	}

  @Override
  public void compile(ShiftRegisterBlock block) {
	  // The leading word is skipped, and the next four words are connector references for inputs 0
	  // to 3, in that order.
	  fProgramMemory.nextWord(); //            skip index 0
	  connect(block, 0, fProgramMemory.nextWord());
	  connect(block, 1, fProgramMemory.nextWord());
	  connect(block, 2, fProgramMemory.nextWord());
	  connect(block, 3, fProgramMemory.nextWord());
	  int bitMask = fProgramMemory.nextByte(); //          BitSign
	  int bitNr = 0;
	  // Finds the lowest set bit of the mask: 0x08 gives 3; a zero mask runs all eight shifts and
	  // gives 8.
	  for (int i = 0; i < 8; i++) {
		if ( (bitMask & 0x01) != 0) {
		  break;
		}
		bitMask = bitMask >> 1;
		bitNr++;
	  }
	  ( (ShiftRegisterParameter) block.getParameter()).setOutputBit(bitNr);
	  ((ShiftRegisterParameter) block.getParameter()).setIndex(0);
	  // The stored index is one-based: a byte of 1 gives index 0.
	  int index = fProgramMemory.nextByte();
	  ((ShiftRegisterParameter) block.getParameter()).setIndex(index-1, true);
  }
  
  /**
   * Field order: skipped word, address word, resolution as raw float bits, data type byte of which
   * only the low bit is kept, decimal places byte.
   */
  public void compile(Float2IntegerBlock block){
    fProgramMemory.nextWord();
    int address = fProgramMemory.nextWord();
    // The double word is read as IEEE 754 bits, so 0x3F800000 gives 1.0.
    float resolution = Float.intBitsToFloat(fProgramMemory.nextDoubleWord());
    int dataType = fProgramMemory.nextByte() & 0x01;
    int decimalPlaces = fProgramMemory.nextByte();
    Float2IntegerParameter par = block.getParameter();
    par.getAddress().setCurrentValue(address);
    par.getResolution().setCurrentValue(resolution);
    par.setDataType(dataType);
    par.setDecimalPlace(decimalPlaces);
}
  
  public void compile(Integer2FloatBlock block){
    // The opcode is kept because setIntegerOrReference needs it; the resolution precedes the
    // address here, the reverse of the Float2Integer layout.
    int opcode = fProgramMemory.nextWord();
    connect(block, 0, fProgramMemory.nextWord());
    float resolution = Float.intBitsToFloat(fProgramMemory.nextDoubleWord());
    int address = fProgramMemory.nextWord();
    int dataType = fProgramMemory.nextByte() & 0x01;
    int decimalPlaces = fProgramMemory.nextByte();
    // The last double word must be consumed here, after the decimal places byte, for the cursor to
    // end past the block.
    setIntegerOrReference(fProgramMemory.nextDoubleWord(), opcode, 3, "eAx", block.getParameter());
    Integer2FloatParameter par = block.getParameter();
    par.getAddress().setCurrentValue(address);
    par.getResolution().setCurrentValue(resolution);
    par.setDataType(dataType);
    // Bounds the extended input to ±999999999.
    par.getExtendedInput().getIntValueProperties().setMax(999999999);
    par.getExtendedInput().getIntValueProperties().setMin(-999999999);
    par.setDecimalPlace(decimalPlaces);
  }
  
  
}

/*
 * Rebuilds block parameters from a device memory image. Network node and network output blocks
 * each read a 14-byte record from the network memory. Shift register, float-to-integer and
 * integer-to-float blocks are decoded in sequence from program memory. Every read advances a
 * memory cursor, so the order of reads fixes the layout, and unused fields are still read to step
 * past them. In both network readers a flag byte picks the record layout, and in the remote layout
 * the block type and device type pick the fields that follow.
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

/**
 * Overrides the two network parameter readers and the shift register compiler of
 * CompilerFromLogo8, and adds compile overloads for the float and integer conversion blocks.
 */
public class CompilerFromLogo8Update1 extends CompilerFromLogo8 {

	/**
	 * Reads the parameters of a network node block from the network memory.
	 * @param block the network node block to fill
	 */
    @Override
    protected void readNParameter(NetworkNodeBlock block) {
		// The cast fails with ClassCastException if the hardware's "Network Memory" is not a
		// NetworkMemoryV8Update1.
		NetworkMemoryV8Update1 memory = (NetworkMemoryV8Update1)((Logo8)fHardware).getMemory("Network Memory");
		NetworkNodeParameter param = (NetworkNodeParameter)block.getParameter();
    	
    	// Block numbers start at 1 with 14 bytes per record, so block 3 starts 28 bytes after the
    	// base offset for its number type.
    	int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber() - 1) * 14;
    	memory.setPosition(offset);
    	
    	// Bit 0 marks VM, bit 1 remote device, bit 2 slave and bit 3 diagnostic. The remote check
    	// runs first, so a record with both remote and VM bits set is read as remote.
    	int value = memory.nextByte();
		param.setForVM(((value & 0x01) == 0x01));
		param.setForRemoteDevice(((value & 0x02) == 0x02));
		param.setForSlave(((value & 0x04) == 0x04));
        param.setForDiagnostic(((value & 0x08) == 0x08));
		
		if (param.isForRemoteDevice()) {
			param.setDeviceType(memory.nextByte());
			param.setConnectionId(memory.nextByte());
			param.setTransferID(memory.nextByte());
			param.setIPAddress(IPV4Utils.getInstance().formatToString(memory.nextDoubleWord()));
			// block type is stored as an unsigned byte; -3 and -4 are kept negative
			int configuredBlockType = memory.nextByte();
			// The byte reads back as 0..255, so 253 becomes -3 and 252 becomes -4, while any other
			// value is kept as is.
			if((configuredBlockType - 256) == -3)
			{
				param.setBlockType(-3);
			}
			else if((configuredBlockType - 256) == -4)
			{
				param.setBlockType(-4);
			}
			else
			{
				param.setBlockType(configuredBlockType);
			}
			// The header so far is 9 bytes: flag, device type, connection, transfer ID, 4-byte IP
			// and block type. Each branch below reads 5 more, which gives the 14-byte record.
			if (param.getBlockType() == -3) {
				param.setVMAddress(memory.nextWord());
				// A bit address is kept only when the output value type is 0. Otherwise the byte
				// is read and dropped to stay aligned.
				if (block.getOutConnectorValueType() == 0) {
					param.setBitAddress(memory.nextByte());
				} else {
					memory.nextByte();
				}
				memory.nextWord();   // not used
				
			} else if (param.getBlockType() == -4) {
				param.setDBAddress(memory.nextWord());
				param.setVMAddress(memory.nextWord());
				if (block.getOutConnectorValueType() == 0) {
					param.setBitAddress(memory.nextByte());
				} else {
					memory.nextByte();
				}
			} else if(NetworkBlockUtil.isS7ConnectionModel(param.getDeviceType())) {
				param.setVMAddress(memory.nextWord());
				if (block.getOutConnectorValueType() == 0) {
					param.setBitAddress(memory.nextByte());
				} else {
					memory.nextByte();
				}
				memory.nextWord();   // not used
			} else if (Global.MODBUS_TYPE == param.getDeviceType()) {
				param.setModbusAddressType(getModbusAddressType((memory.nextByte())));
				param.setModbusAddress(memory.nextDoubleWord());
			} else {
				param.setBlockNumber(memory.nextByte());
				memory.nextDoubleWord(); 
			}
		

    	} else if (param.isForVM()) {
    		
    		// For bit outputs the word is a bit offset: 83 gives VM address 10 and bit 3.
    		if (block.getOutConnectorValueType() == 0) {
        		int val = memory.nextWord();
    			param.setVMAddress(val/8);
    			param.setBitAddress(val%8);
    		} else {
    			// For non-bit outputs the remainder of the division by 8 is dropped.
    			param.setVMAddress(memory.nextWord()/8);
    		}


    		// These reads consume the remaining 11 bytes, so with the flag byte and the address
    		// word the record totals 14.
    		memory.nextByte();
    		memory.nextWord();
    		memory.nextDoubleWord();
    		memory.nextDoubleWord();
    	} else {
    		// The stored word is reduced by the fixed base 0x1ec0 to give the diagnostic type.
    		param.setDiagnosticType(memory.nextWord()-0x1ec0);
    		memory.nextByte();
    		memory.nextWord();
    		memory.nextDoubleWord();
    		memory.nextDoubleWord();
    	}
	}

    
    /**
	 * Reads the parameters of a network output block from the network memory.
	 * @param block the network output block to fill
	 */
    @Override
    protected void readSQParameter(SOutputBlock block) {
		// This reader takes the memory as NetworkMemoryV8 and reads no diagnostic bit, so any
		// record without the remote bit is read as a VM record.
		NetworkMemoryV8 memory = (NetworkMemoryV8)((Logo8)fHardware).getMemory("Network Memory");
		SOutputParameter param = (SOutputParameter)block.getParameter();
    	
    	int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber() - 1) * 14;
    	memory.setPosition(offset);
    	
    	// The slave flag is stored but never selects a branch in this method.
    	int value = memory.nextByte();
		param.setForVM(((value & 0x01) == 0x01));
		param.setForRemoteDevice(((value & 0x02) == 0x02));
		param.setForSlave(((value & 0x04) == 0x04));
		
		if (param.isForRemoteDevice()) {
			param.setDeviceType(memory.nextByte());
			param.setConnectionId(memory.nextByte());
			param.setTransferID(memory.nextByte());
			param.setIPAddress(IPV4Utils.getInstance().formatToString(memory.nextDoubleWord()));
			// block type is stored as an unsigned byte; -3 and -4 are kept negative
			int configuredBlockType = memory.nextByte();
			if((configuredBlockType - 256) == -3)
			{
				param.setBlockType(-3);
			}
			else if((configuredBlockType - 256) == -4)
			{
				param.setBlockType(-4);
			}
			else
			{
				param.setBlockType(configuredBlockType);
			}
			if (param.getBlockType() == -3) {
				param.setVMAddress(memory.nextWord());
				if (block.getOutConnectorValueType() == 0) {
					param.setBitAddress(memory.nextByte());
				} else {
					memory.nextByte();
				}
				memory.nextWord();   
				
			} else if (param.getBlockType() == -4) {
				param.setDBAddress(memory.nextWord());
				param.setVMAddress(memory.nextWord());
				if (block.getOutConnectorValueType() == 0) {
					param.setBitAddress(memory.nextByte());
				} else {
					memory.nextByte();
				}
			} else if(NetworkBlockUtil.isS7ConnectionModel(param.getDeviceType())) {
				param.setVMAddress(memory.nextWord());
				if (block.getOutConnectorValueType() == 0) {
					param.setBitAddress(memory.nextByte());
				} else {
					memory.nextByte();
				}
				memory.nextWord();   // not used
			} else if (Global.MODBUS_TYPE == param.getDeviceType()) {
				param.setModbusAddressType(getModbusAddressType(memory.nextByte()));
				param.setModbusAddress(memory.nextDoubleWord());
			} else {
				param.setBlockNumber(memory.nextByte());
				memory.nextDoubleWord(); 
			}
		
    	} else {
    		
    		if (block.getOutConnectorValueType() == 0) {
        		int val = memory.nextWord();
    			param.setVMAddress(val/8);
    			param.setBitAddress(val%8);
    		} else {
    			param.setVMAddress(memory.nextWord()/8);
    		}
    		memory.nextByte();
    		memory.nextWord();
    		memory.nextDoubleWord();
    		memory.nextDoubleWord();
    	}    	
	}
    
    
	/**
	 * Maps a Modbus address type code to its name.
	 * @param type the stored address type code
	 * @return the address type name, or an empty string for unknown codes
	 */
    private String getModbusAddressType(int type) {
    	// Codes 0 to 3 map to names, and any other code falls through to the empty string.
    	String addressType = "";
    	if(0 == type)
    		addressType = "Coil";
    	else if(1 == type)
    		addressType = "DI";
    	else if(2 == type)
    		addressType = "IR";
    	else if(3 == type)
    		addressType = "HR";
		return addressType;
    }

    @Override
	public void compile(ShiftRegisterBlock block) {
		// The leading word is skipped. The next four words are connected to inputs 0 to 3 in the
		// order the program memory stores them.
		fProgramMemory.nextWord(); //colConfig
        connect(block, 0, fProgramMemory.nextWord()); // input
        connect(block, 1, fProgramMemory.nextWord()); // reset
        connect(block, 2, fProgramMemory.nextWord()); // parallel
        connect(block, 3, fProgramMemory.nextWord()); // shift
        // The bit number is the position of the lowest set bit in the mask. For example 0x08 is
        // shifted three times and gives 3, and a mask of 0 runs all 8 steps and gives 8.
        int bitMask = fProgramMemory.nextByte();
        int bitNr = 0;
        for (int i=0;i<8;i++) {
        	if ((bitMask & 0x01) != 0) break;
			bitMask >>= 1;
			bitNr++;
		}
        ((ShiftRegisterParameter)block.getParameter()).setOutputBit(bitNr);
        ((ShiftRegisterParameter)block.getParameter()).setIndex(Integer.valueOf(0));
        // The stored index is 1-based, so 1 becomes index 0.
        int index = fProgramMemory.nextByte() - 1;
        ((ShiftRegisterParameter)block.getParameter()).setIndex(index, true);
	}
    
    /**
     * Reads, in order, a skipped word, the address word, the resolution as raw float bits, a data
     * type byte and a decimal places byte.
     */
    public void compile(Float2IntegerBlock block) {
    	fProgramMemory.nextWord(); //nextOffset
        int address = fProgramMemory.nextWord();
        float resolution = Float.intBitsToFloat(fProgramMemory
                .nextDoubleWord());
        // Only the lowest bit is kept, so the data type is always 0 or 1.
        int dataType = fProgramMemory.nextByte() & 1;
        int decimalPlaces = fProgramMemory.nextByte();
        Float2IntegerParameter par = block.getParameter();
        par.getAddress().setCurrentValue(address);
        par.getResolution().setCurrentValue(resolution);
        par.setDataType(dataType);
        par.setDecimalPlace(decimalPlaces);

    }

    public void compile(Integer2FloatBlock block) {
    	// The opcode is kept because setIntegerOrReference needs it to decode the last double word
    	// of this block.
    	int opcode = fProgramMemory.nextWord();
        connect(block, 0, fProgramMemory.nextWord());
        float resolution = Float.intBitsToFloat(fProgramMemory
                .nextDoubleWord());
        int address = fProgramMemory.nextWord();
        int dataType = fProgramMemory.nextByte() & 1;
        int decimalPlaces = fProgramMemory.nextByte();
        // The final double word is decoded last, after the data type and decimal places bytes,
        // since its position in the sequence follows them.
        setIntegerOrReference(fProgramMemory.nextDoubleWord(), opcode, 3,
                "eAx", block.getParameter());

        Integer2FloatParameter par = block.getParameter();
        par.getAddress().setCurrentValue(address);
        par.getResolution().setCurrentValue(resolution);
        par.setDataType(dataType);
        // The extended input is limited to the range -999999999 to 999999999.
        par.getExtendedInput().getIntValueProperties().setMax(999999999);
        par.getExtendedInput().getIntValueProperties().setMin(-999999999);
        par.setDecimalPlace(decimalPlaces);
    }
}

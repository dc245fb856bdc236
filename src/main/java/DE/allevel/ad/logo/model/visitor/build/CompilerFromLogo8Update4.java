/*
 * Adds three things to the inherited compiler: email event mappings, device name and flag data,
 * and two further block types, 8 and 9, in network records. compile(hw) runs the full inherited
 * compile first and only then reads the email area into the finished diagram. readAdditionalInfo
 * extends the inherited step with the device name and the IP and DHCP flag bytes. The network
 * readers keep the inherited 14-byte record layout but treat types 8 and 9 like -3. For VM records
 * they split the address word into a two-bit range and a 14-bit bit offset, and the range picks
 * the block type through getBlockTypeByRange.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.dialog.comp.RangeVEnum;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.EmailEventMappingInfo;
import DE.allevel.ad.logo.util.EmailEventMappingInfo.EmailEventInfo;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.NetworkMemoryV8;
import DE.allevel.ad.logo.util.NetworkMemoryV8Update1;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Vector;

public class CompilerFromLogo8Update4 extends CompilerFromLogo8Update3 {

	public CompilerFromLogo8Update4() {	}

	@Override
	public WiringDiagram compile(Hardware hw) throws ProgramException {
		WiringDiagram wd = super.compile(hw);
		readEMailInfo(wd);
		return wd;
	}

	@Override
	protected void readAdditionalInfo(WiringDiagram wd) {
		// Inherited additional info is read before the device name and flag areas.
		super.readAdditionalInfo(wd);
		readDeviceName(wd);
		readIPConfigFlag(wd);
		readDHCPFlag(wd);
	}

	protected void readDeviceName(WiringDiagram wd) {
		Memory memory = fHardware.getMemory("Device Name Memory");
		DrawingProperties drawingProp = wd.getDrawingProperties();
		// The whole area is taken as the name; each value is narrowed to its low 8 bits.
		int nameBuffer[] = memory.asArray();
		byte[] byteStr = null;
		byteStr = new byte[nameBuffer.length];
		for (int i = 0; i < nameBuffer.length; i++) {
			byteStr[i] = (byte) nameBuffer[i];
		}
		try {
			// trim removes padding at either end, including NUL bytes, since it drops every
			// character at or below U+0020; on an encoding error the trace is printed and the name
			// is left as it was.
			String deviceName = new String(byteStr, "UTF8");
			drawingProp.setDeviceName(deviceName.trim());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	protected void readIPConfigFlag(WiringDiagram wd) {
		Memory memory = fHardware.getMemory("IP Flag Memory");
		DrawingProperties drawingProp = wd.getDrawingProperties();
		// Rewinds so the flag is the first byte of its area whatever was read before.
		memory.setPosition(0);
		int ipFlag = memory.nextByte();
	}

	protected void readDHCPFlag(WiringDiagram wd) {
		Memory memory = fHardware.getMemory("DHCP Enable Memory");
		DrawingProperties drawingProp = wd.getDrawingProperties();
		memory.setPosition(0);
		int dhcpEnableFlag = memory.nextByte();
	}

	protected void readEMailInfo(WiringDiagram wd) {
		Memory memory = fHardware.getMemory("Email Memory");
		EmailEventMappingInfo emailEventMappingInfo = wd.getEmailEventMapping();
		Vector<EmailEventInfo> emailEventInfo = emailEventMappingInfo.getMappingInfo();
		memory.setPosition(0);

		//Read Email Mappings
		int emailCount = 16;
		// The area starts with 16 mapping words; a zero word marks an empty slot and adds no
		// entry. The low byte is the trigger id and the high byte a receiver group mask.
		for (int i = 0; i < emailCount; i++) {
			int triggerInfo = memory.nextWord();
			if (triggerInfo != 0) {
				EmailEventInfo info = new EmailEventInfo();
				Vector<Integer> groups = new Vector<Integer>();
				info.triggerId = (triggerInfo & 0xff);
				int group = (triggerInfo >> 8) & 0xff;
				// The mask is listed from bit 7 down to bit 0, so 0x05 gives [0,0,0,0,0,1,0,1].
				for (int j = 7; j >= 0 ; j--) {
					groups.add((group >> j) & 1);
				}
				info.setReceiverGroup(groups);
				emailEventInfo.add(info);
			}
		}

		//Read Email Contents
		for (int i = 0; i < emailEventInfo.size(); i++) {
			// Content blocks of 1024 bytes follow the mapping words back to back, one per entry in
			// the vector, matched by position; this covers every entry the vector holds, not only
			// those just added.
			EmailEventInfo info = emailEventInfo.get(i);
			byte[] emailBytes = new byte[1024];
			for (int j = 0; j < emailBytes.length; j++) {
				emailBytes[j] = (byte) memory.nextByte();
			}

			try {
				// copyOfRange excludes its end index, so the subject comes from bytes 0 to 126 and
				// the content from bytes 128 to 638; the rest of the block is read but not used.
				info.emailSubject = new String(Arrays.copyOfRange(emailBytes, 0, 127), "UTF-8").trim();
				info.emailContent = new String(Arrays.copyOfRange(emailBytes, 128, 639), "UTF-8").trim();
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void readNParameter(NetworkNodeBlock block){
		  NetworkMemoryV8Update1 memory = (NetworkMemoryV8Update1) ((Logo8)fHardware).getMemory("Network Memory");
		  NetworkNodeParameter param = (NetworkNodeParameter) block.getParameter();
		  int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber() - 1) * 14;
		  memory.setPosition(offset);
		  int value = memory.nextByte();
		  param.setForVM( (value & 1) == 1);
		  param.setForRemoteDevice( (value & 2) == 2);
		  param.setForSlave( (value & 4) == 4);
		  param.setForDiagnostic((value & 8) == 8);
		  if (param.isForRemoteDevice()) {
		    param.setDeviceType(memory.nextByte());
		    param.setConnectionId(memory.nextByte());
		    param.setTransferID(memory.nextByte());
		    param.setIPAddress(IPV4Utils.getInstance().formatToString(memory.nextDoubleWord()));
		    int configuredBlockType = memory.nextByte();
		    // Unsigned bytes 253 and 252 become -3 and -4; 8, 9 and all other values are kept as
		    // read.
		    if(configuredBlockType - 256 == -3){
			    param.setBlockType(-3);
		    }else if(configuredBlockType - 256 == -4){
			    param.setBlockType(-4);
		    }else if(configuredBlockType == 8){
			    param.setBlockType(8);
		    }else if(configuredBlockType == 9){
			    param.setBlockType(9);
		    }else{
			    param.setBlockType(configuredBlockType);
		    }

		    // Types 8 and 9 share the -3 layout: VM address word, bit address byte, unused DB
		    // word.
		    if(param.getBlockType() == -3 || param.getBlockType() == 8 || param.getBlockType() == 9){
			    param.setVMAddress(memory.nextWord());
			    if(block.getOutConnectorValueType() == 0){
				    param.setBitAddress(memory.nextByte());
			    }else{
				    //skip the bit address value
				    memory.nextByte();
			    }
			    //skip S7_DB address
			    memory.nextWord();
		    }else if(param.getBlockType() == -4){
			    // For -4 the DB address precedes the VM address.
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
			    param.setVMAddress(memory.nextWord());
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
			    // Pads the record to full length.
			    memory.nextDoubleWord();
		    }
	} else if (param.isForVM()) {
		    // The range is taken before masking: 0x8053 gives range 2, and offset 0x53 = 83 gives
		    // VM address 10, bit 3.
		    int val = memory.nextWord();

		  // upper two bits hold the range, the rest is the bit offset
		  int blockType = val >> 14;
		  param.setBlockType(getBlockTypeByRange(blockType));
		    
		  val = val & 0x3FFF;
		    	
		    if(block.getOutConnectorValueType() == 0){
			    param.setVMAddress(val  / 8);
			    param.setBitAddress(val % 8);
		    }else{
			    param.setVMAddress(val  / 8);
		    }
		    // Skips the remaining fields of the record.
		    memory.nextByte();
		    memory.nextWord();
		    memory.nextDoubleWord();
		    memory.nextDoubleWord();
	   }
	    else {
		    // Stored relative to 7872, so 7880 gives diagnostic type 8.
		    int diagnosticType = memory.nextWord() - 7872 ; 
		    param.setDiagnosticType(diagnosticType);
		    memory.nextByte();
		    memory.nextWord();
		    memory.nextDoubleWord();
		    memory.nextDoubleWord();
	    }

	  }

	@Override
	protected void readSQParameter(SOutputBlock block) {
		// Same layout as readNParameter minus the diagnostic flag; every non-remote record is
		// decoded as range plus bit offset.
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
			// 253 and 252 map to -3 and -4; everything else, 8 and 9 included, is kept.
			if(configuredBlockType - 256 == -3){
				param.setBlockType(-3);
			}else if(configuredBlockType - 256 == -4){
				param.setBlockType(-4);
			}else if(configuredBlockType == 8){
				param.setBlockType(8);
			}else if(configuredBlockType == 9){
				param.setBlockType(9);
			}else{
				param.setBlockType(configuredBlockType);
			}

			// Types 8 and 9 are read with the same field order as -3.
			if(param.getBlockType() == -3 || param.getBlockType() == 8 || param.getBlockType() == 9){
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
				// DB address first, then VM address and bit byte.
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
				// Skips a double word so the record length matches the other branches.
				memory.nextDoubleWord();
			}
	} else {
			int val = memory.nextWord();
			// The top two bits of the word give the range and the low 14 bits give the bit offset.
			int blockType = val >> 14;
			param.setBlockType(getBlockTypeByRange(blockType));
			val = val & 0x3FFF;
			if(block.getOutConnectorValueType() == 0){
				param.setVMAddress(val / 8);
				param.setBitAddress(val % 8);
			}else{
				param.setVMAddress(val / 8);
			}
			memory.nextByte();
			memory.nextWord();
			memory.nextDoubleWord();
			memory.nextDoubleWord();
	  }
	  }
	  
	  /**
	   * A range equal to the Vx id gives 8 and one equal to the Vr id gives 9; any other range
	   * gives -3.
	   */
	  private int getBlockTypeByRange(int blockType){
		  int value = -3;
		  if (blockType == RangeVEnum.Vx.getRangeID()){
			  value = 8;
		  }else if (blockType == RangeVEnum.Vr.getRangeID()){
			  value = 9;
		  }
		  return value;
	  }
}

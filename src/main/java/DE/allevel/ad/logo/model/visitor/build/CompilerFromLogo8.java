/*
 * Builds a wiring diagram from the memory image of a LOGO! 8 device by extending the LOGO! 7
 * compiler. It runs the inherited compile pass, then reads several separate named memories (start
 * screen, AQ table, AI mode, AQ type, program name, security header) into the diagram's drawing
 * properties. The block overrides read fixed-length records one after another from the shared
 * fProgramMemory cursor, so each one must consume exactly its record's bytes or the next block is
 * misread. Network parameters come from the IP setting memory and the network memory. For each N
 * block and S output block, the reader seeks to that block's 14-byte record in the network memory.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AnalogDeltaTriggerParameter;
import DE.allevel.ad.logo.model.AstronomicalClockParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AstronomicalClockBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.NetworkMemoryV8;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;

/**
 * The compiler for generation wiring diagram from LOGO! 8 hardware memory.
 */
public class CompilerFromLogo8 extends CompilerFromLogo7{
	
	/**
	 * @see CompilerFromLogo7#compile(Hardware)
	 */
	@Override
	public WiringDiagram compile(Hardware hw) throws ProgramException{
		// Set before super.compile so the six-line message layout is already in place while that
		// pass runs.
		MESSAGE_LINES = 6;
		WiringDiagram wd = super.compile(hw);
		
		// Runs after super.compile because it fills the diagram that call returns.
		readAdditionalInfo(wd);

		return wd;
	}

	protected void readAdditionalInfo(WiringDiagram wd) {
		// Each reader except readPassword fetches its own named memory and rewinds it to position
		// 0, so none depends on where another left a cursor.
		readStartScreen(wd);
		readAQTable(wd);
		readAIMode(wd);
		readAQType(wd);
		readProgramName(wd);
		readPassword(wd);			
	}

	protected void readStartScreen(WiringDiagram wd) {
		// start screen memory
		Memory memory = fHardware.getMemory("Start Screen Memory");
		
		DrawingProperties drawingProp = wd.getDrawingProperties();
		// start screen
		memory.setPosition(0);
		drawingProp.setStartScreenSetting(memory.nextByte());
	}
	
	protected void readAQTable(WiringDiagram wd) {
		// AQ Table
		Memory memory = fHardware.getMemory("AQ Table Memory");
		memory.setPosition(0);
		DrawingProperties drawingProp = wd.getDrawingProperties();
		
		// Only a stored value of exactly 1 means true; any other byte gives false.
		drawingProp.setAnalogOutputLastValueStatus(memory.nextByte() == 1);
		
		int maxAQnum = fHardware.getMaxResources()[LogoConstants.RES_ANALOG_OUT];
		// LSB,MSB
		for(int i=0;i < maxAQnum;i++){
			// Java evaluates arguments left to right, so the first byte is the low one; bytes 0xE8
			// then 0x03 give 1000, stored as 10.0.
			drawingProp.setAnalogOutputFixedValue("AQ" + ( i+1) , Util.makeWord(memory.nextByte(), memory.nextByte())/ 100d);
		}

	}	
	
	protected void readAIMode(WiringDiagram wd) {
		//AI Mode
		Memory memory = fHardware.getMemory("AI Mode Memory");
		memory.setPosition(0);
		// Only the low two bits are kept, so the stored position is always 0 to 3.
		wd.getDrawingProperties().setAIPosition((memory.nextByte() & 0x03));
	}		
	
	protected void readAQType(WiringDiagram wd) {
		// AQ Type
		Memory memory = fHardware.getMemory("AQ Type Memory");
		memory.setPosition(0);
		DrawingProperties drawingProp = wd.getDrawingProperties();
		
		int maxAQnum = fHardware.getMaxResources()[LogoConstants.RES_ANALOG_OUT];
		// one bit per AQ
		int aqType = memory.nextByte();
		for(int i=0;i < maxAQnum;i++){
			// Extracts bit i of the single type byte; for aqType 0b10 and i = 1, (2 & 2) >> 1
			// gives 1. Only one byte is read, so it holds at most eight AQ bits.
			drawingProp.setAQType("AQ" + ( i+1) , (aqType & (int)Math.pow(2, i)) >> i);
		}
	}	
	
	protected void readProgramName(WiringDiagram wd) {
		//ProgramName
		Memory memory = fHardware.getMemory("Program Name Memory");
		memory.setPosition(0);
		DrawingProperties drawingProp = wd.getDrawingProperties();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(16);
		int nextByte = 0;
		// The name is a fixed 16-byte field, and zero bytes are dropped wherever they occur, not
		// only at the end. toString decodes with the platform default charset.
		for(int i=0;i < 16;i++){
			nextByte = memory.nextByte();
			if(nextByte != 0){  // zero bytes are skipped
				buffer.write(nextByte);
			}
		}		
		drawingProp.setProgramName(  buffer.toString() );
	}		
	
	protected void readPassword(WiringDiagram wd) {
		// Both casts require the hardware to be a Logo8. A null or empty password leaves the
		// diagram's existing password untouched.
		byte[] securityBytes = ((Logo8)fHardware).parseSecurityHeader();
		
		String password = ((Logo8)fHardware).getPassword(securityBytes);
		if(password != null && !password.equals("")){
			wd.getDrawingProperties().setPassword(password);			
		}
	}		
	
	
	/**
	 * Reads longitude (seconds, minutes, degrees, direction), latitude
	 * (seconds, minutes, degrees, direction), time zone, sunrise/sunset
	 * offsets, location and the user defined location name.
	 */
	@Override
	public void compile(AstronomicalClockBlock block) {
		// The leading word of the block record is skipped.
		fProgramMemory.nextWord();
		
		AstronomicalClockParameter param = (AstronomicalClockParameter)block.getParameter();
		
		int longSec = fProgramMemory.nextByte();
		int longMin = fProgramMemory.nextByte();
		int longDec = fProgramMemory.nextByte();
		int dir = fProgramMemory.nextByte();
		// The first Theodolite argument is 0 for longitude and 1 for latitude; direction and the
		// degree, minute and second bytes follow in the stored order.
		param.setLongitude(new AstronomicalClockParameter.Theodolite(0, dir, longDec, longMin, longSec));
		
		int latiSec = fProgramMemory.nextByte();
		int latiMin = fProgramMemory.nextByte();
		int latiDec = fProgramMemory.nextByte();
		dir = fProgramMemory.nextByte();
		param.setLatitude(new AstronomicalClockParameter.Theodolite(1, dir, latiDec, latiMin, latiSec));
		//time zone, Bit7: sign; Bit0-6: value
		int timeZone = fProgramMemory.nextByte();
		// Sign and magnitude: 0x85 gives -5 and 0x05 gives +5.
		param.setTimeZone(((timeZone >> 7 ) == 1 ? -1 : 1) * Integer.valueOf(timeZone & 0x7F));
		//dawn/dusk offset
		param.getSunriseOffset().setCurrentValue((byte)fProgramMemory.nextByte());
		param.getSunsetOffset().setCurrentValue((byte)fProgramMemory.nextByte());
		//location
		param.setLocation(fProgramMemory.nextByte());
		//location name
		int[] userDefinedLocationName = new int[16];
		// The 16-byte location name field is read byte by byte into the local array.
		for (int i = 0; i < 16; i++) {
			userDefinedLocationName[i] = fProgramMemory.nextByte();
		}
		
		// These trailing reads move the cursor to the end of the record so the next block starts
		// at the right position.
		fProgramMemory.nextByte();
		fProgramMemory.nextByte();
		fProgramMemory.nextWord();
		fProgramMemory.nextWord();
		fProgramMemory.nextByte();
		fProgramMemory.nextByte();
		fProgramMemory.nextWord();
		
	}
	
	/**
	 * <p>0-1 unknown
	 * <p>2-3 connector 1
	 * <p>4 selected priority (bit0-6) message receipt(7)
	 * <p>5 message number
	 * <p>6 unknown
	 * <p>7 Bit7: new style flag
	 * <p>8 unknown
	 */
	@Override
	public void compile(MessageBlock block){
		MessageParameter param = (MessageParameter)block.getParameter();
		fProgramMemory.nextWord();
		// Input connector 0 is wired to the block referenced by this word.
		connect(block, 0, fProgramMemory.nextWord());
		
		short value = (short)fProgramMemory.nextByte();
		// The low seven bits hold the priority and bit 7 holds the receipt flag; 0x83 gives
		// priority 3 with receipt on.
		param.setPriority(new Integer((value & 0x7F))); //priority
		param.setReceipt((value & 0x80) > 0); //receipt
		
		int msgNumber = fProgramMemory.nextByte(); //message number
		param.setMsgNumber(msgNumber);
		
		fProgramMemory.nextByte(); //unknown
		
		value = (short)fProgramMemory.nextByte();
		
		boolean isNewStyle = (value & 0x80) == 0x80;
		// always handled as new style
		isNewStyle = true;
		
		fProgramMemory.nextByte(); //unknown
		
		// message general setting
		putMessageGlobalSetting(param);
		//message text
		putMessageText(param);
		
		if(! isNewStyle){
			block.getWiringDiagram().getMessageGlobalInfo().setFUseNewFeature(false);
			param.syncRTFToPlainStyle();
		}
	}
	
	@Override
	public void putMessageGlobalSetting(MessageParameter param) {
		MessageGlobalInfo msgGlobalInfo = fWiringDiagram.getMessageGlobalInfo();
		MessageMemoryRTF msgMemory = getMessageMemoryRTF();
		
		// fGlobalSettingFinished makes this copy happen once per diagram. The first message block
		// fills the global info and later blocks skip this step.
		if(!msgGlobalInfo.fGlobalSettingFinished){
			msgGlobalInfo.setSelectedCharSets(msgMemory.getCharacterSets()[0],0);
			msgGlobalInfo.setSelectedCharSets(msgMemory.getCharacterSets()[1],1);
			msgGlobalInfo.setCurCharSet(msgMemory.getCharacterSetCur());
			
			msgGlobalInfo.setTickerInterval(msgMemory.getTickerInterval());
			msgGlobalInfo.setAnalogRefreshInterval(msgMemory.getAnalogRefreshInterval());
			
			//text lines setting
			param.getMessageGlobalInfo().setLineSetting(6);
			
			msgGlobalInfo.fGlobalSettingFinished = true;
		}
	}

	/**
	 * @see CompilerFromLogo7#readMsgDestInfo(MessageParameter.MessageText, int)
	 */
	@Override
	protected void readMsgDestInfo(MessageParameter.MessageText msgText,int msgInfo){
		// Bit 7 selects web server display, bits 2 to 6 the destination and bits 0 to 1 the ticker
		// type; 0x86 gives web on, destination 1, ticker 2.
		msgText.setShowOnWebServer(((msgInfo & 0x80) >> 7) == 1);
		msgText.setShowDest((msgInfo & 0x7C) >> 2);
		msgText.setTickerType(msgInfo & 0x03);		
	}
	

    @Override
    protected void readNetworkParameter(Hardware hw, WiringDiagram wd) {
       
        NetworkConfiguration networkInfo = new NetworkConfiguration(fHardware);
        
        Memory ipMemory = fHardware.getMemory("IP Setting Memory");
        ipMemory.setPosition(0);
        // Layout: a 4-byte address, one skipped byte, the mask, one skipped byte, then the
        // gateway.
        int ip = ipMemory.nextDoubleWord();
        ipMemory.nextByte();
        int mask = ipMemory.nextDoubleWord();
        ipMemory.nextByte();
        int gate = ipMemory.nextDoubleWord();
        networkInfo.setIPAddress(IPV4Utils.getInstance().formatToString(ip));
        networkInfo.setSubnetMask(IPV4Utils.getInstance().formatToString(mask));
        networkInfo.setGateWay(IPV4Utils.getInstance().formatToString(gate));
      

        NetworkMemoryV8 memory = (NetworkMemoryV8) fHardware.getMemory("Network Memory");
        // The network memory fills the rest of the configuration. The mapping read below takes the
        // diagram as an argument.
        memory.readNetworkConfiguration(networkInfo);
        wd.setNetworkInfo(networkInfo);
        wd.setBlockVMMappingInfo(memory.readBlockVMMappingInfo(wd));  
        // Only N blocks and S output blocks have network records to read; all other blocks are
        // passed over.
        Enumeration enumeration = wd.getBlocks().elements();	
        while(enumeration.hasMoreElements()){
            Block block = (Block)enumeration.nextElement();
            if(block instanceof NetworkNodeBlock){
                readNParameter( (NetworkNodeBlock) block);
            }
            if(block instanceof SOutputBlock){
                readSQParameter((SOutputBlock)block);
            }
        }
    }
	
    /**
     * connect is a no-op here, so block records are parsed but no connections are made.
     */
    public static class RemoteCompilerFromLogo8 extends CompilerFromLogo8{
		@Override
		protected void connect(Block source,int sourceConnectorNr, int reference)  {
			//do nothing
		}
	}
	
	@Override
	public CompilerFromLogo7 getRemoteCompiler(Logo hw){
		// After init, the hardware and program memory are set explicitly. A Program memory that is
		// not a ProgramMemory16 throws ClassCastException.
		RemoteCompilerFromLogo8 ret = new RemoteCompilerFromLogo8();
		ret.init(hw);
		ret.fHardware = hw;
		ret.fProgramMemory = (ProgramMemory16)(hw.getMemory("Program"));
		return ret;
	}
	
	@Override
	protected void readNParameter(NetworkNodeBlock block){
		NetworkMemoryV8 memory = (NetworkMemoryV8) ((Logo8)fHardware).getMemory("Network Memory");
		NetworkNodeParameter param = (NetworkNodeParameter)block.getParameter();
		

		// Records are 14 bytes each and block numbers start at 1, so block 3 starts 28 bytes past
		// its type's base offset.
		int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber() -1) * 14;
		
		memory.setPosition(offset);
		
		// Bits 0 to 3 of the first byte are the VM, remote device, slave and diagnostic flags.
		int value = memory.nextByte();
		param.setForVM((value & 0x01 )==  0x01);
		param.setForRemoteDevice((value &  0x02 ) == 0x02);
		param.setForSlave( (value &  0x04 ) == 0x04);
		param.setForDiagnostic( (value &  0x08 ) == 0x08);
		
		if (param.isForRemoteDevice()) {
			param.setDeviceType(memory.nextByte());			
			param.setConnectionId(memory.nextByte());			
			param.setTransferID(memory.nextByte());			
			
			param.setIPAddress(IPV4Utils.getInstance().formatToString(memory.nextDoubleWord()));			

			// nextByte returns the value unsigned, so 253 maps to -3 and 252 maps to -4; any other
			// value is stored as read.
			int configuredBlockType = memory.nextByte();
			// block types -3 and -4 are stored as unsigned bytes
			if (configuredBlockType - 256
					== -3) {
			    param.setBlockType(-3);					
			} else if (configuredBlockType - 256
					== -4) {
				param.setBlockType(-4);							    
			} else {
			    param.setBlockType(configuredBlockType);
			    }
			// try with configured block type
			if (param.getBlockType() == -3) {
				param.setVMAddress(memory.nextWord());								
				// A bit address is kept only when the out connector value type is 0; otherwise the
				// byte is still read so the layout stays aligned.
				if(block.getOutConnectorValueType() == 0){
					param.setBitAddress(memory.nextByte());
				}  else {
					memory.nextByte();
				}  
				memory.nextWord();
			} else if (param.getBlockType() == -4) {
				param.setDBAddress(memory.nextWord());				
				param.setVMAddress(memory.nextWord());				
				if(block.getOutConnectorValueType() == 0){
					param.setBitAddress(memory.nextByte());
				}  else {
					memory.nextByte();
				}									
			} else if(NetworkBlockUtil.isS7ConnectionModel(param.getDeviceType())){
			    param.setVMAddress(memory.nextWord());				
			    if(block.getOutConnectorValueType() == 0){
					param.setBitAddress(memory.nextByte());
				}  else {
					memory.nextByte();
				}             
			    memory.nextWord();
			}      			
			else {
				param.setBlockNumber(memory.nextByte());				
				memory.nextDoubleWord();
			}
		} else if (param.isForVM()) {
		    // The VM branch stores a bit offset; 83 gives VM address 10 and bit 3.
		    if(block.getOutConnectorValueType() == 0){
				int val = memory.nextWord();				
				param.setVMAddress(val / 8);	
				param.setBitAddress(val % 8);
			}  else {
				param.setVMAddress(memory.nextWord() / 8);
			}    
			 memory.nextByte();
			memory.nextWord();			
			memory.nextDoubleWord();
			memory.nextDoubleWord();			
		} else {
			// The stored word minus 7872 is the diagnostic type, so 7875 gives 3. This branch runs
			// when neither the remote nor the VM flag is set.
			int diagnosticType = memory.nextWord() - 7872;
			param.setDiagnosticType(diagnosticType);				
			 memory.nextByte();			
			memory.nextWord();			
			memory.nextDoubleWord();			
			memory.nextDoubleWord();	
		}
		
	}
	
	@Override
	protected void readSQParameter(SOutputBlock block){
		NetworkMemoryV8 memory = (NetworkMemoryV8) ((Logo8)fHardware).getMemory("Network Memory");
		SOutputParameter param = (SOutputParameter)block.getParameter();

		// Uses the same 14-byte record stride and 1-based numbering as readNParameter.
		int offset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber() -1) * 14;
		
		memory.setPosition(offset);
		
		// Only the VM, remote and slave flags are decoded here.
		int value = memory.nextByte();
		param.setForVM((value & 0x01 )==  0x01);
		param.setForRemoteDevice((value &  0x02 ) == 0x02);
		param.setForSlave( (value &  0x04 ) == 0x04);
		
		
		if (param.isForRemoteDevice()) {
			param.setDeviceType(memory.nextByte());			
			param.setConnectionId(memory.nextByte());			
			param.setTransferID(memory.nextByte());			
			param.setIPAddress(IPV4Utils.getInstance().formatToString(memory.nextDoubleWord()));			
			
			// Unsigned values 253 and 252 are mapped to -3 and -4, as for N blocks.
			int configuredBlockType = memory.nextByte();
			// block types -3 and -4 are stored as unsigned bytes
			if (configuredBlockType - 256
					== -3) {
			    param.setBlockType(-3);					
			} else if (configuredBlockType - 256
					== -4) {
				param.setBlockType(-4);							    
			} else {
			    param.setBlockType(configuredBlockType);
			    }
			
			// Each branch reads the same field sequence as the matching branch in readNParameter.
			if (param.getBlockType() == -3) {
				param.setVMAddress(memory.nextWord());								
				if(block.getOutConnectorValueType() == 0){
					param.setBitAddress(memory.nextByte());
				}  else {
					memory.nextByte();
				}  
				memory.nextWord();
			} else if (param.getBlockType() == -4) {
				param.setDBAddress(memory.nextWord());				
				param.setVMAddress(memory.nextWord());				
				if(block.getOutConnectorValueType() == 0){
					param.setBitAddress(memory.nextByte());
				}  else {
					memory.nextByte();
				}									
			} 
			else if(NetworkBlockUtil.isS7ConnectionModel(param.getDeviceType())){
			    param.setVMAddress(memory.nextWord());				
			    if(block.getOutConnectorValueType() == 0){
					param.setBitAddress(memory.nextByte());
				}  else {
					memory.nextByte();
				}             
			    memory.nextWord();
			}      			
			else {
				param.setBlockNumber(memory.nextByte());				
				memory.nextDoubleWord();
			}
		} else  {
		    // Any S output without the remote flag is read in the VM layout; 83 gives VM address
		    // 10 and bit 3.
		    if(block.getOutConnectorValueType() == 0){
				int val = memory.nextWord();				
				param.setVMAddress(val / 8);	
				param.setBitAddress(val % 8);
			}  else {
				param.setVMAddress(memory.nextWord() / 8);
			}    
			 memory.nextByte();
			memory.nextWord();			
			memory.nextDoubleWord();
			memory.nextDoubleWord();			
		} 
	}
	
	@Override
	public void compile(AnalogDeltaTriggerBlock block) {
        AnalogDeltaTriggerParameter param = (AnalogDeltaTriggerParameter)block.getParameter();
        fProgramMemory.nextWord();
        // connect input
        connect(block, 0, fProgramMemory.nextWord());

        // on value 
        int on = fProgramMemory.nextSignedWord(); 
        // off value 
        int off = fProgramMemory.nextSignedWord(); 
        // on trigger 
        param.setOnTrigger(on); 
        // delta (off - on)
        param.setDelta( (short) (off - on));
        // set gain 
        setGain(param); 
        // offset
        param.setOffset( fProgramMemory.nextSignedWord());	
        // This word is skipped before the decimal place byte.
        fProgramMemory.nextWord();
        // the decimal place
        param.setDecimalPlace( fProgramMemory.nextByte());
    }
	
	// maps a VM address range to its block type
	protected int getBlockType(int vmAddress){
		// An address outside every range returns 0.
		int ret = 0;
		// Addresses 923 to 925 map to type 6, 942 to 943 to type 7, 926 to 941 to type 11, and 944
		// to 947 to type 13.
		if((vmAddress >= 923) && (vmAddress < 926)){
			ret = 6;
		} else if((vmAddress >= 942) && (vmAddress < 944)){
			ret = 7;
		} else if((vmAddress >= 926) && (vmAddress < 942)){
			ret = 11;
		} else if((vmAddress >= 944) && (vmAddress < 948)){
			ret = 13;
		}
		return ret;
	}
	
	// block number from the VM address relative to the block type's start address
	protected int getBlockNumber(int blockType,int vmAddress, int bitNumber){
		int address = 0;
		int ret = 0;
		// Types 6 and 7 count eight bits per byte, so address 924 with bit 3 gives (924-923)*8+3+1
		// = 12.
		if(blockType == 6){
			address = 923;
			ret = (vmAddress - address) * 8 + bitNumber + 1;
 		}
		else if(blockType == 7){
			address = 942;
			ret = (vmAddress - address) * 8 + bitNumber + 1;
 		}
		else if(blockType == 11){
			address = 926;
			// Types 11 and 13 count two bytes per block and ignore the bit number, so address 930
			// gives (930-926)/2+1 = 3.
			ret = (vmAddress - address) / 2 + 1;
		} else if(blockType == 13){
			address = 944;
			ret = (vmAddress - address) / 2 + 1;
		}
		// An unmatched block type returns 0.
		return ret;
	}

}

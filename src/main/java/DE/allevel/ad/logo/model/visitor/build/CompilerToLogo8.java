/*
 * Extends the LOGO 7 compiler with the extra memory sections this hardware needs. compile runs the
 * inherited compilation and then writeAdditionalInfo, which fills the start screen, analog output
 * table, AI mode, AQ type mask, program name and password sections in that order. compileLayout
 * writes layout bytes for non-KOP views. The visit methods write network node and network output
 * blocks as fixed 14-byte records into "Network Memory", and encryptSecurityHeader builds and
 * encrypts a 48-byte header in "Security Memory". Every section is reached by name through
 * getMemory, and the visit methods read fHardware as a Logo8.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.kop.app.LogoDrawingViewKOP;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.LogoMath;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.NetworkMemoryV8;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.NetworkBlockUtil;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CompilerToLogo8 extends CompilerToLogo7
{
    public CompilerToLogo8()
    {
    }

    public void compile(WiringDiagram wd, Hardware hw)
    {
        // The base sections are written first, and the additional sections are only written after
        // that call returns normally.
        super.compile(wd, hw);
        writeAdditionalInfo(wd, hw);
    }

    /**
     *  write the layout information to the
     *  Memory for layout
     */
    public boolean compileLayout(LogoDrawingView view, Hardware hw)
    
    {
    	// KOP views return true at once, so neither the inherited layout nor any layout bytes are
    	// written for them.
    	if(view instanceof LogoDrawingViewKOP){    	  
    	  return true;
    	}    	
        super.compileLayout(view, hw);

        // The initial true is always replaced by the result of Util.layoutByte, which becomes the
        // method's return value.
        boolean ret = true;
        Memory layMemory = getMemory("Layout Memory");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The layout bytes are first collected in an in-memory buffer and then copied one byte at
        // a time into the layout section.
        ret = Util.layoutByte(view, hw, byteArrayOutputStream);
        try
        {
            byteArrayOutputStream.flush();
            byte[] layArray = byteArrayOutputStream.toByteArray();
            for (int i = 0; i < layArray.length; i++)
            {
                layMemory.put(layArray[i]);
            }
            byteArrayOutputStream.close();
            return ret;
        }
        catch (IOException e)
        {
            // The stream methods declare IOException, so it is wrapped in an unchecked exception
            // with the cause kept.
            throw new RuntimeException("calc layout memory exception", e);
        }
    }

    protected void writeStartScreen(WiringDiagram wd, Hardware hw)
    {
        Memory memory = getMemory("Start Screen Memory");
        DrawingProperties drawingProp = wd.getDrawingProperties();
        memory.put(drawingProp.getStartScreenSetting());
    }

    protected void writeAQTable(WiringDiagram wd, Hardware hw)
    {
        Memory memory = getMemory("AQ Table Memory");
        int[] res = hw.getMaxResources();
        // res[13] is used as the number of analog outputs AQ1..AQn; the table has one status entry
        // plus two entries per output, so 8 outputs give 17 entries.
        int[] data = new int[res[13]*2 + 1];
        DrawingProperties drawingProp = wd.getDrawingProperties();
        
        data[0] = drawingProp.getAnalogOutputLastValueStatus() ? 1 : 0; 
        
        for(int i=0; i<res[13]; i++) {
        	String strAQName = "AQ" + (i+1);
        	// The fixed value is scaled by 100 and rounded, so 5.0 becomes 500; AQ1 uses data[1]
        	// and data[2], AQn uses data[2n-1] and data[2n], low byte first.
        	int value = (int)Math.round(drawingProp.getAnalogOutputFixedValue(strAQName) * 100.0d);
            data[i*2+1] =  Util.getLowByte(value);
            data[i*2+2] =  Util.getHighByte(value);
        }

        memory.put(data);
    }

    protected void writeAIMode(WiringDiagram wd, Hardware hw)
    {
        Memory memory = getMemory("AI Mode Memory");
        int aiPos = wd.getDrawingProperties().getAIPosition();
        // Values 0 to 2 pass unchanged; larger values are reported and masked to their lowest bit,
        // so 3 becomes 1 and 4 becomes 0.
        if(aiPos > 2) {
            System.err.println("Error AI setting.");
            aiPos &= 0x01;
        }

        memory.put(aiPos);
    }

    protected void writeAQType(WiringDiagram wd, Hardware hw)
    {
        Memory memory = getMemory("AQ Type Memory");
        int[] res = hw.getMaxResources();
        // Builds a bit mask from the highest AQ down: each type is ORed in and then shifted left,
        // except after AQ1, where the mask is cut to 8 bits. With two outputs, AQ2 type 1 and AQ1
        // type 0: 1, shifted to 2, then 2|0 = 2, so AQn ends in bit n-1. With no outputs the loop
        // is skipped and 0 is written.
        int aqType = 0;
        for(int i=res[13]; i>0; i--) {
            String strAQName = "AQ" + i;
        	if (i == res[13]) {
        		aqType = wd.getDrawingProperties().getAQType(strAQName);
        	} else {
        		aqType = aqType | wd.getDrawingProperties().getAQType(strAQName);
        	}
        	if (i == 1) {
        		aqType = aqType & 0x00FF;
        	} else {
        		aqType = aqType << 1;
        	}
        }

        memory.put(aqType);
    }

    protected void writeProgramName(WiringDiagram wd, Hardware hw)
    {
        Memory memory = getMemory("Program Name Memory");
        final int MAX_LENGTH = 16;

        String prjName = wd.getDrawingProperties().getProgramName();

        // getBytes uses the platform default charset; only the first 16 bytes are kept and shorter
        // names are padded with 0x20, so "Pump" becomes 4 bytes and 12 spaces.
        byte[] byteArr = prjName.getBytes();
        int[] prjNameArr = new int[MAX_LENGTH];
        for(int i=0; i<MAX_LENGTH; i++) {
            if(i < byteArr.length)
                prjNameArr[i] = byteArr[i];
            else
                prjNameArr[i] = 0x20;
        }

        memory.put(prjNameArr);
    }

    protected void writePassword(WiringDiagram wd, Hardware hw)
    {
    }

    /**
     * Each writer fills its own named section, and the calls run in the order shown.
     */
    protected void writeAdditionalInfo(WiringDiagram wd, Hardware hw)
    {
        writeStartScreen(wd, hw);
        writeAQTable(wd, hw);
        writeAIMode(wd, hw);
        writeAQType(wd, hw);
        writeProgramName(wd, hw);
        writePassword(wd, hw);
    }

    /**
     * compile network connections
     * @param wd WiringDiagram
     */
    protected void writeNetworkParameter(WiringDiagram wd, Hardware hw) 
    {
        // The section registered as "Network Memory" must be a NetworkMemoryV8, or the cast throws
        // ClassCastException.
        NetworkMemoryV8 memory = (NetworkMemoryV8)getMemory("Network Memory");
        NetworkConfiguration config = wd.getNetworkInfo();

        memory.writeConnections(config);
        memory.writeBlockVMMappingInfo(wd.getBlockVMMappingInfo());
    }

    public Object visit(NetworkNodeBlock block)
    {
        // Each block has a 14-byte record at the base offset for its number type plus
        // (number-1)*14, so block 3 starts 28 bytes after the base.
        NetworkMemoryV8 memory = (NetworkMemoryV8)((Logo8)fHardware).getMemory("Network Memory");
        
        NetworkNodeParameter param = (NetworkNodeParameter)(block.getParameter());
		int nOffset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber()-1)*14;
		memory.setPosition(nOffset);
		// Flag byte: diagnostic in bit 3, slave in bit 2, remote in bit 1, VM in bit 0; remote
		// plus slave gives 6. Remote takes precedence over VM, and VM over diagnostic.
		memory.put((param.isForDiagnostic() ? 1 : 0) << 3 | (param.isForSlave() ? 1 : 0) << 2  |
					(param.isForRemoteDevice() ? 1 : 0) << 1 | (param.isForVM() ? 1 : 0) );

		// Nine bytes here (three IDs, four-byte IP, block type), then five bytes chosen by block
		// type, so every branch ends at 14 bytes.
		if (param.isForRemoteDevice()) {
			memory.put(param.getDeviceType());
			memory.put(param.getConnectionId());
			memory.put(param.getTransferID());
			//for ip address
			memory.putDoubleWord(IPV4Utils.getInstance().formatToInt(param.getIPAddress()));

			// Masking turns a negative block type such as -3 into 253 so it fits one byte, while
			// the comparisons below still use the unmasked value.
			int blocktype = param.getBlockType()&0xFF;//for byte
			memory.put(blocktype);
			if(param.getBlockType() == -3){
				memory.putWord(param.getVMAddress());
				if(block.getOutConnectorValueType() == 0) {
					memory.put(param.getBitAddress());
				} else
					memory.put(0x0);
				memory.putWord(0x0);
			} else if(param.getBlockType() == -4){
				memory.putWord(param.getDBAddress());
				memory.putWord(param.getVMAddress());
				if(block.getOutConnectorValueType() == 0) {
					memory.put(param.getBitAddress());
				} else
					memory.put(0x0);
			}
            else if(NetworkBlockUtil.isS7ConnectionModel(param.getDeviceType())){
				memory.putWord(param.getVMAddress());
				if(block.getOutConnectorValueType() == 0) {
					memory.put(param.getBitAddress());
				} else
					memory.put(0x0);
				memory.putWord(0x0);
			} else {
				// for other devices.
				memory.put(param.getBlockNumber());
				memory.putDoubleWord(0x0);
			}
		}
		else if (param.isForVM()) {
			if(block.getOutConnectorValueType() == 0) {
				// The VM address is turned into a bit address: VM byte 10, bit 3 gives 83. A
				// non-zero output value type leaves out the bit, giving 80.
				memory.putWord(param.getVMAddress()*8 + param.getBitAddress());
			} else
				memory.putWord(param.getVMAddress()*8);

			memory.put(0x0);
			memory.putWord(0x0);
			memory.putDoubleWord(0x0);
			memory.putDoubleWord(0x0);
		}
		else {
			// The diagnostic type is added to a fixed constant and written as a word. The
			// remaining eleven bytes are zero.
			memory.putWord(0x1EC0 + param.getDiagnosticType());
			memory.put(0x0);
			memory.putWord(0x0);
			memory.putDoubleWord(0x0);
			memory.putDoubleWord(0x0);
		}

        return null;
    }

    public Object visit(SOutputBlock block) 
    {
        // The anchor is set before the record is written.
        setAnchor(block, "Anker network Q1...Qi");

        writeSQInfo(block);

        return null;
    }

    public Object visit(SAnalogOutputBlock block) 
    {
        setAnchor(block, "Network AQ");

        writeSQInfo(block);

        return null;
    }

    protected void writeSQInfo(SOutputBlock block)
    {
        NetworkMemoryV8 memory = (NetworkMemoryV8)((Logo8)fHardware).getMemory("Network Memory");
        SOutputParameter param = (SOutputParameter)(block.getParameter());
		// Same 14-byte record as the network node block, with no diagnostic bit; any parameter
		// that is not remote takes the VM-style path.
		int nOffset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber()-1)*14;
		memory.setPosition(nOffset);
		memory.put((param.isForSlave() ? 1 : 0) << 2  |
					(param.isForRemoteDevice() ? 1 : 0) << 1 | (param.isForVM() ? 1 : 0) );

		if (param.isForRemoteDevice()) {
			memory.put(param.getDeviceType());
			memory.put(param.getConnectionId());
			memory.put(param.getTransferID());
			//for ip address
			memory.putDoubleWord(IPV4Utils.getInstance().formatToInt(param.getIPAddress()));

			memory.put(param.getBlockType());
			if(param.getBlockType() == -3){
				memory.putWord(param.getVMAddress());
				if(block.getOutConnectorValueType() == 0) {
					memory.put(param.getBitAddress());
				} else
					memory.put(0x0);
				memory.putWord(0x0);
			}else if(param.getBlockType() == -4){
				memory.putWord(param.getDBAddress());
				memory.putWord(param.getVMAddress());
				if(block.getOutConnectorValueType() == 0) {
					memory.put(param.getBitAddress());
				} else
					memory.put(0x0);
			}
            else if(NetworkBlockUtil.isS7ConnectionModel(param.getDeviceType())){
				memory.putWord(param.getVMAddress());
				if(block.getOutConnectorValueType() == 0) {
					memory.put(param.getBitAddress());
				} else
					memory.put(0x0);
				memory.putWord(0x0);
			}else {
				//  for other devices.
				memory.put(param.getBlockNumber());
				memory.putDoubleWord(0x0);
			}
		}
		else{
			// VM byte times 8 plus the bit, for example 4*8+2 = 34. The bit is dropped for
			// non-zero value types.
			if(block.getOutConnectorValueType() == 0) {
				memory.putWord(param.getVMAddress()*8 + param.getBitAddress());
			} else
				memory.putWord(param.getVMAddress()*8);

			memory.put(0x0);
			memory.putWord(0x0);
			memory.putDoubleWord(0x0);
			memory.putDoubleWord(0x0);
		}
	}

    public void encryptSecurityHeader(WiringDiagram wd, Hardware hw, int checksum)
            throws ProgramException
    {
        // The hardware is set first, so getMemory looks up the security section of hw.
        setHardware(hw);

        Memory securityMemory = getMemory("Security Memory");

        // Layout: bytes 0-1 the signature low then high (27000 gives 0x78, 0x69), byte 2 is 0x08,
        // byte 3 the password flag, 4-7 and 12-15 random values, 8-11 from checksum, 16-31 zero,
        // 32-47 the password.
        byte[] securityBytes = new byte[48];
        int signature = 27000;
        securityBytes[0] = (byte)(signature & 0xff);
        securityBytes[1] = (byte)((signature & 0xff00) >> 8);
        securityBytes[2] = 0x08;

        //是否有password
        String password = wd.getDrawingProperties().getPassword();
        // A null or empty password gives flag 0x00, and the password bytes stay zero.
        if(password == null || password.equals(""))
            securityBytes[3] = 0x00;
        else
            securityBytes[3] = 0x02;

        // magic number
        long magicNumber4 = (long)(Math.random()*Math.pow(2, 32));
        for(int i=0; i<4; i++)
            securityBytes[7-i] = (byte)((magicNumber4 & 0xFF000000 >> (i*8)) >> (24 - i*8));

        // check sum
        for(int i=0; i<4; i++)
            securityBytes[11-i] = (byte)((checksum & 0xFF000000 >> (i*8)) >> (24 - i*8));

        // reference number
        magicNumber4 = (long)(Math.random()*Math.pow(2, 32));
        for(int i=0; i<4; i++)
            securityBytes[15-i] = (byte)((magicNumber4 & 0xFF000000 >> (i*8)) >> (24 - i*8));

        // crypto signature, all zeros
        for(int i=0; i<16; i++)
            securityBytes[16+i] = 0;

        // store password, max length is 16, ASCII code
        if(password != null && !password.equals("")) {
            // At most 16 characters are stored, and the cast keeps only the low 8 bits of each
            // char.
            for(int i=0; i<password.length() && i!=16; i++)
                securityBytes[32+i] = (byte)password.charAt(i);
        }

        // encrypt securityBytes ...
        securityBytes = LogoMath.symEncrypt(securityBytes, LogoMath.keyForBinFile);


        // The section is initialised before the 48 encrypted bytes are put into it.
        securityMemory.init();
        for(int i=0; i<48; i++)
            securityMemory.put(securityBytes[i]);
    }

    /**
     * Picks a base address by block type (0 for other types). A digital block adds one byte per
     * eight numbers, and an analog block adds two bytes per number. Type 6, digital, number 10
     * gives 923 + 9/8 = 924; type 7, analog, number 3 gives 942 + 4 = 946.
     */
    protected int getV7VMAddress(int blockType, boolean isDigital, int blockNumber)
    {
        int address = 0;

        if(blockType == 6) {
            address = 923;
        } else if(blockType == 7) {
            address = 942;
        } else if(blockType == 11) {
            address = 926;
        } else if(blockType == 13) {
            address = 944;
        }

        if(isDigital)
            address += (blockNumber - 1)/8;
        else
            address += (blockNumber - 1)*2;

        return address;
    }
}

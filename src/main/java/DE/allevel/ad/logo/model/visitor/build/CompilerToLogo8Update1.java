/*
 * Extends the Logo8 compiler with Modbus targets in network records. writeNetworkParameter expects
 * the section to be a NetworkMemoryV8Update1. visit and writeSQInfo repeat the parent's 14-byte
 * record layout and add a branch for Global.MODBUS_TYPE devices, which writes an address-type code
 * from getModbusAddressType and a four-byte Modbus address. The inherited visit methods for
 * SOutputBlock and SAnalogOutputBlock call writeSQInfo, so they use this override.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.NetworkNodeParameter;
import DE.allevel.ad.logo.model.SOutputParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.NetworkNodeBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.NetworkMemoryV8;
import DE.allevel.ad.logo.util.NetworkMemoryV8Update1;
import DE.allevel.ad.net.util.NetworkBlockUtil;

public class CompilerToLogo8Update1 extends CompilerToLogo8
{
    
    public CompilerToLogo8Update1()
    {
    }
    
    protected void writeNetworkParameter(WiringDiagram wd, Hardware hw) 
    {
        // The cast throws ClassCastException unless "Network Memory" was registered as a
        // NetworkMemoryV8Update1.
        NetworkMemoryV8Update1 memory = (NetworkMemoryV8Update1)getMemory("Network Memory");
        NetworkConfiguration config = wd.getNetworkInfo();

        memory.writeConnections(config);
        memory.writeBlockVMMappingInfo(wd.getBlockVMMappingInfo());
    }
    
    public Object visit(NetworkNodeBlock block)
    {
        NetworkMemoryV8 memory = (NetworkMemoryV8)((Logo8)fHardware).getMemory("Network Memory");
        
        NetworkNodeParameter param = (NetworkNodeParameter)(block.getParameter());
        // Records are 14 bytes each from the base offset for the number type, so block 1 starts at
        // the base and block 2 starts 14 bytes after it.
        int nOffset = memory.getOffsetForNetworkBlockInfo(block.getNumberType()) + (block.getNumber()-1)*14;
        memory.setPosition(nOffset);
        // Flag bits: diagnostic 3, slave 2, remote 1, VM 0; remote is handled first, then VM, then
        // diagnostic.
        memory.put((param.isForDiagnostic() ? 1 : 0) << 3 | (param.isForSlave() ? 1 : 0) << 2  |
                    (param.isForRemoteDevice() ? 1 : 0) << 1 | (param.isForVM() ? 1 : 0) );

        if (param.isForRemoteDevice()) {
            memory.put(param.getDeviceType());
            memory.put(param.getConnectionId());
            memory.put(param.getTransferID());
            //for ip address
            memory.putDoubleWord(IPV4Utils.getInstance().formatToInt(param.getIPAddress()));
            // The byte written is masked, so -4 becomes 252, while the branch tests compare the
            // signed value.
            int blocktype = param.getBlockType()&0xFF; // for byte
            memory.put(blocktype);
            // Block types -3 and -4 and S7 devices are tested before Modbus, so a Modbus device
            // with one of those block types takes the earlier branch.
            if(param.getBlockType() == -3){
                memory.putWord(param.getVMAddress());
                if(block.getOutConnectorValueType() == 0)
                    memory.put(param.getBitAddress());
                else
                    memory.put(0x0);
                memory.putWord(0x0);
            } else if(param.getBlockType() == -4){
                memory.putWord(param.getDBAddress());
                memory.putWord(param.getVMAddress());
                if(block.getOutConnectorValueType() == 0)
                    memory.put(param.getBitAddress());
                else
                    memory.put(0x0);
            } else if(NetworkBlockUtil.isS7ConnectionModel(param.getDeviceType())){
                memory.putWord(param.getVMAddress());
                if(block.getOutConnectorValueType() == 0)
                    memory.put(param.getBitAddress());
                else
                    memory.put(0x0);
                memory.putWord(0x0);
            } else if (Global.MODBUS_TYPE == param.getDeviceType()) {
                // Address-type byte plus four-byte address fill the same five bytes as the other
                // remote branches, keeping the record at 14 bytes.
                memory.put(getModbusAddressType(param.getModbusAddressType()));
                memory.putDoubleWord(param.getModbusAddress());
            } else {
                // for other devices.
                memory.put(param.getBlockNumber());
                memory.putDoubleWord(0x0);
            }
        } else if (param.isForVM()) {
            if(block.getOutConnectorValueType() == 0 ) {
                // Bit address is VM byte times 8 plus bit, for example 2*8+5 = 21. A non-zero
                // output value type writes only 16.
                memory.putWord(param.getVMAddress()*8 + param.getBitAddress());
            } else
                memory.putWord(param.getVMAddress()*8);

            memory.put(0x0);
            memory.putWord(0x0);
            memory.putDoubleWord(0x0);
            memory.putDoubleWord(0x0);
        } else {
            // The diagnostic type is added to a fixed constant, and the other eleven bytes are
            // zero.
            memory.putWord(0x1EC0 + param.getDiagnosticType());
            memory.put(0x0);
            memory.putWord(0x0);
            memory.putDoubleWord(0x0);
            memory.putDoubleWord(0x0);
        }

        return null;
    }
    
    protected void writeSQInfo(SOutputBlock block) {
        NetworkMemoryV8 memory = (NetworkMemoryV8)((Logo8)fHardware).getMemory("Network Memory");
        SOutputParameter param = (SOutputParameter)(block.getParameter());
        // Same offset and 14-byte size as the node records, without the diagnostic flag bit.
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
            if(param.getBlockType() == -3) {
                memory.putWord(param.getVMAddress());
                if(block.getOutConnectorValueType() == 0)
                    memory.put(param.getBitAddress());
                else
                    memory.put(0x0);
                memory.putWord(0x0);
            } else if(param.getBlockType() == -4){
                memory.putWord(param.getDBAddress());
                memory.putWord(param.getVMAddress());
                if(block.getOutConnectorValueType() == 0)
                    memory.put(param.getBitAddress());
                else
                    memory.put(0x0);
            } else if(NetworkBlockUtil.isS7ConnectionModel(param.getDeviceType())){
                memory.putWord(param.getVMAddress());
                if(block.getOutConnectorValueType() == 0)
                    memory.put(param.getBitAddress());
                else
                    memory.put(0x0);
                memory.putWord(0x0);
            } else if (Global.MODBUS_TYPE == param.getDeviceType()) {
                // A Modbus output writes the type code and then the register address as a double
                // word.
                memory.put(getModbusAddressType(param.getModbusAddressType()));
                memory.putDoubleWord(param.getModbusAddress());
            } else {
                // for other devices.
                memory.put(param.getBlockNumber());
                memory.putDoubleWord(0x0);
            }
        } else{
            // Any output that is not remote takes this path, whether or not its VM flag is set.
            if(block.getOutConnectorValueType() == 0)
                memory.putWord(param.getVMAddress()*8 + param.getBitAddress());
            else
                memory.putWord(param.getVMAddress()*8);

            memory.put(0x0);
            memory.putWord(0x0);
            memory.putDoubleWord(0x0);
            memory.putDoubleWord(0x0);
        }
    }
    
    /**
     * Coil, DI, IR and HR map to 0 to 3. Any other name, including null, also gives 0, so it
     * cannot be told apart from Coil.
     */
    protected int getModbusAddressType(String typeName) {
        int addressType = 0;
        if ("Coil".equals(typeName)) {
            addressType = 0;
        } else if ("DI".equals(typeName)) {
            addressType = 1;
        } else if ("IR".equals(typeName)) {
            addressType = 2;
        } else if ("HR".equals(typeName)) {
            addressType = 3;
        }
        return addressType;
    }
}

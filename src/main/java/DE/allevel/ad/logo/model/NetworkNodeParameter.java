/*
 * Holds the settings of a network input on a block, which reads one of three sources: a bit in
 * local VM memory, a value from a remote device or slave, or a diagnostic flag. During simulation
 * getValue gives the interpreter's VM bit for the local case, the value last pushed through
 * setDigitalOutput for a remote source, and false for a diagnostic. getParameterText builds the
 * multi-line label shown for the block, and its branches differ for Logo8 hardware and other
 * hardware. write and read keep the same field order. readObject works out the VM flag again after
 * Java deserialization.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Block parameter of a network input: refers to a local VM bit, a value on a remote device or slave,
 * or a diagnostic flag.
 */
public class NetworkNodeParameter extends BlockParameter implements NetworkParameter {
    private static final long serialVersionUID = -81260807389046685L;

    /**
     * Makes isForRemoteDevice return true even when fRemoteDeviceSelected is false, and
     * setForRemoteDevice(false) clears it.
     */
    private boolean fSlaveSelected;

    private boolean fDiagnosticSelected;

    private int fVMAddress;

    private int fBitNumber;

    private String fIPAddress;

    private int fNumberType;

    private int fBlockNumber;

    /**
     * 255 matches none of the types 0 to 5 in getDiagnosticText, so an unset type shows only the
     * "Diagnostic:" header with empty text.
     */
    private int fDiagnosticType = 255;

    private int connId;

    private int fDeviceType;

    /**
     * Not kept as stored: readObject works it out again from the other three selection flags.
     */
    private boolean fVMSelected;
    
    
    private boolean fRemoteDeviceSelected;
    
    private int fDBAddress;    
    
    private int tranId;

    /**
     * Transient and left out of write, so it is never saved; init resets it to false.
     */
    private transient boolean fOutput;

    private int fModbusAddress;

    private String fModbusAddressType;
    
    private String remoteTsapNumber;
    
    private String localTsapNumber;

    private int remoteModbusPort;
    
    private int remoteUnitID;

    /**
     * Class ctor
     */
    public NetworkNodeParameter() {
        // A new parameter starts out pointing at local VM memory.
        setForVM(true);
    }

    /**
     * Class ctor
     * @param block parent block
     */
    public NetworkNodeParameter(Block block) {
        super(block);
        setForVM(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.BlockParameter#getValue()
     */
    public boolean getValue() {
        // With no interpreter attached there is nothing to read, so the input reads as false.
        if (fInterpreter == null) {
            return false;
        }
        // The remote check comes before the diagnostic check, so a parameter with both flags set
        // returns the pushed fOutput.
        if (isForRemoteDevice()) {
            return fOutput;
        }

        if (isForDiagnostic()) {
            return false;
        }

        int vmAdd = fVMAddress;
        int bitAdd = fBitNumber;

        // Reads VM memory at fVMAddress through the interpreter and picks bit fBitNumber from it;
        // any nonzero result counts as true.
        return (Util.getBit(fInterpreter.readVM(1, vmAdd), bitAdd)) != 0;
    }

    /**
     * The result always starts with a newline. An empty string comes back only when Logo8 hardware
     * has no source flag set.
     */
    public String getParameterText() {
        NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(this);
        StringBuffer buffer = new StringBuffer("\n");

        // On Logo8 the diagnostic flag wins over the VM flag, and the VM flag wins over the remote
        // flag.
        if (getBlock().getHardware() instanceof Logo8) {

            EthernetConnection conn = wrapper.getConnection();
            EthernetConnection.Transfer trans = wrapper.getTransfer();
            
            if (this.isForDiagnostic()) {
                buffer.append(getDiagnosticText());
            } else if (this.isForVM()) {
                buffer.append(getLocalVMText());
            }
            else if (this.isForRemoteDevice()) {
                
                //for MODBUS TCP 
                if (isForModbus()) {
                    if (wrapper.isIPSelected()) {
                        buffer.append("IP: " + getIPAddress() + " " + "\n");
                    } else {
                        buffer.append(wrapper.getRemoteDevice().getName() + " " + "\n");
                    }
                    if (conn != null) {
                        buffer.append("PORT: " + conn.getRemotePortNr() + "\n");
                    }
                    buffer.append(Global.getDeviceName(this.getDeviceType()) + " " + "\n");
                    if (trans != null) {
                        buffer.append("Unit ID: ").append(trans.remoteUnitId).append("\n");
                    }

                    buffer.append(this.getModbusAddressType() + ": " + getModbusAddress() + " " + "\n");
                    return buffer.toString();
                }
                
                // The IP text is used when the wrapper selects an IP or when
                // NetworkBlockUtil.isNetworkParameterInConsistent returns false. Otherwise the
                // name of the wrapper's remote device is used.
                if (wrapper.isIPSelected() || !NetworkBlockUtil.isNetworkParameterInConsistent(this)) {
                    if (isForSlave()) {
                        buffer.append("Slave: " + getIPAddress() + " " + "\n");
                    } else {
                        buffer.append("IP: " + getIPAddress() + " " + "\n");
                        if (conn != null) {
                            buffer.append("TSAP: " + conn.getLocalTsap() + "," + conn.getRemoteTsap() + " " + "\n");
                        }
                    }
                    buffer.append(Global.getDeviceName(this.getDeviceType()) + " " + "\n");
                } else {
                    if (this.isForSlave()) {
                        buffer.append(wrapper.getRemoteDevice().getName() + " " + "\n");
                    } else {
                        buffer.append(wrapper.getRemoteDevice().getName() + "\n");
                        // For a named device, TSAP numbers are shown only for S7 connection models
                        // that have a connection.
                        if (NetworkBlockUtil.isS7ConnectionModel(getDeviceType()) && conn != null) {
                            buffer.append("TSAP: " + conn.getLocalTsap() + "," + conn.getRemoteTsap() + " " + "\n");
                        }
                    }
                }                
                
                // Output value type 1 gives word notation, and anything else gives bit notation.
                // For example, VM address 10 and bit 3 give "VW10" or "V10.3". With DB address 2
                // they give "DB2.DBW10" or "DB2.DBX10.3".
                String name = Global.getBlockTypeName(this.getBlockType());
                if ("V".equals(name)) {
                    if (getBlock().getOutConnectorValueType() == 1) {
                        buffer.append("VW" + this.getVMAddress());
                    } else {
                        buffer.append("V" + this.getVMAddress() + "." + this.getBitAddress());
                    }
                } else if (NetworkBlockUtil.isIQMinS7(this, name)) {
                    if (getBlock().getOutConnectorValueType() == 1) {
                        buffer.append(name + "W" + this.getVMAddress());
                    } else {
                        buffer.append(name + this.getVMAddress() + "." + this.getBitAddress());
                    }
                }else if ("DB".equals(name)) {
                    if (getBlock().getOutConnectorValueType() == 1) {
                        buffer.append("DB" + this.getDBAddress() + ".DBW" + this.getVMAddress());
                    } else {
                        buffer.append("DB" + this.getDBAddress()+".DBX" + this.getVMAddress() + "." + this.getBitAddress());
                    }
                }else {
                    // Any other block type is shown as its type name followed by the block number.
                    buffer.append(Global.getBlockTypeName(this.getBlockType()) + getBlockNumber());
                }
               
                
            } else {
                // No leading newline here, unlike every other path.
                return "";
            }
            
        } else {
            // check slave
            if (isForSlave()) {
                if (wrapper.isIPSelected()) {
                    // An empty or null IP adds no "Slave:" line, but the device name line is still
                    // added.
                    if (fIPAddress != null && !fIPAddress.equals("")) {
                        buffer.append("Slave: " + fIPAddress + " " + "\n");
                    }
                    buffer.append(Global.getDeviceName(this.getDeviceType()) + " " + "\n");
                } else {
                    buffer.append(wrapper.getRemoteDevice().getName() + " " + "\n");
                }
                buffer.append(Global.getBlockTypeName(this.getBlockType()) + getBlockNumber());
            }
            // check diagnostics
            else if (isForDiagnostic()) {
                buffer.append(getDiagnosticText());
            } else {
                buffer.append(getLocalVMText());
            }
        }

        return buffer.toString();
    }

    public String getLocalVMText() {
        return "V" + getVMAddress() + "." + getBitAddress();
    }

    /**
     * Maps types 0 to 5 to localized text, with types 0, 1 and 3 depending on the hardware feature
     * "supportDiagInfoV8". Any other value gives empty text.
     */
    private String getDiagnosticText() {
        Hardware hw = getBlock().getHardware();
        String ret = "";

        if (fDiagnosticType == 0)
            if (hw.supports("supportDiagInfoV8")) {
                ret = Language.getString("panel.diagnostic.networkAccessErrV8");
            } else {
                ret = Language.getString("panel.diagnostic.networkAccessErr");
            }
        else if (fDiagnosticType == 1) {
            if (hw.supports("supportDiagInfoV8")) {
                ret = Language.getString("panel.diagnostic.emBusErrV8");
            } else {
                ret = Language.getString("panel.diagnostic.emBusErr");
            }

        } else if (fDiagnosticType == 2) {
            ret = Language.getString("panel.diagnostic.sdCardRWErr");
        } else if (fDiagnosticType == 3) {
            if (hw.supports("supportDiagInfoV8")) {
                ret = Language.getString("panel.diagnostic.sdnotexist", "SD card doesn't exist");
            } else {
                ret = Language.getString("panel.diagnostic.sdCardWriteProtectionErr");
            }
        } else if (fDiagnosticType == 4) {
            ret = Language.getString("panel.diagnostic.sdfull", "SD card is full");
        } else if(fDiagnosticType == 5){
            ret = Language.getString("panel.diagnostic.networkS7TcpErr", "Network S7 Tcp error");
        }

        return "Diagnostic: " + "\n" + ret;
    }

    /**
     * Write this parameter to the given output stream
     * 
     * @param dw output stream to which this parameter shall be written
     */
    public void write(StorableOutput dw) {
        // The order of writes must match read exactly. The IP goes through getIPAddress, so a null
        // IP is written as an empty string.
        super.write(dw);
        // store the additional attributes
        dw.writeBoolean(fRemoteDeviceSelected);
        dw.writeBoolean(fSlaveSelected);
        dw.writeBoolean(this.isForDiagnostic());
        dw.writeBoolean(this.isForVM());
        dw.writeString(getIPAddress());
        dw.writeInt(this.getDeviceType());
        dw.writeInt(this.getBlockType());
        dw.writeInt(this.getBlockNumber());
        dw.writeInt(this.getDBAddress());
        dw.writeInt(this.getVMAddress());
        dw.writeInt(this.getBitAddress());
        dw.writeInt(this.getDiagnosticType());
        dw.writeInt(connId);
        dw.writeInt(tranId);
        dw.writeInt(fModbusAddress);
        dw.writeString(fModbusAddressType);
        dw.writeInt(this.remoteModbusPort);
        dw.writeInt(this.remoteUnitID);
        dw.writeString(this.remoteTsapNumber);
        dw.writeString(this.localTsapNumber);
    }

    /**
     * Read this parameter from the given input stream
     * 
     * @param dr input stream from which this parameter shall be read
     * @throws IOException thrown by StorableInput.readInt(), StorableInput.readBoolean(), StorableInput.readString()
     */
    public void read(StorableInput dr) throws IOException {
        // Reads the same sequence that write produced. fOutput is not stored and keeps its current
        // value.
        super.read(dr);
        fRemoteDeviceSelected = dr.readBoolean();
        fSlaveSelected = dr.readBoolean();
        fDiagnosticSelected = dr.readBoolean();
        fVMSelected = dr.readBoolean();
        setIPAddress(dr.readString());
        setDeviceType(dr.readInt());
        setBlockType(dr.readInt());
        setBlockNumber(dr.readInt());
        setDBAddress(dr.readInt());
        setVMAddress(dr.readInt());
        setBitAddress(dr.readInt());
        setDiagnosticType(dr.readInt());
        connId = dr.readInt();
        tranId = dr.readInt();
        setModbusAddress(dr.readInt());
        setModbusAddressType(dr.readString());
        this.remoteModbusPort= dr.readInt();
        this.remoteUnitID = dr.readInt();
        this.remoteTsapNumber = dr.readString();
        this.localTsapNumber =dr.readString();
    }

    /**
     * Returns true if this parameter has to check for a value on slave
     * 
     * @return the fSlaveSelected
     */
    public boolean isForSlave() {
        return fSlaveSelected;
    }

    /**
     * Set true if this parameter has to check for a value on slave
     * 
     * @param selected the fSlaveSelected to set
     */
    public void setForSlave(boolean selected) {
        this.fSlaveSelected = selected;
    }

    /**
     * @return the VMFlag
     */

    public boolean isForVM() {
        return fVMSelected;
    }

    /**
     * set the VMFlag
     * 
     * @param fVMSelected the VMFlag to set
     */
    public void setForVM(boolean fVMSelected) {
        this.fVMSelected = fVMSelected;
    }

    /**
     * set the Remote device flag
     * @param fRemoteDeviceSelected remote device selected
     */
    public void setForRemoteDevice(boolean fRemoteDeviceSelected) {
        // Clearing the remote flag also clears the slave flag, because isForRemoteDevice would
        // otherwise stay true through fSlaveSelected. Setting it to true leaves the other flags
        // unchanged.
        this.fRemoteDeviceSelected = fRemoteDeviceSelected;
        if(!fRemoteDeviceSelected){
            this.fSlaveSelected= false;
        }
    }

    public boolean isForRemoteDevice() {
        return fRemoteDeviceSelected || fSlaveSelected;
    }

    /**
     * Return true if this parameter has to check for diagnostic
     * 
     * @return the fDiagnosticSelected
     */
    public boolean isForDiagnostic() {
        return fDiagnosticSelected;
    }

    /**
     * set true if this parameter has to check for diagnostic
     * 
     * @param selected the fDiagnosticSelected to set
     */
    public void setForDiagnostic(boolean selected) {
        this.fDiagnosticSelected = selected;
    }

    /**
     * @return the BitAddress
     */
    public int getBitAddress() {
        return fBitNumber;
    }

    /**
     * @param bitNumber the BitAddress to set
     */
    public void setBitAddress(int bitNumber) {
        this.fBitNumber = bitNumber;
    }

    /**
     * @return the IPAdress
     */
    public String getIPAddress() {
        // Replaces a null IP with an empty string and stores it, so callers and write never see
        // null.
        if (fIPAddress == null) {
            fIPAddress = ""; //$NON-NLS-1$
        }
        return fIPAddress;
    }

    /**
     * @param address the IPAdress to set
     */
    public void setIPAddress(String address) {
        fIPAddress = address;
    }

    /**
     * @return the VMAddress
     */
    public int getVMAddress() {
        return fVMAddress;
    }

    /**
     * @param address the VMAddress to set
     */
    public void setVMAddress(int address) {
        fVMAddress = address;
    }

    /**
     * @return the BlockNumber
     */
    public int getBlockNumber() {
        return fBlockNumber;
    }

    /**
     * @param blockNumber the BlockNumber to set
     */
    public void setBlockNumber(int blockNumber) {
        fBlockNumber = blockNumber;
    }

    /**
     * @return the BlockType
     */
    public int getBlockType() {
        return fNumberType;
    }

    /**
     * @param blockType the BlockType to set
     */
    public void setBlockType(int blockType) {
        fNumberType = blockType;
    }

	/**
	 * @param diagnosticType the DiagnosticType to set
	 */
    public void setDiagnosticType(int diagnosticType) {
        this.fDiagnosticType = diagnosticType;
    }

    /**
     * @return the DiagnosticType
     */
    public int getDiagnosticType() {
        return fDiagnosticType;
    }

    /**
     * This parameter only ever reads, so it always answers true.
     */
    public boolean isReadOP() {
        return true;
    }

    public int getConnectionId() {
        return connId;
    }

    public void setConnectionId(int connId) {
        this.connId = connId;
    }

    /**
     * @return the fModbusAddress
     */
    public int getModbusAddress() {
        return fModbusAddress;
    }

    /**
     * @param fModbusAddress the fModbusAddress to set
     */
    public void setModbusAddress(int fModbusAddress) {
        this.fModbusAddress = fModbusAddress;
    }

    /**
     * @return the fModbusAddressType
     */
    public String getModbusAddressType() {
        // A null or empty type is changed to "Coil" and stored, so later reads and writes also see
        // "Coil".
        if (fModbusAddressType == null || fModbusAddressType.equals("")) {
            fModbusAddressType = "Coil";
        }
        return fModbusAddressType;
    }

    /**
     * @param fModbusAddressType the fModbusAddressType to set
     */
    public void setModbusAddressType(String fModbusAddressType) {
        this.fModbusAddressType = fModbusAddressType;
    }

    public void transferNetworkConfig() {
        // Changes no field; it only fires the parameter-set event.
        fireParameterSetEvent();
    }

    /**
     * @return the DBAddress
     */
	public int getDBAddress() {
		return fDBAddress;
	}
    
    /**
     * @param fRemoteDBAddress the DBAddress to set
     */
	public void setDBAddress(int fRemoteDBAddress) {
		this.fDBAddress = fRemoteDBAddress;
	}
	
    /**
     * @return the DeviceType
     */
	public int getDeviceType() {
		return fDeviceType;
	}
    
    /**
     * @param fDeviceType the DeviceType to set
     */
	public void setDeviceType(int fDeviceType) {
		this.fDeviceType = fDeviceType;
	}

	public int getTransferID() {
		return tranId;
	}

	public void setTransferID(int tranId) {
		this.tranId = tranId;
	}

    
    public boolean isAvailable(Hardware hardware, List errorList) {
        // Applies when a parameter set up on Logo8 hardware with a remote or slave source is
        // checked against hardware that is not Logo8. Only the LOGO7SLAVE_TYPE device is accepted;
        // any other device adds an error and returns false without calling the parent check.
        if (!(hardware instanceof Logo8) && getBlock().getHardware() instanceof Logo8 && isForRemoteDevice()){
            if(getDeviceType() != Global.LOGO7SLAVE_TYPE){
                errorList.add(new ErrorInfo(this, "block.AnalogNetworkNode.unSupportedDevice", hardware));
                return false;
            }
        }
        return super.isAvailable(hardware, errorList);
    }	

    public void setDigitalOutput(boolean fOutput) {
        this.fOutput = fOutput;
    }


    public void setAnalogOutput(double fOutput) {
        // This parameter carries only a digital value, and any call here throws.
        throw new IllegalAccessError();
    }


    public void init(Interpreter interpreter, boolean forceReset) {
        super.init(interpreter, forceReset);
        // Clears the pushed value after the parent init, so a restarted simulation does not report
        // a stale remote value.
        this.fOutput = false;
    }   
    
    public boolean isForModbus() {
        return this.fDeviceType == Global.MODBUS_TYPE;
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // After deserialization the VM flag is true only when none of the slave, diagnostic or
        // remote flags is set, which overrides whatever value was stored.
        this.fVMSelected = !fSlaveSelected && !fDiagnosticSelected && !fRemoteDeviceSelected;
    }

    public String getRemoteTsapNumber() {
        return this.remoteTsapNumber;
    }
    
    public void setRemoteTsapNumber(String tsapNumber) {
        this.remoteTsapNumber = tsapNumber;
    }

    public int getRemoteModbusPort() {
        return remoteModbusPort;
    }

    public void setRemoteModbusPort(int remoteModbusPort) {
        this.remoteModbusPort = remoteModbusPort;
    }

    public int getRemoteUnitID() {
        return remoteUnitID;
    }

    public void setRemoteUnitID(int remoteUnitID) {
        this.remoteUnitID = remoteUnitID;
    }

    public String getLocalTsapNumber() {
        return localTsapNumber;
    }

    public void setLocalTsapNumber(String localTsapNumber) {
        this.localTsapNumber = localTsapNumber;
    }
}

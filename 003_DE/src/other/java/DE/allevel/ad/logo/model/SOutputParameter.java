/*
 * Holds the network target of an S-block output parameter: the local VM address, a remote device
 * (S7-style or Modbus) or a slave, with its IP, device and block type, DB, VM and bit addresses,
 * Modbus settings, TSAPs and connection and transfer ids. getParameterText turns this state, plus
 * the connection, transfer and remote device that NetworkBlockUtil's wrapper resolves, into a
 * multi-line display label. read and write move the fields in one fixed order, while readObject
 * adjusts objects restored by Java serialization. isAvailable checks the target hardware before
 * deferring to the superclass, and the direct output setters always throw.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.net.util.NetworkBlockUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Klasse für die S-Blöcke als Output-Parameter
 */
public class SOutputParameter extends OutputParameter implements NetworkParameter  {
	
	private static final long serialVersionUID = -6944098975499523179L;
	
    protected String fSlaveAddress;
    protected int fBlockNumber;
    private boolean fRemoteDeviceSelected;
    private int fDeviceType;
    private boolean fSlaveSelected;
    private boolean fVMSelected;
    private int fVMAddress;
    private int fBitNumber;
    private int fDBAddress;
    private int connId; //Notwendig für Netzwerkverbindung
    private int fNumberType;
    private int tranId; //Notwendig für Netzwerkverbindung
    
    private int fModbusAddress;
    private String fModbusAddressType;
    private String remoteTsapNumber;
    private String localTsapNumber;
    private int remoteModbusPort;
    private int remoteUnitID;

	public int getVMAddress() {
		return fVMAddress;
	}

    public void setVMAddress(int address) {
        this.fVMAddress = address;
    }
    
    public int getBitAddress() {
        return fBitNumber;
    }
    /**
     * @param address int
     */
    public void setBitAddress(int address) {
        this.fBitNumber = address;
    }
	public int getDBAddress() {
		return fDBAddress;
	}

    public void setDBAddress(int address) {
        this.fDBAddress = address;
    }
    
    public boolean isForRemoteDevice(){
        // A slave parameter counts as remote even when fRemoteDeviceSelected is false, because the
        // two flags are ORed.
        return fRemoteDeviceSelected || fSlaveSelected;
    }
    
    public void setForRemoteDevice(boolean value){
        this.fRemoteDeviceSelected = value;
        // Clearing the remote flag must also clear the slave flag, since isForRemoteDevice ORs
        // both and a leftover slave flag would keep reporting a remote target.
        if(! value){
            fSlaveSelected = false;
        }
    }

    public int getDeviceType() {
        return fDeviceType;
    }

    public void setDeviceType(int type) {
        this.fDeviceType = type;
    }

    /** Default Konstruktor  */
	public SOutputParameter() {
		// Starts out as a VM parameter, the same default the block constructor gives on Logo8
		// hardware.
		super(null);
        setForVM(true);
        
	}
    /**
     * @param block Block
     */
    public SOutputParameter(Block block) {
        // The block must not be null, because its hardware is queried right after the superclass
        // call.
        super(block);
        // Nur auf Logo8 ist der Parameter standardmäßig für die VM eingestellt
        
        if(block.getHardware() instanceof Logo8){
    		setForVM(true);
    	} else {
    		setForVM(false);
    	}
    }

    public String getIPAddress() {
    	// A null address is replaced by "" and stored, so callers and write() get an empty string,
    	// and a setIPAddress(null) is overwritten on the next call.
    	if(fSlaveAddress == null){
    		fSlaveAddress = "";
    	}
        return fSlaveAddress;
    }

    public void setIPAddress(String ip) {
        this.fSlaveAddress = ip;
    }

    /**
     * @return Returns the outputNumber.
     */
    public int getBlockNumber() {
        return fBlockNumber;
    }
    
    /**
     * @param fOutputNumber The outputNumber to set.
     */
    public void setBlockNumber(int fOutputNumber) { 
        this.fBlockNumber = fOutputNumber;
    }
    
   public String getParameterText(){
		NetworkBlockUtil.NetworkParameterWrapper  wrapper = NetworkBlockUtil.getWrapper(this);
		// Every non-empty label begins with " \n", so the text starts on its own line below the
		// block.
		StringBuffer buffer = new StringBuffer(" \n");
		if(getBlock().getHardware() instanceof Logo8){
			EthernetConnection  conn = wrapper.getConnection();
			EthernetConnection.Transfer  trans = wrapper.getTransfer();
					
			// On Logo8 the VM choice wins over the remote choice; with neither selected the method
			// returns "" at the else branch below.
			if(isForVM()){
				buffer.append(getLocalVMText());	
			} else if (isForRemoteDevice()){
				// The Modbus branch returns early and never appends the block address built
				// further down.
				if (isForModbus()){
					if(wrapper.isIPSelected()){
						buffer.append("IP: " + getIPAddress() + " \n");
					} else {
						buffer.append(wrapper.getRemoteDevice().getName() + " \n");
					}
					if(conn != null){
						buffer.append("PORT: "+conn.getRemotePortNr() + "\n");
					}
					buffer.append(Global.getDeviceName(getDeviceType()) + " \n");
					if (trans != null) {
						buffer.append("Unit ID: ").append(trans.remoteUnitId).append("\n");
					}
					buffer.append(getModbusAddressType() + ": "+getModbusAddress() + " \n");
					return buffer.toString();
				} else  if(wrapper.isIPSelected() || !NetworkBlockUtil.isNetworkParameterInConsistent(this)){
					if(isForSlave()){
						buffer.append("Slave: " + getIPAddress() + " \n");		
					} else {
						buffer.append("IP: " + getIPAddress() + " \n");
						if(conn != null){
							buffer.append("TSAP: "+conn.getLocalTsap() +"," + conn.getRemoteTsap() + " \n");
						}
					}				
					buffer.append(Global.getDeviceName(getDeviceType()) + " \n");
				} else {
					// Prüfen, ob ein Slave eingestellt ist
					if (isForSlave()){
						buffer.append(wrapper.getRemoteDevice().getName() + " \n");   
					} else {
						buffer.append(wrapper.getRemoteDevice().getName() + "\n");
						if(NetworkBlockUtil.isS7ConnectionModel(getDeviceType()) && conn != null){
							buffer.append("TSAP: "+conn.getLocalTsap() +"," + conn.getRemoteTsap() + " \n");
					    }	
					}
				}

				// Address suffix, e.g. for type name "V" with bit address 3 and VM address 10:
				// value type 1 gives "VW10", any other gives "V10.3".
				String name = Global.getBlockTypeName(getBlockType());
				if("V".equals(name)){
					if (getBlock().getOutConnectorValueType() == 1) {
						buffer.append("VW" + getVMAddress());	
					}else{
						buffer.append("V" + getVMAddress() + "." + getBitAddress());		
					}
				}else if(isIQMinS7(name)){
					if (getBlock().getOutConnectorValueType() == 1) {
						buffer.append(name + "W" + getVMAddress());	
					}else{
						buffer.append(name + getVMAddress() + "." + getBitAddress());		
					}
				}else if("DB".equals(name)){
					// With DB address 5, VM address 10 and bit 3 this yields "DB5.DBW10" for value
					// type 1, else "DB5.DBX10.3".
					if (getBlock().getOutConnectorValueType() == 1) {
						buffer.append("DB" + getDBAddress()+".DBW" + getVMAddress());	
					}else{
						buffer.append("DB" + getDBAddress()+".DBX" + getVMAddress() + "." + getBitAddress());		
					}
					
				}else {
					// Any other block type prints its type name followed by the block number.
					buffer.append(Global.getBlockTypeName(getBlockType()) + getBlockNumber());
				}
			} else {
				return "";
			}
			
		} else {
			// Non-Logo8 hardware shows only slave targets; otherwise the result is just the
			// leading " \n".
			if (isForSlave()) {
				if(wrapper.isIPSelected()){
					// The "Slave:" line is left out when the address is null or empty, while the
					// device name is still appended.
					if (fSlaveAddress != null && !fSlaveAddress.equals("")) {
						buffer.append("Slave: "+getIPAddress() + " \n");
					}
					buffer.append(Global.getDeviceName(getDeviceType()) + " \n");
				} else {
					buffer.append(wrapper.getRemoteDevice().getName() + " \n");
				}
				buffer.append(Global.getBlockTypeName(getBlockType())+getBlockNumber()); 
			}
		}
		
		return buffer.toString();
	}
    public String getLocalVMText() {
    	
    	// Always the bit form, e.g. VM address 12 and bit 4 give "V12.4", whatever the output
    	// value type.
    	return "V"+ getVMAddress()+"."+getBitAddress();

    }
    
    
    
    
    protected boolean isIQMinS7(String name) {
    	return NetworkBlockUtil.isS7ConnectionModel(getDeviceType()) && "I".equals(name) | "Q".equals(name) | "M".equals(name);
    }
    /* (non-Javadoc)
     * @see CH.ifa.draw.util.Storable#read(CH.ifa.draw.util.StorableInput)
     */
    public void read(StorableInput dr) throws IOException {
        // The superclass fields come first and the remaining order must match write() exactly, or
        // every later value is read into the wrong field.
        super.read(dr);
        fRemoteDeviceSelected = dr.readBoolean();
        fSlaveSelected = dr.readBoolean();
        // The VM flag is assigned directly, without setForVM.
        fVMSelected = dr.readBoolean();
        setIPAddress(dr.readString());
        setDeviceType(dr.readInt());
        setBlockType(dr.readInt());
        setBlockNumber(dr.readInt());
        setDBAddress(dr.readInt());
        setVMAddress(dr.readInt());
        setBitAddress(dr.readInt());
        connId = dr.readInt();
        tranId = dr.readInt();
        setModbusAddress(dr.readInt());
        setModbusAddressType(dr.readString());
        remoteModbusPort = dr.readInt();
        remoteUnitID = dr.readInt();
        remoteTsapNumber = dr.readString();
        localTsapNumber = dr.readString();
    }

    /* (non-Javadoc)
     * @see CH.ifa.draw.util.Storable#write(CH.ifa.draw.util.StorableOutput)
     */
    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeBoolean(fRemoteDeviceSelected);
        dw.writeBoolean(fSlaveSelected);
        // getIPAddress is used instead of the field so that a null address is stored as "".
        dw.writeBoolean(isForVM());
        dw.writeString(getIPAddress());
        dw.writeInt(getDeviceType());
        dw.writeInt(getBlockType());
        dw.writeInt(getBlockNumber());
        dw.writeInt(getDBAddress());
        dw.writeInt(getVMAddress());
        dw.writeInt(getBitAddress());
        dw.writeInt(connId);
        dw.writeInt(tranId);
        dw.writeInt(fModbusAddress);
	    dw.writeString(fModbusAddressType);
		dw.writeInt(remoteModbusPort);
		dw.writeInt(remoteUnitID);
		dw.writeString(remoteTsapNumber);
		dw.writeString(localTsapNumber);
    }

    /**
     * @see DE.allevel.ad.logo.model.NetworkParameter#isForSlave()
     */
    public boolean isForSlave() {
        return fSlaveSelected;
    }
    /* (non-Javadoc)
     * @see DE.allevel.ad.logo.model.NetworkParameter#isReadOP()
     */
    public boolean isReadOP() {
       // Returns false for every instance of this class.
       return false;
    }

    public int getBlockType() {
        return fNumberType;
    }

    public void setBlockType(int valueType) {
        this.fNumberType = valueType;
    }

    /**
     * @see DE.allevel.ad.logo.model.NetworkParameter#setForSlave(boolean)
     */
    public void setForSlave(boolean value) {
        this.fSlaveSelected = value;
    }

    public int getConnectionId() {
        return connId;
    }

    public void setConnectionId(int connId) {
        this.connId = connId;
    }
    public void transferNetworkConfig() {
    	// Only fires the parameter-set event; the stored configuration itself is not changed here.
    	fireParameterSetEvent();
    }
/**
 * Diagnose wird nicht unterstützt.
 */
public boolean isForDiagnostic() {
	// Diagnostics are not offered; the setter below is empty, so this stays false.
	return false;
}
/**
 * Ohne Funktion.
 */
public void setForDiagnostic(boolean value) {
	
}
/**
 * @return Returns the tranId.
 */
public int getTransferID() {
	return tranId;
}
/**
 * @param tranId The tranId to set.
 */
public void setTransferID(int tranId) {
	this.tranId = tranId;
}

/**
 * @return Returns the fVMSelected.
 */
public boolean isForVM() {
	return fVMSelected;
}
/**
 * @param selected The fVMSelected to set.
 */
public void setForVM(boolean selected) {
	fVMSelected = selected;
}

public boolean isAvailable(Hardware hw, List errors){
        // Ist die Zielhardware keine Logo8, der Block aber für eine Logo8 angelegt
        // und für ein Remote-Gerät eingestellt, das kein LOGO! 7 Slave ist,
        // dann ist dieser SOutputParameter bei der Hardware nicht verfügbar.
         if( (!(hw instanceof Logo8))
              && (getBlock().getHardware() instanceof Logo8)
              && isForRemoteDevice() && getDeviceType() != Global.LOGO7SLAVE_TYPE ){
            // Adds one error and stops at the first failing check, so this class reports at most
            // one error per call.
            errors.add(new ErrorInfo(this, "block.AnalogNetworkNode.unSupportedDevice", hw));
           return false;
         }
         // Checked even when the remote check passed, e.g. a Logo8 block whose device type is
         // LOGO7SLAVE_TYPE still fails here on non-Logo8 hardware while the VM flag is set.
         if (fVMSelected&&!(hw instanceof Logo8)) {
            errors.add(new ErrorInfo(this, "block.AnalogNetworkNode.dontSupportVM", hw));
           return false;
         }
       // Only when both checks pass does the superclass decide availability.
       return super.isAvailable(hw, errors);
    }
public void setDigitalOutput(boolean d) {
	// Setting an output value directly is not supported; IllegalAccessError is an Error, so a
	// catch of Exception does not stop it.
	throw new IllegalAccessError();
}
public void setAnalogOutput(double d) {
	throw new IllegalAccessError();
}
/**
 * @return Returns the fModbusAddress.
 */
public int getModbusAddress() {
	return fModbusAddress;
}
/**
 * @param modbusAddress The fModbusAddress to set.
 */
public void setModbusAddress(int modbusAddress) {
	this.fModbusAddress = modbusAddress;
}
/**
 * @return true, wenn das Gerät ein Modbus-Gerät ist.
 */
public boolean isForModbus() {
	// Modbus is decided by the device type alone, so setDeviceType switches getParameterText into
	// or out of its Modbus branch.
	return fDeviceType == Global.MODBUS_TYPE;
}
/** 
 * Deserialisierung mit Anpassung für 0BA7-Dateien
 */

private void readObject(ObjectInputStream in)throws IOException, ClassNotFoundException {
	// Runs only for Java deserialization, not for read(StorableInput); the default fields are
	// restored first.
	in.defaultReadObject();

	// Ohne VM- und Remote-Auswahl gilt der Parameter als Slave-Parameter
	boolean slaveSelected = (!fVMSelected && !fRemoteDeviceSelected);
	// A parameter with neither VM nor remote selected becomes a slave parameter; |= keeps a slave
	// flag that was already true.
	fSlaveSelected |= slaveSelected;
	// Slave-Parameter verwenden Blocktyp 7
	if (fSlaveSelected) {
		// Every slave parameter then gets block type 7, replacing the stored value; e.g. all three
		// flags false yield slave true and type 7.
		fNumberType = 7;
	}
}
/**
 * @return Returns the fModbusAddressType.
 */
public String getModbusAddressType() {
	// A null or empty type falls back to "Coil" and is stored, so later calls return "Coil"
	// without repeating the check.
	if (fModbusAddressType == null || fModbusAddressType.equals("")){
		fModbusAddressType = "Coil";
	}
	return fModbusAddressType;
}
/**
 * @param modbusAddressType The fModbusAddressType to set.
 */
public void setModbusAddressType(String modbusAddressType) {
	this.fModbusAddressType = modbusAddressType;
}
/**
 * @return Returns the remoteTsapNumber.
 */
public String getRemoteTsapNumber() {
	return remoteTsapNumber;
}
/**
 * @param remoteTsapNumber The remoteTsapNumber to set.
 */
public void setRemoteTsapNumber(String remoteTsapNumber) {
	this.remoteTsapNumber = remoteTsapNumber;
}
/**
 * @return Returns the remoteModbusPort.
 */
public int getRemoteModbusPort() {
	return remoteModbusPort;
}
/**
 * @param remoteModbusPort The remoteModbusPort to set.
 */
public void setRemoteModbusPort(int remoteModbusPort) {
	this.remoteModbusPort = remoteModbusPort;
}
/**
 * @return Returns the remoteUnitID.
 */
public int getRemoteUnitID() {
	return remoteUnitID;
}
/**
 * @param remoteUnitID The remoteUnitID to set.
 */
public void setRemoteUnitID(int remoteUnitID) {
	this.remoteUnitID = remoteUnitID;
}
/**
 * @return Returns the localTsapNumber.
 */
public String getLocalTsapNumber() {
	return localTsapNumber;
}
/**
 * @param localTsapNumber The localTsapNumber to set.
 */
public void setLocalTsapNumber(String localTsapNumber) {
	this.localTsapNumber = localTsapNumber;
}
}

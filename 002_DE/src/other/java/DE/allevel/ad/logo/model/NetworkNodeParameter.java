/*
 * Holds the settings of a network node block and turns them into its current bit value and its
 * display text. A node is in one of four modes, held as flags: local VM bit, diagnostic, remote
 * device, or slave. The constructors start in VM mode. getValue and getParameterText branch on
 * these flags, and the remote text also depends on the Modbus device type and on whether the
 * block's hardware is a Logo8. write and read store every setting except the transient output in
 * one fixed order, and readObject works out the VM flag again for Java-serialized objects.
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

public class NetworkNodeParameter
	extends BlockParameter
	implements NetworkParameter {

	private static final long serialVersionUID = -81260807389046685L;
	private boolean fSlaveSelected;
	private boolean fDiagnosticSelected;
	private int fVMAddress;
	private int fBitNumber;
	private String fIPAddress;
	private int fNumberType;
	private int fBlockNumber;
	/**
	 * Defaults to a value none of the cases in getDiagnosticText handles, so an unset type gives
	 * "Diagnostic: \n" with no message after it.
	 */
	private int fDiagnosticType = 255;
	private int connId;
	private int fDeviceType;
	private boolean fVMSelected;
	private boolean fRemoteDeviceSelected;
	private int fDBAddress;
	private int tranId;
	// -- nicht persistenter Zustandsausgang
	private transient boolean fOutput;
	private int fModbusAddress; // Modbus地址
	private String fModbusAddressType;
	private String remoteTsapNumber; //对方TSAP地址
	private String localTsapNumber; //本地TSAP地址
	private int remoteModbusPort; //对方Modbus Tcp端口
	private int remoteUnitID; //对方UnitID

	public NetworkNodeParameter() {
		super();
		setForVM(true);
	}

	public NetworkNodeParameter(Block b) {
		super(b);
		setForVM(true);
	}

	/** Stand des Merkerausgang bzw. fest false bei Diagnose */
	public boolean getValue() {
		// Without an interpreter there is nothing to read yet, so the value is false. Remote is
		// checked before diagnostic, so a node with both flags set returns fOutput.
		if (fInterpreter == null) {
			return false;
		} else if (isForRemoteDevice()) {
			// isForRemoteDevice is also true for slave nodes; fOutput is whatever setDigitalOutput
			// last stored, and init resets it to false.
			return fOutput;
		} else if(isForDiagnostic()) {
			return false;
		} else {
			int vmAdd = fVMAddress;
			int bitAdd = fBitNumber;
			// Reads the VM word at fVMAddress and takes bit fBitNumber from it; a nonzero bit
			// gives true.
			return Util.getBit(fInterpreter.readVM(1 /*bit*/, vmAdd), bitAdd) != 0;
		}
	}

	public String getParameterText() {
		NetworkBlockUtil.NetworkParameterWrapper wrapper = NetworkBlockUtil.getWrapper(this);
		// The text starts with a line break, so every non-empty result begins on a new line.
		StringBuffer buffer = new StringBuffer("\n");
		if (getBlock().getHardware() instanceof Logo8){
			EthernetConnection conn = wrapper.getConnection();
			EthernetConnection.Transfer trans = wrapper.getTransfer();
			// Diagnostic is tested before VM and remote, so when several flags are set the first
			// match decides the text.
			if (isForDiagnostic()) {
				buffer.append(getDiagnosticText());
			} else if (isForVM()) {
				buffer.append(getLocalVMText());
			} else if (isForRemoteDevice()) {
				// The Modbus case returns early and never gets the block address suffix built
				// further down. Its Unit ID comes from the connection's transfer, not from
				// remoteUnitID.
				if (isForModbus()) { // Modbus
					if (wrapper.isIPSelected()) {
						buffer.append("IP: " + getIPAddress() + " \n");
					} else {
						buffer.append(wrapper.getRemoteDevice().getName() + " \n");
					}
					if (conn != null) {
						buffer.append("PORT: " + conn.getRemotePortNr() + "\n");
					}
					buffer.append(Global.getDeviceName(getDeviceType()) + " \n");
					if (trans != null) {

						buffer.append("Unit ID: ").append(trans.remoteUnitId).append("\n");
					}
					buffer.append(getModbusAddressType() + ": " + getModbusAddress() + " \n");
					return buffer.toString();
				} else {
					// The remote device name is shown only when no IP is selected and the
					// parameter is consistent; in every other case the IP line and the device type
					// name are shown instead.
					if ((!wrapper.isIPSelected())
						&& NetworkBlockUtil.isNetworkParameterInConsistent(this)) {
						if (isForSlave()) {
							buffer.append(wrapper.getRemoteDevice().getName() + " \n");
						} else {
							buffer.append(wrapper.getRemoteDevice().getName() + "\n");
							if (getDeviceType() == Global.S7_TYPE) {
								if (conn != null) {
									buffer.append(
										"TSAP: "
											+ conn.getLocalTsap()
											+ ","
											+ conn.getRemoteTsap()
											+ " \n");
								}

							}
						}

					} else {
						if (isForSlave()) {
							buffer.append("Slave: " + getIPAddress() + " \n");
						} else {
							buffer.append("IP: " + getIPAddress() + " \n");
							if (conn != null) {
								buffer.append(
									"TSAP: " + conn.getLocalTsap() + "," + conn.getRemoteTsap() + " \n");
							}
						}
						buffer.append(Global.getDeviceName(getDeviceType()) + " \n");
					}

					// Word-typed outputs (value type 1) get a W address and others get
					// address.bit. For example, VM address 10, bit 3 and DB 5 give "V10.3",
					// "VW10", "DB5.DBX10.3" or "DB5.DBW10".
					String name = Global.getBlockTypeName(getBlockType());
					if ("V".equals(name)) {
						if (getBlock().getOutConnectorValueType() == 1) {
							buffer.append("VW" + getVMAddress());
						} else {
							buffer.append(
								"V" + getVMAddress() + "." + getBitAddress());
						}
					} else if (NetworkBlockUtil.isIQMinS7(this, name)) { //I Q
						if (getBlock().getOutConnectorValueType() == 1) {
							buffer.append(name +"W" + getVMAddress());
						} else {
							buffer.append(name + getVMAddress() + "." + getBitAddress());
						}
					} else if ("DB".equals(name)) {
						if (getBlock().getOutConnectorValueType() == 1) {
							buffer.append("DB" +getDBAddress()+".DBW"+ getVMAddress() );
						} else {
							buffer.append(
								"DB" + getDBAddress()+".DBX" + getVMAddress() + "." + getBitAddress());
						}
					} else {
						buffer.append(
							Global.getBlockTypeName(getBlockType()) + getBlockNumber());
					}
				}
			} else {
				// A Logo8 node with no mode flag set has no text.
				return "";
			}
		} else {
			// On hardware other than Logo8, a remote node that is not a slave falls through to the
			// local VM text.
			if (isForSlave()) {
				if (wrapper.isIPSelected()) {
					if (fIPAddress != null && !fIPAddress.equals("")) {
						buffer.append("Slave: " + fIPAddress + " \n");
					}
					buffer.append(Global.getDeviceName(getDeviceType()) + " \n");
				} else {
					buffer.append(wrapper.getRemoteDevice().getName() + " \n");
				}
				buffer.append(Global.getBlockTypeName(getBlockType()) + getBlockNumber());
			} else if (isForDiagnostic()) {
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

	private String getDiagnosticText(){
		Hardware hw = getBlock().getHardware();
		String ret = "";
		
		// Types 0, 1 and 3 pick a different message key when the hardware supports
		// "supportDiagInfoV8". Types 4 and 5 pass English fallback text in case the key is
		// missing, and any other value gives an empty message.
		if (fDiagnosticType == 0) {
			if (hw.supports("supportDiagInfoV8"))
				ret = Language.getString("panel.diagnostic.networkAccessErrV8");
			else
				ret = Language.getString("panel.diagnostic.networkAccessErr");
		} else if (fDiagnosticType == 1) {
			if (hw.supports("supportDiagInfoV8"))
				ret = Language.getString("panel.diagnostic.emBusErrV8");
			else
				ret = Language.getString("panel.diagnostic.emBusErr");
		} else if (fDiagnosticType == 2) {
			ret = Language.getString("panel.diagnostic.sdCardRWErr");
		} else if (fDiagnosticType == 3) {
			if (hw.supports("supportDiagInfoV8"))
				ret = Language.getString("panel.diagnostic.sdnotexist","SD card doesn't exist");
			else
				ret = Language.getString("panel.diagnostic.sdCardWriteProtectionErr");		
		} else if (fDiagnosticType == 4) {
			ret = Language.getString("panel.diagnostic.sdfull","SD card is full");
		} else if (fDiagnosticType == 5) {
			ret = Language.getString("panel.diagnostic.networkS7TcpErr","Network S7 Tcp error");		
		}

		return "Diagnostic: \n" + ret;
	}

	/* (non-Javadoc)
	 * @see CH.ifa.draw.util.Storable#write(CH.ifa.draw.util.StorableOutput)
	 */
	public void write(StorableOutput dw) {
		// read must consume fields in exactly this order, so any new field has to be appended at
		// the same position in both methods. The IP goes through getIPAddress, so null is written
		// as an empty string.
		super.write(dw);
		dw.writeBoolean(fRemoteDeviceSelected);
		dw.writeBoolean(fSlaveSelected);
		dw.writeBoolean(isForDiagnostic());
		dw.writeBoolean(isForVM());
		dw.writeString(getIPAddress());
		dw.writeInt(getDeviceType());
		dw.writeInt(getBlockType());
		dw.writeInt(getBlockNumber());
		dw.writeInt(getDBAddress());
		dw.writeInt(getVMAddress());
		dw.writeInt(getBitAddress());
		dw.writeInt(getDiagnosticType());
		dw.writeInt(connId);
		dw.writeInt(tranId);
		dw.writeInt(fModbusAddress);
		dw.writeString(fModbusAddressType);
		dw.writeInt(remoteModbusPort);
		dw.writeInt(remoteUnitID);
		dw.writeString(remoteTsapNumber);
		dw.writeString(localTsapNumber);
	}

	/* (non-Javadoc)
	 * @see CH.ifa.draw.util.Storable#read(CH.ifa.draw.util.StorableInput)
	 */
	public void read(StorableInput dr) throws IOException {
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
		remoteModbusPort = dr.readInt();
		remoteUnitID = dr.readInt();
		remoteTsapNumber = dr.readString();
		localTsapNumber = dr.readString();
	}
	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.NetworkParameter#isForSlave()
	 */
	public boolean isForSlave() {
		return fSlaveSelected;
	}

	public void setForSlave(boolean selected) {
		fSlaveSelected = selected;
	}

	public boolean isForVM() {
		return fVMSelected;
	}

	public void setForVM(boolean local) {
		fVMSelected = local;
	}

	public void setForRemoteDevice(boolean value) {
		// Clearing remote also clears slave, because isForRemoteDevice is true when either flag is
		// set.
		fRemoteDeviceSelected = value;
		if (!value) {
			fSlaveSelected = false;
		}
	}

	public boolean isForRemoteDevice() {
		return fRemoteDeviceSelected || fSlaveSelected;
	}

	public boolean isForDiagnostic() {
		return fDiagnosticSelected;
	}

	public void setForDiagnostic(boolean diagnostic) {
		fDiagnosticSelected = diagnostic;
	}

	public int getBitAddress() {
		return fBitNumber;
	}

	public void setBitAddress(int bitNumber) {
		fBitNumber = bitNumber;
	}

	public String getIPAddress() {
		// Replaces a null IP with an empty string and stores it, so callers never get null.
		if (fIPAddress == null) {
			fIPAddress = "";
		}
		return fIPAddress;
	}

	public void setIPAddress(String address) {
		fIPAddress = address;
	}

	public int getVMAddress() {
		return fVMAddress;
	}

	public void setVMAddress(int address) {
		fVMAddress = address;
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.NetworkParameter#getBlockNumber()
	 */
	public int getBlockNumber() {
		return fBlockNumber;
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.NetworkParameter#setBlockNumber(int)
	 */
	public void setBlockNumber(int blockNumber) {
		fBlockNumber = blockNumber;
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.NetworkParameter#getBlockType()
	 */
	public int getBlockType() {
		// The block type is kept in fNumberType.
		return fNumberType;
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.NetworkParameter#setBlockType(int)
	 */
	public void setBlockType(int blockType) {
		fNumberType = blockType;
	}

	public void setDiagnosticType(int diagnosticType) {
		fDiagnosticType = diagnosticType;
	}

	public int getDiagnosticType() {
		return fDiagnosticType;
	}

	public boolean isReadOP() {
		return true;
	}

	public int getConnectionId() {
		return connId;
	}

	public void setConnectionId(int connId) {
		this.connId = connId;
	}

	public int getModbusAddress() {
		return fModbusAddress;
	}

	public void setModbusAddress(int fModbusAddress) {
		this.fModbusAddress = fModbusAddress;
	}

	public String getModbusAddressType() {
		// A missing or empty type is replaced by "Coil", and that value is stored.
		if (fModbusAddressType == null || fModbusAddressType.equals("")) {
			fModbusAddressType = "Coil";
		}
		return fModbusAddressType;

	}

	public void setModbusAddressType(String fModbusAddressType) {
		this.fModbusAddressType = fModbusAddressType;
	}

	public void transferNetworkConfig() {
		// Only fires the parameter-set event.
		fireParameterSetEvent();
	}

	public int getDBAddress() {
		return fDBAddress;
	}

	public void setDBAddress(int fRemoteDBAddress) {
		this.fDBAddress = fRemoteDBAddress;
	}

	public int getDeviceType() {
		return fDeviceType;
	}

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
		// Moving a Logo8 remote node to non-Logo8 hardware is allowed only for the LOGO7 slave
		// device type. Any other type records an error and returns false without the superclass
		// check.
		if (!(hardware instanceof Logo8)) {
			if (getBlock().getHardware() instanceof Logo8) {
				if (isForRemoteDevice()) {
					if (getDeviceType() != Global.LOGO7SLAVE_TYPE) {
						errorList.add(
								new ErrorInfo(
									this,
									"block.AnalogNetworkNode.unSupportedDevice",
									hardware));
						return false;
					}
				}
			}
		}
		return super.isAvailable(hardware, errorList);
	}

	public void setDigitalOutput(boolean value) {
		fOutput = value;
	}

	public void setAnalogOutput(double value) {
		// This node takes only digital output values, so callers must use setDigitalOutput.
		throw new IllegalAccessError();

	}

	public void init(Interpreter interpreter, boolean numberChanged) {
		super.init(interpreter, numberChanged);
		// Clears the remote output value after the superclass init, so getValue starts at false.
		fOutput = false;
	}


	public boolean isForModbus() {
		return fDeviceType == Global.MODBUS_TYPE;
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		// fOutput is transient and comes back false. VM mode is set only when none of slave,
		// diagnostic or remote is set.
		in.defaultReadObject();
		// 兼容版本变化
		fVMSelected = !fSlaveSelected && !fDiagnosticSelected && !fRemoteDeviceSelected;
	}

    public String getRemoteTsapNumber() {
        return remoteTsapNumber;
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

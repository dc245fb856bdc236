/*
 * Holds the settings of a network output: whether it targets a VM, a remote device or a slave,
 * plus its address fields (IP, block type and number, DB, VM address, bit), connection and
 * transfer IDs, Modbus and TSAP values. getParameterText turns these into a multi-line label,
 * choosing its format from the block's hardware (Logo8 or not), the VM flag, a Modbus device type,
 * and whether an IP or a named remote device was chosen. read and write stream the same fields in
 * one fixed order, so both must change together. isAvailable rejects settings the target hardware
 * cannot carry before deferring to the superclass, and readObject adjusts the slave flag after
 * Java deserialization.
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

public class SOutputParameter extends OutputParameter implements
		NetworkParameter {
	private static final long serialVersionUID = -6944098975499523179L;

	/**
	 * IP address of the remote side<br>
	 */
	protected String fSlaveAddress;

	/**
	 * number of the addressed block on the remote side<br>
	 */
	protected int fBlockNumber;

	/**
	 * whether this output is sent to a remote device
	 */
	private boolean fRemoteDeviceSelected;

	/**
	 * is this network-node for a VM.<br>
	 * 
	 * @see #isForVM()
	 */
	private boolean fVMSelected;

	/**
	 * the V-Memory address.<br>
	 */
	private int fVMAddress;

	/**
	 * to identify the bit-VM number.
	 */
	private int fBitNumber;

	/**
	 * to identify the DB address
	 */
	private int fDBAddress;

	/**
	 * a simple software-connection ID<br>
	 */
	private int connId;

	/**
	 * type of the addressed block, see Global#getBlockTypeName(int)
	 */
	private int fNumberType;

	/**
	 * Transfer ID<br>
	 */
	private int tranId;

	/**
	 * Modbus address
	 */
	private int fModbusAddress;

	/**
	 * remote TSAP (Transport Service Access Point - used for S7 communication)<br> 
	 */
	private String remoteTsapNumber;
	
	/**
	 * local TSAP (Transport Service Access Point - used for S7 communication)<br> 
	 */
	private String localTsapNumber;
	
	/**
	 *  address definition options
	 */
	private String fModbusAddressType;
	
	/**
	 * server Port for modbus communication
	 */
	private int remoteModbusPort;
	
	/**
	 * Server ID for Modbus communication
	 */
	private int remoteUnitID;
	
	public int getVMAddress() {
		return fVMAddress;
	}

	public void setVMAddress(int fVMAddress) {
		this.fVMAddress = fVMAddress;
	}

	public int getBitAddress() {
		return fBitNumber;
	}

	public void setBitAddress(int fBitNumber) {
		this.fBitNumber = fBitNumber;
	}

	public int getDBAddress() {
		return fDBAddress;
	}

	public void setDBAddress(int fDBAddress) {
		this.fDBAddress = fDBAddress;
	}

	public boolean isForRemoteDevice() {
		// The slave flag alone also counts as a remote device, so isForRemoteDevice is true if
		// either flag is set.
		return this.fRemoteDeviceSelected || this.fSlaveSelected;
	}

	public void setForRemoteDevice(boolean fRemoteDeviceSelected) {
		this.fRemoteDeviceSelected = fRemoteDeviceSelected;
		// Clearing the remote flag also clears the slave flag; otherwise isForRemoteDevice would
		// still report true through fSlaveSelected.
		if (!fRemoteDeviceSelected) {
			this.fSlaveSelected = false;
		}
	}

	private int fDeviceType;

	public int getDeviceType() {
		return this.fDeviceType;
	}

	public void setDeviceType(int fDeviceType) {
		this.fDeviceType = fDeviceType;
	}

	private boolean fSlaveSelected;

	public SOutputParameter() {
		// The block-less constructor defaults to VM mode.
		super(null);
		this.setForVM(true);
	}

	public SOutputParameter(Block sb) {
		super(sb);
		// VM mode is the default only on Logo8 hardware, because isAvailable reports an error for
		// a VM output on any other hardware.
		if (sb.getHardware() instanceof Logo8) {
			this.setForVM(true);
		} else {
			this.setForVM(false);
		}
	}

	public String getIPAddress() {
		// Replaces a null address with an empty string and stores it, so callers and write get a
		// non-null value.
		if (fSlaveAddress == null) {
			fSlaveAddress = "";
		}
		return fSlaveAddress;
	}

	public void setIPAddress(String slaveAddress) {
		this.fSlaveAddress = slaveAddress;
	}

	public int getBlockNumber() {
		return this.fBlockNumber;
	}

	public void setBlockNumber(int fOutputNumber) {
		this.fBlockNumber = fOutputNumber;
	}

	public String getParameterText() {
		NetworkBlockUtil.NetworkParameterWrapper wrap = NetworkBlockUtil
				.getWrapper(this);
		// The buffer starts with a space and newline; every branch that returns the buffer keeps
		// this prefix.
		StringBuffer buffer = new StringBuffer(" \n");
		if (getBlock().getHardware() instanceof Logo8) {
			EthernetConnection conn = wrap.getConnection();
			EthernetConnection.Transfer trans = wrap.getTransfer();
			if (this.isForVM()) {
				buffer.append(this.getLocalVMText());
			} else {
				// A non-VM output with neither the remote nor the slave flag set returns an empty
				// string, not the prefix.
				if (!this.isForRemoteDevice()) {
					return "";
				}
				// Modbus device
				if(isForModbus()) {
					if (wrap.isIPSelected()) {
						buffer.append("IP: " + this.getIPAddress() + " \n");
					} else {
						buffer.append(wrap.getRemoteDevice().getName() + " \n");
					}
					if (conn != null) {
						buffer.append("PORT: " + conn.getRemotePortNr() + "\n");
					}
					buffer.append(Global.getDeviceName(this.getDeviceType())
							+ " \n");
					if (trans != null) {
						buffer.append("Unit ID: ").append(trans.remoteUnitId).append("\n");
					}
					buffer.append(this.getModbusAddressType() + ": " + this.getModbusAddress() 
							+ " \n");
					return buffer.toString();
				}else if (wrap.isIPSelected()
						|| !NetworkBlockUtil.isNetworkParameterInConsistent(this)) {
					if (this.isForSlave()) {
						buffer.append("Slave: " + this.getIPAddress() + " \n");
					} else {
						buffer.append("IP: " + this.getIPAddress() + " \n");
						if (conn != null) {
							// In the IP form the TSAP pair is shown whenever a connection exists;
							// in the named-device form below it is shown only for S7 devices.
							buffer.append("TSAP: " + conn.getLocalTsap() + "," + conn.getRemoteTsap() + " \n");
						}
					}
					buffer.append(Global.getDeviceName(this.getDeviceType())
							+ " \n");
				} else {
					if (this.isForSlave()) {
						buffer.append(wrap.getRemoteDevice().getName() + " \n");
					} else {
						buffer.append(wrap.getRemoteDevice().getName() + "\n");
						if (this.getDeviceType() == Global.S7_TYPE && conn != null) {
							buffer.append("TSAP: " + conn.getLocalTsap() + "," + conn.getRemoteTsap() + " \n");
						}
					}
				}
				// The suffix depends on the block type name and the connector value type: value
				// type 1 gives a word address, anything else a bit address. For example, VM
				// address 10 and bit 3 give "VW10" or "V10.3", and DB 2, address 4, bit 1 give
				// "DB2.DBW4" or "DB2.DBX4.1".
				String name = Global.getBlockTypeName(this.getBlockType());
				if ("V".equals(name)) {
					if (this.getBlock().getOutConnectorValueType() == 1) {
						buffer.append("VW" + this.getVMAddress());
					} else {
						 buffer.append("V" + this.getVMAddress() + "." + this.getBitAddress());
					}
				} else if (this.isIQMinS7(name)) {
					if (this.getBlock().getOutConnectorValueType() == 1) {
						buffer.append(name + "W" + this.getVMAddress());
					} else {
						 buffer.append(name + this.getVMAddress() + "." + this.getBitAddress());
					}
				} else if ("DB".equals(name)) {
					if (this.getBlock().getOutConnectorValueType() == 1) {
						buffer.append("DB" + this.getDBAddress() + ".DBW"
								+ this.getVMAddress());
					} else {
						buffer.append("DB" + this.getDBAddress() + ".DBX"
								+ this.getVMAddress() + "."
								+ this.getBitAddress());
					}
				} else {
					// Any other block type shows its type name followed by the block number.
					buffer.append(Global.getBlockTypeName(this
							.getBlockType())
							+ this.getBlockNumber());
				}
			}
		} else {
			// On non-Logo8 hardware only a slave output gets text; otherwise the prefix alone is
			// returned. The slave line is skipped when the address is null or empty.
			if (this.isForSlave()) {
				if (wrap.isIPSelected()) {
					if (fSlaveAddress != null && !fSlaveAddress.equals("")) {
						buffer.append("Slave: " + this.getIPAddress() + " \n");
					}
					buffer.append(Global.getDeviceName(this.getDeviceType())
							+ " \n");
				} else {
					buffer.append(wrap.getRemoteDevice().getName() + " \n");
				}
				buffer.append(Global.getBlockTypeName(this.getBlockType())
						+ this.getBlockNumber());
			}
		}
		return buffer.toString();
	}

	public String getLocalVMText() {
		return "V" + this.getVMAddress() + "." + this.getBitAddress();
	}

	protected boolean isIQMinS7(String name) {
		// `&&` binds more loosely than `|`, so this reads as S7 device AND (name is I, Q or M).
		return this.getDeviceType() == Global.S7_TYPE
				&& "I".equals(name) | "Q".equals(name) | "M".equals(name);
	}

	public void read(StorableInput dr) throws IOException {
		// Fields are read in exactly the order write emits them; reordering either side misaligns
		// every later field.
		super.read(dr);
		this.fRemoteDeviceSelected = dr.readBoolean();
		this.fSlaveSelected = dr.readBoolean();
		this.fVMSelected = dr.readBoolean();
		this.setIPAddress(dr.readString());
		this.setDeviceType(dr.readInt());
		this.setBlockType(dr.readInt());
		this.setBlockNumber(dr.readInt());
		this.setDBAddress(dr.readInt());
		this.setVMAddress(dr.readInt());
		this.setBitAddress(dr.readInt());
		this.connId = dr.readInt();
		this.tranId = dr.readInt();
		this.setModbusAddress(dr.readInt());
		this.setModbusAddressType(dr.readString());
		this.remoteModbusPort = dr.readInt();
		this.remoteUnitID = dr.readInt();
		this.remoteTsapNumber = dr.readString();
		this.localTsapNumber = dr.readString();
	}

	public void write(StorableOutput dw) {
		super.write(dw);
		dw.writeBoolean(this.fRemoteDeviceSelected);
		dw.writeBoolean(this.fSlaveSelected);
		// VM flag and IP go through their getters, so a null IP is written as the empty string
		// getIPAddress stores.
		dw.writeBoolean(this.isForVM());
		dw.writeString(this.getIPAddress());
		dw.writeInt(this.getDeviceType());
		dw.writeInt(this.getBlockType());
		dw.writeInt(this.getBlockNumber());
		dw.writeInt(this.getDBAddress());
		dw.writeInt(this.getVMAddress());
		dw.writeInt(this.getBitAddress());
		dw.writeInt(this.connId);
		dw.writeInt(this.tranId);
		dw.writeInt(this.fModbusAddress);
		// The Modbus address type is written from the field itself, so the "Coil" default of
		// getModbusAddressType is not applied here.
		dw.writeString(this.fModbusAddressType);
		dw.writeInt(this.remoteModbusPort);
		dw.writeInt(this.remoteUnitID);
		dw.writeString(this.remoteTsapNumber);
		dw.writeString(this.localTsapNumber);
	}

	public boolean isForSlave() {
		return fSlaveSelected;
	}

	public boolean isReadOP() {
		// This parameter is never a read parameter.
		return false;
	}

	/**
	 * the original type of the parameter<br>
	 */
	@Override
	public int getBlockType() {
		// The block type is kept in this class's own field, which readObject may overwrite for
		// slave outputs.
		return fNumberType;
	}

	/**
	 * the original type of the parameter<br>
	 */
	@Override
	public void setBlockType(int fNumberType) {
		this.fNumberType = fNumberType;
	}

	public void setForSlave(boolean b) {
		this.fSlaveSelected = b;
	}

	public int getConnectionId() {
		return this.connId;
	}

	public void setConnectionId(int connId) {
		this.connId = connId;
	}

	/**
	 * notify the connections for the transfer network
	 */
	public void transferNetworkConfig() {
		// Announces the current settings by firing a parameter-set event.
		this.fireParameterSetEvent();
	}

	/**
	 * if the Connection is assigned for the diagnosis, then it will return
	 * true.<br>
	 * 
	 */
	public boolean isForDiagnostic() {
		return false;
	}

	/**
	 * diagnostic connections are not supported, the value is ignored
	 */
	public void setForDiagnostic(boolean b) {
	}

	/** get the transfer ID */
	public int getTransferID() {
		return this.tranId;
	}

	/** set the transfer ID */
	public void setTransferID(int tranId) {
		this.tranId = tranId;
	}

	/**
	 * is this network-node for a VM.<br>
	 */
	public boolean isForVM() {
		return fVMSelected;
	}

	/**
	 * to set whether this network-connection to a VM.<br>
	 * this method will <b>NOT</b> do a fire-set-Event<br>
	 * 
	 * @param fVMSelected
	 *            true--- to a VM.
	 */
	public void setForVM(boolean fVMSelected) {
		this.fVMSelected = fVMSelected;
	}

	public boolean isAvailable(Hardware hw, List compia) {
		// Moving a Logo8 block onto non-Logo8 hardware keeps a remote output only when its device
		// type is LOGO7SLAVE_TYPE.
		if (!(hw instanceof Logo8) && this.getBlock().getHardware() instanceof Logo8) {
			if (this.isForRemoteDevice() && Global.LOGO7SLAVE_TYPE != this.getDeviceType()) {
				compia.add(new ErrorInfo(this, "block.AnalogNetworkNode.unSupportedDevice",
										 hw));
				return false;
			}
		}
		// Each failed check adds one ErrorInfo and returns false at once, so the superclass checks
		// run only when both checks pass.
		if (this.fVMSelected && !(hw instanceof Logo8)) {
			compia.add(new ErrorInfo(this, "block.AnalogNetworkNode.dontSupportVM",
									 hw));
			return false;
		}
		return super.isAvailable(hw, compia);
	}

	// output values cannot be set on this parameter
	public void setDigitalOutput(boolean output) {
		// Throws an Error rather than an Exception on every call, which catch blocks for Exception
		// will not intercept.
		throw new IllegalAccessError();
	}

	public void setAnalogOutput(double output) {
		throw new IllegalAccessError();
	}

	/**
	 * get modbus address
	 */
	public int getModbusAddress() {
		return fModbusAddress;
	}

	/**
	 * set modbus address
	 */
	public void setModbusAddress(int address) {
		fModbusAddress = address;
	}

	/**
	 * is modbus device
	 */
	public boolean isForModbus() {
		return fDeviceType == Global.MODBUS_TYPE;
	}

	/**
	 * read object
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {

		// After the default fields are restored, an output with neither the VM nor the remote flag
		// set is treated as a slave. For example, VM false, remote false and slave false become
		// slave true with block type 7.
		in.defaultReadObject();

		// fSlaveSelected may <b>only</b> be selected for 0BA7
		boolean isSlaveSelectedFor0BA7 = !fVMSelected && !fRemoteDeviceSelected;
		fSlaveSelected = (isSlaveSelectedFor0BA7 | fSlaveSelected);
		if (fSlaveSelected) {
			fNumberType = 7;
		}
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.NetworkParameter#getModbusAddressType()
	 */
	@Override
	public String getModbusAddressType() {
		// A null or empty type is replaced with "Coil" and stored, so later reads of the field see
		// it too.
		if ( (fModbusAddressType == null) || (fModbusAddressType.equals("")) )
			fModbusAddressType = "Coil";
		return fModbusAddressType;
	}

	/* (non-Javadoc)
	 * @see DE.allevel.ad.logo.model.NetworkParameter#setModbusAddressType(java.lang.String)
	 */
	@Override
	public void setModbusAddressType(String modbusType) { 
		this.fModbusAddressType = modbusType;
	}

	/**
	 * remote tsap number
	 */
	@Override
	public String getRemoteTsapNumber() { 
		return remoteTsapNumber;
	}

	/**
	 * set remote tsap number
	 */
	@Override
	public void setRemoteTsapNumber(String tsapNumber) { 
		this.remoteTsapNumber = tsapNumber;
	}

	/**
	 * get modbus server port
	 */
	@Override
	public int getRemoteModbusPort() {
		return remoteModbusPort;
	}

	/**
	 * set modbus server port
	 */
	@Override
	public void setRemoteModbusPort(int remoteModbusPort) {
		this.remoteModbusPort = remoteModbusPort;
	}

	/**
	 * get remote modbus unit ID
	 */
	@Override
	public int getRemoteUnitID() {
		return remoteUnitID;
	}

	/**
	 * set remote unit ID
	 */
	@Override
	public void setRemoteUnitID(int remoteUnitID) {
		this.remoteUnitID = remoteUnitID;
	}

	/**
	 * get local tsap number
	 */
	@Override
	public String getLocalTsapNumber() {
		return localTsapNumber;
	}

	/**
	 * set local tsap number
	 */
	@Override
	public void setLocalTsapNumber(String localTsapNumber) {
		this.localTsapNumber = localTsapNumber;
	}

}

/*
 * Models a block's network output that sends its value either to a local VM bit or word, or to a
 * remote device reached through an EthernetConnection. The connection and transfer are kept only
 * as the ids connId and tranId. getConnection resolves them again through the block's wiring
 * diagram on every call and accepts the result only when the transfer is not claimed by an
 * unrelated parameter. getRemoteDevice, the TSAP getters, isIPSelected, getTransfer and
 * getParameterText all build on that lookup, so their results follow later changes to the network
 * info. read and write must keep the same field order.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;
import DE.allevel.ad.net.util.EthernetConnectionLineUtil;
import DE.allevel.ad.net.util.EthernetConnectionUtil;

import java.io.IOException;
import java.util.List;

public class SOutputParameter extends OutputParameter implements
		NetworkParameter {

	private static final long serialVersionUID = -6944098975499523179L;

	/**
	 * for slave
	 */
	protected String fSlaveAddress;

	protected int fBlockNumber;

	private boolean fRemoteDeviceSelected;

	private int fDeviceType;

	private boolean fSlaveSelected;

	private boolean fVMSelected;

	private int fVMAddress;

	private int fBitNumber;

	private int fDBAddress;

	private int connId;

	private int fNumberType;

	private int tranId;

	public int getVMAddress() {
		return fVMAddress;
	}

	public void setVMAddress(int address) {
		this.fVMAddress = address;
	}

	public int getBitAddress() {
		return fBitNumber;
	}

	public void setBitAddress(int address) {
		this.fBitNumber = address;
	}

	public int getDBAddress() {
		return fDBAddress;
	}

	public void setDBAddress(int address) {
		fDBAddress = address;
	}

	public boolean isForRemoteDevice() {
		// Non-short-circuit OR: slave mode alone also counts as a remote target.
		return (fRemoteDeviceSelected | fSlaveSelected);
	}

	public void setForRemoteDevice(boolean isForRemote) {
		fRemoteDeviceSelected = isForRemote;
		// Clearing remote mode also clears slave mode; otherwise isForRemoteDevice would stay true
		// through fSlaveSelected.
		if (isForRemote == false) {
			fSlaveSelected = false;
		}
	}

	public String getRemoteDeviceName() {
		EthernetConnection conn = getConnection();
		if (conn != null && conn.getRemoteDevice() != null)
			return conn.getRemoteDevice().getName();
		return "";
	}

	public int getDeviceType() {
		return this.fDeviceType;
	}

	public void setDeviceType(int deviceType) {
		this.fDeviceType = deviceType;
	}

	public SOutputParameter() {
		// Constructed without a block, so any method that calls getBlock needs a block before use.
		super(null);
		this.setForVM(true);
	}

	public SOutputParameter(Block block) {
		super(block);
		// Only blocks on Logo8 hardware start in local VM mode.
		if(block.getHardware() instanceof Logo8)
			this.setForVM(true);
		else
			this.setForVM(false);
	}

	public String getIPAddress() {
		// A null address is stored back as "", so write and the text builders never see null.
		if (this.fSlaveAddress == null)
			fSlaveAddress = "";
		return this.fSlaveAddress;
	}

	public void setIPAddress(String address) {
		this.fSlaveAddress = address;
	}

	public int getConfiguredBlockNumber() {
		return this.fBlockNumber;
	}

	public void setConfiguredBlockNumber(int nr) {
		this.fBlockNumber = nr;
	}

	/**
	 * @return the parameter text shown on the block: the local VM address,
	 *         or the remote device (name or IP address, TSAP, device type)
	 *         followed by the configured remote address.
	 */
	public String getParameterText() {
		// The buffer starts with " \n" so the address text begins on the second line; a Logo8
		// block that is neither VM nor remote returns "" instead.
		StringBuffer buffer = new StringBuffer(" \n");
		if (this.getBlock().getHardware() instanceof Logo8) {
			if (this.isForVM()) {
				buffer.append(getLocalVMText());
			} else {
				if (!this.isForRemoteDevice()) {
					return "";
				} else {
					EthernetConnection conn = this.getConnection();
					// The device name is shown only when a project device was chosen and the
					// consistency check holds; in every other case the IP or slave address and the
					// device-type name are shown.
					if (!this.isIPSelected()
							&& EthernetConnectionUtil
									.isNetworkParameterInConsistent(this)) {
						if (this.isForSlave()) {
							buffer.append(this.getRemoteDevice().getName()
									+ " \n");
						} else {
							buffer.append(this.getRemoteDevice().getName()
									+ "\n");
							if (this.getDeviceType() == Global.S7_TYPE
									&& conn != null)
								buffer.append("TSAP: " + conn.getLocalTsap()
										+ "," + conn.getRemoteTsap() + " \n");
						}
					} else {
						if (this.isForSlave()) {
							buffer.append("Slave: " + this.getIPAddress()
									+ " \n");
						} else {
							buffer.append("IP: " + this.getIPAddress() + " \n");
							System.out.println("IP: " + this.getIPAddress());
							if (conn != null)
								buffer.append("TSAP: " + conn.getLocalTsap()
										+ "," + conn.getRemoteTsap() + " \n");
						}
						buffer.append(Global.getDeviceName(this
								.getDeviceType())
								+ " \n");
					}
					String name = Global.getBlockTypeName(this
							.getConfiguredBlockType());
					if ("V".equals(name)) {
						// Value type 1 selects the word form, e.g. VM address 10 gives "VW10";
						// otherwise the bit form, e.g. address 10 and bit 3 give "V10.3".
						if (getBlock().getOutConnectorValueType() == 1) {
							buffer.append("VW" + this.getVMAddress());
						} else {
							buffer.append("V" + this.getVMAddress() + "."
									+ this.getBitAddress());
						}
					} else if (this.isIQMinS7(name)) {
						if (getBlock().getOutConnectorValueType() == 1) {
							buffer.append(name + "W" + this.getVMAddress());
						} else {
							buffer.append(name + this.getVMAddress() + "."
									+ this.getBitAddress());
						}
					} else if ("DB".equals(name)) {
						// With DB address 1, VM address 4 and bit 2 this gives "DB1.DBW4" for word
						// type and "DB1.DBX4.2" otherwise.
						if (getBlock().getOutConnectorValueType() == 1) {
							buffer.append("DB" + this.getDBAddress() + ".DBW"
									+ this.getVMAddress());
						} else {
							buffer.append("DB" + this.getDBAddress() + ".DBX"
									+ this.getVMAddress() + "."
									+ this.getBitAddress());
						}
					} else {
						// Any other block type shows its name followed by the configured block
						// number.
						buffer.append(Global.getBlockTypeName(this
								.getConfiguredBlockType())
								+ this.getConfiguredBlockNumber());
					}
				}

			}
		} else {
			// On non-Logo8 hardware only slave mode adds text; otherwise the result is just " \n".
			if (this.isForSlave()) {
				if (this.isIPSelected()) {
					// An empty slave address skips the "Slave:" line, but the device-type line is
					// still added.
					if (fSlaveAddress != null && !fSlaveAddress.equals(""))
						buffer.append("Slave: " + this.getIPAddress() + " \n");
					buffer.append(Global.getDeviceName(this.getDeviceType())
							+ " \n");
				} else {
					buffer.append(this.getRemoteDevice().getName() + " \n");
				}
				buffer.append(Global.getBlockTypeName(this
						.getConfiguredBlockType())
						+ this.getConfiguredBlockNumber());
			}
		}
		return buffer.toString();
	}

	public String getLocalVMText() {
		return "V" + this.getVMAddress() + "." + this.getBitAddress();
	}

	protected boolean isIQMinS7(String name) {
		return (this.getDeviceType() == Global.S7_TYPE)
				&& ("I".equals(name) | "Q".equals(name) | "M".equals(name));
	}

	/**
	 * Fields must be read in exactly the order write stores them. fVMSelected is restored directly
	 * and does not depend on the hardware, unlike in the constructor.
	 */
	public void read(StorableInput dr) throws IOException {
		super.read(dr);
		fRemoteDeviceSelected = dr.readBoolean();
		fSlaveSelected = dr.readBoolean();
		fVMSelected = dr.readBoolean();
		this.setIPAddress(dr.readString());
		this.setDeviceType(dr.readInt());
		this.setConfiguredBlockType(dr.readInt());
		this.setConfiguredBlockNumber(dr.readInt());
		this.setDBAddress(dr.readInt());
		this.setVMAddress(dr.readInt());
		this.setBitAddress(dr.readInt());
		// Only the raw ids are restored; the connection is resolved later in getConnection.
		connId = dr.readInt();
		tranId = dr.readInt();
	}

	public void write(StorableOutput dw) {
		super.write(dw);

		dw.writeBoolean(fRemoteDeviceSelected);
		dw.writeBoolean(fSlaveSelected);
		dw.writeBoolean(isForVM());
		dw.writeString(getIPAddress());
		dw.writeInt(getDeviceType());
		dw.writeInt(getConfiguredBlockType());
		dw.writeInt(getConfiguredBlockNumber());
		dw.writeInt(getDBAddress());
		dw.writeInt(getVMAddress());
		dw.writeInt(getBitAddress());
		dw.writeInt(connId);
		dw.writeInt(tranId);
	}

	public boolean isForSlave() {
		return fSlaveSelected;
	}

	public boolean isReadOP() {
		return false;
	}

	public int getConfiguredBlockType() {
		return fNumberType;
	}

	public void setConfiguredBlockType(int blockType) {
		fNumberType = blockType;
	};

	public void setForSlave(boolean value) {
		fSlaveSelected = value;
	}

	public IEthernetDevice getLocalDevice() {
		// Expects the block to belong to a wiring diagram with network info.
		return getBlock().getWiringDiagram().getNetworkInfo().getDevice();
	};

	public IEthernetDevice getRemoteDevice() {
		EthernetConnection conn = getConnection();
		if (conn != null)
			return conn.getRemoteDevice();
		return null;
	}

	public void setConnection(EthernetConnection connection) {
		// A null connection changes nothing, so connId and the address keep their earlier values.
		if (connection != null) {
			this.connId = connection.getID();
			this.fSlaveAddress = connection.getRemoteIP();
		}
	}

	public EthernetConnection getConnection() {
		EthernetConnection conn = null;
		if (getBlock().getWiringDiagram() != null)
			conn = getBlock().getWiringDiagram().getNetworkInfo()
					.getConnectionById(connId);
		if (conn != null) {
			EthernetConnection.Transfer tran = conn.getTransferById(tranId);
			// A client connection is returned only if its transfer passes checkTransfer; an
			// unknown tranId yields a null transfer and makes the result null.
			if (conn.isClient()) {
				if (checkTransfer(getLocalDevice(), conn, tran))
					return conn;
			} else if (!getBlock().getWiringDiagram().isInProject())
				return conn;
			else {
				IEthernetDevice remoteDevice = conn.getRemoteDevice();
				NetworkParameter remotePara = getRemoteNetworkParamterByDevice(remoteDevice);
				EthernetConnection clientConn = EthernetConnectionUtil
						.getMatchedConnection(remoteDevice, getLocalDevice(),
								conn);
				// In a project a server-side connection counts only if it is double-direction and
				// the remote device's parameter is absent or its transfer is valid on the matching
				// client connection.
				if (conn.IsDoubleDirection()
						&& (remotePara == null || checkTransfer(remoteDevice,
								clientConn, remotePara.getTransfer())))
					return conn;
			}
		}
		return null;
	}

	public int getConnectionId() {
		return connId;
	}

	public void setConnectionId(int connId) {
		this.connId = connId;
	}

	public void setRemoteNetworkParameter(NetworkParameter networkParameter) {
		// Copies the number type and block number of the remote parameter's block; null sets both
		// to -1.
		if (networkParameter != null) {
			fNumberType = networkParameter.getBlock().getNumberType();
			fBlockNumber = networkParameter.getBlock().fBlockNumber;
		} else {
			fNumberType = -1;
			fBlockNumber = -1;
		}
	}

	public NetworkParameter getRemoteNetworkParamter() {
		IEthernetDevice remoteDevice = getRemoteDevice();
		return getRemoteNetworkParamterByDevice(remoteDevice);
	}

	private NetworkParameter getRemoteNetworkParamterByDevice(
			IEthernetDevice remoteDevice) {
		// Only LogoDevice remotes can own a matching parameter; any other device type gives null.
		if (remoteDevice instanceof LogoDevice)
			return EthernetConnectionLineUtil
					.getNetworkParameter((LogoDevice) remoteDevice,
							EthernetConnectionLineUtil
									.getRemoteAddress(this));
		return null;
	}

	public String getLocalTsap() {
		EthernetConnection conn = getConnection();
		if (conn != null)
			return conn.getLocalTsap();
		return "";
	}

	public String getRemoteTsap() {
		EthernetConnection conn = getConnection();
		if (conn != null)
			return conn.getRemoteTsap();
		return "";
	}

	public boolean isIPSelected() {
		EthernetConnection conn = getConnection();
		// Returns false, meaning a project device was chosen, only when the connection resolves,
		// the diagram is in a project and the remote device exists and is not a NonProjectDevice;
		// every other case counts as manual IP entry.
		if (conn != null
				&& getBlock().getWiringDiagram().isInProject()
				&& conn.getRemoteDevice() != null
				&& !(conn.getRemoteDevice() instanceof NonProjectDevice))
			return false;
		return true;
	}

	public void removeNetworkConfig() {
		// Returns to local VM defaults, then fires a set event so listeners pick up the cleared
		// configuration.
		setForRemoteDevice(false);
		setConnection(null);
		setRemoteNetworkParameter(null);
		setIPAddress(null);
		setForSlave(false);
		setConfiguredBlockType(0);
		setConfiguredBlockNumber(0);
		setDeviceType(-1);
		setForVM(true);
		setVMAddress(0);
		setBitAddress(0);
		fireParameterSetEvent();
	}

	public void transferNetworkConfig() {
		fireParameterSetEvent();
	}

	public boolean isForDiagnostic() {
		return false;
	}

	public void setForDiagnostic(boolean value) {
	}

	public void setTransfer(EthernetConnection.Transfer transfer) {
		// A null transfer leaves tranId unchanged.
		if (transfer != null)
			this.tranId = transfer.id;
	}

	public EthernetConnection.Transfer getTransfer() {
		EthernetConnection conn = getConnection();
		if (conn != null) {
			EthernetConnection.Transfer tran = conn.getTransferById(tranId);
			// A null lookup result is returned as null; a found transfer is returned only if it
			// passes checkTransfer for the local device.
			if (tran == null || checkTransfer(getLocalDevice(), conn, tran))
				return tran;
		}
		return null;
	}

	private boolean checkTransfer(IEthernetDevice device,
			EthernetConnection conn, EthernetConnection.Transfer tran) {
		if (conn == null || tran == null)
			return false;
		// For client connections the device is cast to LogoDevice; non-client connections or a
		// null device always pass.
		if (conn.isClient() && device != null) {
			NetworkParameter np = EthernetConnectionLineUtil
					.getNetworkParameter(
							((LogoDevice) device).getWiringDiagram(), conn
									.getID(), tran.id);
			// Valid when no parameter in that diagram uses this connection and transfer, or the
			// one using it is this parameter or the remote device's counterpart.
			return np == null || np == this
					|| np == getRemoteNetworkParamterByDevice(device);
		}
		return true;
	}

	public int getTransferID() {
		return this.tranId;
	}

	public void setTransferID(int transferId) {
		this.tranId = transferId;
	}

	public boolean isForVM() {
		return this.fVMSelected;
	}

	public void setForVM(boolean selected) {
		this.fVMSelected = selected;
	}

	public boolean isAvailable(Hardware hardware, List errorList) {
		// When the target hardware is not Logo8, a Logo8 block configured for a remote device
		// other than the LOGO7 slave type cannot be converted.
		if (!(hardware instanceof Logo8)) {
			if (getBlock().getHardware() instanceof Logo8
					&& isForRemoteDevice()
					&& getDeviceType() != Global.LOGO7SLAVE_TYPE) {
				errorList.add(new ErrorInfo(this,
						"block.AnalogNetworkNode.unSupportedDevice", hardware));
				return false;
			}
		}
		// VM mode needs Logo8 target hardware.
		if (fVMSelected && !(hardware instanceof Logo8)) {
			errorList.add(new ErrorInfo(this,
					"block.AnalogNetworkNode.dontSupportVM", hardware));
			return false;
		}
		// The superclass checks run only after both network checks pass.
		return super.isAvailable(hardware, errorList);
	}

	/**
	 * Not supported for this parameter.
	 */
	public void setDigitalOutput(boolean value) {
		throw new IllegalAccessError();
	}

	/**
	 * Not supported for this parameter.
	 */
	public void setAnalogOutput(double value) {
		throw new IllegalAccessError();
	}
}

/*
 * Holds one diagram's Ethernet settings (IP address, subnet mask, gateway, MAC) and its list of
 * EthernetConnection objects, and persists them through Storable read and write in a fixed field
 * order. New connections get an id, and from it a TSAP or Modbus ports, bounded by the hardware's
 * connection limit. Address and connection-list changes are passed on to the linked device, which
 * is found each time by its stored id, as property-change or connection events. During simulation,
 * executeTransfer pairs each client connection with the simulation manager at its remote IP and
 * copies bytes, bits or network-block values between the two interpreters. compareTo writes
 * differences in addresses and connections, matched by id, into a DifferenceTableModel.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.DeviceIpAddrUtil;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.device.DevicePropertyChangeEvent;
import DE.allevel.ad.net.event.network.DefaultNetworkEventManager;
import DE.allevel.ad.net.event.network.NetworkEventType;
import DE.allevel.ad.net.event.network.connection.EthernetConnectionEvent;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.util.EthernetConnectionUtil;
import DE.allevel.ad.net.util.NetworkBlockUtil;
import DE.allevel.ad.pdraw.simulation.NetworkSimulationManager;
import DE.allevel.ad.pdraw.simulation.SimulationManager;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Network configuration info used for one drawing logo
 */
public class NetworkConfiguration implements Serializable, Storable {

	private static final long serialVersionUID = 1L;

	/**
	 * Base for local TSAPs: a connection's TSAP is this value plus its id minus one, in hex,
	 * followed by ".00"; id 1 gives "20.00" and id 3 gives "22.00".
	 */
	public static final int TSAP_INITIA_VALUE = 32;
	/**
	 * Port 502 is the remote port of new Modbus client connections and, plus the id minus one, the
	 * local port of Modbus server connections.
	 */
	public static final int MODPORT_INITIA_VALUE = 502;
	/**
	 * Base of assigned Modbus ports, which add the connection id to it; id 1 gives 65536 and id 2
	 * gives 65537.
	 */
	public static final int MODASSIGNED_PORT_INITIA_VALUE = 65535;

	/*
	 * The ethernet connections of network.
	 */
	private Vector<EthernetConnection> fEthernetConnections = new Vector<EthernetConnection>();

	/*
	 * The IP address of the module.
	 */
	private String fIPAddress = "";

	/*
	 * The subnet mask of the ethernet module.
	 */
	private String fSubnetMask = "";

	/*
	 * The gateway of the ethernet module.
	 */
	private String fGateWay = "";

	/*
	 * The MAC address of the communication module. only readable
	 */
	private transient String fMACAddress = "";

	/**
	 * current diagram hardware
	 * */
	private Hardware fHardware;

	/**
	 * The network device ID used in runtime
	 * */
	private transient String fDeviceId;

	/**
	 * default constructor
	 * */
	public NetworkConfiguration() {

	}

	/**
	 * constructor with Hardware initialize
	 * */
	public NetworkConfiguration(Hardware hw) {
		this();
		fHardware = hw;
	}

	/**
	 * constructor with network model initialize
	 * */
	public NetworkConfiguration(IEthernetDevice device) {
		this();
		// Only a LogoDevice exposes a wiring diagram, so for any other device fHardware stays null
		// and must be set with setHardware before getFreeNormalConnectionID is used.
		if (device instanceof LogoDevice) {
			fHardware = ((LogoDevice) device).getWiringDiagram().getHardware();
		}
		setDevice(device);
	}

	/**
	 * find, if in project model mode, the devices are transient, can't use if(device1 == device2) instead
	 * 
	 * @return the associated device
	 */
	public IEthernetDevice getDevice() {
		// Resolved from the stored id on every call, so the result is whatever device
		// NetworkProject currently registers under that id.
		return NetworkProject.getInstance().findDeviceByID(fDeviceId);
	}

	/**
	 * Only the id is kept; null detaches the configuration, after which setIPAddress and
	 * setGateWay skip all device updates.
	 */
	public void setDevice(IEthernetDevice device) {
		if (device != null)
			fDeviceId = device.getID();
		else
			fDeviceId = null;
	}

	/**
	 * @return the hardware
	 */
	public Hardware getHardware() {
		return fHardware;
	}

	/**
	 * @param hardware
	 *            the hardware to set
	 */
	public void setHardware(Hardware hardware) {
		fHardware = hardware;
	}

	/**
	 * @return the ethernetConnections
	 */
	public Vector<EthernetConnection> getEthernetConnections() {
		// Returns a shallow copy: adding or removing through it leaves this configuration
		// unchanged, but the EthernetConnection objects are shared, so changes to them are seen
		// here.
		return new Vector<EthernetConnection>(fEthernetConnections);
	}

	/**
	 * Create a default connection with connection type.
	 * 
	 * @param connType
	 * @return
	 */
	public EthernetConnection createEthernetConnection(int connType, boolean isClient, boolean isTempCreated, int useIndex) {
		// A positive useIndex is taken as the id directly; zero or negative asks for the lowest
		// free id, and -1 from that search means the hardware limit is reached, so null is
		// returned and nothing is added.
		int freeConnectionId = -1;
		if (useIndex > 0)
			freeConnectionId = useIndex;
		else
			freeConnectionId = getFreeNormalConnectionID();
	
		if (freeConnectionId == -1) {
			return null;
		}
	
		EthernetConnection conn = new EthernetConnection(freeConnectionId, connType);
		conn.setClient(isClient);
		conn.setTempCreated(isTempCreated);
	
		// S7 connections get a TSAP from the id; Modbus clients and servers swap which side gets
		// the assigned port. A client with id 2 gets local 65537 and remote 502, a server with id
		// 2 gets remote 65537 and local 503. Other types get neither.
		if (conn.isS7Connection()) {
			conn.setLocalTsap(getFreeLocalTsap(conn));
		}
	
		else if (conn.isModBusConnection()) {
			if (isClient) {
				conn.setLocalPortNr(getAssignedModPort(conn));
				conn.setRemotePortNr(MODPORT_INITIA_VALUE);
			}
			else {
				conn.setRemotePortNr(getAssignedModPort(conn));
				conn.setLocalPortNr(getLocalServerPort(conn));
			}
	
		}
	
		// Temporary connections are stored like any other; clearTempConnection later removes them
		// or persistentTempConnection makes them permanent.
		this.addConnection(conn);
	
		return conn;
	}

	/**
	 * @param newVector
	 *            the ethernetConnections to set
	 */
	public void setEthernetConnections(Vector newVector) {
		// In project model mode the remote side is told first: for each current connection the
		// matching connection on its remote device is looked up, and if found a CONNECTION_REMOVE
		// event is raised for that device before the list is replaced.
		if (Application.getInstance().isProjectModel()) {
			ArrayList<EthernetConnection> conns = new ArrayList<EthernetConnection>(fEthernetConnections);
			for (EthernetConnection conn : conns) {
				EthernetConnection remoteConn = EthernetConnectionUtil.getMatchedConnection(conn.getRemoteDevice(), getDevice(), conn);
				if (remoteConn != null)
					DefaultNetworkEventManager.getInstance().processNetworkEvent(
							new EthernetConnectionEvent(conn.getRemoteDevice(), NetworkEventType.CONNECTION_REMOVE, remoteConn));
			}
		}
		// The passed vector itself becomes the list, not a copy, so later changes the caller makes
		// to it show up here; afterwards each new connection is announced with CONNECTION_ADD for
		// this device.
		this.fEthernetConnections = newVector;
		if (Application.getInstance().isProjectModel()) {
			for (EthernetConnection conn : fEthernetConnections) {
				DefaultNetworkEventManager.getInstance().processNetworkEvent(
						new EthernetConnectionEvent(getDevice(), NetworkEventType.CONNECTION_ADD, conn));
			}
		}
	}

	/**
	 * @return the iPAddress
	 */
	public String getIPAddress() {
		// A null field is replaced by "" and stored, so callers can use equals without a null
		// check; getGateWay and getSubnetMask do the same.
		if (fIPAddress == null)
			fIPAddress = "";
		return fIPAddress;
	}

	public void assignDefaultAddress() {
		if (Application.getInstance().isProjectModel())
			return;

		String address = "";
		Collection views = Application.getInstance().getMDIManager("Diagrams").getViews();
		for (int i = 2; i < 255; i++) {
			address = "192.168.0." + i;
			boolean isUsed = false;
			// check used address
			for (Object view : views) {
				if (!(view instanceof LogoDrawingView))
					continue;
				LogoDrawing drawing = ((LogoDrawingView) view).drawing();
				if (!address.equals(drawing.getWiringDiagram().getNetworkInfo().getIPAddress()))
					continue;

				isUsed = true;
				break;
			}

			if (!isUsed)
				break;
		}

		fIPAddress = address;
		fSubnetMask = "255.255.255.0";
		fGateWay = "192.168.0.1";
	}

	/**
	 * remove all temp connections
	 * */
	public void clearTempConnection() {
		// Iterates a copy, so removing from fEthernetConnections does not disturb the loop's
		// iterator.
		Vector<EthernetConnection> conns = this.getEthernetConnections();
		for (EthernetConnection conn : conns) {
			if (conn.isTempCreated())
				this.fEthernetConnections.remove(conn);
		}
	}

	/**
	 * persistent the temp connections
	 * */
	public void persistentTempConnection() {
		// The copy shares the connection objects, so clearing the flag here changes the stored
		// connections.
		Vector<EthernetConnection> conns = this.getEthernetConnections();
		for (EthernetConnection conn : conns) {

			if (conn.isTempCreated())
				conn.setTempCreated(false);
		}
	}

	/**
	 * Get connection by id.
	 * 
	 * @param id
	 * @return
	 */
	public EthernetConnection getConnectionById(int id) {
		// Returns the first match, or null when no connection has this id.
		for (EthernetConnection conn : fEthernetConnections) {
			if (conn.getID() == id) {
				return conn;
			}
		}
		return null;
	}

	/**
	 * @param ethernetAddress
	 *            the iPAddress to set
	 */
	public void setIPAddress(String ethernetAddress) {
		// Device updates happen only when a device id is set and the address really changed: a
		// project device has its registry entry moved from the old address to the new one with the
		// current gateway, and any device found gets an "IP" property change event.
		String oldAddr = fIPAddress;
		fIPAddress = ethernetAddress;

		// update devices
		if (fDeviceId != null && !oldAddr.equals(fIPAddress)) {
			IEthernetDevice device = getDevice();
			boolean isExistingDevice = device != null;
			if (isExistingDevice && NetworkProject.getInstance().isProjectDevice(device)) {
				DeviceIpAddrUtil.removeDeviceIpInfo(oldAddr);
				DeviceIpAddrUtil.addDeviceIpInfo(fIPAddress, fGateWay);
			}

			if (isExistingDevice)
				device.fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(device, "IP"));
		}
	}

	/**
	 * @return the gatewayAddress
	 */
	public String getGateWay() {
		if (fGateWay == null)
			fGateWay = "";
		return fGateWay;
	}

	/**
	 * @param gateWay
	 *            the gateWay to set
	 */
	public void setGateWay(String gateWay) {
		// The registry entry is re-created under the unchanged IP address with the new gateway,
		// and the event fired is also named "IP".
		String oldGateway = fGateWay;
		fGateWay = gateWay;

		// update device
		if (fDeviceId != null && !oldGateway.equals(fGateWay)) {
			IEthernetDevice device = getDevice();
			boolean isExistingDevice = device != null;
			if (isExistingDevice && NetworkProject.getInstance().isProjectDevice(device)) {
				DeviceIpAddrUtil.removeDeviceIpInfo(fIPAddress);
				DeviceIpAddrUtil.addDeviceIpInfo(fIPAddress, fGateWay);
			}

			if (isExistingDevice)
				device.fireDevicePropertyChangeEvent(new DevicePropertyChangeEvent(device, "IP"));
		}
	}

	/**
	 * @return the subnetMask
	 */
	public String getSubnetMask() {
		if (fSubnetMask == null)
			fSubnetMask = "";
		return fSubnetMask;
	}

	/**
	 * @param subnetMask
	 *            the subnetMask to set
	 */
	public void setSubnetMask(String subnetMask) {
		this.fSubnetMask = subnetMask;
	}

	/**
	 * @return the MACAddress
	 */
	public String getMACAddress() {
		// fMACAddress is transient, so after Java deserialization this returns null rather than
		// ""; Storable read does restore it.
		return fMACAddress;
	}

	/**
	 * @param MACAddress
	 *            the macAddress to set
	 */
	public void setMACAddress(String MACAddress) {
		this.fMACAddress = MACAddress;
	}

	/**
	 * Fetch all connections to execute transfer.
	 * 
	 */
	public void executeTransfer(Interpreter interpreter) {
		// The transfer runs only from the interpreter whose diagram owns this configuration's IP
		// address in the simulation; an empty address, no manager, or a manager for another
		// diagram ends the call.
		SimulationManager targetSimulationManager = NetworkSimulationManager.getInstance().getSimulationManager(getIPAddress());
		if (getIPAddress().equals("") || targetSimulationManager == null
				|| targetSimulationManager.getWiringDiagram() != interpreter.getLogoDrawing().getWiringDiagram()) {
			return;
		}
		Iterator<EthernetConnection> connectionIT = getEthernetConnections().iterator();
		while (connectionIT.hasNext()) {
			// check client
			EthernetConnection localCon = connectionIT.next();
			// Only client connections not marked for a slave drive transfers; the variable is
			// reused for the manager at the remote IP, and connections with no running peer or no
			// matching server channel are skipped.
			if (localCon.isClient() && !localCon.isForSlave()) {
				targetSimulationManager = NetworkSimulationManager.getInstance().getSimulationManager(localCon.getRemoteIP());
				if (targetSimulationManager == null) {
					continue;
				}

				// check server,whether have same tsap connection
				if (!isCommunicateChannelAvailable(localCon, targetSimulationManager)) {
					continue;
				}
				Interpreter targetInterpreter = targetSimulationManager.getInterpreter();

				// get transactions outside of local connections.
				Iterator<EthernetConnection.Transfer> transfers = localCon.getVMTransactions().iterator();

				executeDataTransfer(transfers, interpreter, targetInterpreter);
			}
		}

	}

	/**
	 * Check tsap communication set.
	 *  
	 */
	private boolean isCommunicateChannelAvailable(EthernetConnection localCon, SimulationManager targetSimulationManager) {
		// A dynamic remote TSAP is accepted without looking at the peer.
		if (localCon.getRemoteTsap().equals(NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP)) {
			return true;
		}
		Iterator<EthernetConnection> remoteConnections = targetSimulationManager.getWiringDiagram().getNetworkInfo().getEthernetConnections()
				.iterator();
		while (remoteConnections.hasNext()) {
			EthernetConnection remoteCon = remoteConnections.next();
			if (remoteCon.isClient()) {
				continue;
			}

			String acceptedIP = remoteCon.getAcceptedIP();
			// Otherwise the peer needs a server connection accepting any IP ("") or ours, with
			// crossed TSAPs: ours local "20.00" and remote "21.00" matches a server with local
			// "21.00" and remote "20.00".
			if ((acceptedIP.equals("") || acceptedIP.equals(getIPAddress())) && localCon.getRemoteTsap().equals(remoteCon.getLocalTsap())
					&& localCon.getLocalTsap().equals(remoteCon.getRemoteTsap())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check whether configuration is empty.
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		// Empty means all three address strings are empty and no connection exists; the MAC
		// address is not considered.
		if (fGateWay.equals("") && fIPAddress.equals("") && fSubnetMask.equals("") && fEthernetConnections.size() == 0) {
			return true;
		}
		else {
			return false;
		}

	}

	/**
	 * Get the lowest unused connection id, or -1 if all are used.
	 * 
	 * @return
	 */
	public int getFreeNormalConnectionID() {
		int freeid = -1;
	
		// fHardware must be set. Example: with a limit of 4 and ids 1, 2 and 4 in use, the scan
		// returns 3.
		int maxNormalConnection = fHardware.getIntProperty("maximumConnections");
	
		for (int i = 1; i <= maxNormalConnection; i++) {
			if (this.getConnectionById(i) == null) {
				freeid = i;
				break;
			}
		}
	
		return freeid;
	}

	/**
	 * Get the free tsap by connection id.
	 * 
	 * @param ethernetConnection
	 * @return
	 */
	public String getFreeLocalTsap(EthernetConnection ethernetConnection) {
		// The id must already be set, since the TSAP is computed from it alone.
		int con_id = ethernetConnection.getID();
	
		return Integer.toHexString(TSAP_INITIA_VALUE + con_id - 1) + ".00";
	}

	/**
	 * Same formula as getFreeLocalTsap, taking a bare id.
	 */
	public String getTsap(int connId) {
		return Integer.toHexString(TSAP_INITIA_VALUE + connId - 1) + ".00";
	}

	/**
	 * Assigned modbus port.
	 * 
	 */
	public int getAssignedModPort(EthernetConnection ethernetConnection) {
		int con_id = ethernetConnection.getID();
	
		return MODASSIGNED_PORT_INITIA_VALUE + con_id;
	}

	/**
	 * Assigned modbus port.
	 * 
	 */
	public int getAssignedModPort(int connid) {
		return MODASSIGNED_PORT_INITIA_VALUE + connid;
	}

	/**
	 * Local modbus server port.
	 * 
	 */
	public int getLocalServerPort(EthernetConnection ethernetConnection) {
		// Id 1 gives 502, id 3 gives 504.
		int con_id = ethernetConnection.getID();
	
		return MODPORT_INITIA_VALUE + con_id - 1;
	}

	/**
	 * Adds offset to the hardware's start address for the block type mapped from dataType; a start
	 * of zero or less makes the offset itself the address. A start of 100 and offset 5 give 105.
	 */
	public static int getVMAddress(int dataType, int offset, Logo7 hw) {
		int blockType = Global.getBlockTypeByRange(dataType);
		int address = hw.getVMStartAddress(blockType);
		if (address > 0) {
			address += offset;
		}
		else {
			address = offset;
		}
		return address;
	}

	/**
	 * Execute real data transfer.
	 */
	private void executeDataTransfer(Iterator<EthernetConnection.Transfer> transfers, Interpreter interpreter, Interpreter targetInterpreter) {
		while (transfers.hasNext()) {
			EthernetConnection.Transfer transfer = transfers.next();
			int op = transfer.fOperateCode;
			// Transfers whose remote data block type is 1 are skipped entirely.
			if (transfer.fRemoteDataBlockType == 1) {
				continue;
			}
	
			// address range transfer.
			if (!transfer.isForNetworkBlock()) {
				// Each address is resolved against its own side's hardware, which is cast to
				// Logo7.
				int localAddress = getVMAddress(transfer.fLocalDataBlockType, transfer.fLocalAddress,
						(Logo7) interpreter.fWiringDiagram.getHardware());
				int remoteAddress = getVMAddress(transfer.fRemoteDataBlockType, transfer.fRemoteAddress,
						(Logo7) targetInterpreter.fWiringDiagram.getHardware());
				// operate code 0 reads from the remote side into the local one
				if (op == 0) {
					// Direction: op 0 reads the remote interpreter and writes the local one; any
					// other code writes the remote one.
					Interpreter reader = targetInterpreter;
					Interpreter writer = interpreter;
					int readAddress = remoteAddress;
					int writeAddress = localAddress;
					int writeBlockType = Global.getBlockTypeByRange(transfer.fLocalDataBlockType);
	
					// For block types where isIQMBlock holds, data moves bit by bit, and a bit is
					// written only when no block has the number (byte address + i) * 8 + bit + 1;
					// address 1, i 0, bit 2 checks block 11. Bits that belong to an existing block
					// are left alone. Other types copy whole bytes.
					if (isIQMBlock(writeBlockType)) {
						for (int i = 0; i < transfer.fLength; i++) {
							for (int num = 0; num < 8; num++) {
								// Here the writer is the local interpreter, so the local address
								// numbers the blocks.
								int blockNumber = (((writer == interpreter ? transfer.fLocalAddress : transfer.fRemoteAddress) + i) * 8) + num + 1;
								Block targetBlock = writer.fWiringDiagram.getBlockByNumberExt(writeBlockType, blockNumber);
								if (targetBlock == null) {
									writer.writeVMBit(writeAddress + i, num, reader.readVMBit(readAddress + i, num));
								}
								// bit transfer
							}
						}
					}
					else {
						for (int i = 0; i < transfer.fLength; i++) {
							writer.writeVM(1, writeAddress + i, reader.readVM(1, readAddress + i));
						}
					}
				}
				else {
					Interpreter reader = interpreter;
					Interpreter writer = targetInterpreter;
					int readAddress = localAddress;
					int writeAddress = remoteAddress;
					int writeBlockType = Global.getBlockTypeByRange(transfer.fRemoteDataBlockType);
					if (isIQMBlock(writeBlockType)) {
						for (int i = 0; i < transfer.fLength; i++) {
							for (int num = 0; num < 8; num++) {
								// Here the writer is the target interpreter, so the remote address
								// numbers the blocks.
								int blockNumber = (((writer == interpreter ? transfer.fLocalAddress : transfer.fRemoteAddress) + i) * 8) + num + 1;
								Block targetBlock = writer.fWiringDiagram.getBlockByNumberExt(writeBlockType, blockNumber);
								if (targetBlock == null) {
									writer.writeVMBit(writeAddress + i, num, reader.readVMBit(readAddress + i, num));
								}
								// bit transfer
							}
						}
					}
					else {
						for (int i = 0; i < transfer.fLength; i++) {
							writer.writeVM(1, writeAddress + i, reader.readVM(1, readAddress + i));
						}
					}
				}
			}
			else {
				// network block transfer
				if (op == 0) {
					// A network-block transfer moves one value: readValue gets 0/1 or an analog
					// number from the source and writeValue stores it. The local data block type
					// decides digital or analog on both sides.
					double value = readValue(transfer.fLocalDataBlockType, transfer.fRemoteDataBlockType, transfer.fRemoteAddress,
							transfer.fRemoteBitAddress, targetInterpreter);
					writeValue(value, transfer.fLocalDataBlockType, transfer.fLocalDataBlockType, transfer.fLocalAddress,
							transfer.fLocalBitAddress, interpreter);
				}
				else {
					double value = readValue(transfer.fLocalDataBlockType, transfer.fLocalDataBlockType, transfer.fLocalAddress,
							transfer.fLocalBitAddress, interpreter);
					writeValue(value, transfer.fLocalDataBlockType, transfer.fRemoteDataBlockType, transfer.fRemoteAddress,
							transfer.fRemoteBitAddress, targetInterpreter);
				}
			}
		}
	}

	/**
	 * Target range 0 writes straight into VM memory at targetByte. Other ranges name a block,
	 * numbered byte*8+bit+1 when digital (byte 1, bit 2 gives 11) and byte/2+1 when analog (bytes
	 * 4 and 5 both give 3). A block with a NetworkParameter gets its output set, a missing block
	 * of an isIQMBlock type gets the value in VM memory, and anything else is dropped.
	 */
	public static void writeValue(double value, int localRange, int targetRange, int targetByte, int targetBit, Interpreter remoteInterpreter) {
		int blockType = -1;
		int blockNumber = -1;
		boolean isDigital = true;
		// ranges 21 and 22 carry analog values
		if (localRange == 22 || localRange == 21) {
			isDigital = false;
		}

		// address range
		if (targetRange == 0) {
			if (isDigital) {
				remoteInterpreter.writeVMBit(targetByte, targetBit, (int) value);
			}
			else {
				remoteInterpreter.writeVM(2, targetByte, (int) value);
			}
			return;
		}

		blockType = Global.getBlockTypeByRange(targetRange);
		if (isDigital) {
			blockNumber = targetByte * 8 + targetBit + 1;
		}
		else {
			blockNumber = targetByte / 2 + 1;
		}
		Block targetBlock = remoteInterpreter.fWiringDiagram.getBlockByNumberExt(blockType, blockNumber);

		if (targetBlock != null && targetBlock.getParameter() instanceof NetworkParameter) {
			NetworkParameter targetParameter = (NetworkParameter) targetBlock.getParameter();

			if (isDigital) {
				// Any nonzero value becomes true.
				targetParameter.setDigitalOutput(value != 0.0d);
			}
			else {
				targetParameter.setAnalogOutput(value);
			}
		}
		// iqm or am blocks
		// address transfer
		else if (isIQMBlock(blockType) && targetBlock == null) {
			int localAddress = getVMAddress(targetRange, targetByte, (Logo7) remoteInterpreter.fWiringDiagram.getHardware());

			if (!isDigital) {
				remoteInterpreter.writeVM(2, localAddress, (int) value);
			}
			else {
				remoteInterpreter.writeVMBit(localAddress, targetBit, (int) value);
			}
		}
	}

	/**
	 * Check whether it is iqm block type.
	 * 
	 * @param blockType
	 * @return
	 */
	public static boolean isIQMBlock(int blockType) {
		switch (blockType) {
		case 6:
		case 7:
		case 10:
		case 11:
		case 13:
		case 16:
			return true;
		default:
			return false;
		}
	}

	/**
	 * localRange matters only for range 0, where 21 or 22 reads an analog value and anything else
	 * extracts targetBit from the byte (byte 0x05, bit 2 gives 1). Ranges 2, 3, 4, 16 and 17
	 * number digital blocks byte*8+bit+1; 18 to 22 number analog blocks byte/2+1.
	 */
	private double readValue(int localRange, int targetRange, int targetByte, int targetBit, Interpreter remoteInterpreter) {
		int blockType = -1;
		int blockNumber = -1;
		boolean isDigital = true;
		WiringDiagram wd = remoteInterpreter.fWiringDiagram;

		// address range
		if (targetRange == 0) {
			// byte
			if (localRange == 22 || localRange == 21) {
				return remoteInterpreter.readVM(2, targetByte);
			}
			else {
				return ((remoteInterpreter.readVM(1, targetByte) >> targetBit) & 0x01);
			}
		}
		else if (targetRange == 2) {
			blockType = 6;
			blockNumber = targetByte * 8 + targetBit + 1;
		}
		else if (targetRange == 3) {
			blockType = 7;
			blockNumber = targetByte * 8 + targetBit + 1;
		}
		else if (targetRange == 4) {
			blockType = 10;
			blockNumber = targetByte * 8 + targetBit + 1;
		}
		else if (targetRange == 16) {
			blockType = 22;
			blockNumber = targetByte * 8 + targetBit + 1;
		}
		else if (targetRange == 17) {
			blockType = 27;
			blockNumber = targetByte * 8 + targetBit + 1;
		}
		else if (targetRange == 18) {
			blockType = 11;
			blockNumber = targetByte / 2 + 1;
			isDigital = false;
		}
		else if (targetRange == 19) {
			blockType = 13;
			blockNumber = targetByte / 2 + 1;
			isDigital = false;
		}
		else if (targetRange == 20) {
			blockType = 16;
			blockNumber = targetByte / 2 + 1;
			isDigital = false;
		}
		else if (targetRange == 21) {
			blockType = 23;
			blockNumber = targetByte / 2 + 1;
			isDigital = false;
		}
		else if (targetRange == 22) {
			blockType = 28;
			blockNumber = targetByte / 2 + 1;
			isDigital = false;
		}
		else {
			// Any other range throws IllegalAccessError, an Error that handlers catching Exception
			// do not catch.
			throw new IllegalAccessError();
		}

		Block targetBlock = wd.getBlockByNumberExt(blockType, blockNumber);
		if (targetBlock != null) {
			if (isDigital) {
				return targetBlock.calculateBinaryValue() ? 1.0d : 0.0d;
			}
			else {
				return targetBlock.calculateAnalogValue();
			}
		}
		// A missing block reads as 0.
		return 0.0d;
	}

	/**
	 * Compare with other configurations.
	 * 
	 * @param other
	 * @return
	 */
	public boolean compareTo(NetworkConfiguration other, DifferenceTableModel differences) {
		// diff starts true and turns false at the first difference, so the result is true only
		// when the addresses and every connection match.
		boolean diff = true;
		// Three columns: field labels, this configuration's values, and the other's values. The
		// "Module Address" header goes in only before the first differing field, and later fields
		// are separated by a newline in all three columns so the rows line up.
		StringBuffer diffStr1 = new StringBuffer("");
		StringBuffer diffStr2 = new StringBuffer("");
		StringBuffer diffStr3 = new StringBuffer("");

		if (!Util.isObjectEqual(fIPAddress, other.getIPAddress())) {
			diffStr1.append(Language.getString("ethernet.ethernetConfigurePanel.addressPanel", "Module Address"));
			diffStr1.append(":\n");
			diffStr1.append("    ");
			diffStr1.append(Language.getString("ethernet.ethernetConfigurePanel.ipAddressPanel", "IP Address"));
			diffStr2.append("\n");
			diffStr2.append(fIPAddress);
			diffStr3.append("\n");
			diffStr3.append(other.getIPAddress());
			diff = false;
		}

		if (!Util.isObjectEqual(fSubnetMask, other.getSubnetMask())) {
			if (diff) {
				diffStr1.append(Language.getString("ethernet.ethernetConfigurePanel.addressPanel", "Module Address"));
				diffStr1.append(":\n");
			}
			else {
				diffStr1.append("\n");
				diffStr2.append("\n");
				diffStr3.append("\n");
			}
			diffStr1.append("    ");
			diffStr1.append(Language.getString("ethernet.tcpSettingPanel.columnSubnetmask", "Subnet Mask"));
			diffStr2.append(fSubnetMask);
			diffStr3.append(other.getSubnetMask());
			diff = false;
		}

		if (!Util.isObjectEqual(fGateWay, other.getGateWay())) {
			if (diff) {
				diffStr1.append(Language.getString("ethernet.ethernetConfigurePanel.addressPanel", "Module Address"));
				diffStr1.append(":\n");
			}
			else {
				diffStr1.append("\n");
				diffStr2.append("\n");
				diffStr3.append("\n");
			}
			diffStr1.append("    ");
			diffStr1.append(Language.getString("ethernet.tcpSettingPanel.columnGateway", "Gateway"));
			diffStr2.append(fGateWay);
			diffStr3.append(other.getGateWay());
			diff = false;
		}

		// add the summary of ethernet module node
		if (!diff)
			differences.add(diffStr1.toString(), diffStr2.toString(), diffStr3.toString());

		String ethernetStr = Language.getString("extra.ethernet.connections", "Ethernet Connections");
		String notFoundStr = Language.getString("compare.notFound", "Not found");
		// Connections are paired by id, not position. One missing from the other configuration
		// gets a row with "Not found" in the third column; matched pairs go to
		// EthernetConnection.compareTo, which adds its own rows.
		for (int i = 0; i < this.getEthernetConnections().size(); i++) {
			EthernetConnection conn = this.getEthernetConnections().get(i);
			EthernetConnection otherConn = other.getConnectionById(conn.getID());
			if (otherConn == null) {
				differences.add(ethernetStr + " - " + Language.getString("dialog.options.color.connection", "Connection") + conn.getID(), "",
						notFoundStr);
				diff = false;
				continue;
			}

			if (!conn.compareTo(otherConn, differences)) {
				diff = false;
			}
		}

		// This pass only reports ids found solely in the other configuration, with "Not found" in
		// the second column; matched pairs were already compared.
		for (int j = 0; j < other.getEthernetConnections().size(); j++) {
			EthernetConnection otherConn = other.getEthernetConnections().get(j);
			EthernetConnection conn = this.getConnectionById(otherConn.getID());
			if (conn == null) {
				differences.add(ethernetStr + " - " + Language.getString("dialog.options.color.connection", "Connection") + otherConn.getID(),
						notFoundStr, "");
				diff = false;
				continue;
			}
		}

		return diff;
	}

	/**
	 * Linear search by id in the given vector; null when absent.
	 */
	public EthernetConnection indexOf(Vector<EthernetConnection> conns, int id) {
		EthernetConnection conn = null;

		for (EthernetConnection each : conns) {
			if (id == each.getID()) {
				return each;
			}
		}

		return conn;
	}

	/**
	 * Round-trips through the Storable format. Addresses, MAC and the connections rebuilt by
	 * readStorable come back, but hardware and device id are not written, so the hardware comes
	 * from the argument and the copy has no device. Any failure is printed and null returned.
	 */
	public NetworkConfiguration deepCopy(Hardware hw) {
		NetworkConfiguration config = null;
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(200);
			StorableOutput so = new StorableOutput(outputStream);
			so.writeStorable(this);
			so.close();
	
			byte[] clipboard = outputStream.toByteArray();
	
			ByteArrayInputStream inputStream = new ByteArrayInputStream(clipboard);
			StorableInput si = new StorableInput(inputStream);
			config = (NetworkConfiguration) si.readStorable();
			config.setHardware(hw);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}

	public void read(StorableInput dr) throws IOException {
		// Order must mirror write: count, connections, then IP, mask, gateway and MAC. With a
		// count of 0 the existing vector is kept.
		int connCnt = dr.readInt();
		if (connCnt > 0) {
			fEthernetConnections = new Vector<EthernetConnection>(connCnt);
			for (int i = 0; i < connCnt; i++) {
				fEthernetConnections.add((EthernetConnection) dr.readStorable());
			}
		}
		fIPAddress = dr.readString();
		fSubnetMask = dr.readString();
		fGateWay = dr.readString();
		fMACAddress = dr.readString();
	}

	/* (non-Javadoc)
	 * @see CH.ifa.draw.util.Storable#write(CH.ifa.draw.util.StorableOutput)
	 */
	public void write(StorableOutput dw) {
		// A null list is written as count 0, so read still finds the layout it expects.
		if (fEthernetConnections != null) {
			dw.writeInt(fEthernetConnections.size());
			for (EthernetConnection each : fEthernetConnections) {
				dw.writeStorable(each);
			}
		}
		else {
			dw.writeInt(0);
		}
		dw.writeString(fIPAddress);
		dw.writeString(fSubnetMask);
		dw.writeString(fGateWay);
		dw.writeString(fMACAddress);
	}

	/**
	 * Add a ethernetConnection to the collection.
	 */
	public void addConnection(EthernetConnection ethernetConnection) {
	
		fEthernetConnections.add(ethernetConnection);
	}

	/**
	 * Replace the connection with the same remote IP and id by the given one.
	 */
	public void updateConnection(EthernetConnection ethernetConnection) {
		// Only a connection with the same remote IP and id is replaced. The replacement goes to
		// the end of the vector, not the old position, and a null remote IP or no match changes
		// nothing.
		String iPAddress = ethernetConnection.getRemoteIP();
		int connectionId = ethernetConnection.getID();
		EthernetConnection connection;
	
		if (iPAddress != null) {
			for (Iterator iterator = fEthernetConnections.iterator(); iterator.hasNext();) {
				connection = (EthernetConnection) iterator.next();
	
				// on basis of this datas, the connections can be removed
				if (iPAddress.equals(connection.getRemoteIP()) && (connection.getID() == connectionId)) {
	
					fEthernetConnections.removeElement(connection);
					fEthernetConnections.addElement(ethernetConnection);
	
					break;
				}
			}
		}
	}

	/**
	 * Remove a ethernetConnection from the collection.
	 */
	public void deleteConnection(EthernetConnection conn) {
		deleteConnection(conn.getRemoteIP(), conn.getID());
	}

	/**
	 * Remove the first connection with the given id; the remote IP is not used.
	 */
	public void deleteConnection(String remoteIP, int conncectionID) {
		EthernetConnection connection;
	
		for (Iterator iterator = fEthernetConnections.iterator(); iterator.hasNext();) {
			connection = (EthernetConnection) iterator.next();
	
			// on basis of this datas, the connections can be removed
			if ((connection.getID() == conncectionID)) {
				fEthernetConnections.removeElement(connection);
	
				break;
			}
		}
	}

	/**
	 * Delete all ethernet connections.
	 */
	public void deleteAllConnections() {
	
		fEthernetConnections.removeAllElements();
	}

	/**
	 * Check the local addresses of the transfers without network block against the hardware ranges.
	 */
	public boolean checkRangeByHd(WiringDiagram wd, Hardware hardware) {
		// Transfers are collected only for Logo8 diagrams, and only those without a network
		// parameter; if none are found the check passes. For other hardware the list stays empty,
		// so the method returns true.
		Vector<EthernetConnection> ethernetConns = getEthernetConnections();
		Iterator<EthernetConnection> it = ethernetConns.iterator();
		List<EthernetConnection.Transfer> transfers = new ArrayList<EthernetConnection.Transfer>();
		if (wd.getHardware() instanceof Logo8) {
			while (it.hasNext()) {
				EthernetConnection ethernetConn = it.next();
				for (EthernetConnection.Transfer t : ethernetConn.getVMTransactions()) {
					NetworkParameter np = NetworkBlockUtil.getNetworkParameter(wd, ethernetConn, t);
					if (np == null)
						transfers.add(t);
				}
			}
			if (transfers.isEmpty())
				return true;
		}

		// check VB/MB/IB/QB
		int vbLen = 0;
		int mbLen = 0;
		int ibLen = 0;
		int qbLen = 0;
		try {
			// A failing property read leaves that length and the ones after it at 0, so any
			// transfer of such a type then fails the check.
			vbLen = hardware.getIntProperty("vbAddress");
			mbLen = hardware.getIntProperty("mbAddress");
			ibLen = hardware.getIntProperty("ibAddress");
			qbLen = hardware.getIntProperty("qbAddress");
		}
		catch (Exception e) {
		}

		Iterator<EthernetConnection.Transfer> itTrans = transfers.iterator();
		while (itTrans.hasNext()) {
			EthernetConnection.Transfer transfer = itTrans.next();
			int address = transfer.fLocalAddress;
			int addressType = transfer.fLocalDataBlockType;
			// Types 0, 2, 3 and 4 are checked against vbAddress, ibAddress, qbAddress and
			// mbAddress, and other types pass. With vbAddress 850, address 850 fails and 849
			// passes.
			if (addressType == 0 && address >= vbLen)
				return false;

			if (addressType == 2 && address >= ibLen)
				return false;
			if (addressType == 3 && address >= qbLen)
				return false;
			if (addressType == 4 && address >= mbLen)
				return false;
		}
		return true;
	}

	/**
	 * True at the first connection of the type; false for an empty list.
	 */
	public boolean hasConnectionType(int connType) {
		boolean has = false;
		for (int i = 0; i < fEthernetConnections.size(); i++) {
			if (fEthernetConnections.get(i).getConnectionType() == connType) {
				has = true;
				break;
			}
		}
		return has;
	}

	/**
	 * Only default deserialization: transient fMACAddress and fDeviceId come back null because
	 * field initializers do not run, so getMACAddress may return null and getDevice has no id
	 * until setDevice is called.
	 */
	private void readObject(ObjectInputStream in) throws Exception {
		in.defaultReadObject();
	}

}

/*
 * Holds one Ethernet connection of a device: its client or server role, its addresses and TSAPs or
 * ports, its sync interval, and up to 32 data transfers split into read and write lists. Remote
 * address and device come from the project's device registry at call time, since only the remote
 * device ID is stored. toString builds the localized label, and compareTo writes differences
 * against another connection into a DifferenceTableModel. The same state is saved two ways:
 * through the Storable read/write pair, whose field order must match, and through Java
 * serialization with a readObject hook that fills in a default sync interval.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.handler.NetworkConnectionManager;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.NonProjectDevice;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

public class EthernetConnection extends Observable implements Serializable, Storable {
	private static final long serialVersionUID = 3273146517173250146L;

	/**
	 * Cap on read and write transfers together; it also bounds the ids that getFreeTransferId
	 * hands out, 0 to 31.
	 */
	public final static int MAX_TRANSFER_NUM = 32;

	public final static int MIN_MODBUS_PORT = 502;

	public final static int MAX_MODBUS_PORT = 65535;

	/**
	 * Transfers whose fOperateCode is READ_OPERATION; every other operate code goes into
	 * fVMWriteTransactions.
	 */
	private Vector<Transfer> fVMReadTransactions;

	private Vector<Transfer> fVMWriteTransactions;

	private boolean fClient;
	private String fRemoteIP;
	private int fStationID;
	private String fAcceptedIP;
	private String fLocalTsap;
	private String fRemoteTsap;
	private int fAliveInterval;
	private int fID;
	private int fRemoteConnectionID;
	/**
	 * Only the device ID is kept; getRemoteDevice looks the device up in the project on each call,
	 * so it yields null once no device with this ID exists.
	 */
	private String fRemoteDeviceId;

	/**
	 * Default used when no interval is set; readObject also restores 80 for S7 connections that
	 * deserialize with 0.
	 */
	private int syncInterval = 80;
	private boolean isCustomizedInterval = false;

	/**
	 * Together with fIsDoubleDirection and the slave TSAP check, this flag decides
	 * isNotCreateByUser; its setter notifies observers.
	 */
	private boolean fIsSingleDirection; // is this connection single (not
										// bidirectional)?
	private boolean fIsDoubleDirection;

	private boolean isTempCreated;

	/**
	 * isS7Connection tests for 0 and isModBusConnection for 1; any other value makes both false.
	 */
	private int connectionType; // S7 or Modbus

	public EthernetConnection() {
		fVMWriteTransactions = new Vector<Transfer>();
		fVMReadTransactions = new Vector<Transfer>();
		fIsSingleDirection = false;
		fIsDoubleDirection = false;

		isTempCreated = false;
	}

	/**
	 * Used when the id and protocol are already known; otherwise matches the no-argument
	 * constructor, so both transfer lists start empty and non-null.
	 */
	public EthernetConnection(int fid, int type) {
		fID = fid;
		connectionType = type;
		fVMWriteTransactions = new Vector<Transfer>();
		fVMReadTransactions = new Vector<Transfer>();
		fIsSingleDirection = false;
		fIsDoubleDirection = false;

		isTempCreated = false;
	}

	public int getID() {
		return fID;
	}

	public void setID(int fid) {
		fID = fid;
	}

	/**
	 * @return the connectionType
	 */
	public int getConnectionType() {
		return connectionType;
	}

	/**
	 * @param connectionType
	 *            the connectionType to set
	 */
	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}

	public void addVMTransaction(Transfer transfer) {
		// contains runs on a fresh combined copy and uses equals, which Transfer does not
		// override, so only the same instance counts as a duplicate; an equal-content copy is
		// still added.
		if (transfer == null || getVMTransactions().contains(transfer)) {
			return;
		}

		// A new Transfer has id -1, so it gets the highest unused id here; when all 32 ids are
		// taken this returns -1 and the transfer is still added.
		if (transfer.id < 0) {
			transfer.id = getFreeTransferId();
		}

		if (transfer.fOperateCode == Transfer.READ_OPERATION) {
			fVMReadTransactions.add(transfer);
		} else {
			fVMWriteTransactions.add(transfer);
		}
	}

	/**
	 * Get a non-existent ID and the possible maximum is 31
	 * 
	 * @return the id
	 */
	public int getFreeTransferId() {
		// Scans ids from 31 down to 0 and returns the first one no transfer uses, so with ids 31
		// and 30 taken the result is 29; it returns -1 when every id is taken.
		List<Transfer> transfers = getVMTransactions();
		int ret = -1;
		for (int id = (MAX_TRANSFER_NUM - 1); id >= 0; id--) {
			boolean isUsed = false;
			for (Transfer tran : transfers) {
				if (tran.id == id) {
					isUsed = true;
					break;
				}
			}
			if (!isUsed) {
				ret = id;
				break;
			}
		}
		return ret;
	}

	public boolean removeVMTransaction(Transfer transfer) {
		if (transfer == null)
			return false;

		// The list is picked by the transfer's current operate code, so a transfer whose code
		// changed after adding is looked for in the other list and not found.
		if (transfer.fOperateCode == Transfer.READ_OPERATION)
			return fVMReadTransactions.remove(transfer);
		else
			return fVMWriteTransactions.remove(transfer);
	}

	public boolean isTransferFull() {
		// Counts read and write transfers together against the 32-entry cap; for example 20 reads
		// plus 12 writes is full.
		if (fVMReadTransactions.size() + fVMWriteTransactions.size() >= MAX_TRANSFER_NUM) {
			return true;
		}
		return false;
	}

	public boolean isTransferEmpty() {
		if (fVMReadTransactions.size() + fVMWriteTransactions.size() == 0) {
			return true;
		}
		return false;
	}

	public boolean isTransferOnlyOne() {
		if (fVMReadTransactions.size() + fVMWriteTransactions.size() == 1) {
			return true;
		}
		return false;
	}

	public void clearVMTransaction() {
		fVMWriteTransactions.clear();
		fVMReadTransactions.clear();
	}

	public List<Transfer> getVMTransactions() {
		// Returns a new list with reads first, then writes; changing the list leaves the
		// connection's vectors alone, but the Transfer objects are shared.
		ArrayList<Transfer> transfers = new ArrayList<Transfer>(fVMReadTransactions);
		transfers.addAll(fVMWriteTransactions);

		return transfers;
	}

	public Transfer getTransferById(int id) {
		// Linear search over the combined list; returns the first match or null, and ids below 0
		// match only transfers that still have no id.
		List<Transfer> transfers = getVMTransactions();
		for (Transfer tran : transfers) {
			if (tran.id == id) {
				return tran;
			}
		}
		return null;
	}

	/**
	 * Yields null only when no remote device ID is set or the project has no such device;
	 * otherwise it yields the device's configured address.
	 */
	private String getRemoteDeviceIP() {
		String ip = null;
		if (fRemoteDeviceId != null) {
			IEthernetDevice device = getRemoteDevice();
			if (device != null) {
				ip = device.getNetworkConfiguration().getIPAddress();
				if (IPAddressJTextField.isIPAddressLegal(ip)) {
					return ip;
				}
			}
		}
		return ip;
	}

	public String getRemoteIP() {
		// Precedence: a linked project device's address first, then the accepted IP for a server,
		// then the stored remote IP for a client.
		String ip = getRemoteDeviceIP();
		if (ip != null) {
			return ip;
		}

		if (!isClient()) {
			return fAcceptedIP;
		}

		return fRemoteIP;
	}

	public String getRemoteDeviceId() {
		return fRemoteDeviceId;
	}

	public void setRemoteIP(String remoteIP) {
		fRemoteIP = remoteIP;
	}

	public boolean isClient() {
		return fClient;
	}

	/**
	 * @return the syncInterval
	 */
	public int getSyncInterval() {
		return syncInterval;
	}

	/**
	 * @param syncInterval
	 *            the syncInterval to set
	 */
	public void setSyncInterval(int syncInterval) {
		this.syncInterval = syncInterval;
	}

	public void setClient(boolean client) {
		fClient = client;
	}

	public String getLocalTsap() {
		return fLocalTsap;
	}

	public void setLocalTsap(String localTsap) {
		fLocalTsap = localTsap;
	}

	public String getRemoteTsap() {
		return fRemoteTsap;
	}

	public void setRemoteTsap(String remoteTsap) {
		fRemoteTsap = remoteTsap;
	}

	public int getAliveInterval() {
		return fAliveInterval;
	}

	public void setAliveInterval(int aliveInterval) {
		fAliveInterval = aliveInterval;
	}

	public String getAcceptedIP() {
		// For a server, a non-empty address from the linked remote device overrides the stored
		// accepted IP; clients always get the stored value.
		if (!isClient()) {
			String ip = getRemoteDeviceIP();
			if (!Util.isEmptyString(ip)) {
				return ip;
			}
		}
		return fAcceptedIP;
	}

	public void setAcceptedIP(String acceptedIP) {
		fAcceptedIP = acceptedIP;
	}

	public void setSingleDirection(boolean isSingleDirection) {
		fIsSingleDirection = isSingleDirection;
		// setChanged must come first, because Observable.notifyObservers does nothing while the
		// changed flag is unset.
		setChanged();
		notifyObservers();
	}

	public boolean IsSingleDirection() {
		return fIsSingleDirection;
	}

	public boolean isForDynamic() {
		// Any of three tests marks the connection dynamic: either connection index at 100 or more,
		// an S7 side using the dynamic TSAP, or a Modbus side on a LOGO device using the dynamic
		// port; fID 100 alone is enough.
		boolean isDynamicIndex = fID >= 100 || fRemoteConnectionID >= 100;
		boolean isS7Dynamic = isS7Connection()
				&& (NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP.equals(getLocalTsap()) || NetworkConnectionManager.DYNAMIC_CONNECTION_TSAP
						.equals(getRemoteTsap()));

		boolean isModDynamic = isModBusConnection()
				&& ((getLocalDevice() instanceof LogoDevice && NetworkConnectionManager.DYNAMIC_CONNECTION_PORT == getLocalPortNr()) || (getRemoteDevice() instanceof LogoDevice && NetworkConnectionManager.DYNAMIC_CONNECTION_PORT == getRemotePortNr()));

		return isDynamicIndex || isS7Dynamic || isModDynamic;
	}

	public void setDoubleDirection(boolean isDoubleDirection) {
		fIsDoubleDirection = isDoubleDirection;
		setChanged();
		notifyObservers();
	}

	public boolean IsDoubleDirection() {
		return fIsDoubleDirection;
	}

	public boolean isNotCreateByUser() {
		// True when the local TSAP marks a slave connection or either direction flag is set; only
		// when all three are false is the connection user-made.
		if (!isForSlave() && !fIsSingleDirection && !fIsDoubleDirection) {
			return false;
		}

		return true;
	}

	public boolean isForSlave() {
		// Compares against two fixed local TSAP strings; a null TSAP gives false because equals is
		// called on the literal.
		return "19.FF".equals(getLocalTsap()) || "03.01".equals(getLocalTsap());
	}

	@Override
	public String toString() {
		// The remote device's name replaces the IP only in project mode and only for a device that
		// is not a NonProjectDevice.
		boolean isInProject = Application.getInstance().isProjectModel();
		IEthernetDevice device = getRemoteDevice();
		boolean isProjectDevice = device != null && !(device instanceof NonProjectDevice);
		boolean showDeviceName = isProjectDevice && isInProject;

		// Slave connections take the first layout whatever their protocol; S7 connections without
		// a remote TSAP fall through to the plain "connection + id" label.
		if (isNotCreateByUser() && isForSlave()) // Slave Connection
		{
			return (Language.getString("dialog.options.color.connection") + fID + "( " + Language
					.getString("panel.networkNodePanel.slaveSelection")
					+ (showDeviceName ? device.getName() : getRemoteIP()) + ")");
		} else {
			String ret;
			if (isS7Connection() && getRemoteTsap() != null) {
				if (isClient()) {
					ret = String
							.valueOf(Language.getString("dialog.options.color.connection")
									+ fID
									+ "("
									+ Language
											.getString("ethernet.connectionConfigurePanel.s7.clientOf",
													"Client: To")
									+ (showDeviceName ? device.getName() : getRemoteIP()) + ")");
				} else {
					ret = String
							.valueOf(Language.getString("dialog.options.color.connection")
									+ fID
									+ "("
									+ Language
											.getString("ethernet.connectionConfigurePanel.s7.server",
													"Server") + ")");
				}
			}

			else if (isModBusConnection()) // Modbus Connection
			{
				ret = getModbusConnectionName(showDeviceName, device);
			}

			else {
				ret = String.valueOf(Language.getString("dialog.options.color.connection") + fID);
			}

			return ret;
		}
	}

	private String getModbusConnectionName(boolean showDeviceName, IEthernetDevice device) {
		String ret = null;

		// A client with a remote address shows "client to" plus the device name or IP; without one
		// it shows the generic Modbus client label.
		if (isClient()) {
			if (getRemoteIP() != null) {
				ret = String.valueOf(Language.getString("dialog.options.color.connection")
						+ fID
						+ "("
						+ Language.getString("ethernet.connectionConfigurePanel.modbus.clientOf",
								"Client: To")
						+ (showDeviceName ? device.getName() : getRemoteIP()) + ")");
			} else {
				ret = String.valueOf(Language.getString("dialog.options.color.connection")
						+ fID
						+ "("
						+ Language.getString("ethernet.connectionConfigurePanel.modbus.client",
								"Modbus Client") + ")");
			}
		}

		else {
			ret = String.valueOf(Language.getString("dialog.options.color.connection")
					+ fID
					+ "("
					+ Language.getString("ethernet.connectionConfigurePanel.modbus.server",
							"Server") + ")");
		}

		return ret;
	}

	/**
	 * @return the fStationID
	 */
	public int getStationID() {
		return fStationID;
	}

	/**
	 * @param fStationID
	 *            the stationID to set
	 */
	public void setStationID(int fStationID) {
		this.fStationID = fStationID;
	}

	/**
	 * @return the local port number parsed from the local TSAP, or 0
	 */
	public int getLocalPortNr() {
		// Ports are kept as text in the TSAP field, so a TSAP that does not parse as an integer,
		// or a null TSAP, yields 0; "502" yields 502.
		int port = 0;
		try {
			port = Integer.parseInt(fLocalTsap);
		} catch (Exception e) {
		}

		return port;
	}

	/**
	 * @param fLocalPortNr
	 *            the fLocalPortNr to set
	 */
	public void setLocalPortNr(int fLocalPortNr) {
		// Stores the port as decimal text in the shared TSAP field, replacing any S7 TSAP string
		// held there.
		this.fLocalTsap = "" + fLocalPortNr;
	}

	/**
	 * @return the remote port number parsed from the remote TSAP, or 0
	 */
	public int getRemotePortNr() {
		// Same parsing as getLocalPortNr: 0 for a null or non-numeric remote TSAP.
		int port = 0;
		try {
			port = Integer.parseInt(fRemoteTsap);
		} catch (Exception e) {
		}

		return port;
	}

	/**
	 * @param fRemotePortNr
	 *            the fRemotePortNr to set
	 */
	public void setRemotePortNr(int fRemotePortNr) {
		this.fRemoteTsap = "" + fRemotePortNr;
	}

	/**
	 * Returns true when no difference is found. A role mismatch and then a slave mismatch each add
	 * one row and return at once, so settings are compared only when both sides have the same role
	 * and slave status.
	 */
	public boolean compareTo(EthernetConnection other, DifferenceTableModel differences) {
		boolean diff = true;
		String ethernetStr = Language.getString("extra.ethernet.connections", "Ethernet Connections");
		String connStr = Language.getString("dialog.options.color.connection", "Connection");
		String clientStr = Language.getString("ethernet.connectionConfigurePanel.client", "Client");
		String severStr = Language.getString("ethernet.connectionConfigurePanel.server", "Sever");
		String slaveStr = Language.getString("panel.networkNodePanel.slaveSelection", "Slave");

		if (isClient() != other.isClient()) {
			diff = false;
			differences.add(ethernetStr + " - " + connStr + getID(),
					isClient() ? clientStr : severStr, other.isClient() ? clientStr : severStr);
			return diff;
		}

		if (isForSlave() != other.isForSlave()) {
			diff = false;
			// A slave label takes precedence over the client or server label for each side.
			String localStr = isForSlave() ? slaveStr : isClient() ? clientStr : severStr;
			String otherStr = other.isForSlave() ? slaveStr : other.isClient() ? clientStr
					: severStr;
			differences.add(ethernetStr + " - " + connStr + getID(), localStr, otherStr);
			return diff;
		}

		if (!compareConnectionSettings(other, differences))
			diff = false;

		return diff;
	}

	private boolean compareConnectionSettings(EthernetConnection other,
			DifferenceTableModel differences) {
		// Differences are first gathered in a scratch table with the same columns, so that several
		// findings can be merged into one row of the real table.
		DifferenceTableModel temp = new DifferenceTableModel(differences.getColumnNames());

		// Clients compare TSAPs, sync interval, remote IP and transfers; servers compare TSAPs,
		// sync interval and accepted IP.
		if (isClient())
			compareClientSettings(other, temp);
		else
			compareServerSettings(other, temp);

		// The row count decides the result, not the boolean returned by the client or server
		// check.
		if (temp.getRowCount() > 0) {
			String ethernetStr = Language.getString("extra.ethernet.connections",
					"Ethernet Connections");
			String connStr = Language.getString("dialog.options.color.connection", "Connection");
			String tabStr = "    ";

			StringBuffer diffStr1 = new StringBuffer("");
			StringBuffer diffStr2 = new StringBuffer("");
			StringBuffer diffStr3 = new StringBuffer("");
			diffStr1.append(ethernetStr + " - " + connStr + getID());
			// With two findings the merged row reads "header, newline, indented name 1, newline,
			// indented name 2", and the two value columns get matching newline-separated entries.
			for (Object row : temp.getRows()) {
				String[] rowData = (String[]) row;
				diffStr1.append("\n" + tabStr + rowData[0]);
				diffStr2.append("\n" + rowData[1]);
				diffStr3.append("\n" + rowData[2]);
			}

			differences.add(diffStr1.toString(), diffStr2.toString(), diffStr3.toString());
			return false;
		}

		return true;
	}

	private boolean compareClientSettings(EthernetConnection other, DifferenceTableModel differences) {
		// The non-short-circuit | makes all three checks run, so each one adds its rows to the
		// table.
		return compareCommonSettings(other, differences) | compareRemoteIP(other, differences)
				| compareTransfer(other, differences);
	}

	private boolean compareServerSettings(EthernetConnection other, DifferenceTableModel differences) {
		return compareCommonSettings(other, differences) | compareAcceptIP(other, differences);
	}

	private boolean compareCommonSettings(EthernetConnection other, DifferenceTableModel differences) {
		boolean propdiff = true;

		// Util.isObjectEqual is used on the TSAP strings, so either side can be null.
		if (!Util.isObjectEqual(getLocalTsap(), other.getLocalTsap())) {
			String localPropertiesStr = Language.getString(
					"ethernet.connectionConfigurePanel.localProperties", "Local Properties");
			propdiff = false;
			differences.add(localPropertiesStr + " - TSAP", getLocalTsap(), other.getLocalTsap());
		}

		if (!Util.isObjectEqual(getRemoteTsap(), other.getRemoteTsap())) {
			String remotePropertiesStr = Language.getString(
					"ethernet.connectionConfigurePanel.remoteProperties", "Remote Properties");
			differences.add(remotePropertiesStr + " - TSAP", getRemoteTsap(), other.getRemoteTsap());
			propdiff = false;
		}

		if (getSyncInterval() != other.getSyncInterval()) {
			String aliveStr = Language.getString("ethernet.connectionConfigurePanel.syncInterval");
			differences.add(aliveStr, String.valueOf(getSyncInterval()),
					String.valueOf(other.getSyncInterval()));
			propdiff = false;
		}

		return propdiff;
	}

	private boolean compareRemoteIP(EthernetConnection other, DifferenceTableModel differences) {
		boolean propdiff = true;

		if (!Util.isObjectEqual(getRemoteIP(), other.getRemoteIP())) {
			String remotePropertiesStr = Language.getString(
					"ethernet.connectionConfigurePanel.remoteProperties", "Remote Properties");
			String ipaddressStr = Language.getString("ethernet.tcpSettingPanel.columnIPAddress",
					"IP Address");
			propdiff = false;
			differences
					.add(remotePropertiesStr + " - " + ipaddressStr, getRemoteIP(),
							other.getRemoteIP());
		}

		return propdiff;
	}

	private boolean compareAcceptIP(EthernetConnection other, DifferenceTableModel differences) {
		boolean propdiff = true;

		// Blank accepted IPs are shown with the "accept all requests" text rather than as empty
		// cells.
		if (!isClient() && !Util.isObjectEqual(getAcceptedIP(), other.getAcceptedIP())) {
			propdiff = false;
			String accpStr = Language.getString("compare.acceptconncetion");
			String allStr = Language
					.getString("ethernet.connectionConfigurePanel.acceptAllRequests");

			differences.add(accpStr,
					Util.isEmptyString(getAcceptedIP()) ? allStr : getAcceptedIP(),
					Util.isEmptyString(other.getAcceptedIP()) ? allStr : other.getAcceptedIP());
		}

		return propdiff;
	}

	private boolean compareTransfer(EthernetConnection other, DifferenceTableModel differences) {
		// The comparison runs on deep copies because it overwrites transfer ids below; the live
		// transfers keep their ids.
		EthernetConnection copyOfOther = (EthernetConnection) Util.deepCopy((Storable) other);
		EthernetConnection copyOfThis = (EthernetConnection) Util.deepCopy((Storable) this);

		List<Transfer> localTransfers = copyOfThis.getVMTransactions();
		List<Transfer> otherTransfers = copyOfOther.getVMTransactions();

		// renumber the copies so that transfers are compared by position
		int fakeId = MAX_TRANSFER_NUM;
		// Ids are reassigned by position from 31 downwards, reads first; with three local and two
		// other transfers the ids are 31, 30, 29 and 31, 30, so local 29 is reported as not found.
		for (Transfer tran : localTransfers) {
			fakeId--;
			tran.id = fakeId;
		}

		fakeId = MAX_TRANSFER_NUM;
		for (Transfer tran : otherTransfers) {
			fakeId--;
			tran.id = fakeId;
		}

		String transferStr = Language.getString("ethernet.connection.datatransfer",
				"Data Transfer")
				+ " ";
		String lineStr = Language.getString("dialog.parameter.message.tickerLine", "Line") + " ";
		// Stops at the first missing or unequal transfer and adds a single row for it.
		for (Transfer localTransfer : localTransfers) {
			if (copyOfOther.getTransferById(localTransfer.id) == null) {
				String notFoundStr = Language.getString("compare.notFound", "Not found");
				differences.add(transferStr + lineStr + localTransfer.id, "", notFoundStr);
				return false;
			} else {
				Transfer otherTransfer = copyOfOther.getTransferById(localTransfer.id);
				// isEqual ignores id, so only the renumbered position decides which pair of
				// transfers is compared.
				if (!localTransfer.isEqual(otherTransfer)) {
					String diffStr = Language.getString(
							"ethernet.connection.datatransfer.different", "different");
					differences.add(transferStr + lineStr + localTransfer.id, diffStr, diffStr);
					return false;
				}
			}
		}

		int j = 0;
		// Finds transfers that exist only on the other side, which happens when the other
		// connection has more transfers.
		for (Transfer otherTransfer : otherTransfers) {
			if (copyOfThis.getTransferById(otherTransfer.id) == null) {
				String notFoundStr = Language.getString("compare.notFound", "Not found");
				differences.add(transferStr + lineStr + (j + 1), notFoundStr, "");
				return false;
			}
		}

		return true;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Field initializers do not run during deserialization, so syncInterval is 0 when the
		// stream carries no value; S7 connections then get the 80 default back.
		in.defaultReadObject();
		if (isS7Connection()) {
			if (0 == getSyncInterval()) {
				setSyncInterval(80);
			}
		}
	}

	/**
	 * One data transfer between a local and a remote address range; fOperateCode decides which
	 * list of the connection it belongs to.
	 */
	public static class Transfer implements Serializable, EqualsCheck, Storable {

		private static final long serialVersionUID = -1654322700136387136L;

		/**
		 * Not read by the code here; remoteUnitId starts at 0 instead.
		 */
		public static final int DEFAULT_UNIT_ID = 255;

		// operating code and data unit for MODBUS
		public int fOperateCode;

		public int fDataUnit;

		// local and remote addresses
		public int fLocalAddress;

		public int fRemoteAddress;

		public int fBlockAddress;

		public int fBlockByteAddress;

		public int fLocalBitAddress;

		public int fRemoteBitAddress;

		// shared local & remote properties
		public int id = -1;

		public int fLength;

		public int fLocalDataBlockType;

		public int fRemoteDataBlockType;

		public int remoteUnitId = 0;

		// Modbus specific
		public static final int READ_OPERATION = 0;

		public static final int WRITE_OPERATION = 1;

		public Transfer() {

		}

		public Transfer(int operateCode, int dataUnit, int localAddress, int localBitAddress,
				int localDataType, String separate, int remoteAddress, int remoteBitAddress,
				int remoteDataType, int length) {
			// Passes the remote address as the block byte address with a block address of 0; the
			// next constructor then puts it in fRemoteAddress, or in fBlockByteAddress when the
			// remote type is 1.
			this(operateCode, dataUnit, localAddress, localBitAddress, localDataType, "", 0,
					remoteAddress, remoteBitAddress, remoteDataType, length);
		}

		public Transfer(int operateCode, int dataUnit, int localAddress, int localBitAddress,
				int localDataType, String separate, int remoteBlockAddress, int blockByteAddress,
				int remoteBitAddress, int remoteDateType, int length) {
			this.fLocalDataBlockType = localDataType;
			this.fRemoteDataBlockType = remoteDateType;
			this.fOperateCode = operateCode;
			this.fDataUnit = dataUnit;
			this.fLocalAddress = localAddress;
			// With a remote data block type of 1 the address is split into block and byte address;
			// otherwise only fRemoteAddress is set and both block fields stay 0.
			if (this.fRemoteDataBlockType == 1) {
				this.fBlockAddress = remoteBlockAddress;
				this.fBlockByteAddress = blockByteAddress;
			} else {
				this.fRemoteAddress = blockByteAddress;
			}
			this.fLength = length;
			this.fLocalBitAddress = localBitAddress;
			this.fRemoteBitAddress = remoteBitAddress;
		}

		public Transfer(int id, int operateCode, int dataUnit, int localAddress,
				int localBitAddress, int localDataBlockType, String separate, int remoteAddress,
				int blockAddress, int blockByteAddress, int remoteBitAddress,
				int remoteDataBlockType, int length) {
			// Sets every field directly, without the remote-type branch, and takes an explicit id;
			// remoteUnitId stays 0.
			this.id = id;
			this.fOperateCode = operateCode;
			this.fDataUnit = dataUnit;
			this.fLocalAddress = localAddress;
			this.fRemoteAddress = remoteAddress;
			this.fBlockAddress = blockAddress;
			this.fBlockByteAddress = blockByteAddress;
			this.fLocalDataBlockType = localDataBlockType;
			this.fRemoteDataBlockType = remoteDataBlockType;
			this.fLength = length;
			this.fLocalBitAddress = localBitAddress;
			this.fRemoteBitAddress = remoteBitAddress;
		}

		@Override
		public boolean isEqual(Object other) {
			if (!(other instanceof Transfer)) {
				return false;
			}

			Transfer transfer = (Transfer) other;
			// Every stored field except id is compared, so transfers loaded from different
			// connections or renumbered copies can still be equal.
			if (fOperateCode == transfer.fOperateCode && fDataUnit == transfer.fDataUnit
					&& fLength == transfer.fLength
					&& fLocalAddress == transfer.fLocalAddress
					&& fRemoteAddress == transfer.fRemoteAddress
					&& fBlockAddress == transfer.fBlockAddress
					&& fBlockByteAddress == transfer.fBlockByteAddress
					&& fLocalDataBlockType == transfer.fLocalDataBlockType
					&& fRemoteDataBlockType == transfer.fRemoteDataBlockType
					&& fLocalBitAddress == transfer.fLocalBitAddress
					&& fRemoteBitAddress == transfer.fRemoteBitAddress
					&& remoteUnitId == transfer.remoteUnitId) {
				return true;
			}

			return false;
		}

		public boolean isForNetworkBlock() {
			return isLocalNetworkBlock() || isRemoteNetworkBlock();
		}

		private boolean isLocalNetworkBlock() {
			// A transfer counts as a network-block transfer when either side's data block type is
			// one of these four codes.
			return fLocalDataBlockType == 16
					|| fLocalDataBlockType == 21
					|| fLocalDataBlockType == 17
					|| fLocalDataBlockType == 22;
		}

		private boolean isRemoteNetworkBlock() {
			return fRemoteDataBlockType == 16
					|| fRemoteDataBlockType == 21
					|| fRemoteDataBlockType == 17
					|| fRemoteDataBlockType == 22;
		}

		// #[interface
		// CH.ifa.draw.util.Storable
		/**
		 * Reads the contents of the Storable from StorableInput. Note, that the
		 * ReadStorable method itself will be called from the StorableInput to
		 * construct the correct subclass of Storable.
		 * 
		 * @pre true
		 * @post the internal state must be identical to the one a writeStorable
		 *       would write to the StorableOuput
		 * 
		 * @see #write
		 */
		@Override
		public void read(StorableInput dr) throws IOException {
			// Field order must stay the same as in write; adding a field means adding it at the
			// same point in both methods.
			fOperateCode = dr.readInt();
			fDataUnit = dr.readInt();
			fLocalAddress = dr.readInt();
			fRemoteAddress = dr.readInt();
			fBlockAddress = dr.readInt();
			fBlockByteAddress = dr.readInt();
			fLength = dr.readInt();
			fLocalDataBlockType = dr.readInt();
			fRemoteDataBlockType = dr.readInt();
			fLocalBitAddress = dr.readInt();
			fRemoteBitAddress = dr.readInt();
			id = dr.readInt();
			remoteUnitId = dr.readInt();
		}

		/**
		 * Writes a Storable to StorableOutput. For this purpose it writes all
		 * needed internal information to StorableOutput.
		 */
		@Override
		public void write(StorableOutput dw) {
			// Writes thirteen ints in the order read expects, with id and remoteUnitId last.
			dw.writeInt(fOperateCode);
			dw.writeInt(fDataUnit);
			dw.writeInt(fLocalAddress);
			dw.writeInt(fRemoteAddress);
			dw.writeInt(fBlockAddress);
			dw.writeInt(fBlockByteAddress);
			dw.writeInt(fLength);
			dw.writeInt(fLocalDataBlockType);
			dw.writeInt(fRemoteDataBlockType);
			dw.writeInt(fLocalBitAddress);
			dw.writeInt(fRemoteBitAddress);
			dw.writeInt(id);
			dw.writeInt(remoteUnitId);
		}

		// ]#

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();

			// The "To" part prints the remote data block type, then the remote address and bit.
			sb.append("ID: ").append(id).append(" From: ").append(fLocalAddress).append(".")
					.append(fLocalBitAddress).append(" To: ").append(fRemoteDataBlockType)
					.append(".").append(fRemoteAddress).append(".").append(fRemoteBitAddress)
					.append(" Length: ").append(fLength).append(" Operate: ").append(fOperateCode);

			return sb.toString();
		}

	}

	// #[interface
	// CH.ifa.draw.util.Storable
	/**
	 * Reads the contents of the Storable from StorableInput. Note, that the
	 * ReadStorable method itself will be called from the StorableInput to
	 * construct the correct subclass of Storable.
	 * 
	 * @pre true
	 * @post the internal state must be identical to the one a writeStorable
	 *       would write to the StorableOuput
	 * 
	 * @see #write
	 */
	@Override
	public void read(StorableInput dr) throws IOException {
		// Each list is stored as a count followed by that many Transfers; a count of 0 leaves the
		// current vector in place, so the list is never null after a read.
		int readCnt = dr.readInt();
		if (readCnt > 0) {
			fVMReadTransactions = new Vector<Transfer>(readCnt);
			for (int i = 0; i < readCnt; i++) {
				fVMReadTransactions.add((Transfer) dr.readStorable());
			}
		}
		int writeCnt = dr.readInt();
		if (writeCnt > 0) {
			fVMWriteTransactions = new Vector<Transfer>(writeCnt);
			for (int i = 0; i < writeCnt; i++) {
				fVMWriteTransactions.add((Transfer) dr.readStorable());
			}
		}

		// The scalar fields follow the two lists in the same order that write uses; isTempCreated,
		// syncInterval and isCustomizedInterval come last.
		fClient = dr.readBoolean();
		fRemoteIP = dr.readString();
		fStationID = dr.readInt();
		fAcceptedIP = dr.readString();
		fLocalTsap = dr.readString();
		fRemoteTsap = dr.readString();
		fAliveInterval = dr.readInt();
		fID = dr.readInt();
		fRemoteDeviceId = dr.readString();
		fRemoteConnectionID = dr.readInt();
		fIsSingleDirection = dr.readBoolean();
		fIsDoubleDirection = dr.readBoolean();
		connectionType = dr.readInt();

		isTempCreated = dr.readBoolean();

		syncInterval = dr.readInt();
		isCustomizedInterval = dr.readBoolean();
	}

	/**
	 * Writes a Storable to StorableOutput. For this purpose it writes all
	 * needed internal information to StorableOutput.
	 */
	@Override
	public void write(StorableOutput dw) {
		// A null list is written as count 0, which read turns back into an empty list.
		if (fVMReadTransactions != null) {
			dw.writeInt(fVMReadTransactions.size());
			for (Transfer each : fVMReadTransactions) {
				dw.writeStorable(each);
			}
		} else {
			dw.writeInt(0);
		}

		if (fVMWriteTransactions != null) {
			dw.writeInt(fVMWriteTransactions.size());
			for (Transfer each : fVMWriteTransactions) {
				dw.writeStorable(each);
			}
		} else {
			dw.writeInt(0);
		}

		dw.writeBoolean(fClient);
		dw.writeString(fRemoteIP);
		dw.writeInt(fStationID);
		dw.writeString(fAcceptedIP);
		// The getters return the same fields that read fills, so the TSAPs round-trip unchanged.
		dw.writeString(getLocalTsap());
		dw.writeString(getRemoteTsap());
		dw.writeInt(fAliveInterval);
		dw.writeInt(fID);
		dw.writeString(fRemoteDeviceId);
		dw.writeInt(fRemoteConnectionID);
		dw.writeBoolean(fIsSingleDirection);
		dw.writeBoolean(fIsDoubleDirection);
		dw.writeInt(connectionType);

		dw.writeBoolean(isTempCreated);

		dw.writeInt(syncInterval);
		dw.writeBoolean(isCustomizedInterval);
	}

	// ]#

	/**
	 * @return the fRemoteDevice
	 */
	public IEthernetDevice getRemoteDevice() {
		// Looked up anew on every call; returns whatever the project finds for the stored ID,
		// which may be null.
		return NetworkProject.getInstance().findDeviceByID(fRemoteDeviceId);
	}

	/**
	 * @return the fLocalDevice
	 */
	public IEthernetDevice getLocalDevice() {
		// The owner is found by searching the project for the device holding this connection, so
		// the result depends on this connection's equals, which compares fID only.
		return NetworkProject.getInstance().findOwnerDeviceByConnection(this);
	}

	/**
	 * @param fRemoteDevice
	 *            the fRemoteDevice to set
	 */
	public void setRemoteDevice(IEthernetDevice fRemoteDevice) {
		// Only the ID is stored; passing null unlinks the device, so getRemoteIP falls back to the
		// stored IPs.
		if (fRemoteDevice != null) {
			this.fRemoteDeviceId = fRemoteDevice.getID();
		} else {
			this.fRemoteDeviceId = null;
		}
	}

	/**
	 * @return the fRemoteConnectionID
	 */
	public int getRemoteConnectionID() {
		return fRemoteConnectionID;
	}

	/**
	 * @param fRemoteConnectionID
	 *            the fRemoteConnectionID to set
	 */
	public void setRemoteConnectionID(int fRemoteConnectionID) {
		this.fRemoteConnectionID = fRemoteConnectionID;
	}

	public boolean isS7Connection() {
		return this.getConnectionType() == 0;
	}

	public boolean isModBusConnection() {
		return this.getConnectionType() == 1;
	}

	/**
	 * @return the isTempCreated
	 */
	public boolean isTempCreated() {
		return isTempCreated;
	}

	/**
	 * @param isTempCreated
	 *            the isTempCreated to set
	 */
	public void setTempCreated(boolean isTempCreated) {
		this.isTempCreated = isTempCreated;
	}

	/**
	 * @return the isCustomizedInterval
	 */
	public boolean isCustomizedInterval() {
		return isCustomizedInterval;
	}

	/**
	 * @param isCustomizedInterval
	 *            the isCustomizedInterval to set
	 */
	public void setCustomizedInterval(boolean isCustomizedInterval) {
		this.isCustomizedInterval = isCustomizedInterval;
	}

	/**
	 * Two connections are equal when their fID values match, whatever their other settings; list
	 * lookups such as contains and remove rely on this.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof EthernetConnection && fID == ((EthernetConnection) obj).fID;
	}

}

/*
 * Holds one Ethernet connection of a wiring diagram: its client or server role, its addressing
 * strings and numbers, and two lists of VM transfers split by operation code. addVMTransaction
 * sorts each transfer into the read or write list. compareTo joins the two lists, reads first, and
 * compares them by position. toString builds a localized label that depends on the local TSAP, the
 * client flag and whether a remote TSAP is set. compareTo and compareTransfer write every
 * difference they find into a DifferenceTableModel and return false if there is one. write and
 * read persist the fields in one fixed order that both must keep, and the nested Transfer does the
 * same for its ten int fields.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class EthernetConnection implements Serializable, Storable {

	private static final long serialVersionUID = 3273146517173250146L;

	/**
	 * Holds only transfers whose fOperateCode equals READ_OPERATION; filled by addVMTransaction
	 * and replaced by read() when the stored count is positive.
	 */
	private Vector<Transfer> fVMReadTransactions;

	/**
	 * Receives every transfer whose code is not READ_OPERATION, so an unexpected code such as 7
	 * also ends up here, not only WRITE_OPERATION ones.
	 */
	private Vector<Transfer> fVMWriteTransactions;

	private boolean fClient;

	private String fRemoteIP;

	private int fStationID;

	private String fAcceptedIP;

	private String fLocalTsap;

	private String fRemoteTsap;

	private int fAliveInterval;

	// id of this connection in wiring diagram
	private int fID;

	// data unit used for transfers
	private static final transient int DATA_TYPE_BYTE = 2;

	/**
	 * default constructor for Storable
	 */
	public EthernetConnection() {
		// Both lists are created here so that add, clear, compare and write work on a fresh object
		// before read() runs; read() keeps these empty lists when a stored count is 0.
		fVMWriteTransactions = new Vector<Transfer>();
		fVMReadTransactions = new Vector<Transfer>();
	}

	/**
	 * constructor with an id
	 * 
	 * @param id
	 *            identification
	 */
	public EthernetConnection(int id) {
		fID = id;
		fVMWriteTransactions = new Vector<Transfer>();
		fVMReadTransactions = new Vector<Transfer>();
	}

	/**
	 * get the identify of this
	 * 
	 * @return identification
	 */
	public int getID() {
		return fID;
	}

	public void setID(int fid) {
		fID = fid;
	}

	public void addVMTransaction(Transfer transfer) {
		// The transfer must not be null, because its field is read first; any code other than 0
		// goes to the write list.
		if (transfer.fOperateCode == Transfer.READ_OPERATION)
			fVMReadTransactions.add(transfer);
		else
			fVMWriteTransactions.add(transfer);
	}

	public void clearVMTransaction() {
		// Empties the vectors in place, so references handed out earlier by the getters see the
		// cleared lists.
		fVMWriteTransactions.clear();
		fVMReadTransactions.clear();
	}

	public Vector<Transfer> getVMWriteTransactions() {
		// Returns the live vector, not a copy; callers that change it change this connection and
		// what write() stores.
		return fVMWriteTransactions;
	}

	public Vector<Transfer> getVMReadTransactions() {
		return fVMReadTransactions;
	}

	public String getRemoteIP() {
		return fRemoteIP;
	}

	public void setRemoteIP(String remoteIP) {
		fRemoteIP = remoteIP;
	}

	public boolean isClient() {
		return fClient;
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
		return fAcceptedIP;
	}

	public void setAcceptedIP(String acceptedIP) {
		fAcceptedIP = acceptedIP;
	}

	public boolean isNotCreateByUser() {
		// True only for a client whose local TSAP is exactly "19.FF" or "19.00"; a server, or a
		// null local TSAP, gives false.
		return fClient && ("19.FF".equals(fLocalTsap) || "19.00".equals(fLocalTsap));
	}

	public boolean isForSlave() {
		// A null local TSAP gives false here. toString calls it only after isNotCreateByUser,
		// which rules out null. compareTo calls it for any pair with equal IDs.
		return "19.FF".equals(getLocalTsap());
	}

	public String toString() {

		// Three cases: with the special TSAP, only "19.FF" gets a slave label, so a client on
		// "19.00" yields an empty string; otherwise a set remote TSAP adds a client or server
		// suffix; with no remote TSAP the label is just the connection text plus the ID.
		String ret = "";

		if (isNotCreateByUser()) {
			if (isForSlave())
				ret = Language.getString("dialog.options.color.connection") + fID + "( "
						+ Language.getString("panel.networkNodePanel.slaveSelection") + fRemoteIP + ")";
		} else if (getRemoteTsap() != null) {
			// Only the client label includes fRemoteIP, since a server has no single remote peer
			// to show here.
			if (isClient())
				ret = ret + Language.getString("dialog.options.color.connection") + fID + "("
						+ Language.getString("ethernet.connectionConfigurePanel.clientOf", "Client: To") + fRemoteIP
						+ ")";
			else
				ret = ret + Language.getString("dialog.options.color.connection") + fID + "("
						+ Language.getString("ethernet.connectionConfigurePanel.server", "Server") + ")";
		} else
			ret = ret + Language.getString("dialog.options.color.connection") + fID;

		return ret;
	}

	public int getStationID() {
		return fStationID;

	}

	public void setStationID(int fStationID) {
		this.fStationID = fStationID;

	}

	/**
	 * This method will compare the current connection with the other one and
	 * record all differences into given difference Table model
	 * 
	 * @param other
	 *            another connection
	 * @param differences
	 *            the difference tabel model
	 * @return true if two connections are equal each other, otherwise, false
	 */
	public boolean compareTo(EthernetConnection other, DifferenceTableModel differences) {

		// Starts as "equal" and is set to false at each difference found; every difference found
		// also adds a row to the table.
		boolean diff = true;
		String ethernetStr = Language.getString("extra.ethernet.connections", "Ethernet Connections");
		String connStr = Language.getString("dialog.options.color.connection", "Connection");
		String clientStr = Language.getString("ethernet.connectionConfigurePanel.client", "Client");
		String severStr = Language.getString("ethernet.connectionConfigurePanel.server", "Sever");
		String slaveStr = Language.getString("panel.networkNodePanel.slaveSelection", "Slave");

		// If the IDs differ, only the ID row is recorded and no other property is compared.
		if (getID() != other.getID()) {
			diff = false;
			differences.add(ethernetStr + connStr + " ID", String.valueOf(getID()), String.valueOf(other.getID()));
		} else {
			// both connections belong to slaves
			if (isForSlave() && other.isForSlave())
				return true;

			// server/client
			if (isClient() != other.isClient() && !isForSlave() && !other.isForSlave()) {
				// Role mismatch between two non-slave connections, shown as client or server on
				// each side.
				diff = false;
				differences.add(ethernetStr + " - " + connStr + getID(), isClient() ? clientStr : severStr, other
						.isClient() ? clientStr : severStr);
			} else if (isForSlave() && !other.isForSlave()) {
				// Only this side is for a slave, so the slave text stands against the other side's
				// role.
				diff = false;

				differences.add(ethernetStr + " - " + connStr + getID(), slaveStr, other.isClient() ? clientStr
						: severStr);
			} else if (!isForSlave() && other.isForSlave()) {
				diff = false;
				differences.add(ethernetStr + " - " + connStr + getID(), isClient() ? clientStr : severStr, slaveStr);
			} else {
				// All property differences are merged into one table row: diffStr1 collects the
				// labels, diffStr2 this side's values and diffStr3 the other side's, one line per
				// difference so the columns line up. The first difference found adds the header
				// line, and later ones add only a newline. Example: local TSAP "20.00" against
				// "21.00" and alive interval 10 against 20 give diffStr2 = "\n20.00\n10" and
				// diffStr3 = "\n21.00\n20" under a header plus two indented labels.
				StringBuffer diffStr1 = new StringBuffer("");
				StringBuffer diffStr2 = new StringBuffer("");
				StringBuffer diffStr3 = new StringBuffer("");
				String tabStr = "    ";

				// Stays true until the first property difference; it decides whether the header is
				// written and whether the merged row is added at all.
				boolean propdiff = true;
				// Local Properties
				if (!Util.isObjectEqual(getLocalTsap(), other.getLocalTsap())) {
					String localPropertiesStr = Language.getString(
							"ethernet.connectionConfigurePanel.localProperties", "Local Properties");
					diff = false;
					propdiff = false;
					diffStr1.append(ethernetStr + " - " + connStr + getID() + "\n");
					diffStr1.append(tabStr);
					diffStr1.append(localPropertiesStr + " - " + "TSAP");
					diffStr2.append("\n" + getLocalTsap());
					diffStr3.append("\n" + other.getLocalTsap());
				}

				// Remote Properties
				if (!Util.isObjectEqual(getRemoteTsap(), other.getRemoteTsap())) {
					String remotePropertiesStr = Language.getString(
							"ethernet.connectionConfigurePanel.remoteProperties", "Remote Properties");
					// Same header-or-newline choice as in the other property checks, keeping each
					// label line aligned with its value lines.
					if (propdiff) {
						diffStr1.append(ethernetStr + " - " + connStr + getID() + "\n");
					} else
						diffStr1.append("\n");
					diffStr1.append(tabStr);
					diffStr1.append(remotePropertiesStr + " - " + "TSAP");
					diffStr2.append("\n");
					diffStr2.append(getRemoteTsap());
					diffStr3.append("\n");
					diffStr3.append(other.getRemoteTsap());
					diff = false;
					propdiff = false;
				}

				// IP address
				if (isClient() && other.isClient() && !Util.isObjectEqual(getRemoteIP(), other.getRemoteIP())) {
					String remotePropertiesStr = Language.getString(
							"ethernet.connectionConfigurePanel.remoteProperties", "Remote Properties");
					String ipaddressStr = Language.getString("ethernet.tcpSettingPanel.columnIPAddress", "IP Address");
					// The remote IP is only compared when both sides are clients, because toString
					// and the role check treat it as a client setting.
					if (propdiff) {
						diffStr1.append(ethernetStr + " - " + connStr + getID() + "\n");
					} else
						diffStr1.append("\n");
					diffStr1.append(tabStr);
					diffStr1.append(remotePropertiesStr + " - " + ipaddressStr);
					diffStr2.append("\n");
					diffStr2.append(getRemoteIP());
					diffStr3.append("\n");
					diffStr3.append(other.getRemoteIP());
					diff = false;
					propdiff = false;
				}

				// alive interval
				if (getAliveInterval() != other.getAliveInterval()) {
					String aliveStr = Language.getString("ethernet.connectionConfigurePanel.aliveInterval");
					// The alive interval is compared whatever the role; for example 10 against 20
					// adds one line with the localized alive-interval label.
					if (propdiff) {
						diffStr1.append(ethernetStr + " - " + connStr + getID() + "\n");
					} else
						diffStr1.append("\n");
					diffStr1.append(tabStr);
					diffStr1.append(aliveStr);
					diffStr2.append("\n");
					diffStr2.append(String.valueOf(getAliveInterval()));
					diffStr3.append("\n");
					diffStr3.append(String.valueOf(other.getAliveInterval()));
					diff = false;
					propdiff = false;
				}

				// Adds the single merged row only when at least one of the four property checks
				// above found a difference.
				if (!propdiff) {
					differences.add(diffStr1.toString(), diffStr2.toString(), diffStr3.toString());
				}

				// data transfer
				if (isClient() && other.isClient() && !compareTransfer(getVMReadTransactions(), other
						.getVMReadTransactions(), getVMWriteTransactions(), other.getVMWriteTransactions(),
						differences)) {
					// compareTransfer has already added its own row before returning false, so
					// only the result flag is updated here.
					diff = false;
				}

				// The accepted IP is checked only when both sides are servers; a value that
				// Util.isEmptyString reports as empty is shown with the accept-all-requests text
				// instead.
				if (!isClient() && !other.isClient() && !Util.isObjectEqual(fAcceptedIP, other.getAcceptedIP())) {
					diff = false;
					String accpStr = Language.getString("compare.acceptconncetion");
					String allStr = Language.getString("ethernet.connectionConfigurePanel.acceptAllRequests");

					differences
							.add(ethernetStr + connStr + getID() + " - " + accpStr, "\n"
									+ (Util.isEmptyString(getAcceptedIP()) ? allStr : getAcceptedIP()), "\n"
									+ (Util.isEmptyString(other.getAcceptedIP()) ? allStr : other.getAcceptedIP()));
				}

			}
		}

		// Reaches here with true only when the IDs match and no check found a difference; two
		// slave connections return true earlier without any further check.
		return diff;

	}

	/**
	 * compare the given read and write transaction lists
	 * 
	 * @param readTransfer
	 *            a read transaction list
	 * @param otherReadTransfer
	 *            another read transaction list
	 * @param writeTransfer
	 *            a write transaction list
	 * @param otherWriteTransfer
	 *            another write transaction list
	 * @param differences
	 *            table model transation
	 * @return boolean whether two transaction list of two connections are equal
	 */
	private boolean compareTransfer(Vector<Transfer> readTransfer, Vector<Transfer> otherReadTransfer,
			Vector<Transfer> writeTransfer, Vector<Transfer> otherWriteTransfer, DifferenceTableModel differences) {
		// Builds new vectors so that joining reads and writes does not change the connection's own
		// lists; the order is all reads, then all writes, and transfers are compared by index.
		Vector<Transfer> t1 = new Vector<Transfer>(readTransfer);
		t1.addAll(writeTransfer);
		Vector<Transfer> t2 = new Vector<Transfer>(otherReadTransfer);
		t2.addAll(otherWriteTransfer);
		String ethernetStr = Language.getString("extra.ethernet.connections", "Ethernet Connections");
		String connStr = Language.getString("dialog.options.color.connection", "Connection");
		String transferStr = Language.getString("ethernet.connection.datatransfer", "Data Transfer") + " ";
		String lineStr = Language.getString("dialog.parameter.message.tickerLine", "Line") + " ";
		String tabStr = "    ";

		for (int i = 0; i < t1.size(); i++) {
			if (i > t2.size() - 1) {
				String notFoundStr = Language.getString("compare.notFound", "Not found");
				differences.add(ethernetStr + " - " + connStr + getID() + ":\n" + tabStr + transferStr + lineStr
						+ (i + 1), "", "\n" + notFoundStr);
				return false;
			}

			// isEqual compares all ten fields, so any change in address, length, area or block
			// type marks this line as different on both sides.
			if (t1.get(i).fOperateCode != t2.get(i).fOperateCode || !t1.get(i).isEqual(t2.get(i))) {
				String diffStr = Language.getString("ethernet.connection.datatransfer.different", "different");
				differences.add(ethernetStr + " - " + connStr + getID() + ":\n" + tabStr + transferStr + lineStr
						+ (i + 1), "\n" + diffStr, "\n" + diffStr);
				return false;
			}
		}

		for (int j = 0; j < t2.size(); j++) {
			if (j > t1.size() - 1) {
				String notFoundStr = Language.getString("compare.notFound", "Not found");
				differences.add(ethernetStr + " - " + connStr + getID() + ":\n" + tabStr + transferStr + lineStr
						+ (j + 1), "\n" + notFoundStr, "");
				return false;
			}
		}

		return true;
	}

	/**
	 * Describes one data transfer; the public int fields are set by one of the two constructors or
	 * by read(), and isEqual compares them one by one.
	 */
	public static class Transfer implements Serializable, EqualsCheck, Storable {

		private static final long serialVersionUID = -1654322700136387136L;


		/**
		 * Compared with READ_OPERATION by addVMTransaction to pick the list this transfer goes
		 * into.
		 */
		public int fOperateCode;

		public int fDataUnit;

		public int fLocalAddress;

		public int fRemoteAreaID;

		public int fRemoteAddress;

		// block address
		public int fBlockAddress;

		// byte address inside block
		public int fBlockByteAddress;

		public int fLength;

		public int fLocalDataBlockType;

		public int fRemoteDataBlockType;

		public static final int READ_OPERATION = 0;

		public static final int WRITE_OPERATION = 1;
		
		// the local source address for data transfer constants ...
		/** Local-Logo! Inputaddresse */
		public final static int LOCAL_INPUT_START_ADDR = 0;

		/** Local-Logo! Analog-Inputaddresse */
		public final static int LOCAL_ANALOG_INPUT_START_ADDR = 3;

		/** Local-Logo! Outputaddresse */
		public final static int LOCAL_OUTPUT_START_ADDR = 19;

		/** Local-Logo! Analog-Outputaddresse */
		public final static int LOCAL_ANALOG_OUTPUT_START_ADDR = 21;

		/** Remote-Zieldatenbereich */
		public static final int DEFAULT_AREA_ID = 0;

		/** Remote-Zieldatenbereich */
		public static final int OUTPUT_AREA_ID = 1;

		/** Remote-Zieldatenbereich */
		public static final int FLAG_AREA_ID = 2;

		/** analog Input area ID*/
		public static final int ANALOG_INPUT_AREA_ID = 3;
		
		/** analog output area ID*/
		public static final int ANALOG_OUTPUT_AREA_ID = 4;
		
		/** analog flag area ID*/
		public static final int ANALOG_FLAG_AREA_ID = 5;

		/**
		 * default constructor for Storable
		 */
		public Transfer() {
		}

		/**
		 * first constructor
		 * 
		 * @param operateCode
		 *            operation
		 * @param localAddress
		 *            local address
		 * @param localDataType
		 *            the local data type
		 * @param remoteAddress
		 *            remote address
		 * @param remoteDataType
		 *            the remote data type
		 * @param length
		 *            data length to be transfered
		 */
		public Transfer(int operateCode, int localAddress, int localDataType, int remoteAddress, int remoteDataType,
				int length) {

			// Sets the remote address and DEFAULT_AREA_ID; the block address fields keep their
			// default of 0.
			fLocalDataBlockType = localDataType;
			fRemoteDataBlockType = remoteDataType;

			fOperateCode = operateCode;
			// Every transfer built by either constructor uses the byte data unit of the outer
			// class.
			fDataUnit = DATA_TYPE_BYTE;

			fLocalAddress = localAddress;
			fRemoteAreaID = DEFAULT_AREA_ID;
			fRemoteAddress = remoteAddress;

			fLength = length;

		}

		/**
		 * second constructor
		 * 
		 * @param operateCode
		 *            operation
		 * @param localAddress
		 *            local address
		 * @param localDataType
		 *            the local data type
		 * @param blockAddress
		 *            integer number block address
		 * @param blockByteAddress
		 *            integer byte address in block
		 * @param length
		 *            data length to be transfered
		 * @param isDB
		 *            not used
		 */
		public Transfer(int operateCode, int localAddress, int localDataType, int blockAddress, int blockByteAddress,
				int length, boolean isDB) {

			// Sets the block address and byte offset instead, and fixes the remote block type to
			// 1; fRemoteAddress stays 0, and isDB has no effect.
			fLocalDataBlockType = localDataType;
			fRemoteDataBlockType = 1;

			fOperateCode = operateCode;
			fDataUnit = DATA_TYPE_BYTE;

			fLocalAddress = localAddress;
			fRemoteAreaID = 0;
			fBlockAddress = blockAddress;
			fBlockByteAddress = blockByteAddress;

			fLength = length;

		}

		public boolean isEqual(Object other) {
			// A null or non-Transfer argument fails the instanceof test and gives false.
			if (!(other instanceof Transfer))
				return false;

			Transfer transfer = (Transfer) other;
			if (fOperateCode == transfer.fOperateCode && fDataUnit == transfer.fDataUnit
					&& fRemoteAreaID == transfer.fRemoteAreaID && fLength == transfer.fLength
					&& fLocalAddress == transfer.fLocalAddress && fRemoteAddress == transfer.fRemoteAddress
					&& fBlockAddress == transfer.fBlockAddress && fBlockByteAddress == transfer.fBlockByteAddress
					&& fLocalDataBlockType == transfer.fLocalDataBlockType
					&& fRemoteDataBlockType == transfer.fRemoteDataBlockType) {
				return true;
			}
			return false;
		}

		public void read(StorableInput dr) throws IOException {

			// Must read the ten ints in exactly the order write() emits them, or every later field
			// gets the wrong value.
			fOperateCode = dr.readInt();
			fDataUnit = dr.readInt();
			fLocalAddress = dr.readInt();

			fRemoteAreaID = dr.readInt();
			fRemoteAddress = dr.readInt();

			fBlockAddress = dr.readInt();
			fBlockByteAddress = dr.readInt();

			fLength = dr.readInt();

			fLocalDataBlockType = dr.readInt();
			fRemoteDataBlockType = dr.readInt();

		}

		public void write(StorableOutput dw) {

			// Field order here fixes the stored layout shared with read().
			dw.writeInt(fOperateCode);
			dw.writeInt(fDataUnit);
			dw.writeInt(fLocalAddress);

			dw.writeInt(fRemoteAreaID);
			dw.writeInt(fRemoteAddress);

			dw.writeInt(fBlockAddress);
			dw.writeInt(fBlockByteAddress);

			dw.writeInt(fLength);

			dw.writeInt(fLocalDataBlockType);
			dw.writeInt(fRemoteDataBlockType);

		}

	}

	public void read(StorableInput dr) throws IOException {

		int readCnt;
		// A stored count of 0 or below leaves the current vector as it is, which on a fresh object
		// is the empty list made by the constructor.
		readCnt = dr.readInt();
		if (readCnt > 0) {
			// Replaces the list with one sized for the count; each element must come back as a
			// Transfer, or the cast throws.
			fVMReadTransactions = new Vector<Transfer>(readCnt);
			for (int i = 0; i < readCnt; i++)
				fVMReadTransactions.add((Transfer) dr.readStorable());
		}

		int writeCnt = dr.readInt();
		if (writeCnt > 0) {
			fVMWriteTransactions = new Vector<Transfer>(writeCnt);
			for (int i = 0; i < writeCnt; i++)
				fVMWriteTransactions.add((Transfer) dr.readStorable());
		}

		// The scalar fields follow both lists in the same order that write() uses.
		fClient = dr.readBoolean();
		fRemoteIP = dr.readString();
		fStationID = dr.readInt();

		fAcceptedIP = dr.readString();
		fLocalTsap = dr.readString();
		fRemoteTsap = dr.readString();
		fAliveInterval = dr.readInt();
		fID = dr.readInt();

	}

	public void write(StorableOutput dw) {

		// A null list is stored as count 0, which read() handles by skipping its loop.
		if (fVMReadTransactions != null) {
			dw.writeInt(fVMReadTransactions.size());
			for (Transfer each : fVMReadTransactions) {
				dw.writeStorable(each);
			}
		} else
			dw.writeInt(0);
		if (fVMWriteTransactions != null) {
			dw.writeInt(fVMWriteTransactions.size());
			for (Transfer each : fVMWriteTransactions) {
				dw.writeStorable(each);
			}
		} else
			dw.writeInt(0);

		dw.writeBoolean(fClient);
		dw.writeString(fRemoteIP);
		dw.writeInt(fStationID);

		dw.writeString(fAcceptedIP);
		dw.writeString(fLocalTsap);
		dw.writeString(fRemoteTsap);
		dw.writeInt(fAliveInterval);
		dw.writeInt(fID);

	}

}

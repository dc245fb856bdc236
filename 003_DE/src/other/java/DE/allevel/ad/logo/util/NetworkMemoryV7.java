package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.BlockVMMappingInfo.Param2VMInfo;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.udf.UDFParameterItem;

import java.util.Iterator;
import java.util.Vector;

/**
 * Byte image of the network memory in one block: a 6-byte header with the connection count at
 * offset 2 and the transfer count at offset 4, then 12-byte connections, 12-byte transfers, 64
 * five-byte Param->VM slots, then the N, AN, SQ and SAQ areas. Every offset after the header is
 * computed from the stored counts, so the counts must be set before any area is written or read.
 */
public class NetworkMemoryV7 extends Memory8 {
	private static final int CONNECTION_SIZE = 12;//the bytes of each connection of ethernet
	private static final int TRANSFER_SIZE = 12;//the bytes of each transaction
	public static final int N_COUNT = 64;//the maximum of N nodes
	public static final int AN_COUNT = 32;//the maximum of AN nodes
	private static final int N_TOTAL_COUNT = N_COUNT + AN_COUNT;//the total count of N and AN
	public static final int N_MEMORY_SIZE = 6;//the memory size of N or AN
	public static final int SQ_COUNT = 64;//the maximum of SQ nodes
	public static final int SAQ_COUNT = 16;//the maximum of SAQ nodes
	public static final int SQ_TOTAL_COUNT = SQ_COUNT + SAQ_COUNT;//the total count of SQ and SAQ
	public static final int SQ_MEMORY_SIZE = 5;//the memory size of SQ or SAQ
	public static final int PARAM_COUNT = 64;//the maximum of Param->VM items
	public static final int PARAM_MEMORY_SIZE = 5;//the memory size of Param->VM items

	private static final int CONNECTION_COUNT_OFFSET = 2;//the offset of connection count inside the NetworkMemory
	private static final int TRANSFER_COUNT_OFFSET = 4;//the offset of transfer count inside the NetworkMemory
	private static final int CONNECTION_OFFSET = 6;//the offset of saving connection inside the NetworkMemory

	public NetworkMemoryV7(int startAddress, int connectionCount,
			int transferCount) {
		// Example: 2 connections and 3 transfers give 6 + 24 + 36 + 576 + 400 + 320 = 1362 bytes.
		// The counts are stored right away so later offset calculations see them.
		super("Network Memory", //$NON-NLS-1$
				startAddress, 1, CONNECTION_OFFSET + connectionCount * CONNECTION_SIZE + transferCount
						* TRANSFER_SIZE + N_TOTAL_COUNT * N_MEMORY_SIZE + SQ_TOTAL_COUNT
						* SQ_MEMORY_SIZE + PARAM_COUNT * PARAM_MEMORY_SIZE);

		setConnectionCount(connectionCount);
		setTransferCount(transferCount);
	}

	public void init(int initByte) {
		int blockSize = fMemory[0].length;
		// Starts at CONNECTION_OFFSET so the header with both counts keeps its values.
		for (int byteIdx = CONNECTION_OFFSET; byteIdx < blockSize; byteIdx++) {
			fMemory[0][byteIdx] = initByte;
		}
	}

	public NetworkMemoryV7(String name, int startAdresse, int memorySize,
			int blockSize) {
		super(name, startAdresse, memorySize, blockSize);
	}

	/**
	 * write the EthernetConnection from networkconfiguration
	 */
	public void writeConnections(NetworkConfiguration config) {
		// Null entries take no slot, and transferIndex accumulates, so each connection's transfers
		// follow the previous connection's without gaps.
		int transferIndex = 0;
		int connIndex = 0;
		Iterator<EthernetConnection> connectionIT = config.getEthernetConnections()
				.iterator();
		while (connectionIT.hasNext()) {
			EthernetConnection connection = (EthernetConnection) connectionIT.next();
			if (connection != null) {
				transferIndex = setConnection(connection, connIndex, transferIndex);
				connIndex++;
			}
		}
	}

    /**
     * read the EthernetConnections to the network configuration
     */
    public void readNetworkConfiguration(NetworkConfiguration config) {
        for (int i = 0; i < getConnectionCount(); i++) {
            EthernetConnection connection = getConnection(i);
            config.getEthernetConnections().add(connection);
        }
    }
	
	/**
	 * Write the Param to VM mapping items into networkmemory
	 */
	public void writeBlockVMMappingInfo(BlockVMMappingInfo mappingInfo,Memory16 programOffsetTable) {
		// The Param->VM area starts right after the last transfer, so the header counts must
		// already match the stored connections and transfers.
		setPosition(CONNECTION_OFFSET + getConnectionCount() * CONNECTION_SIZE
				+ getTransferCount() * TRANSFER_SIZE);
		Vector<Param2VMInfo> list = mappingInfo.getMappingInfo();
		for (Param2VMInfo item:list) {
			setParam2VM(item,programOffsetTable);	
		}
	}
	/**
	 * Five-byte slot: a word with the length in the top 3 bits and the address in the low 13, then
	 * the block number word, then the parameter number byte. Example: length 2 and address 0x0100
	 * give 0x4100. UDF items store the block and parameter of their root source item.
	 */
	private void setParam2VM(Param2VMInfo item, Memory16 programOffsetTable) {
		// address
		putWord(item.length<<13 | item.address);
		if (item.paramItem instanceof UDFParameterItem) {
			ParameterItem rootItem = ((UDFParameterItem)item.paramItem).getRootSourceParameterItem();
			// block number
			putWord(rootItem.getParameter().getBlock().getNumber());
			// parameter number
			put(rootItem.getParameterNumber());	
		} else {
			// block number
			putWord(item.paramItem.getParameter().getBlock().getNumber());
			// parameter number
			put(item.paramItem.getParameterNumber());	
		}
		
	}

	/**
	 * Read 64 Param to VM transfers from networkmemory
	 */
	public BlockVMMappingInfo readBlockVMMappingInfo(WiringDiagram wd,Memory16 programOffsetTable) {
		setPosition(CONNECTION_OFFSET + getConnectionCount() * CONNECTION_SIZE
				+ getTransferCount() * TRANSFER_SIZE);

		BlockVMMappingInfo blockVMMappingInfo = new BlockVMMappingInfo();
		// All 64 slots are read, and each slot is consumed in full even when empty, so later slots
		// stay aligned.
		for (int i = 0; i < 64; i++) {
			Param2VMInfo info = getParam2VM(wd,programOffsetTable);
			if (info != null) {
				blockVMMappingInfo.getMappingInfo().add(info);
			}
		}
		return blockVMMappingInfo;
	}
	
	private Param2VMInfo getParam2VM(WiringDiagram wd,Memory16 programOffsetTable) {
		// address
		int firstWord = nextWord();
		int address = firstWord & 0x1fff;
		// block number
		int blockNr = nextWord();
		// parameter number
		int paramNr = nextByte();
		// Block number 0xffff marks an unused slot; its five bytes were already read, so the
		// position is on the next slot.
		if (blockNr  == 0xffff){
			return null;
		}
		Param2VMInfo info = new Param2VMInfo();
		info.address = address;
		info.paramItem = (ParameterItem) wd.getParameterItem(blockNr, paramNr);
		info.length = firstWord >> 13;
		return info;
	}

	/**
	 * set the connnection count into network memory
	 */
	private void setConnectionCount(int count) {
		setPosition(CONNECTION_COUNT_OFFSET);
		put(count & 0xff);
	}

	/**
	 * get the connnection count from network memory
	 */
	private int getConnectionCount() {
		// Only the low 8 bits of the stored word count, so at most 254 connections can be
		// represented; 0xff reads as zero.
		int connCount = getWord(CONNECTION_COUNT_OFFSET) & 0xff;
		if (connCount == 0xff) {
			// 0xff is treated as no connections
			connCount = 0;
		}
		return connCount;
	}

	/**
	 * set the transfer count into network memory
	 */
	private void setTransferCount(int count) {
		setPosition(TRANSFER_COUNT_OFFSET);
		putWord(count);
	}

	/**
	 * get the transfer count from network memory
	 */
	private int getTransferCount() {
		int transferCount = getWord(TRANSFER_COUNT_OFFSET);
		//0xffff is treated as no transfers
		if (transferCount == 0xffff) {
			transferCount = 0;
		}
		return transferCount;
	}

	/**
	 * set the connnection into network memory
	 */
	private int setConnection(EthernetConnection connection, int connIndex,
			int transferIndex) {
		// Entry layout (12 bytes): property byte, IPv4 address (4), local TSAP, remote TSAP and
		// first transfer index (2 each), transfer count (1).
		setPosition(CONNECTION_OFFSET + connIndex * CONNECTION_SIZE);
		// Property bits: 0x1 server, 0x2 keep-alive on, 0x4 client not created by the user.
		int property = 0;
		if (connection.isClient()) {
            if (connection.isNotCreateByUser()) {
                property |= 0x4;
            }
		} else {
			property |= 0x1;
		}
		if (connection.getAliveInterval() != 0) {
			property |= 0x2;
		}
		put(property);

		if (connection.isClient()) {
			putDoubleWord(IPV4Utils.getInstance().formatToInt((connection.getRemoteIP())));
		} else {
			// A server with no accepted IP stores 0, which reading turns back into an unset
			// accepted IP.
			if (connection.getAcceptedIP() == null
					|| connection.getAcceptedIP().length() == 0) {
				putDoubleWord(0);
			} else {
				putDoubleWord(IPV4Utils.getInstance().formatToInt((connection
						.getAcceptedIP())));
			}

		}

		putWord(getTSAPIntValue(connection.getLocalTsap(), 2));
		putWord(getTSAPIntValue(connection.getRemoteTsap(), 2));
		putWord(transferIndex);

		// Only client connections carry transfers; servers always store a count of 0.
		int transferCount = 0;
		if (connection.isClient()) {
			transferCount = connection.getVMReadTransactions().size()
					+ connection.getVMWriteTransactions().size();
		}
		put(transferCount);

		if (transferCount > 0) {
			// Transfers are placed by their running index after all connections, so the connection
			// count must already be stored. Read transfers are written before write transfers.
			setPosition(CONNECTION_OFFSET + getConnectionCount() * CONNECTION_SIZE
					+ transferIndex * TRANSFER_SIZE);
			
            for (int i = 0; i < connection.getVMReadTransactions().size(); i++) {
                setTransfer((EthernetConnection.Transfer)
                    connection.getVMReadTransactions().get(i));
            }
            for (int i = 0; i < connection.getVMWriteTransactions().size(); i++) {
                setTransfer((EthernetConnection.Transfer)
                    connection.getVMWriteTransactions().get(i));
            }
		}
		// The returned index is where the next connection's transfers start.
		return transferIndex + transferCount;
	}

	/**
	 * get the connnection from network memory
	 */
	private EthernetConnection getConnection(int index) {
		// Connection numbers are 1-based.
		EthernetConnection connection = new EthernetConnection(index + 1);
		setPosition(CONNECTION_OFFSET + index * CONNECTION_SIZE);

		int property = nextByte();
		connection.setClient((property & 0x1) == 0);
		// Only an on/off flag is stored, so any nonzero alive interval reads back as 5.
		connection.setAliveInterval((property & 0x2) == 0 ? 0 : 5);

		if (connection.isClient()) {
			connection.setRemoteIP(IPV4Utils.getInstance().formatToString(nextDoubleWord()));
		} else {
			int acceptedIP = nextDoubleWord();
			if (acceptedIP != 0) {
				connection.setAcceptedIP(IPV4Utils.getInstance().formatToString(acceptedIP));
			}
		}

		connection.setLocalTsap(getTSAPStringValue(nextWord(), 2));
		connection.setRemoteTsap(getTSAPStringValue(nextWord(), 2));
		int transferIndex = nextWord();
		int transferCount = nextByte();

		// Jumps to this connection's transfers. The position is not restored, but the next call
		// resets it.
		setPosition(CONNECTION_OFFSET + getConnectionCount() * CONNECTION_SIZE + transferIndex
				* TRANSFER_SIZE);
		for (int i = 0; i < transferCount; i++) {
			connection.addVMTransaction(getTransfer());
		}
		return connection;
	}

	/**
	 * set the transfer into network memory
	 */
	private void setTransfer(EthernetConnection.Transfer transfer) {
		// Transfer entry (12 bytes): operation, data unit, local address word, type byte (local
		// type in the low nibble, remote type in the high nibble), block number word, linear
		// address high byte and low word, length word.
		put(transfer.fOperateCode);
		put(transfer.fDataUnit);
		putWord(transfer.fLocalAddress);
		
		put((transfer.fLocalDataBlockType & 0xf)
			| ((transfer.fRemoteDataBlockType & 0xf) << 4));
			
		// Remote type 1 stores a block number and a 24-bit linear address; for example, 0x012345
		// becomes high byte 0x01 and low word 0x2345. Other types store block 1, high byte 0 and
		// the remote address.
		if (transfer.fRemoteDataBlockType == 1) {
			// Block no.
			putWord(transfer.fBlockAddress);
			// Linear address high byte
			put(transfer.fBlockByteAddress >> 16);
			// Linear address low word
			putWord(transfer.fBlockByteAddress & 0xFFFF);
		} else {// VM
			// Block no.
			putWord(1);
			
			// Linear address high byte	
			put(0);
				
			// Linear address low word
			putWord(transfer.fRemoteAddress);
		}
		// the length of datablock
		putWord(transfer.fLength);
	}

	/**
	 * get the transfers from the network memory
	 */
	private EthernetConnection.Transfer getTransfer() {
		EthernetConnection.Transfer ret = new EthernetConnection.Transfer();
		int property = nextByte();
		// Only bit 0 of the operation byte is kept.
		ret.fOperateCode = property & 0x1;
		ret.fDataUnit = nextByte();
		ret.fLocalAddress = nextWord();
		
		int dataType = nextByte();
		ret.fLocalDataBlockType = dataType & 0xf;
		ret.fRemoteDataBlockType = (dataType >> 4) & 0xf;
		
		if(ret.fRemoteDataBlockType == 1) {
			//Block no.
			ret.fBlockAddress = nextWord();
			//Linear address
			ret.fBlockByteAddress = (nextByte() << 16) | nextWord();
			
		} else {
			//DB No. (always 1)
			nextWord();
			//Byte address high (always 0)
			nextByte();
			//Byte address low
			ret.fRemoteAddress = nextWord();				
		}
		ret.fLength = nextWord();
		return ret;
	}

	/**
	 * Returns the start of the area for type 22, 23, 27 or 28, in the order these areas follow the
	 * Param->VM slots; any other type throws. Example with no connections or transfers: 326, 710,
	 * 902 and 1222.
	 */
	public int getOffsetForNetworkBlockInfo(int type) {
		int start = CONNECTION_OFFSET + getConnectionCount() * CONNECTION_SIZE
				+ getTransferCount() * TRANSFER_SIZE
				+ PARAM_MEMORY_SIZE * PARAM_COUNT;
		if (type == 22) {
			return start;
		} else if (type == 23) {
			return start + N_MEMORY_SIZE * N_COUNT;
		} else if (type == 27) {
			return start + N_MEMORY_SIZE * N_TOTAL_COUNT;
		} else if (type == 28) {
			return start + N_MEMORY_SIZE * N_TOTAL_COUNT + SQ_COUNT
					* SQ_MEMORY_SIZE;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * @return an int value that represents the TSAP string as number. Eg:
	 *         0x2000.
	 */
	private static int getTSAPIntValue(String address, int size) {
		// A '.' is required; without one, substring throws StringIndexOutOfBoundsException.
		// Examples: "20.00" gives 0x2000 and "2.1" gives 0x0201. size is ignored.
		int pointIndex = address.indexOf('.');
		return Integer.parseInt(getValidTSAPString(address.substring(0,
				pointIndex))
				+ getValidTSAPString(address.substring(pointIndex + 1)), 16);
	}

	/**
	 * @return a TSAP string that represents the TSAP address. Eg: 20.00
	 *         NOTE: the size is ignored, it's always 2
	 */
	private static String getTSAPStringValue(int address, int size) {
		// Example: 0x0A05 gives "0A.05".
		return getValidTSAPPart(address >> 8) + "." + getValidTSAPPart(address & 0xff);//$NON-NLS-1$
	}

	private static String getValidTSAPPart(int address) {
		String str = Integer.toString(address, 16);
		return getValidTSAPString(str).toUpperCase();
	}

	private static String getValidTSAPString(String str) {
		// Truncation keeps the leading characters, so "123" gives "12". Shorter strings get a
		// leading zero, so "5" gives "05".
		if (str.length() > 2) {
			// longer strings are truncated to two characters
			return str.substring(0, 2);
		}
		if (str.length() == 2) {
			return str;
		} else {
			return ("00".substring(0, 2 - str.length()) + str);//$NON-NLS-1$
		}
	}

	/**
	 * Hex dump that walks the same layout as the memory. Bytes are printed without zero padding,
	 * so 0x05 shows as "5". All 64 Param->VM slots are printed whether used or not.
	 */
	protected String toString(int startLine) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nConnection count:").append(getConnectionCount()); //$NON-NLS-1$
		buffer.append("\nTransfer count:").append(getTransferCount()); //$NON-NLS-1$
		buffer.append("\nConnection details:"); //$NON-NLS-1$
		int index = CONNECTION_OFFSET;
		for (int i = 0; i < getConnectionCount(); i++) {
			buffer.append("\n").append(i).append(":\t");  //$NON-NLS-1$//$NON-NLS-2$
			for (int j = 0; j < CONNECTION_SIZE; j++) {
				buffer.append(Integer.toHexString(get(index) & 0xff));
				if (j < CONNECTION_SIZE - 1) {
					buffer.append(", "); //$NON-NLS-1$
				}
				index++;
			}
		}
		buffer.append("\nTransfer details:"); //$NON-NLS-1$
		for (int i = 0; i < getTransferCount(); i++) {
			buffer.append("\n").append(i).append(":\t"); //$NON-NLS-1$ //$NON-NLS-2$
			for (int j = 0; j < TRANSFER_SIZE; j++) {
				buffer.append(Integer.toHexString(get(index) & 0xff));
				if (j < TRANSFER_SIZE - 1) {
					buffer.append(", ");  //$NON-NLS-1$
				}
				index++;
			}
		}
		buffer.append("\nParam to VM:"); //$NON-NLS-1$
		for (int i = 0; i < PARAM_COUNT; i++) {
			buffer.append("\n").append(i).append(":\t");  //$NON-NLS-1$//$NON-NLS-2$
			for (int j = 0; j < PARAM_MEMORY_SIZE; j++) {
				buffer.append(Integer.toHexString(get(index) & 0xff));
				if (j < PARAM_MEMORY_SIZE - 1) {
					buffer.append(", ");  //$NON-NLS-1$
				}
				index++;
			}
		}
		index = writeNetworkNode(buffer, index, N_COUNT, "N"); //$NON-NLS-1$
		index = writeNetworkNode(buffer, index, AN_COUNT, "AN"); //$NON-NLS-1$
		index = writeSlaveOutput(buffer, index, SQ_COUNT, "SQ"); //$NON-NLS-1$
		writeSlaveOutput(buffer, index, SAQ_COUNT, "SAQ"); //$NON-NLS-1$

		return buffer.toString();
	}

	private int writeNetworkNode(StringBuffer buffer, int index, int count,
			String name) {
		buffer.append("\n").append(name).append(" Info:"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < count; i++) {
			buffer.append("\n").append(i).append(":\t");  //$NON-NLS-1$//$NON-NLS-2$
			for (int j = 0; j < N_MEMORY_SIZE; j++) {
				buffer.append(Integer.toHexString(get(index) & 0xff));
				// Only the first byte gets a separator; the other five bytes are printed run
				// together.
				if (j == 0) {
					buffer.append(", ");  //$NON-NLS-1$
				}
				index++;
			}
		}
		return index;
	}

	private int writeSlaveOutput(StringBuffer buffer, int index, int count,
			String name) {
		buffer.append("\n").append(name).append(" details:");  //$NON-NLS-1$//$NON-NLS-2$
		for (int i = 0; i < count; i++) {
			buffer.append("\n").append(i).append(":\t"); //$NON-NLS-1$ //$NON-NLS-2$
			for (int j = 0; j < SQ_MEMORY_SIZE; j++) {
				buffer.append(Integer.toHexString(get(index) & 0xff));
				// Separators follow the first two bytes only; the last three bytes are printed run
				// together.
				if (j < 2) {
					buffer.append(", ");  //$NON-NLS-1$
				}
				index++;
			}
		}
		return index;
	}

	/**
	 * Byte sum of the areas kept in a short, so it wraps at 16 bits and can be negative.
	 */
	public int getChecksum() {
		short checksum = 0;
		int start = 0;
		int length = CONNECTION_OFFSET + getConnectionCount()
				* CONNECTION_SIZE + getTransferCount() * TRANSFER_SIZE;
		// the connection area only counts when connections or transfers exist
		if (getConnectionCount() != 0 || getTransferCount() != 0) {
			checksum += getAreaChecksum(start, length);
		}
		// start advances even when the connection area was left out of the sum, so the later areas
		// keep their offsets.
		start += length;
		length = PARAM_COUNT * PARAM_MEMORY_SIZE;
		checksum += getAreaChecksum(start, length);
		start += length;
		length = N_COUNT * N_MEMORY_SIZE;
		checksum += getAreaChecksum(start, length);
		start += length;
		length = AN_COUNT * N_MEMORY_SIZE;
		checksum += getAreaChecksum(start, length);
		start += length;
		length = SQ_COUNT * SQ_MEMORY_SIZE;
		checksum += getAreaChecksum(start, length);
		start += length;
		length = SAQ_COUNT * SQ_MEMORY_SIZE;
		checksum += getAreaChecksum(start, length);
		return checksum;
	}

	private short getAreaChecksum(int start, int length) {
		short checksum = 0;
		for (int i = 0; i < length; i++) {
			checksum += get(start + i);
		}
		return checksum;
	}
}

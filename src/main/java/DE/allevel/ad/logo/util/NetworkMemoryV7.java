/*
 * Writes and reads a single memory block holding an Ethernet network configuration. The block has
 * a six-byte header with connection and transfer counts, a table of 12-byte connection records, a
 * table of 12-byte transfer records, 64 five-byte parameter mappings, and then fixed areas for N,
 * AN, SQ and SAQ entries. Readers and writers share one cursor: they jump with setPosition and
 * then step through fields with put and next calls, so each section's start is recomputed from the
 * stored counts. The counts must be stored before any connection is written, because transfer
 * positions depend on the stored connection count. getChecksum and toString walk the same sections
 * in the same order.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.udf.UDFParameterItem;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class NetworkMemoryV7 extends Memory8
   {
		public static final int CONNECTION_SIZE = 12;
		public static final int TRANSFER_SIZE = 12;
		public static final int N_COUNT = 64;
		public static final int AN_COUNT = 32;
		private static final int N_TOTAL_COUNT = N_COUNT + AN_COUNT;
		public static final int N_MEMORY_SIZE = 6;
		public static final int SQ_COUNT = 64;
		public static final int SAQ_COUNT = 16;
		public static final int SQ_TOTAL_COUNT = SQ_COUNT + SAQ_COUNT;
		public static final int SQ_MEMORY_SIZE = 5;
		public static final int PARAM_COUNT = 64;
		public static final int PARAM_MEMORY_SIZE = 5;

		private static final int CONNECTION_COUNT_OFFSET = 2;
		private static final int TRANSFER_COUNT_OFFSET = CONNECTION_COUNT_OFFSET + 2;
		private static final int CONNECTION_OFFSET = TRANSFER_COUNT_OFFSET + 2;

   	/**
   	 * Block size is the sum of all sections; for 2 connections and 3 transfers it is 6 + 24 + 36 +
   	 * 576 + 400 + 320 = 1362. The counts are stored here so later section offsets come out right.
   	 */
   	public NetworkMemoryV7(int startAddress, int connectionCount, int transferCount)
   	   {
			// Wir benutzen den Speicher in einem "Stueck", auch wenn er im Speicher
			// des LOGO zigmal auftaucht.
  			this("Network Memory", startAddress, 1, CONNECTION_OFFSET + connectionCount * CONNECTION_SIZE
  				+ transferCount * TRANSFER_SIZE + N_TOTAL_COUNT * N_MEMORY_SIZE
  				+ SQ_TOTAL_COUNT * SQ_MEMORY_SIZE + PARAM_COUNT * PARAM_MEMORY_SIZE);
         setConnectionCount(connectionCount);
         setTransferCount(transferCount);
   	   }

		/**
		 * Hier immer die ganzen Bytes des Netzwerkbereiches initialisieren,
		 * der Rest ist konstant.
		 */
		public void init(int initByte)
		   {
				// Starts at CONNECTION_OFFSET so the count header is kept; every later byte,
				// including the mapping and N/SQ areas, is set to initByte.
				int blockSize = fMemory[0].length;
				for (int byteIdx = CONNECTION_OFFSET; byteIdx < blockSize; byteIdx++)
				   {
					fMemory[0][byteIdx] = initByte;
				   }
		   }

		public NetworkMemoryV7(String name, int startAdresse, int memorySize,
		   int blockSize)
      {
			super(name, startAdresse, memorySize, blockSize);
      }

   	public void writeConnections(NetworkConfiguration config)
   	   {
   	   	// All connections share one transfer table, and transferIndex is where the next
   	   	// connection's transfers begin; if the first connection has 2 transfers it uses slots 0
   	   	// and 1, and the next one starts at 2.
   	   	int transferIndex = 0;
   	   	int connIndex = 0;

   	   	for (Iterator connectionIT = config.getEthernetConnections().iterator(); connectionIT.hasNext();)
   	   	   {
					EthernetConnection connection = (EthernetConnection) connectionIT.next();
					// Null entries are skipped without using up a connection slot.
					if (connection != null)
					   {
						transferIndex = setConnection(connection, connIndex, transferIndex);
						connIndex++;
					   }
   	   	   }
   	   }

   	public void readNetworkConfiguration(NetworkConfiguration config)
   	   {
			// Relies on the stored count, so the block must already hold a valid header.
			for (int i = 0; i < getConnectionCount(); i++)
			   {
			   	EthernetConnection connection = getConnection(i);
			   	config.addConnection(connection);
			   }
   	   }

   	public void writeBlockVMMappingInfo(BlockVMMappingInfo mappingInfo)
		   {
		   	// Mapping entries begin right after the transfer table and are written back to back
		   	// from there.
		   	setPosition(CONNECTION_OFFSET + (getConnectionCount() * CONNECTION_SIZE) + (getTransferCount() * TRANSFER_SIZE));
		   	Vector list = mappingInfo.getMappingInfo();
		   	for (Iterator iterator = list.iterator(); iterator.hasNext();)
		   	   {
		   	  	BlockVMMappingInfo.Param2VMInfo item = (BlockVMMappingInfo.Param2VMInfo) iterator.next();
		   	  	setParam2VM(item);
		   	   }
		   }

		protected void setParam2VM(BlockVMMappingInfo.Param2VMInfo item)
			{
				// Packs the length into the bits from 13 up and the address into the low 13 bits;
				// length 2 with address 0x0100 gives 0x4100.
				putWord((item.length << 13) | item.address);
			   // For UDF items, the stored block and parameter numbers are those of the root
			   // source item, not of the UDF item itself.
			   if (item.paramItem instanceof UDFParameterItem)
			      {
			   	   UDFParameterItem udfPI = (UDFParameterItem) item.paramItem;
			   	   ParameterItem rootItem = udfPI.getRootSourceParameterItem();
						putWord(rootItem.getParameter().getBlock().getNumber());
						put(rootItem.getParameterNumber());
			      }
			   else
			      {
						putWord(item.paramItem.getParameter().getBlock().getNumber());
						put(item.paramItem.getParameterNumber());
			      }
			}

		public BlockVMMappingInfo readBlockVMMappingInfo(WiringDiagram wd)
		   {
		   	setPosition(CONNECTION_OFFSET + (getConnectionCount() * CONNECTION_SIZE) + (getTransferCount() * TRANSFER_SIZE));
		   	BlockVMMappingInfo blockVMMappingInfo = new BlockVMMappingInfo();
		   	// Every one of the PARAM_COUNT slots is read, even after an empty one, so the cursor
		   	// ends past the whole mapping area.
		   	for (int i = 0; i < PARAM_COUNT; i++)
		   		{
		   			BlockVMMappingInfo.Param2VMInfo info = getParam2VM(wd);
						if (info != null)
						   {
							blockVMMappingInfo.getMappingInfo().add(info);
						   }
		   		}
		   	return blockVMMappingInfo;
		   }

		protected BlockVMMappingInfo.Param2VMInfo getParam2VM(WiringDiagram wd)
		   {
				int firstWord = nextWord();
				int address = firstWord & 0x1fff;
				int blockNr = nextWord();
				int paramNr = nextByte();
				// Block number 0xffff marks an unused slot; its bytes have already been consumed
				// when null is returned.
				if (blockNr == 0xffff)
				   {
					// Further fills not needed
					return null;
				   } 
	   			BlockVMMappingInfo.Param2VMInfo info = new BlockVMMappingInfo.Param2VMInfo();
	   			info.address = address;
	   			info.paramItem = wd.getParameterItem(blockNr, paramNr);
	   			// Shifting back recovers the length, so 0x4100 yields length 2 and address 0x0100.
	   			info.length = firstWord >> 13;
				return info;
		   }

		public void setConnectionCount(int count)
		   {
		   	setPosition(CONNECTION_COUNT_OFFSET);
		   	// Only the low 8 bits of the count are stored.
		   	put(count & 0xff);
		   }

		protected int getConnectionCount()
		   {
		   	// A value of 0xff is read as no connections.
		   	int connCount = getWord(CONNECTION_COUNT_OFFSET) & 0xff;
		   	if (connCount == 0xff)
	   			{
	   				connCount = 0;
	   			}
		   	return connCount;
		   }

		public void setTransferCount(int count)
		   {
		   	setPosition(TRANSFER_COUNT_OFFSET);
		   	putWord(count);
		   }

		protected int getTransferCount()
		   {
		   	int transferCount = getWord(TRANSFER_COUNT_OFFSET);
		   	// A value of 0xffff is read as no transfers.
		   	if (transferCount == 0xffff)
	   			{
	   				transferCount = 0;
	   			}
		   	return transferCount;
		   }

		protected int setConnection(EthernetConnection connection, int connIndex, int transferIndex)
		   {
		   	int property;
		   	int transferCount;

		   	setPosition(CONNECTION_OFFSET + connIndex * CONNECTION_SIZE);

		   	// Bit 0 is set for a server connection, bit 2 for a client connection to a slave, and
		   	// bit 1 when an alive interval is configured.
		   	property = 0;
		   	if (connection.isClient())
		   	   {
							if (connection.isForSlave())
			   		{
			   			property |= 4;
			   		}
		   	   }
	   	   else
	   		{
					property |= 1;
	   		}
		   	if (connection.getAliveInterval() != 0)
		   	   {
		   	    property |= 2;
		   	   }
		   	put(property);

		   	// Clients store the remote IP; servers store the accepted IP, or 0 when none is set,
		   	// which getConnection turns back into an empty string.
		   	if (connection.isClient())
		   	   {
					putDoubleWord(IPV4Utils.getInstance().formatToInt(connection.getRemoteIP()));
		   	   }
	   	   else
	   		{
	   			if (connection.getAcceptedIP() == null || connection.getAcceptedIP().length() == 0)
	   				{
	   					putDoubleWord(0);
	   				}
	   			else
	   				{
	   					putDoubleWord(IPV4Utils.getInstance().formatToInt(connection.getAcceptedIP()));
	   				}
	   		}
		   	// TSAPs are stored as the numbers getTSAPIntValue parses from their "nn.nn" text.
		   	putWord(getTSAPIntValue(connection.getLocalTsap(), 2));
		   	putWord(getTSAPIntValue(connection.getRemoteTsap(), 2));

				// The record ends with the start slot in the shared transfer table and the
				// transfer count; servers always get 0 transfers.
				putWord(transferIndex);
				if (connection.isClient())
				   {
					transferCount = connection.getVMTransactions().size();
				   }
				else
					{
						transferCount = 0;
					}
				put(transferCount);

				if (transferCount > 0)
				   {
					// Jumps to this connection's slots in the transfer table; the table begins
					// after getConnectionCount() records, so the stored count must already cover
					// all connections.
					setPosition(CONNECTION_OFFSET + (getConnectionCount() * CONNECTION_SIZE) + (transferIndex * TRANSFER_SIZE));
					List transfers = connection.getVMTransactions();
					for (int i = 0; i < transfers.size(); i++)
						{
							setTransfer((EthernetConnection.Transfer) transfers.get(i));
						}
				   }

				// The returned value is the start slot for the next connection's transfers.
				return transferIndex + transferCount;
		   }

		protected EthernetConnection getConnection(int index)
		   {
				// The constructor receives the one-based record number.
				EthernetConnection connection = new EthernetConnection(index + 1, 0);
				setPosition(CONNECTION_OFFSET + index * CONNECTION_SIZE);
				int property = nextByte();
				connection.setClient((property & 1) == 0);
				// Only the flag is stored, so any nonzero alive interval reads back as 5.
				connection.setAliveInterval((property & 2) == 0 ? 0 : 5);
				if (connection.isClient())
				   {
						connection.setRemoteIP(IPV4Utils.getInstance().formatToString(nextDoubleWord()));
					}
					else
					{
						int acceptedIP = nextDoubleWord();
						if (acceptedIP != 0)
						   {
							connection.setAcceptedIP(IPV4Utils.getInstance().formatToString(acceptedIP));
						   }
						else
						   {
							connection.setAcceptedIP("");
						   }
					}
					connection.setLocalTsap(getTSAPStringValue(nextWord(), 2));
					connection.setRemoteTsap(getTSAPStringValue(nextWord(), 2));
					int transferIndex = nextWord();
					int transferCount = nextByte();
					// Moves the cursor to this connection's start slot in the shared transfer
					// table before reading its transfers.
					setPosition(CONNECTION_OFFSET + (getConnectionCount() * CONNECTION_SIZE) + (transferIndex * TRANSFER_SIZE));
					for (int i = 0; i < transferCount; i++)
						{
							connection.addVMTransaction(getTransfer());
						}
				return connection;
		   }

		protected void setTransfer(EthernetConnection.Transfer transfer)
		   {
	         // Order of fields: operation code, data unit, local address, a type byte, the remote
	         // address fields, then the length.
	         put(transfer.fOperateCode);
	         put(transfer.fDataUnit);
	         putWord(transfer.fLocalAddress);
	         // The local type goes in the low nibble and the remote type in the high nibble; local
	         // 2 with remote 1 gives 0x12.
	         put((transfer.fLocalDataBlockType & 0xf) | ((transfer.fRemoteDataBlockType & 0xf) << 4));
	         if (transfer.fRemoteDataBlockType == 1)
	            {
	            	putWord(transfer.fBlockAddress);
	            	// Remote type 1 stores a block address and a 24-bit byte address split into a
	            	// high byte and a low word; 0x012345 becomes 0x01 and 0x2345.
	            	put(transfer.fBlockByteAddress >> 16);
	            	putWord(transfer.fBlockByteAddress & 0xffff);
	            }
	         else
	         	{
	         		// Other remote types write fixed filler values 1 and 0 in the block fields
	         		// before the remote address, so the record keeps the same layout.
	         		putWord(1);
	         		put(0);
	         		putWord(transfer.fRemoteAddress);
	         	}
	         putWord(transfer.fLength);
		   }

		protected EthernetConnection.Transfer getTransfer()
		   {
		   	EthernetConnection.Transfer ret = new EthernetConnection.Transfer();
				int property = nextByte();
				// Only bit 0 of the first byte is kept as the operation code.
				ret.fOperateCode = property & 1;
				ret.fDataUnit = nextByte();
				ret.fLocalAddress = nextWord();
				int dataType = nextByte();
				ret.fLocalDataBlockType = dataType & 0xf;
				ret.fRemoteDataBlockType = (dataType & 0xf0) >> 4;
				if (ret.fRemoteDataBlockType == 1)
				   {
					ret.fBlockAddress = nextWord();
					ret.fBlockByteAddress = (nextByte() << 16) | nextWord();
				   }
				else
				   {
					// The filler word and byte are read and dropped so the cursor stays aligned.
					nextWord();
					nextByte();
					ret.fRemoteAddress = nextWord();
				   }
				ret.fLength = nextWord();

				return ret;
		   }

		public int getOffsetForNetworkBlockInfo(int type)
		   {
		   	// Network block areas follow the mapping area. With no connections or transfers, start
		   	// is 6 + 320 = 326, AN starts at 326 + 384 = 710, SQ at 326 + 576 = 902 and SAQ at 902
		   	// + 320 = 1222. Any other type throws.
		   	int start = CONNECTION_OFFSET + (getConnectionCount() * CONNECTION_SIZE) + (getTransferCount() * TRANSFER_SIZE)
		   			+ (PARAM_MEMORY_SIZE * PARAM_COUNT);
		   	// 22: N, 23: AN, 27: SQ, 28: SAQ
		   	if (type == 22)
		   	   {
					return start;
		   	   }
		   	if (type == 23)
		   	   {
					return start + (N_MEMORY_SIZE * N_COUNT);
		   	   }
		   	if (type == 27)
		   	   {
					return start + (N_MEMORY_SIZE * N_TOTAL_COUNT);
		   	   }
		   	if (type == 28)
		   	   {
					return start + (N_MEMORY_SIZE * N_TOTAL_COUNT) + (SQ_MEMORY_SIZE * SQ_COUNT);
		   	   }
		   	throw new IllegalArgumentException();
		   }

		/**
		 * Konvertiert einen String der Form "nn.nn" (Hex. Darstellung zweier Bytes)
		 * in einen Integer-Wert.
		 *
		 * Jeder Teil wird auf 2 Hex.-Ziffern gebracht,
		 * wobei n eine Hex.-Ziffer von 0 bis F bedeutet.
		 *
		 * Rückgabewert: der Zahlenwert der zusammengesetzten Hex.-Ziffern.
		 */
		protected int getTSAPIntValue(String address, int size)
		   {
			  int pointIndex;
			  pointIndex = address.indexOf('.');
			  // The address must contain a dot; without one substring gets -1 and throws
			  // StringIndexOutOfBoundsException. Each part is cut or padded to two characters, so
			  // "12.0A" gives "120A", which parses as 4618.
			  return Integer.parseInt(getValidTSAPString(address.substring(0, pointIndex))
				   + getValidTSAPString(address.substring(pointIndex + 1)), 16);
		   }

		/**
		 * Konvertiert einen Integer-Port in einen Hex-String.
		 *
		 * Rückgabewert: string mit der Darstellung des Hex. Werts, z.B. 0xffff als "FF.FF".
		 */
		protected String getTSAPStringValue(int address, int size)
		   {
			  // The high byte goes before the dot and the low byte after it, so 0x120A gives
			  // "12.0A".
			  return getValidTSAPPart(address >> 8)
				   + "."
				   + getValidTSAPPart(address & 0xff);
		   }

		/**
		 *  Konvertiert den Integer-Parameter in einen String und garantiert,
		 *  dass 2-stellige Hex. Strings geliefert werden.
		 */
		private static String getValidTSAPPart(int address)
		   {
			  // Integer.toString gives lower-case hex, so the result is upper-cased after padding;
			  // 10 becomes "0A".
			  String str = Integer.toString(address, 16);
			  return getValidTSAPString(str).toUpperCase();
		   }

		/**
		 * Diese Methode garantiert, dass der
		 * zurückgelieferte String genau 2
		 * Stellen hat: Wenn der Parameter länger ist,
		 * dann werden die beiden linken Stellen zurückgeliefert
		 * Wenn der Parameter einstellig ist, dann wird der Parameter
		 * mit einer vorangestellten 0 zurückgeliefert ("8" zu "08").
		 */
		private static String getValidTSAPString(String str)
		   {
			  // Three or more characters keep only the first two ("123" becomes "12"), and an
			  // empty string becomes "00".
			  if (str.length() > 2)
		   	 {
				 return str.substring(0, 2);
		   	 }
			 else if (str.length() == 2)
			   {
				 return str;
			   }
			 else
				{
				 return "00".substring(0, 2 - str.length()) + str;
				}
		   }

		protected String toString(int startLine)
		   {
				StringBuffer buffer = new StringBuffer();
				buffer.append("\nConnection count:").append(getConnectionCount());
				buffer.append("\nTransfer count:").append(getTransferCount());
				buffer.append("\nConnection details:");
				// A single running index walks the sections in memory order, so they must be
				// printed in this sequence.
				int index = CONNECTION_OFFSET;
				for (int i = 0; i < getConnectionCount(); i++)
				   {
						buffer.append("\n").append(i).append(":\t");
						for (int j = 0; j < CONNECTION_SIZE; j++)
						   {
							buffer.append(Integer.toHexString(get(index) & 0xff));
							if (j < CONNECTION_SIZE - 1)
							   {
								buffer.append(", ");
							   }
							index++;
						   }
				   }
				buffer.append("\nTransfer details:");
				for (int i = 0; i < getTransferCount(); i++)
				   {
						buffer.append("\n").append(i).append(":\t");
						for (int j = 0; j < TRANSFER_SIZE; j++)
						   {
							buffer.append(Integer.toHexString(get(index) & 0xff));
							if (j < TRANSFER_SIZE - 1)
							   {
								buffer.append(", ");
							   }
							index++;
						   }
				   }
				buffer.append("\nParam to VM:");
				for (int i = 0; i < PARAM_COUNT; i++)
				   {
						buffer.append("\n").append(i).append(":\t");
						for (int j = 0; j < PARAM_MEMORY_SIZE; j++)
						   {
							buffer.append(Integer.toHexString(get(index) & 0xff));
							if (j < PARAM_MEMORY_SIZE - 1)
							   {
								buffer.append(", ");
							   }
							index++;
						   }
				   }
				// Each helper returns the index after its area, and the next call continues from
				// there.
				index = writeNetworkNode(buffer, index, N_COUNT, "N");
				index = writeNetworkNode(buffer, index, AN_COUNT, "AN");
				index = writeSlaveOutput(buffer, index, SQ_COUNT, "SQ");
				index = writeSlaveOutput(buffer, index, SAQ_COUNT, "SAQ");
				return buffer.toString();
		   }

		protected int writeNetworkNode(StringBuffer buffer, int index, int count, String name)
		   {
				buffer.append("\n").append(name).append(" Info:");
				for (int i = 0; i < count; i++)
				   {
						buffer.append("\n").append(i).append(":\t");
						for (int j = 0; j < N_MEMORY_SIZE; j++)
						   {
							buffer.append(Integer.toHexString(get(index) & 0xff));
							// Only the first byte of each entry is followed by a comma.
							if (j == 0)
							   {
									buffer.append(", ");
							   }
							index++;
						   }
				   }
				return index;
		   }

		protected int writeSlaveOutput(StringBuffer buffer, int index, int count, String name)
		   {
				buffer.append("\n").append(name).append(" details:");
				for (int i = 0; i < count; i++)
				   {
						buffer.append("\n").append(i).append(":\t");
						for (int j = 0; j < SQ_MEMORY_SIZE; j++)
						   {
							buffer.append(Integer.toHexString(get(index) & 0xff));
							// Commas follow only the first three bytes of each entry.
							if (j < 2)
							   {
									buffer.append(", ");
							   }
							index++;
						   }
				   }
				return index;
		   }

		public int getChecksum()
		   {
				int start;
				int length;
				// The sum is kept in a short, so the total wraps at 16 bits.
				short checksum = 0;

				start = 0;
				// The first area starts at offset 0, so the count header is included; the area is
				// left out entirely when both counts are zero.
				length = CONNECTION_OFFSET + CONNECTION_SIZE * getConnectionCount() + TRANSFER_SIZE * getTransferCount();
				if (getConnectionCount() != 0 || getTransferCount() != 0)
				   {
					checksum += getAreaChecksum(start, length);
				   }
				start += length;
	  			length = PARAM_MEMORY_SIZE * PARAM_COUNT;
				// The remaining areas are always summed, each one starting where the previous one
				// ended.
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

		protected short getAreaChecksum(int start, int length)
		   {
				int i;
				short checksum = 0;

				for (i = 0; i < length; i++)
				   {
		   	   	// Adds the raw values returned by get without masking, and the short wraps the
		   	   	// same way as the total.
		   	   	checksum += get(start + i);
				   }
				return checksum;
		   }

}

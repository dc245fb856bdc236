/*
 * Lays out and encodes one block of network memory. A six-byte header holds the connection and
 * transfer counts. After it come 12-byte connection records, 12-byte transfer records, 64
 * five-byte parameter-to-VM records, then fixed areas of 6-byte N/AN entries and 5-byte SQ/SAQ
 * entries. Write methods move the cursor inherited from Memory8 and emit fields with put, putWord
 * and putDoubleWord, and read methods decode the same field order with nextByte, nextWord and
 * nextDoubleWord. Every area offset after the header is derived from the stored counts, so the
 * counts must be set before anything else is written or read, as the first constructor does.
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

public class NetworkMemoryV7 extends Memory8 {

   //-- Constants for Network memory
   public static final int CONNECTION_SIZE = 12;

   /**
    * Bytes per transfer record; setTransfer writes 1 + 1 + 2 + 1 + 5 + 2 bytes in either of its
    * branches.
    */
   public static final int TRANSFER_SIZE = 12;

   public static final int N_COUNT = 64;

   public static final int AN_COUNT = 32;

   /**
    * N and AN entries form one area of 96 six-byte entries, with AN following the 64 N entries.
    */
   private static final int N_TOTAL_COUNT = N_COUNT + AN_COUNT;

   public static final int N_MEMORY_SIZE = 6;

   public static final int SQ_COUNT = 64;

   public static final int SAQ_COUNT = 16;

   /**
    * SQ and SAQ entries form one area of 80 five-byte entries, with SAQ following the 64 SQ
    * entries.
    */
   public static final int SQ_TOTAL_COUNT = SQ_COUNT + SAQ_COUNT;

   public static final int SQ_MEMORY_SIZE = 5;

   public static final int PARAM_COUNT = 64;

   /**
    * Each parameter-to-VM record is a packed length/address word, a block number word and a
    * parameter number byte.
    */
   public static final int PARAM_MEMORY_SIZE = 5;

   /**
    * Header offset of the connection count byte; init leaves every byte below CONNECTION_OFFSET
    * untouched.
    */
   private static final int CONNECTION_COUNT_OFFSET = 2;

   private static final int TRANSFER_COUNT_OFFSET = 4;

   private static final int CONNECTION_OFFSET = 6;
   //-- end constants
   /**
    * <code>NetworkMemoryV7</code> constructor.
    *
    * @param startAddress
    * @param connectionCount Number of connections
    * @param transferCount Number of transfers
    */
   public NetworkMemoryV7(int startAddress, int connectionCount, int transferCount) {
      // The single block covers every area for the given counts. For example, 2 connections and 3
      // transfers give 6 + 24 + 36 + 576 + 400 + 320 = 1362 bytes.
      this("Network Memory", startAddress, 1, CONNECTION_OFFSET
                                                 + (connectionCount * CONNECTION_SIZE)
                                                 + (transferCount * TRANSFER_SIZE)
                                                 + (N_TOTAL_COUNT * N_MEMORY_SIZE)
                                                 + (SQ_TOTAL_COUNT * SQ_MEMORY_SIZE)
                                                 + (PARAM_COUNT * PARAM_MEMORY_SIZE));
      // The counts go into the header only once the block exists, and all later offsets are
      // computed from them.
      setConnectionCount(connectionCount);
      setTransferCount(transferCount);
   }

   /**
    * <code>init</code> method.
    *
    * @param initByte a <code>int</code> value
    */
    public void init(int initByte) {
      // Fills everything after the header, so the counts survive. For example, init(0xFF) gives
      // each parameter record a 0xFFFF block word, which readBlockVMMappingInfo treats as empty.
      final int blockSize = fMemory[0].length;
      for (int byteIdx = CONNECTION_OFFSET; byteIdx < blockSize; ++byteIdx) {
         fMemory[0][byteIdx] = initByte;
      }
   }


   /**
    * <code>NetworkMemoryV7</code> constructor.
    *
    * @param startAdresse
    * @param memorySize
    * @param blockSize
    */
   public NetworkMemoryV7(String name, int startAdresse, int memorySize, int blockSize) {
      super(name, startAdresse, memorySize, blockSize);
   }

   public void writeConnections(NetworkConfiguration config) {
      int transferIndex = 0;
      int connIndex = 0;
      EthernetConnection connection;
      Iterator<EthernetConnection> connectionIT = config.getEthernetConnections().iterator();
      while (connectionIT.hasNext()) {
         connection = (EthernetConnection) connectionIT.next();
         // Null entries are skipped without using an index, so records stay contiguous. The header
         // connection count must already equal the number of non-null entries, because
         // setConnection places transfers after that many records.
         if (connection != null) {
            // setConnection returns the next free transfer index, so each connection's transfers
            // follow the previous connection's transfers.
            transferIndex = setConnection(connection, connIndex, transferIndex);
            connIndex++;
         }
      }
   }

   public void readNetworkConfiguration(NetworkConfiguration config) {
      EthernetConnection connection;
      // Decoded connections are appended to whatever the configuration's list already holds.
      for (int i=0; i<getConnectionCount(); i++) {
         connection = getConnection(i);
         config.getEthernetConnections().add(connection);
      }
   }

   public void writeBlockVMMappingInfo(BlockVMMappingInfo mappingInfo) {
      // Parameter records begin right after the transfer area, so both counts must be final before
      // this runs.
      setPosition(CONNECTION_OFFSET + (getConnectionCount() * CONNECTION_SIZE)
            + (getTransferCount() * TRANSFER_SIZE));
   
      Vector<BlockVMMappingInfo.Param2VMInfo> list = mappingInfo.getMappingInfo();
      // Each item takes five bytes, and records are written back to back from the first slot.
      for (BlockVMMappingInfo.Param2VMInfo item : list)
         setParam2VM(item);
   }

   /**
    * The length goes into bits 13 and up and the address into the low 13 bits. For example, length
    * 2 and address 100 give 16384 | 100 = 0x4064, which getParam2VM splits back with & 0x1FFF and
    * >> 13.
    */
   protected void setParam2VM(BlockVMMappingInfo.Param2VMInfo item) {
      //Length
      putWord((item.length << 13) | item.address);
      // For UDF items, the block and parameter numbers come from the root source item instead of
      // from the item itself.
      if (item.paramItem instanceof UDFParameterItem) {
         ParameterItem rootItem = ((UDFParameterItem) item.paramItem).getRootSourceParameterItem();
         //Param block ID
         putWord(rootItem.getParameter().getBlock().getNumber());
         //Param number
         put(rootItem.getParameterNumber());
      } else {
         //Param block ID
         putWord(item.paramItem.getParameter().getBlock().getNumber());
         //Param number
         put(item.paramItem.getParameterNumber());
      }
   }

   public BlockVMMappingInfo readBlockVMMappingInfo(WiringDiagram wd) {
      setPosition(CONNECTION_OFFSET + (getConnectionCount() * CONNECTION_SIZE)
            + (getTransferCount() * TRANSFER_SIZE));
      BlockVMMappingInfo blockVMMappingInfo = new BlockVMMappingInfo();
      BlockVMMappingInfo.Param2VMInfo info;
      // All 64 slots are scanned, so an unused slot must carry the 0xFFFF block word to be
      // skipped.
      for (int i=0; i<PARAM_COUNT; i++){
         info = getParam2VM(wd);
         if(info != null)
            blockVMMappingInfo.getMappingInfo().add(info);      
      }
      return blockVMMappingInfo;
   }

   protected BlockVMMappingInfo.Param2VMInfo getParam2VM(WiringDiagram wd) {
      // All three fields are read before the empty check, so the cursor advances five bytes per
      // slot even when null is returned.
      int firstWord = nextWord();
      //Address
      int address = firstWord & 0x1FFF;
      //Param block ID
      int blockNr = nextWord();
      //Param number
      int paramNr = nextByte();
      if(blockNr == 0xFFFF)
         return null;

      BlockVMMappingInfo.Param2VMInfo info = new BlockVMMappingInfo.Param2VMInfo();
      info.address = address;
      info.paramItem = wd.getParameterItem(blockNr, paramNr);
   
      //Length
      info.length = firstWord >> 13;
   
      return info;
   }

   /**
    * Sets the connectionCount.
    * @param connectionCount The connectionCount to set
    */
   public void setConnectionCount(int connectionCount) {
      setPosition(CONNECTION_COUNT_OFFSET);
      // Only the low eight bits are stored, as a single byte.
      put(connectionCount & 0xFF);
   }

   /**
    * Returns the connectionCount.
    * @return int
    */
   protected int getConnectionCount() {
      // An all-ones value, 0xFF, is read as no connections.
      int connCount = getWord(CONNECTION_COUNT_OFFSET) & 0xFF;
      if (connCount == 0xFF)
         connCount = 0;
      return connCount;
   }

   /**
    * Sets the transferCount.
    * @param transferCount The transferCount to set
    */
   public void setTransferCount(int transferCount) {
      setPosition(TRANSFER_COUNT_OFFSET);
      putWord(transferCount);
   }

   /**
    * Returns the transferCount.
    * @return int
    */
   protected int getTransferCount() {
      int transferCount = getWord(TRANSFER_COUNT_OFFSET);
      // 65535, the all-ones word, is read as zero transfers.
      if (transferCount == 65535)
         transferCount = 0;
      return transferCount;
   }

   /**
    * Sets the connection.
    * @param connection
    * @param connIndex The connection index
    * @param transferIndex The first transfer index
    */
   protected int setConnection(EthernetConnection connection,
         int connIndex,
         int transferIndex) {
      setPosition(CONNECTION_OFFSET + (connIndex * CONNECTION_SIZE));

      //Connection property: bit0 server, bit1 alive, bit2 client for slave
      int property = 0;
      // Bit 0 marks a server, bit 2 marks a client for a slave, and bit 1 is set whenever an alive
      // interval is configured. For example, a server with an alive interval gets 1 | 2 = 3.
      if (connection.isClient()) {
         if (connection.isForSlave()) {
             property |= 4;
         }
      } else {
         property |= 1;
      }
      if (connection.getAliveInterval() != 0)
          property |= 2;
   
      put(property);
   
      //Remote IP
      if (connection.isClient()) {
         putDoubleWord(IPV4Utils.getInstance().formatToInt(connection.getRemoteIP()));
      } else {
         // A server with no accepted IP stores 0, which getConnection turns back into an empty
         // string.
         if (connection.getAcceptedIP() == null || connection.getAcceptedIP().length()==0)
            putDoubleWord(0);
         else
         putDoubleWord(IPV4Utils.getInstance().formatToInt(connection.getAcceptedIP()));
      }

      //Local TSAP
      putWord(getTSAPIntValue(connection.getLocalTsap(),2));
      //Remote TSAP
      putWord(getTSAPIntValue(connection.getRemoteTsap(),2));
      //First transfer index
      putWord(transferIndex);
      //Number of Transfers
      int transferCount = 0;
      // Only client connections carry transfers; a server records a count of zero and reserves no
      // transfer records.
      if (connection.isClient())
         transferCount = connection.getVMTransactions().size();
   
      put(transferCount);
   
      //Transfers
      if (transferCount > 0) {
         // Transfers go at slot transferIndex of the area after all connection records, located
         // through the header count. This jump must come after the connection's last field has
         // been written.
         setPosition(CONNECTION_OFFSET + (getConnectionCount() * CONNECTION_SIZE)
            + (transferIndex * TRANSFER_SIZE));
         List<EthernetConnection.Transfer> transfers = connection.getVMTransactions();
         for (int i = 0; i < transfers.size(); i++) {
            setTransfer(transfers.get(i));
         }
      }

      // For example, starting at index 3 with 2 transfers returns 5 for the next connection.
      return transferIndex + transferCount;
   }

   /**
    * Gets a connection.
    * @param index
    * @return EthernetConnection
    */
   protected EthernetConnection getConnection(int index) {
      // Connection numbers are one-based, so record 0 becomes connection 1.
      EthernetConnection connection = new EthernetConnection(index +1);
      setPosition(CONNECTION_OFFSET + (index * CONNECTION_SIZE));
   
      int property = nextByte();
      connection.setClient((property & 1) == 0);
      // Bit 2 is not decoded, and a set alive bit restores an interval of 5, whatever value was
      // configured.
      connection.setAliveInterval((property & 2) == 0 ? 0 : 5);

      if (connection.isClient()) {
         connection.setRemoteIP(IPV4Utils.getInstance().formatToString(nextDoubleWord()));
      } else {
         int acceptedIP = nextDoubleWord();
         if(acceptedIP != 0){
              connection.setAcceptedIP(IPV4Utils.getInstance().formatToString(acceptedIP));
         }else{
              connection.setAcceptedIP("");
         }
      }
   
      // TSAP words become "HH.LL" hex strings; for example, 0x0102 becomes "01.02".
      connection.setLocalTsap(getTSAPStringValue(nextWord(),2));
      connection.setRemoteTsap(getTSAPStringValue(nextWord(),2));

      int transferIndex = nextWord();
      int transferCount = nextByte();
      
      // Jumps to this connection's first transfer record. Its records follow one another, so
      // getTransfer needs no further repositioning.
      setPosition(CONNECTION_OFFSET + (getConnectionCount() * CONNECTION_SIZE)
         + (transferIndex * TRANSFER_SIZE));
   
      for (int i=0; i<transferCount; i++)
         connection.addVMTransaction(getTransfer());
   
      return connection;
   }
   /**
    * Sets a transfer.
    * @param transfer
    */
   protected void setTransfer(EthernetConnection.Transfer transfer) {
      //Operation code: bit0: read/write
      put(transfer.fOperateCode);
      //Data unit: 0: byte, 1: word
      put(transfer.fDataUnit);
      //Local data address
      putWord(transfer.fLocalAddress);
   
      //(remote data block type << 4) + local data block type
      put((transfer.fLocalDataBlockType & 0xF)
               | ((transfer.fRemoteDataBlockType & 0xF) << 4));
   
      // Remote block type 1 stores a block address and a 24-bit byte offset, high byte first and
      // then the low word, so 0x012345 is written as 0x01 and 0x2345. Other types store fixed
      // values 1 and 0 before the remote address, which keeps the record at 12 bytes.
      if (transfer.fRemoteDataBlockType == 1) {
         //Remote data block Address
         putWord(transfer.fBlockAddress);
         //Remote data block byte offset
         put(transfer.fBlockByteAddress >> 16);
         putWord(transfer.fBlockByteAddress & 0xFFFF);
      } else {
         //Remote data block Address is 1
         putWord(1);
         //Remote data block byte offset is 0
         put(0);
         //Remote address
         putWord(transfer.fRemoteAddress);
      }
      //Length
      putWord(transfer.fLength);
   }

   /**
    * Gets a transfer.
    * @return Transfer
    */
   protected EthernetConnection.Transfer getTransfer() {
      EthernetConnection.Transfer ret  = new EthernetConnection.Transfer();
      //Operation code: bit0: read/write
      int property = nextByte();
      // Only bit 0 of the operation byte is kept.
      ret.fOperateCode = property & 1;
   
      //Data unit: 0: byte, 1: word
      ret.fDataUnit = nextByte();
   
      //Local data address
      ret.fLocalAddress = nextWord();
      //(remote data block type << 4) + local data block type
      int dataType = nextByte();
      // The low nibble is the local type and the high nibble the remote type, the packing
      // setTransfer uses.
      ret.fLocalDataBlockType = dataType & 0xF;
      ret.fRemoteDataBlockType = (dataType & 0xF0) >> 4;
   
      // Both branches consume five bytes, so the length word is read from the same place; for
      // other types the fixed filler is read and dropped.
      if (ret.fRemoteDataBlockType == 1) {
         //Remote data block Address
         ret.fBlockAddress = nextWord();
         //Remote data block byte offset
         ret.fBlockByteAddress = (nextByte() << 16) | nextWord();
      } else {
         //Remote data block Address is 1
         nextWord();
         //Remote data block byte offset is 0
         nextByte();
         //Remote address
         ret.fRemoteAddress = nextWord();
      }
      //Length
      ret.fLength = nextWord();
   
      return ret;
   }

   public int getOffsetForNetworkBlockInfo(int type) {
      // The node areas start after the parameter records; with no connections and no transfers,
      // start is 6 + 320 = 326.
      int start = CONNECTION_OFFSET
            + (getConnectionCount() * CONNECTION_SIZE)
            + (getTransferCount() * TRANSFER_SIZE) + PARAM_COUNT
            * PARAM_MEMORY_SIZE;

      // Type 22 selects the N area, 23 the AN area, 27 the SQ area and 28 the SAQ area. With start
      // 326 these are 326, 710, 902 and 1222.
      if (type == 22)
         return start;
      else
         if (type == 23)
            return start + (N_COUNT * N_MEMORY_SIZE);
         else
            if (type == 27)
               return start + (N_TOTAL_COUNT * N_MEMORY_SIZE);
            else
               if (type == 28)
                  return start + (N_TOTAL_COUNT * N_MEMORY_SIZE)
                        + (SQ_COUNT * SQ_MEMORY_SIZE);

      // Any other type throws IllegalArgumentException.
      throw new IllegalArgumentException();
   }

   protected int getTSAPIntValue(String address, int size) {
      // Splits at the first '.', brings each side to two hex digits and parses the pair as one hex
      // number, so "1.A" yields 0x010A = 266. Text without a '.' makes substring throw.
      int pointIndex = address.indexOf('.');
      return Integer.parseInt(getValidTSAPString(address.substring(0, pointIndex)) + getValidTSAPString(address.substring(pointIndex +1)), 16);
   }
   
   protected String getTSAPStringValue(int address, int size) {
      // The high byte and the low byte each become a two-digit upper-case hex part.
      return getValidTSAPPart(address >> 8) +"."+ getValidTSAPPart(address & 0xFF);
   }

   private static String getValidTSAPPart(int address) {
      String str = Integer.toString(address,16);
      return getValidTSAPString(str).toUpperCase();
   }

   private static String getValidTSAPString(String str) {
      // Longer strings keep their first two characters and shorter ones get a leading zero; for
      // example, "A" becomes "0A".
      if (str.length() > 2) {
         return str.substring(0,2);
      } else if (str.length() == 2) {
         return str;
      }
      return ("00").substring(0,2 - str.length()) + str;
   }

   /**
    * <code>toString</code> method.
    *
    * @param startLine an <code>int</code> value
    * @return a <code>String</code> value
    */
    protected String toString(int startLine) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("\nConnection count:").append(getConnectionCount());
      buffer.append("\nTransfer count:").append(getTransferCount());
      buffer.append("\nConnection details:");
      // One running index walks the block in layout order: connections, transfers, parameter
      // records, then N, AN, SQ and SAQ through the helpers. Each helper returns the index just
      // past its area.
      int index = CONNECTION_OFFSET;
      for (int i = 0; i < getConnectionCount(); i++) {
         buffer.append("\n").append(i).append(":\t");
         for (int j = 0; j < CONNECTION_SIZE; j++) {
            // Bytes are printed in hex without zero padding, so 0x05 shows as 5.
            buffer.append(Integer.toHexString(get(index) & 0xFF));
            if (j < (CONNECTION_SIZE -1))
               buffer.append(", ");
            index++;
         }
      }
   
      buffer.append("\nTransfer details:");
      for (int i = 0; i < getTransferCount(); i++) {
         buffer.append("\n").append(i).append(":\t");
         for (int j = 0; j < TRANSFER_SIZE; j++) {
            buffer.append(Integer.toHexString(get(index) & 0xFF));
            if (j < (TRANSFER_SIZE -1))
               buffer.append(", ");
            index++;
         }
      }
   
      buffer.append("\nParam to VM:");
      for (int i = 0; i < PARAM_COUNT; i++) {
         buffer.append("\n").append(i).append(":\t");
         for (int j = 0; j < PARAM_MEMORY_SIZE; j++) {
            buffer.append(Integer.toHexString(get(index) & 0xFF));
            if (j < (PARAM_MEMORY_SIZE -1))
               buffer.append(", ");
            index++;
         }
      }
   
      index = writeNetworkNode(buffer, index, N_COUNT,"N");
   
      index = writeNetworkNode(buffer, index, AN_COUNT,"AN");
   
      index = writeSlaveOutput(buffer, index, SQ_COUNT,"SQ");
   
      index = writeSlaveOutput(buffer, index, SAQ_COUNT,"SAQ");
   
      return buffer.toString();
   }

   protected int writeNetworkNode(StringBuffer buffer, int index,
         int count, String name) {
      buffer.append("\n").append(name).append(" Info:");
   
      for (int i = 0; i < count; i++) {
         buffer.append("\n").append(i).append(":\t");
         for (int j = 0; j < N_MEMORY_SIZE; j++) {
            buffer.append(Integer.toHexString(get(index) & 0xFF));
            // A comma follows only the first byte; the other five bytes are printed back to back.
            if (j == 0)
               buffer.append(", ");
            index++;
         }
      }
      return index;
   }

   protected int writeSlaveOutput(StringBuffer buffer, int index,
         int count, String name) {
      buffer.append("\n").append(name).append(" details:");
      for (int i = 0; i < count; i++) {
         buffer.append("\n").append(i).append(":\t");
         for (int j = 0; j < SQ_MEMORY_SIZE; j++) {
            buffer.append(Integer.toHexString(get(index) & 0xFF));
            // Commas follow only the first two bytes; the last three run together.
            if (j < 2)
               buffer.append(", ");
            index++;
         }
      }
      return index;
   }

    public int getChecksum() {
      // The sum is kept in a 16-bit short and wraps. For example, a byte total of 40000 becomes
      // -25536, and the returned int keeps that sign.
      short checksum = 0;
      int start = 0;
      int length = CONNECTION_OFFSET + (getConnectionCount() * CONNECTION_SIZE)
            + (getTransferCount() * TRANSFER_SIZE);
      // The header, connection and transfer area is left out when both counts are zero.
      if (!(getConnectionCount() == 0 && getTransferCount() == 0))
        checksum += getAreaChecksum(start, length);
      start += length;
   
      // Each later area starts where the previous one ended, so the sums cover the rest of the
      // block in layout order.
      length = (PARAM_COUNT * PARAM_MEMORY_SIZE);
      checksum += getAreaChecksum(start, length);
      start += length;
   
      length = (N_COUNT * N_MEMORY_SIZE);
      checksum += getAreaChecksum(start, length);
      start += length;
   
      length = (AN_COUNT * N_MEMORY_SIZE);
      checksum += getAreaChecksum(start, length);
      start += length;
   
      length = (SQ_COUNT * SQ_MEMORY_SIZE);
      checksum += getAreaChecksum(start, length);
      start += length;
   
      length = (SAQ_COUNT * SQ_MEMORY_SIZE);
      checksum += getAreaChecksum(start, length);
      return checksum;
   }

   protected short getAreaChecksum(int start, int length)
   {
      // Compound addition narrows every partial sum back to short, so an overflow wraps instead of
      // failing.
      short checksum = 0;
      for (int i=0; i<length; i++){
         checksum += get(start + i);
      }
      return checksum;
   }
}

/*
 * Builds and parses a one-block network memory image. The image starts with a header holding a
 * connection count and a transfer count. After the header come 14-byte connection records, then
 * 14-byte transfer records, then 64 five-byte param-to-VM entries, then the N, AN, SQ and SAQ
 * areas. setConnection and getConnection turn EthernetConnection objects into records and back,
 * and hand each transfer to setTransfer or getTransfer. Those two use one of three address
 * encodings: slave connections with remote TSAP "03.01", other slave connections, and non-slave
 * connections. Every region offset after the connections is computed from the counts stored in the
 * header, so the counts must be written before any connection, transfer or mapping data.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;
import java.util.Vector;

public class NetworkMemoryV8 extends NetworkMemoryV7 {
    //S7地址定义
    public static final int FW_S7_RANGE_I = 0x81;
    public static final int FW_S7_RANGE_Q = 0x82;
    public static final int FW_S7_RANGE_M = 0x83;
    public static final int FW_S7_RANGE_V = 0x84;
    public static final int FW_S7_RANGE_DB_1 = 0x85;
    /**
     * Both sizes match what setConnection and setTransfer write: 1+1+1+4+2+2+2+1 bytes for a
     * connection, and 1+1+1+1+2+1+2+1+2+2 bytes for a transfer.
     */
    public static final int CONNECTION_SIZE = 14;
    public static final int TRANSFER_SIZE = 14;

    /**
     * Header layout: the connection count is a byte at offset 2, the transfer count is a word at
     * offset 4, and connection records start at offset 6; init leaves these header bytes alone.
     */
    private static final int CONNECTION_COUNT_OFFSET = 2;
    private static final int TRANSFER_COUNT_OFFSET = 4;
    private static final int CONNECTION_OFFSET = 6;

    public static final int N_COUNT = 64;
    public static final int AN_COUNT = 32;
    protected static final int N_TOTAL_COUNT = N_COUNT + AN_COUNT;
    // size of one N / AN entry in bytes
    public static final int N_MEMORY_SIZE = 14;

    public static final int SQ_COUNT = 64;
    public static final int SAQ_COUNT = 16;
    public static final int SQ_TOTAL_COUNT = SQ_COUNT + SAQ_COUNT;
    // size of one SQ / SAQ entry in bytes
    public static final int SQ_MEMORY_SIZE = 14;
    public static final int PARAM_COUNT = 64;
    // size of one Param2VM entry in bytes
    public static final int PARAM_MEMORY_SIZE = 5;

    public NetworkMemoryV8(int startAddress, int connectionCount, int transferCount) {
        // Allocates one block that holds every region. For example, 2 connections and 3 transfers
        // give 6+28+42+896+448+896+224+320 = 2860 bytes. The counts are written only after the
        // block exists, because every later offset depends on them.
        this("Network Memory", startAddress, 1, CONNECTION_OFFSET + connectionCount * CONNECTION_SIZE + transferCount * TRANSFER_SIZE + N_COUNT * N_MEMORY_SIZE + AN_COUNT * N_MEMORY_SIZE + SQ_COUNT * SQ_MEMORY_SIZE + SAQ_COUNT * SQ_MEMORY_SIZE + PARAM_COUNT * PARAM_MEMORY_SIZE);
        setConnectionCount(connectionCount);
        setTransferCount(transferCount);
    }

    public NetworkMemoryV8(String name, int startAdresse, int memorySize, int blockSize) {
        super(name, startAdresse, memorySize, blockSize);
    }

    @Override
    public void init(int value) {
        // Starts at CONNECTION_OFFSET so the stored counts survive a reset; only the first block
        // is filled.
        int size = fMemory[0].length;
        for (int j = CONNECTION_OFFSET; j < size; j++)
            fMemory[0][j] = value;
    }

    /**
     * Writes one connection entry (14 bytes):
     * byte		Connection ID
     * byte		Connection binding		bit1: Double connection			bit0: Single connection
     * byte		Connection property		bit2: Client for slave	bit1: Auto-Connect	bit0: Server
     * DWord	Remote IP (client) or accepted IP (server)
     * Word		Local TSAP value
     * Word		Remote TSAP value
     * Word		Transfer message index	VM Transaction
     * byte		Transfer message count	VM Transaction count
     *
     * @return the transfer index following the transfers of this connection
     */
    @Override
    protected int setConnection(EthernetConnection connection, int index, int startTransferIndex) {
        int transferCount = 0;
        // Connection records are indexed from offset 6, so index 1 starts at byte 20.
        setPosition(CONNECTION_OFFSET + (index * CONNECTION_SIZE));

        put(connection.getID());
        // Binding byte: bit1 is the double flag and bit0 is the single flag; both can be set at
        // once.
        put((((connection.IsDoubleDirection() ? 1 : 0) << 1) | ((connection.IsSingleDirection() ? 1 : 0))));

        // Property byte: a server sets bit0, a client for a slave sets bit2, and any nonzero alive
        // interval sets bit1. For example, a client for a slave with keep-alive gives 0x06.
        int info = 0;
        if (connection.isClient()) {
            if (connection.isForSlave()) {
                info |= 0x04;
            }
        } else {
            info |= 0x01;
        }
        if (connection.getAliveInterval() != 0) {
            info |= 0x02;
        }
        put(info);
        if (connection.isClient()) {
            putDoubleWord(IPV4Utils.getInstance().formatToInt(connection.getRemoteIP()));
        } else {
            // A null or empty accepted IP is stored as 0, and getConnection turns 0 back into an
            // empty string.
            if (connection.getAcceptedIP() == null || connection.getAcceptedIP().length() == 0) {
                putDoubleWord(0);
            } else {
                putDoubleWord(IPV4Utils.getInstance().formatToInt(connection.getAcceptedIP()));
            }
        }
        putWord(getTSAPIntValue(connection.getLocalTsap(), 2));
        putWord(getTSAPIntValue(connection.getRemoteTsap(), 2));
        //VM communication
        putWord(startTransferIndex);
        // Only client connections own transfers; a server always writes a count of 0, which also
        // makes getConnection read none back.
        if (connection.isClient()) {
            transferCount = connection.getVMTransactions().size();
        }
        put(transferCount);

        if (transferCount > 0) {
            // The transfer area begins after getConnectionCount() records, so the connection count
            // must already be in the header. A connection with 3 transfers starting at index 2
            // fills transfer slots 2 to 4.
            setPosition(CONNECTION_OFFSET + (getConnectionCount() * CONNECTION_SIZE) + (startTransferIndex * TRANSFER_SIZE)); //移动到Transfer索引的位置
            List<EthernetConnection.Transfer> list = connection.getVMTransactions();
            for (int i = 0; i < list.size(); i++) {
                setTransfer(list.get(i), connection);
            }
        }
        // Returns the next free transfer index (5 in the example above), which the caller passes
        // on as the start index for the next connection.
        return startTransferIndex + transferCount;
    }

    @Override
    protected EthernetConnection getConnection(int index) {
        EthernetConnection connection = new EthernetConnection();
        setPosition(CONNECTION_OFFSET + index * CONNECTION_SIZE);
        connection.setID(nextByte());
        int value = nextByte();
        connection.setDoubleDirection((value & 0x02) == 0x02);
        connection.setSingleDirection((value & 0x01) == 0x01);

        value = nextByte();
        // The client flag is the inverse of bit0. Any set bit1 reads back as an alive interval of
        // 5, whatever interval was originally written.
        connection.setClient((value & 0x01) == 0x00);
        connection.setAliveInterval((value & 0x02) == 0x00 ? 0 : 5);

        if (connection.isClient()) {
            String remoteIP = IPV4Utils.getInstance().formatToString(nextDoubleWord());
            connection.setRemoteIP(remoteIP);
        } else {
            int ip = nextDoubleWord(); //DWord
            if (ip != 0) {
                connection.setAcceptedIP(IPV4Utils.getInstance().formatToString(ip));
            } else {
                connection.setAcceptedIP("");
            }
        }
        int localTsap = nextWord();
        connection.setLocalTsap(getTSAPStringValue(localTsap, 2));

        int remoteTsap = nextWord();
        connection.setRemoteTsap(getTSAPStringValue(remoteTsap, 2));

        //VM communication transfer index & count
        int transferIndex = nextWord();
        int transferCount = nextByte();
        // Jumps to this connection's own transfers using the stored index. When the count is 0 the
        // loop reads nothing, though the position still moves.
        setPosition(CONNECTION_OFFSET + getConnectionCount() * CONNECTION_SIZE + transferIndex * TRANSFER_SIZE); //移动到Transfer索引的位置
        for (int i = 0; i < transferCount; i++) {
            connection.addVMTransaction(getTransfer(connection));
        }
        return connection;
    }

    /**
     * Writes one transfer entry of the given connection at the current position.
     */
    protected void setTransfer(EthernetConnection.Transfer transfer, EthernetConnection connection) {
        // Writes 14 bytes at the current position, which setConnection has already placed in the
        // transfer area. Consecutive calls fill consecutive slots.
        put(transfer.id);
        put(transfer.fOperateCode);
        if (connection.isForSlave()) {
            // Slave addresses pack the block type in the high byte and a 1-based block number in
            // the low byte.
            int localBlockType = transfer.fLocalAddress >> 8;
            if(isFor0BA7Slave(connection)){
                int localAddress, remoteAdd;
                // Types 6, 7, 10, 22 and 27 are written with data unit 1 and a 0-based number. All
                // other types use data unit 2 and a bit offset of (number-1)*16. For example,
                // 0x0B03 gives 2*16 = 32.
                if (localBlockType == 6 || localBlockType == 7
                        || localBlockType == 10 || localBlockType == 22
                        || localBlockType == 27) {

                    put(1);
                    localAddress = (transfer.fLocalAddress & 0x00FF) - 1;
                }else{
                    put(2);
                    localAddress = ((transfer.fLocalAddress & 0x00FF) - 1) * 2 * 8;
                }
                // The remote side becomes a V-memory bit address. For example, 0x0605 gives 923*8
                // + 4 = 7388.
                remoteAdd = getV7VMBitAddress(transfer.fRemoteAddress >> 8, (transfer.fRemoteAddress & 0xFF));

                put(getFWRange(Global.getRangeByBlockType(localBlockType)));
                putWord(localAddress);
                put(getFWRange(0x84)); // V memory
                putWord(1);
                put(0);
                putWord(remoteAdd);
            }else {//S7
                int localAddress, remoteAdd;
                if (localBlockType == 6 || localBlockType == 7
                        || localBlockType == 10 || localBlockType == 22
                        || localBlockType == 27) {

                    put(1);
                    localAddress = (transfer.fLocalAddress & 0x00FF) - 1;
                    // In this branch the remote number is converted the same way as the local one,
                    // and its range comes from the remote block type instead of being fixed to V.
                    remoteAdd = (transfer.fRemoteAddress & 0x00FF) - 1;
                }else{
                    put(2);
                    localAddress = ((transfer.fLocalAddress & 0x00FF) - 1) * 2 * 8;
                    remoteAdd = ((transfer.fRemoteAddress & 0x00FF) - 1) * 2 * 8;
                }
                put(getFWRange(Global.getRangeByBlockType(localBlockType)));
                putWord(localAddress);
                put(getFWRange(Global.getRangeByBlockType(transfer.fRemoteAddress >> 8)));
                putWord(1);
                put(0);
                putWord(remoteAdd);
            }
        } else {
            // Non-slave local addresses are stored as bit offsets. For example, byte 10 bit 3 is
            // stored as 83.
            put(transfer.fDataUnit);
            put(getFWRange(transfer.fLocalDataBlockType));
            putWord(transfer.fLocalAddress * 8 + transfer.fLocalBitAddress);

            put(getFWRange(transfer.fRemoteDataBlockType));
            // Model range 1 (the DB code) writes the block address in the word, then a 24-bit bit
            // offset split into a high byte and a low word. For example, byte 10000 bit 2 gives
            // 80002 = 0x13882, stored as 0x01 and 0x3882.
            if (transfer.fRemoteDataBlockType == 1) {
                putWord(transfer.fBlockAddress);
                int bitAddress = transfer.fBlockByteAddress * 8 + transfer.fRemoteBitAddress;
                put(bitAddress >> 16);
                putWord(bitAddress & 0xFFFF);
            } else {
                putWord(1);
                int bitAddress = transfer.fRemoteAddress * 8 + transfer.fRemoteBitAddress;
                put(bitAddress >> 16);
                putWord(bitAddress & 0xFFFF);
            }
        }
        // The length word ends every encoding, which keeps each record at 14 bytes.
        putWord(transfer.fLength);
    }

    /**
     * Reads one transfer entry of the given connection from the current position.
     */
    protected EthernetConnection.Transfer getTransfer(EthernetConnection connection) {
        // Reads one 14-byte transfer from the current position, using the same branch choice as
        // setTransfer. It relies on the connection's slave flag and remote TSAP being set before
        // the call.
        EthernetConnection.Transfer ret = new EthernetConnection.Transfer();
        ret.id = nextByte();
        ret.fOperateCode = nextByte();
        int localType, localNumber, address, remoteType, remoteNumber, dataUnit;
        if (connection.isForSlave()) {
            if(isFor0BA7Slave(connection)){
                dataUnit = nextByte();
                // The stored data unit only selects the decoding; the model always gets data unit
                // 2 in both slave branches.
                ret.fDataUnit = 2;

                ret.fLocalDataBlockType = 0;
                localType = Global.getBlockTypeByRange(getSWRange(nextByte()));
                localNumber = nextWord();
                if (dataUnit == 1) {
                    ret.fLocalAddress = (localType << 8) | ((localNumber & 0xFF) + 1);
                } else {
                    // Reverses the unit-2 encoding: a stored 32 gives 32/16 + 1 = 3.
                    ret.fLocalAddress = (localType << 8) | ((localNumber / 2 / 8) + 1);
                }

                // remote range, sub range and high address byte are not used
                nextByte();
                nextWord();
                nextByte();
                // The remote value is the V bit address written from getV7VMBitAddress.
                int number = nextWord();
                if(dataUnit == 1){
                    int add = getBlockNumber(number);
                    // For unit 1, subtracting the block number minus one leaves the start of the
                    // byte. For example, 7388 gives number 5 and t = (7388+1-5)/8 = 923, which is
                    // type 6, so the result is 0x0605 again.
                    int t = (number + 1 - add) / 8;
                    ret.fRemoteAddress =  (getBlockType(t) << 8) | add;
                }else {
                    // For unit 2, the V byte gives the type. For example, 7440/8 = 930 gives type
                    // 11, and getBlockNumber gives (930-926)/2+1 = 3.
                    remoteType = getBlockType(number / 8);
                    remoteNumber = getBlockNumber(number);
                    ret.fRemoteAddress = (remoteType << 8) | remoteNumber;
                }

                ret.fLength = nextWord();
            }else {
                dataUnit = nextByte();
                ret.fDataUnit = 2;

                ret.fLocalDataBlockType = 0;
                localType = Global.getBlockTypeByRange(getSWRange(nextByte()));
                localNumber = nextWord();

                ret.fRemoteDataBlockType = 0;
                remoteType = Global.getBlockTypeByRange(getSWRange(nextByte()));
                nextWord();
                nextByte();
                remoteNumber = nextWord();
                // the length word is not used, it follows from the data unit
                nextWord();
                // The length is rebuilt from the data unit instead of being read: 1 for unit 1 and
                // 2 for unit 2.
                if(dataUnit == 1){
                    ret.fLength = 1;
                    ret.fLocalAddress = (localType << 8) | ((localNumber & 0xFF) + 1);
                    ret.fRemoteAddress = (remoteType << 8) | ((remoteNumber & 0xFF) + 1);
                }else{
                    ret.fLength = 2;
                    ret.fLocalAddress = (localType << 8) | ((localNumber / 2 / 8) + 1);
                    ret.fRemoteAddress = (remoteType << 8) | ((remoteNumber / 2 / 8) + 1);
                }
            }
        } else {
            ret.fDataUnit = nextByte();
            ret.fLocalDataBlockType = getSWRange(nextByte());
            address = nextWord();
            // Splits the stored bit offset. For example, 83 becomes byte 10, bit 3.
            ret.fLocalAddress = address / 8;
            ret.fLocalBitAddress = address % 8;

            ret.fRemoteDataBlockType = getSWRange(nextByte());
            address = nextWord();
            if (ret.fRemoteDataBlockType == 1) {
                ret.fBlockAddress = address;
                // Java evaluates the left operand first, so the high byte is read before the low
                // word, in the order setTransfer wrote them.
                address = nextByte() << 16 | nextWord();
                ret.fBlockByteAddress = address / 8;
                ret.fRemoteBitAddress = address % 8;
            } else {
                address = nextByte() << 16 | nextWord();
                ret.fRemoteAddress = address / 8;
                ret.fRemoteBitAddress = address % 8;
            }
            ret.fLength = nextWord();
        }
        return ret;
    }


    /**
     * Inverse of getFWRange. For example, 0x84 becomes 0. Any value outside 0x81 to 0x85 is
     * returned unchanged.
     */
    protected int getSWRange(int fWS7Range) {
        if (fWS7Range == FW_S7_RANGE_V) {
            return 0;
        }
        if (fWS7Range == FW_S7_RANGE_DB_1) {
            return 1;
        }
        if (fWS7Range == FW_S7_RANGE_I) {
            return 2;
        }
        if (fWS7Range == FW_S7_RANGE_Q) {
            return 3;
        }
        if (fWS7Range == FW_S7_RANGE_M) {
            return 4;
        }
        return fWS7Range;
    }

    /**
     * Any model range outside 0 to 4 is stored unchanged.
     */
    protected int getFWRange(int swS7Range) {
        if (swS7Range == 0) {
            return FW_S7_RANGE_V;
        }
        if (swS7Range == 1) {
            return FW_S7_RANGE_DB_1;
        }
        if (swS7Range == 2) {
            return FW_S7_RANGE_I;
        }
        if (swS7Range == 3) {
            return FW_S7_RANGE_Q;
        }
        if (swS7Range == 4) {
            return FW_S7_RANGE_M;
        }
        return swS7Range;
    }

    @Override
    protected String toString(int start) {
        // Dumps the image in layout order. Connection and transfer bytes are printed in decimal
        // and param entries in hex, and index keeps running so that the N, AN, SQ and SAQ dumps
        // continue straight after the param area.
        StringBuffer buffer = new StringBuffer();
        buffer.append("\nConnection count:").append(getConnectionCount());
        buffer.append("\nTransfer count:").append(getTransferCount());
        int index = CONNECTION_OFFSET;
        buffer.append("\nConnection details:");
        for (int i = 0; i < getConnectionCount(); i++) {
            buffer.append("\n").append(i).append(":\t");
            for (int j = 0; j < CONNECTION_SIZE; j++) {
                buffer.append((get(index) & 0xFF));
                if (j < CONNECTION_SIZE - 1) {
                    buffer.append(", ");
                }

                index++;
            }
        }

        buffer.append("\nTransfer details:");
        for (int i = 0; i < getTransferCount(); i++) {
            buffer.append("\n").append(i).append(":\t");
            for (int j = 0; j < TRANSFER_SIZE; j++) {
                buffer.append((get(index) & 0xFF));
                if (j < TRANSFER_SIZE - 1) {
                    buffer.append(", ");
                }
                index++;
            }
        }

        buffer.append("\nParam to VM:");
        for (int i = 0; i < PARAM_COUNT; i++) {
            buffer.append("\n").append(i).append(":\t");
            for (int j = 0; j < PARAM_MEMORY_SIZE; j++) {
                buffer.append(Integer.toHexString((get(index) & 0xFF)));
                if (j < PARAM_MEMORY_SIZE - 1) {
                    buffer.append(", ");
                }
                index++;
            }
        }
        index = writeNetworkNode(buffer, index, N_COUNT, "N");
        index = writeNetworkNode(buffer, index, AN_COUNT, "AN");
        index = writeSlaveOutput(buffer, index, SQ_COUNT, "SQ");
        index = writeSlaveOutput(buffer, index, SAQ_COUNT, "SAQ");
        return buffer.toString();
    }

    @Override
    public void writeBlockVMMappingInfo(BlockVMMappingInfo mappingInfo) {
        // The param-to-VM region starts right after the last transfer record. Entries are written
        // in list order from there, so both header counts must already be final.
        setPosition(CONNECTION_OFFSET + getConnectionCount() * CONNECTION_SIZE + getTransferCount() * TRANSFER_SIZE); //移动到param to VM block
        Vector<BlockVMMappingInfo.Param2VMInfo> list = mappingInfo.getMappingInfo();
        for (BlockVMMappingInfo.Param2VMInfo item : list) {
            setParam2VM(item);
        }
        if(Global.debug) {
            Log4Test.writeDownloadNetworkInfo(this);
        }
    }

    @Override
    public BlockVMMappingInfo readBlockVMMappingInfo(WiringDiagram wd){
        setPosition(CONNECTION_OFFSET + getConnectionCount() * CONNECTION_SIZE + getTransferCount() * TRANSFER_SIZE);
        BlockVMMappingInfo blockVMMappingInfo = new BlockVMMappingInfo();
        // Always reads exactly PARAM_COUNT entries and keeps only the non-null results, so empty
        // slots are dropped.
        for (int i = 0; i < PARAM_COUNT; i++) {
            BlockVMMappingInfo.Param2VMInfo info = getParam2VM(wd);
            if (info != null) {
                blockVMMappingInfo.getMappingInfo().add(info);
            }
        }
        return blockVMMappingInfo;
    }

    @Override
    protected int getTransferCount() {
        int ret = 0;
        // An all-ones word reads as zero transfers.
        ret = getWord(TRANSFER_COUNT_OFFSET); //Transfer count
        if (ret == 0xFFFF) {
            ret = 0;
        }
        return ret;
    }

    @Override
    public void setTransferCount(int count) {
        setPosition(TRANSFER_COUNT_OFFSET);
        putWord(count);
    }

    @Override
    protected int getConnectionCount() {
        int ret = 0;
        // A stored 0xFF reads as zero connections.
        ret = getWord(CONNECTION_COUNT_OFFSET) & 0xFF; //Connection count
        if (ret == 0xFF) {
            ret = 0;
        }
        return ret;
    }

    @Override
    public void setConnectionCount(int count) {
        setPosition(CONNECTION_COUNT_OFFSET);
        // Only the low 8 bits are stored, so a count of 256 is written as 0.
        put(count & 0xFF);
    }

    @Override
    public int getOffsetForNetworkBlockInfo(int type){
        // The base is the end of the param area. Types 22, 23, 27 and 28 select the N, AN, SQ and
        // SAQ areas, and any other type throws. With no connections or transfers the base is 6+320
        // = 326, and type 23 starts at 326+896 = 1222.
        int offset = CONNECTION_OFFSET + getConnectionCount() * CONNECTION_SIZE + getTransferCount() * TRANSFER_SIZE + PARAM_COUNT * PARAM_MEMORY_SIZE;
        if(type == 22){
            return offset;
        }else if(type == 23) {
            return offset + N_COUNT * N_MEMORY_SIZE;
        }else if(type == 27){
            return offset + N_COUNT * N_MEMORY_SIZE + AN_COUNT * N_MEMORY_SIZE;
        }else if(type == 28) {
            return offset + N_COUNT * N_MEMORY_SIZE + AN_COUNT * N_MEMORY_SIZE + SQ_COUNT * SQ_MEMORY_SIZE;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public int getChecksum() {
        // Adds the checksum of each region into a short, so the sum wraps at 16 bits and is
        // sign-extended when returned. The header, connection and transfer region counts only when
        // at least one count is nonzero.
        short ret = 0;
        int offset = 0;
        int length = CONNECTION_OFFSET + (getConnectionCount() * CONNECTION_SIZE) + (getTransferCount() * TRANSFER_SIZE);
        if (getConnectionCount() != 0 || getTransferCount() != 0) {
            ret += getAreaChecksum(offset, length);
        }
        // param to VM
        offset += length;
        length = PARAM_COUNT * PARAM_MEMORY_SIZE;
        ret += getAreaChecksum(offset, length);
        offset += length;
        // N
        length = N_COUNT * N_MEMORY_SIZE;
        ret += getAreaChecksum(offset, length);
        offset += length;
        // AN
        length = AN_COUNT * N_MEMORY_SIZE;
        ret += getAreaChecksum(offset, length);
        offset += length;
        // SQ
        length = SQ_COUNT * SQ_MEMORY_SIZE;
        ret += getAreaChecksum(offset, length);
        offset += length;
        // SAQ
        length = SAQ_COUNT * SQ_MEMORY_SIZE;
        ret += getAreaChecksum(offset, length);
        return ret;
    }

    @Override
    protected int writeNetworkNode(StringBuffer buffer, int index, int size, String name) {
        buffer.append("\n").append(name).append(" Info:");
        for (int i = 0; i < size; i++) {
            buffer.append("\n").append(i).append(":\t");
            // Separates only the first byte of each 14-byte entry from the rest.
            for (int j = 0; j < N_MEMORY_SIZE; j++) {
                buffer.append(Integer.toHexString((get(index) & 0xFF)));
                if(j == 0){
                    buffer.append(", ");
                }

                index++;
            }
        }
        return index;
    }

    @Override
    protected int writeSlaveOutput(StringBuffer buffer, int index, int size, String name) {
        buffer.append("\n").append(name).append(" details:");
        for (int i = 0; i < size; i++) {
            buffer.append("\n").append(i).append(":\t");
            for (int j = 0; j < SQ_MEMORY_SIZE; j++) {
                buffer.append(Integer.toHexString((get(index) & 0xFF)));
                // Separates only the first two bytes of each entry; the remaining bytes run
                // together in hex.
                if (j < 2) {
                    buffer.append(", ");
                }

                index++;
            }
        }
        return index;
    }

    /**
     * Block types 6 and 7 are bit-addressed: 0x0605 gives 923*8+4. Types 11 and 13 take two bytes
     * per number: type 11 number 3 gives (926+4)*8 = 7440. Any other type keeps base 0 and uses
     * the bit formula.
     */
    protected int getV7VMBitAddress(int blockType, int blockNumber){
        boolean iq = true;
        int address = 0;
        if(blockType == 6){
            address = 923;
        }else if(blockType == 7){
            address = 942;
        }else if(blockType == 11){
            address = 926;
            iq = false;
        }else if(blockType == 13){
            iq = false;
            address = 944;
        }
        if(iq){
            return (address * 8 + (blockNumber - 1));
        }else{
            return (address + (blockNumber - 1) * 2) * 8;
        }
    }

    protected boolean isFor0BA7Slave(EthernetConnection connection){
        // Only a remote TSAP that is exactly the string "03.01" selects the V-memory encoding in
        // setTransfer and getTransfer.
        return connection.getRemoteTsap().equals("03.01");
    }

    /**
     * Maps a V byte back to its block type: 923-925 give 6, 926-941 give 11, 942-943 give 7, and
     * 944-947 give 13. Anything else gives 0.
     */
    protected int getBlockType(int vmAddress){
        int ret = 0;
        if(vmAddress >= 923 && vmAddress < 926){
            ret = 6;
        }else if(vmAddress >= 942 && vmAddress < 944){
            ret = 7;
        }else if(vmAddress >= 926 && vmAddress < 942){
            ret = 11;
        }else if(vmAddress >= 944 && vmAddress < 948){
            ret = 13;
        }
        return ret;
    }

    /**
     * Takes a V bit address. In bit-addressed ranges the number is the bit position from the range
     * start plus one; in two-byte ranges it is the byte distance halved plus one. For example,
     * 7388 gives 5, 7440 gives 3, and an address outside every range gives 0.
     */
    protected int getBlockNumber(int vmAddress){
        int vmByte = vmAddress / 8;
        int vmBit = vmAddress % 8;
        int number = 0;
        if(vmByte >= 923 && vmByte < 926){
            number = (vmByte - 923) * 8 + vmBit + 1;
        }else if(vmByte >= 942 && vmByte < 944){
            number = (vmByte - 942) * 8 + vmBit + 1;
        }else if(vmByte >= 926 && vmByte < 942){
            number = (vmByte - 926) / 2 + 1;
        }else if(vmByte >= 944 && vmByte < 948){
            number = (vmByte - 944) / 2 + 1;
        }
        return number;
    }
}

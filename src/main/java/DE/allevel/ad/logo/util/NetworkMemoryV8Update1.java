/*
 * Encodes Ethernet connections, their transfers and block VM mapping entries into the MemV8_1
 * network memory layout, and decodes them back. setConnection compiles one EecpConnConfig per
 * connection and, for clients, one EecpTransConfig per transfer, all relative to the EecpNetConfig
 * record offset; getConnection reads them back using the stored transfer start index and count.
 * Connection types, ranges, sub-ranges and addresses pass through paired translations
 * (getFWRange/getSWRange, getFWModbusSubRange/getModbusSWRange, each buildXEntry with its buildX
 * reader), which must stay inverse for a round trip. The VM mapping methods move the shared
 * position to the mapping section before writing or reading entries.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.fw.mram81.EecpConnConfig;
import DE.allevel.ad.logo.fw.mram81.EecpNetConfig;
import DE.allevel.ad.logo.fw.mram81.EecpTransConfig;
import DE.allevel.ad.logo.fw.mram81.EecpVmMappingConfig;
import DE.allevel.ad.logo.fw.mram81.MemV8_1;
import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.WiringDiagram;

import java.util.List;
import java.util.Vector;

public class NetworkMemoryV8Update1 extends NetworkMemoryV8{
	
	/**
	 * Firmware range written as the remote range of every Modbus transfer, and the code software
	 * range 5 maps to.
	 */
	public static final int FW_RANGE_MODB = 0x20;

	/**
	 * Firmware Modbus sub-range codes: getFWModbusSubRange maps software types 6, 7, 8 and 9 to
	 * these, and getModbusSWRange maps them back.
	 */
	public static final int FW_SUB_RANGE_COIL = 0;
	public static final int FW_SUB_RANGE_DI = 1;
	public static final int FW_SUB_RANGE_IR = 2;
	public static final int FW_SUB_RANGE_HR = 3;

	
	public NetworkMemoryV8Update1(String prefix,int startAddr,int netSize,int selSize){
		super(prefix,startAddr,netSize,selSize);
	}
	
	/**
	 * writes one connection and, for clients, its transfers starting at transIndex into MemV8_1
	 * @return the next free transfer index
	 */
	protected int setConnection(EthernetConnection conn,int connIdx,int transIndex) {
		// Connections and transfers are compiled relative to the EecpNetConfig record offset;
		// getConnection must use the same base to find them.
		int startNetPos =new MemV8_1().GetEntryRecord(EecpNetConfig.class).GetOffset();
		// Server connections store no transfers, so for them the returned index equals transIndex.
		int transCount=(conn.isClient())?conn.getVMTransactions().size():0;
		EecpConnConfig conEntry=buildConnectionEntry(conn,transIndex,transCount);
		conEntry.Compile2Memory(this,startNetPos,connIdx);
		
		if(transCount>0){
			List<EthernetConnection.Transfer> transfers=conn.getVMTransactions();
			for(int i=0;i<transfers.size();i++){
				EecpTransConfig tranferEntry=buildTransferEntry(conn,transfers.get(i));
				// Transfers take consecutive slots matching the TranStartIndex and TransCount
				// written in the connection entry. Example: transIndex 3 with 2 transfers writes
				// slots 3 and 4 and returns 5 for the next connection.
				tranferEntry.Compile2Memory(this,startNetPos,transIndex+i);
			}
		}
		return transIndex+transCount;//new index
	}
	
	private EecpConnConfig buildConnectionEntry(EthernetConnection conn,int transIndex,int transCount){
		EecpConnConfig conEntry=new EecpConnConfig();
		// Bit 0 of reserved0 carries the customized-interval flag; buildConnection reads it back
		// with the same mask.
		conEntry.SetReserved0(((conn.isCustomizedInterval()) ? 1 : 0 ) & 0x01);
		conEntry.SetId(conn.getID());
		// The firmware protocol code is the software connection type plus one; getSWConnectionType
		// subtracts it again.
		conEntry.SetProtocal(this.getFWConnectionType(conn)); 
		if (!conn.isClient()) {
			conEntry.SetServerFlag(1);
		}
		if(conn.IsDoubleDirection()){
			conEntry.SetDoubleConnectionFlag(1);
		}
		if(conn.IsSingleDirection()){
			conEntry.SetSingleConnectionFlag(1);
		}
		
		conEntry.SetSyncMilliSeconds(conn.getSyncInterval());
		conEntry.SetOutControlFlag(0);

		int localPort=getFWPort(conn,true);
		
		// getFWPort returns -1 for connections that are neither S7 nor Modbus, so the port fields
		// are left unset.
		if(localPort!=-1){
			conEntry.SetLocalPort(localPort);
		}
		
		int peerAddress=getFWTargetIPAddress(conn);
		if(peerAddress!=-1){
			conEntry.SetRemoteAddess(peerAddress);
		}
		// 0.0.0.0 means accept all peers as the partner for accepting connections on server side. 
		if(peerAddress==0){
			conEntry.SetAcceptAllFlag(1);
		}

		int remotePort=getFWPort(conn,false);
		if(remotePort!=-1){
			conEntry.SetRemotePort(remotePort);
		}

		// The start index and count tie this connection to its transfer slots; getConnection reads
		// exactly this range.
		conEntry.SetTranStartIndex(transIndex);
		conEntry.SetTransCount(transCount);
		return conEntry;
	}
	
	protected int getFWConnectionType(EthernetConnection conn){
		return conn.getConnectionType()+1;
	}

	/**
	 * S7 connections store their TSAP string as an integer via getTSAPIntValue with length 2.
	 * Modbus connections store the port number. Any other type yields -1.
	 */
	protected int getFWPort(EthernetConnection conn,boolean local){
		int port=-1;
		if(conn.isS7Connection()){
			port=this.getTSAPIntValue(local?conn.getLocalTsap():conn.getRemoteTsap(),2);
		}else if(conn.isModBusConnection()){
			port=local?conn.getLocalPortNr():conn.getRemotePortNr();
		}
		return port;
	}
	
	/**
	 * Clients store the remote IP. Servers store the accepted IP, and a null or empty one becomes
	 * 0 so buildConnectionEntry sets the accept-all flag.
	 */
	protected int getFWTargetIPAddress(EthernetConnection conn){
		int targetIp=-1;
		if(conn.isClient()){
			targetIp=IPV4Utils.getInstance().formatToInt(conn.getRemoteIP());
		}else{
			if(conn.getAcceptedIP()==null||conn.getAcceptedIP().length()==0){
				targetIp=0;
			}else{
				targetIp=IPV4Utils.getInstance().formatToInt(conn.getAcceptedIP());
			}
		}
		return targetIp;
	}

	
	private EecpTransConfig buildTransferEntry(EthernetConnection conn,EthernetConnection.Transfer transfer){
		EecpTransConfig tranferEntry=new EecpTransConfig();
		tranferEntry.SetId(transfer.id);
		tranferEntry.SetOp(transfer.fOperateCode);
		tranferEntry.SetDataLength(transfer.fLength);
		// The local sub-range is fixed at 1, and neither the slave nor the S7 or Modbus paths
		// change it.
		tranferEntry.SetLocalSubRange(1);
		
		tranferEntry.SetDeviceId(transfer.remoteUnitId);
		// Slave transfers carry packed block-type/number addresses and use their own encoding; all
		// others depend on the connection protocol.
		if(conn.isForSlave()){
			buildSlaveTransferEntry(isFor0BA7Slave(conn),transfer,tranferEntry);
		}else{
			buildTransferEntry(conn,transfer,tranferEntry);
		}
		return tranferEntry;
	}

	private  void buildSlaveTransferEntry(boolean is0BA7Slave,EthernetConnection.Transfer transfer,EecpTransConfig tranferEntry){
		// Slave addresses pack the block type in the high byte and a 1-based block number in the
		// low byte.
		int localType=(transfer.fLocalAddress>>8);
		int dataType=-1;
		int localAddress,remoteAddress;
		// These block types are byte units with a 0-based index. All others are words stored as a
		// bit offset. Example: word block number 3 becomes (3-1)*2*8 = 32.
		if(localType==6||
			localType==7||
			localType==10||
			localType==22||
			localType==27){
			//byte unit
			dataType=1;
			localAddress=((transfer.fLocalAddress &0xff)-1);
			remoteAddress=(transfer.fRemoteAddress&0xff)-1;
		}else{
			//word unit: bit offset of the word
			dataType=2;
			localAddress=((transfer.fLocalAddress &0xff)-1)*2*8;
			remoteAddress=((transfer.fRemoteAddress &0xff)-1)*2*8;
		}
		tranferEntry.SetDataType(dataType);
		// The local range comes from the block type via Global.getRangeByBlockType and is then
		// translated to its firmware code.
		tranferEntry.SetLocalRange(getFWRange(Global.getRangeByBlockType(localType)));
		tranferEntry.SetLocalAddr(localAddress);

		int remoteRange,remoteSubRange;
		if(is0BA7Slave){
			// For a 0BA7 slave, the remote address computed above is replaced by the
			// getV7VMBitAddress result, and the range is fixed at 132, the code software range 0
			// maps to.
			remoteAddress=getV7VMBitAddress(transfer.fRemoteAddress>>8,transfer.fRemoteAddress &0xff);
			remoteRange=132;
			remoteSubRange=1;
		}else{
			remoteRange=getFWRange(Global.getRangeByBlockType(transfer.fRemoteAddress>>8));
			remoteSubRange=1;
		}
		tranferEntry.SetRemoteRange(remoteRange);//direct mapping 
		tranferEntry.SetRemoteSubRange(remoteSubRange);
		tranferEntry.SetRemoteAddr(remoteAddress);
	}
	
	private void buildTransferEntry(EthernetConnection conn,EthernetConnection.Transfer transfer,EecpTransConfig tranferEntry){
		tranferEntry.SetDataType(transfer.fDataUnit);
		tranferEntry.SetLocalRange(getFWRange(transfer.fLocalDataBlockType));

		// A connection that is neither S7 nor Modbus leaves the local and remote addresses unset.
		if(conn.isS7Connection()){
			buildS7TransferEntry(transfer,tranferEntry);
		}else if(conn.isModBusConnection()){
			buildModbusTransferEntry(transfer,tranferEntry);
		}
	}
	
	/**
	 * S7 addresses are stored as bit addresses, byte*8+bit. Example: byte 10 bit 3 becomes 83;
	 * buildS7Transfer splits this back with /8 and %8.
	 */
	private void buildS7TransferEntry(EthernetConnection.Transfer transfer,EecpTransConfig tranferEntry){

		//always bit-address for destination
		tranferEntry.SetLocalAddr(transfer.fLocalAddress*8+transfer.fLocalBitAddress);

		tranferEntry.SetRemoteRange(getFWRange(transfer.fRemoteDataBlockType));
		// Software range 1 is a data block. Its sub-range holds the DB number and its address
		// comes from fBlockByteAddress. Other ranges use sub-range 1 and fRemoteAddress.
		if(transfer.fRemoteDataBlockType==1){
			tranferEntry.SetRemoteSubRange(transfer.fBlockAddress);//DB number
			int address=transfer.fBlockByteAddress*8+transfer.fRemoteBitAddress;
			tranferEntry.SetRemoteAddr(address);
		}else{
			tranferEntry.SetRemoteSubRange(1);
			int remoteAddress=transfer.fRemoteAddress*8+transfer.fRemoteBitAddress;
			tranferEntry.SetRemoteAddr(remoteAddress);
		}
	}
	
	private void buildModbusTransferEntry(EthernetConnection.Transfer transfer,EecpTransConfig tranferEntry){
		buildModbusLocalAddrEntry(transfer,tranferEntry);
		tranferEntry.SetRemoteRange(FW_RANGE_MODB);
		tranferEntry.SetRemoteSubRange(getFWModbusSubRange(transfer.fRemoteDataBlockType));
		
		// Types 6 and 7 (coils and discrete inputs) are bit addressed, so the 1-based address
		// becomes a 0-based offset. Registers are stored as a bit offset of (address-1)*16.
		// Example: register 5 becomes 64.
		if(7==transfer.fRemoteDataBlockType ||
		   6==transfer.fRemoteDataBlockType){
			tranferEntry.SetRemoteAddr(transfer.fRemoteAddress-1);
		}else{
			tranferEntry.SetRemoteAddr((transfer.fRemoteAddress-1)*16);
		}
	}
	
	
	private void buildModbusLocalAddrEntry(EthernetConnection.Transfer transfer,EecpTransConfig tranferEntry){
		// Local types 2, 3 and 4 store only the bit address, made 0-based. Types 18 to 20 hold one
		// word per block, at (address-1)*16+bit. All others use byte*8+bit. buildModbusLocalAddr
		// reverses each case.
		if(4==transfer.fLocalDataBlockType||
		   2==transfer.fLocalDataBlockType||
		   3==transfer.fLocalDataBlockType){
			tranferEntry.SetLocalAddr(transfer.fLocalBitAddress-1);
		}else if(18==transfer.fLocalDataBlockType||
				 19==transfer.fLocalDataBlockType||
				 20==transfer.fLocalDataBlockType){
			tranferEntry.SetLocalAddr((transfer.fLocalAddress-1)*16+transfer.fLocalBitAddress);//one word in one block
		}else{
			//for other ranges
			tranferEntry.SetLocalAddr(transfer.fLocalAddress*8+transfer.fLocalBitAddress);
		}
	}

	/**
	 * Values other than 6 to 9 pass through unchanged.
	 */
	protected int getFWModbusSubRange(int swSubRange){
		int fwSubRange=swSubRange;
		if(6==swSubRange){
			fwSubRange=FW_SUB_RANGE_COIL;
		}else if(7==swSubRange){
			fwSubRange=FW_SUB_RANGE_DI;
		}else if(9==swSubRange){
			fwSubRange=FW_SUB_RANGE_HR;
		}else if(8==swSubRange){
			fwSubRange=FW_SUB_RANGE_IR;
		}
		return fwSubRange;
	}
	
	/**
	 * Maps software ranges 0 to 5 to firmware codes and passes every other value through
	 * unchanged; getSWRange holds the reverse table.
	 */
	@Override
	protected int getFWRange(int swRange){
		if(0==swRange){
			return 132;
		}else if(1==swRange){
			return 133;
		}else if(2==swRange){
			return 129;
		}else if(3==swRange){
			return 130;
		}else if(4==swRange){
			return 131;
		}else if(5==swRange){//special for operations with Modbus
			return FW_RANGE_MODB;
		}else{
			return swRange;
		}
	}

	/**
	 * Positions here count from the EecpNetConfig offset, so the mapping section is reached at the
	 * difference of the two offsets. setParam2VM then writes the entries in list order from there,
	 * and the memory is dumped to the test log only when Global.debug is set.
	 */
	public void writeBlockVMMappingInfo(BlockVMMappingInfo bvmInfo) {
		int startNetPos=new MemV8_1().GetEntryRecord(EecpNetConfig.class).GetOffset();
		int startVmMappingPos=new MemV8_1().GetEntryRecord(EecpVmMappingConfig.class).GetOffset();
		setPosition(startVmMappingPos-startNetPos);
	   
		Vector<BlockVMMappingInfo.Param2VMInfo> infoList=bvmInfo.getMappingInfo();
		for(BlockVMMappingInfo.Param2VMInfo info:infoList){
			setParam2VM(info);
		}
	   
		if(Global.debug)Log4Test.writeDownloadNetworkInfo(this);
	}
	
	/**
	 * Decodes the connection in slot index, then reads TransCount transfers from consecutive slots
	 * starting at TranStartIndex. A server entry written by setConnection has a count of 0, so it
	 * gets no transfers.
	 */
	protected EthernetConnection getConnection(int index) {

		int startNetPos=new MemV8_1().GetEntryRecord(EecpNetConfig.class).GetOffset();
		EecpConnConfig conEntry=new EecpConnConfig();
		conEntry.DeCompileFromMemory(this,startNetPos,index);
		EthernetConnection conn=buildConnection(conEntry);
		int transCount=conEntry.GetTransCount();
		for(int i=0;i<transCount;i++){
			EecpTransConfig tranEntry=new EecpTransConfig();
			tranEntry.DeCompileFromMemory(this,startNetPos,i+conEntry.GetTranStartIndex());
			conn.addVMTransaction(buildTransfer(conn,tranEntry));
		}
		return conn;
	}

	private EthernetConnection buildConnection(EecpConnConfig conEntry){
		EthernetConnection conn=new EthernetConnection();
		conn.setID(conEntry.GetId());
		conn.setConnectionType(getSWConnectionType(conEntry.GetProtocal()));

		// Any server flag value other than 1 is read as a client.
		if(conEntry.GetServerFlag()==1){
			conn.setClient(false);
		}else{
			conn.setClient(true);
		}
		
		if(conEntry.GetDoubleConnectionFlag()==1){
			conn.setDoubleDirection(true);
		}else{
			conn.setDoubleDirection(false);
		}
		
		if(conEntry.GetSingleConnectionFlag()==1){
			conn.setSingleDirection(true);
		}else{
			conn.setSingleDirection(false);
		}
		
		conn.setSyncInterval(conEntry.GetSyncMilliSeconds());
		//bit 0 of reserved0 holds the customized interval flag
		conn.setCustomizedInterval((conEntry.GetReserved0()&0x01)!=0);
		
		// The accept-all flag is consulted only for servers. An accept-all server gets an empty
		// accepted IP, which getFWTargetIPAddress turns back into 0.
		if(conn.isClient()){
			conn.setRemoteIP(IPV4Utils.getInstance().formatToString(conEntry.GetRemoteAddess()));
		}else{
			if(conEntry.GetAcceptAllFlag()==0){//server accepts only the given IP
				conn.setAcceptedIP(IPV4Utils.getInstance().formatToString(conEntry.GetRemoteAddess()));
	    	}else{//server accepts all peers
	    		conn.setAcceptedIP("");
	    	}
		}

		if(conn.isS7Connection()){
			conn.setLocalTsap(getTSAPStringValue(conEntry.GetLocalPort(),2));
			conn.setRemoteTsap(getTSAPStringValue(conEntry.GetRemotePort(),2)); 
		}else if(conn.isModBusConnection()){
			conn.setLocalPortNr(conEntry.GetLocalPort());
			conn.setRemotePortNr(conEntry.GetRemotePort()); 
		}
		return conn;
	}

	private EthernetConnection.Transfer buildTransfer(EthernetConnection conn,EecpTransConfig tranEntry){
		EthernetConnection.Transfer transfer=new EthernetConnection.Transfer();
		transfer.id=tranEntry.GetId();
		transfer.fOperateCode=tranEntry.GetOp();
		transfer.fLength=tranEntry.GetDataLength();
		transfer.fDataUnit=tranEntry.GetDataType();
		transfer.fLocalDataBlockType=getSWRange(tranEntry.GetLocalRange());
		transfer.remoteUnitId=tranEntry.GetDeviceId();

		// As in buildTransferEntry, the slave check comes before the protocol check.
		// buildSlaveTransfer later resets fRemoteDataBlockType to 0.
		if(conn.isForSlave()){
			transfer.fRemoteDataBlockType=getSWRange(tranEntry.GetRemoteRange());
			buildSlaveTransfer(conn,tranEntry,transfer);
		}else if(conn.isS7Connection()){
			// Splits the local bit address into byte and bit. Example: 83 becomes byte 10, bit 3.
			int address=tranEntry.GetLocalAddr();
		    transfer.fLocalAddress=address/8;
		    transfer.fLocalBitAddress=address%8;

			buildS7Transfer(tranEntry,transfer);
		}else if(conn.isModBusConnection()){
			buildModbusTransfer(tranEntry,transfer);
		}
		return transfer;
	}
	
	/**
	 * Rebuilds the packed block-type/number addresses, with the data unit fixed at 2 and both
	 * block types at 0. Byte units use (address & 0xff)+1 and words use address/2/8+1. Example: 32
	 * becomes block number 3, the reverse of buildSlaveTransferEntry.
	 */
	private void buildSlaveTransfer(EthernetConnection conn,EecpTransConfig tranEntry,EthernetConnection.Transfer transfer){
		transfer.fDataUnit=2;
		transfer.fLocalDataBlockType=0;
		transfer.fRemoteDataBlockType=0;
		if(isFor0BA7Slave(conn)){
			//local
			int localBlockType=Global.getBlockTypeByRange(getSWRange(tranEntry.GetLocalRange()));//sw type
			int localBlockNumber=tranEntry.GetLocalAddr();
			if(tranEntry.GetDataType()==1){
				//mark bits
				transfer.fLocalAddress=(localBlockType<<8)|((localBlockNumber&0xff)+1);
			}else{//=2
				//mark words			
				transfer.fLocalAddress=(localBlockType<<8)|((localBlockNumber/2/8)+1);
			}
			
			//remote
			int number=tranEntry.GetRemoteAddr();
			int blockType;
			if(tranEntry.GetDataType()==1){
				int blockNumber=getBlockNumber(number);
				blockType=(number+1-blockNumber)/8;
				transfer.fRemoteAddress=(getBlockType(blockType)<<8)|blockNumber;
			}else{//word unit
				blockType=getBlockType(number/8);
				int blockNumber=getBlockNumber(number);
				transfer.fRemoteAddress=(blockType<<8)|blockNumber;
			}
		}else{
			int localBlockType=Global.getBlockTypeByRange(getSWRange(tranEntry.GetLocalRange()));//sw type
			int localBlockNumber=tranEntry.GetLocalAddr();
			// A slave that is not 0BA7 decodes both sides the same way, taking the block types
			// from their stored ranges.
			int remoteBlockType=Global.getBlockTypeByRange(getSWRange(tranEntry.GetRemoteRange()));//sw type
			int remoteBlockNumber=tranEntry.GetRemoteAddr();
			if(tranEntry.GetDataType()==1){
				transfer.fLocalAddress=(localBlockType<<8)|((localBlockNumber&0xff)+1);
				transfer.fRemoteAddress=(remoteBlockType<<8)|((remoteBlockNumber&0xff)+1);
			}else{//=2
				
				transfer.fLocalAddress=(localBlockType<<8)|((localBlockNumber/2/8)+1);
				transfer.fRemoteAddress=(remoteBlockType<<8)|((remoteBlockNumber/2/8)+1);				
			}
		}
	}

	private void buildS7Transfer(EecpTransConfig tranEntry,EthernetConnection.Transfer transfer){
		//always bit-address for destination
		transfer.fRemoteDataBlockType=getSWRange(tranEntry.GetRemoteRange());
		int subRange=tranEntry.GetRemoteSubRange();
		// For a data block the sub-range is the DB number and the bit address counts from that
		// block's byte 0.
		if(transfer.fRemoteDataBlockType==1){
			transfer.fBlockAddress=subRange;//DB number
			int value=tranEntry.GetRemoteAddr();
			transfer.fBlockByteAddress=value/8;
			transfer.fRemoteBitAddress=value%8;
		}else{
			int value=tranEntry.GetRemoteAddr();
			transfer.fRemoteAddress=value/8;
			transfer.fRemoteBitAddress=value%8;
		}
	}
	
	private void buildModbusTransfer(EecpTransConfig tranEntry,EthernetConnection.Transfer transfer){
		buildModbusLocalAddr(tranEntry,transfer);
		// The sub-range gives the software Modbus type. The address becomes 1-based again:
		// offset+1 for types 6 and 7, and offset/16+1 for registers. Example: 64 becomes 5.
		transfer.fRemoteDataBlockType=getModbusSWRange(tranEntry.GetRemoteSubRange());
		//remote address: in FW it is counted from 0, it is the offset; in SW it starts from 1
		int value=tranEntry.GetRemoteAddr();
		if(7==transfer.fRemoteDataBlockType ||
		   6==transfer.fRemoteDataBlockType){
			transfer.fRemoteAddress=value+1;
		}else{
			transfer.fRemoteAddress=value/16+1;	
		}
		transfer.fRemoteBitAddress=0;//we need no bit address as the remotes are word type
		
	}

	private void buildModbusLocalAddr(EecpTransConfig tranEntry,EthernetConnection.Transfer transfer){
		int address=tranEntry.GetLocalAddr();
		// Codes 129 to 131 are what getFWRange gives for software types 2 to 4, and 18 to 20 pass
		// through it unchanged. These branches therefore mirror buildModbusLocalAddrEntry: here
		// fLocalAddress is 0 and the bit address is 1-based again.
		if(131== tranEntry.GetLocalRange() ||
		   129==tranEntry.GetLocalRange() ||
		   130==tranEntry.GetLocalRange()){
			transfer.fLocalAddress=0;
			transfer.fLocalBitAddress=address+1;
		}else if(18==tranEntry.GetLocalRange() ||
				 19==tranEntry.GetLocalRange() ||
				 20==tranEntry.GetLocalRange()){
			// Example: offset 32 gives word 3, with the bit part dropped.
			transfer.fLocalAddress=address/16+1;//one word
			transfer.fLocalBitAddress=0;
		}else{//common bit address
		    transfer.fLocalAddress=address/8;
		    transfer.fLocalBitAddress=address%8;
		}
	}

	/**
	 * Reverse of getFWModbusSubRange; codes other than 0 to 3 pass through unchanged.
	 */
	protected int getModbusSWRange(int fwSubRange){
		int modbusType=fwSubRange;
		if(FW_SUB_RANGE_COIL==fwSubRange){
			modbusType=6;
		}else if(FW_SUB_RANGE_DI==fwSubRange){
			modbusType=7;
		}else if(FW_SUB_RANGE_HR==fwSubRange){
			modbusType=9;
		}else if(FW_SUB_RANGE_IR==fwSubRange){
			modbusType=8;
		}
		return modbusType;
	}
	
	protected  int getSWConnectionType(int fwConType){
		fwConType-=1;
		return fwConType;
	}

	/**
	 * Reverse of getFWRange for codes 129 to 133 and 0x20; any other value is returned as is.
	 */
	@Override
	protected int getSWRange(int fwRange){
		if(132==fwRange){
			return 0;
		}else if(133==fwRange){
			return 1;
		}else if(129==fwRange){
			return 2;
		}else if(130==fwRange){
			return 3;
		}else if(131==fwRange){
			return 4;
		}else if(FW_RANGE_MODB==fwRange){
			return 5;
		}else{
			return fwRange;
		}
	}

	/**
	 * method for mapping the Network block type to the corresponding memory offset
	 */
	public int getOffsetForNetworkBlockInfo(int blockType) {
		// Offsets are relative to the EecpNetConfig start. The base is the mapping section plus
		// 320, and types 22, 23, 27 and 28 sit at fixed distances 0, 896, 1344 and 2240 from it.
		// Example: type 28 gives start+2240. Any other type throws IllegalArgumentException.
		int start = new MemV8_1().GetEntryRecord(EecpVmMappingConfig.class).GetOffset()-new MemV8_1().GetEntryRecord(EecpNetConfig.class).GetOffset()+320;
		if(blockType == 22) {
			return start;
		} else if(blockType == 23) {
			return start + 896;
		} else if(blockType == 27) {
			return start + 1344;
		} else if(blockType == 28) {
			return start + 1344 + 896;
		} else {
			throw new IllegalArgumentException();
		}
	}
	
	
	/**
	 * read the inputs' VM mapping info from the memory and wd
	 */
	public BlockVMMappingInfo readBlockVMMappingInfo(WiringDiagram wd) {
		int startNetPos=new MemV8_1().GetEntryRecord(EecpNetConfig.class).GetOffset();
		int startVmMappingPos=new MemV8_1().GetEntryRecord(EecpVmMappingConfig.class).GetOffset();
		// Uses the same position as writeBlockVMMappingInfo so that entries are read from where
		// they were written.
		setPosition(startVmMappingPos-startNetPos);
		BlockVMMappingInfo blockVMMappingInfo = new BlockVMMappingInfo();
		// Always reads 64 entries, keeping only those for which getParam2VM returns non-null.
		for(int i = 0;i < 64;i++) {
			BlockVMMappingInfo.Param2VMInfo info = getParam2VM(wd);
			if(info != null) blockVMMappingInfo.getMappingInfo().add(info);
		}
		return blockVMMappingInfo;
	}
}

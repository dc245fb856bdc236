/*
 * Writes Ethernet connection settings, their data transfers and a parameter-to-VM mapping table
 * into a fixed-layout memory image, and parses the same layout back into model objects. Connection
 * records of 42 bytes start at offset 6, transfer records of 28 bytes start at TRANSFER_OFFSET,
 * and the mapping table starts at VM_MAPPING_OFFSET, with network block areas after it. Each
 * method first places the cursor with setPosition and then writes or reads fields in a strict
 * order, so the put calls in a set method and the next calls in its matching get method must stay
 * in step. setConnection stores a connection's transfers at a slot index the caller passes in and
 * returns the next free index; getConnection follows the stored index back to them. Range codes
 * are translated between firmware values and program values by getFWRange and getSWRange.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.udf.UDFParameterItem;

import java.util.List;
import java.util.Vector;

public class NetworkMemoryV8Update4 extends NetworkMemoryV8Update1
{
	/**
	 * Counting a byte, word and double word as 1, 2 and 4 bytes, the fields setConnection writes
	 * (three single bytes, index word, count byte, two port words, IP and sync double words, 4
	 * reserved and 20 buffer bytes) add up to exactly 42.
	 */
	public static final int CONNECTION_SIZE = 42;
	/**
	 * Id word, operation byte, 15 bytes of local and partner addressing, length word, unit-id
	 * double word and 4 reserved bytes make up the 28 bytes.
	 */
	public static final int TRANSFER_SIZE = 28;
	/**
	 * 7510 equals TRANSFER_OFFSET plus 256 transfer records of 28 bytes, so the mapping table
	 * directly follows the transfer area.
	 */
	public static final int VM_MAPPING_OFFSET = 7510;
	/**
	 * 342 equals 6 plus 8 connection records of 42 bytes, so the transfer area starts right after
	 * room for 8 connections.
	 */
	public static final int TRANSFER_OFFSET = 342;
	/**
	 * Firmware codes that getSWRange maps to program ranges 23 and 24 and getFWRange maps back.
	 */
	public static final int FW_S7_RANGE_VX = 8;
	public static final int FW_S7_RANGE_VR = 9;
	
	public NetworkMemoryV8Update4(String name, int startAdresse, int memorySize, int blockSize)
	{
		super(name, startAdresse, memorySize, blockSize);
	}

	public void init(int v)
	{
		// Only the first row of fMemory is filled, and bytes 0 to 5 keep their value because
		// connection records begin at offset 6.
		final int SIZE = fMemory[0].length;
		for (int i = 6; i < SIZE; i++)
		{
			fMemory[0][i] = v ;
		}
	}

	protected int setConnection(EthernetConnection connection, int connCounter, int transCounter)
	{
		// For example connCounter 2 starts at 6 + 2 * 42 = 90.
		int pos = 6 + connCounter * CONNECTION_SIZE;
		setPosition(pos);
		put(connection.getID());
		put(getFWConnectionType(connection));

		int server = 0;// allow connection from server
		if (!connection.isClient())
		{
			server = 1;
		}
		int ip = getFWTargetIPAddress(connection);
		int acceptall = 0;// allow only specified IP, value to 1 allow connection from all IP
		if (ip == 0)
		{
			acceptall = 1;
		}
		int ak = 0; // client side
		int zweiseit = 0;// Initiated by both PLCs in both directions
		if (connection.IsDoubleDirection())
		{
			zweiseit = 1;
		}
		int einseit = 0; // Send from connection establishment PLC to partner PLC
		if (connection.IsSingleDirection())
		{
			einseit = 1;
		}
		
		int cusInterval = 0; // default value: 0; customized value : 1<<5.
		if (connection.isCustomizedInterval())
		{
			cusInterval = 1;
		}

		// Bit 0 server, bit 1 accept all, bit 2 always 0, bit 3 both directions, bit 4 single
		// direction, bit 5 customized interval; a server accepting any IP in both directions gives
		// 1 | 2 | 8 = 11.
		int data = ((server & 1) << 0) | ((acceptall & 1) << 1) | ((ak & 1) << 2) | ((zweiseit & 1) << 3)
				| ((einseit & 1) << 4) | (((cusInterval & 1) & 0x07) << 5);
		put(data);

		// Stores the index of this connection's first transfer slot, which getConnection uses to
		// find the transfers again.
		putWord(transCounter);
		int cCount = 0; // transfer count, 0 if SW server initiated
		// Only client connections store transfers; a server record keeps count 0 and writes
		// nothing into the transfer area.
		if (connection.isClient())
		{
			cCount = connection.getVMTransactions().size();
		}
		put(cCount);

		data = 0; // local port number
		int ts = getFWPort(connection, true);
		// A port result of -1 is written as 0.
		if (ts != -1)
		{
			data = ts;
		}
		putWord(data);

		data = 0; // ip address that is allowed to connect or target ip address in client mode
		// An ip of -1 is stored as 0 but leaves the accept-all bit clear, because that bit was
		// chosen from the raw value.
		if (ip != -1)
		{
			data = ip;
		}
		putDoubleWord(data);

		data = 0; // remote port number
		int rts = getFWPort(connection, false);
		if (rts != -1)
		{
			data = rts;
		}
		putWord(data);

		int sycInterval = connection.getSyncInterval();
		putDoubleWord(sycInterval);

		// The reserved and buffer bytes pad the record to CONNECTION_SIZE.
		for (int i = 0; i < 4; i++)
		{
			put(0);// reseve
		}

		for (int i = 0; i < 20; i++)
		{
			put(0);// data buffer
		}

		if (cCount > 0)
		{
			// Transfers go to their own area, not after the record: with transCounter 3 and two
			// transfers they land at 342 + 84 = 426 and 454, each setTransfer call advancing 28
			// bytes.
			int cTransPos = TRANSFER_OFFSET + transCounter * TRANSFER_SIZE;
			setPosition(cTransPos);

			List<EthernetConnection.Transfer> transList = connection.getVMTransactions();
			for (int i = 0; i < transList.size(); i++)
			{
				EthernetConnection.Transfer trans = transList.get(i);
				setTransfer(trans, connection);
			}
		}

		// Returns the next free slot, e.g. 3 + 2 = 5, which the caller must pass to the next
		// connection so transfer areas do not overlap.
		return transCounter + cCount;
	}


	/**
	 * Writes one transfer record at the current position, so the caller must have positioned it;
	 * successive calls fill consecutive slots.
	 */
	protected void setTransfer(EthernetConnection.Transfer trans, EthernetConnection connection)
	{
		putWord(trans.id);
		put(trans.fOperateCode);
		// local data
		if(connection.isForSlave())
		{
			// Slave connections store packed block-type and block-number addresses; other
			// connections store ranges with bit positions.
			setSlaveTransfer(isFor0BA7Slave(connection),trans);
		}
		else
		{
			setNormalTransfer(connection,trans);
		}
		// trans length
		putWord(trans.fLength);

		// remote Unit-ID   i.e Slave id
		putDoubleWord(trans.remoteUnitId);

		for (int i = 0; i < 4; i++)
		{
			put(0);// reseve
		}

	}

	private void setSlaveTransfer(boolean _0BA7Connection,EthernetConnection.Transfer trans)
	{
		// fLocalAddress packs the block type in the high byte and a 1-based block number in the
		// low byte.
		int blockType = trans.fLocalAddress >> 8;
		int dataBit = -1;// 1 bit 2 byte
		int localAddr;
		int remoteAddr;
		
		// These block types are bit-addressed: number minus 1 is the bit index and data type is 1.
		// Others are 2-byte words, so 0x0803 gives (3 - 1) * 16 = 32. The local type alone picks
		// the scaling for both addresses.
		if(blockType == 6 || blockType == 7 || blockType == 10 
				|| blockType == 22 || blockType == 27)
		{
			dataBit = 1;
			localAddr = (trans.fLocalAddress & 0xff) - 1;
			remoteAddr = (trans.fRemoteAddress& 0xff) - 1;
		}
		else
		{
			dataBit = 2;
			localAddr = ((trans.fLocalAddress & 0xff) - 1) * 2 * 8;
			remoteAddr =((trans.fRemoteAddress& 0xff) - 1) * 2*8;
		}
		
		// local data parameters
		put(getFWRange(Global.getRangeByBlockType(blockType)));// local RANGE
		putWord(1); // local sub_range
		putDoubleWord(localAddr); // local bit address
		
		
		// partner data parameters
		int fwRange;
		int fwSubRange;
		int fwBitAddr;
		// For an 0BA7 partner the bit address comes from getV7VMBitAddress and the range is fixed
		// to 132, which getSWRange reads back as 0.
		if(_0BA7Connection) // for 0BA7
		{
			fwBitAddr = getV7VMBitAddress(trans.fRemoteAddress >> 8,trans.fRemoteAddress& 0xff);
			fwRange = 132;
			fwSubRange = 1; 
		}
		else
		{
			fwBitAddr = remoteAddr; 
			fwRange = getFWRange(Global.getRangeByBlockType(trans.fRemoteAddress >> 8));
			fwSubRange = 1;  
		}
		put(fwRange);// partner RANGE
		putWord(fwSubRange);// partner sub_range
		putDoubleWord(fwBitAddr); // partner bit address
		// getSlaveTransfer reads this byte back as its mode.
		put(dataBit);// data type : 1 bit 2 bytes
	}
	
	private void setNormalTransfer(EthernetConnection connection,EthernetConnection.Transfer trans)
	{
		put(getFWRange(trans.fLocalDataBlockType));// local RANGE
		putWord(1); // local sub_range

		// After the local range and sub_range, the protocol-specific method writes local bit
		// address, partner range, partner sub_range and partner bit address; the data unit byte
		// then closes the 15 addressing bytes.
		if (connection.isS7Connection()) // S7 Transaction
		{
			setS7Transfer(trans);
		}
		else if (connection.isModBusConnection()) // modbus Transaction
		{
			setModbusTransfer(trans);
		}

		put(trans.fDataUnit);
	}

	private void setS7Transfer(EthernetConnection.Transfer trans) 
	{
		// Byte 10 bit 3 gives bit position 10 * 8 + 3 = 83.
		int bitPos = trans.fLocalAddress * 8 + trans.fLocalBitAddress;
		putDoubleWord(bitPos); // local bit address

		put(getFWRange(trans.fRemoteDataBlockType));// partner RANGE

		// For a data block the partner sub_range carries the block number and the position comes
		// from fBlockByteAddress; other ranges use sub_range 1 and fRemoteAddress.
		if (trans.fRemoteDataBlockType == 1) // DB only
		{
			putWord(trans.fBlockAddress); // partner sub_range
			bitPos = trans.fBlockByteAddress * 8 + trans.fRemoteBitAddress;
			putDoubleWord(bitPos); // partner bit address
		}
		else
		{
			putWord(1); // partner sub_range

			bitPos = trans.fRemoteAddress * 8 + trans.fRemoteBitAddress;
			putDoubleWord(bitPos); // partner bit address
		}

	}

	private void setModbusTransfer(EthernetConnection.Transfer trans)
	{
		setModbusLocalAddr(trans);

		// getModbusTransfer skips this fixed byte when reading.
		put(32); // partner RANGE

		putWord(getFWModbusSubRange(trans.fRemoteDataBlockType)); // partner
																	// sub_range

		int bitPos;
		// partner bit address
 
		if ((6 == trans.fRemoteDataBlockType || 7 == trans.fRemoteDataBlockType))
		{
			// Remote types 6 and 7 turn a 1-based address into a 0-based bit index; other types
			// count 16-bit registers from 1, so address 5 becomes (5 - 1) * 16 = 64.
			putDoubleWord(trans.fRemoteAddress - 1);
		}
		else
		{
			bitPos = (trans.fRemoteAddress-1) * 16;
			putDoubleWord(bitPos); 

		}
	}

	private void setModbusLocalAddr(EthernetConnection.Transfer trans)
	{
		int bitPos;
		// local bit address
		if (4 == trans.fLocalDataBlockType || 2 == trans.fLocalDataBlockType || 3 == trans.fLocalDataBlockType)
		{
			// Local ranges 2, 3 and 4 store the 1-based fLocalBitAddress as a 0-based bit number.
			putDoubleWord(trans.fLocalBitAddress - 1);
		}
		else
		{
			if (18 == trans.fLocalDataBlockType || 19 == trans.fLocalDataBlockType || 20 == trans.fLocalDataBlockType)
			{
				// Ranges 18 to 20 count 16-bit words from 1: address 3 bit 4 gives 2 * 16 + 4 =
				// 36; reading back keeps only the word, with bit 0.
				bitPos = (trans.fLocalAddress -1) * 16 + trans.fLocalBitAddress;
				putDoubleWord(bitPos);
			}
			else
			{
				bitPos = trans.fLocalAddress * 8 + trans.fLocalBitAddress;
				putDoubleWord(bitPos); 

			}
		}
	}

	protected EthernetConnection getConnection(int connCounter)
	{
		// Reads from the offset setConnection wrote, in the same field order.
		int pos = 6 + connCounter * CONNECTION_SIZE;
		setPosition(pos);
		EthernetConnection connection = new EthernetConnection();

		int data = nextByte();
		connection.setID(data);

		data = nextByte();
		connection.setConnectionType(getSWConnectionType(data));

		data = nextByte();

		int ts = 0;
		int ip;

		// Flag bits mirror setConnection; bit 2 is not read.
		int server = (data >> 0) & 0x01;
		// bit 0: allow connection from server
		if (server == 1)
		{
			connection.setClient(false);
		}
		else
		{
			connection.setClient(true);
		}

		// The accept-all bit only affects servers, where it turns the accepted IP into an empty
		// string.
		int accputall = ((data >> 1) & 0x01);
		// bit 1: allow connection from any IP
		int dper = ((data >> 3) & 0x01);
		// bit 3: initiated by both PLCs in both directions
		if (dper == 1)
		{
			connection.setDoubleDirection(true);
		}
		else
		{
			connection.setDoubleDirection(false);
		}
		// bit 4: send from connection establishment PLC to partner PLC
		int sper = ((data >> 4) & 0x01);
		if (sper == 1)
		{
			connection.setSingleDirection(true);
		}
		else
		{
			connection.setSingleDirection(false);
		}


		// Three bits are extracted, but only bit 0 decides the customized interval.
		int cInterval = ((data >> 5) & 0x07);
		boolean isCusInterval = ((cInterval & 0x01) != 0);
		connection.setCustomizedInterval(isCusInterval);

		// transCount receives the first transfer slot index and transCounter1 the number of
		// transfers, as setConnection wrote them.
		int transCount = nextWord();

		int transCounter1 = 0;

		transCounter1 = nextByte();

		if (connection.isS7Connection())
		{
			// For S7 the two port words are decoded as TSAP strings; the Modbus branch stores them
			// as port numbers.
			ts = nextWord();
			String tsString=getTSAPStringValue(ts,2);
			connection.setLocalTsap(tsString);

			ip = nextDoubleWord();
			if (connection.isClient())
			{
				connection.setRemoteIP(IPV4Utils.getInstance().formatToString(ip));
			}
			else
			{
				if (accputall == 0)
				{
					connection.setAcceptedIP(IPV4Utils.getInstance().formatToString(ip));
				}
				else
				{
					connection.setAcceptedIP("");
				}

			}
			ts = nextWord();
			tsString = getTSAPStringValue(ts,2);
			connection.setRemoteTsap(tsString);

		}
		else if (connection.isModBusConnection())
		{
			ts = nextWord();
			connection.setLocalPortNr(ts);

			ip = nextDoubleWord();
			if (connection.isClient())
			{
				connection.setRemoteIP(IPV4Utils.getInstance().formatToString(ip));
			}
			else
			{
				if (accputall == 0)
				{
					connection.setAcceptedIP(IPV4Utils.getInstance().formatToString(ip));
				}
				else
				{
					connection.setAcceptedIP("");				
				}

			}
			ts = nextWord();
			connection.setRemotePortNr(ts);

		}

		int syncValue = nextDoubleWord();
		connection.setSyncInterval(syncValue);

		// getTransfer reads consecutive 28-byte records from here, so one connection's transfers
		// must lie in adjacent slots.
		int indexPointer =TRANSFER_OFFSET + transCount * TRANSFER_SIZE;
		setPosition(indexPointer);
		for (int j = 0; j < transCounter1; j++)
		{
			EthernetConnection.Transfer trans = getTransfer(connection);
			connection.addVMTransaction(trans);
		}
	
		return connection;
	}

	protected EthernetConnection.Transfer getTransfer(EthernetConnection connection)
	{
		EthernetConnection.Transfer trans = new EthernetConnection.Transfer();
		trans.id = nextWord();
		trans.fOperateCode = nextByte();
		
		// local data
		trans.fLocalDataBlockType = getSWRange(nextByte());
		// The local sub_range is always written as 1, so it is skipped.
		nextWord(); // local sub_range
		if(connection.isForSlave())
		{
			getSlaveTransfer(connection, trans.fLocalDataBlockType, trans);
		}
		else if (connection.isS7Connection())
		{
			// Splits the position back: 83 becomes byte 10, bit 3.
			int bitPos = nextDoubleWord();
			trans.fLocalAddress = bitPos / 8;
			trans.fLocalBitAddress = bitPos % 8;
			getS7Transfer(trans);
		}
		else if (connection.isModBusConnection())
		{
			getModbusTransfer(trans);
		}

		// Slave records end their addressing with the mode byte, which getSlaveTransfer already
		// consumed, so only other records read a data unit here.
		if(!connection.isForSlave())
		{
			int dataUnit = nextByte();
			trans.fDataUnit = dataUnit;
		}

		trans.fLength = nextWord();

		// remote Unit-ID   i.e Slave id
		trans.remoteUnitId = nextDoubleWord();

		for (int i = 0; i < 4; i++)
		{
			nextByte();// reseve
		}

		return trans;
	}


	private void getSlaveTransfer(EthernetConnection connection, int range, EthernetConnection.Transfer trans)
	{
		// Slave transfers always get data unit 2 and block types 0; the real block types travel in
		// the high byte of the packed addresses.
		trans.fDataUnit = 2;
		
		trans.fLocalDataBlockType = 0;// initial the type
		trans.fRemoteDataBlockType = 0;// initial the type
		if (isFor0BA7Slave(connection))
		{
			int fwLocalAddr;
			int fwRemoteAddr;
			
			int localBlockType = Global.getBlockTypeByRange(getSWRange(range));
			int localBlockNumber = nextDoubleWord();
			// The partner range and sub_range are skipped, because an 0BA7 partner is always
			// written with range 132.
			nextByte();
			nextWord();
			int number = nextDoubleWord();
			int mode = nextByte();

			// Reverses setSlaveTransfer: mode 1 stored number minus 1, mode 2 stored (number - 1)
			// * 16, so bit address 32 in mode 2 gives 32 / 2 / 8 + 1 = 3.
			if (mode == 1)
			{
				fwLocalAddr = localBlockType << 8 | ((localBlockNumber & 0xFF) + 1);
			}
			else
			{
				fwLocalAddr = localBlockType << 8 | ((localBlockNumber / 2 / 8) + 1);
			}
			
			if (mode == 1)
			{
				// The partner block type and number are derived from the stored bit address
				// through getBlockNumber and getBlockType and packed as type << 8 | number.
				int blockNumber = getBlockNumber(number);
				int blockType = (number + 1 - blockNumber) / 8;
				fwRemoteAddr = getBlockType(blockType) << 8 | blockNumber; 
			}
			else
			{
				int blockType = getBlockType(number / 8);
				int blockNumber = getBlockNumber(number);
				fwRemoteAddr = blockType << 8 | blockNumber; 
			}
			
			trans.fLocalAddress =  fwLocalAddr;
			trans.fRemoteAddress =  fwRemoteAddr;	
			
		}
		else
		{
			int localBlockType = Global.getBlockTypeByRange(getSWRange(range));
			int localBlockNumber = nextDoubleWord();
			// Unlike the 0BA7 case, the stored partner range decides the remote block type.
			range = nextByte();
			nextWord();
			int remoteBlockNumber = nextDoubleWord();
			int mode = nextByte();
			int remoteBlockType = Global.getBlockTypeByRange(getSWRange(range));
			
			int fwLocalAddr;
			int fwRemoteAddr;
			
			if(mode == 1)
			{
				fwLocalAddr = localBlockType << 8 | ((localBlockNumber & 0xFF) + 1 );
				fwRemoteAddr = remoteBlockType << 8 | ((remoteBlockNumber & 0xFF) + 1); 
			}
			else
			{
				fwLocalAddr = localBlockType << 8 | ((localBlockNumber / 2 / 8) + 1);
				fwRemoteAddr = remoteBlockType << 8 | ((remoteBlockNumber / 2 /8 )+1) ;
			}
			
			trans.fLocalAddress =  fwLocalAddr;
			trans.fRemoteAddress =  fwRemoteAddr;
		}
		
	}
	
	private void getS7Transfer(EthernetConnection.Transfer trans)
	{
		// Reads the 7 partner bytes setS7Transfer wrote: range, sub_range and bit address.
		int fwRange = nextByte();
		int fwSubRange = nextWord();
		int fwAddress = nextDoubleWord();
		trans.fRemoteDataBlockType = getSWRange(fwRange);

		if (trans.fRemoteDataBlockType == 1) 
		{
			trans.fBlockAddress = fwSubRange;
			trans.fBlockByteAddress = fwAddress/8;
			trans.fRemoteBitAddress = fwAddress%8;
		}
		else
		{
			trans.fRemoteAddress = fwAddress/8;
			trans.fRemoteBitAddress = fwAddress%8;
		}
	}

	private void getModbusTransfer(EthernetConnection.Transfer trans)
	{
		int localBitPos = nextDoubleWord();
		// Skips the fixed partner range 32.
		nextByte();
		int fwSubRange = nextWord();
		int remoteBitPos = nextDoubleWord();

		getModbusLocalAddr(trans.fLocalDataBlockType, localBitPos,trans);
		trans.fRemoteDataBlockType = getModbusSWRange(fwSubRange);
		if ((6 == trans.fRemoteDataBlockType || 7 == trans.fRemoteDataBlockType))
		{
			trans.fRemoteAddress = remoteBitPos  + 1;
		}
		else
		{
			// Inverse of setModbusTransfer: bit position 64 gives 64 / 16 + 1 = 5, and for types 6
			// and 7 bit index 4 gives 5.
			trans.fRemoteAddress = remoteBitPos / 16 +1  ;
		}
		trans.fRemoteBitAddress = 0;
	}

	private void getModbusLocalAddr(int range, int BitPos, EthernetConnection.Transfer trans)
	{
		// local bit address
		if ((4 == range || 2 == range || 3 == range))//MEMORY, I, Q
		{
			trans.fLocalAddress = 0;
			trans.fLocalBitAddress = BitPos + 1;
		}
		else
		{
			if (18 == range || 19 == range || 20 == range)
			{
				// Bit position 36 returns address 3, bit 0.
				trans.fLocalAddress = BitPos / 16 + 1;
				trans.fLocalBitAddress = 0;
			}
			else
			{
				trans.fLocalAddress = BitPos / 8;
				trans.fLocalBitAddress = BitPos % 8;
			}
		}


	}


	public void writeBlockVMMappingInfo(BlockVMMappingInfo info)
	{		
		// Entries are written back to back, 5 bytes each, from this offset.
		setPosition(VM_MAPPING_OFFSET);	

			Vector<BlockVMMappingInfo.Param2VMInfo> blockVMMappingList = info.getMappingInfo();
			for (BlockVMMappingInfo.Param2VMInfo blockVMMappingItem : blockVMMappingList)
			{
				setParam2VM(blockVMMappingItem);
			}
			
			if (Global.debug)
			{
				Log4Test.writeDownloadNetworkInfo(this);
			}
	}

	public BlockVMMappingInfo readBlockVMMappingInfo(WiringDiagram wd)
	{
		setPosition(VM_MAPPING_OFFSET);	

		BlockVMMappingInfo blockVMMappingInfo = new BlockVMMappingInfo();
		
			// Always scans 64 entries of 5 bytes, 320 bytes in all, ending at 7830 where
			// getOffsetForNetworkBlockInfo starts.
			for (int i = 0; i < 64; i++)
			{
				BlockVMMappingInfo.Param2VMInfo info = getParam2VM(wd);
				// Slots whose block number is 65535 come back as null and are skipped; the scan
				// still continues to the end.
				if (info != null)
				{
					blockVMMappingInfo.getMappingInfo().add(info);
				}
			}
		return blockVMMappingInfo;
		
	}

	
	public int getOffsetForNetworkBlockInfo(int networkBlockType)
	{
		// 7830 is VM_MAPPING_OFFSET plus 64 mapping entries of 5 bytes; the offsets leave 896
		// bytes for type 22, 448 for type 23 and 896 for type 27, and any type other than 22, 23,
		// 27 or 28 throws IllegalArgumentException.
		int start = 7830;
		if (networkBlockType == 22)
		{
			return start;
		}
		else if (networkBlockType == 23)
		{
			return start + 896;
		}
		else if (networkBlockType == 27)
		{
			return start + 1344;
		}
		else if (networkBlockType == 28)
		{
			return start + 1344 + 896;
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	protected void setParam2VM(BlockVMMappingInfo.Param2VMInfo item)
	{
		// Length takes bits 13 to 15, rangeID bits 11 and 12 and address bits 0 to 10: length 2,
		// rangeID 1, address 100 give 16384 + 2048 + 100 = 18532. Each value must fit its bits or
		// it spills into the field above.
		putWord(item.length << 13 | item.rangeID << 11 | item.address);
		
		// For UDF items the root source parameter's block and parameter numbers are stored, so
		// reading back resolves to that root item.
		if(item.paramItem instanceof UDFParameterItem)
		{
			ParameterItem rootItem = ((UDFParameterItem)item.paramItem).getRootSourceParameterItem();
			putWord(rootItem.getParameter().getBlock().getNumber());
			put(rootItem.getParameterNumber());
		}
		else
		{
			putWord(item.paramItem.getParameter().getBlock().getNumber());
			put(item.paramItem.getParameterNumber());
		}
	}

	protected BlockVMMappingInfo.Param2VMInfo getParam2VM(WiringDiagram wd)
	{
		// All 5 bytes are read before the empty check so the position stays aligned on the next
		// entry.
		int v = nextWord();
		int address = v & 2047;
		int n = nextWord();
		int p = nextByte();
		if (n == 65535)
		{
			return null;
		}
		else
		{
			BlockVMMappingInfo.Param2VMInfo info = new BlockVMMappingInfo.Param2VMInfo();
			info.address = address;
			info.paramItem = wd.getParameterItem(n, p);
			// Unpacking 18532 gives address 100, length 2 and rangeID 1.
			info.length = v >> 13;
			info.rangeID = v>>11 & 3;
			return info;
		}
	}

	/**
	 * Unlisted codes pass through unchanged here and in getFWRange, which reverses the listed
	 * pairs.
	 */
	protected int getSWRange(int range)
	{
		if (132 == range)// OperationSystem
		{
			return 0;
		}
		if (133 == range) // DB
		{
			return 1;
		}
		if(129 == range) // Input
		{
			return 2;
		}
		if(130 == range) // Out
		{
			return 3;
		}
		if(131 == range) // MEMORY
		{
			return 4;
		}
		if(32 == range) // slave
		{
			return 5;
		}
		if(FW_S7_RANGE_VX == range) // VX
		{
			return 23;
		}
		if(FW_S7_RANGE_VR == range) // VR
		{
			return 24;
		}
		return range;
	}
	
	protected int getFWRange(int range)
	{
		if (0 == range) // OperationSystem
		{
			return 132;
		}
		if (1 == range) // Data block
		{
			return 133;
		}
		if (2 == range) //input
		{
			return 129;
		}
		if (3 == range) //out
		{
			return 130;
		}
		if (4 == range) // memory
		{
			return 131;
		}
		if (5 == range) // slave
		{
			return 32;
		}
		if (23 == range) // VX
		{
			return FW_S7_RANGE_VX;
		}
		if (24 == range) // VR
		{
			return FW_S7_RANGE_VR;
		}
		return range;
	}
}

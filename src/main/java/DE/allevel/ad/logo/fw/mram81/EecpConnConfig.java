/*
 * Keeps one 22-byte connection record and converts it to and from a Mem image at a given offset.
 * Most fields take a byte, a two-byte word or a four-byte DWord at fixed, unaligned offsets. Five
 * one-bit flags and the three-bit Reserved0 share the single byte at offset 2. EecpNetConfig
 * stores eight of these records at a 22-byte stride, so GetSize and both layout methods must
 * change together.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EecpConnConfig extends Entry
{

	public void SetId(int Id )
	{
		this.Id = Id;
	}
			
	public int GetId()
	{
		return Id;
	}
	public void SetProtocal(int Protocal )
	{
		this.Protocal = Protocal;
	}
			
	public int GetProtocal()
	{
		return Protocal;
	}
	public void SetServerFlag(int ServerFlag )
	{
		this.ServerFlag = ServerFlag;
	}
			
	public int GetServerFlag()
	{
		return ServerFlag;
	}
	public void SetAcceptAllFlag(int AcceptAllFlag )
	{
		this.AcceptAllFlag = AcceptAllFlag;
	}
			
	public int GetAcceptAllFlag()
	{
		return AcceptAllFlag;
	}
	public void SetOutControlFlag(int OutControlFlag )
	{
		this.OutControlFlag = OutControlFlag;
	}
			
	public int GetOutControlFlag()
	{
		return OutControlFlag;
	}
	public void SetDoubleConnectionFlag(int DoubleConnectionFlag )
	{
		this.DoubleConnectionFlag = DoubleConnectionFlag;
	}
			
	public int GetDoubleConnectionFlag()
	{
		return DoubleConnectionFlag;
	}
	public void SetSingleConnectionFlag(int SingleConnectionFlag )
	{
		this.SingleConnectionFlag = SingleConnectionFlag;
	}
			
	public int GetSingleConnectionFlag()
	{
		return SingleConnectionFlag;
	}
	public void SetReserved0(int Reserved0 )
	{
		this.Reserved0 = Reserved0;
	}
			
	public int GetReserved0()
	{
		return Reserved0;
	}
	public void SetTranStartIndex(int TranStartIndex )
	{
		this.TranStartIndex = TranStartIndex;
	}
			
	public int GetTranStartIndex()
	{
		return TranStartIndex;
	}
	public void SetTransCount(int TransCount )
	{
		this.TransCount = TransCount;
	}
			
	public int GetTransCount()
	{
		return TransCount;
	}
	public void SetLocalPort(int LocalPort )
	{
		this.LocalPort = LocalPort;
	}
			
	public int GetLocalPort()
	{
		return LocalPort;
	}
	public void SetRemoteAddess(int RemoteAddess )
	{
		this.RemoteAddess = RemoteAddess;
	}
			
	public int GetRemoteAddess()
	{
		return RemoteAddess;
	}
	public void SetRemotePort(int RemotePort )
	{
		this.RemotePort = RemotePort;
	}
			
	public int GetRemotePort()
	{
		return RemotePort;
	}
	public void SetSyncMilliSeconds(int SyncMilliSeconds )
	{
		this.SyncMilliSeconds = SyncMilliSeconds;
	}
			
	public int GetSyncMilliSeconds()
	{
		return SyncMilliSeconds;
	}
	public void SetReserved1(int Reserved1 )
	{
		this.Reserved1 = Reserved1;
	}
			
	public int GetReserved1()
	{
		return Reserved1;
	}
	public void SetReserved2(int Reserved2 )
	{
		this.Reserved2 = Reserved2;
	}
			
	public int GetReserved2()
	{
		return Reserved2;
	}
	public void SetReserved3(int Reserved3 )
	{
		this.Reserved3 = Reserved3;
	}
			
	public int GetReserved3()
	{
		return Reserved3;
	}
	public void SetReserved4(int Reserved4 )
	{
		this.Reserved4 = Reserved4;
	}
			
	public int GetReserved4()
	{
		return Reserved4;
	}
			
	@SuppressWarnings("rawtypes") static Class GetClass()
	{
	   try { return Class.forName("DE.allevel.ad.logo.fw.mram81.EecpConnConfig"); }
		catch ( ClassNotFoundException e ) { return null; }
	}
	
	public static int GetSize()
	{
		// Reserved4, a byte at offset 21, is the last field, so the record covers bytes 0 to 21,
		// which is 22 bytes.
		return 22;
	}
	
	public static int GetCount( Mem mem )
	{
	   return mem.GetCount( GetClass() );
	}
	
	void CompileIntoMemory( int offset, Mem mem )
	{
		mem.PutByte(offset + 0, this.Id );
		// Byte 2 is built by masking each value before shifting it. Only the low bit of each flag
		// and the low three bits of Reserved0 are kept, so a flag set to 2 is written as 0 and
		// lost on the round trip.
		mem.PutByte(offset + 1, this.Protocal );
		// flags packed into one byte: bits 0-4 single flags, bits 5-7 reserved
		mem.PutByte(offset + 2, 
			( this.ServerFlag & 1 ) << 0 |
			( this.AcceptAllFlag & 1 ) << 1 |
			( this.OutControlFlag & 1 ) << 2 |
			( this.DoubleConnectionFlag & 1 ) << 3 |
			( this.SingleConnectionFlag & 1 ) << 4 |
			( this.Reserved0 & 7 ) << 5 );
		// The widths follow from the offsets: a word takes two bytes (3-4, with TransCount at 5)
		// and a DWord takes four (8-11, with RemotePort at 12). The fields are packed with no
		// alignment.
		mem.PutWord(offset + 3, this.TranStartIndex );
		mem.PutByte(offset + 5, this.TransCount );
		mem.PutWord(offset + 6, this.LocalPort );
		mem.PutDWord(offset + 8, this.RemoteAddess );
		mem.PutWord(offset + 12, this.RemotePort );
		mem.PutDWord(offset + 14, this.SyncMilliSeconds );
		mem.PutByte(offset + 18, this.Reserved1 );
		mem.PutByte(offset + 19, this.Reserved2 );
		mem.PutByte(offset + 20, this.Reserved3 );
		mem.PutByte(offset + 21, this.Reserved4 );
	}
	
	void DeCompileFromMemory( int offset, Mem mem )
	{
		this.Id = mem.LoadByte( offset + 0 );
		this.Protocal = mem.LoadByte( offset + 1 );
		// Undoes the packing. For example, ServerFlag 1, DoubleConnectionFlag 1 and Reserved0 2
		// give 1 | 8 | 64 = 73; here (73 >> 3) & 1 = 1 and (73 >> 5) & 7 = 2, and the other flags
		// come out 0.
		int value8 = mem.LoadByte( offset + 2 );
		this.ServerFlag = ( value8 >> 0 ) & 1;
		this.AcceptAllFlag = ( value8 >> 1 ) & 1;
		this.OutControlFlag = ( value8 >> 2 ) & 1;
		this.DoubleConnectionFlag = ( value8 >> 3 ) & 1;
		this.SingleConnectionFlag = ( value8 >> 4 ) & 1;
		this.Reserved0 = ( value8 >> 5 ) & 7;
		this.TranStartIndex = mem.LoadWord( offset + 3 );
		this.TransCount = mem.LoadByte( offset + 5 );
		this.LocalPort = mem.LoadWord( offset + 6 );
		this.RemoteAddess = mem.LoadDWord( offset + 8 );
		this.RemotePort = mem.LoadWord( offset + 12 );
		this.SyncMilliSeconds = mem.LoadDWord( offset + 14 );
		this.Reserved1 = mem.LoadByte( offset + 18 );
		this.Reserved2 = mem.LoadByte( offset + 19 );
		this.Reserved3 = mem.LoadByte( offset + 20 );
		this.Reserved4 = mem.LoadByte( offset + 21 );
	}

	private	int Id;
	private	int Protocal;
	private	int ServerFlag;
	private	int AcceptAllFlag;
	private	int OutControlFlag;
	private	int DoubleConnectionFlag;
	private	int SingleConnectionFlag;
	private	int Reserved0;
	private	int TranStartIndex;
	private	int TransCount;
	private	int LocalPort;
	private	int RemoteAddess;
	private	int RemotePort;
	private	int SyncMilliSeconds;
	private	int Reserved1;
	private	int Reserved2;
	private	int Reserved3;
	private	int Reserved4;

}

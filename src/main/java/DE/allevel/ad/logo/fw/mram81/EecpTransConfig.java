package DE.allevel.ad.logo.fw.mram81;

public class EecpTransConfig extends Entry
{

	public void SetId(int Id )
	{
		this.Id = Id;
	}
			
	public int GetId()
	{
		return Id;
	}
	public void SetOp(int Op )
	{
		this.Op = Op;
	}
			
	public int GetOp()
	{
		return Op;
	}
	public void SetLocalRange(int LocalRange )
	{
		this.LocalRange = LocalRange;
	}
			
	public int GetLocalRange()
	{
		return LocalRange;
	}
	public void SetLocalSubRange(int LocalSubRange )
	{
		this.LocalSubRange = LocalSubRange;
	}
			
	public int GetLocalSubRange()
	{
		return LocalSubRange;
	}
	public void SetLocalAddr(int LocalAddr )
	{
		this.LocalAddr = LocalAddr;
	}
			
	public int GetLocalAddr()
	{
		return LocalAddr;
	}
	public void SetRemoteRange(int RemoteRange )
	{
		this.RemoteRange = RemoteRange;
	}
			
	public int GetRemoteRange()
	{
		return RemoteRange;
	}
	public void SetRemoteSubRange(int RemoteSubRange )
	{
		this.RemoteSubRange = RemoteSubRange;
	}
			
	public int GetRemoteSubRange()
	{
		return RemoteSubRange;
	}
	public void SetRemoteAddr(int RemoteAddr )
	{
		this.RemoteAddr = RemoteAddr;
	}
			
	public int GetRemoteAddr()
	{
		return RemoteAddr;
	}
	public void SetDataType(int DataType )
	{
		this.DataType = DataType;
	}
			
	public int GetDataType()
	{
		return DataType;
	}
	public void SetDataLength(int DataLength )
	{
		this.DataLength = DataLength;
	}
			
	public int GetDataLength()
	{
		return DataLength;
	}
	public void SetDeviceId(int DeviceId )
	{
		this.DeviceId = DeviceId;
	}
			
	public int GetDeviceId()
	{
		return DeviceId;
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
	   try { return Class.forName("DE.allevel.ad.logo.fw.mram81.EecpTransConfig"); }
		catch ( ClassNotFoundException e ) { return null; }
	}
	
	public static int GetSize()
	{
		// Reserved4, a byte at offset 27, is the last field, so the record is 28 bytes. For
		// example, DeviceId is a DWord at 20 that covers bytes 20-23, and Reserved1 comes at 24.
		return 28;
	}
	
	public static int GetCount( Mem mem )
	{
	   return mem.GetCount( GetClass() );
	}
	
	void CompileIntoMemory( int offset, Mem mem )
	{
		mem.PutWord(offset + 0, this.Id );
		mem.PutByte(offset + 2, this.Op );
		// The remote group below repeats this local group's shape of byte, word, DWord seven bytes
		// later: local at 3, 4, 6 and remote at 10, 11, 13. Each group covers seven bytes.
		mem.PutByte(offset + 3, this.LocalRange );
		mem.PutWord(offset + 4, this.LocalSubRange );
		mem.PutDWord(offset + 6, this.LocalAddr );
		mem.PutByte(offset + 10, this.RemoteRange );
		mem.PutWord(offset + 11, this.RemoteSubRange );
		mem.PutDWord(offset + 13, this.RemoteAddr );
		// RemoteAddr ends at byte 16, so DataType sits at 17 and the word DataLength covers 18-19.
		mem.PutByte(offset + 17, this.DataType );
		mem.PutWord(offset + 18, this.DataLength );
		mem.PutDWord(offset + 20, this.DeviceId );
		mem.PutByte(offset + 24, this.Reserved1 );
		mem.PutByte(offset + 25, this.Reserved2 );
		mem.PutByte(offset + 26, this.Reserved3 );
		mem.PutByte(offset + 27, this.Reserved4 );
	}
	
	void DeCompileFromMemory( int offset, Mem mem )
	{
		// Each field must be read at the same offset and width that CompileIntoMemory writes it,
		// or a round trip returns different values for that field.
		this.Id = mem.LoadWord( offset + 0 );
		this.Op = mem.LoadByte( offset + 2 );
		this.LocalRange = mem.LoadByte( offset + 3 );
		this.LocalSubRange = mem.LoadWord( offset + 4 );
		this.LocalAddr = mem.LoadDWord( offset + 6 );
		this.RemoteRange = mem.LoadByte( offset + 10 );
		this.RemoteSubRange = mem.LoadWord( offset + 11 );
		this.RemoteAddr = mem.LoadDWord( offset + 13 );
		this.DataType = mem.LoadByte( offset + 17 );
		this.DataLength = mem.LoadWord( offset + 18 );
		this.DeviceId = mem.LoadDWord( offset + 20 );
		this.Reserved1 = mem.LoadByte( offset + 24 );
		this.Reserved2 = mem.LoadByte( offset + 25 );
		this.Reserved3 = mem.LoadByte( offset + 26 );
		this.Reserved4 = mem.LoadByte( offset + 27 );
	}

	private	int Id;
	private	int Op;
	private	int LocalRange;
	private	int LocalSubRange;
	private	int LocalAddr;
	private	int RemoteRange;
	private	int RemoteSubRange;
	private	int RemoteAddr;
	private	int DataType;
	private	int DataLength;
	private	int DeviceId;
	private	int Reserved1;
	private	int Reserved2;
	private	int Reserved3;
	private	int Reserved4;

}

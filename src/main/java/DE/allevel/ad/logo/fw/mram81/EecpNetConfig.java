package DE.allevel.ad.logo.fw.mram81;

public class EecpNetConfig extends Entry
{

	public void SetVersion(int Version )
	{
		this.Version = Version;
	}
			
	public int GetVersion()
	{
		return Version;
	}
	public void SetConnectionCount(int ConnectionCount )
	{
		this.ConnectionCount = ConnectionCount;
	}
			
	public int GetConnectionCount()
	{
		return ConnectionCount;
	}
	public void SetTransferCount(int TransferCount )
	{
		this.TransferCount = TransferCount;
	}
			
	public int GetTransferCount()
	{
		return TransferCount;
	}
	public void SetConnections(EecpConnConfig[] Connections )
	{
		this.Connections = Connections;
	}
			
	public EecpConnConfig[] GetConnections()
	{
		return Connections;
	}
	public void SetTransfers(EecpTransConfig[] Transfers )
	{
		this.Transfers = Transfers;
	}
			
	public EecpTransConfig[] GetTransfers()
	{
		return Transfers;
	}
			
	@SuppressWarnings("rawtypes") static Class GetClass()
	{
	   try { return Class.forName("DE.allevel.ad.logo.fw.mram81.EecpNetConfig"); }
		catch ( ClassNotFoundException e ) { return null; }
	}
	
	public static int GetSize()
	{
		// The layout is 6 bytes of counts, then 22 × 8 = 176 bytes of connections ending at 182,
		// then 28 × 256 = 7168 bytes, and 182 + 7168 = 7350.
		return 7350;
	}
	
	public static int GetCount( Mem mem )
	{
	   return mem.GetCount( GetClass() );
	}
	
	void CompileIntoMemory( int offset, Mem mem )
	{
		mem.PutWord(offset + 0, this.Version );
		// These counts are stored separately from the arrays. The PutEntries and LoadEntries calls
		// below always pass the fixed counts 8 and 256, not these fields.
		mem.PutWord(offset + 2, this.ConnectionCount );
		mem.PutWord(offset + 4, this.TransferCount );
		mem.PutEntries(offset + 6, this.Connections, 22, 8 );
		mem.PutEntries(offset + 182, this.Transfers, 28, 256 );
	}
	
	void DeCompileFromMemory( int offset, Mem mem )
	{
		this.Version = mem.LoadWord( offset + 0 );
		this.ConnectionCount = mem.LoadWord( offset + 2 );
		this.TransferCount = mem.LoadWord( offset + 4 );
		// The cast needs LoadEntries to return an array of runtime type EecpConnConfig[]. The
		// offsets and counts must match the ones CompileIntoMemory uses.
		this.Connections = (EecpConnConfig[])mem.LoadEntries( offset + 6, EecpConnConfig.GetClass(), 22, 8 );
		this.Transfers = (EecpTransConfig[])mem.LoadEntries( offset + 182, EecpTransConfig.GetClass(), 28, 256 );
	}

	private	int Version;
	private	int ConnectionCount;
	private	int TransferCount;
	private	EecpConnConfig[] Connections = new EecpConnConfig[8];
	private	EecpTransConfig[] Transfers = new EecpTransConfig[256];

}

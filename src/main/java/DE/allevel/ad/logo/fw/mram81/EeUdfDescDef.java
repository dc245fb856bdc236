package DE.allevel.ad.logo.fw.mram81;

public class EeUdfDescDef extends Entry
{

	public void SetGUID(int[] GUID )
	{
		// Keeps the caller's array itself, not a copy, so later changes made through that
		// reference show up in the next CompileIntoMemory.
		this.GUID = GUID;
	}
			
	public int[] GetGUID()
	{
		return GUID;
	}
	public void Setidentifier(int[] identifier )
	{
		this.identifier = identifier;
	}
			
	public int[] Getidentifier()
	{
		return identifier;
	}
	public void SetBIcount(int BIcount )
	{
		this.BIcount = BIcount;
	}
			
	public int GetBIcount()
	{
		return BIcount;
	}
	public void SetAIcount(int AIcount )
	{
		this.AIcount = AIcount;
	}
			
	public int GetAIcount()
	{
		return AIcount;
	}
	public void SetBOcount(int BOcount )
	{
		this.BOcount = BOcount;
	}
			
	public int GetBOcount()
	{
		return BOcount;
	}
	public void SetAOcount(int AOcount )
	{
		this.AOcount = AOcount;
	}
			
	public int GetAOcount()
	{
		return AOcount;
	}
	public void Setpassword(int[] password )
	{
		this.password = password;
	}
			
	public int[] Getpassword()
	{
		return password;
	}
	public void SetoutputInfo(int[] outputInfo )
	{
		this.outputInfo = outputInfo;
	}
			
	public int[] GetoutputInfo()
	{
		return outputInfo;
	}
	public void SetparaInfo(int[] paraInfo )
	{
		this.paraInfo = paraInfo;
	}
			
	public int[] GetparaInfo()
	{
		return paraInfo;
	}
	public void SetparaName(int[][] paraName )
	{
		// The array needs at least 8 rows, because both layout methods index paraName[0] through
		// paraName[7].
		this.paraName = paraName;
	}
			
	public int[][] GetparaName()
	{
		return paraName;
	}
			
	/**
	 * Looks up this class by its full name at runtime and returns null if that throws
	 * ClassNotFoundException. GetCount and EeUdfTable pass the result to Mem.
	 */
	@SuppressWarnings("rawtypes") static Class GetClass()
	{
	   try { return Class.forName("DE.allevel.ad.logo.fw.mram81.EeUdfDescDef"); }
		catch ( ClassNotFoundException e ) { return null; }
	}
	
	public static int GetSize()
	{
		// This is where the last field ends: paraName starts at 54 and takes 8 × 4 = 32 bytes, and
		// 54 + 32 = 86.
		return 86;
	}
	
	public static int GetCount( Mem mem )
	{
	   return mem.GetCount( GetClass() );
	}
	
	void CompileIntoMemory( int offset, Mem mem )
	{
		// Each offset step equals the element count of the field before it (8-element GUID, next
		// field at 8), so each element takes one byte and there is no padding.
		mem.PutIntegers(offset + 0, this.GUID, 1, 8 );
		mem.PutIntegers(offset + 8, this.identifier, 1, 8 );
		mem.PutByte(offset + 16, this.BIcount );
		mem.PutByte(offset + 17, this.AIcount );
		mem.PutByte(offset + 18, this.BOcount );
		mem.PutByte(offset + 19, this.AOcount );
		mem.PutIntegers(offset + 20, this.password, 1, 10 );
		mem.PutIntegers(offset + 30, this.outputInfo, 1, 8 );
		mem.PutIntegers(offset + 38, this.paraInfo, 1, 16 );
		// paraName fills offsets 54-85, 8 names of 4 bytes each.
		for ( int i = 0; i < 8; i++ )
		{
			mem.PutIntegers(offset + 54 + i * 4, this.paraName[i], 1, 4 );
		}
	}
	
	void DeCompileFromMemory( int offset, Mem mem )
	{
		this.GUID = mem.LoadIntegers( offset + 0, 1, 8 );
		this.identifier = mem.LoadIntegers( offset + 8, 1, 8 );
		this.BIcount = mem.LoadByte( offset + 16 );
		this.AIcount = mem.LoadByte( offset + 17 );
		this.BOcount = mem.LoadByte( offset + 18 );
		this.AOcount = mem.LoadByte( offset + 19 );
		this.password = mem.LoadIntegers( offset + 20, 1, 10 );
		this.outputInfo = mem.LoadIntegers( offset + 30, 1, 8 );
		this.paraInfo = mem.LoadIntegers( offset + 38, 1, 16 );
		for ( int i = 0; i < 8; i++ )
		{
			// Rows go into the existing paraName array instead of a new one. A shorter array set
			// through SetparaName makes this loop throw ArrayIndexOutOfBoundsException.
			this.paraName[i] = mem.LoadIntegers( offset + 54 + i * 4, 1, 4 );
		}
	}

	private	int[] GUID = new int[8];
	private	int[] identifier = new int[8];
	private	int BIcount;
	private	int AIcount;
	private	int BOcount;
	private	int AOcount;
	private	int[] password = new int[10];
	private	int[] outputInfo = new int[8];
	private	int[] paraInfo = new int[16];
	private	int[][] paraName = new int[8][4];

}

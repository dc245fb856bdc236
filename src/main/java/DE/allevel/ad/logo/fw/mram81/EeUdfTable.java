package DE.allevel.ad.logo.fw.mram81;

public class EeUdfTable extends Entry
{

	public void SettypeCount(int typeCount )
	{
		this.typeCount = typeCount;
	}
			
	public int GettypeCount()
	{
		return typeCount;
	}
	public void SetInstanceCount(int InstanceCount )
	{
		this.InstanceCount = InstanceCount;
	}
			
	public int GetInstanceCount()
	{
		return InstanceCount;
	}
	public void SettopInstncCount(int topInstncCount )
	{
		this.topInstncCount = topInstncCount;
	}
			
	public int GettopInstncCount()
	{
		return topInstncCount;
	}
	public void SetinstanceToType(int[] instanceToType )
	{
		this.instanceToType = instanceToType;
	}
			
	public int[] GetinstanceToType()
	{
		return instanceToType;
	}
	public void SetprgToUDFInst(EePrgLineUdfInst[] prgToUDFInst )
	{
		this.prgToUDFInst = prgToUDFInst;
	}
			
	public EePrgLineUdfInst[] GetprgToUDFInst()
	{
		return prgToUDFInst;
	}
	public void SetPAtoUDFInst(EePaUdfInst[] PAtoUDFInst )
	{
		this.PAtoUDFInst = PAtoUDFInst;
	}
			
	public EePaUdfInst[] GetPAtoUDFInst()
	{
		return PAtoUDFInst;
	}
	public void SetUDFInstDef(EeUdfInstDef[] UDFInstDef )
	{
		this.UDFInstDef = UDFInstDef;
	}
			
	public EeUdfInstDef[] GetUDFInstDef()
	{
		return UDFInstDef;
	}
	public void SetUDFdescription(EeUdfDescDef[] UDFdescription )
	{
		this.UDFdescription = UDFdescription;
	}
			
	public EeUdfDescDef[] GetUDFdescription()
	{
		return UDFdescription;
	}
	public void SettopUDFInfo(EeTopUdfInfo[] topUDFInfo )
	{
		this.topUDFInfo = topUDFInfo;
	}
			
	public EeTopUdfInfo[] GettopUDFInfo()
	{
		return topUDFInfo;
	}
			
	@SuppressWarnings("rawtypes") static Class GetClass()
	{
	   try { return Class.forName("DE.allevel.ad.logo.fw.mram81.EeUdfTable"); }
		catch ( ClassNotFoundException e ) { return null; }
	}
	
	public static int GetSize()
	{
		// Traced through the layout: 6 + 64 = 70, + 3 × 400 = 1270, + 2 × 192 = 1654, + 5 × 64 =
		// 1974, + 86 × 16 = 3350, + 62 × 64 = 7318.
		return 7318;
	}
	
	public static int GetCount( Mem mem )
	{
	   return mem.GetCount( GetClass() );
	}
	
	void CompileIntoMemory( int offset, Mem mem )
	{
		mem.PutWord(offset + 0, this.typeCount );
		mem.PutWord(offset + 2, this.InstanceCount );
		mem.PutWord(offset + 4, this.topInstncCount );
		// Each offset below is the previous offset plus element size times count. Changing any one
		// size or count moves every later block and also changes GetSize.
		mem.PutIntegers(offset + 6, this.instanceToType, 1, 64 );
		mem.PutEntries(offset + 70, this.prgToUDFInst, 3, 400 );
		mem.PutEntries(offset + 1270, this.PAtoUDFInst, 2, 192 );
		mem.PutEntries(offset + 1654, this.UDFInstDef, 5, 64 );
		// The 86 must equal EeUdfDescDef.GetSize(), just as the 5 above equals
		// EeUdfInstDef.GetSize().
		mem.PutEntries(offset + 1974, this.UDFdescription, 86, 16 );
		mem.PutEntries(offset + 3350, this.topUDFInfo, 62, 64 );
	}
	
	void DeCompileFromMemory( int offset, Mem mem )
	{
		this.typeCount = mem.LoadWord( offset + 0 );
		this.InstanceCount = mem.LoadWord( offset + 2 );
		this.topInstncCount = mem.LoadWord( offset + 4 );
		this.instanceToType = mem.LoadIntegers( offset + 6 ,1, 64);
		// The cast throws ClassCastException unless LoadEntries returns an array whose runtime
		// type is EePrgLineUdfInst[]. The count 400 must match the count used when writing.
		this.prgToUDFInst = (EePrgLineUdfInst[])mem.LoadEntries( offset + 70, EePrgLineUdfInst.GetClass(), 3, 400 );
		this.PAtoUDFInst = (EePaUdfInst[])mem.LoadEntries( offset + 1270, EePaUdfInst.GetClass(), 2, 192 );
		this.UDFInstDef = (EeUdfInstDef[])mem.LoadEntries( offset + 1654, EeUdfInstDef.GetClass(), 5, 64 );
		this.UDFdescription = (EeUdfDescDef[])mem.LoadEntries( offset + 1974, EeUdfDescDef.GetClass(), 86, 16 );
		this.topUDFInfo = (EeTopUdfInfo[])mem.LoadEntries( offset + 3350, EeTopUdfInfo.GetClass(), 62, 64 );
	}

	private	int typeCount;
	private	int InstanceCount;
	private	int topInstncCount;
	private	int[] instanceToType = new int[64];
	private	EePrgLineUdfInst[] prgToUDFInst = new EePrgLineUdfInst[400];
	private	EePaUdfInst[] PAtoUDFInst = new EePaUdfInst[192];
	private	EeUdfInstDef[] UDFInstDef = new EeUdfInstDef[64];
	private	EeUdfDescDef[] UDFdescription = new EeUdfDescDef[16];
	private	EeTopUdfInfo[] topUDFInfo = new EeTopUdfInfo[64];

}

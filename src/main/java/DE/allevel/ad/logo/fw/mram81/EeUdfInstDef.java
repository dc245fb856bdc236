/*
 * Keeps a 5-byte record, a one-byte fatherInstncID followed by a four-byte input, and writes it to
 * or reads it from a Mem image at a given offset. The write and read layouts match.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EeUdfInstDef extends Entry
{

	public void SetfatherInstncID(int fatherInstncID )
	{
		this.fatherInstncID = fatherInstncID;
	}
			
	public int GetfatherInstncID()
	{
		return fatherInstncID;
	}
	public void Setinput(int input )
	{
		this.input = input;
	}
			
	public int Getinput()
	{
		return input;
	}
			
	@SuppressWarnings("rawtypes") static Class GetClass()
	{
	   try { return Class.forName("DE.allevel.ad.logo.fw.mram81.EeUdfInstDef"); }
		catch ( ClassNotFoundException e ) { return null; }
	}
	
	public static int GetSize()
	{
		// Made of one byte at offset 0 plus a DWord at offset 1, so 1 + 4 = 5 bytes with no
		// alignment padding.
		return 5;
	}
	
	public static int GetCount( Mem mem )
	{
	   return mem.GetCount( GetClass() );
	}
	
	void CompileIntoMemory( int offset, Mem mem )
	{
		mem.PutByte(offset + 0, this.fatherInstncID );
		mem.PutDWord(offset + 1, this.input );
	}
	
	void DeCompileFromMemory( int offset, Mem mem )
	{
		this.fatherInstncID = mem.LoadByte( offset + 0 );
		this.input = mem.LoadDWord( offset + 1 );
	}

	private	int fatherInstncID;
	private	int input;

}

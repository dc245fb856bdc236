package DE.allevel.ad.logo.fw.mram81;

public class EEBMDatalogConfiguredValue extends Entry
{
	public void SetConfiguredBlock(FkRefT newConfiguredBlock)
	{
		ConfiguredBlock = newConfiguredBlock;
	}

	public FkRefT GetConfiguredBlock()
	{
		return ConfiguredBlock;
	}

	public void SetParamIndex(int newParamIndex)
	{
		ParamIndex = newParamIndex;
	}

	public int GetParamIndex()
	{
		return ParamIndex;
	}

	public void Setreserved(int newreserved)
	{
		reserved = newreserved;
	}

	public int Getreserved()
	{
		return reserved;
	}


	/**<TDL: Korresponding class for this entry in java */
	static Class<?> GetClass()
	{
		Class<?> entryClass = null;
		
		try
		{
			// Returns null if the class can't be loaded, because the exception is swallowed.
			entryClass = Class.forName("DE.allevel.ad.logo.fw.mram81.EEBMDatalogConfiguredValue");
		}
		catch(ClassNotFoundException e){}
		
		return entryClass;
	}

	/**<TDL: byte size of this entry*/
	public static int GetSize()
	{
		// ConfiguredBlock fills bytes 0-1, ParamIndex byte 2 and reserved byte 3, for 4 bytes in
		// all.
		return 4;
	}

	/**<TDL: max entry occurrence*/
	public static int GetCount(Mem mmem)
	{
		return mmem.GetCount(EEBMDatalogConfiguredValue.GetClass());
	}

	//writes this entry into memory at offset
	void CompileIntoMemory(int offset, Mem mmem)
	{
		// ConfiguredBlock takes two bytes, so the following fields start at offset+2.
		mmem.PutEntry(offset+0, ConfiguredBlock);
		mmem.PutByte(offset+2, ParamIndex);
		mmem.PutByte(offset+3, reserved);
	}

	//reads this entry from memory at offset
	void DeCompileFromMemory(int offset, Mem mmem)
	{
		ConfiguredBlock = (FkRefT)mmem.LoadEntry(offset+0, FkRefT.GetClass());
		ParamIndex = mmem.LoadByte(offset+2);
		reserved = mmem.LoadByte(offset+3);
	}

	private FkRefT ConfiguredBlock;
	private int ParamIndex;
	private int reserved;
}

package DE.allevel.ad.logo.fw.mram81;

public class DynamicServerFilter extends Entry
{
	public void SetEnableFilter(int newEnableFilter)
	{
		EnableFilter = newEnableFilter;
	}

	public int GetEnableFilter()
	{
		return EnableFilter;
	}

	public void SetFilterPool(int[] newFilterPool)
	{
		FilterPool = newFilterPool;
	}

	public int[] GetFilterPool()
	{
		return FilterPool;
	}


	/**<TDL: Korresponding class for this entry in java */
	static Class<?> GetClass()
	{
		Class<?> entryClass = null;
		
		try
		{
			// Returns null if the class can't be loaded, because the exception is swallowed.
			entryClass = Class.forName("DE.allevel.ad.logo.fw.mram81.DynamicServerFilter");
		}
		catch(ClassNotFoundException e){}
		
		return entryClass;
	}

	/**<TDL: byte size of this entry*/
	public static int GetSize()
	{
		// One flag byte plus FilterPool from offset+1 gives 1 + 4*8 = 33 bytes.
		return 33;
	}

	/**<TDL: max entry occurrence*/
	public static int GetCount(Mem mmem)
	{
		return mmem.GetCount(DynamicServerFilter.GetClass());
	}

	//writes this entry into memory at offset
	void CompileIntoMemory(int offset, Mem mmem)
	{
		mmem.PutByte(offset+0, EnableFilter);
		mmem.PutIntegers(offset+1, FilterPool, 4,8);
	}

	//reads this entry from memory at offset
	void DeCompileFromMemory(int offset, Mem mmem)
	{
		EnableFilter = mmem.LoadByte(offset+0);
		FilterPool = mmem.LoadIntegers(offset+1, 4,8);
	}

	private int EnableFilter;
	private int[] FilterPool = new int[8];
}

package DE.allevel.ad.logo.fw.mram81;

public class AnalogOutputTable extends Entry
{
	public void SetAqStatus(int newAqStatus)
	{
		AqStatus = newAqStatus;
	}

	public int GetAqStatus()
	{
		return AqStatus;
	}

	public void SetAqDefined(int[] newAqDefined)
	{
		AqDefined = newAqDefined;
	}

	public int[] GetAqDefined()
	{
		return AqDefined;
	}


	/**<TDL: Korresponding class for this entry in java */
	static Class<?> GetClass()
	{
		Class<?> entryClass = null;
		
		try
		{
			// Returns null if the class can't be loaded, because the exception is swallowed.
			entryClass = Class.forName("DE.allevel.ad.logo.fw.mram81.AnalogOutputTable");
		}
		catch(ClassNotFoundException e){}
		
		return entryClass;
	}

	/**<TDL: byte size of this entry*/
	public static int GetSize()
	{
		// One status byte plus AqDefined from offset+1 gives 1 + 2*8 = 17 bytes.
		return 17;
	}

	/**<TDL: max entry occurrence*/
	public static int GetCount(Mem mmem)
	{
		return mmem.GetCount(AnalogOutputTable.GetClass());
	}

	//writes this entry into memory at offset
	void CompileIntoMemory(int offset, Mem mmem)
	{
		mmem.PutByte(offset+0, AqStatus);
		mmem.PutIntegers(offset+1, AqDefined, 2,8);
	}

	//reads this entry from memory at offset
	void DeCompileFromMemory(int offset, Mem mmem)
	{
		AqStatus = mmem.LoadByte(offset+0);
		AqDefined = mmem.LoadIntegers(offset+1, 2,8);
	}

	private int AqStatus;
	private int[] AqDefined = new int[8];
}

package DE.allevel.ad.logo.fw.mram81;

public class EENetNetInputToVMConfigDiag extends EENetNetInputToVMConfig
{
	public void SetDiagConfig(int newDiagConfig)
	{
		DiagConfig = newDiagConfig;
	}

	public int GetDiagConfig()
	{
		return DiagConfig;
	}

	public void SetReseved(int[] newReseved)
	{
		Reseved = newReseved;
	}

	public int[] GetReseved()
	{
		return Reseved;
	}


	/**<TDL: Korresponding class for this entry in java */
	static Class<?> GetClass()
	{
		Class<?> entryClass = null;
		
		try
		{
			// Returns null if the class can't be loaded, because the exception is swallowed.
			entryClass = Class.forName("DE.allevel.ad.logo.fw.mram81.EENetNetInputToVMConfigDiag");
		}
		catch(ClassNotFoundException e){}
		
		return entryClass;
	}

	/**<TDL: byte size of this entry*/
	public static int GetSize()
	{
		// A 2-byte DiagConfig word plus 11 one-byte reserved values gives 2 + 11 = 13 bytes.
		return 13;
	}

	/**<TDL: max entry occurrence*/
	public static int GetCount(Mem mmem)
	{
		return mmem.GetCount(EENetNetInputToVMConfigDiag.GetClass());
	}

	//writes this entry into memory at offset
	void CompileIntoMemory(int offset, Mem mmem)
	{
		// Reseved starts at offset+2 because DiagConfig is a word.
		mmem.PutWord(offset+0, DiagConfig);
		mmem.PutIntegers(offset+2, Reseved, 1,11);
	}

	//reads this entry from memory at offset
	void DeCompileFromMemory(int offset, Mem mmem)
	{
		DiagConfig = mmem.LoadWord(offset+0);
		Reseved = mmem.LoadIntegers(offset+2, 1,11);
	}

	private int DiagConfig;
	private int[] Reseved = new int[11];
}

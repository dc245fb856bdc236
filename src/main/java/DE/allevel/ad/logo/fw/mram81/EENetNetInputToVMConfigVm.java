package DE.allevel.ad.logo.fw.mram81;

public class EENetNetInputToVMConfigVm extends EENetNetInputToVMConfig
{
	public void Setddr(int newddr)
	{
		ddr = newddr;
	}

	public int Getddr()
	{
		return ddr;
	}

	public void SetReserved(int[] newReserved)
	{
		Reserved = newReserved;
	}

	public int[] GetReserved()
	{
		return Reserved;
	}


	/**<TDL: Korresponding class for this entry in java */
	static Class<?> GetClass()
	{
		Class<?> entryClass = null;
		
		try
		{
			// Returns null if the class can't be loaded, because the exception is swallowed.
			entryClass = Class.forName("DE.allevel.ad.logo.fw.mram81.EENetNetInputToVMConfigVm");
		}
		catch(ClassNotFoundException e){}
		
		return entryClass;
	}

	/**<TDL: byte size of this entry*/
	public static int GetSize()
	{
		// A 2-byte ddr word plus 11 one-byte reserved values gives 2 + 11 = 13 bytes.
		return 13;
	}

	/**<TDL: max entry occurrence*/
	public static int GetCount(Mem mmem)
	{
		return mmem.GetCount(EENetNetInputToVMConfigVm.GetClass());
	}

	//writes this entry into memory at offset
	void CompileIntoMemory(int offset, Mem mmem)
	{
		// Reserved starts at offset+2 because ddr is a word.
		mmem.PutWord(offset+0, ddr);
		mmem.PutIntegers(offset+2, Reserved, 1,11);
	}

	//reads this entry from memory at offset
	void DeCompileFromMemory(int offset, Mem mmem)
	{
		ddr = mmem.LoadWord(offset+0);
		Reserved = mmem.LoadIntegers(offset+2, 1,11);
	}

	private int ddr;
	private int[] Reserved = new int[11];
}

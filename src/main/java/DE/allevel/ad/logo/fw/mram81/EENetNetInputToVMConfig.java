package DE.allevel.ad.logo.fw.mram81;

public abstract class EENetNetInputToVMConfig extends Entry
{

	/**<TDL: Korresponding class for this entry in java */
	static Class<?> GetClass()
	{
		Class<?> entryClass = null;
		
		try
		{
			entryClass = Class.forName("DE.allevel.ad.logo.fw.mram81.EENetNetInputToVMConfig");
		}
		catch(ClassNotFoundException e){}
		
		return entryClass;
	}

	/**<TDL: byte size of this entry*/
	public static int GetSize()
	{
		// All four config variants share this 13-byte size.
		return 13;
	}

	/**<TDL: max entry occurrence*/
	public static int GetCount(Mem mmem)
	{
		return mmem.GetCount(EENetNetInputToVMConfig.GetClass());
	}

	/**
	 * Empty, so writing and reading are done only by the concrete subclasses.
	 */
	void CompileIntoMemory(int offset, Mem mmem){}

	void DeCompileFromMemory(int offset, Mem mmem){}

}

package DE.allevel.ad.logo.fw.mram81;

public class EENetNetInputToVMConfigRemoteDevice extends EENetNetInputToVMConfig
{
	public void SetRemoteDeviceConfig(int[] newRemoteDeviceConfig)
	{
		RemoteDeviceConfig = newRemoteDeviceConfig;
	}

	public int[] GetRemoteDeviceConfig()
	{
		return RemoteDeviceConfig;
	}


	/**<TDL: Korresponding class for this entry in java */
	static Class<?> GetClass()
	{
		Class<?> entryClass = null;
		
		try
		{
			// Returns null if the class can't be loaded, because the exception is swallowed.
			entryClass = Class.forName("DE.allevel.ad.logo.fw.mram81.EENetNetInputToVMConfigRemoteDevice");
		}
		catch(ClassNotFoundException e){}
		
		return entryClass;
	}

	/**<TDL: byte size of this entry*/
	public static int GetSize()
	{
		// Thirteen one-byte values from offset 0 give 1*13 = 13 bytes.
		return 13;
	}

	/**<TDL: max entry occurrence*/
	public static int GetCount(Mem mmem)
	{
		return mmem.GetCount(EENetNetInputToVMConfigRemoteDevice.GetClass());
	}

	//writes this entry into memory at offset
	void CompileIntoMemory(int offset, Mem mmem)
	{
		// Write and read must both use 1 and 13 so the layout matches.
		mmem.PutIntegers(offset+0, RemoteDeviceConfig, 1,13);
	}

	//reads this entry from memory at offset
	void DeCompileFromMemory(int offset, Mem mmem)
	{
		RemoteDeviceConfig = mmem.LoadIntegers(offset+0, 1,13);
	}

	private int[] RemoteDeviceConfig = new int[13];
}

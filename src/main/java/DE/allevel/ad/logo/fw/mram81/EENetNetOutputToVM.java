package DE.allevel.ad.logo.fw.mram81;

public class EENetNetOutputToVM extends Entry
{
	public void SetSource(EENetNetOutputToVMSource newSource)
	{
		Source = newSource;
	}

	public EENetNetOutputToVMSource GetSource()
	{
		return Source;
	}

	public void SetConfig(EENetNetOutputToVMConfig newConfig)
	{
		Config = newConfig;
	}

	public EENetNetOutputToVMConfig GetConfig()
	{
		return Config;
	}


	/**<TDL: Korresponding class for this entry in java */
	static Class<?> GetClass()
	{
		Class<?> entryClass = null;
		
		try
		{
			entryClass = Class.forName("DE.allevel.ad.logo.fw.mram81.EENetNetOutputToVM");
		}
		catch(ClassNotFoundException e){}
		
		return entryClass;
	}

	/**<TDL: byte size of this entry*/
	public static int GetSize()
	{
		// The source takes one byte at offset 0, and Config starts at offset+1.
		return 14;
	}

	/**<TDL: max entry occurrence*/
	public static int GetCount(Mem mmem)
	{
		return mmem.GetCount(EENetNetOutputToVM.GetClass());
	}

	//writes this entry into memory at offset
	void CompileIntoMemory(int offset, Mem mmem)
	{
		mmem.PutEntry(offset+0, Source);
		// Config is written as whichever subclass it currently holds.
		mmem.PutEntry(offset+1, Config);
	}

	//reads this entry from memory at offset, the config type depends on the source flags
	void DeCompileFromMemory(int offset, Mem mmem)
	{
		Source = (EENetNetOutputToVMSource)mmem.LoadEntry(offset+0, EENetNetOutputToVMSource.GetClass());
		// There is no Diag case here. The flags are checked in the order Slaver, RemoteDevice, Vm,
		// and the last match decides the type. If none is 1, Config keeps its previous value,
		// which may be null.
		if(GetSource().GetSlaverFlag() == 1)
		{
			Config = (EENetNetOutputToVMConfig)mmem.LoadEntry(offset+1, EENetNetOutputToVMConfigSlaver.GetClass());
		}
		if(GetSource().GetRemoteDeviceFlag() == 1)
		{
			Config = (EENetNetOutputToVMConfig)mmem.LoadEntry(offset+1, EENetNetOutputToVMConfigRemoteDevice.GetClass());
		}
		if(GetSource().GetVmFlag() == 1)
		{
			Config = (EENetNetOutputToVMConfig)mmem.LoadEntry(offset+1, EENetNetOutputToVMConfigVm.GetClass());
		}
	}

	private EENetNetOutputToVMSource Source;
	private EENetNetOutputToVMConfig Config;
}

package DE.allevel.ad.logo.fw.mram81;

public class EENetNetInputToVM extends Entry
{
	public void SetSource(EENetNetInputToVMSource newSource)
	{
		Source = newSource;
	}

	public EENetNetInputToVMSource GetSource()
	{
		return Source;
	}

	public void SetConfig(EENetNetInputToVMConfig newConfig)
	{
		Config = newConfig;
	}

	public EENetNetInputToVMConfig GetConfig()
	{
		return Config;
	}


	/**<TDL: Korresponding class for this entry in java */
	static Class<?> GetClass()
	{
		Class<?> entryClass = null;
		
		try
		{
			entryClass = Class.forName("DE.allevel.ad.logo.fw.mram81.EENetNetInputToVM");
		}
		catch(ClassNotFoundException e){}
		
		return entryClass;
	}

	/**<TDL: byte size of this entry*/
	public static int GetSize()
	{
		// One source byte at offset 0 plus a 13-byte config from offset+1 gives 14 bytes.
		return 14;
	}

	/**<TDL: max entry occurrence*/
	public static int GetCount(Mem mmem)
	{
		return mmem.GetCount(EENetNetInputToVM.GetClass());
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
		Source = (EENetNetInputToVMSource)mmem.LoadEntry(offset+0, EENetNetInputToVMSource.GetClass());
		// The flags are checked in the order Diag, Slaver, RemoteDevice, Vm. If several are 1, the
		// last match decides the type. If none is 1, Config keeps its previous value, which may be
		// null.
		if(GetSource().GetDiagFlag() == 1)
		{
			Config = (EENetNetInputToVMConfig)mmem.LoadEntry(offset+1, EENetNetInputToVMConfigDiag.GetClass());
		}
		if(GetSource().GetSlaverFlag() == 1)
		{
			Config = (EENetNetInputToVMConfig)mmem.LoadEntry(offset+1, EENetNetInputToVMConfigSlaver.GetClass());
		}
		if(GetSource().GetRemoteDeviceFlag() == 1)
		{
			Config = (EENetNetInputToVMConfig)mmem.LoadEntry(offset+1, EENetNetInputToVMConfigRemoteDevice.GetClass());
		}
		if(GetSource().GetVmFlag() == 1)
		{
			Config = (EENetNetInputToVMConfig)mmem.LoadEntry(offset+1, EENetNetInputToVMConfigVm.GetClass());
		}
	}

	private EENetNetInputToVMSource Source;
	private EENetNetInputToVMConfig Config;
}

package DE.allevel.ad.logo.fw.mram81;

public class EENetNetInputToVMSource extends Entry
{
	public void SetVmFlag(int newVmFlag)
	{
		VmFlag = newVmFlag;
	}

	public int GetVmFlag()
	{
		return VmFlag;
	}

	public void SetRemoteDeviceFlag(int newRemoteDeviceFlag)
	{
		RemoteDeviceFlag = newRemoteDeviceFlag;
	}

	public int GetRemoteDeviceFlag()
	{
		return RemoteDeviceFlag;
	}

	public void SetSlaverFlag(int newSlaverFlag)
	{
		SlaverFlag = newSlaverFlag;
	}

	public int GetSlaverFlag()
	{
		return SlaverFlag;
	}

	public void SetDiagFlag(int newDiagFlag)
	{
		DiagFlag = newDiagFlag;
	}

	public int GetDiagFlag()
	{
		return DiagFlag;
	}

	public void SetReserved(int newReserved)
	{
		Reserved = newReserved;
	}

	public int GetReserved()
	{
		return Reserved;
	}


	/**<TDL: Korresponding class for this entry in java */
	static Class<?> GetClass()
	{
		Class<?> entryClass = null;
		
		try
		{
			entryClass = Class.forName("DE.allevel.ad.logo.fw.mram81.EENetNetInputToVMSource");
		}
		catch(ClassNotFoundException e){}
		
		return entryClass;
	}

	/**<TDL: byte size of this entry*/
	public static int GetSize()
	{
		// All five fields share one byte.
		return 1;
	}

	/**<TDL: max entry occurrence*/
	public static int GetCount(Mem mmem)
	{
		return mmem.GetCount(EENetNetInputToVMSource.GetClass());
	}

	//packs the flags into one byte at offset
	void CompileIntoMemory(int offset, Mem mmem)
	{
		// Each value is masked before shifting, so extra bits are dropped. For example, VmFlag=1
		// and DiagFlag=1 give 0x09, and Reserved=0x1F is stored as 0xF.
		mmem.PutByte(offset+0, ((VmFlag&0x1)<<0) | ((RemoteDeviceFlag&0x1)<<1) | ((SlaverFlag&0x1)<<2) | ((DiagFlag&0x1)<<3) | ((Reserved&0xf)<<4));
	}

	//unpacks the flags from the byte at offset
	void DeCompileFromMemory(int offset, Mem mmem)
	{
		// This is the exact reverse of the packing in CompileIntoMemory. Each bit position must
		// stay the same in both methods.
		int mc = mmem.LoadByte(offset+0);
		VmFlag = ((mc>>0) & 0x1);
		RemoteDeviceFlag = ((mc>>1) & 0x1);
		SlaverFlag = ((mc>>2) & 0x1);
		DiagFlag = ((mc>>3) & 0x1);
		Reserved = ((mc>>4) & 0xf);
	}

	private int VmFlag;//bit 0
	private int RemoteDeviceFlag;//bit 1
	private int SlaverFlag;//bit 2
	private int DiagFlag;//bit 3
	private int Reserved;//bits 4-7
}

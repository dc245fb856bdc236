package DE.allevel.ad.logo.fw.mram81;

public class EecpVmMappingConfig extends Entry
{
	
	public void SetParatoVM(EENetParameter[] ParatoVM)
	{
		this.ParatoVM=ParatoVM;
	}
	
	public EENetParameter[] GetParatoVM()
	{
		return ParatoVM;
	}

	public void SetNetItoVM(EENetNetInputToVM[] NetItoVM)
	{
		this.NetItoVM=NetItoVM;
	}
	
	public EENetNetInputToVM[] GetNetItoVM()
	{
		return NetItoVM;
	}

	public void SetNetAItoVM(EENetNetInputToVM[] NetAItoVM)
	{
		this.NetAItoVM=NetAItoVM;
	}
	
	public EENetNetInputToVM[] GetNetAItoVM()
	{
		return NetAItoVM;
	}

	public void SetNetQtoVM(EENetNetOutputToVM[] NetQtoVM)
	{
		this.NetQtoVM=NetQtoVM;
	}
	
	public EENetNetOutputToVM[] GetNetQtoVM()
	{
		return NetQtoVM;
	}

	public void SetNetAQtoVM(EENetNetOutputToVM[] NetAQtoVM)
	{
		this.NetAQtoVM=NetAQtoVM;
	}
	
	public EENetNetOutputToVM[] GetNetAQtoVM()
	{
		return NetAQtoVM;
	}

	static Class<?> GetClass()
	{
		try
		{
			return Class.forName("DE.allevel.ad.logo.fw.mram81.EecpVmMappingConfig");
		}
		catch(ClassNotFoundException e)
		{
		}
		return null;
	}

	public static int GetSize()
	{
		return 2784;
	}

	public static int GetCount(Mem _mem)
	{
		return _mem.GetCount(GetClass());
	}

	/**
	 * Each array starts where the previous one ends: 5*64=320, 320+14*64=1216, 1216+14*32=1664,
	 * 1664+14*64=2560 and 2560+14*16=2784, which is GetSize. An array shorter than its count
	 * writes fewer elements, and a null array writes nothing.
	 */
	void CompileIntoMemory(int _offset,Mem _mem)
	{
		_mem.PutEntries( _offset+0 , ParatoVM , 5 , 64 );
		_mem.PutEntries( _offset+320 , NetItoVM , 14 , 64 );
		_mem.PutEntries( _offset+1216 , NetAItoVM , 14 , 32 );
		_mem.PutEntries( _offset+1664 , NetQtoVM , 14 , 64 );
		_mem.PutEntries( _offset+2560 , NetAQtoVM , 14 , 16 );
	}

	/**
	 * Loading builds arrays of exactly the listed counts, replacing whatever arrays the setters
	 * installed.
	 */
	void DeCompileFromMemory(int _offset,Mem _mem)
	{
		ParatoVM=(EENetParameter[])_mem.LoadEntries( _offset+0 , EENetParameter.GetClass() , 5 , 64 );
		NetItoVM=(EENetNetInputToVM[])_mem.LoadEntries( _offset+320 , EENetNetInputToVM.GetClass() , 14 , 64 );
		NetAItoVM=(EENetNetInputToVM[])_mem.LoadEntries( _offset+1216 , EENetNetInputToVM.GetClass() , 14 , 32 );
		NetQtoVM=(EENetNetOutputToVM[])_mem.LoadEntries( _offset+1664 , EENetNetOutputToVM.GetClass() , 14 , 64 );
		NetAQtoVM=(EENetNetOutputToVM[])_mem.LoadEntries( _offset+2560 , EENetNetOutputToVM.GetClass() , 14 , 16 );
	}
	
	/**
	 * The default lengths match the counts in the layout. Elements start null, and PutEntry skips
	 * null elements, so their bytes are left untouched.
	 */
	private EENetParameter[] ParatoVM=new EENetParameter[64];
	private EENetNetInputToVM[] NetItoVM=new EENetNetInputToVM[64];
	private EENetNetInputToVM[] NetAItoVM=new EENetNetInputToVM[32];
	private EENetNetOutputToVM[] NetQtoVM=new EENetNetOutputToVM[64];
	private EENetNetOutputToVM[] NetAQtoVM=new EENetNetOutputToVM[16];

}

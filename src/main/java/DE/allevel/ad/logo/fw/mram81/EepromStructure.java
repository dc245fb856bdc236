package DE.allevel.ad.logo.fw.mram81;

public class EepromStructure extends Entry
{
	
	public void SetTSState(int TSState)
	{
		this.TSState=TSState;
	}
	
	public int GetTSState()
	{
		return TSState;
	}

	public void SetSdCardSn(int[] SdCardSn)
	{
		this.SdCardSn=SdCardSn;
	}
	
	public int[] GetSdCardSn()
	{
		return SdCardSn;
	}

	public void SetSdCircuitBinFileChecksum(int SdCircuitBinFileChecksum)
	{
		this.SdCircuitBinFileChecksum=SdCircuitBinFileChecksum;
	}
	
	public int GetSdCircuitBinFileChecksum()
	{
		return SdCircuitBinFileChecksum;
	}

	public void SetDatalog(EeDatalogArea Datalog)
	{
		this.Datalog=Datalog;
	}
	
	public EeDatalogArea GetDatalog()
	{
		return Datalog;
	}

	public void SetTraceStorage(TracelogArea TraceStorage)
	{
		this.TraceStorage=TraceStorage;
	}
	
	public TracelogArea GetTraceStorage()
	{
		return TraceStorage;
	}

	public void SetTdPowerOnScreen(EeTdPowerOnScreen TdPowerOnScreen)
	{
		this.TdPowerOnScreen=TdPowerOnScreen;
	}
	
	public EeTdPowerOnScreen GetTdPowerOnScreen()
	{
		return TdPowerOnScreen;
	}

	public void SetHttpUsersData(EeHttpUsersData HttpUsersData)
	{
		this.HttpUsersData=HttpUsersData;
	}
	
	public EeHttpUsersData GetHttpUsersData()
	{
		return HttpUsersData;
	}

	public void SetBmSetting(EeBmSetting BmSetting)
	{
		this.BmSetting=BmSetting;
	}
	
	public EeBmSetting GetBmSetting()
	{
		return BmSetting;
	}

	public void SetPcSetting(EePcSetting PcSetting)
	{
		this.PcSetting=PcSetting;
	}
	
	public EePcSetting GetPcSetting()
	{
		return PcSetting;
	}

	public void SetCommonSetting(EeCommonSetting CommonSetting)
	{
		this.CommonSetting=CommonSetting;
	}
	
	public EeCommonSetting GetCommonSetting()
	{
		return CommonSetting;
	}

	public void SetRetentiveData(EeRetentiveData RetentiveData)
	{
		this.RetentiveData=RetentiveData;
	}
	
	public EeRetentiveData GetRetentiveData()
	{
		return RetentiveData;
	}

	public void SetCircuitBinFile(EeCircuitBinFile CircuitBinFile)
	{
		this.CircuitBinFile=CircuitBinFile;
	}
	
	public EeCircuitBinFile GetCircuitBinFile()
	{
		return CircuitBinFile;
	}

	static Class<?> GetClass()
	{
		try
		{
			return Class.forName("DE.allevel.ad.logo.fw.mram81.EepromStructure");
		}
		catch(ClassNotFoundException e)
		{
		}
		return null;
	}

	public static int GetSize()
	{
		// This is the end of the last region: CircuitBinFile begins at 10521 and MemV8_1 gives it
		// 102890 bytes, so 10521+102890=113411.
		return 113411;
	}

	public static int GetCount(Mem _mem)
	{
		return _mem.GetCount(GetClass());
	}

	/**
	 * Offsets follow one another: 1 byte, then 16 one-byte serial values ending at 17, then a
	 * DWord ending at 21. Datalog takes 4101 bytes from 21 and reaches 4122, where TraceStorage
	 * starts. The remaining chain works the same way, for example 9724+125=9849 and
	 * 10262+259=10521. A null nested entry is skipped, so its region keeps its previous contents.
	 */
	void CompileIntoMemory(int _offset,Mem _mem)
	{
		_mem.PutByte( _offset+0 , TSState );
		_mem.PutIntegers( _offset+1 , SdCardSn , 1 , 16 );
		_mem.PutDWord( _offset+17 , SdCircuitBinFileChecksum );
		_mem.PutEntry( _offset+21 , Datalog );
		_mem.PutEntry( _offset+4122 , TraceStorage );
		_mem.PutEntry( _offset+9724 , TdPowerOnScreen );
		_mem.PutEntry( _offset+9849 , HttpUsersData );
		_mem.PutEntry( _offset+9977 , BmSetting );
		_mem.PutEntry( _offset+10197 , PcSetting );
		_mem.PutEntry( _offset+10230 , CommonSetting );
		_mem.PutEntry( _offset+10262 , RetentiveData );
		_mem.PutEntry( _offset+10521 , CircuitBinFile );
	}

	/**
	 * A nested field becomes null when Mem.LoadEntry finds no registered record for its type or
	 * cannot instantiate it.
	 */
	void DeCompileFromMemory(int _offset,Mem _mem)
	{
		TSState=_mem.LoadByte( _offset+0 );
		SdCardSn=_mem.LoadIntegers( _offset+1 , 1 , 16 );
		SdCircuitBinFileChecksum=_mem.LoadDWord( _offset+17 );
		Datalog=(EeDatalogArea)_mem.LoadEntry( _offset+21 , EeDatalogArea.GetClass() );
		TraceStorage=(TracelogArea)_mem.LoadEntry( _offset+4122 , TracelogArea.GetClass() );
		TdPowerOnScreen=(EeTdPowerOnScreen)_mem.LoadEntry( _offset+9724 , EeTdPowerOnScreen.GetClass() );
		HttpUsersData=(EeHttpUsersData)_mem.LoadEntry( _offset+9849 , EeHttpUsersData.GetClass() );
		BmSetting=(EeBmSetting)_mem.LoadEntry( _offset+9977 , EeBmSetting.GetClass() );
		PcSetting=(EePcSetting)_mem.LoadEntry( _offset+10197 , EePcSetting.GetClass() );
		CommonSetting=(EeCommonSetting)_mem.LoadEntry( _offset+10230 , EeCommonSetting.GetClass() );
		RetentiveData=(EeRetentiveData)_mem.LoadEntry( _offset+10262 , EeRetentiveData.GetClass() );
		CircuitBinFile=(EeCircuitBinFile)_mem.LoadEntry( _offset+10521 , EeCircuitBinFile.GetClass() );
	}
	
	private int TSState;
	/**
	 * Only the first 16 elements are ever written, and a shorter array writes fewer bytes.
	 */
	private int[] SdCardSn=new int[16];
	private int SdCircuitBinFileChecksum;
	private EeDatalogArea Datalog;
	private TracelogArea TraceStorage;
	private EeTdPowerOnScreen TdPowerOnScreen;
	private EeHttpUsersData HttpUsersData;
	private EeBmSetting BmSetting;
	private EePcSetting PcSetting;
	private EeCommonSetting CommonSetting;
	private EeRetentiveData RetentiveData;
	private EeCircuitBinFile CircuitBinFile;

}

/*
 * Fixed 28-byte trace record: a nested timing entry at the start, four single-byte header fields,
 * then a 16-byte buffer, written and read symmetrically through Mem.
 */
package DE.allevel.ad.logo.fw.mram81;

public class Tracedata extends Entry
{
	
	public void SetTraceTiming(Tracetiming TraceTiming)
	{
		this.TraceTiming=TraceTiming;
	}
	
	public Tracetiming GetTraceTiming()
	{
		return TraceTiming;
	}

	public void SetModuleNumber(int ModuleNumber)
	{
		this.ModuleNumber=ModuleNumber;
	}
	
	public int GetModuleNumber()
	{
		return ModuleNumber;
	}

	public void SetMessageID(int MessageID)
	{
		this.MessageID=MessageID;
	}
	
	public int GetMessageID()
	{
		return MessageID;
	}

	public void SetType(int Type)
	{
		this.Type=Type;
	}
	
	public int GetType()
	{
		return Type;
	}

	public void SetParamLen(int ParamLen)
	{
		this.ParamLen=ParamLen;
	}
	
	public int GetParamLen()
	{
		return ParamLen;
	}

	public void SetBuf(int[] Buf)
	{
		this.Buf=Buf;
	}
	
	public int[] GetBuf()
	{
		return Buf;
	}

	static Class<?> GetClass()
	{
		try
		{
			return Class.forName("DE.allevel.ad.logo.fw.mram81.Tracedata");
		}
		catch(ClassNotFoundException e)
		{
		}
		return null;
	}

	public static int GetSize()
	{
		// The header bytes at 8–11 and the 16 buffer bytes from 12 end at 28. MemV8_1 registers
		// 200 such slots from 4122, which is 5600 bytes inside TracelogArea's 5602.
		return 28;
	}

	public static int GetCount(Mem _mem)
	{
		return _mem.GetCount(GetClass());
	}

	/**
	 * The timing entry gets bytes 0–7, since the next field starts at 8. If TraceTiming is null,
	 * those bytes are left unwritten.
	 */
	void CompileIntoMemory(int _offset,Mem _mem)
	{
		_mem.PutEntry( _offset+0 , TraceTiming );
		_mem.PutByte( _offset+8 , ModuleNumber );
		_mem.PutByte( _offset+9 , MessageID );
		_mem.PutByte( _offset+10 , Type );
		_mem.PutByte( _offset+11 , ParamLen );
		_mem.PutIntegers( _offset+12 , Buf , 1 , 16 );
	}

	/**
	 * TraceTiming comes back null when Tracetiming cannot be loaded, and Buf is always a new
	 * 16-element array.
	 */
	void DeCompileFromMemory(int _offset,Mem _mem)
	{
		TraceTiming=(Tracetiming)_mem.LoadEntry( _offset+0 , Tracetiming.GetClass() );
		ModuleNumber=_mem.LoadByte( _offset+8 );
		MessageID=_mem.LoadByte( _offset+9 );
		Type=_mem.LoadByte( _offset+10 );
		ParamLen=_mem.LoadByte( _offset+11 );
		Buf=_mem.LoadIntegers( _offset+12 , 1 , 16 );
	}
	
	private Tracetiming TraceTiming;
	private int ModuleNumber;
	private int MessageID;
	private int Type;
	private int ParamLen;
	private int[] Buf=new int[16];

}

/*
 * Packs six small fields into one 16-bit word and unpacks them again, so each record occupies 2
 * bytes.
 */
package DE.allevel.ad.logo.fw.mram81;

public class FkRefT extends Entry
{
	
	public void Setnum(int num)
	{
		this.num=num;
	}
	
	public int Getnum()
	{
		return num;
	}

	public void Setreserve(int reserve)
	{
		this.reserve=reserve;
	}
	
	public int Getreserve()
	{
		return reserve;
	}

	public void Setsub_num(int sub_num)
	{
		this.sub_num=sub_num;
	}
	
	public int Getsub_num()
	{
		return sub_num;
	}

	public void Setnet(int net)
	{
		this.net=net;
	}
	
	public int Getnet()
	{
		return net;
	}

	public void Setinverse(int inverse)
	{
		this.inverse=inverse;
	}
	
	public int Getinverse()
	{
		return inverse;
	}

	public void SetisPrg(int isPrg)
	{
		this.isPrg=isPrg;
	}
	
	public int GetisPrg()
	{
		return isPrg;
	}

	static Class<?> GetClass()
	{
		try
		{
			return Class.forName("DE.allevel.ad.logo.fw.mram81.FkRefT");
		}
		catch(ClassNotFoundException e)
		{
		}
		return null;
	}

	public static int GetSize()
	{
		return 2;
	}

	public static int GetCount(Mem _mem)
	{
		return _mem.GetCount(GetClass());
	}

	/**
	 * Bits 0–9 hold num, bit 10 reserve, bits 11–12 sub_num, bit 13 net, bit 14 inverse and bit 15
	 * isPrg. Each value is masked first, so num=1025 is stored as 1. For example, num=5, sub_num=2
	 * and inverse=1 give 5|4096|16384=20485.
	 */
	void CompileIntoMemory(int _offset,Mem _mem)
	{
		_mem.PutWord( _offset+0 , ((num&0x3ff)<<0)|((reserve&0x01)<<10)|((sub_num&0x03)<<11)|((net&0x01)<<13)|((inverse&0x01)<<14)|((isPrg&0x01)<<15) );
	}

	/**
	 * Shifting and masking each field back out gives values in the same ranges the writer allowed,
	 * so 20485 yields num 5, sub_num 2 and inverse 1.
	 */
	void DeCompileFromMemory(int _offset,Mem _mem)
	{
		int w0=_mem.LoadWord( _offset+0 );
		num=(w0>>0)&0x3ff;
		reserve=(w0>>10)&0x01;
		sub_num=(w0>>11)&0x03;
		net=(w0>>13)&0x01;
		inverse=(w0>>14)&0x01;
		isPrg=(w0>>15)&0x01;
	}
	
	private int num;
	private int reserve;
	private int sub_num;
	private int net;
	private int inverse;
	private int isPrg;

}

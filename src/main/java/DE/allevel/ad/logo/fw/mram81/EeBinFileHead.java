package DE.allevel.ad.logo.fw.mram81;

public class EeBinFileHead extends Entry {
	public EeBinFileHead() {super();}
	private int Signature;
	public void SetSignature(int Signature) {this.Signature = Signature;}
	public int GetSignature() {return Signature;}
	private int Version;
	public void SetVersion(int Version) {this.Version = Version;}
	public int GetVersion() {return Version;}
	private int ProtectMode;
	public void SetProtectMode(int ProtectMode) {this.ProtectMode = ProtectMode;}
	public int GetProtectMode() {return ProtectMode;}
	private int MagicNumber1;
	public void SetMagicNumber1(int MagicNumber1) {this.MagicNumber1 = MagicNumber1;}
	public int GetMagicNumber1() {return MagicNumber1;}
	private int BinFileChecksum;
	public void SetBinFileChecksum(int BinFileChecksum) {this.BinFileChecksum = BinFileChecksum;}
	public int GetBinFileChecksum() {return BinFileChecksum;}
	private int MagicNumber2;
	public void SetMagicNumber2(int MagicNumber2) {this.MagicNumber2 = MagicNumber2;}
	public int GetMagicNumber2() {return MagicNumber2;}
	private int[] SdSerialNumber = new int[16];
	public void SetSdSerialNumber(int[] ArrayValue) {SdSerialNumber=ArrayValue;}
	public int[] GetSdSerialNumber() {return SdSerialNumber;}
	private int[] BinFilePsw = new int[16];
	public void SetBinFilePsw(int[] ArrayValue) {BinFilePsw=ArrayValue;}
	public int[] GetBinFilePsw() {return BinFilePsw;}
	static Class<?> GetClass() {try{return Class.forName("DE.allevel.ad.logo.fw.mram81.EeBinFileHead");} catch (ClassNotFoundException e) {} return null;}
	public static int GetSize() {return 48;}
	public static int GetCount(Mem TheMem) {return TheMem.GetCount(GetClass());}

	@Override
	void CompileIntoMemory(int ptr, Mem TheMem) {
		TheMem.PutWord(ptr + 0, Signature);
		// Version and ProtectMode take one byte each at offsets 2 and 3, after the two-byte
		// Signature slot.
		TheMem.PutByte(ptr + 2, Version);
		TheMem.PutByte(ptr + 3, ProtectMode);
		// The three double-word fields start at 4, 8 and 12, four apart, so together they fill
		// offsets 4 to 15.
		TheMem.PutDWord(ptr + 4, MagicNumber1);
		TheMem.PutDWord(ptr + 8, BinFileChecksum);
		TheMem.PutDWord(ptr + 12, MagicNumber2);
		TheMem.PutIntegers(ptr + 16, SdSerialNumber, 1, 16);
		// BinFilePsw starts at 32 and its 16 elements end at 48, the value GetSize returns.
		TheMem.PutIntegers(ptr + 32, BinFilePsw, 1, 16);
	}
	@Override
	void DeCompileFromMemory(int ptr, Mem TheMem) {
		Signature= TheMem.LoadWord(ptr + 0);
		Version= TheMem.LoadByte(ptr + 2);
		ProtectMode= TheMem.LoadByte(ptr + 3);
		MagicNumber1= TheMem.LoadDWord(ptr + 4);
		BinFileChecksum= TheMem.LoadDWord(ptr + 8);
		MagicNumber2= TheMem.LoadDWord(ptr + 12);
		SdSerialNumber= TheMem.LoadIntegers(ptr + 16, 1, 16);
		BinFilePsw= TheMem.LoadIntegers(ptr + 32, 1, 16);
	}
}

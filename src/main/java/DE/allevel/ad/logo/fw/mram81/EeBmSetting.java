package DE.allevel.ad.logo.fw.mram81;

/**
 * A fixed 220-byte block. Each field's offset is the previous offset plus the previous field's
 * width, so inserting or widening a field shifts every later offset and GetSize.
 */
public class EeBmSetting extends Entry {
	public EeBmSetting() {super();}
	private int TestByte;
	public void SetTestByte(int TestByte) {this.TestByte = TestByte;}
	public int GetTestByte() {return TestByte;}
	private int ACL;
	public void SetACL(int ACL) {this.ACL = ACL;}
	public int GetACL() {return ACL;}
	private int CopyProtect;
	public void SetCopyProtect(int CopyProtect) {this.CopyProtect = CopyProtect;}
	public int GetCopyProtect() {return CopyProtect;}
	private int Contrast;
	public void SetContrast(int Contrast) {this.Contrast = Contrast;}
	public int GetContrast() {return Contrast;}
	private int BacklightMode;
	public void SetBacklightMode(int BacklightMode) {this.BacklightMode = BacklightMode;}
	public int GetBacklightMode() {return BacklightMode;}
	private int MenuLanguage;
	public void SetMenuLanguage(int MenuLanguage) {this.MenuLanguage = MenuLanguage;}
	public int GetMenuLanguage() {return MenuLanguage;}
	private int MenuLanguageReverseCs;
	public void SetMenuLanguageReverseCs(int MenuLanguageReverseCs) {this.MenuLanguageReverseCs = MenuLanguageReverseCs;}
	public int GetMenuLanguageReverseCs() {return MenuLanguageReverseCs;}
	private int DiagToggleFlag;
	public void SetDiagToggleFlag(int DiagToggleFlag) {this.DiagToggleFlag = DiagToggleFlag;}
	public int GetDiagToggleFlag() {return DiagToggleFlag;}
	/**
	 * The element count written and read is fixed at 6 in both methods, not taken from the array's
	 * length, so the length of an array passed to the setter is not what decides how many bytes
	 * are stored.
	 */
	private int[] MACAdd = new int[6];
	public void SetMACAdd(int[] ArrayValue) {MACAdd=ArrayValue;}
	public int[] GetMACAdd() {return MACAdd;}
	private int MacAddReverseCs;
	public void SetMacAddReverseCs(int MacAddReverseCs) {this.MacAddReverseCs = MacAddReverseCs;}
	public int GetMacAddReverseCs() {return MacAddReverseCs;}
	private int NTPServerEnableFlag;
	public void SetNTPServerEnableFlag(int NTPServerEnableFlag) {this.NTPServerEnableFlag = NTPServerEnableFlag;}
	public int GetNTPServerEnableFlag() {return NTPServerEnableFlag;}
	/**
	 * Stored as a 4-byte dword at offset 16, unlike the single-byte settings declared before it.
	 */
	private int NTPTimeZoneOffsetSeconds;
	public void SetNTPTimeZoneOffsetSeconds(int NTPTimeZoneOffsetSeconds) {this.NTPTimeZoneOffsetSeconds = NTPTimeZoneOffsetSeconds;}
	public int GetNTPTimeZoneOffsetSeconds() {return NTPTimeZoneOffsetSeconds;}
	private int NTPClientServerIP;
	public void SetNTPClientServerIP(int NTPClientServerIP) {this.NTPClientServerIP = NTPClientServerIP;}
	public int GetNTPClientServerIP() {return NTPClientServerIP;}
	/**
	 * Each of these four lists holds 4 elements of 4 bytes each in memory, and the two 16-element
	 * lists below take 64 bytes each.
	 */
	private int[] NTPClientServerIPList = new int[4];
	public void SetNTPClientServerIPList(int[] ArrayValue) {NTPClientServerIPList=ArrayValue;}
	public int[] GetNTPClientServerIPList() {return NTPClientServerIPList;}
	private int[] LatestIP = new int[4];
	public void SetLatestIP(int[] ArrayValue) {LatestIP=ArrayValue;}
	public int[] GetLatestIP() {return LatestIP;}
	private int[] LatestSubnetMask = new int[4];
	public void SetLatestSubnetMask(int[] ArrayValue) {LatestSubnetMask=ArrayValue;}
	public int[] GetLatestSubnetMask() {return LatestSubnetMask;}
	private int[] LatestGateway = new int[4];
	public void SetLatestGateway(int[] ArrayValue) {LatestGateway=ArrayValue;}
	public int[] GetLatestGateway() {return LatestGateway;}
	private int[] LatestMasterIP = new int[16];
	public void SetLatestMasterIP(int[] ArrayValue) {LatestMasterIP=ArrayValue;}
	public int[] GetLatestMasterIP() {return LatestMasterIP;}
	private int[] LatestPingIP = new int[16];
	public void SetLatestPingIP(int[] ArrayValue) {LatestPingIP=ArrayValue;}
	public int[] GetLatestPingIP() {return LatestPingIP;}
	private int PoweronDelay;
	public void SetPoweronDelay(int PoweronDelay) {this.PoweronDelay = PoweronDelay;}
	public int GetPoweronDelay() {return PoweronDelay;}
	/**
	 * Looks the class up by its own name; if Class.forName throws ClassNotFoundException the
	 * exception is swallowed and null is returned, which GetCount then passes on to Mem.
	 */
	static Class<?> GetClass() {try{return Class.forName("DE.allevel.ad.logo.fw.mram81.EeBmSetting");} catch (ClassNotFoundException e) {} return null;}
	/**
	 * A constant, not computed from the fields, so it must be edited by hand whenever the layout
	 * in CompileIntoMemory changes size.
	 */
	public static int GetSize() {return 220;}
	public static int GetCount(Mem TheMem) {return TheMem.GetCount(GetClass());}

	/**
	 * Together the writes cover every byte from ptr to ptr + 219 with no gaps, so each call
	 * overwrites the whole block.
	 */
	@Override
	void CompileIntoMemory(int ptr, Mem TheMem) {
		// Offsets 0 to 7 take one byte each, in the same order as the fields are declared.
		TheMem.PutByte(ptr + 0, TestByte);
		TheMem.PutByte(ptr + 1, ACL);
		TheMem.PutByte(ptr + 2, CopyProtect);
		TheMem.PutByte(ptr + 3, Contrast);
		TheMem.PutByte(ptr + 4, BacklightMode);
		TheMem.PutByte(ptr + 5, MenuLanguage);
		TheMem.PutByte(ptr + 6, MenuLanguageReverseCs);
		TheMem.PutByte(ptr + 7, DiagToggleFlag);
		// The MAC bytes take one byte per element at offsets 8 to 13. Single bytes then fill 14
		// and 15, and the dword at 16 follows with no gap.
		TheMem.PutIntegers(ptr + 8, MACAdd, 1, 6);
		TheMem.PutByte(ptr + 14, MacAddReverseCs);
		TheMem.PutByte(ptr + 15, NTPServerEnableFlag);
		// Two dwords at 16 and 20 take 4 bytes each, which brings the list that follows to offset
		// 24.
		TheMem.PutDWord(ptr + 16, NTPTimeZoneOffsetSeconds);
		TheMem.PutDWord(ptr + 20, NTPClientServerIP);
		// These lists store each element in 4 bytes, not 1. Four elements take 16 bytes, so each
		// list starts 16 after the previous one: 24, 40, 56, 72.
		TheMem.PutIntegers(ptr + 24, NTPClientServerIPList, 4, 4);
		TheMem.PutIntegers(ptr + 40, LatestIP, 4, 4);
		TheMem.PutIntegers(ptr + 56, LatestSubnetMask, 4, 4);
		TheMem.PutIntegers(ptr + 72, LatestGateway, 4, 4);
		// Sixteen 4-byte elements take 64 bytes: 88 + 64 = 152 and 152 + 64 = 216, where the final
		// dword ends the block at 220.
		TheMem.PutIntegers(ptr + 88, LatestMasterIP, 4, 16);
		TheMem.PutIntegers(ptr + 152, LatestPingIP, 4, 16);
		TheMem.PutDWord(ptr + 216, PoweronDelay);
	}
	@Override
	void DeCompileFromMemory(int ptr, Mem TheMem) {
		// Offsets and element widths here must stay identical to CompileIntoMemory. A mismatch
		// reads every later field from the wrong bytes.
		TestByte= TheMem.LoadByte(ptr + 0);
		ACL= TheMem.LoadByte(ptr + 1);
		CopyProtect= TheMem.LoadByte(ptr + 2);
		Contrast= TheMem.LoadByte(ptr + 3);
		BacklightMode= TheMem.LoadByte(ptr + 4);
		MenuLanguage= TheMem.LoadByte(ptr + 5);
		MenuLanguageReverseCs= TheMem.LoadByte(ptr + 6);
		DiagToggleFlag= TheMem.LoadByte(ptr + 7);
		// The array field is reassigned from the value LoadIntegers returns rather than filled in
		// place, and the same holds for every array read below.
		MACAdd= TheMem.LoadIntegers(ptr + 8, 1, 6);
		MacAddReverseCs= TheMem.LoadByte(ptr + 14);
		NTPServerEnableFlag= TheMem.LoadByte(ptr + 15);
		NTPTimeZoneOffsetSeconds= TheMem.LoadDWord(ptr + 16);
		NTPClientServerIP= TheMem.LoadDWord(ptr + 20);
		NTPClientServerIPList= TheMem.LoadIntegers(ptr + 24, 4, 4);
		LatestIP= TheMem.LoadIntegers(ptr + 40, 4, 4);
		LatestSubnetMask= TheMem.LoadIntegers(ptr + 56, 4, 4);
		LatestGateway= TheMem.LoadIntegers(ptr + 72, 4, 4);
		LatestMasterIP= TheMem.LoadIntegers(ptr + 88, 4, 16);
		LatestPingIP= TheMem.LoadIntegers(ptr + 152, 4, 16);
		PoweronDelay= TheMem.LoadDWord(ptr + 216);
	}
}

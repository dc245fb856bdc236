package DE.allevel.ad.logo.fw.mram81;

public class EENetParameter extends Entry {
	private int uAreaAddr;
	public void SetuAreaAddr(int uAreaAddr) {this.uAreaAddr = uAreaAddr;}
	public int GetuAreaAddr() {return uAreaAddr;}
	private int uRefNum;
	public void SetuRefNum(int uRefNum) {this.uRefNum = uRefNum;}
	public int GetuRefNum() {return uRefNum;}
	private int bParaNum;
	public void SetbParaNum(int bParaNum) {this.bParaNum = bParaNum;}
	public int GetbParaNum() {return bParaNum;}
	static Class<?> GetClass() {try{return Class.forName("DE.allevel.ad.logo.fw.mram81.EENetParameter");} catch (ClassNotFoundException e) {} return null;}
	public static int GetSize() {return 5;}
	public static int GetCount(Mem TheMem) {return TheMem.GetCount(GetClass());}

	@Override
	void CompileIntoMemory(int ptr, Mem TheMem) {
		TheMem.PutWord(ptr + 0, uAreaAddr);
		TheMem.PutWord(ptr + 2, uRefNum);
		// bParaNum sits at offset 4 after the words at 0 and 2, so the layout ends at 5, matching
		// GetSize.
		TheMem.PutByte(ptr + 4, bParaNum);
	}
	@Override
	void DeCompileFromMemory(int ptr, Mem TheMem) {
		uAreaAddr= TheMem.LoadWord(ptr + 0);
		uRefNum= TheMem.LoadWord(ptr + 2);
		bParaNum= TheMem.LoadByte(ptr + 4);
	}
}

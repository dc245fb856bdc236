/*
 * Lays out a 13-byte entry as the word field ddr followed by 11 reserved integers, writing and
 * reading both at fixed offsets from ptr.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EENetNetOutputToVMConfigVm extends EENetNetOutputToVMConfig {
	public EENetNetOutputToVMConfigVm() {super();}
	private int ddr;
	public void Setddr(int ddr) {this.ddr = ddr;}
	public int Getddr() {return ddr;}
	private int[] Reserved = new int[11];
	public void SetReserved(int[] ArrayValue) {Reserved=ArrayValue;}
	public int[] GetReserved() {return Reserved;}
	static Class<?> GetClass() {try{return Class.forName("DE.allevel.ad.logo.fw.mram81.EENetNetOutputToVMConfigVm");} catch (ClassNotFoundException e) {} return null;}
	public static int GetSize() {return 13;}
	public static int GetCount(Mem TheMem) {return TheMem.GetCount(GetClass());}

	@Override
	void CompileIntoMemory(int ptr, Mem TheMem) {
		TheMem.PutWord(ptr + 0, ddr);
		// Reserved starts at offset 2, right after the word, and its 11 elements end at offset 13,
		// matching GetSize.
		TheMem.PutIntegers(ptr + 2, Reserved, 1, 11);
	}
	@Override
	void DeCompileFromMemory(int ptr, Mem TheMem) {
		ddr= TheMem.LoadWord(ptr + 0);
		Reserved= TheMem.LoadIntegers(ptr + 2, 1, 11);
	}
}

/*
 * Holds one 13-element int array and writes it to a Mem buffer at the entry's pointer, or loads 13
 * values from there in its place.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EENetNetOutputToVMConfigSlaver extends EENetNetOutputToVMConfig {
	public EENetNetOutputToVMConfigSlaver() {super();}
	private int[] SlaverConfig = new int[13];
	public void SetSlaverConfig(int[] ArrayValue) {SlaverConfig=ArrayValue;}
	public int[] GetSlaverConfig() {return SlaverConfig;}
	static Class<?> GetClass() {try{return Class.forName("DE.allevel.ad.logo.fw.mram81.EENetNetOutputToVMConfigSlaver");} catch (ClassNotFoundException e) {} return null;}
	public static int GetSize() {return 13;}
	public static int GetCount(Mem TheMem) {return TheMem.GetCount(GetClass());}

	@Override
	void CompileIntoMemory(int ptr, Mem TheMem) {
		TheMem.PutIntegers(ptr + 0, SlaverConfig, 1, 13);
	}
	@Override
	void DeCompileFromMemory(int ptr, Mem TheMem) {
		// Replaces the field with the array LoadIntegers returns, so a reference taken earlier
		// from GetSlaverConfig no longer reflects this entry.
		SlaverConfig= TheMem.LoadIntegers(ptr + 0, 1, 13);
	}
}

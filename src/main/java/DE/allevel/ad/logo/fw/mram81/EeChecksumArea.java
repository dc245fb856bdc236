/*
 * Stores one field in a one-byte entry, writing it with PutByte and reading it back with LoadByte
 * at the entry's pointer.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EeChecksumArea extends Entry {
	public EeChecksumArea() {super();}
	private int MasterIpReverseCs;
	public void SetMasterIpReverseCs(int MasterIpReverseCs) {this.MasterIpReverseCs = MasterIpReverseCs;}
	public int GetMasterIpReverseCs() {return MasterIpReverseCs;}
	static Class<?> GetClass() {try{return Class.forName("DE.allevel.ad.logo.fw.mram81.EeChecksumArea");} catch (ClassNotFoundException e) {} return null;}
	public static int GetSize() {return 1;}
	/**
	 * Delegates to Mem.GetCount with this class, as the other entry types here do with theirs.
	 */
	public static int GetCount(Mem TheMem) {return TheMem.GetCount(GetClass());}

	@Override
	void CompileIntoMemory(int ptr, Mem TheMem) {
		TheMem.PutByte(ptr + 0, MasterIpReverseCs);
	}
	@Override
	void DeCompileFromMemory(int ptr, Mem TheMem) {
		MasterIpReverseCs= TheMem.LoadByte(ptr + 0);
	}
}

package DE.allevel.ad.logo.fw.mram81;

/**
 * Base for three alternative layouts of the same 13-byte block. It reads and writes nothing
 * itself.
 */
public abstract class EENetNetOutputToVMConfig extends Entry {
	static Class<?> GetClass() {try{return Class.forName("DE.allevel.ad.logo.fw.mram81.EENetNetOutputToVMConfig");} catch (ClassNotFoundException e) {} return null;}
	public static int GetSize() {return 13;}
	public static int GetCount(Mem TheMem) {return TheMem.GetCount(GetClass());}

	@Override
	void CompileIntoMemory(int ptr, Mem TheMem) {
	}
	@Override
	void DeCompileFromMemory(int ptr, Mem TheMem) {
	}
}

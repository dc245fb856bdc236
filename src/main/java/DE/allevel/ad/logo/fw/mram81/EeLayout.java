/*
 * Stores a single 30000-byte block, one byte per int element, at the given offset and reads it
 * back into a new array. EeCircuitBinFile places it at 43990, so it ends at 73990.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EeLayout extends Entry {

    public void SetLayout(int[] Layout)                  { this.Layout = Layout; }
    public int[] GetLayout()                             { return Layout; }
    
    static Class<?> GetClass() {  try {return Class.forName("DE.allevel.ad.logo.fw.mram81.EeLayout");} catch (ClassNotFoundException e) { return null;}}
    public static int GetSize() {  return 30000; }
    public static int GetCount(Mem mem) {  return mem.GetCount(GetClass()); }
    void CompileIntoMemory(int offset, Mem mem) {
        mem.PutIntegers(offset+0, Layout, 1, 30000);
    }
    void DeCompileFromMemory(int offset, Mem mem) {
        Layout = mem.LoadIntegers(offset+0, 1, 30000);
    }
    private int[] Layout = new int[30000];
}

/*
 * Serializes a word count, a table of 100 two-byte values and a 1600-byte block, laid back to back
 * in 1802 bytes (2 + 100 × 2 + 1600).
 */
package DE.allevel.ad.logo.fw.mram81;

public class EeFbNameConfigure extends Entry {

    public void SetFbNameCnt(int FbNameCnt)              { this.FbNameCnt = FbNameCnt; }
    public int GetFbNameCnt()                            { return FbNameCnt; }
    public void SetFbNameOffsetTable(int[] FbNameOffsetTable) { this.FbNameOffsetTable = FbNameOffsetTable; }
    public int[] GetFbNameOffsetTable()                  { return FbNameOffsetTable; }
    public void SetFbNameTable(int[] FbNameTable)        { this.FbNameTable = FbNameTable; }
    public int[] GetFbNameTable()                        { return FbNameTable; }
    
    static Class<?> GetClass() {  try {return Class.forName("DE.allevel.ad.logo.fw.mram81.EeFbNameConfigure");} catch (ClassNotFoundException e) { return null;}}
    public static int GetSize() {  return 1802; }
    public static int GetCount(Mem mem) {  return mem.GetCount(GetClass()); }
    void CompileIntoMemory(int offset, Mem mem) {
        mem.PutWord(offset+0, FbNameCnt);
        // An element width of 2 makes this table 200 bytes, which is why the next block starts at
        // 2 + 200 = 202.
        mem.PutIntegers(offset+2, FbNameOffsetTable, 2, 100);
        mem.PutIntegers(offset+202, FbNameTable, 1, 1600);
    }
    void DeCompileFromMemory(int offset, Mem mem) {
        // FbNameCnt is read as stored and does not size the arrays; both loads request the full
        // 100 and 1600 elements.
        FbNameCnt = mem.LoadWord(offset+0);
        FbNameOffsetTable = mem.LoadIntegers(offset+2, 2, 100);
        FbNameTable = mem.LoadIntegers(offset+202, 1, 1600);
    }
    private int FbNameCnt;
    private int[] FbNameOffsetTable = new int[100];
    private int[] FbNameTable = new int[1600];
}

/*
 * Serializes a count word followed by a fixed table of 32 sub-entries of 4 bytes each, 130 bytes
 * in all (2 + 32 × 4).
 */
package DE.allevel.ad.logo.fw.mram81;

public class EeDatalogConfigure extends Entry {

    public void SetDataLogCnt(int DataLogCnt)            { this.DataLogCnt = DataLogCnt; }
    public int GetDataLogCnt()                           { return DataLogCnt; }
    public void SetConfiguredValueTable(EEBMDatalogConfiguredValue[] ConfiguredValueTable) { this.ConfiguredValueTable = ConfiguredValueTable; }
    public EEBMDatalogConfiguredValue[] GetConfiguredValueTable() { return ConfiguredValueTable; }
    
    static Class<?> GetClass() {  try {return Class.forName("DE.allevel.ad.logo.fw.mram81.EeDatalogConfigure");} catch (ClassNotFoundException e) { return null;}}
    public static int GetSize() {  return 130; }
    public static int GetCount(Mem mem) {  return mem.GetCount(GetClass()); }
    void CompileIntoMemory(int offset, Mem mem) {
        mem.PutWord(offset+0, DataLogCnt);
        // The count passed is the constant 32, not DataLogCnt, so the table's footprint stays
        // fixed whatever the stored count says.
        mem.PutEntries(offset+2, ConfiguredValueTable, 4, 32);
    }
    void DeCompileFromMemory(int offset, Mem mem) {
        DataLogCnt = mem.LoadWord(offset+0);
        // The cast needs Mem to return an array whose runtime type is
        // EEBMDatalogConfiguredValue[]; a plain Object[] would throw ClassCastException.
        ConfiguredValueTable = (EEBMDatalogConfiguredValue[]) mem.LoadEntries(offset+2, EEBMDatalogConfiguredValue.GetClass(), 4, 32);
    }
    private int DataLogCnt;
    private EEBMDatalogConfiguredValue[] ConfiguredValueTable = new EEBMDatalogConfiguredValue[32];
}

/*
 * Serializes a 4101-byte area made of a 4090-byte block of one-byte values followed by six single
 * values at fixed offsets. Each read mirrors the write at the same offset.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EeDatalogArea extends Entry {

    public void SetDatalog(int[] Datalog)                { this.Datalog = Datalog; }
    public int[] GetDatalog()                            { return Datalog; }
    public void SetSdPos(int SdPos)                      { this.SdPos = SdPos; }
    public int GetSdPos()                                { return SdPos; }
    public void SetEEFileName(int EEFileName)            { this.EEFileName = EEFileName; }
    public int GetEEFileName()                           { return EEFileName; }
    public void SetEEFullFlag(int EEFullFlag)            { this.EEFullFlag = EEFullFlag; }
    public int GetEEFullFlag()                           { return EEFullFlag; }
    public void SetEEPtr(int EEPtr)                      { this.EEPtr = EEPtr; }
    public int GetEEPtr()                                { return EEPtr; }
    public void SetSdFilePtr(int SdFilePtr)              { this.SdFilePtr = SdFilePtr; }
    public int GetSdFilePtr()                            { return SdFilePtr; }
    public void SetSdPlugoutFlag(int SdPlugoutFlag)      { this.SdPlugoutFlag = SdPlugoutFlag; }
    public int GetSdPlugoutFlag()                        { return SdPlugoutFlag; }
    
    static Class<?> GetClass() {  try {return Class.forName("DE.allevel.ad.logo.fw.mram81.EeDatalogArea");} catch (ClassNotFoundException e) { return null;}}
    /**
     * 4090 data bytes, then a word at 4090–4091, bytes at 4092 and 4093, a word at 4094–4095, a
     * dword at 4096–4099 and a byte at 4100, giving 4101.
     */
    public static int GetSize() {  return 4101; }
    public static int GetCount(Mem mem) {  return mem.GetCount(GetClass()); }
    void CompileIntoMemory(int offset, Mem mem) {
        // The data block covers offsets 0 to 4089; its count must stay 4090, or every following
        // offset moves.
        mem.PutIntegers(offset+0, Datalog, 1, 4090);
        mem.PutWord(offset+4090, SdPos);
        mem.PutByte(offset+4092, EEFileName);
        mem.PutByte(offset+4093, EEFullFlag);
        mem.PutWord(offset+4094, EEPtr);
        // SdFilePtr takes four bytes, so SdPlugoutFlag sits at 4096 + 4 = 4100.
        mem.PutDWord(offset+4096, SdFilePtr);
        mem.PutByte(offset+4100, SdPlugoutFlag);
    }
    void DeCompileFromMemory(int offset, Mem mem) {
        // Replaces the Datalog reference with the array Mem returns rather than writing into the
        // preallocated array.
        Datalog = mem.LoadIntegers(offset+0, 1, 4090);
        SdPos = mem.LoadWord(offset+4090);
        EEFileName = mem.LoadByte(offset+4092);
        EEFullFlag = mem.LoadByte(offset+4093);
        EEPtr = mem.LoadWord(offset+4094);
        SdFilePtr = mem.LoadDWord(offset+4096);
        SdPlugoutFlag = mem.LoadByte(offset+4100);
    }
    private int[] Datalog = new int[4090];
    private int SdPos;
    private int EEFileName;
    private int EEFullFlag;
    private int EEPtr;
    private int SdFilePtr;
    private int SdPlugoutFlag;
}

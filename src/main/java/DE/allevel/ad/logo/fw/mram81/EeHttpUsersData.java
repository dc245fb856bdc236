/*
 * Serializes a 128-byte block holding a dword, four embedded EeHttpUser records of 30 bytes each,
 * two single bytes and two reserved bytes. Reading and writing share one offset list, so the block
 * round-trips only while both lists agree.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EeHttpUsersData extends Entry {

    public void SetMagicNumber(int MagicNumber)          { this.MagicNumber = MagicNumber; }
    public int GetMagicNumber()                          { return MagicNumber; }
    public void SetUsers(EeHttpUser[] Users)             { this.Users = Users; }
    public EeHttpUser[] GetUsers()                       { return Users; }
    public void SetCheckSumHigh(int CheckSumHigh)        { this.CheckSumHigh = CheckSumHigh; }
    public int GetCheckSumHigh()                         { return CheckSumHigh; }
    public void SetCheckSumLow(int CheckSumLow)          { this.CheckSumLow = CheckSumLow; }
    public int GetCheckSumLow()                          { return CheckSumLow; }
    public void SetReserved(int[] Reserved)              { this.Reserved = Reserved; }
    public int[] GetReserved()                           { return Reserved; }
    
    static Class<?> GetClass() {  try {return Class.forName("DE.allevel.ad.logo.fw.mram81.EeHttpUsersData");} catch (ClassNotFoundException e) { return null;}}
    public static int GetSize() {  return 128; }
    public static int GetCount(Mem mem) {  return mem.GetCount(GetClass()); }
    void CompileIntoMemory(int offset, Mem mem) {
        mem.PutDWord(offset+0, MagicNumber);
        // Four records of 30 bytes occupy offsets 4 to 123, so the next field sits at 4 + 4 × 30 =
        // 124.
        mem.PutEntries(offset+4, Users, 30, 4);
        // These two bytes are stored and loaded exactly as given; no code here computes them or
        // checks them against the other fields.
        mem.PutByte(offset+124, CheckSumHigh);
        mem.PutByte(offset+125, CheckSumLow);
        mem.PutIntegers(offset+126, Reserved, 1, 2);
    }
    void DeCompileFromMemory(int offset, Mem mem) {
        MagicNumber = mem.LoadDWord(offset+0);
        // The cast requires Mem to return an EeHttpUser[] at runtime; any other array type throws
        // ClassCastException.
        Users = (EeHttpUser[]) mem.LoadEntries(offset+4, EeHttpUser.GetClass(), 30, 4);
        CheckSumHigh = mem.LoadByte(offset+124);
        CheckSumLow = mem.LoadByte(offset+125);
        Reserved = mem.LoadIntegers(offset+126, 1, 2);
    }
    private int MagicNumber;
    private EeHttpUser[] Users = new EeHttpUser[4];
    private int CheckSumHigh;
    private int CheckSumLow;
    private int[] Reserved = new int[2];
}

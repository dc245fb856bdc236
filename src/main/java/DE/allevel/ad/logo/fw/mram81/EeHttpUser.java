/*
 * Serializes one 30-byte record: three single-byte values followed by a 16-byte and an 11-byte
 * array, one byte per element (3 + 16 + 11 = 30). EeHttpUsersData embeds four of these records
 * back to back with a stride of 30, so that stride and GetSize must agree.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EeHttpUser extends Entry {

    public void SetEnableFlag(int EnableFlag)            { this.EnableFlag = EnableFlag; }
    public int GetEnableFlag()                           { return EnableFlag; }
    public void SetACL(int ACL)                          { this.ACL = ACL; }
    public int GetACL()                                  { return ACL; }
    public void SetMultiLoginFlag(int MultiLoginFlag)    { this.MultiLoginFlag = MultiLoginFlag; }
    public int GetMultiLoginFlag()                       { return MultiLoginFlag; }
    public void SetstrUserName(int[] strUserName)        { this.strUserName = strUserName; }
    public int[] GetstrUserName()                        { return strUserName; }
    public void SetstrPassword(int[] strPassword)        { this.strPassword = strPassword; }
    public int[] GetstrPassword()                        { return strPassword; }
    
    static Class<?> GetClass() {  try {return Class.forName("DE.allevel.ad.logo.fw.mram81.EeHttpUser");} catch (ClassNotFoundException e) { return null;}}
    /**
     * Matches the 30-byte stride EeHttpUsersData passes for its Users table; changing this layout
     * means changing that stride and every later offset there.
     */
    public static int GetSize() {  return 30; }
    public static int GetCount(Mem mem) {  return mem.GetCount(GetClass()); }
    void CompileIntoMemory(int offset, Mem mem) {
        mem.PutByte(offset+0, EnableFlag);
        mem.PutByte(offset+1, ACL);
        mem.PutByte(offset+2, MultiLoginFlag);
        mem.PutIntegers(offset+3, strUserName, 1, 16);
        // strPassword starts at 3 + 16 = 19 and ends at 29, the last byte of the record.
        mem.PutIntegers(offset+19, strPassword, 1, 11);
    }
    void DeCompileFromMemory(int offset, Mem mem) {
        EnableFlag = mem.LoadByte(offset+0);
        ACL = mem.LoadByte(offset+1);
        MultiLoginFlag = mem.LoadByte(offset+2);
        strUserName = mem.LoadIntegers(offset+3, 1, 16);
        strPassword = mem.LoadIntegers(offset+19, 1, 11);
    }
    private int EnableFlag;
    private int ACL;
    private int MultiLoginFlag;
    /**
     * Preallocated lengths match the counts written; the setters store whatever array reference
     * they are given.
     */
    private int[] strUserName = new int[16];
    private int[] strPassword = new int[11];
}

package DE.allevel.ad.logo.fw.mram81;

public class EeCommonSetting extends Entry {

    public void SetSyncTime(int SyncTime)                { this.SyncTime = SyncTime; }
    public int GetSyncTime()                             { return SyncTime; }
    public void SetSwTimeSetting(int SwTimeSetting)      { this.SwTimeSetting = SwTimeSetting; }
    public int GetSwTimeSetting()                        { return SwTimeSetting; }
    public void SetSwTimePar(int[] SwTimePar)            { this.SwTimePar = SwTimePar; }
    public int[] GetSwTimePar()                          { return SwTimePar; }
    public void SetTdPswValidTim(int TdPswValidTim)      { this.TdPswValidTim = TdPswValidTim; }
    public int GetTdPswValidTim()                        { return TdPswValidTim; }
    public void SetMSMode(int MSMode)                    { this.MSMode = MSMode; }
    public int GetMSMode()                               { return MSMode; }
    public void SetMasterIp(int MasterIp)                { this.MasterIp = MasterIp; }
    public int GetMasterIp()                             { return MasterIp; }
    public void SetMasterIpReverseCs(int MasterIpReverseCs) { this.MasterIpReverseCs = MasterIpReverseCs; }
    public int GetMasterIpReverseCs()                    { return MasterIpReverseCs; }
    public void SetPingIp(int PingIp)                    { this.PingIp = PingIp; }
    public int GetPingIp()                               { return PingIp; }
    public void SetPingIpReverseCs(int PingIpReverseCs)  { this.PingIpReverseCs = PingIpReverseCs; }
    public int GetPingIpReverseCs()                      { return PingIpReverseCs; }
    public void SetFwId(int FwId)                        { this.FwId = FwId; }
    public int GetFwId()                                 { return FwId; }
    public void SetMSSetPassword(int[] MSSetPassword)    { this.MSSetPassword = MSSetPassword; }
    public int[] GetMSSetPassword()                      { return MSSetPassword; }
    
    static Class<?> GetClass() {  try {return Class.forName("DE.allevel.ad.logo.fw.mram81.EeCommonSetting");} catch (ClassNotFoundException e) { return null;}}
    /**
     * Sum of the field widths: 1+1+5+2+1+4+1+4+1+2+10 = 32.
     */
    public static int GetSize() {  return 32; }
    public static int GetCount(Mem mem) {  return mem.GetCount(GetClass()); }
    void CompileIntoMemory(int offset, Mem mem) {
        mem.PutByte(offset+0, SyncTime);
        mem.PutByte(offset+1, SwTimeSetting);
        // The third argument is bytes per element and the fourth is the element count: five
        // one-byte values fill offsets 2 to 6, so TdPswValidTim starts at 7.
        mem.PutIntegers(offset+2, SwTimePar, 1, 5);
        mem.PutWord(offset+7, TdPswValidTim);
        mem.PutByte(offset+9, MSMode);
        // The dwords land at 10 and 15, not multiples of four, because each field follows the
        // previous one directly; widening or moving any field shifts every later offset.
        mem.PutDWord(offset+10, MasterIp);
        mem.PutByte(offset+14, MasterIpReverseCs);
        mem.PutDWord(offset+15, PingIp);
        mem.PutByte(offset+19, PingIpReverseCs);
        mem.PutWord(offset+20, FwId);
        // The last field ends at 22 + 10 = 32, exactly GetSize.
        mem.PutIntegers(offset+22, MSSetPassword, 1, 10);
    }
    void DeCompileFromMemory(int offset, Mem mem) {
        SyncTime = mem.LoadByte(offset+0);
        SwTimeSetting = mem.LoadByte(offset+1);
        // Loading replaces the arrays with the ones Mem returns instead of filling the existing
        // arrays, so an array handed out earlier by a getter no longer reflects the record.
        SwTimePar = mem.LoadIntegers(offset+2, 1, 5);
        TdPswValidTim = mem.LoadWord(offset+7);
        MSMode = mem.LoadByte(offset+9);
        MasterIp = mem.LoadDWord(offset+10);
        MasterIpReverseCs = mem.LoadByte(offset+14);
        PingIp = mem.LoadDWord(offset+15);
        PingIpReverseCs = mem.LoadByte(offset+19);
        FwId = mem.LoadWord(offset+20);
        MSSetPassword = mem.LoadIntegers(offset+22, 1, 10);
    }
    private int SyncTime;
    private int SwTimeSetting;
    /**
     * Initial lengths match the element counts used when writing; a setter can swap in an array of
     * any length, and the write still requests 5 elements.
     */
    private int[] SwTimePar = new int[5];
    private int TdPswValidTim;
    private int MSMode;
    private int MasterIp;
    private int MasterIpReverseCs;
    private int PingIp;
    private int PingIpReverseCs;
    private int FwId;
    private int[] MSSetPassword = new int[10];
}

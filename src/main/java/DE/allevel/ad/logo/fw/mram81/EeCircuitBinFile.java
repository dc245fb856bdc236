package DE.allevel.ad.logo.fw.mram81;

public class EeCircuitBinFile extends Entry {

    public void SetBinFileHead(EeBinFileHead BinFileHead)        { this.BinFileHead = BinFileHead; }
    public EeBinFileHead GetBinFileHead()                        { return BinFileHead; }
    public void SetPrgSetting(EeProgramSetting PrgSetting)       { this.PrgSetting = PrgSetting; }
    public EeProgramSetting GetPrgSetting()                      { return PrgSetting; }
    public void SetMsgConfig(EeMessageConfigure MsgConfig)       { this.MsgConfig = MsgConfig; }
    public EeMessageConfigure GetMsgConfig()                     { return MsgConfig; }
    public void SetFbNameConfig(EeFbNameConfigure FbNameConfig)  { this.FbNameConfig = FbNameConfig; }
    public EeFbNameConfigure GetFbNameConfig()                   { return FbNameConfig; }
    public void SetPrgConfig(EeProgramConfigure PrgConfig)       { this.PrgConfig = PrgConfig; }
    public EeProgramConfigure GetPrgConfig()                     { return PrgConfig; }
    public void SetUdfConfig(EeUdfTable UdfConfig)               { this.UdfConfig = UdfConfig; }
    public EeUdfTable GetUdfConfig()                             { return UdfConfig; }
    public void SetNetConfig(EecpNetConfig NetConfig)            { this.NetConfig = NetConfig; }
    public EecpNetConfig GetNetConfig()                          { return NetConfig; }
    public void SetVMMappingConfig(EecpVmMappingConfig VMMappingConfig) { this.VMMappingConfig = VMMappingConfig; }
    public EecpVmMappingConfig GetVMMappingConfig()              { return VMMappingConfig; }
    public void SetDatalogConfig(EeDatalogConfigure DatalogConfig) { this.DatalogConfig = DatalogConfig; }
    public EeDatalogConfigure GetDatalogConfig()                 { return DatalogConfig; }
    public void SetLayout(EeLayout Layout)                       { this.Layout = Layout; }
    public EeLayout GetLayout()                                  { return Layout; }
    public void SetMsgUTF8Code(EeMsgUtf8 MsgUTF8Code)            { this.MsgUTF8Code = MsgUTF8Code; }
    public EeMsgUtf8 GetMsgUTF8Code()                            { return MsgUTF8Code; }
    
    /**
     * Resolves the class by its fully qualified name, so moving or renaming the class means
     * updating this string; a failed lookup becomes null, and GetCount would then pass null to
     * Mem.
     */
    static Class<?> GetClass() {  try {return Class.forName("DE.allevel.ad.logo.fw.mram81.EeCircuitBinFile");} catch (ClassNotFoundException e) { return null;}}
    /**
     * Total span of the image; MsgUTF8Code starts at 73990, which leaves 102890 - 73990 = 28900
     * bytes before this end.
     */
    public static int GetSize() {  return 102890; }
    /**
     * Delegates counting to Mem, keyed by the class object from GetClass.
     */
    public static int GetCount(Mem mem) {  return mem.GetCount(GetClass()); }
    /**
     * Writes in ascending offset order; an unset field is passed to PutEntry as null, so the
     * result for a missing sub-entry depends on Mem.
     */
    void CompileIntoMemory(int offset, Mem mem) {
        mem.PutEntry(offset+0, BinFileHead);
        mem.PutEntry(offset+48, PrgSetting);
        mem.PutEntry(offset+99, MsgConfig);
        mem.PutEntry(offset+14702, FbNameConfig);
        mem.PutEntry(offset+16504, PrgConfig);
        mem.PutEntry(offset+26408, UdfConfig);
        mem.PutEntry(offset+33726, NetConfig);
        mem.PutEntry(offset+41076, VMMappingConfig);
        mem.PutEntry(offset+43860, DatalogConfig);
        mem.PutEntry(offset+43990, Layout);
        mem.PutEntry(offset+73990, MsgUTF8Code);
    }
    /**
     * Each LoadEntry result is cast to the field's type, which throws ClassCastException if Mem
     * returns an object of another class for the class it was given.
     */
    void DeCompileFromMemory(int offset, Mem mem) {
        BinFileHead = (EeBinFileHead) mem.LoadEntry(offset+0, EeBinFileHead.GetClass());
        PrgSetting = (EeProgramSetting) mem.LoadEntry(offset+48, EeProgramSetting.GetClass());
        MsgConfig = (EeMessageConfigure) mem.LoadEntry(offset+99, EeMessageConfigure.GetClass());
        FbNameConfig = (EeFbNameConfigure) mem.LoadEntry(offset+14702, EeFbNameConfigure.GetClass());
        PrgConfig = (EeProgramConfigure) mem.LoadEntry(offset+16504, EeProgramConfigure.GetClass());
        UdfConfig = (EeUdfTable) mem.LoadEntry(offset+26408, EeUdfTable.GetClass());
        NetConfig = (EecpNetConfig) mem.LoadEntry(offset+33726, EecpNetConfig.GetClass());
        VMMappingConfig = (EecpVmMappingConfig) mem.LoadEntry(offset+41076, EecpVmMappingConfig.GetClass());
        DatalogConfig = (EeDatalogConfigure) mem.LoadEntry(offset+43860, EeDatalogConfigure.GetClass());
        Layout = (EeLayout) mem.LoadEntry(offset+43990, EeLayout.GetClass());
        MsgUTF8Code = (EeMsgUtf8) mem.LoadEntry(offset+73990, EeMsgUtf8.GetClass());
    }
    private EeBinFileHead BinFileHead;
    private EeProgramSetting PrgSetting;
    private EeMessageConfigure MsgConfig;
    private EeFbNameConfigure FbNameConfig;
    private EeProgramConfigure PrgConfig;
    private EeUdfTable UdfConfig;
    private EecpNetConfig NetConfig;
    private EecpVmMappingConfig VMMappingConfig;
    private EeDatalogConfigure DatalogConfig;
    private EeLayout Layout;
    private EeMsgUtf8 MsgUTF8Code;
}

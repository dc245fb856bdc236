package DE.allevel.ad.logo.fw.mram81;

public class EeProgramSetting extends Entry
{
  public void SetIp(int Ip) { this.Ip = Ip; }
  public int GetIp() { return this.Ip; }
  public void SetIpReverseCs(int IpReverseCs) { this.IpReverseCs = IpReverseCs; }
  public int GetIpReverseCs() {return(this.IpReverseCs); }
  public void SetSubnetMask(int SubnetMask) { this.SubnetMask = SubnetMask; }
  public int GetSubnetMask() {return(this.SubnetMask); }
  public void SetSubnetMaskReverseCs(int SubnetMaskReverseCs) { this.SubnetMaskReverseCs = SubnetMaskReverseCs; }
  public int GetSubnetMaskReverseCs() {return(this.SubnetMaskReverseCs); }
  public void SetGateway(int Gateway) { this.Gateway = Gateway; }
  public int GetGateway() {return(this.Gateway); }
  public void SetGatewayReverseCs(int GatewayReverseCs) { this.GatewayReverseCs = GatewayReverseCs; }
  public int GetGatewayReverseCs() {return(this.GatewayReverseCs); }
  public void SetStartScreen(int StartScreen) { this.StartScreen = StartScreen; }
  public int GetStartScreen() {return(this.StartScreen); }
  /**
   * Stores the nested entry in AnalogOutputTable_2; the reference is kept as given.
   */
  public void SetAnalogOutputTable(AnalogOutputTable AnalogOutputTable) { this.AnalogOutputTable_2 = AnalogOutputTable; }
  public AnalogOutputTable GetAnalogOutputTable() { return this.AnalogOutputTable_2; }
  public void SetAiConfig(int AiConfig) { this.AiConfig = AiConfig; }
  public int GetAiConfig() {return(this.AiConfig); }
  public void SetAQType(int AQType) { this.AQType = AQType; }
  public int GetAQType() {return(this.AQType); }
  public void SetFK_PrgName(int[] FK_PrgName) { this.FK_PrgName = FK_PrgName; }
  public int[] GetFK_PrgName() { return this.FK_PrgName; }
  static Class<?> GetClass() { try {return(Class.forName(EeProgramSetting.class.getName())); } catch(ClassNotFoundException ex) {return(null);}}
  public static int GetSize() {return(51);}
  public static int GetCount(Mem mem) {return(mem.GetCount(GetClass()));}

  void CompileIntoMemory(int Offset, Mem mem)
  {
    // Each DWord is followed directly by its byte, so a DWord takes four bytes: offsets 0 to 3,
    // then the byte at 4, and the next DWord at 5.
    mem.PutDWord(Offset +     0,   Ip);
    mem.PutByte(Offset +     4,   IpReverseCs);
    mem.PutDWord(Offset +     5,   SubnetMask);
    mem.PutByte(Offset +     9,   SubnetMaskReverseCs);
    mem.PutDWord(Offset +    10,   Gateway);
    mem.PutByte(Offset +    14,   GatewayReverseCs);
    mem.PutByte(Offset +    15,   StartScreen);
    // The nested entry spans offsets 16 to 32, which is 17 bytes, since AiConfig follows at 33.
    mem.PutEntry(Offset +    16,  AnalogOutputTable_2);
    mem.PutByte(Offset +    33,   AiConfig);
    mem.PutByte(Offset +    34,   AQType);
    // 35 + 16 one-byte entries = 51, the value GetSize returns.
    mem.PutIntegers(Offset +    35,  FK_PrgName, 1, 16);
  }

  void DeCompileFromMemory(int Offset, Mem mem)
  {
    Ip = mem.LoadDWord(Offset +     0);
    IpReverseCs = mem.LoadByte(Offset +     4);
    SubnetMask = mem.LoadDWord(Offset +     5);
    SubnetMaskReverseCs = mem.LoadByte(Offset +     9);
    Gateway = mem.LoadDWord(Offset +    10);
    GatewayReverseCs = mem.LoadByte(Offset +    14);
    StartScreen = mem.LoadByte(Offset +    15);
    // LoadEntry is handed the nested class and its result is cast back; an object of another class
    // would fail here with ClassCastException.
    AnalogOutputTable_2 = (AnalogOutputTable) mem.LoadEntry(Offset +    16,AnalogOutputTable.GetClass());
    AiConfig = mem.LoadByte(Offset +    33);
    AQType = mem.LoadByte(Offset +    34);
    FK_PrgName = mem.LoadIntegers(Offset +    35, 1, 16);
  }

  private int   Ip;
  private int   IpReverseCs;
  private int   SubnetMask;
  private int   SubnetMaskReverseCs;
  private int   Gateway;
  private int   GatewayReverseCs;
  private int   StartScreen;
  private AnalogOutputTable AnalogOutputTable_2;
  private int   AiConfig;
  private int   AQType;
  private int[] FK_PrgName = new int[16];
};

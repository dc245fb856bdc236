package DE.allevel.ad.logo.fw.mram81;

public class EeMessageConfigure extends Entry
{
  public void SetCurCharset(int CurCharset) { this.CurCharset = CurCharset; }
  public int GetCurCharset() { return this.CurCharset; }
  public void SetAnalogDataSampleTime(int AnalogDataSampleTime) { this.AnalogDataSampleTime = AnalogDataSampleTime; }
  public int GetAnalogDataSampleTime() { return this.AnalogDataSampleTime; }
  public void SetTickTime(int[] TickTime) { this.TickTime = TickTime; }
  public int[] GetTickTime() { return this.TickTime; }
  public void SetCharset1(int Charset1) { this.Charset1 = Charset1; }
  public int GetCharset1() { return this.Charset1; }
  public void SetCharset2(int Charset2) { this.Charset2 = Charset2; }
  public int GetCharset2() { return this.Charset2; }
  public void SetLineCnt(int LineCnt) { this.LineCnt = LineCnt; }
  public int GetLineCnt() { return this.LineCnt; }
  public void SetOffsetTable(int[] OffsetTable) { this.OffsetTable = OffsetTable; }
  public int[] GetOffsetTable() { return this.OffsetTable; }
  public void SetText(int[] Text) { this.Text = Text; }
  public int[] GetText() { return this.Text; }
  public void SetInforTable(int[] InforTable) { this.InforTable = InforTable; }
  public int[] GetInforTable() { return this.InforTable; }
  public void SetTickFlagTable(int[] TickFlagTable) { this.TickFlagTable = TickFlagTable; }
  public int[] GetTickFlagTable() { return this.TickFlagTable; }
  public void SetBarTable(int[] BarTable) { this.BarTable = BarTable; }
  public int[] GetBarTable() { return this.BarTable; }
  public void SetIoName(int[] IoName) { this.IoName = IoName; }
  public int[] GetIoName() { return this.IoName; }
  /**
   * Looks the class up by its own name and returns null on ClassNotFoundException; GetCount passes
   * that result to Mem.
   */
  static Class<?> GetClass() { try {return(Class.forName(EeMessageConfigure.class.getName())); } catch(ClassNotFoundException ex) {return(null);}}
  /**
   * This is 13963 plus the 640 bytes of IoName, so it must change if any field is resized.
   */
  public static int GetSize() {return(14603);}
  public static int GetCount(Mem mem) {return(mem.GetCount(GetClass()));}

  void CompileIntoMemory(int Offset, Mem mem)
  {
    // Offsets 0 to 6 hold one-byte values, except offsets 2 and 3, which hold the two one-byte
    // TickTime entries.
    mem.PutByte(Offset +     0,   CurCharset);
    mem.PutByte(Offset +     1,   AnalogDataSampleTime);
    mem.PutIntegers(Offset +     2,  TickTime, 1, 2);
    mem.PutByte(Offset +     4,   Charset1);
    mem.PutByte(Offset +     5,   Charset2);
    mem.PutByte(Offset +     6,   LineCnt);
    // 50 two-byte entries fill offsets 7 to 106, which is why Text starts at 107; Text's 13500
    // bytes then end at 13606.
    mem.PutIntegers(Offset +     7,  OffsetTable, 2, 50);
    mem.PutIntegers(Offset +   107,  Text, 1, 13500);
    mem.PutIntegers(Offset + 13607,  InforTable, 1, 50);
    mem.PutIntegers(Offset + 13657,  TickFlagTable, 1,50);
    mem.PutIntegers(Offset + 13707, BarTable,1,256);
    mem.PutIntegers(Offset + 13963, IoName,1,640);
 }

  void DeCompileFromMemory(int Offset, Mem mem)
  {
    // Array fields are replaced by the arrays LoadIntegers returns, not filled in place.
    CurCharset = mem.LoadByte(Offset +     0);
    AnalogDataSampleTime = mem.LoadByte(Offset +     1);
    TickTime = mem.LoadIntegers(Offset +     2, 1, 2);
    Charset1 = mem.LoadByte(Offset +     4);
    Charset2 = mem.LoadByte(Offset +     5);
    LineCnt = mem.LoadByte(Offset +     6);
    OffsetTable = mem.LoadIntegers(Offset +     7, 2, 50);
    Text = mem.LoadIntegers(Offset +   107, 1, 13500);
    InforTable = mem.LoadIntegers(Offset + 13607, 1, 50);
    TickFlagTable = mem.LoadIntegers(Offset + 13657, 1, 50);
    BarTable = mem.LoadIntegers(Offset + 13707, 1, 256);
    IoName = mem.LoadIntegers(Offset + 13963, 1, 640);
 }

  private int   CurCharset;
  private int   AnalogDataSampleTime;
  /**
   * Setters keep the caller's array reference and getters return it, so changes made through
   * either side show in the other.
   */
  private int  []TickTime = new int[2];
  private int   Charset1;
  private int   Charset2;
  private int   LineCnt;
  private int[] OffsetTable = new int[50];
  private int[] Text = new int[13500];
  private int[] InforTable = new int[50];
  private int[] TickFlagTable = new int[50];
  private int[] BarTable = new int[256];
  private int[] IoName = new int[640];
}

package DE.allevel.ad.logo.fw.mram81;

public class EeProgramConfigure extends Entry
{
  public void SetFbCnt(int FbCnt) { this.FbCnt = FbCnt; }
  public int GetFbCnt() { return this.FbCnt; }
  public void SetTerminal(int[] Terminal) { this.Terminal = Terminal; }
  public int[] GetTerminal() { return this.Terminal; }
  public void SetFbOffsetTable(int[] FbOffsetTable) { this.FbOffsetTable = FbOffsetTable; }
  public int[] GetFbOffsetTable() { return this.FbOffsetTable; }
  public void SetFbTable(int[] FbTable) { this.FbTable = FbTable; }
  public int[] GetFbTable() { return this.FbTable; }
  static Class<?> GetClass() { try {return(Class.forName(EeProgramConfigure.class.getName())); } catch(ClassNotFoundException ex) {return(null);}}
  public static int GetSize() {return(9904);}
  public static int GetCount(Mem mem) {return(mem.GetCount(GetClass()));}

  void CompileIntoMemory(int Offset, Mem mem)
  {
    mem.PutWord(Offset +     0,   FbCnt);
    mem.PutIntegers(Offset +     2,  Terminal, 2, 301);
    // Terminal's 301 two-byte entries fill offsets 2 to 603, so this table starts at 604; its 400
    // entries end at 1403.
    mem.PutIntegers(Offset +   604,  FbOffsetTable, 2, 400);
    // 1404 + 8500 = 9904, the value GetSize returns.
    mem.PutIntegers(Offset +  1404,  FbTable, 1, 8500);
  }

  void DeCompileFromMemory(int Offset, Mem mem)
  {
    FbCnt = mem.LoadWord(Offset +     0);
    Terminal = mem.LoadIntegers(Offset +     2, 2, 301);
    FbOffsetTable = mem.LoadIntegers(Offset +   604, 2, 400);
    FbTable = mem.LoadIntegers(Offset +  1404, 1, 8500);
  }

  private int   FbCnt;
  private int[] Terminal = new int[301];
  private int[] FbOffsetTable = new int[400];
  private int[] FbTable = new int[8500];
}

package DE.allevel.ad.logo.fw.mram81;

// ---- Element fuer Feld UDF Info ----

public class EeTopUdfInfo extends Entry
{
  public void SetUDFInstncID(int UDFInstncID) { this.UDFInstncID = UDFInstncID; }
  public int GetUDFInstncID() { return this.UDFInstncID; }
  public void Setresvd(int resvd) { this.resvd = resvd; }
  public int Getresvd() { return this.resvd; }
  public void Setinput(int[] input) { this.input = input; }
  public int[] Getinput() { return this.input; }
  public void Setoutput(int[] output) { this.output = output; }
  public int[] Getoutput() { return this.output; }
  public void Setpara(int[] para) { this.para = para; }
  public int[] Getpara() { return this.para; }
  public void SetIntoOut(int[] IntoOut) { this.IntoOut = IntoOut; }
  public int[] GetIntoOut() { return this.IntoOut; }
  public void SetuserDefName(int[] userDefName) { this.userDefName = userDefName; }
  public int[] GetuserDefName() { return this.userDefName; }
  static Class<?> GetClass() { try {return(Class.forName(EeTopUdfInfo.class.getName())); } catch(ClassNotFoundException ex) {return(null);}}
  public static int GetSize() {return(62);}
  public static int GetCount(Mem mem) {return(mem.GetCount(GetClass()));}

  void CompileIntoMemory(int Offset, Mem mem)
  {
    mem.PutByte(Offset +     0,   UDFInstncID);
    mem.PutByte(Offset +     1,   resvd);
    // 8 two-byte inputs take 16 bytes, offsets 2 to 17; output's 4 entries take 18 to 25, and
    // para's 8 take 26 to 41.
    mem.PutIntegers(Offset +     2,  input, 2, 8);
    mem.PutIntegers(Offset +    18,  output, 2, 4);
    mem.PutIntegers(Offset +    26,  para, 2, 8);
    mem.PutIntegers(Offset +    42,  IntoOut, 1, 8);
    // 50 + 12 one-byte entries = 62, the value GetSize returns.
    mem.PutIntegers(Offset +    50,  userDefName, 1, 12);
  }

  void DeCompileFromMemory(int Offset, Mem mem)
  {
    UDFInstncID = mem.LoadByte(Offset +     0);
    resvd = mem.LoadByte(Offset +     1);
    // Each array field is replaced by what LoadIntegers returns.
    input = mem.LoadIntegers(Offset +     2, 2, 8);
    output = mem.LoadIntegers(Offset +    18, 2, 4);
    para = mem.LoadIntegers(Offset +    26, 2, 8);
    IntoOut = mem.LoadIntegers(Offset +    42, 1, 8);
    userDefName = mem.LoadIntegers(Offset +    50, 1, 12);
  }

  private int   UDFInstncID;
  private int   resvd;
  private int[]  input = new int[8];
  private int[]  output = new int[4];
  private int[]  para = new int[8];
  private int[]  IntoOut = new int[8];
  private int[]  userDefName = new int[12];
}

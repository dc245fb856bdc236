package DE.allevel.ad.logo.fw.mram81;

public class EeTdPowerOnScreen extends Entry
{
  public void SetTdPowerOnScreen(int[] TdPowerOnScreen) { this.TdPowerOnScreen = TdPowerOnScreen; }
  public int[] GetTdPowerOnScreen() { return this.TdPowerOnScreen; }
  public void SetTdPowerOnScreenCrc(int TdPowerOnScreenCrc) { this.TdPowerOnScreenCrc = TdPowerOnScreenCrc; }
  public int GetTdPowerOnScreenCrc() { return this.TdPowerOnScreenCrc; }
  static Class<?> GetClass() { try {return(Class.forName(EeTdPowerOnScreen.class.getName())); } catch(ClassNotFoundException ex) {return(null);}}
  /**
   * 121 bytes plus the four-byte DWord = 125.
   */
  public static int GetSize() {return(125);}
  public static int GetCount(Mem mem) {return(mem.GetCount(GetClass()));}

  void CompileIntoMemory(int Offset, Mem mem)
  {
    mem.PutIntegers(Offset +     0,  TdPowerOnScreen, 1, 121);
    mem.PutDWord(Offset +   121,   TdPowerOnScreenCrc);
  }

  void DeCompileFromMemory(int Offset, Mem mem)
  {
    // Replaces the field with the array LoadIntegers returns rather than writing into the existing
    // one.
    TdPowerOnScreen = mem.LoadIntegers(Offset +     0, 1, 121);
    TdPowerOnScreenCrc = mem.LoadDWord(Offset +   121);
  }

  private int[] TdPowerOnScreen = new int[121];
  private int   TdPowerOnScreenCrc;
}

/*
 * Maps a 259-byte record between fields and a Mem image: 250 one-byte FkStatus entries, 4 one-byte
 * ShiftReg entries, a DWord PrgChecksum at 254 and a one-byte LastState at 258. Writing and
 * reading use the same offsets.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EeRetentiveData extends Entry
{
  public void SetFkStatus(int[] FkStatus) { this.FkStatus = FkStatus; }
  public int[] GetFkStatus() { return this.FkStatus; }
  public void SetShiftReg(int[] ShiftReg) { this.ShiftReg = ShiftReg; }
  public int[] GetShiftReg() { return this.ShiftReg; }
  public void SetPrgChecksum(int PrgChecksum) { this.PrgChecksum = PrgChecksum; }
  public int GetPrgChecksum() { return this.PrgChecksum; }
  public void SetLastState(int LastState) { this.LastState = LastState; }
  public int GetLastState() { return this.LastState; }
  static Class<?> GetClass() { try {return(Class.forName(EeRetentiveData.class.getName())); } catch(ClassNotFoundException ex) {return(null);}}
  public static int GetSize() {return(259);}
  public static int GetCount(Mem mem) {return(mem.GetCount(GetClass()));}

  void CompileIntoMemory(int Offset, Mem mem)
  {
    mem.PutIntegers(Offset +     0,  FkStatus, 1, 250);
    mem.PutIntegers(Offset +   250,  ShiftReg, 1, 4);
    // 250 + 4 puts the DWord at 254; its four bytes end at 257, which leaves 258 for LastState and
    // gives a total of 259.
    mem.PutDWord(Offset +   254,   PrgChecksum);
    mem.PutByte(Offset +   258,   LastState);
  }

  void DeCompileFromMemory(int Offset, Mem mem)
  {
    // The arrays are replaced with the loaded ones rather than filled in place.
    FkStatus = mem.LoadIntegers(Offset +     0, 1, 250);
    ShiftReg = mem.LoadIntegers(Offset +   250, 1, 4);
    PrgChecksum = mem.LoadDWord(Offset +   254);
    LastState = mem.LoadByte(Offset +   258);
  }

  private int[] FkStatus = new int[250];
  private int[] ShiftReg = new int[4];
  private int   PrgChecksum;
  private int   LastState;
}

/*
 * Maps a 28900-byte record between two arrays and a Mem image: 50 two-byte OffsetTable entries at
 * offsets 0 to 99, then 28800 one-byte Layout entries from offset 100. Both directions use the
 * same offsets, and GetSize is 100 + 28800.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EeMsgUtf8 extends Entry
{
  public void SetOffsetTable(int[] OffsetTable) { this.OffsetTable = OffsetTable; }
  public int[] GetOffsetTable() { return this.OffsetTable; }
  public void SetLayout(int[] Layout) { this.Layout = Layout; }
  public int[] GetLayout() { return this.Layout; }
  static Class<?> GetClass() { try {return(Class.forName(EeMsgUtf8.class.getName())); } catch(ClassNotFoundException ex) {return(null);}}
  public static int GetSize() {return(28900);}
  public static int GetCount(Mem mem) {return(mem.GetCount(GetClass()));}

  void CompileIntoMemory(int Offset, Mem mem)
  {
    mem.PutIntegers(Offset +     0,  OffsetTable, 2, 50);
    mem.PutIntegers(Offset +   100,  Layout, 1, 28800);
  }

  void DeCompileFromMemory(int Offset, Mem mem)
  {
    // Loading replaces both arrays with the ones returned.
    OffsetTable = mem.LoadIntegers(Offset +     0, 2, 50);
    Layout = mem.LoadIntegers(Offset +   100, 1, 28800);
  }

  private int[] OffsetTable = new int[50];
  private int[] Layout = new int[28800];
}

/*
 * Wraps one nested DynamicServerFilter entry in a 33-byte record, writing it at offset 0 through
 * Mem.PutEntry and reading it back with Mem.LoadEntry.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EePcSetting extends Entry
{
  public void SetDynServerFilter(DynamicServerFilter DynServerFilter) { this.DynServerFilter = DynServerFilter; }
  public DynamicServerFilter GetDynServerFilter() { return this.DynServerFilter; }
  static Class<?> GetClass() { try {return(Class.forName(EePcSetting.class.getName())); } catch(ClassNotFoundException ex) {return(null);}}
  public static int GetSize() {return(33);}
  public static int GetCount(Mem mem) {return(mem.GetCount(GetClass()));}

  void CompileIntoMemory(int Offset, Mem mem)
  {
    mem.PutEntry(Offset +     0,   DynServerFilter);
 }

  void DeCompileFromMemory(int Offset, Mem mem)
  {
    // LoadEntry is given the filter's class, and its result is cast back to DynamicServerFilter.
    DynServerFilter = (DynamicServerFilter) mem.LoadEntry(Offset +     0,DynamicServerFilter.GetClass() );
 }

  private DynamicServerFilter DynServerFilter;
}

package DE.allevel.ad.logo.fw.mram81;

// ---- Definition einer Instanz eines UDF Blocks ----

public class EePaUdfInst extends Entry
{
  public void SetinstanceID(int instanceID) { this.instanceID = instanceID; }
  public int GetinstanceID() { return this.instanceID; }
  public void Setinput(int input) { this.input = input; }
  public int Getinput() { return this.input; }
  static Class<?> GetClass() { try {return(Class.forName(EePaUdfInst.class.getName())); } catch(ClassNotFoundException ex) {return(null);}}
  /**
   * Equals the two one-byte fields; a wider field would require changing this value and both
   * offsets.
   */
  public static int GetSize() {return(2);}
  public static int GetCount(Mem mem) {return(mem.GetCount(GetClass()));}

  void CompileIntoMemory(int Offset, Mem mem)
  {
    mem.PutByte(Offset +     0,   instanceID);
    mem.PutByte(Offset +     1,   input);
  }

  void DeCompileFromMemory(int Offset, Mem mem)
  {
    instanceID = mem.LoadByte(Offset +     0);
    input = mem.LoadByte(Offset +     1);
  }

  private int   instanceID;
  private int   input;
}

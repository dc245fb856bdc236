/*
 * Maps a three-byte record of UDF instance data: a one-byte instanceID at offset 0 and a word
 * inputdef at offset 1. Writing and reading use the same two offsets.
 */
package DE.allevel.ad.logo.fw.mram81;

// ---- Instanzdaten der UDF ----

public class EePrgLineUdfInst extends Entry
{
  public void SetinstanceID(int instanceID) { this.instanceID = instanceID; }
  public int GetinstanceID() { return this.instanceID; }
  public void Setinputdef(int inputdef) { this.inputdef = inputdef; }
  public int Getinputdef() { return this.inputdef; }
  static Class<?> GetClass() { try {return(Class.forName(EePrgLineUdfInst.class.getName())); } catch(ClassNotFoundException ex) {return(null);}}
  /**
   * One byte plus the word starting at offset 1 gives 3, so the word takes two bytes here.
   */
  public static int GetSize() {return(3);}
  public static int GetCount(Mem mem) {return(mem.GetCount(GetClass()));}

  void CompileIntoMemory(int Offset, Mem mem)
  {
    mem.PutByte(Offset +     0,   instanceID);
    mem.PutWord(Offset +     1,   inputdef);
  }

  void DeCompileFromMemory(int Offset, Mem mem)
  {
    instanceID = mem.LoadByte(Offset +     0);
    inputdef = mem.LoadWord(Offset +     1);
  }

  private int   instanceID;
  private int   inputdef;
}

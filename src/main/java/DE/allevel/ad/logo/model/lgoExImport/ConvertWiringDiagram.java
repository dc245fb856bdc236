package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.CodeBlock;

import java.util.Vector;

/**
 * ConvertWiringDiagram enables the creation of a "VectorArray" from CBlocks
 * through an "interpreation" of the source WiringDiagram.
 * Through the "modification" of an existing Vector each class of source block is
 * converted into CBlock subclass.
 */

public class ConvertWiringDiagram {

    /**
     * Reference to an existing wiring diagram
     */
    WiringDiagram fSourceWD = null;

    /**
     * Vector with CBlocks
     */
    Vector fCWDVector = null;

    /**
     * Vector with source blocks
     */
    Vector fSourceBlockVector = null;

    /**
     * CBlock-Konvertierung für ein Schaltbild
     */
    public ConvertWiringDiagram(WiringDiagram wd) {
        fSourceWD = wd;
        fSourceBlockVector = fSourceWD.getBlocks();

        // A whole diagram is converted with createCWDVector2, which passes the source block to the
        // target constructor.
        createCWDVector2();
    }

    /**
     * CBlock-Konvertierung für einen Satz von Blöcken
     */
    public ConvertWiringDiagram(Vector blocks) {
        fSourceBlockVector = blocks;
        // A plain block list is converted with createCWDVector.
        createCWDVector();
    }

    /**********************************************************************************************
    *
    * CreateCWDVektor
    * this Method prepares a vector with the corresponding C Blocks for each
    * source block type (one to one).
    * This method "is more debug friendity, because it considers all cases where an instantiation of
    * a C Class did generate an internal execption
    *
    **********************************************************************************************/
   private  void createCWDVector(){

       // Conversion runs only once per instance. Later calls keep the first result.
       if  (fCWDVector == null) {
           int pos2=0;

           Vector targetVector = new Vector(fSourceBlockVector.size());
           String[] targetBlocks = getCBlocksAsString(fSourceBlockVector);
           String[] namen= getBlocksAsString(fSourceBlockVector);

           // zielklasse muss initialisiert werden
           String zielKlasse;
           CodeBlock blockGenerator = null;
           CBlock ergebnis;
           Block uebergabe;
           // process all blocks
           for (int i=0; i<targetBlocks.length;i++) {
               try{
                   pos2 = 6;
                   // Class.toString() starts with "class ", which is six characters. For example
                   // "class a.b.X" becomes "a.b.X".
                   String name = (""+fSourceBlockVector.get(i).getClass()).substring(pos2);
                   zielKlasse = targetBlocks[i];
                   blockGenerator = new CodeBlock(zielKlasse);
                   uebergabe = (Block) fSourceBlockVector.get(i) ;
                   blockGenerator.addParameter(uebergabe);
                   // Unlike createCWDVector2, the parameter just added is cleared before
                   // execConstructor runs.
                   blockGenerator.clearParameters();
                   ergebnis = (CBlock) blockGenerator.execConstructor();
                   
                   targetVector.addElement(ergebnis);
                   // neuer Block erzeugt
               }
               catch ( NoSuchMethodException e){
                   System.out.println(""+blockGenerator.getInternalException());
                   // A plain CBlock takes the place of an unconvertible block. This keeps index i
                   // of the result aligned with index i of the source vector.
                   targetVector.addElement(new CBlock());
               }
           }
           fCWDVector = targetVector;
       }

   }

    
 private  void createCWDVector2(){
        
        if  (fCWDVector == null) {
            int pos2=0;
            
            Vector targetVector = new Vector(fSourceBlockVector.size());
            String[] targetBlocks = getCBlocksAsString(fSourceBlockVector);
            String[] namen= getBlocksAsString(fSourceBlockVector);
            
            // zielklasse muss initialisiert werden
            String zielKlasse;
            CodeBlock blockGenerator = null;
            CBlock ergebnis;
            Block uebergabe;
            // process all blocks
            for (int i=0; i<targetBlocks.length;i++) {
                try{
                    pos2 = 6;
                    String name = (""+fSourceBlockVector.get(i).getClass()).substring(pos2);
                    zielKlasse = targetBlocks[i];
                    blockGenerator = new CodeBlock(zielKlasse);
                    uebergabe = (Block) fSourceBlockVector.get(i) ;
                    blockGenerator.addParameter(uebergabe);
                    ergebnis = (CBlock) blockGenerator.execConstructor();
                    
                    targetVector.addElement(ergebnis);
                    // neuer Block erzeugt
                }
                catch ( NoSuchMethodException e){
                    // A plain CBlock placeholder keeps the result one to one with the source
                    // blocks.
                    targetVector.addElement(new CBlock());
                }
            }
            fCWDVector = targetVector;
        }
        
    }
   
    /**
     * creates an CBlock array from the internal CWDVector
     */
    public CBlock[] getAllCBlocks(){
        // The array keeps source block order.
        Vector cWDVector = fCWDVector;
        CBlock[] blocks = new CBlock[cWDVector.size()];
        for (int i=0; i<cWDVector.size(); i++) {
            blocks[i] = (CBlock) cWDVector.get(i);
        }
        return blocks;
    }

    /**
     * Private method to get the class-names of each block
     * (for debugging intention only)
     * @return the class names without the "class " prefix
     */
    private String[] getBlocksAsString(Vector source) {
        String[] targetBlocks = new String[source.size()];
        String aktuellerString;
        int pos1;
        for (int i=0; i<targetBlocks.length;i++) {
             aktuellerString = ""+source.get(i).getClass();
             pos1=6;
             targetBlocks[i] = aktuellerString.substring(pos1);
        }
        return targetBlocks;
    }

    /**
     * Private method to get CBlock name for old dialog approach
     * @return The fully qualified name of the CBlock class
     */
    private String[] getCBlocksAsString(Vector source) {
        String[] targetBlocks = new String[source.size()];
        String aktuellerString;
        int pos;
        for (int i=0; i<targetBlocks.length;i++) {
            aktuellerString = ""+source.get(i).getClass();
            pos = aktuellerString.lastIndexOf('.');
            String path = "DE.allevel.ad.logo.model.lgoExImport."; // fully qualified
            // The simple class name gets a "C" prefix in this package. For example
            // ...block.YearClockBlock becomes
            // DE.allevel.ad.logo.model.lgoExImport.CYearClockBlock.
            targetBlocks[i] = path+"C"+aktuellerString.substring(pos+1);
        }
        
        return targetBlocks;
    }
    
    /**
     * returns a reference to an array with CBlocks
     * matching kennung; the array is empty, if no block matches
     */
    public CBlock[] getCBlocksForString(String kennung){
        int anzahlBlocks = 0;
        CBlock[] blocks;
        int[] posBlocks;
        CBlock aktuellerBlock = null;
        Vector cWDVector = fCWDVector;
        // The array is sized for the worst case, where every block matches. Only the first
        // anzahlBlocks entries are filled.
        posBlocks = new int[cWDVector.size()];

        for (int i=0; i<cWDVector.size(); i++) {
            aktuellerBlock = (CBlock) cWDVector.get(i);
            if (aktuellerBlock.getBlockType(kennung)== true ) {
                posBlocks[anzahlBlocks] = i;
                anzahlBlocks++;
            }
        }
        // The result is empty, never null, when nothing matches.
        blocks = new CBlock[anzahlBlocks];
        for (int i=0; i<anzahlBlocks; i++)
        {
            blocks[i] = (CBlock) cWDVector.get(posBlocks[i]);
        }

        return blocks;
    }

   /**
   * Determines the last blocknumber
   * The internal actual vectortable is scanned for the max blocknumber of userprograms
   * special functions or anchors are fix values, that can not be choosen by user
   * @return int -   max blocknumber, identifies the number of blocks available
   */
  public int getLastBlockNumber(){
      int biggest=0;
      // Only blocks of type "Programm" count. The result is 0 when there are none.
      CBlock[] blocks = getCBlocksForString ("Programm");

      for (int i=0; i < blocks.length; i++) {
          if (blocks[i].getBlockNumber() > biggest) {
            biggest = blocks[i].getBlockNumber();
          }
      }
      return biggest;
  }

    /**
     * Wert initialisieren
     */
    private int[] initialezeArray(int[] array, int wert){
        for (int i=0; i<array.length;i++) {
            array[i] = wert;
        }
        return array;
    }

    /**
     * Zu Debug Zwecken
     */
    public String toString(){
        String ret = "";
        Vector cWDVector = fCWDVector;
        String zwischen;
        CBlock aktuellerBlock;
        // With no converted blocks this returns null, not an empty string. Each block's line is
        // prefixed with "C".
        if (fCWDVector.size() != 0){
            for (int i=0; i<cWDVector.size(); i++) {
                aktuellerBlock = (CBlock) cWDVector.get(i);
                zwischen = aktuellerBlock.toString();
                ret += "C"+zwischen+"\n";
            }
        }
        else {
            ret = null;
        }
        return ret;
    }
}

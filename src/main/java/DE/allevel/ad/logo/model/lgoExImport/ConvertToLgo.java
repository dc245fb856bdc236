package DE.allevel.ad.logo.model.lgoExImport;

/**
 * Diese Klasse konvertiert die Bloecke, die in einem FUP ueber den Einzelverbindungen liegen
 * in ein Logofile.
 */

public class ConvertToLgo 
   {
   
   
   /** Enthaelt das CWD-Objekt, das die Bloecke in den CBloecken enthaelt */
   protected ConvertWiringDiagram fCWD = null;
   
   /** Enthaelt das fertige, zu uebergebene Programm fuer die LOGO. Dabei besitzt jedes Byte
    * eine Codierung, die ueber die Einzel-fixen CBloecke definiert ist. */
   protected int[] fLgoArray = null;
   

   /** Zurueckgeben der letzten belegten BlockNr in der LOGO. Diese ergibt sich
    * als der hoechste BlockIndex der CBloecke.
    * Die BlockNr wird nicht mit 99 verglichen!
    */
   public int getLastBlockNumber()
      {
      // Starts at 0, so the result is 0 when no block answers to "Programm". Block numbers are not
      // capped at 99.
      int biggest = 0;
      CBlock[] blocks = fCWD.getCBlocksForString("Programm");
      for (int i = 0; i < blocks.length; i++)
       {
       if (blocks[i].getBlockNumber() > biggest)
         biggest = blocks[i].getBlockNumber();
       }
      return biggest;   
      };
   };

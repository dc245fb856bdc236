package DE.allevel.ad.logo.model;

import java.util.Map;

/**
 * A single line of a memory message text, as returned in arrays by
 * MemoryMessageText.getMemoryMessageLine().
 */
public interface MemoryMessageLine 
{
   /**
    * Liefert das Array der Content-Bytes der Zeile.
    */
   int[] getContentsBytes();

   /**
    * Liegt die Tickerzeile vor?
    */
   boolean isTickerLine();
   
   /**
    * Liefert eine Map mit Byte-Bereichen der Bargraph-Darstellung innerhalb der Zeile.
    */
   Map getBarGraphMap();
   
   /**
    * Liefert eine Map mit Text-Bereichen der Textzeile, die einen Eingang
    * darstellen.
    */
   Map getIONameMap();
   
   /**
    * Returns the Unicode array
    */
   int[] getUnicodeArray();
}

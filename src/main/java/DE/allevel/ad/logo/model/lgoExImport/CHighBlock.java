package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.HighBlock;

/**
 * Maps HighBlock to the fixed comfort code 0xFD and the fixed soft code 0x0D. It has no parameter
 * row.
 */
public class CHighBlock extends CConstantBlock {

  public CHighBlock() {
    super();
  }

  /**
   * @param das
   *            Objekt block
   */
  public CHighBlock(HighBlock uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param das
   *            Objekt block
   */
  public CHighBlock(Block uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param Das
   *            Objekt des Sollblocks
   * @return false wenn nicht erzeugt werden Kann sonst true
   */
  public boolean canCreateCBlock(Block block) {
    // Unlike the special-function converters, a match here does not set fNewBlock.
    if (block instanceof HighBlock) {
      return true;
    }
    return false;
  }



  /**
   * Jeder block hat einen eindeutigen Namen, im OBA Code wird daraus der
   * Blocktyp bestimmt.Wenn dabei Typen angemeldet werden sollen obwohl nicht
   * alle Parameter der zu öffnenden Datei übernommen werden können, dann wird
   * dieser Typ nur angemeldet.
   * 
   * @param kennung
   * @return true wenn der Block angemeldet werden kann, sonst false
   */
  public boolean getBlockType(String kennung) {
    final String blockKennung = "Nichts";
    // Only the identifier "Nichts" returns true, and a null kennung throws NullPointerException.
    if (kennung.equals(blockKennung)) {
      return true;
    }
    return false;
  }

  /**
   * Es wird der Bitcode für die Verbindungsdaten im Blockkopf mitgegeben.
   * Welcher Blocktyp hinter dem Bitcode steckt, wird über die CBlockErzeuger
   * Klasse gesteuert. Jeder Block der in einem Bitcode steckt hat andere
   * Verbindungsregeln. Wenn die Regeln nicht zum Block passen bekommt man
   * Probleme beim Zugriff auf die Daten.
   */
  public int getComfortOPCode(Hardware hw, int blocknummer) {
    return (0x0000FD);
  }

  /**
   * Liefert die Blocknummer, für den Vorgänger Block woohl nicht benötigt
   * 
   * @return Integer
   */
  public int getProgLineNumber() {
    // The line number is the soft code itself, 0x0D.
    return (getSoftOPCode());
  }

  public int getSoftOPCode() {
    // One below the marker codes 0x0E to 0x11 produced by CMarkerBlock.
    return 0x00000D;
  }

}

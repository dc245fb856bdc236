package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.MarkerBlock;

/**
 * Marker block whose soft code and comfort code both depend on its number.
 */
public class CMarkerBlock extends CConstantBlock {

  public CMarkerBlock() {
    super();
  }

  /**
   * @param das
   *            Objekt block
   */
  public CMarkerBlock(MarkerBlock uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param das
   *            Objekt block
   */
  public CMarkerBlock(Block uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param Das
   *            Objekt des Sollblocks
   * @return false wenn nicht erzeugt werden Kann sonst true
   */
  public boolean canCreateCBlock(Block block) {
    // A match does not set fNewBlock.
    if (block instanceof MarkerBlock) {
      return true;
    }
    return false;
  }

  public String getBlockType() {
    // Always returns "Anker". This takes no argument, unlike the getBlockType(String) check in the
    // other constant blocks.
    return "Anker";
  }

  /**
   * Es wird der Bitcode für die Verbindungsdaten im Blockkopf mitgegeben.
   * Welcher Blocktyp hinter dem Bitcode steckt, wird über die CBlockErzeuger
   * Klasse gesteuert. Jeder Block der in einem Bitcode steckt hat andere
   * Verbindungsregeln. Wenn die Regeln nicht zum Block passen bekommt man
   * Probleme beim Zugriff auf die Daten.
   */
  public int getComfortOPCode(Hardware hw, int blocknummer) {
    // 0xE0 plus the block number, so block number 2 gives 0xE2.
    return (0x0000E0 + blocknummer);
  }

  /**
   * Gibt die Nummer des Merker zurück
   * 
   * @return integer
   */
  public int getNumber() {
    // Throws ClassCastException if fNewBlock is not a MarkerBlock.
    final int nummerBand = ((MarkerBlock) fNewBlock).getNumber();
    return nummerBand;
  }

  /**
   * Liefert die Blocknummer, für den Vorgänger Block woohl nicht benötigt
   * 
   * @return Integer
   */
  public int getProgLineNumber() {
    return (getSoftOPCode());
  }

  public int getSoftOPCode() {
    // Marker 1 gives 0x0E and marker 4 gives 0x11, the range isRightSoftCode accepts. Marker 0
    // would give 0x0D, which is CHighBlock's code.
    return 0x00000D + fNewBlock.getNumber();
  }

  /**
   * So wie sie aus dem OBA Programm-Code kommen, werden die Softcodes in der
   * Klasse CBlocks zugeordnet. Ansonsten gibt es da ein Prüfproblem und
   * Absturz.
   * 
   * @param softCode
   * @return true ober false
   */
  public boolean isRightSoftCode(int softCode) {
    // Dieser Block kann nur die Soft OPCodes 0E bis 0x11 annehmen

    if (softCode > 0x0D && softCode < 0x12) {
      return true;
    }
    return false;
  }

}

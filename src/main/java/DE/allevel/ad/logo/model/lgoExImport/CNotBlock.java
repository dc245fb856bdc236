package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.NotBlock;

/**
 * Fixed codes only: comfort 0x03, soft 22.
 */
public class CNotBlock extends CBaseFunctions {

  public CNotBlock() {
    super();
  }

  /**
   * @param das
   *            Objekt block
   */
  public CNotBlock(NotBlock uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param das
   *            Objekt block
   */
  public CNotBlock(Block uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param Das
   *            Objekt des Sollblocks
   * @return false wenn nicht erzeugt werden Kann sonst true
   */
  public boolean canCreateCBlock(Block block) {
    // A match does not set fNewBlock.
    if (block instanceof NotBlock) {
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
    return (0x000003);
  }

  public int getSoftOPCode() {
    // Decimal 22 is 0x16, between the or block's 0x15 and the nand block's 0x17.
    return 22;
  }

}

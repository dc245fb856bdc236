package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.NorBlock;

/**
 * Fixed codes only: comfort 0x05, soft 0x18.
 */
public class CNorBlock extends CBaseFunctions {

  public CNorBlock() {
    super();
  }

  /**
   * @param das
   *            Objekt block
   */
  public CNorBlock(NorBlock uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param das
   *            Objekt block
   */
  public CNorBlock(Block uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param Das
   *            Objekt des Sollblocks
   * @return false wenn nicht erzeugt werden Kann sonst true
   */
  public boolean canCreateCBlock(Block block) {
    // A match does not set fNewBlock.
    if (block instanceof NorBlock) {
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
    return (0x000005);
  }

  public int getSoftOPCode() {

    // The highest of the basic codes 0x15 to 0x18, following the nand block's 0x17.
    return 0x000018;
  }

}

package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.OrBlock;

/**
 * Fixed codes only: comfort 0x02, soft 0x15.
 */
public class COrBlock extends CBaseFunctions {

  public COrBlock() {
    super();
  }

  /**
   * @param das
   *            Objekt block
   */
  public COrBlock(OrBlock uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param das
   *            Objekt block
   */
  public COrBlock(Block uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param Das
   *            Objekt des Sollblocks
   * @return false wenn nicht erzeugt werden Kann sonst true
   */
  public boolean canCreateCBlock(Block block) {
    // A match does not set fNewBlock.
    if (block instanceof OrBlock) {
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
    return (0x000002);
  }

  public int getSoftOPCode() {

    // The lowest of the basic codes 0x15 to 0x18 used by the or, not, nand and nor blocks.
    return 0x000015;
  }

}

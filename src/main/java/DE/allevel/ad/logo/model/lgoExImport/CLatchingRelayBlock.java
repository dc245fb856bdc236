package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;

/**
 * Only the type check and the codes (comfort 0x25, soft 0x21) are defined here; everything else is
 * inherited from CRemOnly.
 */
public class CLatchingRelayBlock extends CRemOnly {

  public CLatchingRelayBlock() {
    super();
  }

  /**
   * @param das
   *            Objekt block
   */
  public CLatchingRelayBlock(LatchingRelayBlock uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param das
   *            Objekt block
   */
  public CLatchingRelayBlock(Block uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param Das
   *            Objekt des Sollblocks
   * @return false wenn nicht erzeugt werden Kann sonst true
   */
  public boolean canCreateCBlock(Block block) {
    // A match binds the block as fNewBlock. Otherwise fNewBlock keeps its previous block.
    if (block instanceof LatchingRelayBlock) {
      fNewBlock = block;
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
    return (0x000025);
  }

  public int getSoftOPCode() {
    // 0x21 is also the value COnDelayBlock passes to createBlock.
    return 0x000021;
  }

}

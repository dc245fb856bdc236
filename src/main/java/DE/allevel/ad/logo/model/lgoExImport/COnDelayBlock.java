package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.OnDelayBlock;

/**
 * On-delay converter with soft code 0x1E and comfort code 0x21.
 */
public class COnDelayBlock extends CSimpleFunctions {

  public COnDelayBlock() {
    super();
  }

  /**
   * @param das
   *            Objekt block
   */
  public COnDelayBlock(OnDelayBlock uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param das
   *            Objekt block
   */
  public COnDelayBlock(Block uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param Das
   *            Objekt des Sollblocks
   * @return false wenn nicht erzeugt werden Kann sonst true
   */
  public boolean canCreateCBlock(Block block) {
    if (block instanceof OnDelayBlock) {
      // A match binds the block as fNewBlock. Otherwise fNewBlock keeps its previous block.
      this.fNewBlock = block;
      return true;
    }
    return false;
  }

  /**
   * Jeder Blocktyp hat eine eigene "User" Parametriermethode
   * 
   * @return true wenn die Methode für den Block zuständig ist sonst false
   */
  public boolean canCreateParameters(Block block) {
    if (block instanceof OnDelayBlock) {
      // The same binding as canCreateCBlock, so either check prepares the block for the parameter
      // methods.
      this.fNewBlock = block;
      return true;
    }
    return false;
  }

  /**
   * Wenn mehrere Block-Objekte den gleichen SoftOPCode haben, dann müssen
   * diese über die LogikBox.getBlockType und die LogikBox.getComfortOPCode
   * Information differenziert werden.
   */
  public boolean createBlockWithSoftOPCode(int OPCode, WiringDiagram wd, int anzahl) {
    if (OPCode == 0x00001E) {
      // Only soft code 0x1E is handled. The block is created from 0x21, the value getComfortOPCode
      // returns. Any other code returns false and leaves fNewBlock unchanged.
      this.fNewBlock = wd.createBlock(0x000021, anzahl);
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
    return (0x000021);
  }

  public int getSoftOPCode() {
    // One below COffDelayBlock's 0x1F.
    return 0x00001E;
  }

}

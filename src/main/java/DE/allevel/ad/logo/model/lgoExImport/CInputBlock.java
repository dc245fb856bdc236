package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.InputBlock;

/**
 * Input block whose soft code and comfort code both depend on its number.
 */
public class CInputBlock extends CConstantBlock {

  public CInputBlock() {
    super();
  }

  /**
   * @param das
   *            Objekt block
   */
  public CInputBlock(InputBlock uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param das
   *            Objekt block
   */
  public CInputBlock(Block uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param Das
   *            Objekt des Sollblocks
   * @return false wenn nicht erzeugt werden Kann sonst true
   */
  public boolean canCreateCBlock(Block block) {
    if (block instanceof InputBlock) {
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
    // Only "Nichts" returns true, and a null kennung throws NullPointerException.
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
    // 0xC0 plus the block number, so block number 3 gives 0xC3.
    return (0x0000C0 + blocknummer);
  }

  /**
   * Gibt die Nummer des Eingang zurück
   * 
   * @return integer
   */
  public int getNumber() {
    // Throws ClassCastException if fNewBlock is not an InputBlock.
    final int nummerBand = ((InputBlock) fNewBlock).getNumber();
    return nummerBand;
  }

  /**
   * Liefert die Blocknummer, für den Vorgänger Block woohl nicht benötigt
   * 
   * @return Integer
   */
  public int getProgLineNumber() {
    // The line number equals the soft code, so it shifts with the input number.
    return (getSoftOPCode());
  }

  public int getSoftOPCode() {
    final int inputOPCode = 0x00002;
    final int inputNumber = fNewBlock.getNumber();
    // Inputs 1 to 6 map to 0x02..0x07 and inputs 7 to 12 map to 0x29..0x2E. For example, input 7
    // gives 0x22 + 7 = 0x29.
    if (inputNumber > 6) {
      return (0x000022 + inputNumber);
    }
    return (0x000001 + inputNumber);
  }

  /**
   * So wie sie aus dem OBA Programm-Code kommen werden die Softcodes in der
   * Klasse CBlocks zugeordnet. Ansonsten gibt es da ein Prüfproblem und
   * Absturz.
   * 
   * @param softCode
   * @return true ober false
   */
  public boolean isRightSoftCode(int softCode) {
    // Dieser Block kann nur die Soft OPCodes 0x02 - 0x07 und
    // 0x29 - 0x2e annehmen. 

    if (softCode > 0x01 && softCode < 0x08) {
      return true;
    }
    // The two ranges are exactly the codes getSoftOPCode yields for inputs 1 to 12. Input 13 would
    // give 0x2F and be rejected.
    if (softCode > 0x28 && softCode < 0x2f) {
      return true;
    }
    return false;
  }

}

package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HoursCounterParameter;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;

/**
 * Converts an hours-counter parameter to a row: 0, hours as base-100 digits in entries 1 and 2,
 * protection in entry 3, and 2 in entry 5.
 */
public class CHoursCounterBlock extends CSpecialFunctions {

  public CHoursCounterBlock() {
    super();
  }

  /**
   * @param das
   *            Objekt block
   */
  public CHoursCounterBlock(HoursCounterBlock uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param das
   *            Objekt block
   */
  public CHoursCounterBlock(Block uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param Das
   *            Objekt des Sollblocks
   * @return false wenn nicht erzeugt werden Kann sonst true
   */
  public boolean canCreateCBlock(Block block) {
    // A match binds the block as fNewBlock for the parameter methods. Otherwise fNewBlock is
    // unchanged.
    if (block instanceof HoursCounterBlock) {
      fNewBlock = block;
      return true;
    }
    return false;
  }

  public boolean canCreateParameters(Block block) {
    if (block instanceof HoursCounterBlock) {
      this.fNewBlock = block;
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
    return (0x000029);
  }

  /**
   * Diese Methode liefert einen Byte Array. Der Array enthält die
   * Parameterdaten, so wie sie in der Boxenverwaltung im Logohandbuch dstehen.
   */
  public int[] getParameters() {

    final HoursCounterParameter hourCountPara = (HoursCounterParameter) fNewBlock.getParameter();

    fParaDataArray[0] = 0x000000;

    // Minutes are truncated to whole hours and then split: 7530 minutes give 125 hours, so [1]=1
    // and [2]=25.
    fParaDataArray[1] = (hourCountPara.getMI_Minute() / 60) / 100;
    fParaDataArray[2] = (hourCountPara.getMI_Minute() / 60) % 100;

    final ProtectionParameter pP = hourCountPara;
    final boolean[] state = { true, false };
    final boolean protection = pP.getProtection();
    if (protection) {
      fParaDataArray[3] = 0x00;
    } else {
      fParaDataArray[3] = 0x01;
    }

    // Entry 4 is never written here, so it keeps whatever an earlier call left in fParaDataArray.
    // Entry 5 is always 2, matching getRemanenceState.
    fParaDataArray[5] = 0x02;

    return fParaDataArray;
  }

  public int[][] getParameters2() {
    final int[][] back = new int[1][fParaDataArray.length];

    final HoursCounterParameter hourCountPara = (HoursCounterParameter) fNewBlock.getParameter();

    back[0][0] = 0x000000;

    back[0][1] = (hourCountPara.getMI_Minute() / 60) / 100;
    back[0][2] = (hourCountPara.getMI_Minute() / 60) % 100;

    final ProtectionParameter pP = hourCountPara;
    final boolean[] state = { true, false };
    final boolean protection = pP.getProtection();
    if (protection) {
      back[0][3] = 0x00;
    } else {
      back[0][3] = 0x01;
    }

    // In this fresh array entry 4 stays 0.
    back[0][5] = 0x02;

    return back;
  }

  /**
   * Steht die Remanenz des Blocks zur Relaisbox zur freien Wahl oder ist sie
   * fest vorgegeben. Man erhält in jedem Fall einen Integerwert.
   * 
   * @return 1 ==> voll oder eingeschränkt, 0 ==> keine möglich, 2 ==> fest
   */
  public int getRemanenceState() {
    // Always 2, meaning the remanence is fixed rather than selectable.
    return 0x02;
  }
  
  @Override
public int getSoftOPCode() {
	  return 0x000026;
  }

  /**
   * Diese Methode setzt die eigentlichen Parameter für das neue Block Objekt.
   * 
   * @param parameterArray
   */
  public void setParameters(int startIndex, int[][] parameterArray) {
    final int[] paraZeile;
    final int valueHigh;
    final int valueLow;
    final int protection;
    final int notKnown;
    final int timeBase;

    paraZeile = parameterArray[startIndex];

    // Rows whose entry 0 is not 0 leave the block unchanged.
    if (paraZeile[0] == 0x00000000) {

      valueHigh = paraZeile[1];
      valueLow = paraZeile[2];
      protection = paraZeile[3];
      notKnown = paraZeile[4];
      timeBase = paraZeile[5];

      final HoursCounterParameter hourCountPara = (HoursCounterParameter) fNewBlock.getParameter();
      // The digits are recombined into hours: 1 and 25 give 125.
      hourCountPara.setMaintenanceInterval((valueHigh * 100) + valueLow);

      final ProtectionParameter pP = hourCountPara;
      final boolean[] stateBool = { true, false };
      // Entry 3 must be 0 (protected) or 1. Any other value throws ArrayIndexOutOfBoundsException.
      pP.setProtection(stateBool[protection]);

    }

  }

}

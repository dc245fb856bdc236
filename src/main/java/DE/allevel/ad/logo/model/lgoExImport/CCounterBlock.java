package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.block.CounterBlock;

/**
 * Converts a counter block to and from a six-entry parameter row. Entry 0 is 0, entries 1, 2 and 4
 * hold the counter value as base-100 digits, entry 3 holds protection and entry 5 holds remanence.
 */
public class CCounterBlock extends CSpecialFunctions {

  public CCounterBlock() {
    super();
  }

  /**
   * @param das
   *            Objekt block
   */
  public CCounterBlock(CounterBlock uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param das
   *            Objekt block
   */
  public CCounterBlock(Block uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * @param Das
   *            Objekt des Sollblocks
   * @return false wenn nicht erzeugt werden Kann sonst true
   */
  public boolean canCreateCBlock(Block block) {
    // A match also binds the block as fNewBlock, which getParameters and setParameters read. On no
    // match fNewBlock keeps its previous block.
    if (block instanceof CounterBlock) {
      fNewBlock = block;
      return true;
    }
    return false;
  }

  public boolean canCreateParameters(Block block) {
    if (block instanceof CounterBlock) {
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
    // Hardware that supports "longCounter" gets 0x2B; all other hardware gets 0x28.
    if (hw.supports("longCounter")) {
      return 0x00002B;
    } else {
      return 0x000028;
    }
  }

  /**
   * Diese Methode liefert einen Byte Array. Der Array enthält die
   * Parameterdaten, so wie sie in der Boxenverwaltung im Logohandbuch dstehen.
   */
  public int[] getParameters() {
    // Fills the shared fParaDataArray and returns it, so all callers hold the same array and a
    // later call overwrites earlier results.
    final CounterParameter countPara = (CounterParameter) fNewBlock.getParameter();
    fParaDataArray[0] = 0x000000;

    // Split into base-100 digits: 123456 gives [1]=34, [2]=56, [4]=12.
    final int zaehlerStand = countPara.getLim().getCurrentValue();
    fParaDataArray[2] = zaehlerStand % 100;
    fParaDataArray[1] = (zaehlerStand / 100 % 100);
    fParaDataArray[4] = zaehlerStand / 10000;

    final ProtectionParameter pP = countPara;
    final boolean[] state = { true, false };
    final boolean protection = pP.getProtection();
    // Inverted on export: protection on is written as 0, off as 1.
    if (protection) {
      fParaDataArray[3] = 0x00;
    } else {
      fParaDataArray[3] = 0x01;
    }

    // Stays 1 unless remanence is available and switched on; then it is 2.
    fParaDataArray[5] = 0x01;
    final boolean hasRema = countPara.getRemanenceAvailable();

    if (hasRema) {
      fParaDataArray[5] = 0x01;
      if (countPara.getRemanenceObject().getRemanence()) {
        fParaDataArray[5] = 0x02;
      }
    }

    return fParaDataArray;
  }

  public int[][] getParameters2() {
    // Same layout as getParameters, but in a fresh one-row array, so fParaDataArray is left
    // untouched.
    final int[][] back = new int[1][fParaDataArray.length];

    final CounterParameter countPara = (CounterParameter) fNewBlock.getParameter();
    back[0][0] = 0x000000;

    final int zaehlerStand = countPara.getLim().getCurrentValue();
    back[0][2] = zaehlerStand % 100;
    back[0][1] = (zaehlerStand / 100 % 100);
    back[0][4] = zaehlerStand / 10000;

    final ProtectionParameter pP = countPara;
    final boolean[] state = { true, false };
    final boolean protection = pP.getProtection();
    if (protection) {
      back[0][3] = 0x00;
    } else {
      back[0][3] = 0x01;
    }

    back[0][5] = 0x01;
    final boolean hasRema = countPara.getRemanenceAvailable();

    if (hasRema) {
      back[0][5] = 0x01;
      if (countPara.getRemanenceObject().getRemanence()) {
        back[0][5] = 0x02;
      }
    }

    return back;
  }

  /**
   * Steht die Remanenz des Blocks zur Relaisbox zur freien Wahl oder ist sie
   * fest vorgegeben. Man erhält in jedem Fall einen Integerwert.
   * 
   * @return 1 ==> voll oder eingeschränkt, 0 ==> keine möglich, 2 ==> fest
   */
  public int getRemanenceState() {
    final Hardware hardware = getSourceBlock().getWiringDiagram().getHardware();
    // Only hardware named "Basic0" reports 1; every other hardware reports 0.
    if (hardware.getName().equals("Basic0")) {
      return 0x01;
    } else {
      return 0x00;
    }
  }
  
  @Override
public int getSoftOPCode() {
	  
	  return 0x000025;
  }

  /**
   * Diese Methode setzt die eigentlichen Parameter für das neue Block Objekt.
   * 
   * @param parameterArray
   */
  public void setParameters(int startIndex, int[][] parameterArray) {
    final int[] paraZeile;
    final int valueMiddle;
    final int valueLow;
    final int protection;
    final int rem;
    final int valueHigh;
    paraZeile = parameterArray[startIndex];

    // Rows whose entry 0 is not 0 are skipped and leave the block unchanged.
    if (paraZeile[0] == 0x00000000) {

      valueMiddle = paraZeile[1];
      valueLow = paraZeile[2];
      protection = paraZeile[3];
      valueHigh = paraZeile[4];
      rem = paraZeile[5];

      final CounterParameter countPara = (CounterParameter) fNewBlock.getParameter();
      // A long counter rebuilds all three digits, so 12, 34, 56 gives 123456. Otherwise entry 4 is
      // ignored and the same row gives 3456.
      if (countPara.isLongCounter()) { 
        countPara.setLim((valueHigh * 10000) + (valueMiddle * 100) + valueLow);
      } else {
        countPara.setLim((valueMiddle * 100) + valueLow);
      }
      final ProtectionParameter pP = countPara;
      final boolean[] stateBool = { true, false };
      // Entry 3 of 0 means protected and 1 means unprotected. Any other value throws
      // ArrayIndexOutOfBoundsException.
      pP.setProtection(stateBool[protection]);
      // Hier die Remanenz setzen
      // REM = 0 => keine

      // REM = 1 => zur freien Wahl
      if (rem == 1) {
        countPara.setRemanenceAvailable(true);
        countPara.getRemanenceObject().setRemanence(false);
      }
      // REM = 2 => absolut
      if (rem == 2) {
        countPara.setRemanenceAvailable(true);
        countPara.getRemanenceObject().setRemanence(true);
      }
    }
  }

}

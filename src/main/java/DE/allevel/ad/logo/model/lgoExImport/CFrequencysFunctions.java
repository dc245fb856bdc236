/*
 * Converts a trigger block's parameters between its parameter object and a six-slot integer row.
 * The row holds a zero marker, the off threshold, the on threshold, the time unit's high and low
 * values, and a protection flag. Both getters read the block held in fNewBlock, so that field must
 * be set before they are called. getParameters fills and returns the shared fParaDataArray, while
 * getParameters2 writes the same values into a new one-row array of equal length. setParameters
 * reads such a row back into the block's parameter object.
 */
package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.model.TriggerParameter;

public class CFrequencysFunctions extends CSpecialFunctions {

  public CFrequencysFunctions() {
    super();
  }

  /**
   * @param das
   *            Objekt block
   */
  public CFrequencysFunctions(Block uebergabeBlock) {
    super(uebergabeBlock);
  }

  /**
   * Diese Methode liefert einen Byte Array. Der Array enthält die
   * Parameterdaten, so wie sie in der Boxenverwaltung im Logohandbuch dstehen.
   */
  public int[] getParameters() {

    final TriggerParameter triggerPara = (TriggerParameter) fNewBlock.getParameter();
    fParaDataArray[0] = 0x000000;
    // Off threshold goes to slot 1 and on threshold to slot 2; setParameters reads them in this
    // order.
    fParaDataArray[1] = triggerPara.getOffThreshold().getCurrentValue();
    fParaDataArray[2] = triggerPara.getOnThreshold().getCurrentValue();
    final Timer timer = triggerPara.getTimeInterval();
    final TimeUnit timeUnit = timer.getParamTime();
    fParaDataArray[3] = timeUnit.getHighValue();
    fParaDataArray[4] = timeUnit.getLowValue();

    final ProtectionParameter pP = triggerPara;
    final boolean[] state = { true, false };
    final boolean protection = pP.getProtection();
    // Protection is stored inverted: protected gives 0, unprotected gives 1, which matches
    // stateBool in setParameters.
    if (protection) {
      fParaDataArray[5] = 0x00;
    } else {
      fParaDataArray[5] = 0x01;
    }
    return fParaDataArray;
  }

  public int[][] getParameters2() {
    // A fresh row, so later calls to getParameters, which reuse fParaDataArray, leave the returned
    // values untouched.
    final int[][] back = new int[1][fParaDataArray.length];

    final TriggerParameter triggerPara = (TriggerParameter) fNewBlock.getParameter();
    back[0][0] = 0x000000;
    back[0][1] = triggerPara.getOffThreshold().getCurrentValue();
    back[0][2] = triggerPara.getOnThreshold().getCurrentValue();
    final Timer timer = triggerPara.getTimeInterval();
    final TimeUnit timeUnit = timer.getParamTime();
    back[0][3] = timeUnit.getHighValue();
    back[0][4] = timeUnit.getLowValue();

    final ProtectionParameter pP = triggerPara;
    final boolean[] state = { true, false };
    final boolean protection = pP.getProtection();
    if (protection) {
      back[0][5] = 0x00;
    } else {
      back[0][5] = 0x01;
    }

    return back;
  }

  /**
   * Diese Methode setzt die eigentlichen Parameter für das neue Block Objekt.
   * 
   * @param parameterArray
   */
  public void setParameters(int startIndex, int[][] parameterArray) {
    final int[] paraZeile;

    paraZeile = parameterArray[startIndex];
    // A row whose first slot is not zero is skipped and the block keeps its current parameters.
    if (paraZeile[0] == 0x00000000) {

      final String[] timeArray = { "dialog.timeParameter.seconds", "dialog.timeParameter.minutes", "dialog.timeParameter.hours" };

      final int offThresHold;
      final int onThresHold;
      final int highTime;
      final int lowTime;
      final int protection;

      offThresHold = paraZeile[1];
      onThresHold = paraZeile[2];
      highTime = paraZeile[3];
      lowTime = paraZeile[4];
      protection = paraZeile[5];

      final TriggerParameter triggerPara = (TriggerParameter) fNewBlock.getParameter();
      triggerPara.setOnThreshold(onThresHold);
      triggerPara.setOffThreshold(offThresHold);
      final Timer timer = triggerPara.getTimeInterval();
      // The unit key passed is always the seconds entry, whatever values the row holds.
      timer.setParamTime(highTime, lowTime, timeArray[0]);

      final ProtectionParameter pP = triggerPara;
      final boolean[] stateBool = { true, false };
      // Slot value 0 maps to true and 1 to false; any other value throws
      // ArrayIndexOutOfBoundsException.
      pP.setProtection(stateBool[protection]);

    }

  }

}

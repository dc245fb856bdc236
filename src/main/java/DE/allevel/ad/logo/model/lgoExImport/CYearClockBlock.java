package DE.allevel.ad.logo.model.lgoExImport;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Months;
import DE.allevel.ad.logo.model.ProtectionParameter;
import DE.allevel.ad.logo.model.YearClockParameter;
import DE.allevel.ad.logo.model.block.YearClockBlock;

/**
 * Export/import handler for year clock blocks. Its parameter row holds version, protection flag,
 * on time and off time.
 */
public class CYearClockBlock extends CSpecialFunctions {

    public CYearClockBlock() {
        super();
    }

    public CYearClockBlock(YearClockBlock uebergabeBlock) {
        super(uebergabeBlock);
    }

    public CYearClockBlock(Block uebergabeBlock) {
        super(uebergabeBlock);
    }

    /**
     * returns true, if the "internal Block Type" corresponds to the
     * a static specificCBlock
     * @param block source block
     */
    public boolean canCreateCBlock(Block block) {

        if (block instanceof YearClockBlock) {
            // Besides answering, a match stores the block in fNewBlock. getParameters and
            // setParameters read fNewBlock, so the last accepted block is the one they work on.
            fNewBlock = block;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * returns true, if actual internal Block Type" corresponds to the
     * parameters of a static specificCBlock
     * @param block source block
     */
    public boolean canCreateParameters(Block block) {

        if (block instanceof YearClockBlock) {
            fNewBlock = block;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The result is the same for every hardware and block number.
     */
    public int getComfortOPCode(Hardware hw, int blocknummer) {

        return 0x2E;
    }

    public int[] getParameters() {

        // Prepare the original parameter
        // of the source Block
        YearClockParameter yearClockPara = (YearClockParameter) fNewBlock.getParameter();

        // protection view of the parameter
        ProtectionParameter pP = (ProtectionParameter) yearClockPara;

        // version
        fParaDataArray[0] = 0x00;

        // prepare array for boolean to int conversion
        boolean[] state = { true, false };

        // protection is a boolean
        boolean protection = pP.getProtection();

        // determine integer value for protection flag
        if (protection == true) {
            // The flag is inverted: protected writes 0x00 and unprotected writes 0x01.
            // setParameters maps it back through {true, false}.
            fParaDataArray[1] = 0x00;
        }
        else {
            fParaDataArray[1] = 0x01;
        }

        // now prepare the on timing
        Months onTimeObjekt = yearClockPara.getOnTime();
        // Bytes 2 and 3 hold the on time, high value first. setParameters reads them in this same
        // order.
        fParaDataArray[2] = onTimeObjekt.getHighValue();
        fParaDataArray[3] = onTimeObjekt.getLowValue();

        // now prepare the off timing
        Months offTimeObjekt = yearClockPara.getOffTime();
        // Bytes 4 and 5 hold the off time, in the same high/low order as the on time.
        fParaDataArray[4] = offTimeObjekt.getHighValue();
        fParaDataArray[5] = offTimeObjekt.getLowValue();

        // This is the shared field, not a copy. The next call overwrites what an earlier caller
        // received.
        return fParaDataArray;
    }

    public int[][] getParameters2() {
        // There is one row, as long as fParaDataArray. Only slots 0 to 5 are set and the rest stay
        // 0, so fParaDataArray needs at least six elements.
        int[][] back = new int[1][fParaDataArray.length];

        // Prepare the original parameter
        // of the source Block
        YearClockParameter yearClockPara = (YearClockParameter) fNewBlock.getParameter();

        // protection view of the parameter
        ProtectionParameter pP = (ProtectionParameter) yearClockPara;

        // version
        back[0][0] = 0x00;

        // prepare array for boolean to int conversion
        boolean[] state = { true, false };

        // protection is a boolean
        boolean protection = pP.getProtection();

        // determine integer value for protection flag
        if (protection == true) {
            back[0][1] = 0x00;
        }
        else {
            back[0][1] = 0x01;
        }

        // now prepare the on timing
        Months onTimeObjekt = yearClockPara.getOnTime();
        back[0][2] = onTimeObjekt.getHighValue();
        back[0][3] = onTimeObjekt.getLowValue();

        // now prepare the off timing
        Months offTimeObjekt = yearClockPara.getOffTime();
        back[0][4] = offTimeObjekt.getHighValue();
        back[0][5] = offTimeObjekt.getLowValue();

        return back;
    }

    public int getSoftOPCode() {
        return 0x3C;
    }

    /**
     * startIndex selects a whole row of parameterArray, not an offset into it.
     */
    public void setParameters(int startIndex, int[][] parameterArray) {

        // get correct para line
        int[] paraZeile = parameterArray[startIndex];

        // check correct version nr to avoid damage by reading data of higher version
        if (paraZeile[0] == 0x00) {
            // create dummy
            String[] timeArray = { "dialog.timeParameter.seconds", "dialog.timeParameter.minutes", "dialog.timeParameter.hours" };

            // save old parameter
            int protection = paraZeile[1];

            // This is reached only for version 0x00. A row with any other version leaves the
            // target parameter unchanged.
            int onHigh = paraZeile[2];
            int onLow = paraZeile[3];

            int offHigh = paraZeile[4];
            int offLow = paraZeile[5];

            // Prepare the parameter
            // of the target Block
            YearClockParameter yearClockPara = (YearClockParameter) fNewBlock.getParameter();

            // now set the on/off timings
            Months onTimeObjekt = yearClockPara.getOnTime();
            Months offTimeObjekt = yearClockPara.getOffTime();

            // set local values for on and off time
            onTimeObjekt.setTime(onHigh, onLow);
            // The times are written before the protection flag. A protection value other than 0 or
            // 1 throws ArrayIndexOutOfBoundsException afterwards, and the new times stay in place.
            offTimeObjekt.setTime(offHigh, offLow);

            // protection view of the parameter
            ProtectionParameter pP = (ProtectionParameter) yearClockPara;

            // create array to convert int to Boolean
            boolean[] stateBool = { true, false };

            // set protection flag
            pP.setProtection(stateBool[protection]);
        }
    }

}

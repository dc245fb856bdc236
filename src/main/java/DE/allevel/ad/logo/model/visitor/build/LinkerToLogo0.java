package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AnalogComparatorParameter;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogTriggerParameter;
import DE.allevel.ad.logo.model.BaseBlock;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.ConstantBlock;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.LatchingRelayParameter;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.OffDelayParameter;
import DE.allevel.ad.logo.model.PulseRelayParameter;
import DE.allevel.ad.logo.model.RetentiveOnDelayParameter;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.TimeProtectionParameter;
import DE.allevel.ad.logo.model.Visitable;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Util;

/****************************************************************
 * Base class of the LOGO!-Linker for LOGO! 0BA0 and PP Modules
 ***************************************************************/
public class LinkerToLogo0 extends LinkerToLogo {
    static final long serialVersionUID        = 1L;

    private int       serializedDataVersion = 1;

    protected int     fRAMIndex;
    protected int     fREMIndex;
    protected int     fTimerIndex;
    protected Memory  fParameterMemory;
    
    /**
     * Constructor
     * @param pHardware Hardware model
     */
    public LinkerToLogo0(final Hardware pHardware) {
        super(pHardware);
    }

    /**
     * Converts a block number to a program line number for the LOGO! 0BA0
     * 
     * @return int Number of the program line
     */
    @Override
    public int convertToPrgLine(final int pSchemaBlockNumber) {
        // On the 0BA0 a block's program line is its number + 1, e.g. block 4 maps to line 5.
        return pSchemaBlockNumber + 1;
    }

    /**
     * Determines the first REM index available
     * 
     * @return int 
     */
    public int getFirstREMIndex() {
        return 1;
    }

    /**
     * Determines the index of a free RAM log
     * @return int RAM index
     */
    public int getFreeRAM() {
        // A RAM index is tagged with 0x80, e.g. index 3 becomes 0x83.
        int lRAMIndex = fRAMIndex | 0x80;

        // The old value is compared before the increment; once the RAM count reaches the
        // hardware's resource 1 maximum, REM slots are handed out instead.
        if (fRAMIndex++ >= fHardware.getMaxResource(LogoConstants.RES_RAM)) {
            lRAMIndex = getFreeREM();
        }
        return lRAMIndex;
    }

    /**
     * Determines the index of a free RAM log, based on the
     * "remanence parameter indicator of the block parameter
     * @param pParameter Parameter of the calling block 
     * @return int RAM index
     */
    public int getFreeRAMorREM(final BlockParameter pParameter) {
        // REM is used only when remanence is both available and switched on.
        if ((pParameter.getRemanenceAvailable() == true) && (pParameter.getRemanenceObject().getRemanence() == true)) {
            return getFreeREM();
        }
        // - else-
        return getFreeRAM();
    }
    
    public int getFreeRAMorREMCounter(final BlockParameter pParameter) {
    	if ((pParameter.getRemanenceAvailable() == true) && (pParameter.getRemanenceObject().getRemanence() == true)) {
            return getFreeREM();
        }
        // - else-
        return getFreeRAM() & 0x3F;
    }

    /**
     * Determines the index of a free REM log
     * @return int RAM index
     */
    public int getFreeREM() {
        final int lREMIndex = fREMIndex;

        fREMIndex++;
        // A REM index is tagged with 0xB0; the first one, index 1, becomes 0xB1.
        return lREMIndex | 0xB0;
    }
    
    /**
     * Determines the index of a free timer
     * @return int Timer index of a timer log set
     */
    public int getFreeTimer() {
        // Same counter as getFreeTimerIdx, tagged with 0x80 for use as a reference.
        return getFreeTimerIdx() | 0x80;
    }

    /**
     * Determines the index of a free timer
     * @return int Timer index of a timer log set
     */
    public int getFreeTimerIdx() {
        final int lTimerIdx = fTimerIndex;

        fTimerIndex++;
        return lTimerIdx ;
    }    
    
    /**
     * Initial setup for the next link process
     */
    @Override
    public void init() {
        fRAMIndex = 0;
        // REM numbering starts at 1, RAM and timers at 0.
        fREMIndex = getFirstREMIndex();
        fTimerIndex = 0;
        fParameterMemory = ((Logo) fHardware).getMemory("Parameter");
    }

    /**
     * Enters a whole block of parameter to the parameter memory
     * 
     * @param pParameterBlock
     *            array of addixional block parameter
     * @return Parameter block number
     * @exception ArrayIndexOutOfBoundsException bei falschem Index
     */
    public int putParameter(final int[] pParameterBlock) throws ArrayIndexOutOfBoundsException {
        final int lParamBlockNr = fParameterMemory.putMemoryBlock(pParameterBlock);

        // A parameter block number is tagged with 0x40, e.g. block 2 becomes 0x42.
        return (lParamBlockNr | 0x40);
    }

    /**
     * ParameterBlock properties of the calling analog comparator block 
     */
    public Object visit(final AnalogComparatorParameter pParam) {
        // X Parameter
        int[] lParameter = new int[3];

        lParameter[0] = pParam.getProtection() ? EE_USED : EE_WRITE;
        lParameter[1] = Util.getHighByte(pParam.getGain());
        lParameter[2] = Util.getLowByte(pParam.getGain());
        // Only the first parameter block's number is written as a reference; the following blocks
        // are stored without one.
        setReference(putParameter(lParameter));

        // Y Parameter
        lParameter = new int[3];
        lParameter[0] = EE_USED;
        lParameter[1] = Util.getHighByte(pParam.getOffset());
        lParameter[2] = Util.getLowByte(pParam.getOffset());
        putParameter(lParameter);

        // Schaltpunkte Einbau u. Ausbau
        lParameter = new int[3];
        lParameter[0] = EE_USED;
        lParameter[1] = Util.getHighByte(pParam.getOn());
        // Takes only the high byte of the on point and only the low byte of the off point.
        lParameter[2] = Util.getLowByte(pParam.getOff());
        putParameter(lParameter);
        // Remanenz, Anlaufzähler: 3x
        setReference(getFreeRAMorREM(pParam));
        getFreeRAMorREM(pParam);
        getFreeRAMorREM(pParam);
        getFreeRAMorREM(pParam);

        return null;
    }

    /**
     * InBlocConnector properties of the calling analog block
     */
    public Object visit(final AnalogInBlockConnector pInConnector) {
        final Visitable lSchemaBlock = pInConnector.getLinkedBlock();

        if (lSchemaBlock != null) {
            lSchemaBlock.acceptVisitor(this);
        }
        else {
            // An unconnected analog input writes REF_NC instead of a block reference.
            setReference(CompilerFromLogo.REF_NC);
        }
        return null;
    }

    /**
     * ParameterBlock properties of the calling Analog Trigger Block
     */
    public Object visit(final AnalogTriggerParameter pParam) {
        // X Parameter
        int[] lParameter = new int[3];

        lParameter[0] = pParam.getProtection() ? EE_USED : EE_WRITE;
        lParameter[1] = Util.getHighByte(pParam.getGain());
        lParameter[2] = Util.getLowByte(pParam.getGain());
        setReference(putParameter(lParameter));
        // Y Parameter
        lParameter = new int[3];
        lParameter[0] = EE_USED;
        lParameter[1] = Util.getHighByte(pParam.getOffset());
        lParameter[2] = Util.getLowByte(pParam.getOffset());
        putParameter(lParameter);
        // Einbau-Schaltschwelle
        lParameter = new int[3];
        lParameter[0] = EE_USED;
        lParameter[1] = Util.getHighByte(pParam.getOnTrigger());
        lParameter[2] = Util.getLowByte(pParam.getOnTrigger());
        putParameter(lParameter);
        // Ausbau-Schaltschwelle
        lParameter = new int[3];
        lParameter[0] = EE_USED;
        lParameter[1] = Util.getHighByte(pParam.getOffTrigger());
        lParameter[2] = Util.getLowByte(pParam.getOffTrigger());
        putParameter(lParameter);
        // A fixed 255 is written between the parameter reference and the RAM/REM reference.
        setReference(255);
        // Remanenz, Ausschaltfilter
        setReference(getFreeRAMorREM(pParam));
        getFreeRAMorREM(pParam);

        return null;
    }

    /**
     * ParameterBlock properties of the calling supports program blocks
     */
    public Object visit(final BaseBlock pBlock) {
        // Fuer setReference eintragen.
        setReference(convertToPrgLine(pBlock.getNumber()));
        return null;
    }

    /**
     * InBlocConnector properties of the calling block 
     * @param pInConnector InBlock connector for binary signals
     */
    public Object visit(final BinaryInBlockConnector pInConnector) {
        final Visitable lBlock = pInConnector.getLinkedBlock();

        if (lBlock != null) {
            lBlock.acceptVisitor(this);
        }
        else {
            // An unconnected binary input writes REF_NC.
            setReference(CompilerFromLogo.REF_NC);
        }
        return null;
    }

    /**
     * ParametereBlock properties of the calling Nocken schalter
     * @param pCam the Cam switch operation parameter
     */
    public Object visit(final CamParameter pCam) {
        int[] lParameter = new int[3];
        int[] lTime = new int[2];

        // On Zeit
        if (pCam.getOnTime().isInactive()) {
            // An inactive time is encoded as 255, 255.
            lTime[0] = 255;
            lTime[1] = 255;
        }
        else {
            lTime = pCam.getOnTime().getLogoTime();
        }

        lParameter[0] = pCam.getProtection() ? EE_USED : EE_WRITE;
        lParameter[1] = lTime[0];
        lParameter[2] = lTime[1];

        setReference(putParameter(lParameter));

        // Off Zeit, Mode
        lParameter = new int[3];
        lTime = new int[2];

        if (pCam.getOffTime().isInactive()) {
            lTime[0] = 255;
            lTime[1] = 255;
        }
        else {
            lTime = pCam.getOffTime().getLogoTime();
        }

        lParameter[0] = pCam.getAvailableModes()[pCam.getMode()].getLogoMode();
        // Mode value 0 is written as 128.
        if (lParameter[0] == 0) {
            lParameter[0] = 128;
        }

        lParameter[1] = lTime[0];
        lParameter[2] = lTime[1];

        putParameter(lParameter);

        return null;
    }

    /**
     * Compiles a clock block
     * @param pParam Parameter of the calling block 
     */
    public Object visit(final ClockParameter pParam) {
        // Nocken
        final int lCamCnt = pParam.getCamCount();

        // Each cam writes its own parameter reference, so the clock emits one reference per cam
        // before the RAM/REM one.
        for (int i = 0; i < lCamCnt; i++) {
            pParam.getCam(i).acceptVisitor(this);
        }
        // Remanenz
        setReference(getFreeRAMorREM(pParam));
        // Two slots are reserved; only the first is referenced.
        getFreeRAMorREM(pParam);
        return null;
    }

    /**
     * Setzt Referenz für Konstantenblock     
     */
    public Object visit(final ConstantBlock pBlock) {
        // A constant writes its opcode as the reference, not a program line.
        setReference(pBlock.getOpcode(fHardware, pBlock.getNumber()));
        return null;
    }

    /**
     * ParameterBlock properties of the calling counter block
     */
    public Object visit(final CounterParameter pParam) {
        // Z-Parameter
        int[] lParameter = new int[3];

        lParameter[0] = pParam.getProtection() ? EE_USED : EE_WRITE;
        // Limit split into two bytes, e.g. 1000 = 0x03E8 gives 0x03 and 0xE8.
        lParameter[1] = (pParam.getLimValue() & 0xFF00) >> 8;
        lParameter[2] = pParam.getLimValue() & 0xFF;

        setReference(putParameter(lParameter));

        // Y Parameter
        lParameter = new int[3];
        lParameter[0] = EE_USED;
        // Two slots are reserved; the first goes into the parameter block without the RAM tag and
        // is not written as a reference.
        lParameter[1] = getFreeRAMorREMCounter(pParam);
        getFreeRAMorREMCounter(pParam);
        lParameter[2] = 0;

        putParameter(lParameter);

        return null;
    }

    /**
     * Properties of the calling block
     * 
     * @param pParam LatchingRelayParameter
     * @return null
     */
    public Object visit(final LatchingRelayParameter pParam) {
        // A fixed 0x80 comes before the RAM/REM reference.
        setReference(0x80);
        // Remanenz
        setReference(getFreeRAMorREM(pParam));

        return null;
    }

    /**
     * Properties of the calling block
     * 
     * @param pOffdelayParameter OffDelayParameter
     * @return null
     */
    public Object visit(final OffDelayParameter pOffdelayParameter) {
        int[] lParameter = new int[3];
        int[] lTime = new int[2];

        // Einbau Zeit 
        lTime = pOffdelayParameter.getTimer().getParamTime().getLogoTime();

        lParameter[0] = pOffdelayParameter.getProtection() ? EE_USED : EE_WRITE;
        lParameter[1] = lTime[0];
        lParameter[2] = lTime[1];

        setReference(putParameter(lParameter));

        // Time number
        lParameter = new int[3];
        lParameter[0] = EE_USED;
        // The raw timer index is stored in the parameter block without the 0x80 tag.
        lParameter[1] = getFreeTimerIdx();
        lParameter[2] = 0;

        putParameter(lParameter);

        // Remanenz
        setReference(getFreeRAMorREM(pOffdelayParameter));

        return null;
    }

    /**
     * Properties of the calling block
     * 
     * @param pParam PulseRelayParameter
     * @return null
     */
    public Object visit(final PulseRelayParameter pParam) {
        setReference(0x80);
        
        // Remanenz
        setReference(getFreeRAMorREM(pParam));

        return null;
    }

    /**
     * Properties of the calling block
     * 
     * @param pTimeRetentiveParam RetentiveOnDelayParameter
     * @return null
     */
    public Object visit(final RetentiveOnDelayParameter pTimeRetentiveParam) {
        int[] lParameter = new int[3];
        int[] lTime = new int[2];

        // Einbau Zeit 
        lTime = pTimeRetentiveParam.getTimer().getParamTime().getLogoTime();

        lParameter[0] = pTimeRetentiveParam.getProtection() ? EE_USED : EE_WRITE;
        lParameter[1] = lTime[0];
        lParameter[2] = lTime[1];

        setReference(putParameter(lParameter));

        // Time number
        lParameter = new int[3];
        lParameter[0] = EE_USED;
        lParameter[1] = getFreeTimerIdx();
        lParameter[2] = 0;

        putParameter(lParameter);

        // Remanenz
        setReference(getFreeRAMorREM(pTimeRetentiveParam));

        return null;
    }

    /**
     * Sets the program line reference of a special block
     */
    public Object visit(final SpecialBlock pBlock) {
        // Referenz eintragen.
        setReference(convertToPrgLine(pBlock.getNumber()));
        return null;
    }

    /**
     * Visitor for the parametereBlock properties of the calling
     * time protection block
     */
    public Object visit(final TimeProtectionParameter pFlimFlopParam) {
        int[] lParameter = new int[3];
        int[] lTime = new int[2];

        // Einbau Zeit 
        lTime = pFlimFlopParam.getTimer().getParamTime().getLogoTime();

        lParameter[0] = pFlimFlopParam.getProtection() ? EE_USED : EE_WRITE;
        lParameter[1] = lTime[0];
        lParameter[2] = lTime[1];

        setReference(putParameter(lParameter));

        // Int-Ref: Time number
        setReference(getFreeTimer());

        // Remanenz
        setReference(getFreeRAMorREM(pFlimFlopParam));

        return null;
    }
}// LinkerToLogo0

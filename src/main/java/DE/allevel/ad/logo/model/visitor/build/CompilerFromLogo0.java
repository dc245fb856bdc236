/*
 * Builds a wiring diagram from a LOGO hardware image in two passes over its memories: each memory
 * first creates its blocks, then each creates references, with this compiler passed in.
 * setReference splits a reference byte by its top two bits into program-line links, parameter
 * links, remanence flags and links to constants, and skips the no-connection values. A parameter
 * link positions the cached parameter memory and then visits the block's parameter. That visit
 * reads memory blocks in turn, using byte 0 as a protection flag and bytes 1 and 2 as a signed
 * word. init must run before setReference, because it sets the hardware, the diagram and the
 * parameter memory.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.AsymPulseGeneratorParameter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.CamParameter;
import DE.allevel.ad.logo.model.ClockHours;
import DE.allevel.ad.logo.model.ClockParameter;
import DE.allevel.ad.logo.model.CounterParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.ModeUniversal;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.PseudoParameter;
import DE.allevel.ad.logo.model.TimeProtectionParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.ParameterMemory8;
import DE.allevel.ad.logo.util.ProgramMemory8;
import DE.allevel.ad.logo.util.Util;

/**
 * Compiler for LOGO
 * 
 */
public class CompilerFromLogo0 extends CompilerFromLogo
{
    /** Constants */
    public static final short BLOCK_NR_TO_PROGLINE_OFFSET = 1;

    static final long serialVersionUID = 1L; // Classkennung

    private int serializedDataVersion = 1; // Serialisierungsversion

    /**
     * Marker in byte 0 of a parameter memory block; any other value leaves protection off.
     */
    protected static final int EE_USED = 0xF0;

    /**
     * Cached in init from the hardware memory named "Parameter" and shared by every visit method.
     */
    @SuppressWarnings("rawtypes")
    private ParameterMemory8 fParameterMemory;

    /**
     * Set by setReference before a parameter is visited, so visit(ClockParameter) knows which cam
     * belongs to the input being linked.
     */
    protected int fInputNumber;

    // -------------------------------------------------------------------------
    public WiringDiagram compile(Hardware hw)
    {
        // -------------------------------------------------------------------------
        // Init
        init(hw);
        // All blocks of all memories are created before any reference is resolved, so a link can
        // find its target block whichever memory holds it.
        Memory memArr[] = ((Logo) hw).getMemories();
        // -------------------------------------------------------------------------
        // Block-Typen erzeugen
        for( int i = 0; i < memArr.length; i++ )
            memArr[i].createBlocks(fWiringDiagram, this);
        // -------------------------------------------------------------------------
        // Block-Referenzen sowie Parameter erzeugen
        for( int i = 0; i < memArr.length; i++ )
            memArr[i].createReferences(this);

        return fWiringDiagram;
    }

    public int convertToBlockNumber(int progLine)
    {
        // Program lines count from one and block numbers from zero, e.g. reference 5 gives block
        // 4.
        return (progLine - BLOCK_NR_TO_PROGLINE_OFFSET);
    }

    @SuppressWarnings("rawtypes")
    protected ParameterMemory8 getParameterMemory()
    {
        return fParameterMemory;
    }

    public void init(Hardware hw)
    {
        super.init(hw);
        // super.init must come first, because it stores the hardware this lookup reads from.
        fParameterMemory = (ParameterMemory8) ((Logo) hw).getMemory("Parameter");
    }

    public void setReference(Block srcObj, int dstReference, int input) throws IllegalArgumentException
    {
        Block dstBlock = null;
        Block srcBlock = null;
        InBlockConnector inConnector = null;
        OutBlockConnector outConnector = null;
        int dstBlockNumber = 0;

        // Only the top two bits choose the kind of link, e.g. 0x47 & 0xC0 = 0x40 (parameter) and
        // 0xFC & 0xC0 = 0xC0.
        switch( dstReference & 0xc0 ) // this means XX000000
        {
            // Links zu Programmzeilen
            case 0x00: // this means REFTYPE_PROGLINE
                try
                {
                    // An input index beyond the block's connectors is logged and rethrown as
                    // IllegalArgumentException.
                    inConnector = srcObj.getInConnector(input);
                }
                catch( ArrayIndexOutOfBoundsException e )
                {
                    Log.error(e, "No Input " + (input + 1) + "at Block " + srcObj.toString());
                    throw new IllegalArgumentException();
                }
                ProgramMemory8 programMemory = (ProgramMemory8) fHardware.getMemory("Program");
                // The target program line's block always feeds this input through its first output
                // connector.
                srcBlock = programMemory.getBlock(convertToBlockNumber(dstReference));
                outConnector = srcBlock.getOutConnector(0);
                inConnector.connect(outConnector);
                break;

                // Links zu Parametern
            case 0x40: // this means REFTYPE_PARAMETER
                // The low six bits give the offset into parameter memory, e.g. 0x45 - 64 = 5.
                getParameterMemory().setPosition((dstReference) - REFTYPE_PARAMETER, 0);
                fInputNumber = input;
                // With no break after this call, execution continues into the 0x80 case. Bit 0x80
                // is clear here, so the remanence test there never matches.
                srcObj.getParameter().acceptVisitor(this);

                // Links zu Timern (im Tiefschlaf keine Belegung)
                // Links zu Promen (direkte Abspeicherung in parameter)
            case 0x80: // this means REFTYPE_TIMER
                // Remanence needs bits 0x80, 0x20 and 0x10 all set: 0xB5 & 0xB0 = 0xB0 marks it,
                // while 0x85 & 0xB0 = 0x80 does nothing.
                if( (dstReference & 0xb0) == REFTYPE_REM )
                {
                    BlockParameter parameter = srcObj.getParameter();
                    parameter.setRemanenceAvailable(true);
                    parameter.getRemanenceObject().setRemanence(true);
                }
                break;

                // Links zu PAs und Konstanten, sowie NCs
            case 0xc0: // this means REFTYPE_PA_CONST

                // Erstmal alle Logo-Referenzen (keine NCs) behandeln
                if( isReference(dstReference) )
                {
                    // Verknüpfung herstellen zwischen Konstantenblock und dem Input
                    try
                    {
                        inConnector = srcObj.getInConnector(input);
                    }
                    catch( ArrayIndexOutOfBoundsException e )
                    {
                        Log.error(e, "No Input " + (input + 1) + "at Block " + srcObj.toString());
                        throw new IllegalArgumentException();
                    }

                    // Wenn ein Konstantenblock mit der richtigen Nummer existiert,
                    // diesen benutzen um den Out anzubinden, sonst nen neuen
                    try
                    {
                        dstBlockNumber = fHardware.calculateBlockNumber(dstReference);
                    }
                    catch( IllegalArgumentException e )
                    {
                        Log.error(e, "Couldn't resolve reference to Constant");
                        throw e; // Reference couldn't be resolved
                    }
                    // An existing constant block with this reference and number is reused, so
                    // several inputs share one block; a new one is created only when none is
                    // found.
                    dstBlock = fWiringDiagram.getBlock(dstReference, dstBlockNumber);
                    if( dstBlock == null )
                    {
                        try
                        {
                            dstBlock = fWiringDiagram.createBlock(dstReference, dstBlockNumber);
                        }
                        catch( IllegalArgumentException e )
                        {
                            throw e;
                        }
                    }
                    outConnector = dstBlock.getOutConnector(0);
                    inConnector.connect(outConnector);
                }
                break;

            default:
                break;
        }
    }

    public Object visit(AsymPulseGeneratorParameter param)
    {
        int hwMemory[] = getParameterMemory().getMemoryBlock();
        // Block layout: byte 0 is the protection flag, and bytes 1 and 2 are the high and low
        // bytes of the time word.
        param.setProtection(hwMemory[0] == EE_USED);
        // e.g. bytes 0x40 and 0x64 give word 0x4064: the base bits 0x4000 select seconds and the
        // value 100 becomes setTime(5, 0).
        param.getHTimer().setParamTime(getNewTimeObject(hwMemory[1], hwMemory[2]));
        // The result of this middle read is discarded; the low timer comes from the next block.
        getParameterMemory().getMemoryBlock();
        hwMemory = getParameterMemory().getMemoryBlock();
        param.getLTimer().setParamTime(getNewTimeObject(hwMemory[1], hwMemory[2]));

        return null;
    }

    public Object visit(CamParameter param)
    {
        int hwMemory[] = getParameterMemory().getMemoryBlock();
        param.setProtection(hwMemory[0] == EE_USED);

        // A negative word (high byte with bit 7 set) marks the on time as inactive.
        if( Util.makeSignedWord(hwMemory[1], hwMemory[2]) < 0 )
        {
            param.getOnTime().setInactive(true);
        }
        else
        {
            ClockHours onTime = new ClockHours();
            int timeValue = Util.makeSignedWord(hwMemory[1], hwMemory[2]);
            // The rest is read as minutes of the day, e.g. 0x01 and 0x2C give 300, which is 5:00.
            timeValue &= 0x3FFF; // Zeitbasis rausfiltern
            onTime.setTime(timeValue / 60, timeValue % 60);
            onTime.setInactive(false);
            param.setOnTime(onTime);
        }
        // The second block holds the mode in the low seven bits of byte 0 and the off time in
        // bytes 1 and 2; its byte 0 is not used for protection.
        hwMemory = getParameterMemory().getMemoryBlock();
        ((ModeUniversal) param.getAvailableModes()[11]).setLogoMode(hwMemory[0] & 0x7F);

        if( Util.makeSignedWord(hwMemory[1], hwMemory[2]) < 0 )
        {
            param.getOffTime().setInactive(true);
        }
        else
        {
            ClockHours offTime = new ClockHours();
            int timeValue = Util.makeSignedWord(hwMemory[1], hwMemory[2]);
            timeValue &= 0x3FFF; // Zeitbasis rausfiltern
            offTime.setTime(timeValue / 60, timeValue % 60);
            offTime.setInactive(false);
            param.setOffTime(offTime);
        }

        return null;
    }

    public Object visit(ClockParameter param)
    {
        // Delegates to the cam chosen by fInputNumber, so the reads happen in visit(CamParameter).
        param.getCam(fInputNumber).acceptVisitor(this);
        return null;
    }

    public Object visit(CounterParameter param)
    {
        int hwMemory[] = getParameterMemory().getMemoryBlock();
        param.setProtection(hwMemory[0] == EE_USED);
        // The limit is the signed 16-bit word, e.g. 0x00 and 0x0A give 10.
        param.setLim(Util.makeSignedWord(hwMemory[1], hwMemory[2]));
        return null;
    }

    public Object visit(PseudoParameter param)
    {
        // Reads no memory block, so the parameter memory position stays unchanged.
        return null;
    }

    public Object visit(TimeProtectionParameter param)
    {
        // Reads a single block: the protection flag and a time word decoded as in the pulse
        // generator.
        int hwMemory[] = getParameterMemory().getMemoryBlock();
        param.setProtection(hwMemory[0] == EE_USED);
        param.getTimer().setParamTime(getNewTimeObject(hwMemory[1], hwMemory[2]));
        return null;
    }
}

package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TenMilliSeconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

/**
 * Abstract base class for compilers to build a wiring diagram from reading e.g.
 * a binary file or a parameter module.
 * 
 */

@SuppressWarnings("rawtypes")
public abstract class CompilerFromLogo extends Visitor implements CompilerFromHardware
{
    /**
     * Serialization class version. Recompiling with a different value breaks reading of previously
     * stored objects.
     */
    static final long serialVersionUID = 1L; // Classkennung

    private int serializedDataVersion = 1; // Serialisierungsversion

    protected WiringDiagram fWiringDiagram;

    protected Logo fHardware;

    /* Some reference types */
    public static final int REFTYPE_PROGLINE = 0;

    public static final int REFTYPE_PARAMETER = 64;

    public static final int REFTYPE_RAM = 128;

    /**
     * Shares the value 128 with REFTYPE_RAM, so both fall under the single 0x80 reference group.
     */
    public static final int REFTYPE_TIMER = 128;

    /**
     * 176 is 0xB0, inside the 0x80 group. It is recognised by masking a reference with 0xB0 rather
     * than 0xC0.
     */
    public static final int REFTYPE_REM = 176;

    public static final int REFTYPE_PA_CONST = 192;

    /**
     * 252 is 0xFC, the "not connected" marker that isReference rejects. Unlike the other constants
     * it is not final.
     */
    public static int REF_NC = 252;

    /**
     * Create a correct wiringDiagram from hardware object.
     * 
     * @param hw - the hardware object to create the wiringdiagram from.
     * @return the wiring file
     * @throws ProgramException if the compiler has problems to translate the
     *             hardware file into WiringDiagram
     */
    public abstract WiringDiagram compile(Hardware hw) throws ProgramException;

    /**
     * Converts a reference to a blocknumber (must be unique).
     * 
     * @param progLine corresponding program line
     * @return corresponding BlockNumber
     */
    public int convertToBlockNumber(int progLine)
    {
        // Subclasses must override this. The base version always throws, for every input.
        throw new RuntimeException("Method Hardware.convertToBlockNumber(int) not redefined");
    }

    // -------------------------------------------------------------------------
    protected void init(Hardware hw)
    {
        // The cast requires a Logo; any other Hardware fails here with ClassCastException before
        // the diagram is created.
        fHardware = (Logo) hw;
        fWiringDiagram = new WiringDiagram(hw);
    }

    /**
     * Checks, if an OpCode is an actual function in logo. False, if opcode = FF
     * or 00.
     * 
     * @param opcode the opcode that is checked
     * @return true, if opcode is really an existing one.
     */
    public static boolean isOpcode(int opcode)
    {
        // Both 0x00 and 0xFF mark an empty slot, so neither counts as a function.
        if (opcode == 0xFF || opcode == 0x00) return false;
        return true;
    }

    /**
     * Checks, if a connecter of a block has a reference, or no connection.
     * 
     * @param ref of a connector
     * @return false, if ref is 252 or 255
     */
    public static boolean isReference(int ref)
    {
        int notRef = 0x000;
        // If ref is 252 or 255, this connector has no reference
        notRef = (ref == 0xFC) ? 0x001 : 0x000;
        // Only 0xFC and 0xFF are non-references. Every other value, including 0x00, counts as
        // connected.
        notRef = notRef | ((ref == 0xFF) ? 0x001 : 0x000);
        return (notRef == 0) ? true : false;
    }

    /**
     * Creates a TimeUnit object
     * 
     * @param highByte of the time
     * @param lowByte of the time
     * @return a new Time object
     */
    public TimeUnit getNewTimeObject(int highByte, int lowByte)
    {
        TimeUnit retValue = null;
        // The top two bits of the word select the time base and the low 14 bits hold the count.
        int timeValue = Util.makeSignedWord(highByte, lowByte);
        int timeBase = timeValue & 0xC000;
        timeValue &= 0x3FFF;
        switch( timeBase )
        {
            case 0x0000:
                retValue = new TenMilliSeconds();
                // Count in hundredths, e.g. 250 becomes setTime(2, 50).
                retValue.setTime(timeValue / 100, timeValue % 100);
                break;
            case 0x4000:
                retValue = new Seconds();
                // Count in twentieths, with the remainder scaled to hundredths, e.g. 41 becomes
                // setTime(2, 5).
                retValue.setTime(timeValue / 20, timeValue % 20 * 5);
                break;
            case 0x8000:
                retValue = new Minutes();
                // For example, 125 becomes setTime(2, 5).
                retValue.setTime(timeValue / 60, timeValue % 60);
                break;
            case 0xC000:
                retValue = new Hours();
                retValue.setTime(timeValue / 60, timeValue % 60);
                break;
            // Reference Interpretation for Time Mode. Default value is seconds
            default:
                retValue = new Seconds();
                Log.out
                        .println("Error calculating a new Time. I take a default Value of 0 seconds.");
                break;
        }
        return retValue;
    }
}

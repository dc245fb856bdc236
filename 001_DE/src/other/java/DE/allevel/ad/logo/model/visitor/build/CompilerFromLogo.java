package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.ClockHours;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

/**
 * This WiringDiagram_BuildVisistor calculates the Memory Objects of the given Memory Array Object.
 * The castings in the class Compiler are safe, since every visit should correspond to the class of the Object
 * given!!! If this method should be used anywhere else in the future, these castings may throw
 * ClassCastExceptions.
 */
public abstract class CompilerFromLogo
    extends Visitor
    implements CompilerFromHardware {

    static final long serialVersionUID = 1L;

    private int serializedDataVersion = 1;

    protected WiringDiagram fWiringDiagram;
    protected Logo fHardware;
    /**
     * The top two bits of a reference byte select its kind: 0x00 program line, 0x40 parameter,
     * 0x80 RAM, 0xC0 constant. REFTYPE_TIMER shares 0x80 with RAM. REFTYPE_REM is matched against
     * the byte masked with 0xB0.
     */
    public static final int REFTYPE_PROGLINE = 0x00;
    public static final int REFTYPE_PARAMETER = 0x40;
    public static final int REFTYPE_RAM = 0x80;
    public static final int REFTYPE_TIMER = 0x80;
    public static final int REFTYPE_REM = 0xb0;
    public static final int REFTYPE_PA_CONST = 0xc0;
    public static int REF_NC = 0xfc;

    /**
     * Builds a WiringDiagram from the given hardware.
     */
    public abstract WiringDiagram compile(Hardware hw)
        throws ProgramException;
    /**
     * Method converting between Block Number and Program Line
     * can be implemented here.
     */
    public int convertToBlockNumber(int progLine) {
        // Subclasses must override this; the default always throws.
        throw new RuntimeException("Method Hardware.convertToBlockNumber(int) not redefined");
    }
    /**
     * A method for registering the reference HW object
     */
    protected void init(Hardware hw) {
        // hw must be a Logo, otherwise the cast throws ClassCastException. Each call starts a new,
        // empty WiringDiagram.
        fHardware = (Logo) hw;
        fWiringDiagram = new WiringDiagram(hw);
    }
    /**
     * A method checking if the given integer belongs
     * to the group of opcodes or to the group of references
     */
    public static boolean isOpcode(int opcode) {
        // Only 0x00 and 0xFF are treated as non-opcodes.
        return !((opcode == 0xff) | (opcode == 0x00));
    }
    /**
     * A method checking if the given integer belongs
     * to the group of opcodes or to the group of references
     */
    public static boolean isReference(int ref) {
        // 0xFC and 0xFF both mean no connection.
        return !((ref == 0xfc) | (ref == 0xff)); // 'No connection' reference.
    }

    // Create a New Time Object from the given Data
    public TimeUnit getNewTimeObject(int highByte, int lowByte) {
        TimeUnit retValue = null;
        // Bits 14–15 select the time base and bits 0–13 hold the value. Masking with 0xC000 leaves
        // only the four cases, even for a negative word.
        int timeValue = Util.makeSignedWord(highByte, lowByte);
        // The upper two bits select the time base
        int timeBase = timeValue & 0xC000;
        timeValue = timeValue & 0x3FFF;
        switch (timeBase) {
            case 0x0000 : {
                retValue = new ClockHours();
                // For example, a value of 500 gives setTime(8, 20).
                retValue.setTime(timeValue / 60, timeValue % 60);
                break;
            }
            case 0x4000 : {
                retValue = new Seconds();
                // A value of 101 gives setTime(5, 5): one step per 20 units, with the remainder
                // scaled by 5.
                retValue.setTime(timeValue / 20, (timeValue % 20) * 5);
                break;
            }
            case 0x8000 : {
                retValue = new Minutes();
                retValue.setTime(timeValue / 60, (timeValue % 60));
                break;
            }
            case 0xC000 : {
                retValue = new Hours();
                retValue.setTime(timeValue / 60, timeValue % 60);
                break;
            }
            default : {
                retValue = new Seconds();
                Log.out.println(
                    "Error calculating a new Time. I take a default Value of 0 seconds.");
            }
        } // end switch
        return retValue;
    }
}

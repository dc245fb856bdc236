package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.ComparatorParameter;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.Logo2;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Time2ProtectionParameter;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.MessageMemory8;

/**
 * Adds message texts, stored in their own memory next to the parameter blocks.
 */
public class LinkerToLogo2 extends LinkerToLogo1 {

    static final long serialVersionUID = 1L;
    private int serializedDataVersion = 1;
    /**
     * Memory where message text and references are stored in.
     */
    protected Memory fMessageMemory;

    /**
     * @param hw
     *            the logo hardware
     */
    public LinkerToLogo2(Logo2 hw) {
        super(hw);
    }

    /**
     * Create blockreference for a message block.
     * 
     * @param message
     *            the message as an array of MessageLine
     * @return the message block reference
     * @throws ArrayIndexOutOfBoundsException
     */
    public int putMessage(MessageLine[] message) throws ArrayIndexOutOfBoundsException {
        // Each call looks the message memory up by name.
        MessageMemory8 msgMemory = (MessageMemory8) ((Logo) fHardware).getMemory("Meldetext");

        // message must hold at least one line. An empty array throws
        // ArrayIndexOutOfBoundsException. Only the first line's index is returned.
        int line = putMessageLine(msgMemory, message[0]);

        for (int i = 1; i < message.length; i++) {
            putMessageLine(msgMemory, message[i]);
        }
        // The returned reference is the first line's index divided by 4, so index 8 gives 2.
        return line / 4;
    }

    /**
     * Stores a message line in message memory
     * 
     * @param msgMemory
     *            the memory to store the line in
     * @param msgLine
     *            the line
     * @return the memory reference where the message line was stored
     * @throws ArrayIndexOutOfBoundsException
     */
    protected int putMessageLine(MessageMemory8 msgMemory, MessageLine msgLine) throws ArrayIndexOutOfBoundsException {
        int msgLineDestId;
        int[] line = new int[msgMemory.getBlockSize()];

        if (msgLine.getBlockParameter() == null) {
            // text line
            byte[] bytes = msgLine.getText().getBytes();
            // getLength decides how many bytes are copied. If it is longer than the bytes or the
            // block, the copy throws.
            int size = msgLine.getLength();
            // Tag 1 marks a text line.
            line[0] = 1;
            for (int i = 0; i < size; i++) {
                line[i + 1] = bytes[i];
            }

        } else {
            // reference to parameter of logo block
            BlockParameter para = msgLine.getBlockParameter();

            Block block = para.getBlock();

            // Tag 2 marks a reference: program line, block opcode and parameter number.
            line[0] = 2;
            line[1] = convertToPrgLine(para.getBlock().getNumber());
            line[2] = block.getOpcode(fHardware, block.getNumber());
            line[3] = msgLine.getParameterItem().getParameterNumber();
        }
        msgLineDestId = msgMemory.putMemoryBlock(line);
        return msgLineDestId;
    }

    /**
     * Create blockreference for a parameter item of an comparator block.
     * 
     * @param param
     *            the comparator parameter item
     * @return always returns null
     */
    public Object visit(ComparatorParameter param) {
        // schaltschwelle ein
        int[] eeprom = new int[3];
        int temp = param.getOnThreshold().getCurrentValue();
        eeprom[0] = param.getProtection() ? 0xf0 : 0xf1;
        eeprom[1] = (temp & 0xff00) >> 8;
        eeprom[2] = (temp & 0x00ff);
        setReference(putParameter(eeprom));

        // schaltschwelle aus
        eeprom = new int[3];
        temp = param.getOffThreshold().getCurrentValue();
        eeprom[0] = 240; // "+ Destination in FB or M"
        eeprom[1] = (temp & 0xff00) >> 8;
        eeprom[2] = (temp & 0x00ff);
        putParameter(eeprom);

        // Einschaltzeit
        int[] time = param.getTimeInterval().getParamTime().getLogoTime();
        eeprom = new int[3];
        eeprom[0] = 240;
        eeprom[1] = time[0];
        eeprom[2] = time[1];
        putParameter(eeprom);

        setReference(getFreeTimer());
        // Three RAM/REM slots are drawn after the timer, and only the first is reported.
        setReference(getFreeRAMorREM(param));
        getFreeRAMorREM(param);
        getFreeRAMorREM(param);
        return null;
    }

    /**
     * Create blockreference for a parameter item of an message block.
     * 
     * @param param
     *            the message parameter item
     * @return always returns null
     */
    public Object visit(MessageParameter param) {
        int[] eeprom = new int[3];

        eeprom[0] = 240;
        // Bit 0x80 of the priority word flags that a receipt is required.
        eeprom[1] = param.getPriority();
        if (param.isReceipt()) {
            eeprom[1] |= 0x80;
        }
        // Message lines must be stored before this parameter block, because their index goes into
        // its third word.
        eeprom[2] = putMessage(param.getMessage());
        setReference(putParameter(eeprom));
        // A fixed 128 follows the parameter reference.
        setReference(128);
        return null;
    }

    /**
     * Create blockreference for a parameter item of an time protection block in LOGO!2.
     * 
     * @param param
     *            the time protection parameter item
     * @return always returns null
     */
    public Object visit(Time2ProtectionParameter param) {
        int[] eeprom = new int[3];
        int[] time = param.getHTimer().getParamTime().getLogoTime();
        eeprom[0] = param.getProtection() ? 0xf0 : 0xf1;
        eeprom[1] = time[0];
        eeprom[2] = time[1];
        setReference(putParameter(eeprom));

        time = param.getLTimer().getParamTime().getLogoTime();
        eeprom = new int[3];
        eeprom[0] = 240;
        eeprom[1] = time[0];
        eeprom[2] = time[1];
        putParameter(eeprom);

        setReference(getFreeTimer());
        setReference(getFreeRAMorREM(param));
        return null;
    }
}

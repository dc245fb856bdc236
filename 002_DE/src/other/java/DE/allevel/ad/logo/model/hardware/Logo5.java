/*
 * Describes one controller hardware model by extending Logo4 and overriding only what differs. A
 * static initializer builds its capability dictionary (block names, time units, limits, memory
 * tables, parameter and support flags) and registers it under "Logo5" when the class loads.
 * Instance methods supply the function opcodes, per-opcode data offsets, device addresses,
 * transfer sizes and the compiler and linker pair. They also move the analog output table and
 * start screen setting to and from the device over a DataTransfer. The download methods read the
 * inherited fDownloadedWiringDiagram, so it must be set before they are called.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo5;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.NandBlock;
import DE.allevel.ad.logo.model.block.NorBlock;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.OffDelayBlock;
import DE.allevel.ad.logo.model.block.OnDelayBlock;
import DE.allevel.ad.logo.model.block.OnOffDelayBlock;
import DE.allevel.ad.logo.model.block.OrBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;
import DE.allevel.ad.logo.model.block.PulseRelayBlock;
import DE.allevel.ad.logo.model.block.RampControlBlock;
import DE.allevel.ad.logo.model.block.RandomBlock;
import DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo5;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo5;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo5;
import DE.allevel.ad.logo.util.Util;

import java.util.Dictionary;
import java.util.Hashtable;

public class Logo5
    extends Logo4
{
    static final long serialVersionUID = 1L;

    /**
     * Runs once at class load, before any instance exists, so the dictionary is in the inherited
     * cSystemInfoDict under the key "Logo5" whenever a lookup happens.
     */
    static
    {
        Dictionary dict = getSystemInfo();
        cSystemInfoDict.put("Logo5", dict);
    }

    /**
     * Fixed ordering value for this model, independent of instance state.
     */
    public int getOrder()
    {
        return 1200;
    }

    private int serializedDataVersion = 1;

    /**
     * AQ Table
     */
    protected final int AQ_TABLE = 0x553;

    /**
     * Boot Item (Startscreen)
     */
    protected final int START_SCREEN_TYPE = 0x552;


    /**
     * Static, so its unqualified calls to addPropertyItems and addSupportItems bind to the Logo5
     * versions below, not Logo4's. Builds a fresh Hashtable on each call; 20 is only the initial
     * capacity.
     */
    protected static Dictionary getSystemInfo()
    {
        Hashtable dict = new Hashtable(20);

        // Bloecke
        String[][] blockNames = getBlockNamesArray();
        // Three name groups; the second and third start with the group names "Base" and "Special",
        // followed by their members.
        dict.put("knownBlocks", blockNames);

        // Zeitbasen
        TimeUnit[] availableTimeUnits = new TimeUnit[] { new Hours(), new Minutes(), new HighResolutionSeconds(), };
        // Exactly three time units are offered, in this order.
        dict.put("availableTimeUnits", availableTimeUnits);

        // Max-Werte
        int[] maxValues =
            new int[]
            {
                130,
                Integer.MAX_VALUE,
                60,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE,
                Integer.MAX_VALUE,
                24,
                16,
                0,
                0,
                24,
                8,
                10,
                2,
                2000,
                64,
                6,
                4,
                1,
                8,
                16,
            };
        dict.put("maxValues", maxValues);

        // Each table is a new instance whose entries are added in its initializeTable override,
        // mapping a block class to a number.
        dict.put("blockMemoryTable", new BlockMemoryUsage());
        dict.put("blockActualParameterMemory", new BlockActualMemoryUsage());
        dict.put("blockREMMemoryTable", new BlockREMMemoryUsage());
        dict.put("parameterItemTable", new ParameterItemTableLogo5());
        // Must come after the tables above so support items are added to the same, already filled
        // dictionary.
        addPropertyItems(dict);
        addSupportItems(dict);
        return dict;
    }


    /**
     * Returns a newly built array on each call, so a caller changing it does not affect other
     * callers or the stored dictionary entry.
     */
    protected static String[][] getBlockNamesArray()
    {
        String[][] blockNames =
            new String[][]
            {
                new String[]
                {
                    "Constant",
                    "Input",
                    "KeyInput",
                    "Output",
                    "Marker",
                    "AnalogMarker",
                    "High",
                    "Low",
                    "AnalogInput",
                    "AnalogOutput",
                    "ShiftRegisterInput",
                    "VirtualOutput",
                },
                new String[]
                {
                    "Base",
                    "And",
                    "Or",
                    "Not",
                    "Xor",
                    "Nand",
                    "Nor",
                    "PecAnd",
                    "PecNand",
                },
                new String[]
                {
                    "Special",
                    "OnDelay",
                    "OffDelay",
                    "PulseRelay",
                    "Clock",
                    "LatchingRelay",
                    "RetentiveOnDelay",
                    "Counter",
                    "HoursCounter",
                    "WipingRelay",
                    "Trigger",
                    "AsymPulseGenerator",
                    "YearClock",
                    "OnOffDelay",
                    "Random",
                    "StairsSwitch",
                    "ComfortSwitch",
                    "WipingRelayPEC",
                    "Message",
                    "AnalogTrigger",
                    "AnalogComparator",
                    "Amplifier",
                    "AnalogWatchdog",
                    "AnalogDeltaTrigger",
                    "ShiftRegister",
                    "Softkey",
                    "PID",
                    "AnalogMux",
                    "RampControl",
                },
            };

        return blockNames;
    }


    /**
     * Covers 36 block classes: the eight basic gates and the 28 special functions listed under
     * "Special". The gate sizes equal the offsets that getActualDataOffset returns for opcodes
     * 0x01 to 0x08 (for example And is 12 and Not is 4), so the two should be changed together.
     */
    private static class BlockMemoryUsage
        extends MemoryUsageTable
    {
        protected void initializeTable()
        {
            put(AndBlock.class, 12);
            put(OrBlock.class, 12);
            put(NotBlock.class, 4);
            put(NandBlock.class, 12);
            put(NorBlock.class, 12);
            put(XorBlock.class, 8);
            put(PecAndBlock.class, 12);
            put(PecNandBlock.class, 12);

            put(OnDelayBlock.class, 8);
            put(OffDelayBlock.class, 12);
            put(PulseRelayBlock.class, 12);
            put(ClockBlock.class, 20);
            put(LatchingRelayBlock.class, 8);
            put(RetentiveOnDelayBlock.class, 12);
            put(HoursCounterBlock.class, 24);
            put(WipingRelayBlock.class, 8);
            put(CounterBlock.class, 24);
            put(TriggerBlock.class, 16);
            put(AsymPulseGeneratorBlock.class, 12);
            put(YearClockBlock.class, 8);
            put(OnOffDelayBlock.class, 12);
            put(RandomBlock.class, 12);
            put(StairsSwitchBlock.class, 12);
            put(ComfortSwitchBlock.class, 16);
            put(WipingRelayPECBlock.class, 16);
            put(MessageBlock.class, 8);
            put(AnalogTriggerBlock.class, 16);
            put(AnalogComparatorBlock.class, 24);
            put(SoftkeyBlock.class, 8);

            put(ShiftRegisterBlock.class, 12);
            put(AmplifierBlock.class, 12);
            put(AnalogWatchdogBlock.class, 20);

            put(AnalogDeltaTriggerBlock.class, 16);
            put(AnalogMuxBlock.class, 20);
            put(RampControlBlock.class, 36);
            put(PIDBlock.class, 40);
        }
    }

    /**
     * Lists only the 28 special functions; the basic gates have no entry here.
     */
    private static class BlockActualMemoryUsage
        extends MemoryUsageTable
    {
        protected void initializeTable()
        {
            put(OnDelayBlock.class, 4);
            put(OffDelayBlock.class, 6);
            put(PulseRelayBlock.class, 5);
            put(ClockBlock.class, 5);
            put(LatchingRelayBlock.class, 4);
            put(RetentiveOnDelayBlock.class, 6);
            put(HoursCounterBlock.class, 11);
            put(WipingRelayBlock.class, 4);
            put(CounterBlock.class, 10);
            put(TriggerBlock.class, 8);
            put(AsymPulseGeneratorBlock.class, 4);
            put(YearClockBlock.class, 2);
            put(OnOffDelayBlock.class, 6);
            put(RandomBlock.class, 6);
            put(StairsSwitchBlock.class, 4);
            put(ComfortSwitchBlock.class, 4);
            put(WipingRelayPECBlock.class, 6);
            put(MessageBlock.class, 2);
            put(AnalogTriggerBlock.class, 5);
            put(AnalogComparatorBlock.class, 11);
            put(SoftkeyBlock.class, 4);

            put(ShiftRegisterBlock.class, 2);
            put(AmplifierBlock.class, 4);
            put(AnalogWatchdogBlock.class, 9);

            put(AnalogDeltaTriggerBlock.class, 5);
            put(AnalogMuxBlock.class, 4);
            put(RampControlBlock.class, 14);
            put(PIDBlock.class, 15);
        }
    }

    /**
     * Holds 16 entries; blocks such as Clock, Trigger, Message, the analog blocks, AnalogMux and
     * RampControl have no entry in this table.
     */
    private static class BlockREMMemoryUsage
        extends MemoryUsageTable
    {
        protected void initializeTable()
        {
            put(OnDelayBlock.class, 3);
            put(OffDelayBlock.class, 3);
            put(PulseRelayBlock.class, 1);
            put(LatchingRelayBlock.class, 1);
            put(RetentiveOnDelayBlock.class, 3);
            put(HoursCounterBlock.class, 9);
            put(WipingRelayBlock.class, 3);
            put(CounterBlock.class, 5);
            put(AsymPulseGeneratorBlock.class, 3);
            put(OnOffDelayBlock.class, 3);
            put(StairsSwitchBlock.class, 3);
            put(ComfortSwitchBlock.class, 3);
            put(WipingRelayPECBlock.class, 4);
            put(SoftkeyBlock.class, 2);

            put(ShiftRegisterBlock.class, 1);

            put(PIDBlock.class, 2);
        }
    }

    /**
     * Named explicitly because static methods are not inherited virtually; this method exists so
     * getSystemInfo reaches Logo4's items through it, and model-specific properties would be added
     * after this call.
     */
    protected static void addPropertyItems(Hashtable dict)
    {
        Logo4.addPropertyItems(dict);
    }

    protected static void addSupportItems(Hashtable dict)
    {
        // Must run first: removing the Logo4 entry before it was added would leave the Logo4 flag
        // in the dictionary next to the new one. Hashtable.remove on a missing key just returns
        // null.
        Logo4.addSupportItems(dict);
        // replace the Logo4 analog calculation entry
        dict.remove("0BA4AnalogCalculation");

        // 0BA5 supports the analog calculation
        dict.put("0BA5AnalogCalculation", Boolean.TRUE);

        // Start Screen / AQ_STOP
        dict.put("startScreen", Boolean.TRUE);
        dict.put("aqStop", Boolean.TRUE);
    }

    /**
     * Adds the opcodes of the three function names new to this model and passes every other name
     * to Logo4. A null name fails at the first equals call.
     */
    protected int getOpcodeSF(String name)
        throws IllegalArgumentException
    {
        // The values 0x40, 0x41 and 0x43 also appear as cases in getActualDataOffset, so a new
        // name here needs a matching case there.
        if (name.equals("AnalogMux"))
        {
            return 0x40;
        }
        if (name.equals("RampControl"))
        {
            return 0x41;
        }

        if (name.equals("PID"))
        {
            return 0x43;
        }

        return super.getOpcodeSF(name);
    }

    // Startbild, AQ-Tabelle
    public int getAdress(int name)
    {
        // The two model-specific keys are their own addresses, for example getAdress(0x553)
        // returns 0x553. Any other key is resolved by Logo4.
        if (name == AQ_TABLE)
        {
            return AQ_TABLE;
        }
        if (name == START_SCREEN_TYPE)
        {
            return START_SCREEN_TYPE;
        }
        return super.getAdress(name);
    }

    public int getID()
    {
        return 0x42;
    }

    public int getFirmwareID()
    {
        return 0x160;
    }

    /**
     * Download and upload move the same number of bytes; changing one without the other would make
     * the two directions disagree.
     */
    public int getNumberOfDownloadTransferBytes()
    {
        return 0xE95; // 3733 Bytes
    }

    public int getNumberOfUploadTransferBytes()
    {
        return 0xE95; // 3733 Bytes
    }

    /**
     * Looks the opcode up in a fixed table and returns its offset; for example opcode 0x01 (AND)
     * gives 12 and 0x80 gives 0x14, which is 20. An opcode without a case throws
     * IllegalArgumentException with the opcode in its message.
     */
    protected int getActualDataOffset(int opcode)
    {
        switch (opcode)
        {
            case 0x01:
                return 12; // AND
            case 0x02:
                return 12; // OR
            case 0x03:
                return 04; // NOT
            case 0x04:
                return 12; // NAND
            case 0x05:
                return 12; // NOR
            case 0x06:
                return 8; // XOR
            case 0x07:
                return 12; // PEC AND
            case 0x08:
                return 12; //PEC NAND
            case 0x21:
                return 0x06; // On delay
            case 0x22:
                return 0x08; // Off delay
            case 0x23:
                return 0x09; // Pulse relay
            case 0x24:
                return 0x11; // Clock
            case 0x25:
                return 0x06; // Latching relay
            case 0x27:
                return 0x08; // Retentive On-Delay
            case 0x29:
                return 0x0F; // Hour counter
            case 0x2A:
                return 0x06; // Wiping relay
            case 0x2B:
                return 0x10; // Counter
            case 0x2C:
                return 0x0A; // Trigger
            case 0x2D:
                return 0x0A; // Asym. pulse generator
            case 0x2E:
                return 0x08; // Year clock
            case 0x2F:
                return 0x08; // OnOffDelay
            case 0x30:
                return 0x08; // Random
            case 0x31:
                return 0x0A;//Stair switch
            case 0x32:
                return 0x0E; // Daytime switch, comfort switch
            case 0x33:
                return 0x0C; // Wiping relay PEC
            case 0x34:
                return 0x08; // Message
            case 0x35:
                return 0x0D; // Analog trigger
            case 0x36:
                return 0x0F; // Analog comparator
            case 0x37:
                return 0x06; // Operating hour counter softkey
            case 0x38:
                return 0x09; // Shift Register
            case 0x39:
                return 0x0D; // Multiplication, Division
            case 0x3A:
                return 0x0D; // Fault bit analog watchdog
            case 0x40:
                return 0x12;    // AnalogMux (Gewuenschte Eingangs Nr.)
            case 0x41:
                return 0x18;    // Ramp Control
            case 0x42:
                return 0x0A;    // Analog delta trigger
            case 0x43:
                return 0x1B;    // PID
            // Analog-Kopfdaten
            case 0x80:
                return 0x14;
            default:
                throw new IllegalArgumentException("getActualDataOffset- Unbekannter Opcode: " + opcode);
        }
    }

    /**
     * Returns a new compiler on each call, so no compile state is shared between callers.
     */
    public CompilerFromHardware getCompilerFromHardware()
    {
        return new CompilerFromLogo5();
    }

    /**
     * Adds nothing to the inherited calculation.
     */
    protected int getChecksum()
    {
        return super.getChecksum();
    }

    public CompilerToHardware getCompilerToHardware()
    {
        return new CompilerToLogo5();
    }

    public LinkerToLogo getLinkerToHardware()
    {
        // The linker is given this model instance, so it can read this model's opcodes, offsets
        // and addresses.
        return new LinkerToLogo5(this);
    }

    /**
     * Writes the analog output table (last value status, fixed values of AQ1 and AQ2).
     */
    public void downloadAnalogOutputTable(DataTransfer dt) throws TransmissionFailedException
    {
        // Five bytes: the last-value flag, then AQ1 and AQ2 as two bytes each.
        int[] data = new int[5];
        // A null fDownloadedWiringDiagram makes this line throw before anything is written to the
        // device.
        DrawingProperties drawingProp = fDownloadedWiringDiagram.getDrawingProperties();

        // The flag is encoded as 1 when set and 0 otherwise.
        data[0] = drawingProp.getAnalogOutputLastValueStatus() ? 1 : 0;

        // The fixed value is scaled by 100 and rounded to an integer, for example 2.5 becomes 250.
        // Math.round on a double returns a long, which the cast narrows to int.
        int value = (int)Math.round(drawingProp.getAnalogOutputFixedValue("AQ1") * 100);

        // The low byte is stored before the high byte; uploadAnalogOutputTable returns the bytes
        // in this same layout.
        data[1] = Util.getLowByte(value);
        data[2] = Util.getHighByte(value);

        value = (int)Math.round(drawingProp.getAnalogOutputFixedValue("AQ2") * 100);

        data[3] = Util.getLowByte(value);
        data[4] = Util.getHighByte(value);

        // All five bytes go out in one write, starting at the AQ table address.
        dt.writeByteArray(getAdress(AQ_TABLE), data);
    }

    public int[] uploadAnalogOutputTable(DataTransfer dt)
        throws TransmissionFailedException
    {
        // Returns the five raw bytes unchanged, in the layout written by
        // downloadAnalogOutputTable; callers must combine the low and high bytes themselves.
        int[] data = dt.readByteArray(getAdress(AQ_TABLE), 5);

        return data;
    }

    public void downloadStartScreen(DataTransfer dt)
        throws TransmissionFailedException
    {
        DrawingProperties drawingProp = fDownloadedWiringDiagram.getDrawingProperties();
        // The start screen setting is sent as a single byte to its own address.
        dt.writeByte(getAdress(START_SCREEN_TYPE), drawingProp.getStartScreenSetting());
    }

    public int uploadStarScreen(DataTransfer dt)
        throws TransmissionFailedException
    {
        // Returns the single byte read from the start screen address without interpreting it.
        return dt.readByte(getAdress(START_SCREEN_TYPE));
    }

    public int getDisplayColumnSum(MessageParameter messageParameter, boolean isBiWidthCharacterset)
    {
        // Returns 12 whatever message parameter or character set flag is passed.
        return 12;
    }

}

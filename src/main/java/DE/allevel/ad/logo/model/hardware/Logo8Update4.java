/*
 * Models one device generation: a static block registers its capability dictionary, and the
 * instance lays out the device image as a chain of named memory regions, then moves that image to
 * and from a device or image file. addStaticMemories defines the layout, and prepareMemories
 * rebuilds fMemories from it, so every getMemory lookup by name depends on that call having run.
 * On download, downloadBlocks computes a checksum, passes it to the compiler to encrypt the
 * security header, then concatenates every region into one MemoryLogo8Update4 buffer and sends it.
 * On upload, uploadBlocks slices the received bytes back into the regions. checkPassword stores
 * the verified user password in userInputPassword, and the later header decryptions and the upload
 * buffer reuse it.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.comm.HttpsDataTransferManager;
import DE.allevel.ad.logo.comm.ImageFileDataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8Update4;
import DE.allevel.ad.logo.comm.LogoRequest;
import DE.allevel.ad.logo.comm.LogoResponse;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TcpSocketDataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.dialog.TCPSettingPanel;
import DE.allevel.ad.logo.dialog.comp.GetPasswordPanel;
import DE.allevel.ad.logo.dialog.comp.IPDeviceNameChangePanel;
import DE.allevel.ad.logo.model.EthernetConnection;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo8Update1;
import DE.allevel.ad.logo.model.TenMilliSeconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogFilterBlock;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.AstronomicalClockBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.AverageValueBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.Float2IntegerBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.Integer2FloatBlock;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.MaxMinBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.NandBlock;
import DE.allevel.ad.logo.model.block.NorBlock;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.OffDelayBlock;
import DE.allevel.ad.logo.model.block.OnDelayBlock;
import DE.allevel.ad.logo.model.block.OnOffDelayBlock;
import DE.allevel.ad.logo.model.block.OrBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.PWMBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;
import DE.allevel.ad.logo.model.block.PulseRelayBlock;
import DE.allevel.ad.logo.model.block.RampControlBlock;
import DE.allevel.ad.logo.model.block.RandomBlock;
import DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.StopWatchBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo8Update4;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo8;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo8Update4;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo8Update4;
import DE.allevel.ad.logo.util.AnchorMemory16V7;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log4Test;
import DE.allevel.ad.logo.util.Logo8Update4SecurityUtil;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.Memory16;
import DE.allevel.ad.logo.util.MemoryLogo8Update4;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.MessageMemoryRTF_V8;
import DE.allevel.ad.logo.util.MessageUnicodeMemory_V84;
import DE.allevel.ad.logo.util.NetworkMemoryV8Update4;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.Logo7Device;
import DE.allevel.ad.net.model.device.Logo7SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Device;
import DE.allevel.ad.net.model.device.Logo8SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Update1Device;
import DE.allevel.ad.net.model.device.Logo8Update1SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Update2Device;
import DE.allevel.ad.net.model.device.Logo8Update2SlaveDevice;
import DE.allevel.ad.net.model.device.Logo8Update4Device;
import DE.allevel.ad.net.model.device.Logo8Update4SlaveDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.net.model.device.LogoTDEDevice;
import DE.allevel.ad.net.model.device.ModbusDevice;
import DE.allevel.ad.net.model.device.S7Device;
import DE.allevel.ad.net.model.device.SimaticPanelDevice;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoSecurityConstants;
import com.siemens.logo.security.LogoSecurityUtil;

import java.awt.Dimension;
import java.awt.Window;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.JOptionPane;

/**
 * Extends Logo8Update2 and overrides its memory layout, checksum, password, SD-card and
 * network-setting handling for this model, identified by getID and registered under the
 * "Logo8Update4" key.
 */
public class Logo8Update4 extends Logo8Update2
{
    private static final long serialVersionUID = 8874922351291695574L;

    /**
     * Byte size of the first region of the image, the security header descriptor; uploadPassword
     * also reads exactly this many values from offset 0 of an image file.
     */
    public static final int   HEADER_DESCRIPTOR_LENGTH  = 576;
    /**
     * Byte size of the second region, the encrypted header metadata; after decryption, bytes 0 to
     * 3 give the checksum and byte 20 the SD protection flag.
     */
    public static final int   HEADER_METADATA_LENGTH    = 48;

    /**
     * 500 × 1024 = 512000 bytes, the size of "Layout Memory" near the end of the region chain.
     */
    public static final int   LAYOUT_LENGTH             = 500 * 1024;

    public static final int   LAYOUT_OFFSET             = 168 * 1024 - 1;

    public final static int   PROGRAM_DATA_LENGTH       = 122292;          //119.42578125KB

    /**
     * Index into the memory array where checksum summation starts. With the order built in
     * addStaticMemories, index 17 is "FB Count Memory", so the header, configuration, message and
     * block name regions before it never enter the sum.
     */
    protected final int       CHECKSUM_START_INDEX         = 17;

    /**
     * Total byte count read back by uploadBlocks and reported by getProgramSize.
     */
    public static final int   BIN_DATA_LENGTH              = 684063;

    /**
     * Runs once at class load, so the capability dictionary is in the shared cSystemInfoDict
     * before any instance exists or is looked up.
     */
    static
    {
        cSystemInfoDict.put((Object) "Logo8Update4", (Object) getSystemInfo());
    }

    /**
     * Builds the capability dictionary consulted by the rest of the application: block names, time
     * units, limits, per-block memory tables and supported device classes. The parent property and
     * support items are added last through addPropertyItems and addSupportItems.
     */
    protected static Dictionary getSystemInfo()
    {
        Hashtable dict = new Hashtable(20);
        dict.put((Object) "knownBlocks", (Object) getBlockNamesArray());
        // The four time units offered for timer parameters on this model.
        final TimeUnit[] availableTimeUnits = new TimeUnit[] { (TimeUnit) new Hours(),
                                                               (TimeUnit) new Minutes(),
                                                               (TimeUnit) new TenMilliSeconds(),
                                                               (TimeUnit) new HighResolutionSeconds() };
        dict.put((Object) "availableTimeUnits", (Object) availableTimeUnits);

        // A plain positional array with no keys, so each limit is identified only by its place.
        // Inserting or removing an entry shifts the meaning of every later one.
        final int[] maxValues = new int[] { 400,
                                            Integer.MAX_VALUE,
                                            250,
                                            Integer.MAX_VALUE,
                                            Integer.MAX_VALUE,
                                            Integer.MAX_VALUE,
                                            24,
                                            20,
                                            0,
                                            0,
                                            64,
                                            8,
                                            50,
                                            8,
                                            8500,
                                            100,
                                            64,
                                            4,
                                            4,
                                            32,
                                            64,
                                            4,
                                            64,
                                            32,
                                            16,
                                            64,
                                            1,
                                            64,
                                            16,
                                            8,
                                            511980 };


        dict.put((Object) "maxValues", (Object) maxValues);
        // Per-block memory tables keyed by block class. Any block class missing from a table
        // simply has no entry here.
        dict.put("blockMemoryTable",
                 (Object)new BlockMemoryUsage());
        dict.put("blockActualParameterMemory",
                 (Object)new BlockActualMemoryUsage());
        dict.put("blockREMMemoryTable", (Object) new BlockREMMemoryUsage());
        dict.put("parameterItemTable", (Object) new ParameterItemTableLogo8Update1());
        // Lookups into this dictionary match on the exact key string, so this key must keep the
        // same spelling the readers use.
        dict.put("supprotDeviceType", (Object)getSupportDeviceList());
        addPropertyItems(dict);
        addSupportItems(dict);
        return dict;
    }

    /**
     * Returns groups of device classes. The first row gathers the device generations up to this
     * one together with their slave variants. Each later row holds a single class twice.
     */
    private static Class[][] getSupportDeviceList()
    {
        final Class[][] supportDevices = {
            { LogoDevice.class,
              Logo7Device.class,
              Logo7SlaveDevice.class,
              Logo8Device.class,
              Logo8SlaveDevice.class,
              Logo8Update1Device.class,
              Logo8Update1SlaveDevice.class,
              Logo8Update2Device.class,
              Logo8Update2SlaveDevice.class,
              Logo8Update4Device.class,
              Logo8Update4SlaveDevice.class},
            { S7Device.class, S7Device.class },
            { ModbusDevice.class, ModbusDevice.class },
            { SimaticPanelDevice.class, SimaticPanelDevice.class},
            { LogoTDEDevice.class, LogoTDEDevice.class}
        };
        return supportDevices;
    }

    /**
     * Values registered under "blockMemoryTable", one per block class, for every block type this
     * model knows, including the plain logic gates.
     */
    private static class BlockMemoryUsage extends MemoryUsageTable
    {
        protected void initializeTable()
        {
            put(AndBlock.class, 12);
            put(OrBlock.class, 12);
            put(NotBlock.class, 8);
            put(NandBlock.class, 12);
            put(NorBlock.class, 12);
            put(XorBlock.class, 8);
            put(PecAndBlock.class, 12);
            put(PecNandBlock.class, 12);
            put(OnDelayBlock.class, 12);
            put(OffDelayBlock.class, 16);
            put(PulseRelayBlock.class, 12);
            put(ClockBlock.class, 24);
            put(LatchingRelayBlock.class, 12);
            put(RetentiveOnDelayBlock.class, 16);
            put(HoursCounterBlock.class, 36);
            put(WipingRelayBlock.class, 12);
            put(CounterBlock.class, 32);
            put(TriggerBlock.class, 20);
            put(AsymPulseGeneratorBlock.class, 16);
            put(YearClockBlock.class, 12);
            put(OnOffDelayBlock.class, 16);
            put(RandomBlock.class, 16);
            put(StairsSwitchBlock.class, 16);
            put(ComfortSwitchBlock.class, 20);
            put(WipingRelayPECBlock.class, 20);
            put(MessageBlock.class, 12);
            put(AnalogTriggerBlock.class, 20);
            put(AnalogComparatorBlock.class, 24);
            put(SoftkeyBlock.class, 12);
            put(ShiftRegisterBlock.class, 16);
            put(AmplifierBlock.class, 12);
            put(AnalogWatchdogBlock.class, 24);
            put(AnalogDeltaTriggerBlock.class, 20);
            put(AnalogMuxBlock.class, 20);
            put(RampControlBlock.class, 40);
            put(PIDBlock.class, 44);
            put(AnalogMathsBlock.class, 24);
            put(PWMBlock.class, 32);
            put(MathDetectionBlock.class, 16);
            put(AstronomicalClockBlock.class,40);
            put(AnalogFilterBlock.class, 20);
            put(AverageValueBlock.class, 32);
            put(MaxMinBlock.class, 20);
            put(StopWatchBlock.class, 28);
            put(Float2IntegerBlock.class, 20);
            put(Integer2FloatBlock.class, 24);
        }
    }

    /**
     * Values registered under "blockActualParameterMemory". Only parameterised blocks appear, so
     * logic gates such as And or Or have no entry.
     */
    private static class BlockActualMemoryUsage extends MemoryUsageTable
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
            put(AnalogMathsBlock.class, 4);
            put(PWMBlock.class, 7);
            put(MathDetectionBlock.class, 4);
            put(AstronomicalClockBlock.class,4);
            put(AnalogFilterBlock.class, 4);
            put(AverageValueBlock.class, 4);
            put(MaxMinBlock.class, 4);
            put(StopWatchBlock.class, 8);
            put(Float2IntegerBlock.class, 6);
            put(Integer2FloatBlock.class, 6);
        }
    }

    /**
     * Values registered under "blockREMMemoryTable". Only blocks that keep retentive state are
     * listed, so for example a plain timer-less gate or the clock blocks are absent.
     */
    private static class BlockREMMemoryUsage extends MemoryUsageTable
    {
        protected void initializeTable()
        {
            put(OnDelayBlock.class, 3);
            put(OffDelayBlock.class, 3);
            put(PulseRelayBlock.class, 1);
            put(LatchingRelayBlock.class, 1);
            put(RetentiveOnDelayBlock.class, 3);
            put(HoursCounterBlock.class, 13);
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
            put(AnalogMathsBlock.class, 2);
            put(AnalogWatchdogBlock.class, 3);
            put(MathDetectionBlock.class,1);
            put(MaxMinBlock.class,7);
            put(AverageValueBlock.class,20);
            put(StopWatchBlock.class, 19);
        }
    }

    public int getOrder()
    {
        return 1703;
    }

    /**
     * Starts from the Logo8 support items and then switches on the network, cloud, e-mail, reset
     * and memory-extension features of this model. Keys are matched as spelled, including
     * "supportCoudTransfer".
     */
    protected static void addSupportItems(Hashtable dict)
    {
        Logo8.addSupportItems(dict);
        dict.put("supportModbus", Boolean.TRUE);
        dict.put("supportNtpProtocol", Boolean.TRUE);
        dict.put("supportCoudTransfer", Boolean.TRUE);
        dict.put("supportCloudConnection", Boolean.TRUE);
        dict.put("supportCAUpdate", Boolean.TRUE);
        dict.put("supportEmailConfig", Boolean.TRUE);

        dict.put("supportShiftRegisterResetConnector", Boolean.TRUE);
        dict.put("supportFactoryResetDevice", Boolean.TRUE);
        dict.put("FloatIntegerValueDecimalPlace", Boolean.TRUE);
        dict.put("supportIDECFS4EasternIONames", Boolean.TRUE);
        dict.put("supportM27MessageCharacter", Boolean.TRUE);
        dict.put("supportVMemoryExtension", Boolean.TRUE);
    }

    public int getID()
    {
        return 0x84;
    }

    /**
     * Creates the compiler lazily and caches it in fCompilerToLogo. downloadBlocks casts the
     * returned object to CompilerToLogo8, so whatever is cached here must be of that type.
     */
    public CompilerToHardware getCompilerToHardware()
    {
        if(fCompilerToLogo==null)
        {
            fCompilerToLogo = new CompilerToLogo8Update4();
        }
        return fCompilerToLogo;
    }

    /**
     * Unlike the compiler to hardware, a fresh reading compiler is built on every call and nothing
     * is cached.
     */
    public CompilerFromHardware getCompilerFromHardware()
    {
        return (CompilerFromHardware)new CompilerFromLogo8Update4();
    }

    /**
     * A new linker bound to this model is created on each call.
     */
    public LinkerToLogo getLinkerToHardware()
    {
        return new LinkerToLogo8Update4(this);
    }

    /**
     * Defines the image layout region by region. Apart from the first region and the IO name
     * region, each one starts at getNextStartAddress of the region added just before it, so the
     * order of the add calls is the byte order of the image. Reordering, resizing or inserting a
     * region shifts every later one. It also moves the checksum window and the upload slicing,
     * which both go by array index and region name.
     */
    protected void addStaticMemories(Vector<Memory> memories)
    {
        // The IO name region is placed at this absolute address rather than chained. The field
        // must be set here because addIONamesUnicode4IDECFS4 reads it further down.
        IO_NAMES_UNICODE_STARTADDRESS = 102651; 
        int START_ADDRESS = 0;

        // One block of 576 bytes at address 0. getSecurityHeaderDescriptor reads its block 0, and
        // key and IV derivation use these bytes.
        Memory securityHeaderMemory = new Memory("Security Header Descriptor Memory",
                START_ADDRESS,
                1,
                HEADER_DESCRIPTOR_LENGTH);
        memories.add(securityHeaderMemory);
        
        // Follows the descriptor directly. It holds the encrypted metadata that decryptChecksum
        // and the password checks run through AES-GCM.
        Memory metaDataMemory = new Memory("Security Header Metadata Memory",
                getNextStartAddress(memories.lastElement()),
                1,
                HEADER_METADATA_LENGTH);
        memories.add(metaDataMemory);
        
        // 200 bytes, the same length that wirteDeviceName and getDeviceNameBytes fill with the
        // UTF-8 name and zero padding.
        memories.add(new Memory("Device Name Memory", getNextStartAddress(memories.lastElement()), 1, 200));
        memories.add(new Memory("IP Flag Memory", getNextStartAddress(memories.lastElement()), 1, 1));
        memories.add(new Memory("DHCP Enable Memory", getNextStartAddress(memories.lastElement()), 1, 1));
        memories.add(new Memory("IP Setting Memory", getNextStartAddress(memories.lastElement()), 1, 15));
        memories.add(new Memory("Start Screen Memory", getNextStartAddress(memories.lastElement()), 1, 1));
        memories.add(new Memory("AQ Table Memory", getNextStartAddress(memories.lastElement()), 1, 17));
        memories.add(new Memory("AI Mode Memory", getNextStartAddress(memories.lastElement()), 1, 1));
        memories.add(new Memory("AQ Type Memory", getNextStartAddress(memories.lastElement()), 1, 1));
        memories.add(new Memory("Program Name Memory", getNextStartAddress(memories.lastElement()), 1, 16));
        memories.add(new Memory("DNS S7 Memory", getNextStartAddress(memories.lastElement()), 1, 8));
        memories.add(new Memory("HardwareConfig Reserved Memory", getNextStartAddress(memories.lastElement()), 1, 15));
        
        // The RTF message memory consists of several sub-memories. The loop adds up their array
        // lengths into msgMemoryLength, which is used below to place the next region.
        MessageMemoryRTF msgMemory = new MessageMemoryRTF_V8("Message RTF"
                                                            ,getNextStartAddress(memories.lastElement()));
        memories.add(msgMemory);
        int msgMemoryLength = 0;
        for(int i=0;i<msgMemory.getMemory().length;i++)
        {
            msgMemoryLength += msgMemory.getMemory()[i].asArray().length;
        }
        // Sets the message memory to handle all its bytes at once.
        msgMemory.setAllByteAtOnce(true);
        // The number of block names comes from the model's resource limit, so the two block name
        // regions below scale with it.
        int nrOfBlocknames = getMaxResource(RES_BLOCKNAMES);

        // The start address is pushed past msgMemoryLength, the summed size of the message
        // sub-memories, so the block name count lands after the whole message area rather than
        // after whatever getNextStartAddress reports for the message memory.
        memories.add(new Memory("Block Name Count Memory"
                                ,getNextStartAddress(memories.lastElement())
                                                     + msgMemoryLength
                                ,1
                                ,2));

        // One 2-byte entry per allowed block name. For example, a limit of 100 gives 200 bytes
        // here and 1600 bytes of 16-byte names in the next region.
        memories.add(new Memory("BlocknamenTabelle"
                          ,getNextStartAddress(memories.lastElement())
                          ,nrOfBlocknames
                          ,2));

        memories.add(new Memory("Blocknamen"
                          ,getNextStartAddress(memories.lastElement())
                         ,nrOfBlocknames
                         ,16));

        memories.add(new Memory("FB Count Memory"
                          ,getNextStartAddress(memories.lastElement())
                          ,1
                          ,2));

        // ANCHOR_START and curAddress only serve to place the first anchor region; every later
        // anchor chains from the previous one.
        int ANCHOR_START = getNextStartAddress(memories.lastElement());
        int curAddress = ANCHOR_START;

        // Eight consecutive anchor regions follow, each with its own entry count and a fixed code
        // passed as the fifth argument to AnchorMemory16V7. These are the only regions whose bytes
        // getChecksum also feeds into the CRC32 part of the checksum.
        memories.add(new AnchorMemory16V7("Anker Q1...Qi"
                                          ,curAddress
                                          ,1
                                          ,40
                                          ,0x41));

        memories.add(new AnchorMemory16V7("Merker"
                ,getNextStartAddress(memories.lastElement())
                ,1
                ,128
                ,0x81));

         memories.add(new AnchorMemory16V7("Datalog Anchor"
                ,getNextStartAddress(memories.lastElement())
                ,1
                ,2
                ,241));
         
        memories.add(new AnchorMemory16V7("Virtuelle Anker"
                 ,getNextStartAddress(memories.lastElement())
                 ,1
                 ,128
                 ,449));

        memories.add(new AnchorMemory16V7("Anker network Q1...Qi"
                 ,getNextStartAddress(memories.lastElement())
                 ,1
                 ,128
                 ,0x281));
             
        memories.add(new AnchorMemory16V7("AnalogOuput"
                 ,getNextStartAddress(memories.lastElement())
                 ,1
                 ,16
                 ,785));      

        memories.add(new AnchorMemory16V7("AnalogMarker"
                , getNextStartAddress(memories.lastElement())
                , 1, 128, 801));
        
        memories.add(new AnchorMemory16V7("Network AQ"
                , getNextStartAddress(memories.lastElement())
                ,1, 32, 929));

        // Offset table sized by the program-line limit. getIgnoredChecksumMemoryNames leaves it
        // out of the checksum sum even though it lies inside the summed window.
        memories.add(new Memory16("ProgOffsetTabelle"
                          ,getNextStartAddress(memories.lastElement())
                         ,getMaxResource(RES_PROGRAM_LINES)
                         ,2));                
        // Program memory sized by the program-memory resource limit. The regions from here on are
        // fixed in size, so a larger limit moves all of them.
        ProgramMemory16 progMemory = new ProgramMemory16("Program"
                                                       ,getNextStartAddress(memories.lastElement())
                                                       ,getMaxResource(RES_PROGRAM_MEMORY)
                                                       ,1);
        memories.add(progMemory);

        //UDF
        int UDFSize = 7318;
        // The UDF region has a fixed 7318 bytes regardless of the diagram contents.
        int UDFAddress = getNextStartAddress(memories.lastElement());
        Memory udfFixedMemory = new Memory("UDF Memory",UDFAddress, 1, UDFSize);
        memories.add(udfFixedMemory);

        int networkSize = 10294;
        int networkAddress = getNextStartAddress(memories.lastElement());
        // Created as NetworkMemoryV8Update4 because prepareMemories looks it up by name and casts
        // it to set connection and transfer counts.
        Memory networkFixedMemory = new NetworkMemoryV8Update4("Network Memory",networkAddress, 1, networkSize);
        memories.add(networkFixedMemory);

        int dataLogIndexAddress =  getNextStartAddress(memories.lastElement());

        // Datalog index region of one 2-byte block, using the IndexMemory type nested in Logo7.
        Logo7.IndexMemory logDespMemory = new Logo7.IndexMemory("Datalog Index Memory"
                                                          ,dataLogIndexAddress
                                                          ,1
                                                          ,2);
        memories.add(logDespMemory);

        int dataLogAddress = getNextStartAddress(memories.lastElement());

        // 128 blocks of one byte each for the datalog profile.
        Memory logMemory = new Memory("Datalog Profile Memory"
                                      ,dataLogAddress
                                      ,128
                                      ,1);
        memories.add(logMemory);

        // getChecksumEndIndex stops at this name, so this region and every region after it fall
        // outside the checksum sum.
        memories.add(new MessageUnicodeMemory_V84("Message Unicode Memory",
                                          getNextStartAddress(memories.lastElement())));        

        // Adds the IO name region at its absolute address: 40 blocks of 96 bytes, 3840 bytes in
        // all. The e-mail region then chains from its end.
        this.addIONamesUnicode4IDECFS4(memories);

        // The tail regions below have fixed sizes. uploadBlocks fills only "Email Memory" and
        // "Layout Memory" from uploaded data and skips the others by name while still advancing
        // its offset past them.
        memories.add(new Memory("Email Memory", getNextStartAddress(memories.lastElement()), 1, 16416));
        memories.add(new Memory("Padding Memory", getNextStartAddress(memories.lastElement()), 1, 9));
        Memory macMemory = new Memory("Program MAC Memory", getNextStartAddress(memories.lastElement()), 1, 16);
        memories.add(macMemory);
        memories.add(new Memory("Retentive Data Memory", getNextStartAddress(memories.lastElement()), 1, 786));

        memories.add(new Memory("Program84 Reserved Memory", getNextStartAddress(memories.lastElement()), 1, 7353));
        memories.add(new Memory("FB Change Table Memory", getNextStartAddress(memories.lastElement()), 1, 40000));

        memories.add(new Memory("End Reserved Memory", getNextStartAddress(memories.lastElement()), 1, 960));
        memories.add(new Memory("Layout Memory", getNextStartAddress(memories.lastElement()), 1, LAYOUT_LENGTH));
        memories.add(new Memory("End Hash Memory", getNextStartAddress(memories.lastElement()), 1, 32));

        // In debug mode, prints the sum of all region array lengths as a check on the total layout
        // size.
        if(Global.debug)
        {
            int totalLength = 0;
            Iterator<Memory> ite = memories.iterator();
            for(;ite.hasNext();)
            {
                Memory memory = ite.next();
                totalLength += memory.asArray().length;
            }
            System.out.println("Total length = "+totalLength);
        }
    }
    
    /**
     * Uses the absolute address set at the top of addStaticMemories instead of chaining from the
     * previous region.
     */
    private void addIONamesUnicode4IDECFS4(Vector<Memory> memories)
    {
        memories.add(new Memory("IO Name Unicode Memory", IO_NAMES_UNICODE_STARTADDRESS, 40, 96));
    }

    /**
     * Replaces fMemories with a freshly built layout, so any data held in the previous regions is
     * dropped. It then records the number of Ethernet connections and the total VM transactions of
     * client connections in the network region. For example, three connections, two of them
     * clients with 2 and 5 transactions, give a connection count of 3 and a transfer count of 7.
     * Null entries are skipped in the loop but still counted in the connection count.
     */
    public void prepareMemories(WiringDiagram wd)
    {
        Vector<Memory> memories = new Vector();
        addStaticMemories(memories);
        fMemories = new Memory[memories.size()];
        memories.toArray(fMemories);
        
        // The cast relies on addStaticMemories having created the region with this name as
        // NetworkMemoryV8Update4.
        NetworkMemoryV8Update4 memory = (NetworkMemoryV8Update4) getMemory("Network Memory");
        Vector<EthernetConnection> connections = wd.getNetworkInfo().getEthernetConnections();
        int transferCount = 0;
        for(int i=0;i<connections.size();i++)
        {
            EthernetConnection connection = connections.get(i);
            if(connection != null && connection.isClient())
            {
                transferCount += connection.getVMTransactions().size();
            }
        }
        memory.setConnectionCount(connections.size());
        memory.setTransferCount(transferCount);
    }

    /**
     * Virtual devices and image files carry the checksum inside the encrypted header, so it is
     * decrypted with the password stored by checkPassword. Other transports send a "GetChecksum"
     * request. The reply is accepted only when it is 20 long and reports RESULT_OK, otherwise -1
     * is returned. Any exception during the exchange, including parse errors, becomes
     * TransmissionFailedException 244.
     */
    protected int uploadChecksum(DataTransfer dt) throws TransmissionFailedException, ProgramException
    {
        if (dt instanceof VirtualDeviceDataTransfer ||
            dt instanceof ImageFileDataTransfer)
        {
            return decryptChecksum(dt, userInputPassword);
        }
        else
        {
            final int DATA_LEN = 4;
            final int RESPONSE_LEN = 20;
            int result = -1;
            LogoRequest req = new LogoRequest.Builder("GetChecksum")
                                .build();
            try
            {
                dt.writeBytes(req.getRequestByte());
                LogoResponse resp = new LogoResponse(dt.readBytes(), true);
                if (resp.getLength() == RESPONSE_LEN &&
                    resp.getResult() == TcpLogo8DataTransfer.RESULT_OK)
                {
                    result = resp.getIntFromParameter(0);
                }
                dt.getProgressListener().setValue(96);
                return result;
            }
            catch (Exception e)
            {
                throw new TransmissionFailedException(244);
            }
        }
    }

    /**
     * Derives the symmetric key from the descriptor and the password and the IV from the
     * descriptor, then decrypts the metadata with AES-GCM and reads its first 4 bytes through
     * Util.byte4ArrayToInt. It reads the header from this model's own regions, not from dt, so it
     * yields the device checksum only after those regions hold the uploaded data. A wrong password
     * fails the GCM tag check, which surfaces as a BadPaddingException subtype and becomes a
     * ProgramException.
     */
    protected int decryptChecksum(DataTransfer dt, String pw)
            throws TransmissionFailedException, ProgramException
    {
        // return Invalid value
        int checksum = -1;

        byte[] securityHeaderPart2Bytes = getSecurityHeaderMetadata();
        byte[] securityHeaderPart1Bytes = getSecurityHeaderDescriptor();
        byte[] sym_key = Logo8Update4SecurityUtil.getSymKeyValue(securityHeaderPart1Bytes, pw);
        byte[] ivValue = Logo8Update4SecurityUtil.getIVValue(securityHeaderPart1Bytes);

        Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants
                .getAESGCMAlgorithm(), sym_key, ivValue);

        try
        {
            byte[] decryptedData = decryptCipher.doFinal(securityHeaderPart2Bytes);
            // get the first 4bytes
            int DATA_LEN = 4;
            byte[] checksumBytes = new byte[DATA_LEN];
            System.arraycopy(decryptedData, 0, checksumBytes, 0, checksumBytes.length);

            checksum = Util.byte4ArrayToInt(checksumBytes, 0);
        }
        catch (IllegalBlockSizeException | BadPaddingException e)
        {
            e.printStackTrace();
            throw new ProgramException(Language.getString("error.bin.decrypt.wrong.header",
                    "Decrypt bin file header failed."));
        }

        return checksum;
    }

    /**
     * Copies block 0 of the descriptor region into a 576-byte array, keeping the low 8 bits of
     * each int. A shorter block leaves the trailing bytes zero.
     */
    public byte[] getSecurityHeaderDescriptor()
    {
        Memory securityMemory = getMemory("Security Header Descriptor Memory");
        int[] securityArray = securityMemory.getMemoryBlock(0);
        byte[] securityBytes = new byte[Logo8Update4.HEADER_DESCRIPTOR_LENGTH];
        for (int i = 0; i < securityArray.length; i ++)
        {
            securityBytes[i] = (byte) securityArray[i];
        }

        return securityBytes;
    }
    
    /**
     * Same copy as for the descriptor, for the 48-byte metadata region.
     */
    public byte[] getSecurityHeaderMetadata()
    {
        Memory securityMemory = getMemory("Security Header Metadata Memory");
        int[] securityArray = securityMemory.getMemoryBlock(0);
        byte[] securityBytes = new byte[Logo8Update4.HEADER_METADATA_LENGTH];
        for (int i = 0; i < securityArray.length; i ++)
        {
            securityBytes[i] = (byte) securityArray[i];
        }

        return securityBytes;
    }

    /**
     * Reads the password flag, and when its first character is "1" asks the user for a password
     * and verifies it before storing it in userInputPassword. For uploads it then refuses
     * SD-protected diagrams. A TransmissionFailedException restarts the whole sequence when
     * LogoError.checkRepeatTransmission says so; otherwise it is turned into
     * ExceptionAlreadyHandledException.
     */
    @Override
    public void checkPassword(DataTransfer dt, boolean isUpload)
            throws ProgramException, ExceptionAlreadyHandledException
    {
        boolean tryAgain = false;
        do
        {
            tryAgain = false;
            try
            {
                String psw = uploadPassword(dt);
                // An empty flag, as returned for virtual devices, counts as mode 0, meaning no
                // password prompt. A flag of "1" from either the device or byte 3 of the image
                // header gives mode 1.
                int mode = psw.isEmpty() ? 0 : Integer.parseInt(psw.substring(0, 1));
                if (mode == 1)
                {
                    if (Global.debug)
                    {
                        System.out.println("Password found");
                    }
    
                    String filePath = null;
                    if(dt instanceof ImageFileDataTransfer)
                    {
                        filePath = ((ImageFileDataTransfer)dt).getFilePath();
                    }
                    GetPasswordPanel pwPanel = new GetPasswordPanel(filePath);
                    SplittedDlg dlg = SplittedDlg.create(
                            Application.getInstance().getApplicationSurface().getWindow(),
                            pwPanel, ControlPanel.OK_CANCEL_HELP);
                    dlg.show();
                    // Cancelling is reported as a wrong password, but with setDialog(false), so no
                    // dialog is shown for it.
                    if (dlg.getControlPanel().getResult() == ControlPanel.CANCEL)
                    {
                        ProgramException e = new ProgramException().setLog(
                                Language.getString("error.wrongPassword", "Upload denied. Wrong Password"));
                        e.setDialog(false);
                        throw e;
                    }
    

                    if(!isInputPasswordCorrect(dt,pwPanel.getPassword()))
                    {
                        throw new ProgramException(Language.getString("error.wrongPassword",
                                "Upload denied. Wrong Password"));
                    }
                    
                    // The password is stored only after it has been verified, so later decryption
                    // in uploadChecksum and uploadBlocks never sees a rejected entry.
                    userInputPassword = pwPanel.getPassword();
                }
                else
                {
                    if (Global.debug)
                    {
                        System.out.println("No Password found");
                    }
                }
                
                // The check runs with the stored password because, for image files, it must
                // decrypt the header to read the SD flag.
                if(isUpload && isSDProtected(dt , userInputPassword))
                {
                    throw new ProgramException(Language.getString("error.sdprotection.cannotread",
                                                                  "the diagram is protected by SD card"));
                }
            }
            catch (TransmissionFailedException tfe)
            {
                tryAgain = LogoError.checkRepeatTransmission(tfe);
                if (!tryAgain)
                    throw new ExceptionAlreadyHandledException();
            }
        } while (tryAgain);
    }

    /**
     * Returns the password flag as text: empty for virtual devices, the header byte for image
     * files, and the device-reported flag for other transports, which are cast to
     * TcpLogo8DataTransfer.
     */
    protected String uploadPassword(DataTransfer dt) throws TransmissionFailedException
    {
        String password = "";
        if (dt instanceof VirtualDeviceDataTransfer)
        {
            return password;
        }
        
    
        if( dt instanceof ImageFileDataTransferV8Update4)
        {
            // Reads the first 576 values of the image file, the descriptor region, and narrows
            // each to a byte.
            int[] securityInts = ((ImageFileDataTransferV8Update4) dt).readByteArray(0, HEADER_DESCRIPTOR_LENGTH);
            byte[] headerPart1 = new byte[HEADER_DESCRIPTOR_LENGTH];
            for (int i = 0; i < headerPart1.length; i ++)
            {
                headerPart1[i] = (byte) securityInts[i];
            }
            
            password = getUserPWFlag(headerPart1);
        }
        else
        {
            int passwordFlag = ((TcpLogo8DataTransfer)dt).getUserPasswordFlag();
            password = String.valueOf(passwordFlag);
        }
        
        return password;
    }
    
    /**
     * StringBuffer.append widens the byte to int and appends its decimal form, so a stored 1
     * becomes "1" and a stored 0 becomes "0".
     */
    private String getUserPWFlag(byte[] securityHeaderDescriptorBytes)
    {
        StringBuffer stringBuffer = new StringBuffer();
        // password mode is stored in byte 3 of the descriptor
        stringBuffer.append(securityHeaderDescriptorBytes[3]);
        
        return stringBuffer.toString();
    }
    
    /**
     * check diagram is protected by SD card first time
     * @param dt 
     * @return
     * @throws ProgramException
     */
    private boolean isSDProtected(DataTransfer dt, String password) throws ProgramException
    {
        boolean result = false;
        if(dt instanceof ImageFileDataTransferV8Update4)
        {
            decryptSDProtection((ImageFileDataTransferV8Update4) dt, password);
            result = ((ImageFileDataTransferV8Update4) dt).isReadProtected();
        }
        else
        {
            try
            {
                result = ((TcpLogo8DataTransfer)dt).isSDCardProtected();
            }
            catch(TransmissionFailedException exp)
            {
                 throw new ProgramException(
                     Language.getString("error.rpc.sdcard.protectmode", "Query SD card protect mode failed!"));
            }
        }

        return result;
    }

    /**
     * Unlike decryptChecksum, it decrypts the header bytes held by the image transfer itself, not
     * this model's regions. Byte 20 of the plaintext is handed to dt as the SD protection value.
     * Decryption failure, including a wrong password, becomes a ProgramException.
     */
    private void decryptSDProtection(ImageFileDataTransferV8Update4 dt, String password)
            throws ProgramException
    {
        final int SD_PROTECTED_INDEX = 20;
        
        byte[] encryptedHeadPart2Bytes = dt.getSecurityHeaderMetadata();
        byte[] securityHeaderPart1Bytes = dt.getSecurityHeaderDescriptor();
        byte[] sym_key = Logo8Update4SecurityUtil.getSymKeyValue(securityHeaderPart1Bytes, password);
        byte[] ivValue = Logo8Update4SecurityUtil.getIVValue(securityHeaderPart1Bytes);

        Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants
                .getAESGCMAlgorithm(), sym_key, ivValue);

        try
        {
            byte[] decryptedData = decryptCipher.doFinal(encryptedHeadPart2Bytes);
            byte sdProtected = decryptedData[SD_PROTECTED_INDEX];
            dt.setSDProtected(sdProtected);
        }
        catch (IllegalBlockSizeException | BadPaddingException e)
        {
            e.printStackTrace();
            throw new ProgramException(Language.getString("error.bin.decrypt.wrong.header", "Decrypt bin file header failed."));
        }
    }

    @Deprecated
    public String getPassword(byte[] securityHeaderPart1Bytes)
    {
        return null;
    }

    /**
     * check input password right or not
     * @param dt
     * @param password
     * @return
     * @throws ProgramException
     * @throws TransmissionFailedException
     */
    private boolean isInputPasswordCorrect(DataTransfer dt, String password)
            throws ProgramException, TransmissionFailedException
    {
        boolean result = false;
        if(dt instanceof ImageFileDataTransferV8Update4)
        {
            result = isInputPasswordCorrectOfBinfile((ImageFileDataTransferV8Update4)dt, password);
        }
        else if(dt instanceof TcpLogo8DataTransfer)
        {
            byte[] passwordHashValue = LogoSecurityUtil.calculateLSHA256Hash(password);
            result = ((TcpLogo8DataTransfer)dt).isPasswordCorrect(passwordHashValue);
        }
        
        return result;
    }

    /**
     * check bin file input password right or not
     * @param dt
     * @param password
     * @return
     * @throws ProgramException
     */
    private boolean isInputPasswordCorrectOfBinfile(ImageFileDataTransferV8Update4 dt,
            String password) throws ProgramException
    {
        boolean result = false;
        
        byte[] encryptedHeadPart2Bytes = dt.getSecurityHeaderMetadata();
        byte[] securityHeaderPart1Bytes = dt.getSecurityHeaderDescriptor();
        byte[] sym_key = Logo8Update4SecurityUtil.getSymKeyValue(securityHeaderPart1Bytes, password);
        byte[] ivValue = Logo8Update4SecurityUtil.getIVValue(securityHeaderPart1Bytes);

        Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants
                .getAESGCMAlgorithm(), sym_key, ivValue);
        
        try
        {
            decryptCipher.doFinal(encryptedHeadPart2Bytes);
            result = true;
        }
        catch (IllegalBlockSizeException | BadPaddingException e)
        {
            e.printStackTrace();
            throw new ProgramException(Language.getString("error.wrongPassword", "Wrong password."));
        }

        
        return result;
    }

    /**
     * Only image-file targets get the device name written into the image before the parent
     * download flow builds and sends it.
     */
    public void downloadProgram(DataTransfer dt,WiringDiagram wd) throws ExceptionAlreadyHandledException, ProgramException
    {
        //write device name to memory
        if (dt instanceof ImageFileDataTransferV8Update4)
        {
            wirteDeviceName(wd);
        }
        super.downloadProgram(dt, wd);
    }

    /**
     * Does nothing when the diagram has no device name. Otherwise the UTF-8 bytes go into a
     * zero-filled 200-byte buffer that replaces the whole device name region, so "Pump1" gives 5
     * name bytes followed by 195 zeros.
     */
    private void wirteDeviceName(WiringDiagram wd)
    {
        String deviceName = wd.getDrawingProperties().getDeviceName();

        if (deviceName == null || deviceName.isEmpty())
        {
            return;
        }

        Memory memory = getMemory("Device Name Memory");
        // DEVICE_NAME length in decrypted bin
        final int DEVICE_NAME_LEN = 200;
        byte[] deviceNameMemory = new byte[DEVICE_NAME_LEN];
        try
        {
            byte[] deviceNameBytes = deviceName.getBytes("UTF8");

            // build the deviceNameMemory bytes
            System.arraycopy(deviceNameBytes, 0, deviceNameMemory, 0, deviceNameBytes.length);
            memory.put(deviceNameMemory, 0, deviceNameMemory.length);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sums the lengths of all regions to size a MemoryLogo8Update4 buffer bound to the downloaded
     * diagram's password. The checksum is computed first because it is handed to
     * encryptSecurityHeader along with this model. Only after that are the regions copied into the
     * buffer, in layout order, so whatever header the compiler writes into them is what gets sent.
     */
    public void downloadBlocks(DataTransfer dt) throws TransmissionFailedException, ProgramException
    {
        int counter = 0;
        Memory[] memArr = getMemories();
        for (int i = 0; i < memArr.length; i ++)
        {
            counter += memArr[i].asArray().length;
        }
        MemoryLogo8Update4 memo =
                new MemoryLogo8Update4("MRAM",
                                            0,
                                            counter,
                                            fDownloadedWiringDiagram.getDrawingProperties()
                                                                    .getPassword());

        // set security header descriptor and metadata
        int checksum = getChecksum();
        ((CompilerToLogo8)getCompilerToHardware()).encryptSecurityHeader(fDownloadedWiringDiagram, this, checksum);
        if (Global.debug)
        {
            Log4Test.writeDownloadCS(checksum);
        }

        for (int i = 0; i < memArr.length; i ++)
        {
            memo.put(memArr[i].asArray());
        }

        if(dt instanceof TcpLogo8DataTransfer)
        {
            // A device in slave mode must be switched back before download. Declining raises
            // TransmissionFailedException 245.
            int bmMode = ((TcpLogo8DataTransfer)dt).checkMasterSlaveMode();
            if(bmMode == Logo.SLAVE_DT_FLAG)
            {
                int rv = JOptionPane.showConfirmDialog(null,
                        Language.getString("msg.err.downloadInSlave.logo84",
                                "The device is in slave mode.\nChange to normal?"),
                        Language.getString("hardware.family.name", "Device"),
                    JOptionPane.YES_NO_OPTION);
                if(rv == JOptionPane.YES_OPTION)
                {
                    try
                    {
                        setMasterSlave(dt, 0 , "0.0.0.0");
                        
                        String remoteAddress = dt.getRemoteAddress();
                        String ip = remoteAddress.split(":")[0].trim();
                        
                        // The HTTP transfer is closed and its authorization cleared, because after
                        // the mode change a new connection is opened.
                        if(dt instanceof HttpDataTransfer84)
                        {
                            dt.closePort();
                            ((HttpDataTransfer84)dt).clearConnAuthorization();
                        }
                    
                        // Waits 5 s for the device to apply the mode change, then stops it unless
                        // it already reports TS_STOP.
                        Thread.sleep(5000);
                        ProgressListener oldLinstener = dt.getProgressListener();
                        int deviceState = dt.getDeviceState();
                        // no stop request while the device is in state 2
                        if(deviceState != DataTransfer.TS_STOP)
                        {
                            dt.stopLogo();
                        }
                        // Only the local dt is replaced by a fresh HTTPS transfer to the same
                        // host, with the old progress listener attached. The caller keeps its own
                        // reference to the previous transfer.
                        dt = HttpsDataTransferManager.getInstance()
                                        .getHttpsDataTransfer(ip, -1, false, false);
                        dt.addProgressListener(oldLinstener);
                    }
                    catch (ExceptionAlreadyHandledException e)
                    {
                        throw new TransmissionFailedException(244);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }                    
                }
                else
                {
                    throw new TransmissionFailedException(245);               
                }
            }
        }
        // Progress is set directly, on the 100-step scale returned by
        // getNumberOfDownloadTransferBytes.
        dt.getProgressListener().setValue(10);
        memo.download(dt);
        dt.getProgressListener().setValue(100);
    }

    /**
     * Only TCP transfers track an AI count; other transports are left unchanged.
     */
    protected void updateAICount(DataTransfer dt, int newAiCount)
    {
        // for changing AI count in application without transmission
        if (dt instanceof TcpLogo8DataTransfer)
        {
            ((TcpLogo8DataTransfer) dt).setAiCount(newAiCount);
        }
    }

    protected void checkCopy2SDCard(DataTransfer dt) throws ExceptionAlreadyHandledException
    {
        // no copy check for this device
    }

    /**
     * Only for TCP transfers, compares the diagram's IP settings and device name with those on the
     * device and, if either differs, lets the user pick what to apply. The remote IP config is
     * read only when the diagram has an IP address, so with an empty address only the device name
     * can trigger the dialog. The sequence repeats when LogoError allows a retry after a
     * transmission failure.
     */
    protected void changeDeviceIP(DataTransfer dt, WiringDiagram wd) throws ExceptionAlreadyHandledException
    {
        if (!(dt instanceof TcpLogo8DataTransfer))
            return;

        boolean ret = false;
        do
        {
            ret = false;
            try
            {
                TCPSettingPanel.IPConfig bmIPConfig = null;
                boolean isNewIP = false;
                if (wd.getNetworkInfo().getIPAddress().length() > 0)
                {
                    bmIPConfig = getIPConfig(dt);
                    isNewIP = isNewIP(bmIPConfig, wd);
                }
                boolean isNewDeviceName = isNewDeviceName((TcpLogo8DataTransfer) dt, wd);

                // check IP
                if (!isNewIP && !isNewDeviceName)
                {
                    return;
                }

                IPDeviceNameChangePanel ipDeviceNamePanel = new IPDeviceNameChangePanel(isNewIP, isNewDeviceName);
                ipDeviceNamePanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 12, RasterConstants.RASTER_SIZE * 6));

                Window window = Application.getInstance().getApplicationSurface().getWindow();
                SplittedDlg dlg = SplittedDlg.create(window, ipDeviceNamePanel, ControlPanel.OK_CANCEL);
                dlg.show();

                // The connection may have dropped while the dialog was open, so it is rebuilt
                // before any setting is sent.
                if (!dt.isTransmissionPossible(null))
                {
                    dt.rebuildConnection();
                }

                if (dlg.getControlPanel().getResult() == ControlPanel.OK)
                {
                    IPDeviceNameChangePanel panel = (IPDeviceNameChangePanel)dlg.getDataInputPanel();
                    IPDeviceNameChangePanel.ChangeIPDeviceName result = panel.getResult();

                    if (result == IPDeviceNameChangePanel.ChangeIPDeviceName.IP)
                    {
                        updateBMIP(dt, wd, bmIPConfig);
                    }
                    else if (result == IPDeviceNameChangePanel.ChangeIPDeviceName.DeviceName)
                    {
                        // The device name is sent as the same 200-byte zero-padded block that the
                        // image stores.
                        byte[] deviceNameBytes = getDeviceNameBytes(wd);
                        ((TcpLogo8DataTransfer) dt).setDeviceName(deviceNameBytes);
                    }
                    else if (result == IPDeviceNameChangePanel.ChangeIPDeviceName.Both)
                    {
                        byte[] deviceNameBytes = getDeviceNameBytes(wd);
                        ((TcpLogo8DataTransfer) dt).setDeviceName(deviceNameBytes);

                        updateBMIP(dt, wd, bmIPConfig);
                    }
                }
            }
            catch (TransmissionFailedException tfe)
            {
                ret = LogoError.checkRepeatTransmission(tfe);
                if (!ret)
                    throw new ExceptionAlreadyHandledException();
            }

        } while (ret);
    }

    /**
     * Returns false when the diagram has no IP address or when address, mask and gateway all equal
     * the remote values. A difference in any one of the three, for example only the gateway, makes
     * it true.
     */
    private boolean isNewIP(TCPSettingPanel.IPConfig romteBMIPConfig, WiringDiagram wd)
    {
        boolean isNewIP = true;
        if (wd.getNetworkInfo().getIPAddress().length() <= 0)
        {
            isNewIP = false;
        }

        if (isNewIP && wd.getNetworkInfo().getIPAddress().equals(romteBMIPConfig.ip)
            && wd.getNetworkInfo().getSubnetMask().equals(romteBMIPConfig.mask)
            && wd.getNetworkInfo().getGateWay().equals(romteBMIPConfig.gateway))
        {
            isNewIP = false;
        }
        return isNewIP;
    }

    /**
     * Compares trimmed names, so leading or trailing spaces never count as a change. An empty or
     * null diagram name always gives false and skips the device query.
     */
    private boolean isNewDeviceName(TcpLogo8DataTransfer dt, WiringDiagram wd)
            throws TransmissionFailedException, ExceptionAlreadyHandledException
    {
        boolean isNewDeviceName = true;
        String deviceName = wd.getDrawingProperties().getDeviceName();
        if (deviceName == null || deviceName.trim().isEmpty())
        {
            isNewDeviceName = false;
        }

        if (isNewDeviceName)
        {
            String bmDeviceName = dt.getDeviceName();
            if (deviceName.trim().equals(bmDeviceName.trim()))
            {
                isNewDeviceName = false;
            }
        }
        return isNewDeviceName;
    }

    /**
     * Sends the diagram's address, mask and gateway with immediate effect. After that it retargets
     * and rebuilds the TCP connection when the old and new addresses share a subnet. When they do
     * not, it throws "NotInSameSubnet". The new settings have already been sent at that point, so
     * the device has changed even though the exception is raised.
     */
    private void updateBMIP(DataTransfer dt, WiringDiagram wd, TCPSettingPanel.IPConfig remoteConfig)
            throws TransmissionFailedException, ExceptionAlreadyHandledException
    {
        // set the target ip address
        TCPSettingPanel.IPConfig config = new TCPSettingPanel.IPConfig();
        config.ip = wd.getNetworkInfo().getIPAddress();
        config.mask = wd.getNetworkInfo().getSubnetMask();
        config.gateway = wd.getNetworkInfo().getGateWay();
        setIPConfig(dt, config, true);

        // recreate the data transfer port
        if (!(dt instanceof TcpSocketDataTransfer) && !(dt instanceof TcpLogo8DataTransfer) ||
            isSameSubnet(remoteConfig.ip, config.ip))
        {
            if (dt instanceof TcpLogo8DataTransfer)
            {
                ((TcpLogo8DataTransfer) dt).updateTargetIP(config.ip);
                dt.rebuildConnection();
            }
        }
        else
        {
            ExceptionAlreadyHandledException exp = new ExceptionAlreadyHandledException("NotInSameSubnet");
            throw exp;
        }
    }

    /**
     * Same encoding as wirteDeviceName, but an empty or null name returns the 200 zero bytes
     * instead of skipping.
     */
    private byte[] getDeviceNameBytes(WiringDiagram wd)
    {
        String deviceName = wd.getDrawingProperties().getDeviceName();
        // DEVICE_NAME length in decrypted bin
        final int DEVICE_NAME_LEN = 200;
        byte[] deviceName200Bytes = new byte[DEVICE_NAME_LEN];

        if (deviceName == null || deviceName.isEmpty())
        {
            return deviceName200Bytes;
        }

        try
        {
            byte[] deviceNameBytes = deviceName.getBytes("UTF8");

            // build the deviceNameMemory bytes
            System.arraycopy(deviceNameBytes, 0, deviceName200Bytes, 0, deviceNameBytes.length);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        return deviceName200Bytes;
    }

    /**
     * After the parent sends the settings, TCP transfers pause 2 s so the device can apply the new
     * address before further requests.
     */
    public void setIPConfig(DataTransfer dt, TCPSettingPanel.IPConfig config, boolean changeImmediate) throws TransmissionFailedException
    {
        super.setIPConfig(dt, config, changeImmediate);
        if (dt instanceof TcpLogo8DataTransfer)
        {
            try
            {
                Thread.sleep(2000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads BIN_DATA_LENGTH bytes, decrypted with the password stored by checkPassword, and hands
     * them out to the regions in layout order. The listed regions are skipped but still advance
     * the offset, so later regions keep their positions. For example, the descriptor takes bytes 0
     * to 575 and the metadata the next 48. The IO name region advances the offset by its 3840
     * bytes even though it sits at an absolute address.
     */
    public void uploadBlocks(DataTransfer dt) throws TransmissionFailedException, ProgramException
    {
        dt.getProgressListener().setValue(12);
        MemoryLogo8Update4 memo = new MemoryLogo8Update4("MRAM", 0, BIN_DATA_LENGTH, userInputPassword);
        memo.upload(dt);
        byte[] byteArray = memo.asByteArray();
        // extract information
        Memory[] memArr = getMemories();
        int offset = 0;
        int subMemoLength = 0;
        for (int i = 0; i < memArr.length; i ++)
        {
            // Handling V8.4 Share memory with special way
            if ("IO Name Unicode Memory".equals(memArr[i].getName())||
                "Program84 Reserved Memory".equals(memArr[i].getName()) ||
                "Program MAC Memory".equals(memArr[i].getName()) ||
                "Padding Memory".equals(memArr[i].getName()) ||
                "Retentive Data Memory".equals(memArr[i].getName()) ||
                "FB Change Table Memory".equals(memArr[i].getName()) ||
                "End Reserved Memory".equals(memArr[i].getName()) ||
                "End Hash Memory".equals(memArr[i].getName())
                )
            {
                // skip it in the memory data
                offset += memArr[i].asArray().length;
            }
            else
            {
                subMemoLength =  memArr[i].asArray().length;
                memArr[i].put(byteArray, offset, subMemoLength);
                offset += subMemoLength;
            }
        }
    }

    /**
     * Adds every value of the regions from CHECKSUM_START_INDEX up to but not including "Message
     * Unicode Memory", skipping ignored names, and then adds the CRC32 of the anchor region bytes.
     * With this layout the summed window runs from index 17, "FB Count Memory", to index 31,
     * "Datalog Profile Memory". The int sum wraps on overflow, and the CRC value is cast to int,
     * so the result can be negative. If the end name is missing, the end index is 0 and the result
     * is the CRC of the empty terminal buffer alone.
     */
    protected int getChecksum()
    {
        int checksum = 0;
        // terminal CRC32 check
        int terminalCRC = 0;
        int terminalCounter = getTerminalByteNum();

        // The anchor bytes are collected in a buffer sized by getTerminalByteNum, and its whole
        // content enters the CRC.
        MemoryLogo8Update4 memo = new MemoryLogo8Update4(null, 0, terminalCounter, null);
        Memory[] mems = getMemories();
        List<String> ignoredMemoryNames = getIgnoredChecksumMemoryNames();

        int checksumEndIndex = getChecksumEndIndex(mems);
        for (int i = CHECKSUM_START_INDEX; i < checksumEndIndex; i ++)
        {
            if(!ignoredMemoryNames.contains(mems[i].getName()))
            {
                int[] datas = mems[i].asArray();
                for (int j = 0; j < datas.length; j ++)
                {
                    checksum += datas[j];
                }
                if (mems[i] instanceof AnchorMemory16V7)
                {
                    memo.put(datas);
                }
            }
        }
        CRC32 crc32 = new CRC32();    
        crc32.update(memo.asByteArray());
        terminalCRC = (int)crc32.getValue();
        
        return(checksum + terminalCRC);
    }

    /**
     * A fresh list is built on each call, so callers may modify it without affecting later
     * checksums. Subclasses can extend the exclusions by overriding.
     */
    protected List<String> getIgnoredChecksumMemoryNames()
    {
        List<String> ignoredMemoryNames = new ArrayList();
        ignoredMemoryNames.add("ProgOffsetTabelle");
        return ignoredMemoryNames;
    }

    /**
     * Logo8Update4 Checksum end until Message Unicode Memory
     * @param mems
     * @return
     */
    protected int getChecksumEndIndex(Memory[] mems)
    {
        int result = 0;
        
        for (int i = CHECKSUM_START_INDEX; i < mems.length; i++)
        {
            if ("Message Unicode Memory".equals(mems[i].getName()))
            {
                result = i;
                break;
            }
        }
        
        return result;
    }

    protected int getProgramSize()
    {
        return BIN_DATA_LENGTH;
    }

    /**
     * Returns a fixed 100 instead of a byte count, matching the progress values that
     * downloadBlocks sets directly.
     */
    public int getNumberOfDownloadTransferBytes()
    {
         // set to 100%
        return 100;
    }

    public int getNumberOfUploadTransferBytes()
    {
        return 100;
    }

    /**
     * Marks upload completion with the value 120 on the same directly set progress scale.
     */
    protected void updateUploadFinishProgressbar(DataTransfer dt)
    {
        dt.getProgressListener().setValue(120);
    }

    protected String getIconName()
    {
        return "TreeLogo8Update4Icon.png";
    }
    
    /**
     * Adds the VM layout on top of the Logo8Update1 properties. With VMSizeInByte 6144, the
     * numbers leave 2048 bytes between vxStartAddress 2048 and vrStartAddress 4096, and another
     * 2048 bytes from there to the end.
     */
    protected static void addPropertyItems(Hashtable dict)
    {
        Logo8Update1.addPropertyItems(dict);
        dict.put("vxAddress", Integer.valueOf(2048));
        dict.put("vrAddress", Integer.valueOf(512));
        dict.put("VMSizeInByte", Integer.valueOf(6144));
        dict.put("vxStartAddress", Integer.valueOf(2048));
        dict.put("vrStartAddress", Integer.valueOf(4096));
    }
    
    /**
     * Uses the parent's answer unless it is negative. Only then do block types 8 and 9 map to the
     * vx and vr start properties; for example, type 9 gives 4096. Any other type keeps the
     * negative result.
     */
    public int getVMStartAddress(int blockType)
    {
        int ret = super.getVMStartAddress(blockType);
        if(ret < 0)
        {
            if(blockType == 8)
            {
                ret = getIntProperty("vxStartAddress");
            }
            else if(blockType == 9)
            {
                ret = getIntProperty("vrStartAddress");
            }
        }
        return ret;
    }

}

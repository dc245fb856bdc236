/*
 * Holds a KOP diagram built from contacts, coils and a left power rail, and hands most analysis to
 * the FUP diagram that CompilerKopToFup produces from it, including free numbers, used resources
 * and stack depth. Contact and coil editors get their choice lists here. These lists come from
 * hardware resource counts, kept in transient caches, plus right terminals already placed in the
 * diagram. Downstream searches remove choices that would close a loop. setHardware clears the
 * hardware-based caches and then re-points each contact and coil to the block the new hardware
 * names as its substitute. Most delegating methods need getFup to succeed, because it yields null
 * when compilation fails.
 */
package DE.allevel.ad.kop.model;

import DE.allevel.ad.kop.model.block.AnalogCoilBlock;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.kop.model.block.ContactBlock;
import DE.allevel.ad.kop.model.block.InternMarkerBlock;
import DE.allevel.ad.kop.model.block.NegativContactBlock;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerException;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerKopToFup;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ProgrammingLanguage;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogMarkerBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.AsiInputBlock;
import DE.allevel.ad.logo.model.block.AsiOutputBlock;
import DE.allevel.ad.logo.model.block.DataLogBlock;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.KeyInputBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.SAnalogOutputBlock;
import DE.allevel.ad.logo.model.block.SOutputBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterInputBlock;
import DE.allevel.ad.logo.model.block.TDFunctionKeyInputBlock;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.pdraw.standard.UsedResourcesChangedListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Blocks inserted here are KOP blocks, while resource, stack and suitability questions are
 * answered by compiling into a FUP diagram on demand.
 */
public class WiringDiagramKop extends WiringDiagram implements Serializable {

    static final long serialVersionUID = 1L;

    private int serializedDataVersion = 1;
    /**
     * Transient and created lazily by getFupCompiler, so a deserialized diagram builds a fresh
     * compiler on first use.
     */
    private transient CompilerKopToFup fFupCompiler = null;
    /**
     * Not transient, so the rail block created on first request is serialized with the diagram and
     * keeps its identity afterwards.
     */
    private Block fLeftPowerRailBlock;
    /**
     * The available-block caches are built on first request and dropped by setHardware, except
     * fAvailableConstants, which does not depend on hardware.
     */
    protected transient List fAvailableBinaryInputs;
    protected transient List fAvailableBinaryOutputs;
    protected transient List fAvailableAnalogInputs;
    protected transient List fAvailableAnalogOutputs;
    protected transient List fAvailableConstants;

    public WiringDiagramKop() {
        // A null hardware makes the other constructor fall back to the factory's default instance.
        this(null);
    }

    public WiringDiagramKop(Hardware hardware) {
        if (hardware == null) {
            hardware = HardwareFactory.getInstance().createInstance();
        }
        // This calls the setHardware override below, so cache clearing and contact and coil
        // re-pointing also run for the initial hardware.
        setHardware(hardware);
    }

    public void addUsedResourcesChangedListenerOLD(UsedResourcesChangedListener urcl) {
        // Registers on whatever diagram getFup returns at this moment, so the diagram must
        // compile; on failure getFup yields null and this call throws NullPointerException.
        getFup().addUsedResourcesChangedListener(urcl);
    }

    @Override
    public boolean canConnectWithoutRecursion(OutBlockConnector outConnector, InBlockConnector inConnector) {
        // A connection from outConnector to inConnector would close a loop if outConnector's owner
        // already lies to the right of the target. If the in connector is already linked, the
        // search starts from the blocks that currently feed it; otherwise it starts from the
        // connector's own block. includeOutput is true, so terminating coils are part of the set.
        // Example: contact C feeds coil Q. Asking to link Q's output into C's input finds {C, Q}
        // to the right of C, and that set contains Q, so the result is false.
        List rightBlocks = new ArrayList();
        if (inConnector.getLinkedConnectorsCount() > 0) {
            Iterator i = inConnector.getLinkedConnectorsList().iterator();
            while (i.hasNext()) {
                OutBlockConnector outConn = (OutBlockConnector) i.next();
                rightBlocks.addAll(getRightBlocksUntilOutput(outConn.getOwner(), true));
            }
        } else {
            rightBlocks = getRightBlocksUntilOutput(inConnector.getOwner(), true);
        }
        if (rightBlocks.contains(outConnector.getOwner())) {
            return false;
        }
        return true;
    }

    public void compile(Hardware hw) {
        // Compiles the FUP form, not this diagram, using the compiler of the FUP diagram's own
        // hardware, with hw passed on as the target.
        WiringDiagram wd = getFup();
        wd.getHardware().getCompilerToHardware().compile(wd, hw);
    }

    @Override
    public Vector getAllOutConnectors() {

        // Adds the out connectors of every available binary input source (inputs, ASI inputs,
        // keys, shift register bits, TD function keys) to the superclass list, so those sources
        // can be offered as connection starts even if no contact references them yet.
        Vector outConnectors = super.getAllOutConnectors();
        //	add inputs (contacts)
        Iterator i = getAvailableBinaryInputBlocks().iterator();
        Block block = null;
        while (i.hasNext()) {
            block = (Block) i.next();
            OutBlockConnector[] outBlockConnectors = block.getOutConnectors();
            for (int j = 0; j < outBlockConnectors.length; j++) {
                outConnectors.add(block.getOutConnector(j));
            }
        }
        return outConnectors;
    }


    public List getNotConnectedContacts() {

        // Collects contacts, positive or negative, whose first in connector is not connected.
        // Blocks without any in connector are skipped, which keeps the getInConnector(0) call from
        // running on them.
        ArrayList notConnectedContacts = new ArrayList();
        Enumeration blocks = getBlocks().elements();
        Block block = null;
        while (blocks.hasMoreElements()) {
            block = (Block) blocks.nextElement();
            if ((block instanceof ContactBlock || block instanceof NegativContactBlock)
                    && block.getInConnectorCount() > 0
                    && !block.getInConnector(0).isConnected()) {
                notConnectedContacts.add(block);
            }
        }
        return notConnectedContacts;
    }

    public List getAvailableAnalogContactSourceBlocks(Block block) {
        // Choices for an analog contact: every available analog input, followed by the right
        // terminals already placed whose first out connector is analog.
        List analogContactBlocks = new ArrayList();
        analogContactBlocks.addAll(getAvailableAnalogInputBlocks());

        // only analog right terminals, no SAnalogOutputBlocks
        Block rightTerminal;
        List analogRightTerminals = new ArrayList(10);
        // Passing null means no signal-type filter is applied, so the analog test below does the
        // filtering. The instanceof test comes first, so getOutConnector(0) is never called on an
        // SOutputBlock. SAnalogOutputBlock is excluded by exact class only.
        Iterator rightTerminals = getUsedRightTerminals(null).iterator();
        while (rightTerminals.hasNext()) {
            rightTerminal = (Block) rightTerminals.next();
            if (!(rightTerminal instanceof SOutputBlock)
                    && rightTerminal.getOutConnector(0) instanceof AnalogOutBlockConnector
                    && rightTerminal.getClass() != SAnalogOutputBlock.class) {
                analogRightTerminals.add(rightTerminal);
            }
        }
        analogContactBlocks.addAll(analogRightTerminals);
        return analogContactBlocks;
    }

    protected List getAvailableAnalogInputBlocks() {
        // Only the length of the resource array matters: a length of 4 gives blocks numbered 1 to
        // 4. A null array caches an empty list, which stays empty until setHardware clears it.
        if (fAvailableAnalogInputs == null) {
            fAvailableAnalogInputs = new ArrayList();
            int[] maxAnalogInputNumbers = getNumberResource(LogoConstants.RES_ANALOG_INP);
            if (maxAnalogInputNumbers != null) {
                for (int i = 0; i < maxAnalogInputNumbers.length; i++) {
                    InputBlock inputBlock = new AnalogInputBlock(this);
                    inputBlock.setNumber(i + 1);
                    // getInputBlock swaps the fresh block for a diagram block with the same number
                    // string when there is one, so the cache shares instances with existing
                    // contacts.
                    fAvailableAnalogInputs.add(getInputBlock(inputBlock));
                }
            }
        }
        return fAvailableAnalogInputs;
    }

    public Block getLeftPowerRailBlock() {
        // Created once per diagram; getOpenBlocks relies on getting this same instance back so it
        // can drop it from the open-block result.
        if (fLeftPowerRailBlock == null) {
            fLeftPowerRailBlock = new LeftPowerRailBlock();
        }
        return fLeftPowerRailBlock;
    }

    /**
     * returns the free binary output blocks which can be referenced by the given coil block.
     *
     * @param block
     * @return list of Block objects
     */
    public List getAvailableBinaryCoilBlocks(Block block) {
        return getFreeBinaryOutputBlocks(block);
    }

    /**
     * returns the free analog output blocks which can be referenced by the given coil block.
     *
     * @param block
     * @return list of Block objects
     */
    public List getAvailableAnalogCoilBlocks(Block block) {
        return getFreeAnalogOutputBlocks(block);
    }

    public List getAvailableBinaryContactSourceBlocks(Block block) {
        // Choices for a binary contact: hardware inputs, then the HIGH and LOW constants, then
        // placed right terminals whose signal type matches block's first in connector. block must
        // not be null and must have an in connector, because that connector is read before the
        // null test further down.
        List binaryContactBlocks = new ArrayList();
        binaryContactBlocks.addAll(getAvailableBinaryInputBlocks());
        binaryContactBlocks.addAll(getAvailableConstantBlocks());
        Block rightTerminal;
        List usedRightTerminals = getUsedRightTerminals(block.getInConnector(0));
        Iterator i = usedRightTerminals.iterator();
        while (i.hasNext()) {
            rightTerminal = (Block) i.next();
            // Terminals without out connectors cannot act as sources. SOutputBlock and
            // DataLogBlock are excluded by exact class, so their subclasses are not removed by
            // this test.
            if (rightTerminal.getOutConnectorCount() > 0
                    && rightTerminal.getClass() != SOutputBlock.class
                    && rightTerminal.getClass() != DataLogBlock.class) {
                binaryContactBlocks.add(rightTerminal);
            }
        }
        if (block != null) {
            // remove right terminals that follow the block
            binaryContactBlocks.removeAll(getNotAllowedContactBlocks(block));
        }
        return binaryContactBlocks;
    }

    protected List getAvailableBinaryInputBlocks() {
        // Each input kind is numbered from 1 using the hardware's maximum count for its resource,
        // and the list order is fixed: digital, ASI, key, shift register, TD function key. A
        // maximum of 0 adds nothing for that kind. The list is cached until setHardware clears it.
        if (fAvailableBinaryInputs == null) {
            int maxInputNumbers = 0;
            int maxAsiInputNumbers = 0;
            int maxKeyInputNumbers = 0;
            int maxShiftInputNumbers = 0;
            int maxTDFunctionKeyNumbers = 0;
            maxInputNumbers = getHardware().getMaxResource(LogoConstants.RES_DIGITAL_INP);
            maxAsiInputNumbers = getHardware().getMaxResource(LogoConstants.RES_DIGITAL_INP_ASI);
            maxKeyInputNumbers = getHardware().getMaxResource(LogoConstants.RES_KEY_INP);
            maxShiftInputNumbers = getHardware().getMaxResource(LogoConstants.RES_SHIFT_REGISTER_INP);
            maxTDFunctionKeyNumbers = getHardware().getMaxResource(LogoConstants.RES_TD_FUNCTION_KEY);
            fAvailableBinaryInputs = new ArrayList();
            for (int i = 0; i < maxInputNumbers; i++) {
                InputBlock inputBlock = new InputBlock(this);
                inputBlock.setNumber(i + 1);
                fAvailableBinaryInputs.add(getInputBlock(inputBlock));
            }
            for (int i = 0; i < maxAsiInputNumbers; i++) {
                InputBlock inputBlock = new AsiInputBlock(this);
                inputBlock.setNumber(i + 1);
                fAvailableBinaryInputs.add(getInputBlock(inputBlock));
            }
            for (int i = 0; i < maxKeyInputNumbers; i++) {
                KeyInputBlock keyInputBlock = new KeyInputBlock(this);
                keyInputBlock.setNumber(i + 1);
                fAvailableBinaryInputs.add(getInputBlock(keyInputBlock));
            }
            for (int i = 0; i < maxShiftInputNumbers; i++) {
                ShiftRegisterInputBlock shiftRegisterInputBlock = new ShiftRegisterInputBlock(this);
                shiftRegisterInputBlock.setNumber(i + 1);
                fAvailableBinaryInputs.add(getInputBlock(shiftRegisterInputBlock));
            }
            for (int i = 0; i < maxTDFunctionKeyNumbers; i++) {
                TDFunctionKeyInputBlock tdFunctionKeyInputBlock = new TDFunctionKeyInputBlock(this);
                tdFunctionKeyInputBlock.setNumber(i + 1);
                fAvailableBinaryInputs.add(getInputBlock(tdFunctionKeyInputBlock));
            }
        }
        return fAvailableBinaryInputs;
    }

    protected List getFreeBinaryOutputBlocks(Block coilBlock) {
        // Each type code's free numbers come from the compiled FUP diagram. They number, in order,
        // output, ASI output, marker and virtual output blocks. All blocks built here are fresh
        // objects, because getOutputBlock returns its argument unchanged.
        int[] outputNumbers = getFreeNumbers(7);
        int[] asiOutputNumbers = getFreeNumbers(9);
        int[] markerNumbers = getFreeNumbers(10);
        int[] virtualOutputNumbers = getFreeNumbers(20);

        List freeBinaryOutputs = new ArrayList();
        for (int i = 0; i < outputNumbers.length; i++) {
            OutputBlock outputBlock = new OutputBlock(this);
            outputBlock.setNumber(outputNumbers[i]);
            freeBinaryOutputs.add(getOutputBlock(outputBlock));
        }
        for (int i = 0; i < asiOutputNumbers.length; i++) {
            OutputBlock outputBlock = new AsiOutputBlock(this);
            outputBlock.setNumber(asiOutputNumbers[i]);
            freeBinaryOutputs.add(getOutputBlock(outputBlock));
        }
        for (int i = 0; i < markerNumbers.length; i++) {
            OutputBlock outputBlock = new MarkerBlock(this);
            outputBlock.setNumber(markerNumbers[i]);
            freeBinaryOutputs.add(getOutputBlock(outputBlock));
        }

        //	virtual outputs are only offered if the coil block's output is not connected
        if ((coilBlock == null)
                || (coilBlock.getOutConnectorCount() == 0)
                || (coilBlock.getOutConnector(0).getLinkedConnectorsCount() == 0)) {
            for (int i = 0; i < virtualOutputNumbers.length; i++) {
                VirtualOutputBlock virtualOutputBlock = new VirtualOutputBlock(this);
                virtualOutputBlock.setNumber(virtualOutputNumbers[i]);
                freeBinaryOutputs.add(getOutputBlock(virtualOutputBlock));
            }
        }

        // offer a free intern marker unless the coil block feeds back to itself
        if (coilBlock != null) {
            List rightBlocks = new ArrayList();
            InBlockConnectorEnumeration inConnectors = coilBlock.getOutConnector(0).getLinkedConnectors();
            while (inConnectors.hasMoreElements()) {
                rightBlocks.addAll(getRightBlocksUntilOutput(inConnectors.nextElement().getOwner(), true));
            }
            if (!rightBlocks.contains(coilBlock)) {
                freeBinaryOutputs.add(getFreeInternMarkerBlock(new InternMarkerBlock()));
            }
        } else {
            // With no coil to check, an intern marker is always appended, numbered from a fresh
            // marker's default number upward.
            freeBinaryOutputs.add(getFreeInternMarkerBlock(new InternMarkerBlock()));
        }
        return freeBinaryOutputs;
    }

    protected List getFreeAnalogOutputBlocks(Block coilBlock) {
        // The free numbers for the two type codes number analog output blocks and analog marker
        // blocks, in that order. The coil argument does not affect the result.
        int[] outputNumbers = getFreeNumbers(13);
        int[] markerNumbers = getFreeNumbers(16);

        List freeAnalogOutputs = new ArrayList();
        for (int i = 0; i < outputNumbers.length; i++) {
            OutputBlock outputBlock = new AnalogOutputBlock(this);
            outputBlock.setNumber(outputNumbers[i]);
            freeAnalogOutputs.add(getOutputBlock(outputBlock));
        }
        for (int i = 0; i < markerNumbers.length; i++) {
            OutputBlock outputBlock = new AnalogMarkerBlock(this);
            outputBlock.setNumber(markerNumbers[i]);
            freeAnalogOutputs.add(getOutputBlock(outputBlock));
        }
        return freeAnalogOutputs;
    }

    protected List getAvailableBinaryOutputBlocks() {
        // Unlike the free-block lists, this holds every binary output the hardware offers, used or
        // not. Each kind is numbered 1 to the length of its resource array, and a null array adds
        // nothing. setHardware uses this list to look up coil targets by number string.
        if (fAvailableBinaryOutputs == null) {
            int[] outputNumbers = getNumberResource(LogoConstants.RES_DIGITAL_OUT);
            int[] asiOutputNumbers = getNumberResource(LogoConstants.RES_DIGITAL_OUT_ASI);
            int[] markerNumbers = getNumberResource(LogoConstants.RES_DIGITAL_MARKER);
            int[] virtualOutputNumbers = getNumberResource(LogoConstants.RES_VIRTUAL_DIGITAL_OUTPUT);

            fAvailableBinaryOutputs = new ArrayList();
            if (outputNumbers != null) {
                for (int i = 0; i < outputNumbers.length; i++) {
                    OutputBlock outputBlock = new OutputBlock(this);
                    outputBlock.setNumber(i + 1);
                    fAvailableBinaryOutputs.add(getOutputBlock(outputBlock));
                }
            }
            if (asiOutputNumbers != null) {
                for (int i = 0; i < asiOutputNumbers.length; i++) {
                    OutputBlock outputBlock = new AsiOutputBlock(this);
                    outputBlock.setNumber(i + 1);
                    fAvailableBinaryOutputs.add(getOutputBlock(outputBlock));
                }
            }
            if (markerNumbers != null) {
                for (int i = 0; i < markerNumbers.length; i++) {
                    OutputBlock outputBlock = new MarkerBlock(this);
                    outputBlock.setNumber(i + 1);
                    fAvailableBinaryOutputs.add(getOutputBlock(outputBlock));
                }
            }
            if (virtualOutputNumbers != null) {
                for (int i = 0; i < virtualOutputNumbers.length; i++) {
                    OutputBlock outputBlock = new VirtualOutputBlock(this);
                    outputBlock.setNumber(i + 1);
                    fAvailableBinaryOutputs.add(getOutputBlock(outputBlock));
                }
            }
        }
        return fAvailableBinaryOutputs;
    }

    protected List getAvailableAnalogOutputBlocks() {
        if (fAvailableAnalogOutputs == null) {
            // Analog counterpart of the binary output list: analog outputs first, then analog
            // markers, each numbered 1 to the length of its array.
            int[] outputNumbers = getNumberResource(LogoConstants.RES_ANALOG_OUT);
            int[] markerNumbers = getNumberResource(LogoConstants.RES_ANALOG_MARKER);

            fAvailableAnalogOutputs = new ArrayList();
            if (outputNumbers != null) {
                for (int i = 0; i < outputNumbers.length; i++) {
                    AnalogOutputBlock outputBlock = new AnalogOutputBlock(this);
                    outputBlock.setNumber(i + 1);
                    fAvailableAnalogOutputs.add(getOutputBlock(outputBlock));
                }
            }
            if (markerNumbers != null) {
                for (int i = 0; i < markerNumbers.length; i++) {
                    AnalogMarkerBlock outputBlock = new AnalogMarkerBlock(this);
                    outputBlock.setNumber(i + 1);
                    fAvailableAnalogOutputs.add(getOutputBlock(outputBlock));
                }
            }
        }
        return fAvailableAnalogOutputs;
    }

    public OutputBlock getBinaryOutputBlock(String name) {
        // Returns the first output block whose number string equals name, or null. Because the
        // list is cached, repeated calls return the same object until the cache is cleared.
        Iterator outputBlocks = getAvailableBinaryOutputBlocks().iterator();
        OutputBlock outputBlock = null;
        while (outputBlocks.hasNext()) {
            outputBlock = (OutputBlock) outputBlocks.next();
            if (outputBlock.getNumberString().equals(name)) {
                return outputBlock;
            }
        }
        return null;
    }

    public OutputBlock getAnalogOutputBlock(String name) {
        // Looks up name in the cached analog output list the same way, returning null when nothing
        // matches.
        Iterator outputBlocks = getAvailableAnalogOutputBlocks().iterator();
        OutputBlock outputBlock = null;
        while (outputBlocks.hasNext()) {
            outputBlock = (OutputBlock) outputBlocks.next();
            if (outputBlock.getNumberString().equals(name)) {
                return outputBlock;
            }
        }
        return null;
    }

    @Override
    public Vector[] getAvailableBlocks() {
        return getProgrammingLanguage().getAvailableBlocks(getHardware());
    }

    public List getAvailableConstantBlocks() {
        if (fAvailableConstants == null) {
            // The two constant blocks are created once and kept across hardware changes. Every
            // call therefore returns the same instances, and list operations such as removeAll
            // find them again.
            fAvailableConstants = new ArrayList(2);
            fAvailableConstants.add(new HighBlock(this));
            fAvailableConstants.add(new LowBlock(this));
        }
        return fAvailableConstants;
    }

    @Override
    public Block[] getCopyOfBlocks() {
        // These are the blocks of the compiled FUP diagram, not the contacts and coils held here.
        return getFup().getCopyOfBlocks();
    }


    /**
     * Returns a contact source block with a given number.
     * May also return a block which is already connected.
     *
     * @param blockName
     * @return contactSourceBlock
     */
    public Block getContactSourceBlock(String blockName) {
        // A fresh, unlinked NotBlock acts as a probe. Its first in connector sets the signal-type
        // filter, and since nothing is linked to it, the downstream removal finds nothing beyond
        // the probe itself. Binary sources are searched before analog ones, so a binary block wins
        // when both share a number string.
        List inputBlocks = new ArrayList(getAvailableBinaryContactSourceBlocks(new NotBlock()));
        inputBlocks.addAll(getAvailableAnalogContactSourceBlocks(null));
        Block block = null;
        Iterator e = inputBlocks.iterator();
        while (e.hasNext()) {
            block = (Block) e.next();
            if (block.getNumberString().equals(blockName)) {
                return block;
            }
        }
        return null;
    }

    public int getFreeInternMarkerNumber(int preferredNumber) {
        // Collects the numbers of intern markers referenced by coils in the diagram, duplicates
        // allowed, then counts up from preferredNumber to the first unused value. Example: used
        // {1, 2, 4} and preferred 1 give 3; preferred 5 is returned unchanged.
        Enumeration blocks = fBlockVector.elements();
        List usedNumbers = new ArrayList();
        Block block = null;
        while (blocks.hasMoreElements()) {
            block = (Block) blocks.nextElement();
            if (block instanceof CoilBlock) {
                CoilBlock coilBlock = (CoilBlock) block;
                if (coilBlock.getReferencedOutputBlock() instanceof InternMarkerBlock) {
                    usedNumbers.add(new Integer(coilBlock.getReferencedOutputBlock().getNumber()));
                }
            }
        }
        if (Global.debug) {
            System.out.println("used intern markers: " + usedNumbers);
        }
        while (usedNumbers.contains(new Integer(preferredNumber))) {
            preferredNumber++;
        }
        return preferredNumber;
    }

    public Vector getIMOutputBlocks() {
        // Returns the coils themselves, not the intern marker blocks they reference.
        Vector IMOutputs = new Vector();
        Block block = null;
        Enumeration blocks = fBlockVector.elements();
        while (blocks.hasMoreElements()) {
            block = (Block) blocks.nextElement();
            if (block instanceof CoilBlock) {
                CoilBlock coilBlock = (CoilBlock) block;
                if (coilBlock.getReferencedOutputBlock() instanceof InternMarkerBlock) {
                    IMOutputs.add(coilBlock);
                }
            }
        }
        return IMOutputs;
    }

    @Override
    public int[] getFreeNumbers(int type) {
        // Needs a successful compile, because getFup yields null when compilation fails.
        return getFup().getFreeNumbers(type);
    }

    public OutputBlock getFreeOutputBlock() {
        // Takes the first element of the fixed order: outputs, ASI outputs, markers, virtual
        // outputs, intern marker. With a null coil the list ends with an intern marker, so that
        // marker is the fallback when no numbered output is free.
        List availableBinaryOutputBlocks = getFreeBinaryOutputBlocks(null);
        if (availableBinaryOutputBlocks.size() == 0) {
            return null;
        }
        return (OutputBlock) availableBinaryOutputBlocks.get(0);
    }

    public OutputBlock getFreeOutputBlock(OutputBlock preferredBlock) {
        // An intern marker preference keeps the same object and only renumbers it to the next free
        // intern marker number.
        if (preferredBlock instanceof InternMarkerBlock) {
            return getFreeInternMarkerBlock((InternMarkerBlock) preferredBlock);
        }
        List freeBinaryOutputBlocks = getFreeBinaryOutputBlocks(null);
        OutputBlock block = null;
        // The default is the first free block. The loop replaces it with the free block whose
        // number string matches the preferred one, or with the first list entry when the
        // preference is null. Example: prefer Q3 while Q3 is free, and that fresh Q3 block is
        // returned; prefer Q3 while it is taken, and the first free block is returned.
        block = getFreeOutputBlock();
        Iterator outputBlocks = freeBinaryOutputBlocks.iterator();
        while (outputBlocks.hasNext()) {
            OutputBlock outputBlock = (OutputBlock) outputBlocks.next();
            if (preferredBlock == null || outputBlock.getNumberString().equals(preferredBlock.getNumberString())) {
                block = outputBlock;
                break;
            }
        }
        freeBinaryOutputBlocks.remove(block);
        return block;
    }

    public OutputBlock getFreeAnalogOutputBlock(OutputBlock preferredBlock) {
        List freeAnalogOutputBlocks = getFreeAnalogOutputBlocks(null);
        OutputBlock block = null;
        Iterator outputBlocks = freeAnalogOutputBlocks.iterator();
        while (outputBlocks.hasNext()) {
            OutputBlock outputBlock = (OutputBlock) outputBlocks.next();
            if (preferredBlock == null || outputBlock.getNumberString().equals(preferredBlock.getNumberString())) {
                block = outputBlock;
                break;
            }
        }
        // If no number string matches, the first free analog block is used. An empty list yields
        // null.
        if (block == null && freeAnalogOutputBlocks.size() > 0) {
            block = (OutputBlock) freeAnalogOutputBlocks.get(0);
        }
        freeAnalogOutputBlocks.remove(block);
        return block;
    }


    public InternMarkerBlock getFreeInternMarkerBlock(InternMarkerBlock preferredInternMarkerBlock) {
        // Mutates and returns the given block rather than a copy. A null argument is replaced by a
        // new marker, which is then numbered from its default number upward.
        if (preferredInternMarkerBlock == null) {
            preferredInternMarkerBlock = new InternMarkerBlock();
        }
        preferredInternMarkerBlock.setNumber(getFreeInternMarkerNumber(preferredInternMarkerBlock.getNumber()));
        return preferredInternMarkerBlock;
    }

    @Override
    public int[] getFreeResources() {
        return getFup().getFreeResources();
    }


    /**
     * Method for transforming wiringdiagram kop to fup.
     *
     * @return wiringdiagram, in programming language fup, or null if compiling failed
     */
    @Override
    public WiringDiagram getFup() {
        // A CompilerException is only printed, so callers receive null. Most delegating methods
        // here dereference the result directly.
        WiringDiagram wiringDiagram = null;
        try {
            wiringDiagram = getFupCompiler().getFup();
        } catch (CompilerException ce) {
            System.out.println(ce.getMessage());
        }
        return wiringDiagram;
    }

    public WiringDiagram getFup(Hardware hw) {
        // Only the compiler's hardware-dependent optimization flag follows hw during this compile;
        // it is put back afterwards. The diagram's own hardware is not changed.
        boolean oldOptimization = getFupCompiler().isUseHardwareDependendOptimization();
        setCompilerOptions(hw);
        WiringDiagram result = getFup();
        getFupCompiler().setUseHardwareDependendOptimization(oldOptimization);
        return result;
    }

    public CompilerKopToFup getFupCompiler() {
        // Created on first use with this diagram as its source. setFupCompiler can replace it from
        // within the package.
        if (fFupCompiler == null) {
            fFupCompiler = new CompilerKopToFup(this);
        }
        return fFupCompiler;
    }

    private void setCompilerOptions(Hardware hw) {
        //	use optimization if the hardware supports negatable inputs
        getFupCompiler().setUseHardwareDependendOptimization(hw.supports("negatableInputs"));
    }

    @Override
    public HardwareChangedEvent hardwareChanged(Hardware hw) {
        // The superclass handles the change first, then compiler options are brought in line with
        // the new hardware.
        HardwareChangedEvent result = super.hardwareChanged(hw);
        setCompilerOptions(hw);
        return result;
    }

    @Override
    protected boolean isBlockAvailable(Block block, Hardware hardware, ArrayList errorList) {
        // The programming language check runs first, and a failure records an unknown-block error.
        // Ladder diagram blocks must resolve to a contact source by number string. Because that
        // lookup uses this diagram's current hardware caches, the hardware argument does not
        // affect it. Coils are accepted without further checks. All other blocks decide for
        // themselves with a null error list.
        if (!getProgrammingLanguage().isBlockAvailable(block, hardware)) {
            errorList.add(new ErrorInfo(block, "error.convert.block.unknownBlock", hardware));
            return false;
        }

        if (block instanceof LadderDiagramBlock
                || block instanceof CoilBlock) {// ladder diagram blocks and coil blocks are checked separately

            if (block instanceof LadderDiagramBlock) {
                Block value = getContactSourceBlock(block.getNumberString());
                if (value == null) {
                    errorList.add(new ErrorInfo(block, "error.notAvailable", hardware));
                    return false;
                }
            }
            return true;
        } else {
            return block.isAvailable(hardware, null);
        }
    }

    private Block getInputBlock(Block searchedBlock) {
        // Searches the diagram for a block with the same number string. A right terminal match is
        // returned as is. Any other match is cast to ContactBlock and its source is returned, so
        // non-terminal matches must be contacts. With no match, the fresh searchedBlock is
        // returned. Example: if a contact already references input 1, the cache holds that
        // contact's source block, not a new one.
        Enumeration e = getBlocks().elements();
        Block block = null;
        while (e.hasMoreElements()) {
            block = (Block) e.nextElement();
            if (block.getNumberString().equals(searchedBlock.getNumberString())) {
                if (isRightTerminal(block)) {
                    return block;
                } else {
                    return ((ContactBlock) block).getReferencedOutConnector().getOwner();
                }
            }
        }
        return searchedBlock;
    }

    @Override
    public Vector getInputBlocks() {
        // Returns the distinct sources of contacts that are InputBlock instances. Analog and ASI
        // input blocks count too, because they are assigned to InputBlock variables elsewhere in
        // this class.
        Vector inputBlocks = new Vector();
        Enumeration blockEnum = getBlocks().elements();
        Block block = null;
        while (blockEnum.hasMoreElements()) {
            block = (Block) blockEnum.nextElement();
            if (block instanceof ContactBlock
                    && ((ContactBlock) block).getReferencedOutConnector().getOwner() instanceof InputBlock
                    && !inputBlocks.contains(((ContactBlock) block).getReferencedOutConnector().getOwner())) {
                inputBlocks.add(((ContactBlock) block).getReferencedOutConnector().getOwner());
            }
        }
        return inputBlocks;
    }

    @Override
    public Block[] getMaxStackDepthBlocks() {
        // Keeps only the first and last entries of the FUP result. Example: five blocks give [b0,
        // b4], while arrays of length 0 or 1 are returned unchanged.
        Block[] arr = getFup().getMaxStackDepthBlocks();
        if (arr.length < 2) return arr;
        Block[] result = new Block[2];
        result[0] = arr[0];
        result[1] = arr[arr.length - 1];
        return result;
    }

    /**
     * Returns the right terminals reachable to the right of the block. Coils that end a branch are
     * left out.
     */
    public List getNotAllowedContactBlocks(Block block) {
        List notAllowedBlocks = new ArrayList();
        // includeOutput is false, so coils that do not reference intern markers stay out of the
        // search and never appear here. The start block itself is listed if it is a right
        // terminal.
        Iterator rightBlocks = (getRightBlocksUntilOutput(block, false)).iterator();
        while (rightBlocks.hasNext()) {
            block = (Block) rightBlocks.next();
            if (isRightTerminal(block)) {
                notAllowedBlocks.add(block);
            }
        }
        return notAllowedBlocks;
    }

    private Block getOutputBlock(Block searchedBlock) {
        // Output candidates therefore stay freshly built objects, unlike input candidates, which
        // getInputBlock swaps for blocks already in the diagram.
        return searchedBlock;
    }

    protected Vector getOutputBlocks(boolean virtualOutputsIncluded) {
        // Every superclass output block is cast to CoilBlock, so that list must contain only
        // coils.
        Enumeration outputBlocks = super.getOutputBlocks().elements();
        Vector outputBlocksWithoutInternalMarker = new Vector();
        CoilBlock block = null;
        while (outputBlocks.hasMoreElements()) {
            block = (CoilBlock) outputBlocks.nextElement();
            //	intern markers are always left out, virtual outputs only if not requested
            if (!(block.getReferencedOutputBlock() instanceof InternMarkerBlock)
                    && (virtualOutputsIncluded || !(block.getReferencedOutputBlock() instanceof VirtualOutputBlock))) {
                outputBlocksWithoutInternalMarker.addElement(block);
            }
        }
        return outputBlocksWithoutInternalMarker;
    }

    @Override
    public Vector getOutputBlocks() {
    	// coil blocks referencing virtual outputs are not included
        return getOutputBlocks(false);
    }

    @Override
    public String getResourceInfo() {
        return getFup().getResourceInfo();
    }


    // coil blocks referencing intern markers are followed, other coil blocks end the search

    public List getRightBlocksUntilOutput(Block startBlock, boolean includeOutput) {
        // The start block is included unless it is a non-intern coil and includeOutput is false.
        List rightBlocks = new ArrayList();
        getRightBlocksUntilOutputRecursive(startBlock, rightBlocks, includeOutput);
        return rightBlocks;
    }

    private List getRightBlocksUntilOutputRecursive(Block startBlock, List rightBlocks, boolean includeOutput) {
        // A coil that does not reference an intern marker ends its branch: it is recorded only
        // when includeOutput is set, and its successors are not followed. Intern marker coils are
        // followed like any other block.
        if (startBlock instanceof CoilBlock && !(((CoilBlock) startBlock).getReferencedOutputBlock() instanceof InternMarkerBlock)) {
            if (includeOutput) {
                rightBlocks.add(startBlock);
            }
        } else {
            rightBlocks.add(startBlock);

            for (int i = 0; i < startBlock.getOutConnectorCount(); i++) {
                OutBlockConnector outConnector = startBlock.getOutConnector(i);
                // Connectors parallel to this output are followed too, so blocks reached through a
                // parallel branch count as downstream of the start block.
                List parallelOutConnectors = outConnector.findParallelOutBlockConnectors();
                parallelOutConnectors.add(outConnector);
                Iterator iter = parallelOutConnectors.iterator();
                while (iter.hasNext()) {
                    OutBlockConnector currentOutConnector = (OutBlockConnector) iter.next();
                    InBlockConnectorEnumeration inConnectors = currentOutConnector.getLinkedConnectors();
                    Block nextBlock = null;
                    while (inConnectors.hasMoreElements()) {
                        nextBlock = inConnectors.nextElement().getOwner();
                        System.out.println(nextBlock.getNumberString());
                        // The membership test stops cycles from recursing forever. Example: C1 to
                        // intern coil M to C2 to coil Q, searched with includeOutput false, gives
                        // [C1, M, C2]; with true, Q is appended.
                        if (!rightBlocks.contains(nextBlock)) {
                            getRightBlocksUntilOutputRecursive(nextBlock, rightBlocks, includeOutput);
                        }
                    }
                }
            }
        }
        return rightBlocks;
    }

    @Override
    public Hardware[] getSuitableHardware(ArrayList errorList) {
        // An empty diagram fits every known hardware. Otherwise each hardware is tested against a
        // compile made for it, and errorList collects reasons from all of them. If none fits, the
        // result is null rather than an empty array.
        Vector blockVector = getBlocks();
        Hardware[] knownHardware = HardwareFactory.getInstance().getAvailableHardware();
        Hardware[] result = null;
        if (blockVector.size() > 0) {
            Hardware[] suitableHardware = new Hardware[knownHardware.length];
            int j = 0;
            for (int i = 0; i < knownHardware.length; i++) {
                if (getFup(knownHardware[i]).isSuitable(knownHardware[i], errorList)) {
                    suitableHardware[j++] = knownHardware[i];
                }
            }
            if (j > 0) {
                result = new Hardware[j];
                System.arraycopy(suitableHardware, 0, result, 0, j);
            }
        } else {
            result = knownHardware;
        }
        return result;
    }

    public List getUsedContactBlocks() {
        // Only ContactBlock instances are collected; setHardware re-points their sources.
        List contactBlocks = new ArrayList();
        Enumeration blocks = getBlocks().elements();
        Block block = null;
        while (blocks.hasMoreElements()) {
            block = (Block) blocks.nextElement();
            if (block instanceof ContactBlock) {
                contactBlocks.add(block);
            }
        }
        return contactBlocks;
    }

    @Override
    public int[] getUsedResources() {
        return getFup().getUsedResources();
    }

    @Override
    public String getUsedResourceString() {
        return getFup().getUsedResourceString();
    }

    protected List getUsedRightTerminals(BlockConnector blockConnector) {
        // Lists placed right terminals. SOutputBlock is given signal type 0 instead of reading an
        // out connector. A null connector accepts every terminal; otherwise a terminal must match
        // the connector's signal type. Example: a connector of type 0 accepts SOutputBlocks and
        // terminals whose first output has type 0.
        List specialBlocks = new ArrayList();
        Enumeration blocks = getBlocks().elements();
        Block block = null;
        while (blocks.hasMoreElements()) {
            block = (Block) blocks.nextElement();
            if (isRightTerminal(block)) {
                int blockSignalType;
                if (block instanceof SOutputBlock) {
                    blockSignalType = 0;
                } else {
                    blockSignalType = block.getOutConnector(0).getSignalType();
                }
                if (blockConnector == null
                        || (blockConnector.getSignalType() == blockSignalType)) {
                    specialBlocks.add(block);
                }
            }
        }
        return specialBlocks;
    }

    @Override
    public String insert(Block block) {
        String result = null;
        if (Global.debug) {
            System.out.println("WiringDiagramKOP: insert(" + block + ")");

        }
        // An intern marker coil is renumbered before insertion. Since the number scan reads
        // fBlockVector, a coil not yet inserted does not count its own number as used.
        if (block instanceof CoilBlock) {
            CoilBlock coilBlock = (CoilBlock) block;
            if (coilBlock.getReferencedOutputBlock() instanceof InternMarkerBlock) {
                coilBlock.getReferencedOutputBlock().setNumber(getFreeInternMarkerNumber(coilBlock.getReferencedOutputBlock().getNumber()));
            }
        }

        // Blocks already contained are not added again and give null. A NullPointerException
        // during addBlock is logged and also leaves the result null.
        if (!contains(block)) {
            block.setWiringDiagram(this);
            handleBlockNumberInsert(block, false);
            try {
                result = addBlock(block);
            } catch (NullPointerException e) {
                Log.error(e, "KOP insert " + block.toString() + " error.");
            }
        }
        return result;
    }

    @Override
    public void invalidateOutConnectors() {
        // Input blocks referenced by contacts have their output data invalidated too, in addition
        // to what the superclass invalidates.
        super.invalidateOutConnectors();
        Enumeration e = getInputBlocks().elements();
        Block block = null;
        OutBlockConnector[] outConnectors = null;
        while (e.hasMoreElements()) {
            block = (Block) e.nextElement();
            outConnectors = block.getOutConnectors();
            for (int j = 0; j < outConnectors.length; j++) {
                outConnectors[j].setDataInvalid();
            }
        }
    }

    @Override
    public boolean isCorrect() {
        // The diagram counts as correct when the compiled FUP block count stays within the
        // hardware maximum; no other rule is checked here.
        if (getFup().getUsedResources()[LogoConstants.RES_BLOCK_COUNT] > getHardware().getMaxResource(LogoConstants.RES_BLOCK_COUNT)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isRightTerminal(Block block) {
        return getProgrammingLanguage().isRightTerminal(block);
    }

    public String getBlockNumberPrefix(Block block) {
        return getProgrammingLanguage().getBlockNumberPrefix(block);
    }

    @Override
    public boolean isStackDepthOk() {
        return getFup().isStackDepthOk();
    }

    void setFupCompiler(CompilerKopToFup newFupCompiler) {
        fFupCompiler = newFupCompiler;
    }

    @Override
    public HardwareChangedEvent setHardware(Hardware newHardware) {
        // A null event means the superclass rejected or ignored the change, so the caches and
        // references are left untouched.
        HardwareChangedEvent hwChangedEvent = super.setHardware(newHardware);
        if (hwChangedEvent == null) return hwChangedEvent;
        else fHardware = newHardware;

        // Clearing these lists makes the lookups below rebuild them for the new hardware. The
        // constants list is kept.
        fAvailableBinaryInputs = null;
        fAvailableAnalogInputs = null;
        fAvailableBinaryOutputs = null;
        fAvailableAnalogOutputs = null;
        Iterator contactBlocks = getUsedContactBlocks().iterator();
        Block referencedBlock = null;
        Block newReferencedBlock = null;
        ContactBlock contactBlock = null;
        Hashtable substitutionDict = hwChangedEvent.getSubstitutedBlocksDictionary();
        // When the event carries substitutions, this flag starts as true, so this method prints
        // the heading only when that dictionary is empty.
        boolean headlinePrinted = substitutionDict.size() > 0;
        while (contactBlocks.hasNext()) {
            contactBlock = (ContactBlock) contactBlocks.next();
            referencedBlock = contactBlock.getReferencedOutConnector().getOwner();
            // The new hardware must return a substitute for every referenced source. Because
            // getInputBlock reuses sources already referenced by contacts, an unchanged source
            // matches its old object and the contact is left alone.
            newReferencedBlock = getContactSourceBlock(newHardware.getSubstitutionBlock(referencedBlock).getNumberString());
            if (newReferencedBlock != referencedBlock) {
                if (newReferencedBlock != null) { // substitution block is a contact source of this diagram
                    contactBlock.connectToValueSource(newReferencedBlock.getOutConnector(0));
                    if (!headlinePrinted) {
                        Log.println("msg.blockSubstitute", "Blocks substituted");
                        headlinePrinted = true;
                    }
                    Log.print(referencedBlock.getLocalizedName(true));
                    Log.print("\t-->\t");
                    Log.println(newReferencedBlock.getLocalizedName(true));
                } else if (substitutionDict.size() > 0) { // otherwise use the substitution dictionary
                    newReferencedBlock = (Block) substitutionDict.get(referencedBlock);
                    if (newReferencedBlock != null) {
                        contactBlock.connectToValueSource(newReferencedBlock.getOutConnector(0));
                    }
                }
            }
        }
        Enumeration blocks = getBlocks().elements();
        Block block = null;
        while (blocks.hasMoreElements()) {
            block = (Block) blocks.nextElement();
            if (block instanceof CoilBlock) {
                referencedBlock = ((CoilBlock) block).getReferencedOutputBlock();
                // Coil targets are looked up among all outputs of the new hardware, not only free
                // ones. Those lists were just rebuilt from new objects, so the identity test below
                // succeeds for every coil that does not reference an intern marker. The log entry
                // is written only when the number string actually differs.
                String blockName = newHardware.getSubstitutionBlock(referencedBlock).getNumberString();
                if (block instanceof AnalogCoilBlock) {
                    newReferencedBlock = getAnalogOutputBlock(blockName);
                } else {
                    newReferencedBlock = getBinaryOutputBlock(blockName);
                }
                if (!(referencedBlock instanceof InternMarkerBlock) && newReferencedBlock != referencedBlock) {
                    ((CoilBlock) block).setReferencedOutputBlock((OutputBlock) newReferencedBlock);
                    if (!referencedBlock.getNumberString().equals(newReferencedBlock.getNumberString())) {
                        if (!headlinePrinted) {
                            Log.println("msg.blockSubstitute", "Blocks substituted");
                            headlinePrinted = true;
                        }
                        Log.print(referencedBlock.getLocalizedName(true));
                        Log.print("\t-->\t");
                        Log.println(newReferencedBlock.getLocalizedName(true));
                    }
                }
            }
        }
        return hwChangedEvent;
    }

    @Override
    public String toString() {
        // Depends on fHardware being set, which the constructors ensure through setHardware.
        return "WiringDiagram KOP for:" + fHardware.getName();
    }

    @Override
    public ProgrammingLanguage getProgrammingLanguage() {
        // The KOP language singleton is fetched on first use and reused afterwards.
        if (fProgrammingLanguage == null) {
            fProgrammingLanguage = KopProgrammingLanguage.getInstance();
        }
        return fProgrammingLanguage;
    }

    public void registerContactsAsBlockNameChangedListener() {
        // Each contact is registered as a name-change listener on the block that owns its
        // referenced connector. Contacts without a referenced connector are skipped.
        Enumeration blocks = fBlockVector.elements();
        Block block = null;
        while (blocks.hasMoreElements()) {
            block = (Block) blocks.nextElement();
            if (block instanceof ContactBlock && ((ContactBlock) block).getReferencedOutConnector() != null) {
                ((ContactBlock) block).getReferencedOutConnector().getOwner().addBlockNameChangedListener((ContactBlock) block);
            }
        }
    }

    @Override
    public Vector getOpenBlocks() {
        // The walk starts from output coils, virtual ones included. Intern marker coils are not
        // starting points, so they count as reached only when a real output depends on them.
        // Unreached blocks are reported as open, except the left power rail. Example: a contact
        // feeding only an intern coil that nothing reads is reported open, and so is that coil.
        List visitedBlocks = new ArrayList(getBlocks().size());
        List outputBlocks = getOutputBlocks(true);
        Iterator i = outputBlocks.iterator();
        while (i.hasNext()) {
            Block outputBlock = (Block) i.next();
            visitPredecessors(outputBlock, visitedBlocks);
        }

        Vector openBlocks = new Vector(getBlocks());
        openBlocks.removeAll(visitedBlocks);
        openBlocks.remove(getLeftPowerRailBlock());
        return openBlocks;
    }

    private void visitPredecessors(Block block, List visitedBlocks) {
        // The visited check comes first, so cycles and shared predecessors are walked only once.
        if (visitedBlocks.contains(block)) {
            return;
        }
        visitedBlocks.add(block);
        //	alle blocks rekursiv durchsuchen
        Iterator inConnectors = block.getAllInConnectors().iterator();
        while (inConnectors.hasNext()) {
            InBlockConnector inConnector = (InBlockConnector) inConnectors.next();
            Block linkedBlock = inConnector.getLinkedBlock();
            if (linkedBlock != null) {
                visitPredecessors(linkedBlock, visitedBlocks);
            }
        }
    }

    @Override
    public Block getBlockByNumberExt(int numberType, int blockNumber) {
        // Each block is first resolved to what it stands for: a coil to its output block, a
        // contact to its source, anything else to itself. The resolved block is returned, not the
        // coil or contact. The first match wins.
        Enumeration blockEnum = getBlocks().elements();
        Block block = null;
        Block refBlock = null;
        while (blockEnum.hasMoreElements()) {
            block = (Block) blockEnum.nextElement();
            if (block instanceof CoilBlock) {
                refBlock = ((CoilBlock) block).getReferencedOutputBlock();
            } else if (block instanceof ContactBlock) {
                refBlock = ((ContactBlock) block).getReferencedOutConnector().getOwner();
            } else {
                refBlock = block;
            }
            if (refBlock.getNumberType() == numberType && refBlock.getNumber() == blockNumber) {
                return refBlock;
            }
        }
        return null;
    }

    @Override
    public Block getBlock(int opcode, int blockNumber) {
        Block result = null;
        Block temp = null;
        Block block = null;
        Enumeration enumeration = fBlockVector.elements();
        while (enumeration.hasMoreElements()) {
            block = (Block) enumeration.nextElement();
            // Contacts are compared through their source's opcode, but the contact itself is
            // returned. Coils are compared by their own opcode.
            if (block instanceof ContactBlock) {
                temp = ((ContactBlock) block).getReferencedOutConnector().getOwner();
            } else {
                temp = block;
            }
            int curOpcode = 0;
            try {
                curOpcode = temp.getOpcode();
            } catch (RuntimeException e) {
                curOpcode = -1;
            }
            if (curOpcode == opcode) {
                if (temp.getNumber() == blockNumber) {
                    result = block;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected String addBlock(Block block) {
        // A deep copy of the coil's current output block is saved before super.addBlock, bound to
        // this diagram, so it can be restored afterwards.
        String oldBlockNrString = block.getNumberString();
        OutputBlock oldOutBlock = null;
        if (block instanceof CoilBlock) {
            if (((CoilBlock) block).getReferencedOutputBlock() != null) {
                oldOutBlock = (OutputBlock) ((CoilBlock) block).getReferencedOutputBlock().deepCopy();
                oldOutBlock.setWiringDiagram(this);
            }
        }
        String result = super.addBlock(block);
        // If the number string changed during insertion and no coil in the diagram still carries
        // the old one, the coil is given the saved copy of its old output block back.
        if (oldOutBlock != null && !block.getNumberString().equals(oldBlockNrString)) {
            // keep the old output block if no other coil uses the old number
            if (block instanceof CoilBlock && !anyMatchedBlock(oldBlockNrString)) {
                ((CoilBlock) block).setReferencedOutputBlock(oldOutBlock);
            }
        }
        return result;
    }

    private boolean anyMatchedBlock(String oldBlockNrString) {
        // Scans all diagram blocks, including the one just added, for a coil with the given number
        // string.
        Vector<Block> bloecke = getBlocks();
        for (Object b : bloecke) {
            if (b instanceof CoilBlock && ((Block) b).getNumberString().equals(oldBlockNrString)) {
                return true;
            }
        }
        return false;
    }
}

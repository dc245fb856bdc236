/*
 * Holds a program's blocks together with, per resource type, a number table whose entries are
 * RES_FREE, RES_RESERVED or RES_ALLOCATED for block numbers 1 to n (entry index = number - 1).
 * Blocks enter through the insert methods, which claim a number and then call addBlock; addBlock
 * attaches the block, sets its number prefix, marks the diagram modified and notifies
 * used-resources listeners. Changing the hardware resizes every number table to the new limits,
 * then notifies all blocks in two passes and then the HardwareChangedListeners. Suitability checks
 * and downloads insert deep copies of the blocks into a temporary diagram built for the target
 * hardware. The rest is analysis: reachability from right-terminal anchors, longest path as stack
 * depth, resource totals and block-by-block comparison.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.block.VirtualOutputBlock;
import DE.allevel.ad.logo.util.BlockEnumerator;
import DE.allevel.ad.logo.util.BlockEnumeratorFullPath;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.MessageLine;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.pdraw.standard.UsedResourcesChangedListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class WiringDiagram implements Serializable, Cloneable {

    static final long serialVersionUID = 3608697780697216579L;

    private int blockSerializedDataVersion = 1;
    /**
     * Keys and values of the result map filled by insert(Block[], HashMap): ERROR maps to
     * ERR_NO_RESOURCE after a failed, rolled-back insertion; SUBSTITUTE maps to a flat list of
     * (original, substitute) pairs; PROPERTY_CHANGED and PROPERTY_CHANGED_STRING map to parallel
     * lists of changed blocks and their change text; ERR_DESCRIPTION maps to the ErrorInfo entries
     * collected by the checks.
     */
    public static final String ERROR = "err";
    public static final String ERR_NO_RESOURCE = "noResource";
    public static final String SUBSTITUTE = "substitute";
    public static final String PROPERTY_CHANGED = "propChanged";
    public static final String PROPERTY_CHANGED_STRING = "propChangedString";
    public static final String ERR_DESCRIPTION = "errDescription";
    /**
     * Used as an index, not a count: getUsedResources writes the stack depth into slot 5, and
     * isStackDepthOk compares against the hardware maximum of resource type 5, so both refer to
     * the same slot.
     */
    private static final int DEFAULT_RESOURCETYPE_COUNT = 5;
    /**
     * States of one number-table entry. A new table is zero-filled, so every number starts as
     * RES_FREE. getFreeNumbers reports RES_RESERVED numbers as free, and searchFreeNumber hands
     * them out only after no RES_FREE entry is left.
     */
    protected static final int RES_FREE = 0;
    protected static final int RES_RESERVED = 1;
    protected static final int RES_ALLOCATED = 2;

    /**
     * The number resource arrays, one per resource type.
     */
    protected Vector fBlockResource = new Vector();
    /**
     * Blocks in insertion order. getBlocks returns this same Vector, so a caller that changes it
     * bypasses number bookkeeping and listener notification.
     */
    protected Vector fBlockVector = new Vector();
    /**
     * Transient, so it is null after deserialization; getProgrammingLanguage fills it on first
     * use.
     */
    protected transient ProgrammingLanguage fProgrammingLanguage;
    /**
     * Serialized with the diagram. Only hardwareChanged assigns it, and the number-table lengths
     * follow this hardware's resource limits.
     */
    protected Hardware fHardware;
    /**
     * Created lazily by getHardwareChangedListeners, so the null left by deserialization is
     * harmless.
     */
    protected transient Vector fHardwareChangedListeners;
    /**
     * Created lazily by getMessageManager; while it is null, verifyMessageLineParameterReferences
     * does nothing.
     */
    protected transient MessageManager fMessageManager;
    // to handle UsedResources

    protected transient Vector usedResourcesListeners = new Vector();
    /**
     * A HashSet, so registering the same listener twice keeps one entry; created lazily by
     * getBlockSubstituteListeners.
     */
    protected transient HashSet fBlockSubstituteListener;
    /**
     * Transient, so a deserialized diagram starts unmodified; the constructors end up setting it
     * to true through setHardware.
     */
    private transient boolean modified = false;

    /**
     * Used to store the password for the LOGO!, if one is set.
     */
    protected String fPassword = null;
    /**
     * Created on demand by getDrawingProperties; setDrawingProperties may share one instance
     * between diagrams, as download does.
     */
    protected DrawingProperties fDrawingProperties;

    /**
     * Cached Class of the Unknown hardware, loaded by isSuitable the first time a check gets past
     * the same-class test.
     */
    static Class unknownHardwareClass;

    /**
     * Uses the factory's default hardware.
     */
    public WiringDiagram() {
        this(HardwareFactory.getInstance().createInstance());
    }

    /**
     * A null hardware is replaced by the factory default. Because fHardware is still null,
     * setHardware always reaches hardwareChanged, which skips the table resize, notifies listeners
     * and leaves the new diagram marked modified.
     */
    public WiringDiagram(Hardware hardware) {
        if (hardware == null) {
            hardware = HardwareFactory.getInstance().createInstance();
        }
        setHardware(hardware);
    }

    /**
     * Does not touch the number tables; callers claim the block's number first. The string from
     * preInsert (null when nothing changed) is passed back, and insert(Block[], HashMap) treats a
     * non-null value as a property change. The prefix is looked up only after the block is
     * attached to this diagram.
     */
    protected String addBlock(Block block) {
        String result = block.preInsert(this);

        fBlockVector.addElement(block);
        block.setWiringDiagram(this);
        block.setNumberPrefix(getProgrammingLanguage().getBlockNumberPrefix(block));
        setModified(true);
        usedResourcesChanged();
        return result;
    }

    /**
     * Synchronized like the fire method's snapshot, so registering cannot overlap with a copy
     * being taken.
     */
    public synchronized void addBlockSubstituteListener(BlockSubstituteListener l) {
        getBlockSubstituteListeners().add(l);
    }

    /**
     * Duplicates are ignored through the contains check, so each listener is notified once per
     * change.
     */
    public synchronized void addHardwareChangedListener(HardwareChangedListener l) {
        if (!getHardwareChangedListeners().contains(l)) {
            getHardwareChangedListeners().addElement(l);
        }
    }

    /**
     * A listener that is already registered is not added again.
     */
    public void addUsedResourcesChangedListener(UsedResourcesChangedListener urcl) {
        if (usedResourcesListeners.contains(urcl)) {
            return;
        }
        usedResourcesListeners.add(urcl);
    }

    /**
     * Returns true, if a connection between the connectors is possible
     * without any feedback, i.e. the owner of the inConnector is not reached
     * when enumerating from the owner of the outConnector. Connections with
     * output blocks are always possible.
     * 
     * @param outConnector
     *        a BlockConnector, which is on the output
     * @param inConnector
     *        a BlockConnector, which is on the input
     */
    public boolean canConnectWithoutRecursion(OutBlockConnector outConnector, InBlockConnector inConnector) {
        // Starts true, so a connection that involves an output block, or an enumeration that never
        // reaches the input's owner, is accepted.
        boolean retValue = true;

        Block inputBlock = inConnector.getOwner();
        Block outputBlock = outConnector.getOwner();

        // Output blocks on either side skip the search entirely, because no connection through
        // them can close a loop.
        if (!((outputBlock instanceof OutputBlock) || (inputBlock instanceof OutputBlock))) {
            // Walks the blocks enumerated from the out connector's owner. If the in connector's
            // owner appears among them, the new link would feed a block's result back into itself.
            BlockEnumerator enumerator = new BlockEnumerator(outputBlock, false);

            // Stops at the first match instead of exhausting the enumeration.
            while (retValue && enumerator.hasMoreElements()) {
                if (inputBlock == enumerator.nextBlock()) {
                    retValue = false;
                }
            }
        }
        return retValue;
    }

    /**
     * A numberType of -1 means the block has no number table, and nothing changes. Numbers are
     * 1-based: moving from 3 to 5 sets entry 2 to RES_FREE and entry 4 to RES_ALLOCATED. A target
     * that is only RES_RESERVED is taken over, and a target that is already allocated (including
     * oldNumber itself) throws before anything changes.
     */
    void changeNumber(int numberType, int oldNumber, int newNumber) throws IllegalArgumentException {
        if (numberType != -1) {
            int[] resourceArr = getNumberResource(numberType);

            if (resourceArr[newNumber - 1] == RES_ALLOCATED) {
                throw new IllegalArgumentException("New blocknumber is already allocated.");
            } else {
                resourceArr[oldNumber - 1] = RES_FREE;
                resourceArr[newNumber - 1] = RES_ALLOCATED;
            }
        }
    }

    /**
     * The hardware supplies the compiler, so the output depends on the diagram's current hardware.
     */
    public void compile() {
        Hardware hw = getHardware();
        hw.getCompilerToHardware().compile(this, hw);
    }

    /**
     * Compares by identity, not equals. The loop returns false once the enumeration runs out and
     * true as soon as an element is the same object.
     */
    public boolean contains(Block block) {
        Enumeration blocks = getBlocks().elements();

        do {
            if (!blocks.hasMoreElements()) {
                return false;
            }
        } while (blocks.nextElement() != block);

        return true;
    }

    /**
     * Returns connected deep copies of all blocks of this wiring diagram.
     * 
     * @return Block[]
     */
    public Block[] getCopyOfBlocks() {
        // Works in passes: deep copies in the original order, then links rebuilt between the
        // copies, then message-line references redirected, then listeners stripped from every
        // copy. The copies are not attached to any diagram by this method.
        Vector orgBlocks = getBlocks();
        int nrOfBlocks = orgBlocks.size();
        Block[] newBlocks = new Block[nrOfBlocks];

        // 1.: Create new versions of Blocks with the correct
        // connector number

        for (int i = 0; i < nrOfBlocks; i++) {
            // newBlocks[i] is the copy of the i-th original, so the two arrays can be indexed
            // together.
            newBlocks[i] = ((Block) orgBlocks.elementAt(i)).deepCopy();
        }

        // 2.: Connecting blocks

        ArrayList blockNames = new ArrayList(nrOfBlocks);

        // blockNames has the same indexes as newBlocks. indexOf returns the first match, so the
        // copy lookups depend on number strings being distinct within the diagram.
        for (int i = 0; i < nrOfBlocks; i++) {
            blockNames.add(i, ((Block) orgBlocks.elementAt(i)).getNumberString());
        }

        for (int blockIdx = 0; blockIdx < nrOfBlocks; blockIdx++) {
            Block orgBlock = (Block) orgBlocks.elementAt(blockIdx);

            // Connect all inputs
            int size = orgBlock.getInConnectorCount();

            // Each incoming link of the original is recreated on the copy: the copy of the
            // upstream block is found by number string, and its out connector at the same position
            // as the original one is used.
            for (int i = 0; i < size; i++) {
                OutBlockConnectorEnumeration linkedConnectors = orgBlock.getInConnector(i)
                        .getLinkedConnectors();

                while (linkedConnectors.hasMoreElements()) {
                    OutBlockConnector orgPrevConnector = (OutBlockConnector) linkedConnectors
                            .nextElement();
                    String orgName = orgPrevConnector.getOwner().getNumberString();
                    Block block = newBlocks[blockNames.indexOf(orgName)];
                    OutBlockConnector newPrevConnector = block.getOutConnector(orgPrevConnector
                            .getOwner().getOutConnectorPosition(orgPrevConnector));

                    // connect!!!
                    newBlocks[blockIdx].getInConnector(i).connect(newPrevConnector);
                }
            }

            // Now all outputs
            size = orgBlock.getOutConnectorCount();

            // The same is done from the output side for every downstream link.
            for (int i = 0; i < size; i++) {
                InBlockConnectorEnumeration linkedConnectors = orgBlock.getOutConnector(i)
                        .getLinkedConnectors();

                while (linkedConnectors.hasMoreElements()) {
                    InBlockConnector orgConnector = (InBlockConnector) linkedConnectors
                            .nextElement();
                    String orgName = orgConnector.getOwner().getNumberString();
                    Block block = newBlocks[blockNames.indexOf(orgName)];

                    // If the copy has no in connector at the original's position, the resulting
                    // NullPointerException is caught, a message is printed and only that link is
                    // skipped.
                    try {
                        InBlockConnector newConnector = block.getInConnector(orgConnector
                                .getOwner().getInConnectorPosition(orgConnector));

                        newBlocks[blockIdx].getOutConnector(i).connect(newConnector);
                    } catch (NullPointerException e) {
                        System.err.println("wd.getCopyOfBlocks(): Connector" + orgName + "/"
                                + orgConnector.getName() + "not found");
                    }
                }
            }

            new HardwareChangedEvent(this, orgBlock.getHardware(), newBlocks[0].getHardware());

            // at the end now : establish all the Messageline-Links

            if (orgBlock instanceof MessageBlock) {

                // The reference to a Block now leads to a copy,
                // we have to change the references for all the messagelines
                // that reference blocks in the group

                MessageParameter messageParameter = null;
                BlockParameter blockParameter = null;
                // The copied message parameter still points at parameters of the original blocks.
                // Each line's reference is replaced by the parameter of the copy that has the same
                // number string.
                Block newBlock = newBlocks[blockNames.indexOf(orgBlock.getNumberString())];
                messageParameter = (MessageParameter) newBlock.getParameter();

                MessageLine[] messageLines = messageParameter.getMessage();

                for (int j = 0; j < messageLines.length; j++) {
                    blockParameter = messageLines[j].getBlockParameter();

                    if (blockParameter != null) {
                        // now getting the correct Block to it
                        Block newReferencedBlock = newBlocks[blockNames.indexOf(blockParameter
                                .getBlock().getNumberString())];

                        // We also have to change the reference!
                        messageLines[j].setBlockParameter(newReferencedBlock.getParameter());
                    }
                }
            }

        }

        // Listeners are removed from every copy, so events from the copies do not reach listeners
        // that were registered on the originals.
        for (int n = 0; n < newBlocks.length; n++) {
            newBlocks[n].removeAllListener();
        }

        return newBlocks;
    }

    /**
     * Looks up a block type by opcode among the hardware's available blocks, creates a fresh
     * instance, adds it and gives it blockNumber. Throws IllegalArgumentException when no type
     * matches.
     */
    public Block createBlock(int opcode, int blockNumber) throws IllegalArgumentException {

        Block result = null;
        Block blockTypeClass = null;
        Vector[] allBlocks = getAvailableBlocks();
        boolean found = false;

        // The outer loop ends after the group that contains the match, so the earliest matching
        // group wins.
        for (int i = 0; i < allBlocks.length && !found; i++) {
            Enumeration enumeration = allBlocks[i].elements();
            // The first element of each group is never compared against the opcode; only the
            // elements after it are candidates.
            blockTypeClass = (Block) enumeration.nextElement();

            while (enumeration.hasMoreElements()) {
                result = (Block) enumeration.nextElement();

                // The opcode is asked for with the hardware and block number, so the same type can
                // match differently on other hardware or at other numbers.
                if (result.getOpcode(getHardware(), blockNumber) == opcode) {
                    found = true;
                    break;
                }
            }
        }

        if (found) {
            try {
                Block block = blockTypeClass;
                // A new instance is built from the matching template's class name; the template
                // itself is not inserted.
                result = Block.createInstanceForName(result.getClassName(), this);
                addBlock(result);
            } catch (IOException e) {
                // An IOException from instance creation becomes an unchecked RuntimeException.
                throw new RuntimeException("Creating class from opcode failed");
            }

            // The number is set after addBlock, so the block is already part of this diagram when
            // it is renumbered.
            result.changeNumber(blockNumber);

            return result;
        } else {
            // The message ends in number and hex opcode; number 4 and opcode 31 give "4/0x1f".
            String s = Language.getString("error.model.WiringDia",
                    "ERROR: No class found for Blocknumber/Opcode:") + blockNumber + "/0x"
                    + Integer.toHexString(opcode);

            Log.println("log.err.noClassForOpcode", s);
            throw new IllegalArgumentException(s);
        }
    }

    /**
     * Grows the Vector so the index exists, then stores a new zero-filled table, all RES_FREE,
     * sized to the hardware maximum. Any existing table for that type is replaced.
     */
    protected int[] createNumberResource(int resourceType) {
        if (fBlockResource.size() <= resourceType) {
            fBlockResource.setSize(resourceType + 1);
        }

        int[] resourceArr = new int[fHardware.getMaxResource(resourceType)];
        fBlockResource.setElementAt(resourceArr, resourceType);

        return resourceArr;
    }

    /**
     * Same as the constructor with a null hardware, so the factory default is used.
     */
    public static WiringDiagram createWiringDiagram() {
        return createWiringDiagram(null);
    }

    public static WiringDiagram createWiringDiagram(Hardware hardware) {
        WiringDiagram wiringDiagram = null;
        wiringDiagram = new WiringDiagram(hardware);
        return wiringDiagram;
    }

    /**
     * Only a contained block is removed and has its number freed. A RES_RESERVED entry stays
     * reserved, and an out-of-range number such as 0 is ignored by catching the index exception.
     * postDelete runs after removal and notification. The two reference checks at the end run even
     * when the block was not contained.
     */
    public void deleteBlock(Block block) {
        if (fBlockVector.contains(block)) {
            fBlockVector.removeElement(block);
            block.setWiringDiagram(null);

            int[] resourceArr = getNumberResource(block);

            if (resourceArr != null) {
                int idx = block.getNumber() - 1;

                try {
                    if (resourceArr[idx] == RES_ALLOCATED) {
                        resourceArr[idx] = RES_FREE;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }

            setModified(true);
            usedResourcesChanged();

            // The Substitutionblocks for e.g. Multiplexer-Blocks must be
            // removed now
            block.postDelete(this);
        }

        // we need this, if the block, that was deleted has messages that had
        // references to other messages.
        verifyMessageLineParameterReferences();
        // Runs after the block is detached, so references found to the deleted block are reset
        // below.
        verifyParameterReferences(block);
    }

    /**
     * Clear the references to the deleted block. If the parameter item table
     * holds items of the deleted block, all blocks are traversed and every
     * value-or-reference item that references the deleted block is set back
     * to its default direct value.
     * 
     * @param deletedBlock
     */
    protected void verifyParameterReferences(Block deletedBlock) {
        // The table is looked up through the hardware's "parameterItemTable" property. Nothing is
        // scanned unless the deleted block's parameter has items in it.
        ParameterItemTable table = (ParameterItemTable) getHardware().getProperty(
                "parameterItemTable");
        ParameterItemList itemList = table.getParameterItems(deletedBlock.getParameter());

        if (itemList.size() > 0) {
            Iterator blocks = this.getBlocks().iterator();

            while (blocks.hasNext()) {
                Block block = ((Block) blocks.next());
                BlockParameter param = block.getParameter();

                if (param != null) {
                    Iterator items = param.getParameterItems().getValueOrReferenceItems()
                            .iterator();

                    while (items.hasNext()) {
                        // Each value-or-reference item is instanced for the current block's
                        // parameter before its value is read, so the value belongs to that block.
                        ParameterItem parItem = ((ParameterItem) items.next()).getInstanceForParameter(param);
                        ValueOrItemReference valueOrRef = (ValueOrItemReference) parItem.getValue();

                        // Only references whose target parameter belongs to the deleted block are
                        // reset. Each reset fires a "param;" change event on the block that held
                        // the reference.
                        if (valueOrRef.isReference()
                                && (valueOrRef.getReference().getParameter().getBlock() == deletedBlock)) {
                            parItem.setValue(valueOrRef.setDefaultDirectValue());
                            block.fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this,
                                    "param;"));
                        }
                    }
                }
            }
        }
    }

    /**
     * @param dt
     * The transfer object; this method takes care that dt is closed.
     */
    public void download(DataTransfer dt) throws ProgramException {
        // Resolved before the try, so the dialog for unknown hardware has a parent window.
        ApplicationSurface applicationWindow = Application.getInstance()
                .getActiveApplicationSurface();

        try {
            Hardware hw = dt.getHardware();
            Log.println(hw.getLocalizedPath() + hw.getLocalizedName());

            // prepareDownload returns the hardware that is actually used from here on; it may
            // differ from the hardware reported by dt.
            hw = ((Logo) hw).prepareDownload(dt, this);

            ArrayList errorList = new ArrayList();

            // The message names the first hardware from getSuitableHardware, and each collected
            // ErrorInfo adds one log line of the form "hardware:\tsource\tmessage".
            if (!isSuitable(hw, errorList)) {
                Hardware minHardware = getSuitableHardware(new ArrayList())[0];

                String s = minHardware.getLocalizedPath() + minHardware.getLocalizedName();
                s = Language.getString("error.com.remoteHardwareToSmall",
                        "Remote device not usable.", s);

                ProgramException programException = new ProgramException(s);

                if (errorList != null) {
                    Iterator iter = errorList.iterator();
                    ErrorInfo entry;

                    while (iter.hasNext()) {
                        entry = (ErrorInfo) iter.next();

                        ArrayList list = entry.getAdditionalInfo();
                        String leading = "";

                        // The leading hardware name is taken only when the first additional-info
                        // entry is a Hardware; otherwise the line starts with an empty name.
                        if (list.size() > 0) {
                            if (list.get(0) instanceof Hardware) {
                                leading = ((Hardware) list.get(0)).getLocalizedName(true);
                            } else {
                                System.err
                                        .println("wiringDiagram.isBlockAvailable(Block,Hardware): Unknown additional Parameter");
                            }
                        }

                        programException.setLog(leading + ":\t"
                                + entry.getSource().getLocalizedName(true) + "\t"
                                + entry.getMessage());
                    }
                }

                throw programException;
            }

            // ask if data transfer to unknown hardware is desired
            if (hw.getName().equals("Unknown")) {
                int answer = new LogoError(applicationWindow, "error.com.downloadToUnknown",
                        "Hardware unknown! \nDo you want to transfer data?", 3, 2).display();

                if (3 == answer) {
                    ProgramException e = new ProgramException();
                    e.setLog(Language.getString("error.com.remoteHardwareUnknown",
                            "Remote Hardware unknown"));
                    e.setLog(Language.getString("error.com.userAbort", "Transmission aborted by user"));
                    throw e;
                }
            }

            // wenn last Hardware != local hardware -> anpassen
            WiringDiagram wdToDownload = null;

            // Hardware is matched by name. With the same name this diagram is downloaded directly;
            // otherwise a copy is built on the local hardware and then switched to the remote one,
            // which resizes its number tables.
            if (hw.getName().equals(getHardware().getName())) {
                wdToDownload = this;
            } else {
                wdToDownload = new WiringDiagram(this.getHardware());
                wdToDownload.setDrawingProperties(this.getDrawingProperties());

                HashMap dict = new HashMap();

                wdToDownload.insert(this, dict);

                // Insertion errors for the copy are only printed, and the download continues.
                if (dict.get(WiringDiagram.ERROR) != null) {
                    String error = (String) dict.get(WiringDiagram.ERROR);
                    System.out
                            .println("FATAL ERROR in HardwarePanel.storeFieldContents():" + error);
                }

                wdToDownload.setHardware(hw);
            }

            // compile
            wdToDownload.compile();
            wdToDownload.getHardware().downloadProgram(dt, wdToDownload);

        } catch (ExceptionAlreadyHandledException e) {
            throw new ProgramException();
        } finally {
            // Runs on success and on every exception, so the port is closed however the download
            // ends.
            if (dt != null) {
                dt.closePort();
            }
        }

    }

    /**
     * The set is cloned under the lock, so listeners can add or remove listeners during their
     * callback without disturbing this loop.
     */
    protected void fireBlockSubstituteEvent(Block oldBlock, Block newBlock) {
        HashSet set;
        synchronized (this) {
            set = (HashSet) getBlockSubstituteListeners().clone();
        }
        for (Iterator e = set.iterator(); e.hasNext();) {
            BlockSubstituteListener l = (BlockSubstituteListener) e.next();
            l.substituteBlock(oldBlock, newBlock);
        }
    }

    /**
     * Listeners are called on a snapshot, in registration order, outside the lock.
     */
    protected void fireHardwareChangedEvent(Hardware oldHardware, Hardware newHardware) {
        HardwareChangedEvent hardwareChangedEvent = new HardwareChangedEvent(this, "hardware",
                oldHardware, newHardware);

        Vector l;
        synchronized (this) {
            l = (Vector) getHardwareChangedListeners().clone();
        }

        for (int i = 0; i < l.size(); i++) {
            HardwareChangedListener hl = (HardwareChangedListener) l.elementAt(i);

            hl.hardwareChanged(hardwareChangedEvent);
        }
    }

    /**
     * Returns a Vector with all outConnectors of blocks of this logogram.
     * returnvalue Vector
     * all outconnectors of blocks of this logogram
     */
    public Vector getAllOutConnectors() {
        // Out connectors are listed block by block in block order, and by position within each
        // block.
        Vector outConnectors = new Vector();
        Enumeration blockEnum = this.getBlocks().elements();
        Block block = null;

        while (blockEnum.hasMoreElements()) {
            block = (Block) blockEnum.nextElement();

            for (int i = 0; i < block.getOutConnectorCount(); i++) {
                outConnectors.add(block.getOutConnector(i));
            }
        }
        return outConnectors;
    }

    /**
     * Returns a Vector with all blocks of this logogram, that are situated
     * right (i.e. Q1, Q2 etc.)<br><br>
     * 
     * returns an empty Vector if there are no such blocks
     */
    public Vector getAnchorsHardware() {
        // A block is an anchor when its own isRightTerminal returns true. An empty diagram gives
        // an empty Vector.
        Vector anchors = new Vector();
        Vector blocks = getBlocks();

        if (blocks.size() > 0) {
            Enumeration allBlocks = blocks.elements();
            Block block;

            while (allBlocks.hasMoreElements()) {
                block = (Block) allBlocks.nextElement();

                if (block.isRightTerminal()) {
                    anchors.addElement(block);
                }
            }
            return anchors;
        } else {
            return anchors;
        }
    }

    protected Vector[] getAvailableBlocks() {
        // The groups come from the current hardware, so they change when the hardware changes.
        Vector[] availableBlocks = fHardware.getAvailableBlocks();
        return availableBlocks;
    }

    /**
     * Provider for all Blocks of the WiringDiagram that can provide data for
     * references
     * 
     * @param notIncluded
     *        The block, we dont want to have in the list (e.g. the source)
     * @param refToOwner
     *        defines if the listed items are instantiated for the parameter
     *        of their owner
     */
    public ArrayList getBlocksForReference(Block notIncluded, boolean refToOwner) {
        // Collects the parameter source items of every block except notIncluded; blocks without a
        // parameter add nothing. With refToOwner the list is instanced for its own block's
        // parameter first.
        ArrayList referenceList = new ArrayList(30);

        // Get all Blocks of the WD except notIncluded
        // and add the parameter source items of each parameter to the list

        Enumeration enumeration = this.getBlocks().elements();

        while (enumeration.hasMoreElements()) {
            Block block = (Block) enumeration.nextElement();

            if (block != notIncluded) {
                BlockParameter param = block.getParameter();

                if (param != null) {
                    ParameterItemList list = param.getParameterItems().getParameterSourceItems();

                    if (refToOwner) {
                        list = list.instance(param);
                    }

                    referenceList.addAll(list);
                }
            }
        }
        return referenceList;
    }

    /**
     * Returns the Block with the specified opCode and blockNumber.<br><br>
     * 
     * returns null if no such block
     */
    public Block getBlock(int opcode, int blockNumber) {
        // Returns the first block in insertion order whose opcode (asked for without hardware) and
        // number both match.
        Block result = null;
        Block block = null;
        Enumeration enumeration = fBlockVector.elements();

        while (enumeration.hasMoreElements()) {
            block = (Block) enumeration.nextElement();

            if ((block.getOpcode() == opcode) && (block.getNumber() == blockNumber)) {
                result = block;
                break;
            }
        }

        return result;
    }

    /**
     * Returns a Vector of Blocks
     */
    public Vector getBlocks() {
        // The live Vector is returned, not a copy.
        return fBlockVector;
    }

    /**
     * Lazily created, because the field is transient and null after deserialization.
     */
    protected HashSet getBlockSubstituteListeners() {
        if (fBlockSubstituteListener == null) {
            fBlockSubstituteListener = new HashSet(5);
        }
        return fBlockSubstituteListener;
    }

    /**
     * Returns the owners of all OutConnectors with no connected InConnectors.
     * 
     * @return A Vector containing the Owners of the open Blocks
     */
    public Vector getBlocksWithOpenOutConnectors() {
        // A block is added once for each of its unconnected out connectors, so it can appear more
        // than once.
        Vector result = new Vector();
        Enumeration outConnectors = getAllOutConnectors().elements();

        while (outConnectors.hasMoreElements()) {
            OutBlockConnector connector = (OutBlockConnector) outConnectors.nextElement();

            if (connector.getLinkedConnectorsCount() == 0) {
                result.add(connector.getOwner());
            }
        }

        return result;
    }

    public DrawingProperties getDrawingProperties() {
        // Created on first access, so the method never returns null.
        if (fDrawingProperties == null) {
            fDrawingProperties = new DrawingProperties();
        }

        return fDrawingProperties;
    }

    /**
     * Starts from the blocks not reached from any anchor and keeps only those whose first out
     * connector has no links. When there are unreachable blocks, the key "msg.notReachableBlocks"
     * is present even if this filter leaves its list empty; otherwise the table is empty.
     */
    public Hashtable getErrors() {
        Vector blockVector = null;
        Hashtable dict = new Hashtable();

        blockVector = getOpenBlocks();

        if (blockVector.size() > 0) {
            Vector openBlocksResult = new Vector();
            Iterator iter = blockVector.iterator();
            Block block;

            while (iter.hasNext()) {
                block = (Block) iter.next();

                // only report blocks whose first output is not connected
                if ((block.getOutConnectorCount() > 0)
                        && !(block.getOutConnector(0).getLinkedConnectors().hasMoreElements())) {
                    openBlocksResult.add(block);
                }
            }

            dict.put("msg.notReachableBlocks", openBlocksResult);
            return dict;
        } else {
            return dict;
        }
    }

    /**
     * Fetches a free Blocknumber (which is not already used/locked within the
     * logogram)<br><br>
     * 
     * returns 0 if no such block
     * 
     * parameter
     * resourceType
     * The resourcetype for which the Blocknumber should be fetched
     * returnvalue int
     * Fetched Blocknumber
     */
    int getFreeNumber(int resourceType) {
        // Locks the number it finds (RES_ALLOCATED); it returns 0 when no entry is free or
        // reserved.
        int result;

        result = searchFreeNumber(resourceType, true);

        return result;
    }

    /**
     * Fetches all free Blocknumbers (which are not already used within the
     * logogram) of the resourcetype.
     * parameter
     * resourceType
     * The resourcetype for which the Blocknumber should be fetched
     * returnvalue int[]
     * A list of all free Blocknumbers for given resourcetype
     */
    public int[] getFreeNumbers(int type) {
        // A missing or zero-length table yields an empty array. Numbers are index + 1, and
        // reserved entries count as free: the table [2, 0, 1, 2] gives [2, 3].
        int[] resourceArr = getNumberResource(type);

        if (resourceArr == null) {
            return new int[0]; // return empty array
        } else {
            int[] freeArr = new int[resourceArr.length];
            int freeBlockCount = 0;

            for (int i = 0; i < resourceArr.length; i++) {
                if (resourceArr[i] == RES_FREE || resourceArr[i] == RES_RESERVED) {
                    freeArr[freeBlockCount++] = i + 1;
                }
            }

            int[] returnArr = new int[freeBlockCount];
            System.arraycopy(freeArr, 0, returnArr, 0, freeBlockCount);

            return returnArr;
        }
    }

    /**
     * The free resources of the current hardware for each resource type
     */
    public int[] getFreeResources() {
        // Hardware maximum minus usage for each type, including slot 5, where usage is the current
        // stack depth.
        int[] result = fHardware.getMaxResources();
        int[] usedRes = getUsedResources(getBlocks());

        for (int j = 0; j < usedRes.length; j++) {
            result[j] -= usedRes[j];
        }

        return result;
    }

    public WiringDiagram getFup() {
        return this;
    }

    public Hardware getHardware() {
        return fHardware;
    }

    public Vector getHardwareChangedListeners() {
        if (fHardwareChangedListeners == null) {
            fHardwareChangedListeners = new Vector();
        }
        return fHardwareChangedListeners;
    }

    /**
     * Returns a Vector with all input blocks of this Logogram
     */
    public Vector getInputBlocks() {
        // Selected with instanceof, so subclasses of InputBlock are included.
        Vector inputBlocks = new Vector();
        Enumeration blockEnum = this.getBlocks().elements();
        Block block = null;

        while (blockEnum.hasMoreElements()) {
            block = (Block) blockEnum.nextElement();

            if (block instanceof InputBlock) {
                inputBlocks.add(block);
            }
        }
        return inputBlocks;
    }

    /**
     * Highest number over all blocks regardless of number type; 0 for an empty diagram.
     */
    private final int getMaxBlockNumber() {
        int result = 0;
        Enumeration enumeration = this.getBlocks().elements();

        while (enumeration.hasMoreElements()) {
            result = Math.max(((Block) enumeration.nextElement()).getNumber(), result);
        }

        return result;
    }

    /**
     * Returns all Blocks, needed for the longest Path in a wiringDiagram
     * 
     * @returns Block[] all blocks, needed to define the longest path within the
     *          wiringDiagram
     * 
     */
    public Block[] getMaxStackDepthBlocks() {
        // Keeps the longest getMaxPath among the anchors; on a tie the earlier anchor wins. If an
        // anchor throws, the longest path found so far is returned.
        Vector maxPath = new Vector();

        try {
            Enumeration anchors = getAnchorsHardware().elements();

            while (anchors.hasMoreElements()) {
                Vector path = ((Block) anchors.nextElement()).getMaxPath();

                if (path.size() > maxPath.size()) {
                    maxPath = path;
                }
            }
        } catch (Exception e) {
            // ignored, the longest path found so far is used
        }

        Block[] result = new Block[maxPath.size()];

        maxPath.toArray(result);

        return result;
    }

    /**
     * Created on first use with this diagram as its owner.
     */
    public MessageManager getMessageManager() {
        if (fMessageManager == null) {
            fMessageManager = new MessageManager(this);
        }
        return fMessageManager;
    }

    /**
     * Creates the table for the type on first request. A zero-length table (hardware maximum 0) is
     * reported as null, so callers can treat a type without numbers like a block without a type.
     */
    public int[] getNumberResource(int resourceType) {
        int[] resourceArr = null;

        if (fBlockResource.size() <= resourceType) {
            resourceArr = createNumberResource(resourceType);
        } else {
            resourceArr = (int[]) fBlockResource.elementAt(resourceType);

            if (resourceArr == null) {
                resourceArr = createNumberResource(resourceType);
            }
        }

        if ((resourceArr != null) && (resourceArr.length < 1)) {
            resourceArr = null;
        }

        return resourceArr;
    }

    /**
     * A negative number type means the block has no table, so the result is null.
     */
    protected int[] getNumberResource(Block block) {
        int[] result = null;
        int resourceType = block.getNumberType();

        if (resourceType >= 0) {
            result = getNumberResource(resourceType);
        }

        return result;
    }

    /**
     * 
     * Returns a Vector with all blocks of this Logogram that are not
     * reachable.
     * 
     * returnvalue Vector
     * A Vector with all blocks of this Logogram that are not reachable.
     */
    public Vector getOpenBlocks() {
        // Every block reached from any anchor is recorded by number string; blocks whose number
        // string was never recorded are returned in block order.
        Vector wrongBlocks = new Vector();
        Hashtable hashtable = new Hashtable();
        Vector outputBlocks = getAnchorsHardware();
        int size = outputBlocks.size();
        BlockEnumeratorFullPath bEnum;
        Block block;

        for (int i = 0; i < size; i++) {
            bEnum = new BlockEnumeratorFullPath(((Block) outputBlocks.elementAt(i)), false);

            while (bEnum.hasMoreElements()) {
                block = bEnum.nextBlock();
                hashtable.put(block.getNumberString(), block);
            }
        }

        // Iterate trough all used Block numbers and check if they were enumerated
        // -> this means they are connected
        size = fBlockVector.size();

        for (int i = 0; i < size; i++) {
            block = (Block) fBlockVector.elementAt(i);

            if (hashtable.get(block.getNumberString()) == null) {
                wrongBlocks.addElement(block);
            }
        }
        return wrongBlocks;
    }

    /**
     * Returns the Vector with all the wrong blocks<br><br>
     */
    protected Vector getOpenOutputs() {
        // Reports each anchor whose enumeration reaches no terminal block. The first block
        // returned by the enumerator is discarded before the check, so only the blocks after it
        // are tested.
        Vector wrongBlocks = new Vector();
        Hashtable hashtable = new Hashtable();
        Vector outputBlocks = getAnchorsHardware();
        int size = outputBlocks.size();

        for (int i = 0; i < size; i++) {
            boolean found = false;
            BlockEnumeratorFullPath blockEnum;
            Block block;

            Block anchor = (Block) outputBlocks.elementAt(i);

            // don't check system bits
            if ((anchor instanceof MarkerBlock) && (anchor.getNumber() == 8)) {
                continue;
            }

            blockEnum = new BlockEnumeratorFullPath(anchor, false);
            block = blockEnum.nextBlock();

            while (blockEnum.hasMoreElements()) {
                block = blockEnum.nextBlock();

                if (block.isTerminal()) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                wrongBlocks.addElement(anchor);
            }
        }

        return wrongBlocks;
    }

    /**
     * Returns all blocks of this logogram, that are Output blocks but no
     * virtual output blocks.
     * 
     * @return A Vector with all found ouput Blocks.
     */
    public Vector getOutputBlocks() {
        // Virtual outputs are excluded, although they are OutputBlock instances.
        Vector outputBlocks = new Vector();
        Enumeration blockEnum = this.getBlocks().elements();
        Block block = null;

        while (blockEnum.hasMoreElements()) {
            block = (Block) blockEnum.nextElement();

            if ((block instanceof OutputBlock) && !(block instanceof VirtualOutputBlock)) {
                outputBlocks.add(block);
            }
        }
        return outputBlocks;
    }

    /**
     * Compiles a string of the resources used for the current wiring diagram
     */
    public String getResourceInfo() {
        // Types with a maximum of 0 or Integer.MAX_VALUE are left out. Each line is "name
        // used/max" with the name fitted to 24 characters: a longer name keeps its first 22
        // characters followed by ". ", and a shorter one is padded with spaces.
        int[] used = getUsedResources(getBlocks());
        int[] max = getHardware().getMaxResources();
        StringBuffer result = new StringBuffer();

        for (int idx = 0; idx < used.length; idx++) {
            String[] resNames = HardwareFactory.getInstance().getResourceNames();

            if ((max[idx] != 0) && (max[idx] != Integer.MAX_VALUE)) {
                String resName = resNames[idx];

                // set up resource string
                StringBuffer s = new StringBuffer(600);
                s.append(Language.getString("hardware." + resName, resName));

                if (s.length() > 24) {
                    s.setLength(22);
                    s.append(". ");
                } else {
                    s.append("                       ").setLength(24);
                }

                s.append(used[idx]).append("/").append(max[idx]).append("\n");
                result.append(s);
            }
        }

        return result.toString();
    }

    /**
     * Get a list of all PLCHardwares that can simulate/store this program<br><br>
     */
    public Hardware[] getSuitableHardware(ArrayList errorList) {
        // An empty diagram fits every known hardware, which is returned unchanged. Otherwise only
        // hardware passing isSuitable is returned, in the factory's order, or null when none
        // passes; errorList collects the reasons from every failed check.
        Vector blockVector = getBlocks();
        Hardware[] knownHardware = HardwareFactory.getInstance().getAvailableHardware();
        Hardware[] result = null;

        if (blockVector.size() > 0) {
            Hardware[] suitableHardware = new Hardware[knownHardware.length];

            int j = 0;

            for (int i = 0; i < knownHardware.length; i++) {
                if (isSuitable(knownHardware[i], errorList)) {
                    suitableHardware[j++] = knownHardware[i];
                }
            }

            if (j > 0) { // if no hardware suited, return null
                result = new Hardware[j];
                System.arraycopy(suitableHardware, 0, result, 0, j);
            }

            return result;
        } else {
            result = knownHardware;
            return result;
        }
    }

    /**
     * Get a list of all PLCHardwares String that can simulate/store this
     * program<br><br>
     */
    public String[] getSuitableHardwareString() {
        // With no suitable hardware, the result is a one-element array with a message. An Unknown
        // entry is left out only when it is last. An entry is annotated when the diagram's highest
        // block number exceeds the hardware's type-0 maximum; for example, 40 against 32 adds the
        // "too big" message.
        Hardware[] hw = getSuitableHardware(new ArrayList());
        String[] result = null;
        int resLength = 0;
        Object[] obj = new Object[2];
        String s = null;

        if (hw != null) {

            // If unknown is the last entry exclude it
            if (hw[hw.length - 1].getName().equals("Unknown")) {
                resLength = hw.length - 1;
            } else {
                resLength = hw.length;
            }

            result = new String[resLength];

            for (int i = 0; i < resLength; i++) {
                int wdMaxNumber = getMaxBlockNumber();
                int hwMaxNumber = hw[i].getMaxResource(0);

                if (wdMaxNumber > hwMaxNumber) {
                    obj[0] = new Integer(wdMaxNumber);
                    obj[1] = new Integer(hwMaxNumber);
                    s = Language.getString("msg.blocknumberToBig",
                            "Blocknumber(s) must not greater than " + hwMaxNumber, obj);

                    result[i] = hw[i].getLocalizedPath() + hw[i].getLocalizedName() + " - " + s;
                } else {
                    result[i] = hw[i].getLocalizedPath() + hw[i].getLocalizedName();
                }
            }

            return result;
        } else {
            result = new String[1];
            result[0] = Language.getString("log.msg.noSuitableHardware",
                    "No suitable Hardware found!");
            return result;
        }
    }

    /**
     * 
     * Calculate the resources used by the specified blocks.
     * parameter
     * blocks
     * All blocks to sum up the resources
     * returnvalue int[]
     * Number of used resources for each resourcetype
     */
    public int[] getUsedResources(Block[] blocks) {
        // One slot per resource name in the factory. Each block reports its usage for the current
        // hardware, and slot 5 is then overwritten with the stack depth of the whole diagram,
        // whichever blocks were passed in.
        int[] resourceConsumptionBlock = null;
        int[] resourceConsumption = new int[HardwareFactory.getInstance().getResourceNames().length];

        for (int i = 0; i < blocks.length; i++) {
            resourceConsumptionBlock = blocks[i].getMemoryResources(getHardware());

            for (int j = 0; j < resourceConsumptionBlock.length; j++) {
                resourceConsumption[j] += resourceConsumptionBlock[j];
            }
        }

        resourceConsumption[DEFAULT_RESOURCETYPE_COUNT] = getMaxStackDepthBlocks().length;

        return resourceConsumption;
    }

    public int[] getUsedResources(Vector usedBlocks) {

        // Copies the Vector into an array so that both overloads share one summing loop.
        Block[] arr = new Block[usedBlocks.size()];
        usedBlocks.copyInto(arr);
        return getUsedResources(arr);

    }

    /**
     * Compiles a string of the used amount of each resource type,
     * one resource per line
     * 
     */
    public String getUsedResourceString() {
        // Each name is padded or cut to 20 characters, followed by "=", a tab and the count.
        int[] arr = getUsedResources(getBlocks());
        String result = "";

        String[] resNames = HardwareFactory.getInstance().getResourceNames();

        for (int idx = 0; idx < arr.length; idx++) {
            String s = Language.getString("hardware." + resNames[idx], resNames[idx]);
            s = (s + "                       ").substring(0, 20);
            s = s + "=\t" + arr[idx] + "\n";
            result += s;

        }

        return result;

    }

    /**
     * The key "msg.deadOutputs" is added only when at least one anchor leads to no terminal block.
     */
    public Hashtable getWarnings() {
        Vector blockVector = null;
        Hashtable dict = new Hashtable();

        blockVector = getOpenOutputs();

        if (blockVector.size() > 0) {
            dict.put("msg.deadOutputs", blockVector);
        }
        return dict;
    }

    /**
     * Initializes the Blocks of the WiringDiagram
     * 
     * This Method will call init for all blocks contained in this
     * Wiringdiagram.
     * 
     */
    public void initParameter(Interpreter interpreter, boolean forceReset) {
        // Calls init on every block in insertion order.
        for (int i = 0; i < fBlockVector.size(); i++) {
            ((Block) fBlockVector.elementAt(i)).init(interpreter, forceReset);
        }
    }

    /**
     * Inserts all blocks or none. Each block must be available on the hardware and have its
     * resources; the hardware may replace it with a substitute. Its number is claimed, or a free
     * one is taken if it is already allocated, and then the block is added. On the first failure
     * every block added so far is deleted again, which frees their numbers, and ERROR is set.
     * Lists already present in resultDict are appended to.
     */
    public boolean insert(Block[] blocks, HashMap resultDict) {
        boolean resourceOk = true;
        boolean numberChanged = false;
        Hardware hw = this.getHardware();

        ArrayList addedBlocks = new ArrayList(blocks.length);
        ArrayList substitute = (ArrayList) resultDict.get(WiringDiagram.SUBSTITUTE);
        ArrayList propChanged = (ArrayList) resultDict.get(WiringDiagram.PROPERTY_CHANGED);
        ArrayList propChangedStr = (ArrayList) resultDict
                .get(WiringDiagram.PROPERTY_CHANGED_STRING);

        ArrayList errorList = new ArrayList(); // log error messages

        for (int i = 0; i < blocks.length; i++) {

            if (isBlockAvailable(blocks[i], hw, errorList)
                    && blocks[i].isResourceAvailable(this, errorList)) {
                // The hardware may return a different block to use in place of the original; only
                // that block is numbered, added and counted.
                Block block = ((Logo) hw).getSubstitutionBlock(blocks[i]);
                String oldBlockNrString = block.getNumberString();
                int numberType = block.getNumberType();
                int blockNumber = block.getNumber();

                if (numberType > -1) {
                    int[] resourceArr = getNumberResource(block);
                    // A number that is already allocated is replaced by the next free or reserved
                    // one; otherwise the block's own number is claimed.
                    if (resourceArr[blockNumber - 1] == RES_ALLOCATED) {
                        block.setNumber(this.getFreeNumber(numberType));
                        numberChanged = true;
                    } else {
                        resourceArr[blockNumber - 1] = RES_ALLOCATED;
                        numberChanged = false;
                    }
                }

                String changes = addBlock(block);

                // Changes are reported only for blocks inserted as themselves; a substituted block
                // is reported through SUBSTITUTE instead.
                if (((changes != null) || numberChanged) && (block == blocks[i])) {
                    if (propChanged == null) {
                        propChanged = new ArrayList(blocks.length);
                        propChangedStr = new ArrayList(blocks.length);
                        resultDict.put(WiringDiagram.PROPERTY_CHANGED, propChanged);
                        resultDict.put(WiringDiagram.PROPERTY_CHANGED_STRING, propChangedStr);
                    }

                    propChanged.add(block);

                    String s = "";

                    // The renumbering is appended to any preInsert text, joined by " | ", as "old
                    // --> new".
                    if (numberChanged) {
                        if (changes == null) {
                            changes = "";
                        }

                        if (changes.length() > 0) {
                            changes += " | ";
                        }

                        changes += oldBlockNrString + " --> " + block.getNumberString();
                    }

                    propChangedStr.add(changes);
                }

                addedBlocks.add(block);

                // Original and substitute are stored as consecutive entries, so readers must take
                // the list two at a time.
                if (block != blocks[i]) {
                    if (substitute == null) {
                        substitute = new ArrayList(blocks.length * 2);
                        resultDict.put(WiringDiagram.SUBSTITUTE, substitute);
                    }

                    substitute.add(blocks[i]);
                    substitute.add(block);
                    numberChanged = false;
                }

            } else {
                int size;

                // rollback !!!
                if (i > 0) {
                    // Deleting in insertion order releases each ALLOCATED number the loop claimed,
                    // leaving the diagram as it was before the call.
                    size = addedBlocks.size();

                    for (int j = 0; j < size; j++) {
                        this.deleteBlock((Block) addedBlocks.get(j));
                    }
                }

                resourceOk = false;

                break;
            }
        }

        if (!resourceOk) {
            resultDict.put(WiringDiagram.ERROR, WiringDiagram.ERR_NO_RESOURCE);
            if (errorList.size() > 0) {
                resultDict.put(WiringDiagram.ERR_DESCRIPTION, errorList);
            }
        }

        return resourceOk;
    }

    /**
     * Does nothing and returns null when the block is already present. Otherwise the block's
     * number is marked allocated without a conflict check, and an out-of-range number is only
     * printed. The result is the preInsert text returned through addBlock.
     */
    public String insert(Block block) {
        String result = null;

        if (!contains(block)) {
            block.setWiringDiagram(this);

            int blockNumber = block.getNumber();
            if (blockNumber > 0) {
                int[] resourceArr = getNumberResource(block);
                if (resourceArr != null && resourceArr.length > 0) {
                    try {
                        resourceArr[blockNumber - 1] = RES_ALLOCATED;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        System.out
                                .println("WiringDiagram.insert(Block): NoResource in ResourceArray for "
                                        + block);
                    }
                }
            }

            result = addBlock(block);
        }

        return result;
    }

    /**
     * Inserts copies of the blocks of a WD into this WD<br><br>
     * 
     * if errors occure, return false.<br>
     * otherwise substituted blocks get the connections of the original blocks
     */
    protected boolean insert(WiringDiagram wd, HashMap result) {
        // Deep copies are inserted so that the source diagram keeps its own blocks and
        // connections.
        insert(wd.getCopyOfBlocks(), result);

        if (result.get(WiringDiagram.ERROR) != null) {
            return false;
        }

        // Each copy that was replaced by a substitute hands its connections to the substitute,
        // connector by connector at the same position.
        ArrayList list = (ArrayList) result.get(WiringDiagram.SUBSTITUTE);

        if (list != null) {
            Iterator itr = list.iterator();
            Block oldBlock;
            Block newBlock;
            int count;
            OutBlockConnectorEnumeration linkedConnectors;
            OutBlockConnector oldPrevConnector;
            InBlockConnectorEnumeration linkedConnectors2;
            InBlockConnector oldNextConnector;

            while (itr.hasNext()) {
                oldBlock = (Block) itr.next();
                newBlock = (Block) itr.next();
                count = oldBlock.getInConnectorCount();

                // change inputs
                for (int i = 0; i < count; i++) {
                    InBlockConnector newInConnector = newBlock.getInConnector(i);
                    InBlockConnector oldInConnector = oldBlock.getInConnector(i);

                    // get all connections of the oldInConnector and connect them to
                    // the newInConnector
                    linkedConnectors = oldInConnector.getLinkedConnectors();

                    while (linkedConnectors.hasMoreElements()) {
                        oldPrevConnector = (OutBlockConnector) linkedConnectors.nextElement();
                        // Each link is detached from the replaced copy before being attached to
                        // the substitute, so the old copy ends up unconnected.
                        oldPrevConnector.disconnect(oldInConnector);
                        newInConnector.connect(oldPrevConnector);
                    }
                }

                // change outputs
                count = oldBlock.getOutConnectorCount();

                for (int i = 0; i < count; i++) {
                    OutBlockConnector oldOutConnector = oldBlock.getOutConnector(i);
                    OutBlockConnector newOutConnector = newBlock.getOutConnector(i);

                    linkedConnectors2 = oldOutConnector.getLinkedConnectors();

                    while (linkedConnectors2.hasMoreElements()) {
                        oldNextConnector = (InBlockConnector) linkedConnectors2.nextElement();
                        oldNextConnector.disconnect(oldOutConnector);
                        newOutConnector.connect(oldNextConnector);
                    }
                }
            }
            return true;
        }
        // Reached whether or not substitutions occurred; only an insertion ERROR makes the result
        // false.
        return true;
    }

    /**
     * Invalidates the data of all out connectors.
     */
    public void invalidateOutConnectors() {
        // Marks every out connector of every block as holding invalid data.
        OutBlockConnector[] outConnectors = null;
        int size = fBlockVector.size();

        for (int i = 0; i < size; i++) {
            outConnectors = ((Block) fBlockVector.elementAt(i)).getOutConnectors();

            for (int j = 0; j < outConnectors.length; j++) {
                outConnectors[j].setDataInvalid();
            }
        }
    }

    public boolean isCorrect() {
        // No check is performed; the result is always true.
        return true;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Determines, if a specified number (e.g. memoryBit) is still available<br><br>
     * 
     * parameter
     * resourceType
     * The type of the resource
     * returnvalue boolean
     * True if a BlockNumber of the number Type is still available, with the
     * determined resourceType.
     */
    public boolean isNumberAvailable(int resourceType) {
        // Same search as getFreeNumber but without locking, so it only asks whether a free or
        // reserved number exists.
        boolean result = false;
        int nr;

        nr = searchFreeNumber(resourceType, false);
        if (nr > 0) {
            result = true;
        }

        return result;
    }

    public boolean isRightTerminal(Block block) {
        // Only VirtualOutputBlock counts here. This differs from Block.isRightTerminal, which the
        // anchor methods use.
        return block instanceof VirtualOutputBlock;
    }

    protected boolean isBlockAvailable(Block block, Hardware hardware, ArrayList errorList) {
        // Delegates to the block; any reasons are appended to errorList.
        boolean result = block.isAvailable(hardware, errorList);

        return result;
    }

    /**
     * Check if stack of this wd exceeds maxStackDepth of the hardware
     * 
     * 
     * @return true, if stack is ok, false if exceeded
     * 
     */
    public boolean isStackDepthOk() {
        // The longest anchor path is compared with the hardware limit of resource type 5.
        if (this.getMaxStackDepthBlocks().length > fHardware.getMaxResource(5)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check if hardware (hw) can store/simulate this program (wiringDiagram)<br><br>
     */
    protected boolean isSuitable(Hardware hw, ArrayList errorList) {
        // Hardware of the diagram's own class, and the Unknown hardware, are accepted without a
        // trial insertion.
        if (hw.getClass() == getHardware().getClass()) {
            return true;
        }

        if (hw.getClass() == (unknownHardwareClass == null ? (unknownHardwareClass = classForName("DE.allevel.ad.logo.model.hardware.Unknown"))
                : unknownHardwareClass)) {
            return true;
        }

        // Trial run: copies of the blocks are inserted into a temporary diagram for hw. An
        // insertion error or an excessive stack depth rejects the hardware, and the insertion's
        // error descriptions are passed on.
        WiringDiagram wd = createWiringDiagram(hw);
        Block[] usedBlocks = this.getCopyOfBlocks();
        boolean result = true;
        HashMap dict = new HashMap();

        wd.insert(usedBlocks, dict);

        if ((dict.get(WiringDiagram.ERROR) != null) || !wd.isStackDepthOk()) {
            result = false;

            // collect the error descriptions of the insertion
            ArrayList list = (ArrayList) dict.get(WiringDiagram.ERR_DESCRIPTION);
            if (list != null) {
                errorList.addAll(list);
            }
        } else {
            // now check if it was possible to store all blocks directly
            if (dict.get(WiringDiagram.PROPERTY_CHANGED) != null) { // block has changed
                // A successful insertion still fails if any block had to change, unless it is a
                // MessageBlock. Substituted blocks are not in this list, so substitution alone
                // does not reject the hardware.
                Object[] arr = ((ArrayList) dict.get(WiringDiagram.PROPERTY_CHANGED)).toArray();
                Object[] changeMsgArr = ((ArrayList) dict.get(WiringDiagram.PROPERTY_CHANGED_STRING))
                        .toArray();

                // changed message blocks are accepted
                for (int i = 0; i < arr.length; i++) {
                    if (!(arr[i] instanceof MessageBlock)) {
                        result = false;
                        errorList.add(new ErrorInfo((Block) arr[i], ((String) changeMsgArr[i]), hw));
                    }
                }
            }
        }

        return result;
    }

    public void netOn(Interpreter interpreter, boolean forceReset) {
        // The order matters: outputs are reset and connector data invalidated before the blocks
        // initialize their parameters.
        resetOutputs();
        invalidateOutConnectors();
        initParameter(interpreter, forceReset);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Serialization does not run field initializers, so the transient listener Vector would
        // otherwise be null; the other transient fields are rebuilt lazily by their getters.
        usedResourcesListeners = new Vector();
    }

    /**
     * Frees the reserved numbers of the given blocks.
     */
    public void releaseBlock(Block[] blocks) {
        // Only RES_RESERVED entries return to RES_FREE; allocated numbers stay allocated.
        for (int i = 0; i < blocks.length; i++) {
            int[] resourceArr = getNumberResource(blocks[i]);

            if (resourceArr != null) {
                int idx = blocks[i].getNumber() - 1;

                if (resourceArr[idx] == RES_RESERVED) {
                    resourceArr[idx] = RES_FREE;
                }
            }
        }
    }

    public void removeBlockSubstituteListener(BlockSubstituteListener l) {
        // Removing a listener that is not registered leaves the set unchanged.
        getBlockSubstituteListeners().remove(l);
    }

    public synchronized void removeHardwareChangedListener(HardwareChangedListener l) {
        // Removes only the first matching entry; addHardwareChangedListener keeps duplicates out.
        getHardwareChangedListeners().removeElement(l);
    }

    public void removeUsedResourcesChangedListener(UsedResourcesChangedListener urcl) {
        // Removing a listener that is not registered changes nothing.
        usedResourcesListeners.remove(urcl);
    }

    /**
     * Marks the numbers of the given blocks as reserved.
     */
    public void reserveBlock(Block[] blocks) {
        // Sets the entry to RES_RESERVED whatever its previous state, including RES_ALLOCATED.
        for (int i = 0; i < blocks.length; i++) {
            int[] resourceArr = getNumberResource(blocks[i]);

            if (resourceArr != null) {
                resourceArr[blocks[i].getNumber() - 1] = RES_RESERVED;
            }
        }
    }

    protected void resetOutputs() {
        // Only OutputBlock instances, including virtual outputs, are reset.
        for (int i = 0; i < fBlockVector.size(); i++) {
            if (fBlockVector.elementAt(i) instanceof OutputBlock) {
                ((OutputBlock) fBlockVector.elementAt(i)).reset();
            }
        }
    }

    /**
     * Two passes: the lowest RES_FREE number first, then the lowest RES_RESERVED one; with lock
     * the chosen entry becomes RES_ALLOCATED. For [2, 1, 0] the result is 3, for [2, 1, 2] it is
     * 2, and for an all-allocated table it is 0.
     */
    protected int searchFreeNumber(int resourceType, boolean lock) {
        int result = 0;
        int[] resourceArr = getNumberResource(resourceType);

        for (int i = 0; i < resourceArr.length; i++) {
            if (resourceArr[i] == RES_FREE) {
                if (lock) {
                    resourceArr[i] = RES_ALLOCATED;
                }

                result = i + 1;
                break;
            }
        }

        if (result == 0) {

            // second run only for reserved numbers
            for (int i = 0; i < resourceArr.length; i++) {
                if (resourceArr[i] == RES_RESERVED) {
                    if (lock) {
                        resourceArr[i] = RES_ALLOCATED;
                    }

                    result = i + 1;
                    break;
                }
            }
        }

        return result;
    }

    public void setDrawingProperties(DrawingProperties newDrawingProperties) {
        // The instance is stored as given, not copied.
        fDrawingProperties = newDrawingProperties;
    }

    /**
     * Sets the hardware for this WD, if its name differs from the current one.
     */
    public void setHardware(Hardware hw) {
        Hardware oldHardware = fHardware;

        // Hardware is compared by name only. A matching name returns early without notification
        // and without setting the modified flag.
        if ((oldHardware != null) && (hw != null) && oldHardware.getName().equals(hw.getName())) {
            return;
        }

        this.hardwareChanged(hw);
        setModified(true);
    }

    /**
     * Applies the new hardware: adapts the number resources to the new
     * hardware and notifies all blocks and HardwareChangedListeners.
     */
    public void hardwareChanged(Hardware hw) {
        // Always installs hw and notifies the blocks and listeners. The number tables are rebuilt
        // only when an earlier hardware existed and the names differ.
        Hardware oldHardware = fHardware;
        boolean hardwareDifferent = true;

        if ((oldHardware != null) && (hw != null) && oldHardware.getName().equals(hw.getName())) {
            hardwareDifferent = false;
        }

        fHardware = hw;

        if ((oldHardware != null) && hardwareDifferent) {
            // many value depend on hardware (e.g. used Memory)
            int[] resourceArr;
            int size;
            fHardware = hw;

            // Each existing table is reallocated to the new hardware's maximum and keeps its
            // states up to the shorter length. For example, going from 200 entries to 130 keeps
            // the first 130 states, and growing adds RES_FREE entries. Null slots stay null and
            // are created on demand later.
            Enumeration oldValues = fBlockResource.elements();
            size = fBlockResource.size();
            fBlockResource = new Vector();
            fBlockResource.setSize(size);
            int resourceType = 0;

            while (oldValues.hasMoreElements()) {
                int[] oldResourceArr = (int[]) oldValues.nextElement();

                if (oldResourceArr != null) {
                    resourceArr = new int[fHardware.getMaxResource(resourceType)];

                    size = Math.min(oldResourceArr.length, resourceArr.length);

                    for (int i = 0; i < size; i++) {
                        resourceArr[i] = oldResourceArr[i];
                    }

                    fBlockResource.setElementAt(resourceArr, resourceType);
                }

                resourceType++;
            }
        }

        HardwareChangedEvent hardwareChangedEvent = new HardwareChangedEvent(this, oldHardware,
                fHardware);

        Vector blocks = null;

        // Blocks are notified on a snapshot taken under the lock, so a block may change the block
        // list during its callback.
        synchronized (this) {
            blocks = (Vector) this.getBlocks().clone();
        }

        // Every block receives hardwareChanged before any block receives hardwareChangeFinished,
        // so the finishing pass sees all blocks already adapted.
        for (Iterator iter = blocks.iterator(); iter.hasNext();) {
            Block block = (Block) iter.next();
            block.hardwareChanged(hardwareChangedEvent);
        }

        for (Iterator iter = blocks.iterator(); iter.hasNext();) {
            Block block = (Block) iter.next();
            block.hardwareChangeFinished(hardwareChangedEvent);
        }

        // External listeners are told last, after all blocks have finished adapting.
        fireHardwareChangedEvent(oldHardware, fHardware);
    }

    public void setModified(boolean newModified) {
        modified = newModified;
    }

    /**
     * Does not change the block list or number tables; it attaches newBlock and informs the
     * substitute listeners.
     */
    public void substituteBlock(Block oldBlock, Block newBlock) {
        newBlock.setWiringDiagram(this);
        fireBlockSubstituteEvent(oldBlock, newBlock);
    }

    public String toString() {
        // Appends the hardware name to Object's default text.
        return super.toString() + " for:" + fHardware.getName();
    }

    /**
     * Sends this object to every UsedResourcesChangedListener.
     */
    void usedResourcesChanged() {
        // Called by addBlock and deleteBlock after every change to the block list.
        Vector copy = null;
        synchronized (this) {
            // we have to make a copy, or we get a ConcurrentModificationException
            // when using an Iterator
            copy = (Vector) usedResourcesListeners.clone();
        }
        for (Enumeration e = copy.elements(); e.hasMoreElements();) {
            ((UsedResourcesChangedListener) e.nextElement()).usedResourcesChanged(this);
        }
    }

    /**
     * Falls back to the shared FupProgrammingLanguage instance when none is set.
     */
    public ProgrammingLanguage getProgrammingLanguage() {
        if (fProgrammingLanguage == null) {
            fProgrammingLanguage = FupProgrammingLanguage.getInstance();
        }
        return fProgrammingLanguage;
    }

    public void verifyMessageLineParameterReferences() {
        if (fMessageManager != null) {
            fMessageManager.verifyMessageLineParameterReferences();
        }
    }

    /**
     * Blocks are matched by number string. The result has a count row when the sizes differ, the
     * differences of each matched pair, and one "not found" row for every unmatched block on
     * either side.
     */
    public DifferenceTableModel compareTo(WiringDiagram other) {

        DifferenceTableModel differences = new DifferenceTableModel("compare.description",
                this.toString(), other.toString());

        Vector thisBlocks = this.getBlocks();
        Vector otherBlocks = other.getBlocks();

        int size = thisBlocks.size();
        int otherSize = otherBlocks.size();

        if (size != otherSize) {
            differences.add(Language.getString("compare.blockCount", "Number of used Blocks"),
                    Integer.toString(size), Integer.toString(otherSize));
        }

        String[] str;
        Object[] o;

        // store all blocks of other ArrayList in set
        HashMap dict = new HashMap();

        for (int i = 0; i < otherSize; i++) {
            Block block = (Block) otherBlocks.elementAt(i);

            dict.put(block.getNumberString(), block);
        }

        // compare all blocks
        Block block;
        Block otherBlock;

        for (int i = 0; i < thisBlocks.size(); i++) {
            block = (Block) thisBlocks.elementAt(i);
            // Each match is removed from dict, so whatever is left afterwards exists only in
            // other.
            otherBlock = (Block) dict.get(block.getNumberString());

            if (otherBlock != null) {// compare
                block.compareTo(otherBlock, differences);
                dict.remove(block.getNumberString());
            } else {
                str = new String[] {
                        block.getNumberString(), "",
                        Language.getString("compare.notFound", "not found") };
                o = new Object[] { block, null };
                differences.add(str, o);
            }
        }

        // store all blocks that were not found
        Iterator iter = dict.entrySet().iterator();
        while (iter.hasNext()) {
            block = (Block) ((Map.Entry) iter.next()).getValue();

            str = new String[] {
                    block.getNumberString(), Language.getString("compare.notFound", "not found"),
                    "" };
            o = new Object[] { null, block };
            differences.add(str, o);
        }

        return differences;
    }

    /**
     * Compares the end blocks of both diagrams through ComparatorWiringDiagram, with an extra row
     * when the two hardware classes differ.
     */
    public DifferenceTableModel compareLogicalTo(WiringDiagram other) {

        DifferenceTableModel differences = new DifferenceTableModel("compare.description",
                this.toString(), other.toString());

        ArrayList thisBlocks = this.getEndBlocks();
        ArrayList otherBlocks = other.getEndBlocks();

        if (this.getHardware().getClass() != other.getHardware().getClass()) {
            differences.add(Language.getString("compare.differentHardware", "Device"),
                    this.getHardware().getLocalizedName(true),
                    other.getHardware().getLocalizedName(true));
        }

        (new ComparatorWiringDiagram()).compareTo(thisBlocks, otherBlocks, differences);

        return differences;
    }

    /**
     * Returns all blocks (as a list) at the end of a wiringdiagram
     * 
     * A block that is right terminalized, or a block with a free out
     * connector (once for each free out connector)
     * 
     */
    public ArrayList getEndBlocks() {
        // A right-terminal block is listed once. Any other block is listed once for each
        // unconnected out connector, so a block with two open outputs appears twice.
        Enumeration blockEnum = this.getBlocks().elements();
        ArrayList localBlocks = new ArrayList();
        Block block;

        while (blockEnum.hasMoreElements()) {
            block = (Block) blockEnum.nextElement();

            if (block.isRightTerminal()) {
                localBlocks.add(block);
            } else {
                OutBlockConnector[] outConnectors = block.getOutConnectors();

                for (int i = 0; i < outConnectors.length; i++) {
                    if (outConnectors[i].getLinkedConnectorsCount() == 0) {
                        localBlocks.add(block);
                    }
                }
            }
        }
        return localBlocks;
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, so callers need no checked exception
     * handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}

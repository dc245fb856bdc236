/*
 * Models one user defined function (UDF) placed in a wiring diagram as a single block that owns a
 * list of child blocks, possibly including nested UDF blocks. Input and output deputy blocks link
 * the block's own connectors to the inner input and output blocks. Block numbers for the whole
 * nested tree are assigned through the diagram's per-type resource arrays, with sub-UDF numbers
 * kept in a separate array. Hardware checks, resource checks, the wiring diagram and hardware
 * changes all recurse through children and deputies. The block is persisted through the
 * StorableInput/StorableOutput format in write/read, and copied through Java serialization in
 * clone.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.BlockPropertyChangeEvent;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.model.MathDetectionParameter;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.UDFXMLHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.dom4j.Document;

/**
 * Block representing a user defined function (UDF).
 */
public class UDFBlock extends SpecialBlock {
    /**
     * Fixed so that the serialization round trip in clone, and any serialized form, keeps matching
     * this class.
     */
    private static final long serialVersionUID = -5367443695319376315L;

    /**
     * The UDF validity is OK.
     */
    public final static transient int STATE_NORMAL = 0;

    /**
     * The UDF data is out of sync with the UDF file.
     */
    public final static transient int STATE_OUT_OF_SYNC = 1;

    /**
     * The UDF was not found.
     */
    public final static transient int STATE_NOT_FOUND = 2;

    /**
     * Locates the UDF source by the UDF path on the PC.
     */
    public final static transient int UDF_SOURCE_LOCATE_FLAG_PC = 0;

    /**
     * Alternative value for fSourceLocateFlag besides UDF_SOURCE_LOCATE_FLAG_PC. These constants
     * are static, so the transient modifier has no effect on serialization.
     */
    public final static transient int UDF_SOURCE_LOCATE_FLAG_BM = 1;

    /**
     * Whether the UDF is valid now.
     */
    protected int validity = STATE_NORMAL;

    /**
     * Whether the password has been destroyed, default is false.
     */
    protected boolean isPwdDestroyed = false;

    /**
     * Children of this UDFBlock.
     */
    protected List<Block> children = new ArrayList<Block>();

    /**
     * InputDeputyBlocks of this UDFBlock.
     */
    protected DeputyBlock[] fInDeputies;

    /**
     * OutputDeputyBlocks of this UDFBlock.
     */
    protected DeputyBlock[] fOutDeputies;

    /**
     * the real HW type.
     */
    private String realHWType;

    /**
     * The method how we get the UDF's source, default getting source from path
     * on the PC.
     */
    protected int fSourceLocateFlag = UDF_SOURCE_LOCATE_FLAG_PC;

    /**
     * List of all blocks, sub-UDF have been expanded into atomic blocks.
     */
    protected transient Vector fBlocksUDFExpansion;

    /**
     * The plain password of UDF. If UDF is not encrypted, this is an empty
     * string.
     */
    protected String password;

    /**
     * The encrypted password of UDF.
     */
    protected String encryptedPassword;

    /**
     * Constructor.
     * 
     * @param diagram
     */
    public UDFBlock(WiringDiagram diagram) {
        // Connector and deputy arrays stay null until one of the init methods runs.
        // isLeftTerminal, isRightTerminal and the deputy count getters treat null as "no
        // deputies".
        super(diagram);
    }

    public UDFBlock() {
        // A block made this way has no wiring diagram until setWiringDiagram is called.
        this(null);
    }

    /**
     * Instance field initializers, including fUDFBlockParameter, run as soon as super(wd) returns,
     * so initInOutDeputyArray already sees the parameter it wires into the "Par" connector.
     */
    public UDFBlock(WiringDiagram wd, int inputCount, int outputCount) {
        super(wd);
        initInOutDeputyArray(inputCount, outputCount);
    }

    @Override
    protected int getDefaultOrder() {
        return 0;
    }

    /**
     * @see DE.allevel.ad.logo.model.Block#getType()
     */
    @Override
    public String getType() {
        return "UDF";
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#getNumberType()
     */
    @Override
    public int getNumberType() {
        // The value 25 is reused elsewhere in this class as the map key and resource index that
        // stands for nested UDF blocks, for example in handleChildBlockNumbers and
        // getBlocksUDFExpansion.
        return 25;
    }

    @Override
    public boolean isLeftTerminal() {

        // The block counts as left terminal whenever no input deputies exist, either because none
        // were built yet or because the UDF has zero inputs.
        return (fInDeputies == null) || (fInDeputies.length == 0);
    }

    @Override
    public boolean isRightTerminal() {

        return (fOutDeputies == null) || (fOutDeputies.length == 0);
    }

    /**
     * Set the validity of UDFBlock
     * 
     * @param validity
     */
    public void setValidity(int validity) {
        this.validity = validity;
    }

    /**
     * 
     * @return The validity of UDFBlock.
     * 
     * @see DE.allevel.ad.udf.UDFBlock#STATE_NORMAL
     * @see DE.allevel.ad.udf.UDFBlock#STATE_NOT_FOUND
     * @see DE.allevel.ad.udf.UDFBlock#STATE_OUT_OF_SYNC
     */
    public int getValidity() {
        return this.validity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#isEqual(java.lang.Object)
     */
    @Override
    public boolean isEqual(Object other) {
        // Beyond the superclass test, two UDF blocks are equal only when their GuidVersionMgr
        // guids match. The version does not take part.
        if (!super.isEqual(other)) {
            return false;
        }

        // The cast relies on super.isEqual having rejected objects of another type. A guid
        // mismatch fails even if every other property matches.
        if (this.getGuid() != ((UDFBlock) other).getGuid()) {
            return false;
        }
        return true;
    }

    /**
     * To check if the blk contains itself.
     * 
     * @param blk
     * @return true or false
     */
    public boolean isUDFSelf(Block blk) {
        // Detects whether blk is, or contains, the same UDF as this block. Any guid/version pair
        // shared between the two managers counts as a match. When there is no match at that level,
        // blk's nested UDF children are searched recursively. Null and non-UDF blocks return false
        // at once.
        boolean isSelf = false;
        if (blk == null) {
            return isSelf;
        }
        if (!(blk instanceof UDFBlock)) {
            return isSelf;
        }

        // Compares every pair from both managers, so the cost grows with the product of the two
        // pair counts.
        for (GuidVersionMgr.GuidVerPair pair : getGuidManager().getGuidMap()) {
            for (GuidVersionMgr.GuidVerPair othPair : ((UDFBlock) blk).getGuidManager().getGuidMap()) {
                if (pair.equals(othPair)) {
                    return true;
                }
            }
        }

        // Only blk's side is descended. This block's own nested UDFs are never walked, so the
        // question is always "does blk contain this UDF".
        for (Block child : ((UDFBlock) blk).getBlocks()) {
            if (child instanceof UDFBlock) {
                if (isUDFSelf(child)) {

                    return true;

                }
            }
        }

        return isSelf;
    }

    /**
     * Checks run in a fixed order: superclass availability, hardware support for "UDF", hardware
     * compatibility of the UDF file, and then each child. Every failure stops the check and
     * returns false at once, after adding one ErrorInfo where the code builds one.
     */
    @Override
    public boolean isAvailable(Hardware hw, List errorList) {
        boolean result = true;

        if (!super.isAvailable(hw, errorList)) {
            return false;
        }

        // Check whether UDF is supported.
        if (!(hw.supports("UDF"))) {
            errorList.add(new ErrorInfo(this, "error.convert.block.unknownBlock", hw));
            return false;
        }

        // The file-based hardware check runs only when UDFFactory knows a path for this guid and
        // the file exists on disk. Otherwise the check is skipped and does not count as a failure.
        String filePath = UDFFactory.instance().getUDFFilePath(this.getGuid());
        if (filePath != null && new File(filePath).exists()) {
            Document document = UDFXMLHandler.loadDocument(filePath);
            if (document.getRootElement() != null) {

                // The "hardware" attribute on the XML root names the hardware the UDF was created
                // for. UDFFactory decides whether it is compatible with the target.
                String hardwareName = document.getRootElement().valueOf("@hardware");
                if (!(UDFFactory.instance().checkHardwareCompatible(hw, hardwareName))) {
                    errorList.add(new ErrorInfo(this, "error.convert.block.unknownBlock", hw));
                    return false;
                }

            }
        }
        // all blocks available.
        for (int i = 0; i < children.size(); i++) {
            // Plain children use their own isAvailable. Nested UDFs go through isSubUDFAvailable
            // instead, so the "UDF" support and file checks run only for the outermost UDF. The
            // first failing child ends the loop.
            if (!(children.get(i) instanceof UDFBlock) && !children.get(i).isAvailable(hw, errorList)) {
                return false;
            }
            if (children.get(i) instanceof UDFBlock) {
                if (!((UDFBlock) children.get(i)).isSubUDFAvailable(hw, errorList)) {
                    return false;
                }
            }
        }
        return result;
    }

    public boolean isSubUDFAvailable(Hardware hw, List errorList) {

        // Assumes the hardware is a Logo. The substitution block it supplies stands for this UDF
        // when its number is checked against the block-count limit.
        Block block = ((Logo) hw).getSubstitutionBlock(this);

        boolean result = true;
        int numberType = block.getNumberType();
        // A number type of -1 means the block carries no number and is never range checked.
        // Otherwise a substitution block numbered above the hardware's RES_BLOCK_COUNT maximum
        // fails.
        if (numberType != -1 && block.getNumber() > hw.getMaxResource(LogoConstants.RES_BLOCK_COUNT)) {
            errorList.add(new ErrorInfo(this, "error.convert.block.numberTooBig", hw));
            result &= false;
        }
        // 4BaseBlockInputs
        if (!hw.supports("4BaseBlockInputs")) {
            // Connector availability is checked only on hardware without "4BaseBlockInputs". The
            // loop stops at the first unavailable connector, but the method goes on with the
            // remaining checks.
            int inConnectorCount = getInConnectorCount();
            if (inConnectorCount > 0) {
                InBlockConnector[] connectors = getInConnectors();
                for (int i = 0; i < connectors.length; i++) {
                    if (!connectors[i].isAvailable(hw, errorList)) {
                        result &= false;
                        break;
                    }
                }
            }
        }
        // Parameter
        if (getParameter() != null) {
            if (!getParameter().isAvailable(hw, errorList)) {
                result &= false;
            }
        }
        // userDefinedName
        if (!hw.supports("userBlockName")) {
            // A non-empty user defined name is an error only on hardware that lacks
            // "userBlockName". A null or empty name always passes.
            if (getUserDefinedName() != null && getUserDefinedName().length() > 0) {
                errorList.add(new ErrorInfo(this, "error.convert.block.userDefinedName", hw));
                result &= false;
            }
        }

        // Check the sub-blocks of this sub-UDF.
        for (int i = 0; i < children.size(); i++) {
            // Unlike isAvailable, a failing child does not end the loop. Every child is visited so
            // errorList collects all problems, and the result is the AND of all checks.
            if (!(children.get(i) instanceof UDFBlock) && !children.get(i).isAvailable(hw, errorList)) {
                result &= false;
            } else if (children.get(i) instanceof UDFBlock) {
                if (!((UDFBlock) children.get(i)).isSubUDFAvailable(hw, errorList)) {
                    result &= false;
                }
            }

        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#isResourceAvailable(DE.allevel.ad.logo.model.WiringDiagram)
     */
    @Override
    public boolean isResourceAvailable(WiringDiagram wd) {
        boolean result = true;

        // Needs the hardware to be a Logo. The memory resources come from the substitution block
        // rather than from this block's getMemoryResources.
        int[] needResources = ((Logo) wd.getHardware()).getSubstitutionBlock(this).getMemoryResources(wd.getHardware());
        // Index getNumberType(), which is 25, is the UDF's own slot. It is set to one unit so the
        // diagram must have at least one free entry there.
        needResources[this.getNumberType()] = 1;

        int[] freeResources = wd.getFreeResources();
        // Compares each resource element-wise with the diagram's free counts. Any single shortfall
        // makes the UDF unplaceable.
        for (int i = 0; i < needResources.length; i++) {
            if (needResources[i] > freeResources[i]) {
                return false;
            }
        }

        return result;

    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#isResourceAvailable(DE.allevel.ad.logo.model.WiringDiagram,
     *      java.util.ArrayList)
     */
    @Override
    public boolean isResourceAvailable(WiringDiagram wd, ArrayList errorList) {
        boolean result = true;

        // Same check as the single-argument overload. It also reports which resource ran short and
        // then checks the numbering room for all nested children.
        int[] needResources = ((Logo) wd.getHardware()).getSubstitutionBlock(this).getMemoryResources(wd.getHardware());
        needResources[this.getNumberType()] = 1;

        int[] freeResources = wd.getFreeResources();
        for (int i = 0; i < needResources.length; i++) {
            if (needResources[i] > freeResources[i]) {
                // The resource name at index i from LogoHardwareFactory builds the localized
                // "hardware.<name>" key. That text is inserted into the "error.notAvailable"
                // message.
                String s = Language.getString("hardware." + LogoHardwareFactory.getInstance().getResourceNames()[i],
                        "Resource");
                s = Language.getString("error.notAvailable", "% not available", s);
                errorList.add(new ErrorInfo(this, s, wd.getHardware()));
                return false;
            }
        }

        // Runs only after all memory resources passed. It checks that block numbers can be found
        // for every child group at every nesting level.
        if (!isResourceAvailable4Children(wd)) {
            String[] params = new String[] { getIdentifier() };
            String s = Language.getString("msg.noresourcesudf", "Insufficient resources for UDFBlock: "
                    + getIdentifier(), params);

            errorList.add(new ErrorInfo(this, s, wd.getHardware()));

            return false;
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#getOutConnectorPosition(DE.allevel.ad.logo.model.OutBlockConnector)
     */
    @Override
    public int getOutConnectorPosition(OutBlockConnector connector) {
        // Matches by identity rather than equals, so only the exact connector object held in
        // fOutConnectors is found. Anything else returns -1.
        for (int i = 0; i < getOutConnectorCount(); i++) {
            if (fOutConnectors[i] == connector) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Initializes the module's IN connectors <br>
     * Default is no connectors but can Overwrite in the subclass.
     */
    @Override
    protected void initInConnectors() {
        // default does nothing
    }

    /**
     * <p>
     * Initializes the module's OUT connectors <br>
     * Default is no connectors But can Overwrite in the subclass.
     */
    @Override
    protected void initOutConnectors() {
        // default does nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#getNumberPrefix()
     */
    @Override
    public String getNumberPrefix() {
        return "U";
    }

    /**
     * Assigns this UDF block's block numbers to itself and its children. Here,
     * the UDF block's children mean all the inner blocks, which can belong to
     * level 1 or level 2 and even more nested UDF blocks.
     * 
     * @param allocateChild
     *            whether block numbers are also assigned to the children.
     * @param allocateNew
     *            true means reassigns blocknumbers for the whole hierarchy,
     *            false only assigns block numbers for itself.
     */
    public void initBlockNumber(boolean allocateChild, boolean allocateNew) {

        // The superclass assigns this block's own number first. Children are numbered only on
        // request and only when a diagram exists, because their numbers come from the diagram's
        // resource arrays.
        super.initBlockNumber();
        if (allocateChild && fWiringDiagram != null) {
            handleChildBlockNumbers(this.fWiringDiagram, allocateNew);
        }

    }

    /**
     * Allowed the UDF's block number to be changed.
     * 
     * @param newNumber
     * @throws IllegalArgumentException
     */
    @Override
    public void changeNumber(int newNumber) throws IllegalArgumentException {

        // Numbers above the hardware's RES_UDF maximum live in the diagram's sub-UDF array, and
        // numbers within it live in the RES_UDF number array. Both arrays are 1-based through
        // index number - 1. For example, with a maximum of 16, moving from 5 to 20 frees slot 4 of
        // the RES_UDF array and marks slot 19 of the sub-UDF array allocated.
        if (newNumber > this.fHardware.getMaxResource(LogoConstants.RES_UDF)) {

            // Keeping the same high number is a no-op. Without this return, the allocation check
            // below would reject the block's own slot.
            if (getNumber() == newNumber) {
                return;
            }

            int[] subUDFResourceArr = this.getWiringDiagram().getSubUDFResource();
            // The value 2 is RES_ALLOCATED. Any other state, free or reserved, may be taken over.
            if (subUDFResourceArr[newNumber - 1] == 2) {
                throw new IllegalArgumentException("New blocknumber is already allocated.");
            }

            // The old slot is released in whichever array the current number belongs to, so only
            // one array ever marks this block allocated.
            if (this.getNumber() > this.fHardware.getMaxResource(LogoConstants.RES_UDF)) {
                subUDFResourceArr[this.getNumber() - 1] = 0;
            } else {
                int[] resourceArr = this.getWiringDiagram().getNumberResource(LogoConstants.RES_UDF);
                resourceArr[this.getNumber() - 1] = 0;

            }
            subUDFResourceArr[newNumber - 1] = 2;
            fBlockNumber = newNumber;
        } else {
            // Moving from a high number back into range checks and marks the RES_UDF array and
            // releases the old sub-UDF slot. Moves that stay within range are left to the
            // superclass.
            if (this.getNumber() > this.fHardware.getMaxResource(LogoConstants.RES_UDF)) {
                int[] resourceArr = this.getWiringDiagram().getNumberResource(LogoConstants.RES_UDF);
                if (resourceArr[newNumber - 1] == 2) {
                    throw new IllegalArgumentException("New blocknumber is already allocated.");
                }
                int[] subUDFResourceArr = this.getWiringDiagram().getSubUDFResource();
                subUDFResourceArr[this.getNumber() - 1] = 0;
                resourceArr[newNumber - 1] = 2;
                fBlockNumber = newNumber;
            } else {
                super.changeNumber(newNumber);
            }
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#compareTo(DE.allevel.ad.logo.model.Block,
     *      DE.allevel.ad.logo.util.DifferenceTableModel)
     */
    @Override
    public boolean compareTo(Block otherBlock, DifferenceTableModel differences) {
        // A superclass mismatch is ignored as long as both blocks are of the same class. The
        // parameter comparison below then decides the result.
        if (!super.compareTo(otherBlock, differences)) {
            if (this.getClass() != otherBlock.getClass()) {
                return false;
            }
        }

        // When a parameter exists, its comparison result is returned, and its differences are
        // recorded in the given table. Without a parameter, same-class blocks compare equal.
        UDFBlockParameter param = (UDFBlockParameter) getParameter();
        if (param != null) {
            return param.compareTo(otherBlock.getParameter(), differences);
        }
        return true;
    }

    @Override
    public void setNumber(int number) {

        super.setNumber(number);

    }

    /**
     * the identifier (editable) of the Block specialized for UDF. (the value
     * should be the same as the name in UDF file)
     */
    protected String identifier = null;

    /**
     * @param newIdentifier
     *            The identifier to set.
     */
    public void setIdentifier(String newIdentifier) {

        // The strings are compared by reference, so an equal text held in a different String
        // object still replaces the field and fires the name change event.
        if (newIdentifier != this.identifier) {
            this.identifier = newIdentifier;
            fireBlockNameChangedEvent();

        }

    }

    /**
     * @return Returns the identifier.
     */
    public String getIdentifier() {
        // Filled lazily from the block number; number 3 gives "UDFXX3". Once set, the value stays
        // even if the number changes later.
        if (identifier == null) {
            identifier = "UDFXX" + getNumber();
        }
        return identifier;
    }

    /**
     * Path of the UDF file on the computer(PC).
     */
    private String udfFilePath = "";

    /**
     * @return The UDF file's path.
     */
    public String getUDFFilePath() {
        return this.udfFilePath;
    }

    /**
     * Sets the UDF file's path.
     * 
     * @param udfFilePath
     */
    public void setUDFFilePath(String udfFilePath) {
        this.udfFilePath = udfFilePath;
    }

    /**
     * The comment of this UDF block.
     */
    private String comment = "";

    /**
     * Slot states in the diagram's number resource arrays that getBlockNumbers and
     * handleChildBlockNumbers read and write. A free slot may be handed out; a reserved slot is
     * used only when free slots run out.
     */
    protected static final int RES_FREE = 0;

    protected static final int RES_RESERVED = 1;

    protected static final int RES_ALLOCATED = 2;

    /**
     * 
     * @return The comment of this UDF block.
     */
    public String getComment() {
        return this.comment;
    }

    /**
     * Sets the comment for this UDF block.
     * 
     * @param comment
     *            Comment of this UDF block.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * <p>
     * Assigns UDF's block numbers to its children.<br>
     * 
     * @param wd
     *            WiringDiagram
     * @param allocateNew
     *            true means reassigns blocknumbers for the whole hierarchy,
     *            false only assigns block numbers for itself.
     * @return true means the blocknumber has changed.
     */
    public boolean handleChildBlockNumbers(WiringDiagram wd, boolean allocateNew) {
        // Works group by group in ascending number type. For each child whose current number is
        // allocated, and only when allocateNew is true, the child takes the lowest available
        // number, and earlier children in the group are shifted so the numbers stay ascending in
        // list order. Every numbered child is marked allocated, and nested UDFs are handled
        // recursively against the same diagram arrays. Returns true if any number changed at any
        // level.
        int blockNumber;
        int number;
        boolean numberChanged = false;

        if (children == null || children.size() == 0) {
            return numberChanged;
        }

        // Only direct children are grouped here; nested UDFs appear under key 25 and handle their
        // own children in the recursive call. Blocks of type -1 and -2 are left out.
        Map<Integer, List<Block>> list = sortChildrenByType();

        Iterator keys = list.keySet().iterator();
        while (keys.hasNext()) {
            Integer key = (Integer) keys.next();
            List<Block> blockList = list.get(key);
            // The corrected free list is used only to count capacity. The actual numbers come from
            // getBlockNumbers on the resource array.
            int[] freeNumbers = correctFreeNumbers(wd.getFreeNumbers(key.intValue()), key.intValue());

            // A shortfall in one group returns false at once. Groups with lower type keys may
            // already have been renumbered by then.
            if (blockList.size() > freeNumbers.length) {
                // not enough free numbers for this block type
                return false;
            }

            int[] resourceArr = null;
            // Sub-UDF numbers are tracked in their own array, separate from the per-type number
            // arrays of the other blocks.
            if (key.intValue() == 25) {
                resourceArr = wd.getSubUDFResource();
            } else {
                resourceArr = wd.getNumberResource(key.intValue());
            }

            for (int i = 0; i < blockList.size(); i++) {
                // Asks for one number each time, so the result is the lowest free slot; a reserved
                // slot is returned only when no free slot is left. For example, with array
                // [2,0,1,0] the result is 2.
                number = getBlockNumbers(resourceArr, 1, key.intValue())[0];
                blockNumber = blockList.get(i).getNumber();
                // A number of zero or less means getBlockNumbers found nothing. A current number
                // outside 1..length would index past the array, so both cases end the method with
                // false.
                if (blockNumber > resourceArr.length || blockNumber <= 0 || number <= 0) {
                    // assigned block number not available
                    return false;
                }

                if (blockList.get(i).getNumberType() == -1) {
                    // no number -> skip
                } else {
                    // if allocateNew, the block number has to be changed
                    if ((resourceArr[blockNumber - 1] == RES_ALLOCATED) && allocateNew
                            && blockList.get(i).getNumber() != number) {
                        // Math detection blocks refer to analog maths blocks by number. Those
                        // references are repointed from the old number to the new one before the
                        // number changes.
                        if (blockList.get(i) instanceof AnalogMathsBlock) {
                            handleMathDetectRefer(blockList.get(i).getNumber(), number);
                        }
                        resourceArr[number - 1] = RES_ALLOCATED;
                        // Swaps the new number backwards through earlier entries to keep ascending
                        // order. For example, if earlier children hold 3 and 6 and the new number
                        // is 4: 4 < 3 fails; 4 < 6 gives the second child 4 and carries 6 forward;
                        // the current child then gets 6.
                        int nextNumber = -1;
                        // keep the numbers ascending in list order
                        for (int j = 0; j < i; j++) {
                            nextNumber = blockList.get(j).getNumber();
                            if (number < nextNumber) {
                                blockList.get(j).setNumber(number);
                                number = nextNumber;
                            }
                        }
                        blockList.get(i).setNumber(number);
                        numberChanged = true;
                    }
                    // remember assigned block number
                    blockNumber = blockList.get(i).getNumber();
                    // Re-reads the number after any swap and marks that slot allocated, so later
                    // getBlockNumbers calls in this loop and in nested UDFs skip it.
                    resourceArr[blockNumber - 1] = RES_ALLOCATED;

                    if (blockList.get(i) instanceof UDFBlock) {
                        // Nested UDFs share the same diagram arrays, so numbers they take are seen
                        // by every later group and sibling.
                        numberChanged |= ((UDFBlock) blockList.get(i)).handleChildBlockNumbers(wd, allocateNew);

                    }
                }
            }
        }

        return numberChanged;
    }

    /**
     * Handles the reference for the math detection block. Sets the new number
     * the old number for the block math detect which referes the block with
     * oldNumer.
     * 
     * @param oldNumer
     * @param newNumber
     */
    private void handleMathDetectRefer(int oldNumer, int newNumber) {
        // Returns at once when the hardware has no "MathDetection" block. Otherwise it updates
        // every direct child MathDetectionBlock whose referenced number equals oldNumer.
        if (!getHardware().isBlockNameAvailable("MathDetection")) {
            return;
        }
        Iterator blocks = getBlocks().iterator();
        while (blocks.hasNext()) {
            Block block = (Block) blocks.next();
            if (block instanceof MathDetectionBlock) {
                MathDetectionParameter param = (MathDetectionParameter) block.getParameter();
                if (oldNumer == param.getReferencedBlockNumber()) {
                    param.setReferencedBlockNumber(newNumber);
                    // Listeners are told that the parameter changed so displays of the referenced
                    // number refresh.
                    block.fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "param;"));
                }
            }

        }
    }

    /**
     * Checks whether there is sufficient block resource to assign block numbers
     * to UDF's children.
     * 
     * @param wd
     *            WiringDiagram
     * @return true means there are sufficient block resource; false means there
     *         are not.
     */
    public boolean isResourceAvailable4Children(WiringDiagram wd) {

        // Dry run of handleChildBlockNumbers. It checks that enough numbers exist for each type
        // group and nested UDF, without marking any slot in the resource arrays.
        if (children == null || children.size() == 0) {
            return true;
        }

        Map<Integer, List<Block>> list = sortChildrenByType();

        Iterator keys = list.keySet().iterator();
        while (keys.hasNext()) {
            Integer key = (Integer) keys.next();
            List<Block> blockList = list.get(key);
            int[] freeNumbers = correctFreeNumbers(wd.getFreeNumbers(key.intValue()), key.intValue());

            // For the UDF type, the free count from getFreeNumbers is not used. Room for nested
            // UDFs is decided by the sub-UDF array through getBlockNumbers below.
            if ((key.intValue() != 25) && blockList.size() > freeNumbers.length) {
                // not enough free numbers for this block type
                return false;
            }

            int[] resourceArr = null;
            if (key.intValue() == 25) {
                resourceArr = wd.getSubUDFResource();
            } else {
                resourceArr = wd.getNumberResource(key.intValue());
            }

            // Requests numbers for the whole group at once. A result of zeros means the free plus
            // reserved slots are fewer than the group size.
            int[] numbers = getBlockNumbers(resourceArr, blockList.size(), key.intValue());
            int number, blockNumber;

            for (int i = 0; i < blockList.size(); i++) {
                number = numbers[i];
                blockNumber = blockList.get(i).getNumber();
                // Any zero number, or a current number outside 1..length, reports that resources
                // are insufficient.
                if (blockNumber > resourceArr.length || blockNumber <= 0 || number <= 0) {
                    // assigned block number not available
                    return false;
                }

                // Recurses so that every nesting level must fit. The same unchanged arrays are
                // checked each time, since nothing is allocated in this method.
                if (blockList.get(i) instanceof UDFBlock) {
                    if (!((UDFBlock) blockList.get(i)).isResourceAvailable4Children(wd)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Judge whether the specified blockNumberType and number reserved for
     * digital Marker blocks' special numbers. For example, when you invoke the
     * interface "<code>getFreeNumbers</code>", you'd better use this procedure
     * to get the correct number list.
     * 
     * @param numberType
     * @param num
     *            the number to be judged.
     * @return true: the number is digital marker block's special number<br>
     *         false: not.
     */
    private boolean isDigitalMarkerSpecialNumber(int numberType, int num) {
        // digital marker numbers 8 and 25 ~ 31 are special.
        if (numberType != 10) {
            return false;
        }
        // Values are 1-based block numbers. getBlockNumbers passes i + 1 for array slot i.
        if (num == 8 || num == 25
                || num == 26 || num == 27
                || num == 28 || num == 29
                || num == 30 || num == 31) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Corrects the free numbers array specified for a specified block type, and
     * then returns the correct free block numbers. Only digital Marker block
     * numbers are filtered; for other types the array is returned unchanged.
     * 
     * @param freeNumbers
     * @param type
     * @return the corrected free numbers.
     */
    private int[] correctFreeNumbers(int[] freeNumbers, int type) {
        // For digital markers (type 10), the special numbers are dropped so they never count as
        // free capacity. For example, [7, 8, 9, 25, 32] becomes [7, 9, 32]. Every other type gets
        // the same array back.
        int i;
        int[] correctFreeNumbers = new int[freeNumbers.length];
        int j = 0;
        if (type != 10) {
            return freeNumbers;
        }

        for (i = 0; i < freeNumbers.length; i++) {
            if (!isDigitalMarkerSpecialNumber(type, freeNumbers[i])) {
                correctFreeNumbers[j] = freeNumbers[i];
                j++;
            }
        }

        // Trims the work array to the j numbers kept, so its length is the real free count.
        int[] returnArr = new int[j];
        System.arraycopy(correctFreeNumbers, 0, returnArr, 0, j);

        return returnArr;
    }

    /**
     * Gets block numbers for a block set.
     * 
     * @param resourceArr
     *            mark whether block number is used.
     * @param blockCount
     *            number of block numbers needed.
     * @param numberType
     *            the block number type.
     * @return sorted block numbers, zeros if not enough numbers are available.
     */
    private int[] getBlockNumbers(int[] resourceArr, int blockCount, int numberType) {
        // Splits the 1-based numbers into free and reserved lists, fills from free first and tops
        // up from reserved, then sorts. For example, with array [0,2,1,0] and 3 numbers needed for
        // a non-marker type, the free numbers are 1 and 4 and the reserved number is 3, so the
        // result is [1,3,4]. Asking for 4 returns [0,0,0,0].
        int[] freeNumbers = new int[resourceArr.length];
        int[] reservedNumbers = new int[resourceArr.length];

        int freeCount = 0;
        int reservedCount = 0;

        for (int i = 0; i < resourceArr.length; i++) {
            // Digital marker special numbers count as reserved whatever their slot state.
            // Allocated slots go into neither list and are never returned.
            if (isDigitalMarkerSpecialNumber(numberType, i + 1)) {
                // digital marker special numbers should all be reserved.
                reservedNumbers[reservedCount++] = i + 1;
            } else if (resourceArr[i] == RES_FREE) {
                freeNumbers[freeCount++] = i + 1;
            } else if (resourceArr[i] == RES_RESERVED) {
                reservedNumbers[reservedCount++] = i + 1;
            }
        }

        int[] returnArr = new int[blockCount];

        // Returns an array of zeros of the requested length. Callers detect the shortfall through
        // a number <= 0.
        if (blockCount > freeCount + reservedCount) {
            return returnArr;
        }

        if (blockCount > freeCount) {
            System.arraycopy(freeNumbers, 0, returnArr, 0, freeCount);

            // With no free numbers, the whole result comes from the reserved list. Otherwise the
            // reserved numbers fill the slots after the free ones.
            if (freeCount <= 0) {
                System.arraycopy(reservedNumbers, 0, returnArr, 0, blockCount);
            } else {
                System.arraycopy(reservedNumbers, 0, returnArr, freeCount, blockCount - freeCount);
            }
        } else {
            System.arraycopy(freeNumbers, 0, returnArr, 0, blockCount);
        }

        // The merged free and reserved numbers are sorted, so callers always get ascending
        // numbers.
        Arrays.sort(returnArr);

        return returnArr;

    }

    /**
     * Gets and sorts the children blocks according to the block orders and
     * blocktypes.
     * 
     * @return a map of the blocks.
     */
    private Map<Integer, List<Block>> getSortedChildren() {
        // Groups every atomic descendant, with nested UDFs flattened by getBlocksUDFExpansion, by
        // number type in a TreeMap. Key order is therefore ascending, and each group is sorted by
        // block number. Only virtual blocks of type -2 are left out; blocks of type -1 are kept.
        Map<Integer, List<Block>> map = new TreeMap<Integer, List<Block>>();

        Enumeration blockEnum = getBlocksUDFExpansion().elements();
        Block block = null;
        int type;
        List<Block> typedBlockList;

        while (blockEnum.hasMoreElements()) {
            block = (Block) blockEnum.nextElement();
            type = block.getNumberType();

            if (type == -2) {
                continue; // it's a virtual block.
            }

            typedBlockList = map.get(Integer.valueOf(type));
            if (typedBlockList == null) {
                typedBlockList = new ArrayList<Block>();
                map.put(Integer.valueOf(type), typedBlockList);
            }

            typedBlockList.add(block);
        }

        for (List<Block> sortedBlockList : map.values()) {
            Collections.sort(sortedBlockList, new Comparator<Block>() {
                public int compare(Block o1, Block o2) {
                    return o1.getNumber() - o2.getNumber();
                }
            });
        }

        return map;
    }

    /**
     * Get and sort the children blocks according to the block types.
     * 
     * @return A Map of the blocks.
     */
    private Map<Integer, List<Block>> sortChildrenByType() {
        // Unlike getSortedChildren, this looks only at direct children. It keeps nested UDF blocks
        // themselves under key 25 and leaves out both -1 and -2 blocks.
        Map<Integer, List<Block>> map = new TreeMap<Integer, List<Block>>();
        int type;
        List<Block> typedBlockList;

        for (Block block : getBlocks()) {
            type = block.getNumberType();

            if ((type == -1) || (type == -2)) {
                continue; // it's a virtual block.
            }

            typedBlockList = map.get(Integer.valueOf(type));
            if (typedBlockList == null) {
                typedBlockList = new ArrayList<Block>();
                map.put(Integer.valueOf(type), typedBlockList);
            }

            typedBlockList.add(block);
        }

        for (List<Block> sortedBlockList : map.values()) {
            Collections.sort(sortedBlockList, new Comparator<Block>() {
                public int compare(Block o1, Block o2) {
                    return o1.getNumber() - o2.getNumber();
                }
            });
        }

        return map;
    }

    /**
     * Get the list of all blocks, sub-UDF have been expanded into atomic
     * blocks.<BR>
     * The UDF tree like bellow:
     * 
     * <pre>
     * *           UDF1
     *           |--OR1
     *           |--NotAnd2
     *           |--UDF2
     *                 |--OR3
     *                 |--AND2
     * *</pre>
     * 
     * The returned blocks like bellow:
     * 
     * <pre>
     * *            OR1
     *           NotAnd2
     *           OR3
     *           AND2
     * *</pre>
     * 
     * @return the expanded block list.
     */
    public Vector getBlocksUDFExpansion() {

        // Reuses and clears the same Vector on every call, so a list obtained earlier is emptied
        // and refilled by the next call. Nested UDFs copy their elements into this vector through
        // addAll.
        if (fBlocksUDFExpansion == null) {
            fBlocksUDFExpansion = new Vector();
        } else {
            fBlocksUDFExpansion.clear();
        }

        Block blk = null;

        for (int i = 0; i < getBlocks().size(); i++) {
            blk = getBlocks().get(i);
            // Type 25 marks a nested UDF, which is replaced by its own expansion. Any depth
            // flattens into atomic blocks in child order, as the tree in the javadoc shows.
            if (blk.getNumberType() == 25) {
                fBlocksUDFExpansion.addAll(((UDFBlock) blk).getBlocksUDFExpansion());

            } else {
                fBlocksUDFExpansion.add(blk);
            }
        }

        return fBlocksUDFExpansion;
    }

    /**
     * Get and sort children by block numbers.
     * 
     * @return the sorted children map.
     */
    public Map<Integer, List<Block>> getSortedOffspring() {
        // The returned map is the one from getSortedChildren: all atomic descendants grouped by
        // number type and sorted by number.
        List<Block> list = new ArrayList<Block>();

        getNumberedOffspring(list);

        return getSortedChildren();
    }

    /**
     * Gets the children of this UDF.
     * 
     * @param list
     *            the child list.
     */
    private void getNumberedOffspring(List<Block> list) {
        // Adds this UDF first and then walks the children in order. Each nested UDF adds itself
        // before its own children, and blocks of type -1 are skipped. For UDF1 holding OR1 and
        // UDF2(OR3), the list becomes [UDF1, OR1, UDF2, OR3].
        list.add(this);
        for (Block block : children) {
            if (block.getNumberType() == -1) {
                continue;
            }
            if (block instanceof UDFBlock) {
                ((UDFBlock) block).getNumberedOffspring(list);
            } else {

                list.add(block);
            }
        }
    }

    /**
     * Gets the position of the child Block.
     * 
     * @param child
     * @return Child Block's position.
     */
    public int getChildBlockOrder(Block child) {
        // Type 0 blocks are counted within their own group. Every other block is counted within
        // one list that joins all non-zero groups in ascending type order and then by number. The
        // result is -1 when the child is not in that list.
        Map<Integer, List<Block>> sortedChildren = getSortedChildren();
        int type = child.getNumberType();
        if (type == 0) {
            return sortedChildren.get(Integer.valueOf(type)).indexOf(child);
        } else {
            List<Block> blockList = new ArrayList<Block>();
            for (Map.Entry<Integer, List<Block>> entry : sortedChildren.entrySet()) {
                if (entry.getKey().intValue() == 0) {
                    continue;
                }
                blockList.addAll(entry.getValue());
            }
            return blockList.indexOf(child);
        }
    }

    /**
     * Gets the Block assigned by its order.
     * 
     * @param order
     *            (position) of the block.
     * @param isProgramLine
     *            Whether it's a program line or not
     * @return The Block
     */
    public Block getBlockByOrder(int order, boolean isProgramLine) {
        // Inverse of getChildBlockOrder using the same two orderings. An order outside the list
        // range throws from List.get.
        Map<Integer, List<Block>> sortedChildren = getSortedChildren();

        if (isProgramLine) {
            return sortedChildren.get(Integer.valueOf(0)).get(order);
        } else {
            List<Block> blockList = new ArrayList<Block>();
            for (Map.Entry<Integer, List<Block>> entry : sortedChildren.entrySet()) {
                if (entry.getKey().intValue() == 0) {
                    continue;
                }
                blockList.addAll(entry.getValue());
            }

            return blockList.get(order);
        }
    }

    /**
     * Sets the given Wiring Diagram to be in all nested UDFs.
     * 
     * @param newWiringDiagram
     */
    @Override
    public void setWiringDiagram(WiringDiagram newWiringDiagram) {
        // The old hardware is captured before setHardware replaces it, so the change event below
        // can carry both values.
        Hardware oldHardware = fHardware;
        fWiringDiagram = newWiringDiagram;
        Hardware newHardware = null;
        if (newWiringDiagram != null) {
            newHardware = newWiringDiagram.getHardware();
            this.setHardware(newHardware);
        }
        // in children.
        if (children != null && children.size() > 0) {
            // Children and both deputy arrays take the same diagram, so the whole nested tree
            // always shares one diagram.
            for (Block block : children) {
                block.setWiringDiagram(newWiringDiagram);
            }
        }

        if (fInDeputies != null) {
            for (DeputyBlock inDeputy : fInDeputies) {
                inDeputy.setWiringDiagram(newWiringDiagram);
            }
        }

        if (fOutDeputies != null) {
            for (DeputyBlock outDeputy : fOutDeputies) {
                outDeputy.setWiringDiagram(newWiringDiagram);
            }
        }

        // The hardware change is fired only when the hardware name differs or no hardware existed
        // before. hardwareChanged then passes the event on to all children and deputies.
        if (newHardware != null && (oldHardware == null || !oldHardware.getName().equals(newHardware.getName()))) {
            hardwareChanged(new HardwareChangedEvent(this, oldHardware, newHardware));
        }

        // The superclass runs last, after children and deputies already point at the new diagram.
        super.setWiringDiagram(newWiringDiagram);
    }

    /**
     * 
     * @return the version of the guid manager.
     */
    public String getVersion() {
        return guidMgr.getVersion();
    }

    @Override
    public String getIconName() {

        return "UDFDefaultIcon.gif";
    }

    @Override
    public int getOpcode(Hardware hw, int blockNr) throws IllegalArgumentException {

        // Assumes the hardware is a Logo7. getName() always returns "UDF", so the opcode depends
        // only on the hardware.
        return ((Logo7) hw).getUDFRelatedOpcode(getName());

    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#getOpcode()
     */
    @Override
    public int getOpcode() throws RuntimeException {
        return getOpcode(getHardware(), 0);
    }

    /**
     * Indicates if the block supports a user defined name, which depends on the
     * hardware of the wiring diagram.
     * 
     * @return true if the hardware supports user block names.
     */
    @Override
    public boolean supportsUserDefinedName() {
        // A missing diagram or hardware shows up as a NullPointerException. It is rethrown as
        // IllegalStateException so callers get a defined exception type.
        try {
            return getWiringDiagram().getHardware().supports("userBlockName");
        } catch (NullPointerException e) {
            throw new IllegalStateException("block.supportsUserDefinedName(): Noch keine Hardware definiert");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        // Deep copy through Java serialization. Everything reachable from non-transient fields is
        // written and read back as new objects. The transient fBlocksUDFExpansion comes back null
        // and is rebuilt on the next getBlocksUDFExpansion call.
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(os);

            oos.writeObject(this);
            oos.close();

            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(os.toByteArray()));
            Object obj = ois.readObject();
            os.close();
            ois.close();
            return obj;

        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only after an I/O or class-lookup failure whose stack trace was printed, so
        // callers receive null instead of a copy.
        return null;
    }

    @Override
    public Object acceptVisitor(Visitor visitor) {
        // CompilerToHardware visitors get null without visiting this block. Every other visitor is
        // handled by the superclass.
        if (visitor instanceof CompilerToHardware) {
            return null;
        }
        return super.acceptVisitor(visitor);
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#write(CH.ifa.draw.util.StorableOutput)
     */
    @Override
    public void write(StorableOutput dw) {
        // Stream layout: base block, identifier, guid manager, comment, state, validity, password,
        // encrypted password, destroyed flag, children, input deputies, output deputies, real HW
        // type. read consumes the same fields in exactly this order, so both methods must change
        // together.
        super.write(dw);
        dw.writeString(getIdentifier());
        dw.writeStorable(getGuidManager());

        dw.writeString(getComment());
        dw.writeInt(getState());
        dw.writeInt(getValidity());

        dw.writeString(this.getPassword());
        dw.writeString(this.getEncryptedPassword());
        dw.writeBoolean(this.isPasswordDestroyed());

        // For each child: the block, its out-connector count, and for each connector its link
        // count followed by the linked in connectors. An empty or null child list writes a single
        // 0.
        if (getBlocks() != null && getBlocks().size() > 0) {

            dw.writeInt(getBlocks().size());
            for (int i = 0; i < getBlocks().size(); i++) {
                dw.writeStorable((Storable) (getBlocks().get(i)));

                dw.writeInt(getBlocks().get(i).getOutConnectorCount());
                for (int j = 0; j < getBlocks().get(i).getOutConnectorCount(); j++) {
                    dw.writeInt(getBlocks().get(i).getOutConnector(j).getLinkedConnectorsCount());
                    InBlockConnectorEnumeration enumeration = getBlocks().get(i).getOutConnector(j)
                            .getLinkedConnectors();
                    while (enumeration.hasMoreElements()) {
                        dw.writeStorable((Storable) enumeration.nextElement());
                    }
                }
            }
        } else {
            dw.writeInt(0);
        }

        // For each input deputy, only output connector 0 and its linked in connectors are written.
        // A null array writes 0, which read turns into an empty array.
        if (fInDeputies != null) {
            dw.writeInt(fInDeputies.length);
            for (int i = 0; i < fInDeputies.length; i++) {
                dw.writeStorable(fInDeputies[i]);

                dw.writeInt(fInDeputies[i].getOutConnector(0).getLinkedConnectorsCount());

                InBlockConnectorEnumeration enumeration = fInDeputies[i].getOutConnector(0).getLinkedConnectors();
                while (enumeration.hasMoreElements()) {
                    dw.writeStorable((Storable) enumeration.nextElement());
                }
            }
        } else {
            dw.writeInt(0);
        }

        // Output deputies store their input connector 0 and the out connectors linked to it,
        // mirroring the input deputy layout.
        if (fOutDeputies != null) {
            dw.writeInt(fOutDeputies.length);
            for (int i = 0; i < fOutDeputies.length; i++) {
                dw.writeStorable(fOutDeputies[i]);

                dw.writeInt(fOutDeputies[i].getInConnector(0).getLinkedConnectorsCount());

                OutBlockConnectorEnumeration enumeration = fOutDeputies[i].getInConnector(0).getLinkedConnectors();
                while (enumeration.hasMoreElements()) {
                    dw.writeStorable((Storable) enumeration.nextElement());
                }
            }
        } else {
            dw.writeInt(0);
        }

        dw.writeString(this.realHWType);
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#preInsert(DE.allevel.ad.logo.model.WiringDiagram)
     */
    @Override
    public String preInsert(WiringDiagram wd) {
        // When the diagram reports this block as right terminal, every output is hidden and made
        // unconnectable; otherwise outputs are shown and connectable. Null connector slots are
        // skipped. Always returns null.
        if (getOutConnectorCount() > 0) {
            boolean visibility = wd.isRightTerminal(this);
            for (int i = 0; i < getOutConnectorCount(); i++) {
                if (getOutConnector(i) != null) {
                    this.getOutConnector(i).setVisible(!visibility);
                    this.getOutConnector(i).setConnectable(!visibility);
                }
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#read(CH.ifa.draw.util.StorableInput)
     */
    @Override
    public void read(StorableInput dr) throws IOException {
        // Reads the fields in the same order write produces them. setIdentifier also fires a name
        // change event during loading.
        super.read(dr);
        setIdentifier(dr.readString());
        setGuidManager((GuidVersionMgr) dr.readStorable());

        comment = dr.readString();
        state = dr.readInt();
        validity = dr.readInt();

        password = dr.readString();
        encryptedPassword = dr.readString();
        isPwdDestroyed = dr.readBoolean();

        // The child list is replaced only when at least one child was stored. With a count of 0,
        // the existing list, including any children already added, is kept.
        int count = dr.readInt();
        if (count > 0) {
            children = new ArrayList<Block>();
            for (int i = 0; i < count; i++) {
                children.add((Block) dr.readStorable());
                // Links are restored as each child is read, connecting its out connector j to each
                // stored in connector.
                int connectorCnt = dr.readInt();
                for (int j = 0; j < connectorCnt; j++) {
                    int linkerCnt = dr.readInt();
                    for (int k = 0; k < linkerCnt; k++) {
                        (children.get(i)).getOutConnector(j).connect((InBlockConnector) dr.readStorable());
                    }
                }
            }
        }

        count = dr.readInt();
        // The written counts are never negative, so both deputy arrays are always replaced, and a
        // stored 0 gives an empty array.
        if (count >= 0) {
            fInDeputies = new DeputyBlock[count];
            for (int i = 0; i < count; i++) {
                fInDeputies[i] = (DeputyBlock) dr.readStorable();

                int connectorCnt = dr.readInt();
                for (int j = 0; j < connectorCnt; j++) {
                    fInDeputies[i].getOutConnector(0).connect((InBlockConnector) dr.readStorable());
                }
            }

        }
        count = dr.readInt();
        if (count >= 0) {
            fOutDeputies = new DeputyBlock[count];
            for (int i = 0; i < count; i++) {
                fOutDeputies[i] = (DeputyBlock) dr.readStorable();

                int connectorCnt = dr.readInt();
                for (int j = 0; j < connectorCnt; j++) {
                    fOutDeputies[i].getInConnector(0).connect((OutBlockConnector) dr.readStorable());
                }
            }
        }

        realHWType = dr.readString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#getName()
     */
    @Override
    public String getName() {
        return "UDF";
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#getLocalizedName(boolean)
     */
    @Override
    public String getLocalizedName(boolean withNumber) {
        // With a number, the result is the number string followed by the identifier in brackets,
        // for example "<number string> [UDFXX3]". Without one, it is the localized type name, with
        // "UDF" as the fallback text.
        if (withNumber) {
            StringBuffer result = new StringBuffer(getNumberString());
            result.append(" [");
            result.append(getIdentifier()).append("]");
            return result.toString();
        } else {
            String blockType = Language.getString(getLanguageKey(), getName());
            return blockType.toString();
        }
    }

    /**
     * A display state kept apart from validity, although both default to STATE_NORMAL and both are
     * persisted by write and read.
     */
    private int state = STATE_NORMAL;

    /**
     * Set the block state.
     * 
     * @param state
     */
    public void setState(int state) {
        // Only a real change has an effect: the first UDFBlockFigure among the name listeners is
        // invalidated so it redraws. Other listeners are not notified.
        int oldState = this.state;
        this.state = state;
        if (oldState != state) {
            for (Object o : fBlockNameChangedListeners) {
                if (o instanceof UDFBlockFigure) {
                    ((UDFBlockFigure) o).invalidate();
                    break;
                }
            }

        }
    }

    /**
     * Get the block state.
     * 
     * @return the block state.
     */
    public int getState() {
        return this.state;
    }

    /**
     * @return the number of input deputies.
     */
    public int getInDeputyBlockCount() {
        if (fInDeputies == null) {
            return 0;
        }
        return fInDeputies.length;
    }

    /**
     * @return the number of output deputies.
     */
    public int getOutDeputyBlockCount() {
        if (fOutDeputies == null) {
            return 0;
        }
        return fOutDeputies.length;
    }

    /**
     * Returns the block's IN connector related to the given in deputy block's
     * IN connector. This is used by the compiler.
     * 
     * @param udfInputConnector
     * @return the IN connector of the lowest numbered linked block.
     */
    public BlockConnector getFirstBlockInputConnector(InBlockConnector udfInputConnector) {
        // The argument is an input connector owned by an input deputy. Its deputy's output
        // connector 0 lists the blocks fed inside the UDF. Each linked connector is followed
        // through nested deputies, taking the first link at each level, and the connector whose
        // owner has the lowest block number is returned. Returns null when nothing is linked.
        BlockConnector inConnector = null;
        BlockConnector firstInConnector = null;

        InBlockConnectorEnumeration linkedConnectors = udfInputConnector.getOwner().getOutConnector(0)
                .getLinkedConnectors();
        if (linkedConnectors.hasMoreElements()) {
            firstInConnector = linkedConnectors.nextElement();

            while (firstInConnector.getOwner() instanceof DeputyBlock) {
                firstInConnector = firstInConnector.getOwner().getOutConnector(0).getLinkedConnectors().nextElement();
            }

        }

        while (linkedConnectors.hasMoreElements()) {
            inConnector = linkedConnectors.nextElement();

            while (inConnector.getOwner() instanceof DeputyBlock) {
                inConnector = inConnector.getOwner().getOutConnector(0).getLinkedConnectors().nextElement();
            }

            // The first match found becomes the starting best value, and later candidates replace
            // it only if their owner's number is strictly smaller.
            if (inConnector.getOwner().getNumber() < firstInConnector.getOwner().getNumber()) {
                firstInConnector = inConnector;
            }
        }

        return firstInConnector;
    }

    /**
     * Returns the block's OUT connector related to the given out deputy block's
     * OUT connector. This is used by the compiler.
     * 
     * @param udfOutputConnector
     * @return the first OUT connector not owned by a deputy block.
     */
    public BlockConnector getFirstBlockOutputConnector(OutBlockConnector udfOutputConnector) {
        // Walks upstream from an output deputy through each deputy's input connector 0 until it
        // reaches a connector not owned by a deputy. Returns null if a link along the way is
        // missing.
        DeputyBlock deputyBlk;
        BlockConnector outConnector = udfOutputConnector;
        do {
            if (outConnector != null && outConnector.getOwner() instanceof DeputyBlock) {

                deputyBlk = (DeputyBlock) outConnector.getOwner();
                outConnector = (BlockConnector) deputyBlk.getInConnector(0).getLinkedConnector();
            }

        } while (outConnector != null && outConnector.getOwner() instanceof DeputyBlock);
        return outConnector;
    }

    /**
     * Gets the block's out connector on the final level.
     * 
     * @param udfOutputConnector
     * @return the OUT connector not owned by a deputy block.
     */
    public OutBlockConnector getBlockOutConnector(OutBlockConnector udfOutputConnector) {
        DeputyBlock deputyBlk;
        OutBlockConnector outConnector;
        // Starts at input connector 0 of the deputy that owns the given connector and follows the
        // linked out connectors upstream until the owner is no longer a deputy.
        InBlockConnector inConnector = udfOutputConnector.getOwner().getInConnector(0);

        outConnector = inConnector.getLinkedConnector();

        while (outConnector.getOwner() instanceof DeputyBlock) {
            deputyBlk = (DeputyBlock) outConnector.getOwner();
            inConnector = deputyBlk.getInConnector(0);
            outConnector = inConnector.getLinkedConnector();

            while (outConnector.getOwner() instanceof DeputyBlock) {
                deputyBlk = (DeputyBlock) outConnector.getOwner();
                inConnector = deputyBlk.getInConnector(0);
                outConnector = inConnector.getLinkedConnector();
            }
        }
        return outConnector;
    }

    /**
     * Gets the connectors' count of the UDF block.
     * 
     * @return A int[] with the first value inputConnectors count, and second
     *         value the output.
     */
    public int[] getConnectorCounts() {
        // Only the first two entries are filled. Index 0 counts every input connector, including
        // the trailing "Par" connector that the init methods add.
        int[] ret = new int[4];
        ret[0] = fInConnectors.length;
        ret[1] = fOutConnectors.length;
        return ret;
    }

    /**
     * Removes directly the block from the children list of this block.
     * 
     * @param block
     */
    public void remove(Block block) {
        // Only removes the block from the child list. Its connections and its slot in the number
        // resource arrays are not touched here.
        children.remove(block);
    }

    /**
     * Judges whether the target udf block is compatible; always returns false.
     * 
     * @param targetBlock
     * @return false.
     */
    public boolean isCompatible(UDFBlock targetBlock) {
        return false;

    }

    /**
     * Shared by every "Par" connector built in this class. setUDFBlockParameter replaces the field
     * but leaves connectors that already exist unchanged.
     */
    private UDFBlockParameter fUDFBlockParameter = new UDFBlockParameter(this);

    /**
     * 
     * @param fUDFBlockParameter
     */
    public void setUDFBlockParameter(UDFBlockParameter fUDFBlockParameter) {
        this.fUDFBlockParameter = fUDFBlockParameter;
    }

    /**
     * An instance of GuidVersionMgr consists of a guid and all its versions
     * associated.
     */
    private GuidVersionMgr guidMgr = new GuidVersionMgr();

    public void initInConnectors4EditMode(Vector<Block> inputBlocks) {
        // Edit mode sizes the connector array for one input per block plus "Par" in the last slot,
        // but fills only the "Par" slot and builds no deputies.
        fInConnectors = new InBlockConnector[inputBlocks.size() + 1];
        fInConnectors[fInConnectors.length - 1] = new ParameterInBlockConnector(this, fUDFBlockParameter, "Par");
    }

    public void initOutConnectors4EditMode(Vector<Block> outputBlocks) {
        // No deputies are built in edit mode, so the output slots stay empty.
        fOutConnectors = new OutBlockConnector[outputBlocks.size()];
    }

    public void initInConnectors4UseMode(Vector<Block> inputBlocks) {
        // For each inner input block, builds an input deputy carrying the block's number and
        // signal type. The deputy takes over the input block's output connector, and the deputy's
        // input connector becomes the UDF's input. With two inputs, the result is fInConnectors =
        // [deputy0.in, deputy1.in, Par].
        fInConnectors = new InBlockConnector[inputBlocks.size() + 1];
        fInDeputies = new DeputyBlock[inputBlocks.size()];
        fInConnectors[fInConnectors.length - 1] = new ParameterInBlockConnector(this, fUDFBlockParameter, "Par");
        for (int i = 0; i < inputBlocks.size(); i++) {
            InputBlock inputBlock = (InputBlock) inputBlocks.get(i);
            DeputyBlock block = new DeputyBlock(fWiringDiagram);
            block.setNumber(inputBlock.getNumber());
            // get the InputBlock signaltype
            block.setBinaryAnalogType(inputBlock.getOutConnector(0).getSignalType());
            block.setInputType(true);
            fInDeputies[i] = block;
            fInDeputies[i].setParent(this);
            // The connector object is moved rather than copied. Its owner is switched to the
            // deputy, so links already on it now start from the deputy.
            fInDeputies[i].fOutConnectors[0] = inputBlocks.get(i).getOutConnector(0);
            fInDeputies[i].fOutConnectors[0].setOwner(fInDeputies[i]);
            fInDeputies[i].setUserDefinedName(inputBlocks.get(i).getUserDefinedName());
            // The visible connector name is the input block's user defined name, or its number
            // string when the name is null or empty.
            if (null == inputBlocks.get(i).getUserDefinedName() || inputBlocks.get(i).getUserDefinedName().equals("")) {
                fInDeputies[i].getInConnector(0).setName(inputBlocks.get(i).getNumberString());
            } else {
                fInDeputies[i].getInConnector(0).setName(inputBlocks.get(i).getUserDefinedName());
            }
        }

        // Done after all deputies exist, so slot i always matches deputy i and the last slot stays
        // "Par".
        for (int i = 0; i < inputBlocks.size(); i++) {
            fInConnectors[i] = fInDeputies[i].getInConnector(0);
        }
    }

    public void initOutConnectors4UseMode(Vector<Block> outputBlocks) {
        // Mirror of initInConnectors4UseMode for outputs. Each deputy takes over the output
        // block's input connector, and the deputy's own output connector becomes the UDF output.
        // There is no parameter slot, so the array length equals the number of outputs.
        fOutConnectors = new OutBlockConnector[outputBlocks.size()];
        fOutDeputies = new DeputyBlock[outputBlocks.size()];
        for (int i = 0; i < outputBlocks.size(); i++) {
            OutputBlock outputBlock = (OutputBlock) outputBlocks.get(i);
            DeputyBlock block = new DeputyBlock(fWiringDiagram);
            block.setNumber(outputBlock.getNumber());
            block.setBinaryAnalogType(outputBlock.getInConnector(0).getSignalType());
            block.setInputType(false);
            fOutDeputies[i] = block;
            fOutDeputies[i].setParent(this);
            // The output block's input connector is moved to the deputy and re-owned, so its
            // upstream links now end at the deputy.
            fOutDeputies[i].setInconnector(outputBlocks.get(i).getInConnector(0));
            fOutDeputies[i].getInConnector(0).setOwner(fOutDeputies[i]);
            fOutDeputies[i].setUserDefinedName(outputBlocks.get(i).getUserDefinedName());

            if (null == outputBlocks.get(i).getUserDefinedName() || outputBlocks.get(i).getUserDefinedName().equals("")) {
                fOutDeputies[i].getOutConnector(0).setName(outputBlocks.get(i).getNumberString());
            } else {
                fOutDeputies[i].getOutConnector(0).setName(outputBlocks.get(i).getUserDefinedName());
            }
        }

        for (int i = 0; i < outputBlocks.size(); i++) {
            // The UDF's output connectors are the deputies' own outputs, in the same order as
            // outputBlocks.
            fOutConnectors[i] = fOutDeputies[i].fOutConnectors[0];
        }
    }

    /**
     * Adds a new blok as a child.
     */

    public void add(Block block) {

        // Duplicates, judged by contains and therefore equals, are ignored.
        if (!children.contains(block)) {
            children.add(block);
        }

    }

    /**
     * 
     * @return the guid manager.
     */
    public GuidVersionMgr getGuidManager() {
        return this.guidMgr;
    }

    /**
     * 
     * @return the guid.
     */
    public long getGuid() {
        return guidMgr.getGuid();
    }

    /**
     * 
     * @param guidMgr
     */
    public void setGuidManager(GuidVersionMgr guidMgr) {
        this.guidMgr = guidMgr;
    }

    /**
     * 
     * @return the children of this block.
     */
    public List<Block> getBlocks() {
        return children;
    }

    /**
     * Gets the Block by type and number.
     * 
     * @param type
     *            The type of the block being got.
     * @param blockNumber
     *            The number of the block being got.
     * @return the block, or null if not found.
     */
    public Block getBlockByNumber(int type, int blockNumber) {
        // This block itself is checked first, then its direct children only. Blocks inside nested
        // UDFs are not found here.
        if (type == this.getNumberType() && blockNumber == this.getNumber()) {
            return this;
        }
        for (Block blk : children) {
            if (blk.getNumberType() == type && blk.getNumber() == blockNumber) {
                return blk;
            }
        }
        return null;
    }

    /**
     * Sets the specified input deputy
     * 
     * @param index
     *            position of the deputy being set
     * @param block
     *            The deputy block
     */
    public void setInputDeputy(int index, DeputyBlock block) {
        // The UDF input slot at index becomes the deputy's input connector and is renamed after
        // the deputy's block name. The array must already be large enough for index.
        fInDeputies[index] = block;
        fInConnectors[index] = block.getInConnector(0);
        fInConnectors[index].setName(block.getName());
    }

    /**
     * Gets the specified input deputy.
     * 
     * @param index
     *            position of the deputy being got
     * @return the input deputy.
     */
    public DeputyBlock getInputDeputy(int index) {
        return fInDeputies[index];
    }

    /**
     * Gets all the input deputies.
     * 
     * @return the input deputies.
     */

    public DeputyBlock[] getInputDeputies() {
        return fInDeputies;
    }

    /**
     * Sets the specified output deputy
     * 
     * @param index
     *            position of the deputy being set
     * @param block
     *            The deputy block
     */
    public void setOutputDeputy(int index, DeputyBlock block) {
        fOutDeputies[index] = block;
        // Same wiring as setInputDeputy, for the deputy's output connector 0 and the matching
        // output slot.
        fOutConnectors[index] = block.getOutConnector(0);
        fOutConnectors[index].setName(block.getName());
    }

    /**
     * Gets the index of the specified in deputy.
     * 
     * @param deputy
     * @return -1 means the deputy does not belong to this udf block.
     */
    public int getIndexOfInputDeputy(DeputyBlock deputy) {
        // Matches by identity. A deputy equal to one in the array but not the same object returns
        // -1.
        for (int i = 0; i < fInDeputies.length; i++) {
            if (deputy == fInDeputies[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the index of the specified out deputy.
     * 
     * @param deputy
     * @return -1 means the deputy does not belong to this udf block.
     */
    public int getIndexOfOutputDeputy(DeputyBlock deputy) {
        for (int i = 0; i < fOutDeputies.length; i++) {
            if (deputy == fOutDeputies[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets the specified output deputy
     * 
     * @param index
     *            position of the deputy being got
     * @return the output deputy.
     */
    public DeputyBlock getOutputDeputy(int index) {
        return fOutDeputies[index];
    }

    /**
     * Gets all the output deputies.
     * 
     * @return the output deputies.
     */
    public DeputyBlock[] getOutputDeputies() {
        return fOutDeputies;
    }

    /**
     * Is there any connection between the children InputDeputy blocks and
     * OutputDeputy blocks. Always returns false.
     * 
     * @param inIndex
     *            index of the InputDeputy being decided
     * @param outIndex
     *            index of the OutputDeputy being decided
     * @return false.
     */
    public boolean isConnected(int inIndex, int outIndex) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#invalidateOutConnectors()
     */
    @Override
    public void invalidateOutConnectors() {
        // Visits children, then input deputies, then output deputies. Both deputy arrays must be
        // non-null here.
        for (int i = 0; i < children.size(); i++) {
            children.get(i).invalidateOutConnectors();
        }
        for (DeputyBlock deputy : getInputDeputies()) {
            deputy.invalidateOutConnectors();
        }
        for (DeputyBlock deputy : getOutputDeputies()) {
            deputy.invalidateOutConnectors();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#init(DE.allevel.ad.logo.model.Interpreter,
     *      boolean)
     */
    @Override
    public void init(Interpreter interpreter, boolean forceReset) {
        // Resets children first, then the deputies, and the block's parameter last, all with the
        // same interpreter and forceReset flag.
        for (int i = 0; i < children.size(); i++) {
            children.get(i).init(interpreter, forceReset);
        }
        for (DeputyBlock deputy : getInputDeputies()) {
            deputy.init(interpreter, forceReset);
        }
        for (DeputyBlock deputy : getOutputDeputies()) {
            deputy.init(interpreter, forceReset);
        }
        getParameter().init(interpreter, forceReset);
    }

    /**
     * Returns resource consumptions of the UDF block's children. The order of
     * the array is corresponding to order of resource names in
     * {@link LogoHardwareFactory}.
     * 
     * @return Array of resource consumptions
     */
    @Override
    public int[] getMemoryResources(Hardware hardware) {
        // Adds up, element by element, the consumption of every direct child. Nested UDF children
        // return their own sums through this same override, so the total covers the whole tree.
        // The result length follows HardwareFactory's resource names.
        int[] result = new int[HardwareFactory.getInstance().getResourceNames().length];
        int[] resourceConsumptionBlock = null;
        Block block = null;
        for (int i = 0; i < this.getBlocks().size(); i++) {
            block = this.getBlocks().get(i);
            resourceConsumptionBlock = block.getMemoryResources(hardware);
            for (int j = 0; j < resourceConsumptionBlock.length; j++) {
                result[j] = result[j] + resourceConsumptionBlock[j];
            }
        }
        return result;
    }

    /**
     * Builds a string of "0"/"1" per connector depending on its signal type.
     * 
     * @param isInConnector
     * @return the connector sequence.
     */
    public String getConnectorSeq(boolean isInConnector) {

        StringBuffer ret = new StringBuffer("");
        if (isInConnector) {
            BlockConnector[] connectors = getInConnectors();
            // The last input connector is the "Par" parameter connector, so it is skipped. A
            // signal type of 0 gives "0" and any other type gives "1". For example, inputs with
            // types 0, 1, 0 plus "Par" give "010".
            for (int i = 0; i < connectors.length - 1; i++) {
                ret.append(connectors[i].getSignalType() == 0 ? "0" : "1");
            }
        } else {
            BlockConnector[] connectors = getOutConnectors();
            for (int i = 0; i < connectors.length; i++) {
                ret.append(connectors[i].getSignalType() == 0 ? "0" : "1");
            }
        }
        return ret.toString();
    }

    /**
     * @param inCounter
     * @param outCounter
     */
    public void initInOutDeputyArray(int inCounter, int outCounter) {
        // inCounter includes the parameter connector: 3 gives three input slots with "Par" last
        // and two input deputies, while 0 or less still gives one "Par" slot and no deputies.
        // Other slots and the output arrays start empty.
        fOutConnectors = new OutBlockConnector[outCounter];
        fOutDeputies = new DeputyBlock[outCounter];

        if (inCounter < 1) {
            fInConnectors = new InBlockConnector[1];
            fInDeputies = new DeputyBlock[0];
            fInConnectors[0] = new ParameterInBlockConnector(this, fUDFBlockParameter, "Par");
        } else {
            fInConnectors = new InBlockConnector[inCounter];
            fInConnectors[inCounter - 1] = new ParameterInBlockConnector(this, fUDFBlockParameter, "Par");
            fInDeputies = new DeputyBlock[inCounter - 1];
        }
    }

    /**
     * 
     * @return flag of source locate.
     */
    public int getSourceLocateFlag() {
        return fSourceLocateFlag;
    }

    /**
     * Sets the source locate flag.
     * 
     * @param sourceLocateFlag
     */
    public void setSourceLocateFlag(int sourceLocateFlag) {
        this.fSourceLocateFlag = sourceLocateFlag;
    }

    /**
     * Returns the password, if this UDF is protected.
     * 
     * @return The plain password of UDF. If this UDF is not protected, an empty
     *         string returned.
     */
    public String getPassword() {
        // Null is normalized to an empty string here, so write always stores a non-null password
        // string.
        if (this.password == null) {
            this.password = "";
        }
        return password;
    }

    /**
     * Sets the plain text password.
     * 
     * @param password
     *            Plain text password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the encrypted password of UDF, if this UDF is protected.
     * 
     * @return The encrypted password of UDF.
     */
    public String getEncryptedPassword() {

        return this.encryptedPassword;
    }

    /**
     * Sets the encrypted password.
     * 
     * @param encryptedPwd
     *            The encrypted password for the UDF
     */
    public void setEncryptedPassword(String encryptedPwd) {
        this.encryptedPassword = encryptedPwd;
    }

    /**
     * Returns whether the password has been destroyed, default is false.
     * 
     * @return true if the password is destroyed.
     */
    public boolean isPasswordDestroyed() {
        return this.isPwdDestroyed;
    }

    /**
     * Sets the password to be destroyed.
     * 
     * @param pwdDestroyed
     */
    public void setPasswordDestroyed(boolean pwdDestroyed) {

        this.isPwdDestroyed = pwdDestroyed;

    }

    /**
     * Gets the {@link UDFParameterItem} for the given root source parameter
     * item.
     * 
     * @param parameter
     * @param parameterNumber
     * @return The reference parameter item in this UDF block, null if not
     *         exists.
     */
    public UDFParameterItem getUDFParaItemByRootParaItem(BlockParameter parameter, int parameterNumber) {
        // Finds the item in this UDF's parameter whose root source is item parameterNumber of the
        // given parameter. Returns null when no item matches.
        UDFParameterItem result = null;

        UDFBlockParameter refParameter = (UDFBlockParameter) getParameter();
        ParameterItem rootParamItem = parameter.getParameterItem(parameterNumber);

        // Root items of value type 3 are matched through the item at the index given by their
        // getMinWidth(). A new UDFParameterItem is built from that item's identifier followed by
        // the localized "Time Base" text, and the result is null when no such item exists.
        if (rootParamItem.getParameterValueType() == 3) {
            UDFParameterItem bindedParaItem = getUDFParaItemByRootParaItem(parameter, rootParamItem.getMinWidth());
            if (bindedParaItem != null) {
                result = new UDFParameterItem(refParameter, bindedParaItem.getIdentifier() + " "
                        + Language.getString("dialog.parameter.stopwatch.timebase", "Time Base"), rootParamItem
                        .getInstanceForParameter(parameter), 9);
            }
            return result;
        }
        ParameterItemList paraList = refParameter.getParameterItems();
        UDFParameterItem item = null;
        ParameterItem sourceParameterItem = null;
        // Matches the source parameter by identity and the item by number. The editable state is
        // refreshed on the matching item before it is returned, and only the first match is used.
        for (int i = 0; i < paraList.size(); i++) {
            item = (UDFParameterItem) paraList.get(i);
            sourceParameterItem = item.getRootSourceParameterItem();
            if (sourceParameterItem.getParameter() == parameter
                    && sourceParameterItem.getParameterNumber() == parameterNumber) {
                item.updateEditableState(parameter, sourceParameterItem);
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * Returns whether an output of the UDF is left unconnected.
     * 
     * @return true means it's open, false means not.
     */
    public boolean isOpen() {
        // Collects the distinct upstream out connectors that feed the output deputies, since
        // several deputies can share one. The UDF counts as open when one of them has no linked
        // block whose out connector 0 has at least one link. For example, an output feeding only a
        // deputy with nothing further connected makes the UDF open.
        DeputyBlock[] outdeputies = getOutputDeputies();
        InBlockConnectorEnumeration inconns;
        InBlockConnector conn;
        Block owner;

        Vector<OutBlockConnector> outconns = new Vector<OutBlockConnector>();

        // Get OutBlockConnectors of UDF, because an output block can be
        // connected by more than one deputy block.
        for (int i = 0; i < outdeputies.length; i++) {
            // Duplicates are detected with equals, so each upstream connector is checked only
            // once.
            boolean isAdded = false;
            for (int j = 0; j < outconns.size(); j++) {
                if (outdeputies[i].getInConnector(0).getLinkedConnector().equals(outconns.get(j))) {
                    isAdded = true;
                    break;
                }
            }

            if (!isAdded) {
                outconns.add(outdeputies[i].getInConnector(0).getLinkedConnector());
            }
        }

        // For each out block connector, if there is no connection, we judge the
        // udf should be open.
        for (int i = 0; i < outconns.size(); i++) {
            boolean isConnected = false;

            inconns = outconns.get(i).getLinkedConnectors();
            while (inconns.hasMoreElements()) {
                conn = inconns.nextElement();
                owner = conn.getOwner();
                if (owner.getOutConnector(0).getLinkedConnectorsCount() > 0) {
                    isConnected = true;
                    break;
                }
            }

            if (!isConnected) {
                return true;
            }
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see DE.allevel.ad.logo.model.Block#hardwareChanged( DE.allevel.ad.logo.model.HardwareChangedEvent)
     */
    @Override
    public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
        // The new hardware is applied and the name event fired before the event passes to children
        // and deputies, so listeners see this block's new hardware first. Null deputy arrays are
        // skipped.
        this.setHardware((Hardware) hardwareChangedEvent.getNewValue());
        fireBlockNameChangedEvent();
        if (this.getBlocks() != null) {
            for (Block blk : this.getBlocks()) {
                blk.hardwareChanged(hardwareChangedEvent);
            }
        }
        if (this.getInputDeputies() != null) {
            for (DeputyBlock deputyBlk : this.getInputDeputies()) {
                deputyBlk.hardwareChanged(hardwareChangedEvent);
            }
        }
        if (this.getOutputDeputies() != null) {
            for (DeputyBlock deputyBlk : this.getOutputDeputies()) {
                deputyBlk.hardwareChanged(hardwareChangedEvent);
            }
        }
    }

    @Override
    public void forceUpdateUnits(Hardware hardware) {
        // Applies only to Logo8 hardware. Otherwise the update is passed to the block that owns
        // each source parameter item, and each such block must be a SpecialBlock.
        if (!(hardware instanceof Logo8)) {
            return;
        }

        List<ParameterItem> sourceItems = ((UDFBlockParameter) this.getParameter()).getSourceParamItems();
        Iterator it = sourceItems.iterator();
        while (it.hasNext()) {
            ((SpecialBlock) ((ParameterItem) it.next()).getParameter().getBlock()).forceUpdateUnits(hardware);
        }
    }

    /**
     * Returns the real HW type of UDF.
     * 
     * @return the real HW type.
     */
    public String getRealHWType() {

        return this.realHWType;
    }

    /**
     * Sets the real HW type of UDF.
     * 
     * @param realHWType
     */
    public void setRealHWType(String realHWType) {
        this.realHWType = realHWType;
    }

}

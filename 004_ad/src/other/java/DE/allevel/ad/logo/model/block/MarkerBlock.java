package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.MarkerParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

/**
 * Special block for marker in a wiring diagram.
 * 
 * The marker block connects one MarkerParameter object. One marker block
 * occupies one marker resource.
 * 
 */

public class MarkerBlock extends OutputBlock {

    static final long serialVersionUID = 1L;

    /**
     * Additional block id info that the block identifier (binary) 
     * 0x11100000 - 0x11100111 
     */
    public static final int FIRST_OPCODE = 0xE0;

    /**
     * Additional block id info that the block identifier (binary) 
     * 0x11100000 - 0x11100111 
     */
    public static final int LAST_OPCODE = 0xE7;

/**
     * Constructor for an uninitialized block.
     */
    public MarkerBlock() {
    }

/**
     * Constructor for a marker block object.
 * @param wiringDiagram
     */
    public MarkerBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

/**
     * Returns the default order of all marker blocks.
     * 
     * This information is needed when sorting all blocks within a wiring
     * diagram sourcecode.
     * 
     * @return default order of marker blocks.
     */
    @Override
    protected int getDefaultOrder() {
        return 10500;
    }

    /**
     * @see Block#getMemoryResources(Hardware)
     */
    @Override
    public int[] getMemoryResources(Hardware hardware) {
        int[] result = new int[HardwareFactory.getInstance().getResourceNames().length];
        // The slot is picked by getNumberType() (10), so the resource name list must have more
        // than 10 entries. Every other slot stays 0, so a marker uses exactly one unit of its own
        // resource and nothing else.
        result[getNumberType()] = 1;
        return result;
    }

    /**
     * Returns the prefix "M" of a marker block. 
     * 
     * @see Block#getNumberPrefix()
     */
    @Override
    public String getNumberPrefix() {
        return "M";
    }

    /**
     * @see Block#getNumberType()
     */
    @Override
    public int getNumberType() {
        return 10;
    }

/**
     * Returns the marker parameter of this block.
     * 
     * @return the parameter of this block.
     */
    @Override
    public BlockParameter getParameter() {
        // Created lazily on first access, so init() at 136 and any caller always get a non-null
        // MarkerParameter.
        if (fOutputParameter == null)
            fOutputParameter = new MarkerParameter(this);
        return fOutputParameter;
    }

    /**
     * @see Block#getResourceIndex()
     */
    @Override
    public int getResourceIndex() {
        return 10;
    }

    /**
     * @see Block#getToolTipText()
     */
    @Override
    public String getToolTipText() {
        String name = getLanguageKey();
        // The key doubles as the default text, so a missing translation shows the key itself. The
        // field is rebuilt on every call, so a language change shows up at once.
        fToolTipText = Language.getString(name, name);
        return fToolTipText;
    }

/**
     * Initializes the marker block.
     * 
     * Calls the init() method of the parent class and delegates it to the
     * internal parameter.
     * 
     * @see Block#init(Interpreter, boolean)
 * @param interpreter
     * @param forceReset
     */
    @Override
    public void init(Interpreter interpreter, boolean forceReset) {
        // The block is initialized before its parameter; the parameter is created here if it did
        // not exist yet.
        super.init(interpreter, forceReset);
        getParameter().init(interpreter, forceReset);
    }

    /**
     * Create the single binary connector.
     * 
     * This method is used in the super class constructor and should not be
     * called by subclasses.
     * 
     * @see Block#initInConnectors()
     */
    @Override
    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[1];
        // One binary input, default false, labelled "1".
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
    }

    /**
     * Set the markers binary value.
     * 
     * @see Block#setBinaryValue(boolean)
 * @param newValue
     */
    @Override
    public void setBinaryValue(boolean newValue) {
        // Both fields get the same value, so the current value and the process image agree right
        // after a direct set.
        fValue = newValue;
        fProcessImageValue = newValue;
    }

    @Override
    public String getLanguageKey() {
        Hardware hw = this.getHardware();
        // Exact class match, so subclasses of MarkerBlock always get the inherited key, even when
        // numbered 8 or 25 to 31.
        if (this.getClass() == MarkerBlock.class) {
            switch (this.getNumber()) {
            case (8):
                return "block.Marker.startupFlag";
            case (25):
                // Hardware with at least 64 units of resource 10 gets the "White" key. Null
                // hardware falls back to the plain key.
                return ((hw != null && (hw.getMaxResource(10) >= 64)) ? "block.Marker.OnBoardLCDWhite" : "block.Marker.OnBoardLCD");
            case (26):
                return ((hw != null && (hw.getMaxResource(10) >= 64)) ? "block.Marker.TDLCDWhite" : "block.Marker.TDLCD");
            case (27):
                return "block.Marker.MsgLanguage";
            case (28):
                return "block.Marker.OnBoardLCDYellow";
            case (29):
                return "block.Marker.OnBoardLCDRed";
            case (30):
                return "block.Marker.TDLCDYellow";
            case (31):
                return "block.Marker.TDLCDRed";
            default:
                return super.getLanguageKey();
            }
        }
        return super.getLanguageKey();
    }
}

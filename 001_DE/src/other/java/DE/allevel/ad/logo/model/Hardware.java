package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Logger.LocalizedInfo;
import DE.allevel.ad.logo.util.ProgramException;

import java.util.Vector;

import javax.swing.Icon;

/**
 * A hardware.
 */
public interface Hardware
    extends LocalizedInfo
{
    /**
     * The delimiter of the elements of a hardware path.
     */
    public static final String PATH_DELIMITER = ".";
    /**
     * The name of the property that provides access to the resources for blocks.
     */
    public static final String PROP_RES_KNOWN_BLOCKS = "knownBlocks";
    /**
     * The name of the property that provides access to the maximum resources for blocks.
     */
    public static final String PROP_RES_MAX_VALUES = "maxValues";
    /**
     * The name of the property that provides access to the supported time units
     */
    public static final String PROP_AVAILABLE_TIME_UNITS = "availableTimeUnits";
    /**
     * The name of the property that provides access to the maximum number of watched blocks
     */
    public static final String PROP_MAX_WATCHED_BLOCKS_COUNT = "maxWatchedBlocksCount";
    /**
     * The name of the property that provides access to the maximum number of watched bytes
     */
    public static final String PROP_MAX_WATCHED_BYTES_COUNT = "maxWatchedBytesCount";
    /**
     * The name of the property that provides access to the resizable parameter size table
     */
    public static final String PROP_PARAMETER_ITEM_TABLE = "parameterItemTable";
    /**
     * The name of the property that provides access to the block memory assignment
     */
    public static final String PROP_BLOCK_MEMORY_TABLE = "blockMemoryTable";
    /**
     * The name of the property that provides access to the block remanent memory assignment
     */
    public static final String PROP_BLOCK_REM_MEMORY_TABLE = "blockREMMemoryTable";
    /**
     * The name of the property that provides access to the actual parameter memory size
     */
    public static final String PROP_BLOCK_ACTUAL_MEMORY = "blockActualParameterMemory";


    /**
     * Get the identifier of the hardware.
     */
    int getID();

    /**
     * return the localized name of this Hardware
     */
    public String getLocalizedName();

    /**
     * The name of this hardware; getLocalizedName returns the localized form.
     */
    String getName ();

    /**
     * Get the order of the hardware.
     */
    int getOrder();

    /**
     * Are all items supported by the given hardware types?
     */
    boolean isTypeIncluded(Hardware[] types);

    /**
     * Can the given block be handled by the hardware?
     */
    boolean isBlockNameAvailable(String blockName);

    /**
     * Get an icon for this hardware.
     * Return null if no icon exists.
     */
    Icon getIcon();

    /** Get the available blocks. The index denotes the block type.
     */
    Vector[] getAvailableBlocks();

    /**
     *  @return the compiler that transforms the diagram into hardware specific logo bytes
     */
    public CompilerToHardware getCompilerToHardware();

    /**
     *
     *  @return the compiler that transforms downloaded logo bytes into a diagram
     */
    public CompilerFromHardware getCompilerFromHardware();

    /**
     * @return the number of bytes which are necessary to transfer a program to the LOGO
     */
    int getNumberOfTransferBytes();

    /**
     * @param resourceIndex index to access a resource
     * @return max value of the resource
     */
    int getMaxResource( int resourceIndex );

    /**
     * @return max values of all resources
     */
    int[] getMaxResources();


    /**
     * downloads a wiringdiagram to hardware
     * @param dataTransfer handles the actual data communication
     * @param program program to download
     */
    void downloadProgram (DataTransfer dataTransfer, WiringDiagram program )
        throws ExceptionAlreadyHandledException;

    /**
     * uploads a WiringDiagram from hardware
     * @param dataTransfer handles the actual data communication
     * @return WiringDiagram uploaded, or null if none was uploaded
     */
    WiringDiagram uploadProgram (DataTransfer dataTransfer)
        throws ExceptionAlreadyHandledException, ProgramException;

    /**
     * @return path of this Hardware element
     */
    public String getLocalizedPath ();

	/**
	 * Looks up a value by name, for example one of the PROP_ constants above. Callers cast the
	 * result; FupProgrammingLanguage reads PROP_RES_KNOWN_BLOCKS as String[][]. The signature
	 * declares IllegalArgumentException, so callers should be ready for it.
	 */
	public Object getProperty(String name) throws IllegalArgumentException;
	
	/**
	 * The int form of getProperty, with the same declared IllegalArgumentException.
	 */
	public int getIntProperty(String name) throws IllegalArgumentException;

	/**
	 * Tests a feature given by its name string.
	 */
	public boolean supports(String feature);

	/**
     * Builds the substitution block for a block which contains resource-specific elements
     * (like parameter data, timer blocks, etc.) The substitution block is on the same hardware as the original Block.
     * If the original block doesn't need a substitution block it returns null
     */
    public Block getSubstitutionBlock(Block original);

    /**
     * Declaring toString in an interface does not force implementations to override it, because
     * every object already inherits one from Object.
     */
    String toString();

}

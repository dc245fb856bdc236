package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileFromXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileParameterFromXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileWDToXml;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreToXml;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Logger.LocalizedInfo;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.udf.UDFBlock;

import java.util.Vector;

import javax.swing.Icon;

import org.dom4j.Document;

/**
 * <p>Hardware-Modul</p>
 *
 * <p>Description: Schnittstelle mit eigenen Funktionen für jedes Hardware-Modul</p>
 */
public interface Hardware extends LocalizedInfo {
    /**
     * Separator for path strings.
     */
    String PATH_DELIMITER = ".";

    /**
     * Keys for getProperty and getIntProperty. A name an implementation does not know is rejected
     * with IllegalArgumentException rather than answered with null.
     */
    String PROP_RES_KNOWN_BLOCKS = "knownBlocks";
    String PROP_RES_MAX_VALUES = "maxValues";
    String PROP_AVAILABLE_TIME_UNITS = "availableTimeUnits";

    // Sizes used for Logo
    String PROP_MAX_WATCHED_BLOCKS_COUNT = "maxWatchedBlocksCount";
    String PROP_MAX_WATCHED_BYTES_COUNT = "maxWatchedBytesCount";
    String PROP_PARAMETER_ITEM_TABLE = "parameterItemTable";
    String PROP_BLOCK_MEMORY_TABLE = "blockMemoryTable";
    String PROP_BLOCK_REM_MEMORY_TABLE = "blockREMMemoryTable";
    String PROP_BLOCK_ACTUAL_MEMORY = "blockActualParameterMemory";

    void downloadProgram(DataTransfer datatransfer, WiringDiagram wdSource)
            throws ExceptionAlreadyHandledException;

    Vector[] getAvailableBlocks();

    CompilerFromHardware getCompilerFromHardware();

    CompilerToHardware getCompilerToHardware();

    Icon getIcon();

    int getID();

    String getLocalizedName();

    int getMaxResource(int resourceID);

    int[] getMaxResources();

    String getName();

    int getOrder();

    Block getSubstitutionBlock(Block block);

    int getNumberOfDownloadTransferBytes();

    int getNumberOfUploadTransferBytes();

    String getLocalizedPath();

    /**
     * Retrieves a property of this hardware type.
     *
     * @param propName - a property name.
     * @return an Object associated with a property
     * @throws IllegalArgumentException - if the specified name is unknown
     */
    Object getProperty(String propName) throws IllegalArgumentException;

    /**
     * Retrieves an integer property of this hardware type.
     *
     * @param propName - a property name.
     * @return an integer value associated with a property
     * @throws IllegalArgumentException - if the specified name is unknown OR the value
     *                                  is not an Integer
     */
    int getIntProperty(String propName) throws IllegalArgumentException;

    boolean isBlockNameAvailable(String blockname);

    boolean isTypeIncluded(Hardware[] an);

    boolean supports(String typename);

    /**
     * Redeclaring toString here does not force implementations to override it, since Object
     * already supplies one.
     */
    String toString();

    WiringDiagram uploadProgram(DataTransfer dt)
            throws ExceptionAlreadyHandledException, ProgramException;

    StoreToXml getUDFToXmlStorer();

    CompileParameterFromXml getParameterCompiler();

    CompileWDToXml getBlocksToXmlCompiler();

    CompileFromXml getCompilerFromXml();

    /**
     * Both build model objects from an already parsed dom4j Document. Reading and parsing the XML
     * is left to the caller.
     */
    WiringDiagram compileWDFromXml(Document doc);

    UDFBlock compileUDFBlockFromXml(Document doc);

    int getLineSetting();

    /**
     * getDisplayColumnSum takes the same isbold flag. Pass the same value to both for one message
     * so the computed columns match the produced contents.
     */
    int[] createMessageContents(MessageParameter messageParam, int[] blockmemory, boolean isbold);

    int getDisplayColumnSum(MessageParameter message, boolean isbold);

    int maxHeightForBar();

    int maxWidthForBar();

    int rtfcontentsLenInMem();

    int getContentsColumnSum();

    /**
     * @return number of byte
     */
    int getParameterItemContentLength();
}

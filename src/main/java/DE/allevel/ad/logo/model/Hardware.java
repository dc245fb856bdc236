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
 * Represents a hardware device.
 *
 */
public interface Hardware extends LocalizedInfo {
   
   public static final String PATH_DELIMITER = ".";
   
   /**
    * These names are accepted by getProperty and getIntProperty. An unknown name makes those
    * methods throw IllegalArgumentException.
    */
   public static final String PROP_RES_KNOWN_BLOCKS = "knownBlocks";
   public static final String PROP_RES_MAX_VALUES = "maxValues";
   public static final String PROP_AVAILABLE_TIME_UNITS = "availableTimeUnits";
   public static final String PROP_MAX_WATCHED_BLOCKS_COUNT = "maxWatchedBlocksCount";
   public static final String PROP_MAX_WATCHED_BYTES_COUNT = "maxWatchedBytesCount";
   public static final String PROP_PARAMETER_ITEM_TABLE = "parameterItemTable";
   public static final String PROP_BLOCK_MEMORY_TABLE = "blockMemoryTable";
   public static final String PROP_BLOCK_REM_MEMORY_TABLE = "blockREMMemoryTable";
   public static final String PROP_BLOCK_ACTUAL_MEMORY = "blockActualParameterMemory";

   ////////////////////////////////////////////////////////////////////////////
   // public methods
   ////////////////////////////////////////////////////////////////////////////

    /**
     * Downloads a wiring diagram to the hardware device.
     *
     * @param   transfer
     * @param   diagram      wiring diagram to download
     * @throws  ExceptionAlreadyHandledException
     * @throws  ProgramException
     */
    public abstract void downloadProgram(DataTransfer transfer, WiringDiagram diagram)
            throws ExceptionAlreadyHandledException, ProgramException;

    /**
     * @return  all blocks that are available (in general, shown in the
     *          combined logic group panel).
     */
    public abstract Vector[] getAvailableBlocks();

    /**
     * @return CompilerFromHardware
     */
    public abstract CompilerFromHardware getCompilerFromHardware();

   /**
    * @return CompilerToHardware.
    */
    public abstract CompilerToHardware getCompilerToHardware();

    /**
     * Image for the hardware (used in the tree display).
     * @return icon
     */
    public abstract Icon getIcon();

    /**
     * Returns an id that uniquely identifies the type of hardware device.
     * @return  id, an integer != 0
     */
    public abstract int getID();

    /**
     * This is declared here as well as through LocalizedInfo. Implementers must return the name in
     * the current locale.
     */
    public abstract String getLocalizedName();

    /**
     * Returns hardware constraints.
     * @param   resourceID  the requested resource
     * @return  the maximum value for the specified resource
     */
    public abstract int getMaxResource( int resourceID);

    /**
     * All hardware constraints.
     * @return array of hardware constraints
     */
    public abstract int[] getMaxResources();

    /**
     * Returns a localized String name of the class that implements the hardware.
     * @return a name that perfectly identifies the hardware device.
     */
    public abstract String getName();

    /**
     * We return the order of implemented blocks within the WiringDiagram.
     * This order is used for comparison of implemented blocks.
     * @return the order.
     */
    public abstract int getOrder();

    // returns a substitution block for the specified (logic) block
    // if a substitution block is required by this hardware
    public abstract Block getSubstitutionBlock( Block oldBlock);

    /**
     * Returns the number of bytes that is catered at a time while downloading
     * one line. The value depends on the implementation.
     * @return a negative number means that all blocks of one line is catered.
     */
    public int getNumberOfDownloadTransferBytes();
    
    /**
     * Returns the number of bytes that is catered at a time while uploading
     * one line. The value depends on the implementation.
     * @return a negative number means that all blocks of one line is catered.
     */
    public int getNumberOfUploadTransferBytes();
   /**
    * Method getLocalizedPath.
    * @return String
    */
   public String getLocalizedPath();

      /**
   * Returns a a FIXED property value that must not be changed in code.
   * @param   name of the property
   * @return  the value as an Object
   * @throws  IllegalArgumentException if the name is unknown.
   */
    public Object getProperty( String name) throws IllegalArgumentException;

  /**
   * Returns a a <code>int</code> FIXED property value that must not be changed in code.
   * @param   name of the property
   * @return  the value as an <code>int</code>
   * @throws  IllegalArgumentException if the name is unknowm.
   */
    public int getIntProperty(String name) throws IllegalArgumentException;

    public boolean isBlockNameAvailable(String newName);

    /**
     * We check if the types of Hardware in the array parameter
     * are included in this WiringDiagram.
     * The type is the <code>Class</code> property.
     * A wiring diagram contains Blocks. Hardware is associated with each Block.
     *
     * @param hardware   the array of Hardware types we check ifthe occur somewhere
     *                   in this wiring diagram.
     * @return <code>true</code>: If any of Hardware types occur in the WiringDiagram
     *         <code>false</code>: Else, none of the parameter types occur.
     * @see    Block
     */
    public boolean isTypeIncluded(Hardware[] hardware);


    /**
     * We check if the hardware supports a feature.
     * @param feature the ID of feature.
     * @return <code>true</code> the feature is supported.
     */
    public boolean supports(String feature);

    /**
     * This redeclaration does not force implementers to write toString, because every class
     * already inherits one from Object.
     */
    @Override
    public String toString();

    /**
     * Uploads a wiring diagram from the hardware device.
     *
     * @param   transfer
     * @return  wiring diagram
     * @throws  ExceptionAlreadyHandledException
     * @throws  ProgramException
     */
    public abstract WiringDiagram uploadProgram(DataTransfer transfer)
          throws ExceptionAlreadyHandledException, ProgramException;

    // store a UDF block to XML
    public StoreToXml getUDFToXmlStorer();

    // compile parameters from XML
    public CompileParameterFromXml getParameterCompiler();

    // methods needed to compile blocks to XML
    public CompileWDToXml getBlocksToXmlCompiler();
    
    /**
     * Returns the compiler used to build blocks from XML. compileWDFromXml is the entry point that
     * returns null when the hardware cannot generate diagrams.
     */
    public CompileFromXml getCompilerFromXml();
    /**
     * Returns a <tt>WiringDiagram</tt> generated from an XML document
     * if the hardware supports this.
     *
     * @param   document
     * @return  the generated wiring diagram, <CODE>null</CODE> if hardware
     *          does not support generating of wiring diagrams
     */
    public WiringDiagram compileWDFromXml( Document document);

    /**
     * This is the UDF counterpart of compileWDFromXml and takes a UDF XML document.
     */
    public UDFBlock compileUDFBlockFromXml(Document udf);

    public int getLineSetting();	

    /**
     * The offset is passed as an array, so an implementation can hand an updated position back to
     * the caller. isModbusFunction selects the Modbus variant of the layout.
     */
    public int[] createMessageContents(MessageParameter messageParam, int[] offset, boolean isModbusFunction);
    /**
     * This must agree with createMessageContents for the same message and flag.
     * rtfcontentsLenInMem refers to it for the byte count.
     */
    public int getDisplayColumnSum(MessageParameter message, boolean isModbusFunction);

    //  maxHeight / maxWidth defines the maximum size of the bar.
    //  the matrix height
    //
    public int maxHeightForBar();
    //  the (current) matrix width
    //
    public int maxWidthForBar();
    /**
     * Returns the number of bytes the RTF contents of this MessageParameter
     * consists of in the projects expanded binary in LOGO!.
     *
     * @return  number of bytes
     * @see     #getDisplayColumnSum(MessageParameter, boolean)
     */
    public int rtfcontentsLenInMem();
   
    /**
     * rtf length in networkproject.
     * @return the column sum
     */
    public int getContentsColumnSum();
    
    /**
     * The length that a parameter item takes in message contents, as defined by the
     * implementation.
     */
    public int getParameterItemContentLength();

}

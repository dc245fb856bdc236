package DE.allevel.ad.logo.model;

import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.comm.VirtualDeviceDataTransfer;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileFromXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileParameterFromXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileWDToXml;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreToXml;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Log4Test;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory16;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.simulation.ActualValueVisitor;
import DE.allevel.ad.udf.UDFBlock;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;

import org.dom4j.Document;

public abstract class Logo implements Serializable, Hardware, LogoConstants
{
    static final long serialVersionUID = 1L;
    private int hardwareSerializedDataVersion = 1;

    /**
     * This forward reference compiles because INIT_SYSTEM_INFO_DICT_ITEMS is a compile-time
     * constant that is inlined as 20. If it stopped being a constant, this initializer would read
     * 0. The table is static and keyed by getName(), so all instances of one device type share an
     * entry.
     */
    protected static Hashtable cSystemInfoDict = new Hashtable(Logo.INIT_SYSTEM_INFO_DICT_ITEMS);

    protected static final int INIT_SYSTEM_INFO_DICT_ITEMS = 20;
    /**
     * must be transient to avoid to serialize
     * the memories if the Hardware should be serialized
     */
    protected transient Memory[] fMemories = null;
    protected transient Vector[] fAvailabelBlocks;
    protected transient WiringDiagram fDownloadedWiringDiagram;

    protected static int ADR_CHECKSUM = 0x01;
    protected static int ADR_FIRMWARE_ID = 0x02;
    protected static int ADR_PROGRAM_NAME = 0x03;
    protected static int ADR_SW_VERSION = 0x04;
    public static int ADR_START_SCREEN = 0xff;
    public static int MASTER_DT_FLAG = 0x0;
    public static int SLAVE_DT_FLAG = 0x1;
    private transient boolean isUploading;

    /**
     * Gets the compiler to build from an DataTransfer
     * @return the compiler from hardware
     */
    public abstract CompilerFromHardware getCompilerFromHardware();
    /**
     * Calculate the BlockNumber from the OpCode
     * @return the Blocknumber (1-x)
     **/
    public int calculateBlockNumber(int opcode)
        throws IllegalArgumentException
    {
        // This is the inverse of getOpcodeCO, and each range restarts its numbering at 1. For
        // example, Output 3 is encoded as 0xd8 + 2 = 0xda and decodes back to 0xda - 0xd8 + 1 = 3.
        // Opcodes below 0xc0 are not rejected and give 0 or a negative number.
        if (opcode < 0xd4)
        {
            return opcode - 0xc0 + 1;
        }
        if (opcode < 0xd8)
        {
            return opcode - 0xd4 + 1;
        }
        if (opcode < 0xe0)
        {
            return opcode - 0xd8 + 1;
        }
        if (opcode < 0xe8)
        {
            return opcode - 0xe0 + 1;
        }
        // 0xe8–0xeb and 0xf2–0xfb belong to no range, so they are rejected.
        if (opcode < 0xec)
        {
            throw new IllegalArgumentException();
        }
        if (opcode < 0xf0)
        {
            return opcode - 0xec + 1;
        }
        if (opcode < 0xf2)
        {
            return opcode - 0xf0 + 1;
        }
        if (opcode < 0xfc)
        {
            throw new IllegalArgumentException();
        }
        // 0xfc to 0xfe all decode to 0, so High (0xfd) and Low (0xfe) carry no block number.
        if (opcode < 0xff)
        {
            return 0; // High oder Low
        }
        throw new IllegalArgumentException();
    }

	/**
	 * Clear password on Logo.
	 * @param dt the data transfer to use
	 * @throws TransmissionFailedException
	 */
	public void clearPasswordOnLogo(DataTransfer dt)
	    throws TransmissionFailedException
	{
		// do nothing
	}

	/**
	 * Set password on Logo.
	 * @param dt the data transfer to use
	 * @throws TransmissionFailedException
	 */

	public void setPasswordOnLogo(DataTransfer dt) throws TransmissionFailedException
    {
		// do nothing
	}

                 
    /**
     * Download the Blocks to the device
     */
    public void downloadBlocks(DataTransfer dt)
    throws TransmissionFailedException, ProgramException
    {
        Memory[] memArr = getMemories();
        // Memories are transferred in the order getMemories returns them. The base implementation
        // returns none, so nothing is sent.
        for (int i = 0; i < memArr.length; i++)
        {
            memArr[i].download(dt);
            if (Global.debug)
            {
                if (memArr[i] instanceof ProgramMemory16)
                {
                    System.out.println(
                    ((ProgramMemory16)memArr[i]).toString(this, 0));
                }
                else
                {
                    System.out.println(memArr[i]);
                }
            }
        }
    }

    /**
     * Download the checksum
     */
    protected boolean downloadChecksum(DataTransfer dt, int checksum)
        throws TransmissionFailedException
    {
        // The 16-bit checksum is written high byte first at the checksum address, then the low
        // byte at the next address, so 0x1234 goes out as 0x12, 0x34. uploadChecksum reads it back
        // in the same order.
        dt.writeByte(getAdress(ADR_CHECKSUM), (checksum & 0xff00) >> 8);
        dt.writeNextByte(checksum & 0xff);
        return true;
    }

    /**
	 * Verify if checksum on device is equal to the program checkum
     */
	protected boolean verifyChecksum(DataTransfer dt, int checksum)
	    throws TransmissionFailedException, ProgramException
	{
		// Virtual devices and image files are never read back for comparison.
		if (dt instanceof VirtualDeviceDataTransfer ||
		    dt instanceof ImageFileDataTransfer)
		{
			return true;
		}

		int deviceChecksume = uploadChecksum(dt);
		if (checksum == deviceChecksume)
		{
			System.out.println("checksum OK.");
		}
		else
		{

			// Hardware with an ID above 0x40 fails, others only print a warning
			if (dt.getHardware().getID() > 0x40)
			{
				// 0x00f1 is the same code verifyUploadChecksum throws. The ID checked belongs to
				// the transfer's hardware, which need not be this object.
				throw new TransmissionFailedException(0x00f1);
			}
			else
			{
				System.err.println("Checksum error.");
			}
		}

		// This line is reached both on a match and on a tolerated mismatch, so the return value
		// never signals a difference.
		return true;
	}

    /**
     * Download the FirmwareID
     */
    public void downloadFirmwareID(int firmwareID)
    throws ExceptionAlreadyHandledException
    {
    }

    /**
     * Sets the transfer screen on
     */
    protected void downloadTransferScreenOn(DataTransfer dt)
        throws TransmissionFailedException
    {
       // nothing to do
    }

    /**
     * Download the Password
     * @param DataTransfer dt
     * @throws TransmissionFailedException
     */
    public void downloadPassword(DataTransfer dt)
    	throws TransmissionFailedException
    {
        // nothing to do
    }

    /**
     * Downloads Additional-Info to the device
     */
    protected void downloadAddtionalInfo(DataTransfer dt)
        throws TransmissionFailedException
    {
        // The base versions of all four steps do nothing; subclasses override the ones their
        // device has. They run after the checksum is written.
        downloadProgramName(dt);
        downloadPassword(dt);
        downloadAnalogOutputTable(dt);
        downloadStartScreen(dt);
    }

    /**
     * Downloads the complete Program to the device
     * @param DataTransfer dt
     * @param wiringDiagram wd: wiringDiagram to download
     * @throws ExceptionAlreadyHandledException
     * @throws ProgramException
     */
    public void downloadProgram(DataTransfer dt, WiringDiagram wd)
        throws ExceptionAlreadyHandledException, ProgramException
    {
        fDownloadedWiringDiagram = wd;
        boolean tryAgain;
        do
        {
            tryAgain = false;
            try
            {
                // Each attempt starts over with a reset, so a retry resends every block instead of
                // continuing where the failed attempt stopped.
                dt.reset();

                downloadTransferScreenOn(dt);

				downloadBlocks(dt);
				// The checksum is summed from the memories as they stand after downloadBlocks. It
				// is written before the additional info.
				int checksum = getChecksum();
				downloadChecksum(dt, checksum);
				downloadAddtionalInfo(dt);
				dt.setCopyToSDCardTimeout();
				verifyChecksum(dt, checksum);
            }
            catch (TransmissionFailedException tfe)
            {
                // Only a repeatable failure loops. Any other failure becomes
                // ExceptionAlreadyHandledException, carrying ERROR_USER_CANCEL for code 0x00f5.
                // ProgramException is not caught, so it ends the loop at once.
                tryAgain = LogoError.checkRepeatTransmission(tfe);
                if (!tryAgain)
                {
					if (tfe.getError() == 0x00f5)
					{
						throw new ExceptionAlreadyHandledException("ERROR_USER_CANCEL");	
					}
					else
					{
						throw new ExceptionAlreadyHandledException();
					}
                }
                // The connection is rebuilt only when another attempt follows.
                dt.rebuildConnection();
            }
        }
        while (tryAgain);
    }

	
    /**
     * Get the Timeout for Reset a Device
     */	
	public int getResetTimeout(){
		return 1001;	
	}
	
    /**
     * Downloads the Program-Name
     */
    protected void downloadProgramName(DataTransfer dt)
    throws TransmissionFailedException
    {
        // for overwriting reasons
    }

    /**
     * Downloads the Analog-Output Table
     */
    protected void downloadAnalogOutputTable(DataTransfer dt)
    throws TransmissionFailedException
    {
        // for overwriting reasons
    }

    /**
     * Downloads the Start-Screen-Setting
     */
    protected void downloadStartScreen(DataTransfer dt)
    throws TransmissionFailedException
    {
        // for overwriting reasons
    }

	/**
	 * Downloads the local time zone and summer-/wintertime-switches time
	 * 
	 * @param dt
	 *            the data transfer to use
	 * @param summerWinterTimeSettings
	 *            summer-/wintertime parameter
	 * @throws UnsupportedOperationException
	 * @throws TransmissionFailedException
	 */
	public void downloadSummerWintertime(DataTransfer dt, int[] summerWinterTimeSettings)
	    throws UnsupportedOperationException, TransmissionFailedException
	{
		// not supported
		throw new UnsupportedOperationException();
	}

    /**
     * The Method generates a vector
     * with objects of type Block
     * @return block-vector
     */
     public Vector[] getAvailableBlocks()
     {
         // The list is built once and cached in a transient field, so a deserialized object
         // rebuilds it on first use. Templates that cannot be created are dropped without notice,
         // so a group can hold fewer blocks than names, or none.
         if (fAvailabelBlocks == null)
         {
            String[][] blockNames = getBlockClassNames();
            Vector[] result = new Vector[blockNames.length];
            for (int arrCount = 0; arrCount < blockNames.length; arrCount++)
            {
                Vector resultArr = new Vector();
                for
                (int elementCount = 0; elementCount < blockNames[arrCount].length; elementCount++)
                {
                    try
                    {
						resultArr.addElement(
						    Block.createTemplate(blockNames[arrCount][elementCount]));
					}
					catch (ExceptionAlreadyHandledException e)
					{
						// block is skipped
					}
                }
                result[arrCount] = resultArr;
            }
            fAvailabelBlocks = Block.sort(result);
         }
         return fAvailabelBlocks;
    }

    /**
     * Builds the fully qualified class names of the known blocks
     */
    private String[][] getBlockClassNames()
    {
        String[][] blockNames = (String[][])getProperty("knownBlocks");
        String[][] blockClassNames = new String[blockNames.length][];
        for (int i = 0; i < blockNames.length; i++)
        {
            blockClassNames[i] = new String[blockNames[i].length];
            // The first name of each row resolves in the model package and the rest in
            // model.block, each with "Block" appended. For example, "And" at position 1 becomes
            // DE.allevel.ad.logo.model.block.AndBlock. Every row needs at least one name, or the
            // index 0 access fails.
            blockClassNames[i][0] =
                "DE.allevel.ad.logo.model." + blockNames[i][0] + "Block";
            for (int j = 1; j < blockNames[i].length; j++)
            {
                blockClassNames[i][j] =
                    "DE.allevel.ad.logo.model.block." + blockNames[i][j] + "Block";
            }
        }
        return blockClassNames;
    }

    /**
     * Calculates the checksum
     * @return the calculated checksum
     */
    protected int getChecksum()
    {
        int result = 0;
        Memory[] memArr = getMemories();
        for (int i = 0; i < memArr.length; i++)
        {
            if (memArr[i].isChecksumRelevant())
            {
                result += memArr[i].getChecksum();
                if (Global.debug)
                {
                    System.out.println("CS summiert:" + memArr[i].getName()
                        + "\t" + Integer.toHexString(result & 0xffff).toUpperCase());
                }
            }
        }
        // The sum is kept in an int and cut to 16 bits once at the end, which equals adding modulo
        // 65536. For example, 0xfff0 + 0x0020 = 0x10010 gives 0x0010.
        result = result & 0xffff;
        return result;
    }

	/**
	 * Gets the checksum of a wiring diagram
	 * 
	 * @param wd
	 *            the wiring diagrams to generate the checksum for
	 * @return the checksum
	 */
	public int getChecksum(WiringDiagram wd)
	{
		// Compiling writes the program into this object's memories, replacing what they held
		// before. The sum below therefore reflects this diagram. A KOP diagram is compiled through
		// the diagram returned by its getFup().
		if (wd instanceof WiringDiagramKop)
		{
			// Checksumme für Kop-Programme
			getCompilerToHardware().compile(((WiringDiagramKop)wd).getFup(), this);
		}
		else
		{
			getCompilerToHardware().compile(wd, this);
		}
		return getChecksum();
	}

	/**
	 * Gets the compiler to build the hardware from the program
	 * 
	 * @return the compiler to hardware
	 */
	public abstract CompilerToHardware getCompilerToHardware();
	
    /**
     * Gets the linker to build the hardware for this program
     * @return the linker to hardware
     */
    public abstract LinkerToLogo getLinkerToHardware();

    /**
     * get the simulation actual value visitor
     * @return ActualValueVisitor
     */
     public ActualValueVisitor getActualValueVisitor()
     {
        // Only devices with the onlineTest property get a visitor.
        if (supports("onlineTest"))
        {
           return new ActualValueVisitor();
        }
        throw new UnsupportedOperationException();
     }

    /**
     * the firmwareID
     * @return int firmwareID
     */
    public int getFirmwareID()
    {
        throw new UnsupportedOperationException(
            "FW-ID not defined in: " + this.getClass().getName());
    }

    /**
     * Get the Icon of the Logo
     * return Icon
     */
    public Icon getIcon()
    {
       return ImageScaleUtil.getInstance().getScaleIcon(getIconName(), ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_HARDWARE);
    }

    /**
     * The Method determines the iconname
     * @return String
     */
    protected String getIconName()
    {
        String name = "";
        String className = getClass().getName();
        StringTokenizer st = new StringTokenizer(className, ".");
        while (st.hasMoreTokens())
        {
            name = st.nextToken();
        }
        // The last character of the class's final name part is dropped before "Icon.gif" is added.
        // A class ending in Foo7 maps to FooIcon.gif.
        name = name.substring(0, name.length() - 1);
        name = name + "Icon.gif";
        return name;
    }

    /**
     * Get the ID of the Logo
     * return int
     */
    public int getID()
    {
        // 0xff is above 0x40, so a transfer whose hardware keeps this default fails outright on a
        // download checksum mismatch.
        return 0xff;
    }

    /**
     * get the name as who the Hardware is presented to the User
     * in the actual language
     * return String
     */
    public String getLocalizedName()
    {
        String name = getName();
        return Language.getString("hardware." + name, name);
    }

    public String getLocalizedName(boolean longDescription)
    {
        if (longDescription)
        {
           return getLocalizedPath() + getLocalizedName();
        }
        else
        {
           return getLocalizedName();
        }
    }

    /**
     * get available hardware resources
     * @param int resource
     * @return int
     */
     public int getMaxResource(int resource)
     {
        int result = 0;
        int[] arr = (int[])getProperty("maxValues");
        // An index past the end of maxValues yields 0; a negative index throws.
        if (resource < arr.length)
        {
            result = arr[resource];
        }
        return result;
    }

     /**
      * Gibt die Maximalwerte aller Ressoucen zurück
      * @return a Array with the hardwarespezific number of resources
      */
    public int[] getMaxResources()
    {
          int[] result = null;
          int[] arr = (int[])getProperty("maxValues");
          result = new int[HardwareFactory.getInstance().getResourceNames().length];
          // The result has one slot per resource name, and slots past the end of maxValues stay 0.
          // If maxValues is longer than the name list, arraycopy throws IndexOutOfBoundsException.
          System.arraycopy(arr, 0, result, 0, arr.length);
          return result;
    }

    /**
     * get the Memories
     * @return Memory[]
     */
     public Memory[] getMemories()
     {
        // default: no memories
        return new Memory[0];
    }

    /**
     * get Instance of the specific Memory
     * @param String Name
     * @return Memory
     * @exception IndexOutOfBoundsException
     */
    public Memory getMemory (final String name) throws IndexOutOfBoundsException
    {
      Memory mem;
      int i = 0;
      Memory[] memArr = getMemories();
      // When no memory matches, the scan runs past the end of the array and throws
      // ArrayIndexOutOfBoundsException. With the base getMemories, which returns an empty array,
      // this happens on every call.
      while (memArr[i].getName() != name)
        i++;
      mem = memArr[i];
      return mem;
    }

    /**
     * let the Memory-Size on the System-Infos
     * @return int
     */
    protected int getMemorySize()
    {
        Memory mem = getMemory("Parameter");
        // This is the end address of the Parameter memory: offset plus entries times block size.
        // For example, offset 0x100 with 10 entries of 4 gives 0x128.
        return mem.getOffsetAdress() + mem.size() * mem.getBlockSize();
    }

    /**
     * get the Type of the Logo, i.e. the simple class name
     * return String
     */
    public String getName()
    {
        // This returns the last dot-separated part of the class name. The result is the key into
        // cSystemInfoDict and the suffix of the language keys.
        String name = "";
        String className = getClass().getName();
        StringTokenizer st = new StringTokenizer(className, ".");
        while (st.hasMoreTokens())
        {
            name = st.nextToken();
        }
        return name;
    }

	/**
	 * Returns the number of transferred bytes when downloading a program to
	 * this hardware or it attached devices.
	 * 
     * @return the Number of bytes transfered to the Logo
     */
	public abstract int getNumberOfDownloadTransferBytes();

	/**
	 * Returns the number of transferred bytes when uploading a program from
	 * this hardware or it attached devices.
	 * 
     * @return the Number of bytes transfered from the Logo
     */
	public abstract int getNumberOfUploadTransferBytes();
	
    /**
     * Calculates the opcode from the archive
     * @param String name
     * @param int blockNr, number from Block (1-...)
     * @return int OpcodeCO
     */
    protected int getOpcodeCO(String name, int blockNr)
        throws IllegalArgumentException
    {
        // blockNr is 1-based and becomes an offset here. It is not range-checked, so an oversized
        // number runs into the next range. Input 21 gives 0xd4, which calculateBlockNumber reads
        // as block 1 of the AsiInput range.
        blockNr--;
        if (name.equals("Input"))
        {
            return 0xc0 + blockNr;
        }
        if (name.equals("AnalogInput"))
        {
            return 0xf0 + blockNr;
        }
        if (name.equals("AsiInput"))
        {
            return 0xd4 + blockNr;
        }
        if (name.equals("Output"))
        {
            return 0xd8 + blockNr;
        }
        if (name.equals("Marker"))
        {
            return 0xe0 + blockNr;
        }
        if (name.equals("AsiOutput"))
        {
            return 0xec + blockNr;
        }
        if (name.equals("High"))
        {
            return 0xfd;
        }
        if (name.equals("Low"))
        {
            return 0xfe;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Calculates the opcode from the archive
     * @param String name
     * @return int OpcodeGF
     */
    protected int getOpcodeGF(String name)
    throws IllegalArgumentException
    {
        if (name.equals("And"))
        {
            return 1;
        }
        if (name.equals("Or"))
        {
            return 2;
        }
        if (name.equals("Not"))
        {
            return 3;
        }
        if (name.equals("Nand"))
        {
            return 4;
        }
        if (name.equals("Nor"))
        {
            return 5;
        }
        if (name.equals("Xor"))
        {
            return 6;
        }
        if (name.equals("PecAnd"))
        {
            return 7;
        }
        if (name.equals("PecNand"))
        {
            return 8;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Calculates the opcode from the archive
     * @param String name
     * @return int OpcodeSF
     */
    protected int getOpcodeSF(String name)
    throws IllegalArgumentException
    {
        if (name.equals("OnDelay"))
        {
            return 0x21;
        }
        if (name.equals("OffDelay"))
        {
            return 0x22;
        }
        if (name.equals("PulseRelay"))
        {
            return 0x23;
        }
        if (name.equals("Clock"))
        {
            return 0x24;
        }
        if (name.equals("LatchingRelay"))
        {
            return 0x25;
        }
        if (name.equals("SymPulseGenerator"))
        {
            return 0x26;
        }
        if (name.equals("RetentiveOnDelay"))
        {
            return 0x27;
        }
        if (name.equals("Counter"))
        {
            return 0x28;
        }
        if (name.equals("HoursCounter"))
        {
            return 0x29;
        }
        if (name.equals("WipingRelay"))
        {
            return 0x2a;
        }
        if (name.equals("Trigger"))
        {
            return 0x2c;
        }
        if (name.equals("AsymPulseGenerator"))
        {
            return 0x2d;
        }
        if (name.equals("YearClock"))
        {
            return 0x2e;
        }
        if (name.equals("OnOffDelay"))
        {
            return 0x2f;
        }
        if (name.equals("Random"))
        {
            return 0x30;
        }
        if (name.equals("StairsSwitch"))
        {
            return 0x31;
        }
        if (name.equals("ComfortSwitch"))
        {
            return 0x32;
        }
        if (name.equals("WipingRelayPEC"))
        {
            return 0x33;
        }
        if (name.equals("Message"))
        {
            return 0x34;
        }
        if (name.equals("AnalogTrigger"))
        {
            return 0x35;
        }
        if (name.equals("AnalogComparator"))
        {
            return 0x36;
        }
        if (name.equals("Softkey"))
        {
            return 0x37;
        }
        throw new IllegalArgumentException();
    }

    public int getAdress(int name)
    {
        // The base class knows no addresses. Every subclass that downloads or uploads must map the
        // ADR_ constants.
        throw new IllegalArgumentException(
        "Adress: " + name + " not found in class Logo0");
    }

    /**
     * The path where the hardware is referenced within the chosen language
     * return String
     */
    public String getLocalizedPath()
    {
        return Language.getString("hardware.group." + getName(), "") + ".";
    }

    /**
     * Get a substitution block for a block of the hardware
     * @param DE.allevel.ad.logo.model.Block
     * @return DE.allevel.ad.logo.model.Block
     */
	public Block getSubstitutionBlock(Block b)
	{
		// default substitutions
		return b;

	}

    /**
     * Gets a property of the hardware device
     * @return Object
     */
    public Object getProperty(String propertyName)
    throws IllegalArgumentException
    {
        String name = this.getName();
        // If the device type has no entry in cSystemInfoDict, dict is null and the next line
        // throws NullPointerException. A missing property returns null.
        Dictionary dict = (Dictionary)cSystemInfoDict.get(name);
        return dict.get(propertyName);
    }

    /**
     * Without an Exception, if Properties found
     **/
    public Object getPropertyWithoutException(String propertyName)
    {
        String name = this.getName();
        Dictionary dict = (Dictionary)cSystemInfoDict.get(name);
        return dict.get(propertyName);
    }

    /**
    * getProperty with resulttype Integer
    **/
    public int getIntProperty(String propertyName)
    throws IllegalArgumentException
    {
        int result = 0;
        Object property = this.getProperty(propertyName);
        // A missing property is reported as unknown. A value that is not an Integer fails the cast
        // and is rethrown as IllegalArgumentException.
        if (property == null)
        {
            throw new IllegalArgumentException("Unknown Propertyname");
        }
        try
        {
            result = ((Integer)property).intValue();
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e.getMessage());
        }
        return result;
    }

    /**
     * Prepare System-Info-String
     * @return String prepared System-Info-String
     */
    public String getSystemInfoString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Language.getString("dialog.hardware.knownBlocks", "Known blocks:")).append(
        "\n");
        java.util.Vector allBlocks[] = this.getAvailableBlocks();
        for (int i = 0; i < allBlocks.length; i++)
        {
            // Every group must be non-empty, because nextElement is called once without a check.
            // The first block is followed by a tab and the rest by commas, and setLength drops the
            // last of these. So [A, B, C] prints as "A:\tB,C", and a single block prints as "A:".
            Enumeration enumeration = allBlocks[i].elements();
            buffer.append(((Block)enumeration.nextElement()).getLocalizedName(false)).append(
            ":\t");
            while (enumeration.hasMoreElements())
            {
                buffer.append(((Block)enumeration.nextElement()).getLocalizedName(false)).append(
                ",");
            }
            buffer.setLength(buffer.length() - 1);
            buffer.append("\n");
        } // End for i(Counter(allBlocks))

        buffer.append("\n");
        buffer.append(Language.getString("dialog.hardware.maxResources", "Max. Resources:")).append(
        "\n");
        int[] maxValues = (int[])getProperty("maxValues");
        for (int idx = 0; idx < maxValues.length; idx++)
        {
            String[] resNames = HardwareFactory.getInstance().getResourceNames();
            if (maxValues[idx] != 0)
            {
                StringBuffer buf = new StringBuffer();
                buf.append(Language.getString("hardware." + resNames[idx], resNames[idx]));
                // The name is padded with spaces and then cut to 30 characters. This lines the
                // values up in one column and truncates longer resource names. Resources with a
                // maximum of 0 are skipped.
                buf.append("                                           ").setLength(30);
                buffer.append(buf.toString() + maxValues[idx] + "\n");

            }
        }
        return buffer.toString();
    }

    /**
    * returns if blockName is available
    * @param String
    * @return boolean
    **/
    public boolean isBlockNameAvailable(String searchValue)
    {
        String[][] blockNames = (String[][])getProperty("knownBlocks");
        for (int i = 0; i < blockNames.length; i++)
        {
            String[] blockArr = blockNames[i];
            // The scan starts at 1, so the first name of a row never counts as an available block.
            // This matches the package split in getBlockClassNames.
            for (int j = 1; j < blockArr.length; j++)
            {
                if (blockArr[j].equals(searchValue))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isTypeIncluded(Hardware[] hwArr)
    {
        boolean retValue = false;
        String thisName = getName();
        for (int i = 0; i < hwArr.length; i++)
        {
            // Types are matched on getName only, so two classes with the same final name part in
            // different packages count as the same type.
            if (hwArr[i].getName().equals(thisName))
            {
                retValue = true;
                break;
            }
        }
        return retValue;
    }

    public Hardware prepareDownload(DataTransfer dt, WiringDiagram wd)
        throws ProgramException, ExceptionAlreadyHandledException
    {
        // The diagram is recorded before the version check, so it stays set even when that check
        // throws.
        this.fDownloadedWiringDiagram = wd;
		if (!isHardwareProgrammable(dt))
		{
			throw new ProgramException(
			    Language.getString(
			        "error.deviceNeedOtherSWVersion",
			        "You need a newer Software-Version"));
		}
        return this;
    }

	/**
	 * Check if Hardware is programmable regarding the software-version
	 * @param DataTransfer dt
	 * @return Boolean Hardware is programmable if the software version stored on the device
	 *                 is not newer than this software version
	 * @throw ExceptionAlreadyHandledException if the softwareversion can not be checked
	 */
   protected boolean isHardwareProgrammable(DataTransfer dt)
		throws ExceptionAlreadyHandledException
   {
	    if (this.supports("swVersion"))
        {
			try
			{
				int adress = getAdress(ADR_SW_VERSION);
				int remoteMajor;
				int remoteMinor;
				if (dt instanceof ImageFileDataTransfer)
				{
					// image files hold the version 4 bytes behind the address
					remoteMajor = dt.readByte(adress + 4);
					remoteMinor = dt.readByte(adress + 5);
				}
				else
				{
					remoteMajor = dt.readByte(adress);
					remoteMinor = dt.readByte(adress + 1);
				}
				Version v = Version.getCurrentVersion();
				// Only a newer stored version blocks programming; an equal one passes. Device 3.2
				// against software 3.1 returns false, and 3.1 against 3.1 returns true. Without
				// the swVersion property nothing is read and the result is true.
				if (remoteMajor > v.getMajorVersion()
				    || (remoteMajor == v.getMajorVersion()
				        && remoteMinor > v.getMinorVersion()))
				{
					return false;
				}
			}
			catch (TransmissionFailedException e)
			{
				// Transmission errors during this check are not retried here.
				throw new ExceptionAlreadyHandledException();
			}
		}
		return true;
	}

	/**
	 * Prepare a program upload
	 * @param DataTransfer dt
	 * @throw ProgramException if the program can not be uploaded to device
	 * @throw ExceptionAlreadyHandledException if the program can not be uploaded to device.
	 *        with Exception already reported to the user
	 */
	public void prepareUpload(DataTransfer dt)
		throws ProgramException, ExceptionAlreadyHandledException
	{
		if (!isHardwareProgrammable(dt))
		{
			throw new ProgramException(
			    Language.getString("error.deviceNeedOtherSWVersion",
			        "You need a newer Software-Version"));
		}
	}


    /**
     * property requiered
     * if the property is missing, it returns false
     * @param String propertyName
     * @return boolean
     */
    public boolean supports(String propertyName)
    {
        Object result = getPropertyWithoutException(propertyName);
        // A missing property means unsupported. A present value must be a Boolean, or the cast
        // throws.
        if (result == null)
        {
            return false;
        }
        return (Boolean)result;
    }

    /**
     * Returns the name of the device.
     * @return String
     */
    public String toString()
    {
        return getName();
    }

    /**
     * Uploads the blocks
     */
    public void uploadBlocks(DataTransfer dt)
    throws TransmissionFailedException, ProgramException
    {
      	Memory[] memArr = getMemories();
      	for (int i = 0; i < memArr.length; i++)
      	{
	        memArr[i].upload(dt);
			if (Global.debug)
			{
			    Log.print(memArr[i].toString());
			}
        }
    }

    /**
     * Upload the checksume
     * @param dt DataTransfer
     * @return int checksum
     * @exception TransmissionFailedException
     * @exception ProgramException
     */
    protected int uploadChecksum(final DataTransfer dt)
    throws TransmissionFailedException, ProgramException
    {
        int retWert = 0;
        retWert = (dt.readByte(getAdress(ADR_CHECKSUM)) & 0xff) << 8;
        retWert += dt.readNextByte();
        return retWert;
    }

    /**
     * Upload the FirmwareID
     * @param dt DataTransfer
     * @return int FirmwareID
     * @exception TransmissionFailedException
     */
    public int uploadFirmwareID(final DataTransfer dt)
    throws TransmissionFailedException
    {
        int retWert = 0;
        // This uses the same two-byte, high-byte-first layout as the checksum.
        retWert = (dt.readByte(getAdress(ADR_FIRMWARE_ID)) & 0xff) << 8;
        retWert += dt.readNextByte();
        return retWert;
    }

	/** 
	 * Upload a parameter for a fuction block
	 * @param dt The DataTransfer to connect with the hardware
	 * @param opcode Opcode of the function
	 * @param parameterNr Number of the parameter to read (index beginning at 1 !!!!)
	 * @return String
	 * @exception TransmissionFailedException if there is a communication error.
	 * @see DataTransfer
	 */
	public String uploadFunctionParameter(DataTransfer dt, int prgLine, int opcode, int parameterNr)
	    throws UnsupportedOperationException, TransmissionFailedException
	{
		throw new UnsupportedOperationException();
	}

    /**
     * Upload the Password
     * @param dt DataTransfer
     * @return String Password
     * @exception TransmissionFailedException
     */
    protected String uploadPassword(final DataTransfer dt)
    	throws TransmissionFailedException
    {
        // Empty implementation
        return "";
    }

    /**
     * Upload the complete Program to the device
     * @param dt DataTransfer
     * @return WiringDiagram
     * @exception ExceptionAlreadyHandledException
     * @exception ProgramException
     * @exception TransmissionFailedException
     */
    public WiringDiagram uploadProgram(DataTransfer dt)
    throws ExceptionAlreadyHandledException, ProgramException
    {
        WiringDiagram wd = null;
        boolean tryAgain = true;
        while (tryAgain)
        {
            tryAgain = false;
            try
            {
                // The flag is set at the start of each attempt and cleared in the finally block.
                // It is therefore false between retries and after any exception.
                setUploading(true);
                dt.reset();
                downloadTransferScreenOn(dt);
                prepareUpload(dt);
                uploadBlocks(dt);
                DrawingProperties  drawingProp = uploadAddtionalInfo(dt);
                
                // The compiler is fetched before the check so that an overriding
                // verifyUploadChecksum can use it.
                CompilerFromHardware compileFromHardware = getCompilerFromHardware();
                // This is summed from the memories just uploaded and compared with the value
                // stored on the device. A mismatch throws TransmissionFailedException 0x00f1,
                // which goes through the same retry decision as a transfer error.
                int checksum = getChecksum();
                int loadedChecksum = uploadChecksum(dt);
                if (Global.debug)
                {
                    Log4Test.writeUploadCS(loadedChecksum, checksum);
                }
                verifyUploadChecksum(dt, checksum, loadedChecksum, compileFromHardware);
                wd = compileFromHardware.compile(this);
                // The base uploadAddtionalInfo never returns null; this check covers overrides.
                if(null != drawingProp)
                {
                	wd.setDrawingProperties(drawingProp);
                }
            }
            catch (TransmissionFailedException tfe)
            {
                tryAgain = LogoError.checkRepeatTransmission(tfe);
                if (!tryAgain)
                {
                    throw new ExceptionAlreadyHandledException();
                }
                dt.rebuildConnection();
            }
            finally
            {
                setUploading(false);
            }
        } // while(tryAgain)
        return wd;
    }

    /**
     * Test of the read checksum against the immediately calculated.
     * Subclasses may override this and use the compileFromHardware instance.
     */
    protected void verifyUploadChecksum(DataTransfer dt, int checksum,
                                        int uploadedChecksum, CompilerFromHardware compileFromHardware)
        throws TransmissionFailedException
    {
        if (checksum != uploadedChecksum)
        {
            System.err.println("Checksumerror");
            // Each checksum is printed as two hex bytes, high byte first, so 0x1234 shows as "12
            // 34".
            System.err.println("CS calculated: " +
                               Integer.toHexString((checksum & 0xff00) >> 8) + " " +
                               Integer.toHexString(checksum & 0x00ff));
            System.err.println("CS loaded    : " +
                               Integer.toHexString((uploadedChecksum & 0xff00) >> 8) + " " +
                               Integer.toHexString(uploadedChecksum & 0x00ff));
            throw new TransmissionFailedException(0x00f1);
        }
    }

    /**
     * Upload the Additional-Info from the device
     * @param dt DataTransfer
     * @return DrawingProperties
     */
    protected DrawingProperties uploadAddtionalInfo(DataTransfer dt)
    	throws TransmissionFailedException
    {
    	DrawingProperties ret = new DrawingProperties();
    	ret.addHistoryEntry(new DrawingHistoryEntry());
        String programName = uploadProgramName(dt);
        String password = uploadPassword(dt);
        int[] analogOutputTable = uploadAnalogOutputTable(dt);
        int startScreen = uploadStarScreen(dt);

    	ret.setProgramName(programName);
    	ret.setPassword(password);
    	ret.setStartScreenSetting(startScreen);
    	
    	if(null != analogOutputTable)
    	{
	    	ret.setAnalogOutputLastValueStatus(analogOutputTable[0] == 1);

	    	// The table must have odd length. Element 0 is the last-value flag, followed by one
	    	// two-element word per output from element 1 on. With 5 elements numAQ is 2, so the
	    	// loop reads elements 1 to 4. With an even length the final iteration reads one past
	    	// the end.
	    	int numAQ = analogOutputTable.length / 2;
	    	
	        for (int i = 0; i < numAQ; i++)
	        {
	            String strAQName = "AQ" + (i+1);
	        	// Outputs are numbered from AQ1. Each word holds hundredths, so a word of 1234
	        	// becomes 12.34.
	        	ret.setAnalogOutputFixedValue(strAQName, (double)(Util.makeWord(analogOutputTable[i * 2 + 1], analogOutputTable[i * 2 + 2])) / 100);
	        }
    	}
    	return ret;
    }

    /**
     * Upload the Program-Name from the device
     * @param dt DataTransfer
     * @return java.lang.String
     */
    protected String uploadProgramName(DataTransfer dt)
    	throws TransmissionFailedException
    {
        return "                ";
    }

    /**
     * Upload the Analog-Output Table
     */
    public int[] uploadAnalogOutputTable(DataTransfer dt)
    	throws TransmissionFailedException
    {
        return null;
    }

    /**
     * Upload the Start-Screen-Settings
     */
    public int uploadStarScreen(DataTransfer dt)
    	throws TransmissionFailedException
    {
        return -1;
    }

	/**
	 * Uploads the local time zone and summer-/wintertime-switches time
	 * 
	 * @param dt
	 *            the data transfer to use
	 * @return Array of integer values
	 * @throws UnsupportedOperationException
	 * @throws TransmissionFailedException
	 */
	public int[] uploadSummerWintertime(DataTransfer dt)
	    throws UnsupportedOperationException, TransmissionFailedException
	{
		// Not supported
		throw new UnsupportedOperationException();
	}

    public void storeSummerWintertime(DataTransfer dt, int[] param){
       // Not supported
       throw new UnsupportedOperationException();
    }
    
	/**
	 * Is hardware uploading
	 */
	 public boolean isUploading()
	 {
	     return isUploading;
	 }

	/**
	 * Set flag uploading
	 */
	 public void setUploading(boolean isUploading)
	 {
	      this.isUploading = isUploading;
	 }
	 
	@Override
	public CompileWDToXml getBlocksToXmlCompiler() {
		// Not supported
		throw new UnsupportedOperationException();
	} 
	 
	@Override
	public StoreToXml getUDFToXmlStorer() {
		// Not supported
		throw new UnsupportedOperationException();
	}
	
	@Override
	public CompileFromXml getCompilerFromXml() {
		// Not supported
		throw new UnsupportedOperationException();
	}

	@Override
	public CompileParameterFromXml getParameterCompiler() {
		// Not supported
		throw new UnsupportedOperationException();
	}

	@Override
	public WiringDiagram compileWDFromXml(Document document) {
		// Not supported
		throw new UnsupportedOperationException();
	}
	
	@Override
	public UDFBlock compileUDFBlockFromXml(Document document) {
		// Not supported
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int[] createMessageContents(MessageParameter messageParameter, int[] contents, boolean isEnableEditString) {
		// Not supported
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int getLineSetting() {
		return 0;
	}

	@Override
	public int maxHeightForBar() {
		return 0;
	}

	@Override
	public int maxWidthForBar() {
		return 0;
	}

	@Override
	public int rtfcontentsLenInMem() {
		return 0;
	}

	@Override
	public int getContentsColumnSum() {
		return 0;
	}

	@Override
	public int getParameterItemContentLength() {
		return 0;
	}

	@Override
	public int getDisplayColumnSum(MessageParameter messageParam, boolean isEnableEditString) {
		return 24;
	}
}

package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Beschreibung eines Logo-Datenhaltungsobjektes.
 */
public abstract class Logo
    implements
        Serializable,
        Hardware,
        LogoConstants {

    /**
     * Transient fields below are not serialized, so after deserialization they start out null and
     * are rebuilt on demand.
     */
    static final long serialVersionUID = 1L;
	private int hardwareSerializedDataVersion = 1;
	
    /** Systeminformationen je Hardware, abgelegt unter dem Hardwarenamen. */
    protected static Hashtable cSystemInfoDict =
        new Hashtable(Logo.INIT_SYSTEM_INFO_DICT_ITEMS);
    /**
     * A compile-time constant, so it is already 20 when cSystemInfoDict is created above, despite
     * being declared after it.
     */
    protected static final int INIT_SYSTEM_INFO_DICT_ITEMS = 20;

    /** Speicher der Hardware. */
    protected transient Memory[] fMemories = null;

    /** Zwischenspeicher fuer alle verfuegbaren Funktionsbloecke. */
    protected transient Vector[] fAvailabelBlocks;

    /**
     * Hilfsdiagramm, das die Daten enthaelt, die uebertragen werden sollen.
     */
    protected transient WiringDiagram fDownloadedWiringDiagram;

    // Kennungen der Verwaltungsinformationen fuer getAdress()
    protected static int ADR_CHECKSUM = 1;
    /**
     * Keys for getAdress(). The base class maps none of them, so each subclass must answer every
     * key it uses.
     */
    protected static int ADR_FIRMWARE_ID = 2;
    protected static int ADR_PROGRAM_NAME = 3;
    protected static int ADR_SW_VERSION = 4;

    /**
     * Used by uploadProgram to rebuild a diagram from the memories just uploaded.
     */
    public abstract CompilerFromHardware getCompilerFromHardware();
    /** 
     * Berechnet zu einem gegebenen Opcode die entspr. Blocknummer.
     * @param opcode
     * @return int	0, wenn die entspr. Blocknummer undefiniert ist.
              Beispiel: calculateBlockNumber(236) liefert 1.
     *  @exception IllegalArgumentException	Wird NUR geworfen, wenn der uebergebene Block-Code
                        an Hand der Informationen nicht bekannt ist.
     */
    public int calculateBlockNumber(int opcode) throws IllegalArgumentException
    {
      // Each test relies on the earlier ones having excluded lower opcodes. The bases match
      // getOpcodeCO, and the number is offset plus one, e.g. 0xE3 (227) gives marker 4.
      if (opcode < 212)  return opcode - 192 + 1;    // I
      if (opcode < 216)  return opcode - 212 + 1;    // Asi I
      if (opcode < 224)  return opcode - 216 + 1;    // Q
      if (opcode < 232)  return opcode - 224 + 1;    // M
      // Opcodes 232 to 235 belong to no block group.
      if (opcode < 236)  throw new IllegalArgumentException();
      // Per the doc example, 236 gives Asi Q1.
      if (opcode < 240)  return opcode - 236 + 1;    // Asi Q
      // Only two analog inputs (0xF0, 0xF1) are covered here.
      if (opcode < 242)  return opcode - 240 + 1;    // AI
      // Opcodes 242 to 251 are rejected.
      if (opcode < 252)  throw new IllegalArgumentException();
      // Covers 252 to 254, which includes High (0xFD) and Low (0xFE). They carry no block number.
      if (opcode < 255)  return 0;    // HIGH und LOW
      throw new IllegalArgumentException();
    } // calculateBlockNumber
    
    
    /**
     * Diese Methode muss ueberschrieben werden, wenn sie benoetigt wird.
     * Loescht das Geraetepasswort auf dem Logo
     */
    public void clearPasswordOnLogo(DataTransfer dt) throws TransmissionFailedException{}

	/**
	 * Diese Methode muss ueberschrieben werden, wenn sie benoetigt wird.
	 * Setzt das Geraetepasswort auf dem Logo
	 */
	public void setPasswordOnLogo(DataTransfer dt) throws TransmissionFailedException{}

	/**
     * Lade alle Speicherbereiche der Hardware auf.
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    public void downloadBlocks(DataTransfer dt)
        throws TransmissionFailedException {

        // Alle Bereiche...
        Memory[] memArr = getMemories();
        // Memories are transferred in the order getMemories() returns them; uploadBlocks keeps the
        // same order.
        for (int i = 0; i < memArr.length; i++) {
            memArr[i].download(dt);
        }

    }

    /**
     * Lade die Checksumme auf
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    protected boolean downloadChecksum(DataTransfer dt, int checksum)
        throws TransmissionFailedException {

        // Checksum
        dt.writeByte(getAdress(ADR_CHECKSUM), (checksum & 0xFF00) >> 8);
        // Big-endian, high byte first: 0x1234 is written as 0x12, then 0x34. Bits above 16 are
        // dropped.
        dt.writeNextByte(checksum & 0x00FF);

        return true;
    }

    /**
     * Vergleicht die uebergebene Checksumme mit der im Logo.
     * Bei Hardware mit einer ID groesser 0x40 fuehrt eine Abweichung zu
     * einer TransmissionFailedException.
     * 
     * @return boolean immer true
     */
    protected boolean verifyChecksum(DataTransfer dt, int checksum)
        throws TransmissionFailedException {
        // Lies Checksummenadresse fuer Verifikation
        int deviceChecksume = uploadChecksum(dt);
        // The checksum is read back from the device after its reset in downloadProgram.
        if ((checksum & 0xFFFF) == deviceChecksume) {
            System.out.println("checksum OK.");
        } else {
            // A mismatch is fatal only for IDs above 0x40. For lower IDs it is logged and the
            // method still returns true.
            if (dt.getHardware().getID() > 0x40) {
                // Same error code as the checksum mismatch in uploadProgram.
                throw new TransmissionFailedException(241);
            }
            System.err.println("Checksum error.");
        }
        return true;
    }

    /**
     * Lade die Firmware-ID auf.
     * Diese Methode muss ueberschrieben werden, wenn sie benoetigt wird.
     * 
     * @param firmwareID die Firmware-ID, die geladen werden soll.
     */
    public void downloadFirmwareID(int firmwareID) throws ExceptionAlreadyHandledException{

    }

    /**
     * Schaltet das Geraet vor der Uebertragung auf den Transferscreen um.
     * Diese Methode muss ueberschrieben werden, wenn sie benoetigt wird.
     */
    protected void downloadTransferScreenOn(DataTransfer dt) throws ExceptionAlreadyHandledException{
    }

    /**
     * Lade das Passwort auf
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    public void downloadPassword(DataTransfer dt)
        throws TransmissionFailedException {

    }

    /**
     * Lade die Zusatzinformationen im Checksummenbereich.
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    protected void downloadAddtionalInfo(DataTransfer dt)
    throws TransmissionFailedException {
	    /*
	     * Folgende Parameter werden uebertragen:
	     *  - Programmname
	     *  - Password der Hardware
	     *  - AnalogOutputTable
	     *  - Startscreen
	     */	//uebertrage Programmname ins Logo
	    downloadProgramName(dt);
	    // Order of the additional-info writes: name, password, analog table, start screen. All are
	    // empty hooks here.
	    downloadPassword(dt);
	    downloadAnalogOutputTable(dt);
	    downloadStartScreen(dt);
    }

    /**
     * Diese Methode wird benoetigt, da ein Download heute etwas umfangreicher
     * sein kann als der reine Download des Schaltbildes.
     * Diese Funktion laedt u.a. auch das Passwort mit in das Logo-Geraet
     */
    public void downloadProgram(DataTransfer dt, WiringDiagram wd)
        throws ExceptionAlreadyHandledException {
        // Kept so that overriding hooks can read the diagram being transferred.
        fDownloadedWiringDiagram = wd;

        boolean tryAgain;
        do {
            tryAgain = false;
            try {
                // Resetting before every attempt makes a retry start from a fresh transfer.
                dt.reset();

                downloadTransferScreenOn(dt);

                // Blocks go first. The checksum is taken from the memories after that, and written
                // before the additional info.
                downloadBlocks(dt);

                // Checksum berechnen...
                int checksum = getChecksum();
                downloadChecksum(dt, checksum);

                downloadAddtionalInfo(dt);

                // Reset des Geraets
                dt.writeCommandByte(0x4100, 0, getResetTimeout());

                // Must follow the reset command, so the value read back is what the device kept.
                verifyChecksum(dt, checksum);
            } catch (TransmissionFailedException tfe) {
                // Soll gleiches Program noch einmal laden ?
                tryAgain = LogoError.checkRepeatTransmission(tfe);
                if (!tryAgain) {
                    throw new ExceptionAlreadyHandledException();
                }
            }
        } while (tryAgain);

    }

    /**
     * Die Zeit, die das Geraet fuer den Reset benoetigt.
     */
    public int getResetTimeout() {
        // Passed as the timeout of the reset command in downloadProgram. Subclasses override it.
        return 1001;
    }

    /**
     * Lade den Programmnamen auf.
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    protected void downloadProgramName(DataTransfer dt)
        throws TransmissionFailedException {

    }




    /**
     * Lade die AnalogOutputtabelle auf.
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    protected void downloadAnalogOutputTable(DataTransfer dt)
        throws TransmissionFailedException {

    }

    /**
     * Lade den Startscreen auf.
     * 
     * @exception TransmissionFailedException Wenn der Transfer nicht OK gemeldet wird.
     */
    protected void downloadStartScreen(DataTransfer dt) throws TransmissionFailedException
    {
    	/* not supported by hardware instances */
    }

    /**
     * Lade die Sommer und Winterzeit in das Geraet.
     * 
     * @param param
     *            Daten der Sommer- und Winterzeit
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     * @exception UnsupportedOperationException
     *                Wenn diese Methode von der Hardware nicht unterstuetzt
     *                wird
     */
    public void downloadSummerWintertime(DataTransfer dt, int[] param)
        throws UnsupportedOperationException, TransmissionFailedException {
        throw new UnsupportedOperationException();
    }

    /**
     * Liefert eine Liste mit "leeren" Elementen der Bloecke zurueck, die von
     * dieser Hardware unterstuetzt werden. <BR>
     * Die Liste wird sortiert und zwischengespeichert, um mehrfache
     * Sortieraufrufe zu vermeiden.
     */
    public Vector[] getAvailableBlocks() {
    	// Built once per instance. Being transient, it is rebuilt after deserialization.
    	if (fAvailabelBlocks == null) {	//Wurde die Liste schon erzeugt?
	    	String[][] blockNames = getBlockClassNames();
	
	    	// Erzeuge ein Element jedes Blocktyps, der von der Hardware
	    	// unterstuetzt wird
	    	Vector[] result = new Vector[blockNames.length];
	    	// Each knownBlocks row becomes one Vector. Element 0 is the group, the rest are its
	    	// blocks.
	    	for (int arrCount = 0; arrCount < blockNames.length; arrCount++) {
	    		Vector resultArr = new Vector();
	    		for (int elementCount = 0;
	        			elementCount < blockNames[arrCount].length;
	        			elementCount++) {
	        		// A block whose template cannot be created is skipped silently, so a Vector
	        		// can hold fewer entries than its row has names.
	        		try {
	    				resultArr.addElement(Block.createTemplate(blockNames[arrCount][elementCount]));
	    			} catch (ExceptionAlreadyHandledException e) {
	    			}
	    		}
	    		result[arrCount] = resultArr;
	    	}
	    	// The sorted array is cached and the same array is returned on later calls, so callers
	    	// share it.
	    	fAvailabelBlocks = Block.sort(result);	//Ergebnis Speichern
    	}
    	return fAvailabelBlocks;
    }

    /**
     * Entry 0 of each row resolves in package model, the rest in model.block, with "Block"
     * appended; "And" becomes DE.allevel.ad.logo.model.block.AndBlock. Every row needs at least
     * one entry.
     */
    private String[][] getBlockClassNames() {
    	String[][] blockNames =
    		(String[][]) getProperty("knownBlocks");
    	String[][] blockClassNames = new String[blockNames.length][];
    	for (int i = 0; i < blockNames.length; i++) {
    		blockClassNames[i] = new String[blockNames[i].length];
    		blockClassNames[i][0] = "DE.allevel.ad.logo.model."
    			+ blockNames[i][0] + "Block";
    		for (int j = 1; j < blockNames[i].length; j++) {
    			blockClassNames[i][j] =
    			"DE.allevel.ad.logo.model.block." + blockNames[i][j] + "Block";
    		}
    	}
    	return blockClassNames;
    }

    /**
     * Liefer einen Checksumen ueber alle Bereiche in dieser Hardware
     */
    protected int getChecksum() {
        // Sums only checksum-relevant memories as a plain int. It is not limited to 16 bits;
        // uploadProgram masks it, and downloadChecksum sends only the low 16 bits.
        int result = 0;

        // Alle Bereiche...
        Memory[] memArr = getMemories();
        for (int i = 0; i < memArr.length; i++) {
            // ...,die fuer die Checksumme relevant sind
            if (memArr[i].isChecksumRelevant()) {

                result += memArr[i].getChecksum();

            }
        }
        

        return result;
    }



    /**
     * Liefert eine Checksumme fuer das uebergebene Schaltbild.
     *
     * Diese Methode muss aufgerufen werden, um das uebergebene Schaltbild
     * compilieren zu lassen, d.h. die Bloecke werden den Speicherbereichen
     * zugeordnet.
     *
     * @param wd   Schaltbild, dessen Checksum zu berechnen ist.
     * Diese Bild KANN veraendert werden. Man muss ggf. das Bild selbst
     * sichern, wenn man das urpsruengliche Bild vollstaendig erhalten will.
     */
    public int getChecksum(WiringDiagram wd) {
        int result = 0;
        // Compiling must come first, since it assigns the blocks to the memories whose checksums
        // are summed. wd may be changed.
        wd.compile();
        result = getChecksum();
        return result;
    }

	public abstract CompilerToHardware getCompilerToHardware();

	public abstract LinkerToLogo getLinkerToHardware();

    /**
     * Liefert die Firmware-ID. Muss ueberschrieben werden, sonst wird eine
     * UnsupportedOperationException geworfen.
     */
    public int getFirmwareID() {
        throw new UnsupportedOperationException("FW-ID not defined in: " + this.getClass().getName());
    }
    
    /**
     * Liefert das Icon zum Geraet
     */
    public Icon getIcon() {
        return Global.getIcon(getIconName());
    }

    /**
     * Liefert den Namen des Icons zum Geraet
     */
    protected String getIconName() {
        String name = "";

        // Geraetename fuer das richtige Image benoetigt
        String className = getClass().getName();
        StringTokenizer st =
            new StringTokenizer(className, String.valueOf('.'));
        // Keeps only the simple class name.
        while (st.hasMoreTokens()) {
            name = st.nextToken();
        }
        // Letztes Zeichen entfernen...
        name = name.substring(0, name.length() - 1);

        name = name + "Icon.gif";
        return name;
    }

    /**
     * Diese ID bezeichnet das Terminal.
     */
    public int getID() {
        // verifyChecksum treats any ID above 0x40 as strict, which includes this 0xFF.
        return 0xFF;
    }

    /**
     * Liefert den vollstaendigen Namen der Hardware in der aktuellen Sprache.
     */
    public String getLocalizedName() {
        String name = getName();
        // Falls back to the raw class name when no translation exists.
        return Language.getString("hardware." + name, name);
    }

    /**
     * Liefert den Namen der Hardware in der aktuellen Sprache.
     */
    public String getLocalizedName(boolean longDescription) {
        if (longDescription) {
            // getLocalizedPath() already ends in ".", giving "<group>.<name>".
            return getLocalizedPath() + getLocalizedName();
        } else {
            return getLocalizedName();
        }
    }

    /**
     * Liefert den Maximalwert der uebergebenen Resourcenart.
     */
    public int getMaxResource(int resource) {
        int result = 0;
        int[] arr;

        arr = (int[]) getProperty("maxValues");
        
        // Indices beyond maxValues give 0 instead of failing. A negative index still throws.
        if (resource < arr.length ) {
            result = arr[resource];
        }

        return result;
    }

    /**
     * Liefert alle Resourcen-Maxwerte zurueck.
     * Das Array hat so viele Eintraege wie es Resourcennamen gibt.
     */
    public int[] getMaxResources() {
        int[] result = null;
        int[] arr = (int[]) getProperty("maxValues");
        // Sized by the number of resource names, so entries missing from maxValues stay 0.
        // maxValues must not be longer than that list, or arraycopy throws.
        result =
        	new int[HardwareFactory.getInstance().getResourceNames().length];
        System.arraycopy(arr, 0, result, 0, arr.length);

        return result;
    }

    /**
     * Erzeuge neue, leere Speicherbereiche fuer Logo-Bloecke.
     *
     * @return Array aller Speichbereiche dieser Hardware.
     */
    public Memory[] getMemories() {
        // With no memories here, transfers do nothing and getChecksum() yields 0.
        return new Memory[0];
    }

    /**
     * Liefert den gesuchten Speicher.
     * 
     * @param name
     *            Name des Speichers, z.B. "Parameter"
     * @exception IndexOutOfBoundsException
     *                wenn kein Speicher diesen Namens existiert.
     */
    public Memory getMemory(String name) throws IndexOutOfBoundsException {

        int i = 0;
        Memory[] memArr = getMemories();

        // Compares by reference, so a match needs the identical String object, as with interned
        // literals. With no match the index runs past the end and throws
        // ArrayIndexOutOfBoundsException.
        while (memArr[i].getName() != name) {
            i++;
        }

        return memArr[i];
    }

    protected int getMemorySize() {
        Memory mem = getMemory("Parameter");
        // End address of the parameter area. For example, offset 0x100 with 8 blocks of 6 bytes
        // gives 0x130.
        return mem.getOffsetAdress() + mem.size() * mem.getBlockSize();
    }

    /**
     * Liefert den Namen der Hardware, wie er in der Klassendefinition vertreten
     * ist.
     */
    public String getName() {

        String name = "";

        // Geraetename fuer das richtige Image benoetigt
        String className = getClass().getName();
        StringTokenizer st =
            new StringTokenizer(className, String.valueOf('.'));
        // The simple class name is the key into cSystemInfoDict and the language files, so
        // renaming a subclass changes what it finds.
        while (st.hasMoreTokens()) {
            name = st.nextToken();
        }

        return name;

    } // getName

    /**
     * Liefert die Anzahl der Bytes, aus denen ein Download besteht. Diese
     * Information wird fuer den Einlesefortschrittsanzeige verwendet.
     * 
     * @return Anzahl der Bytes, die bei einem Download uebertragen werden.
     */
    public abstract int getNumberOfTransferBytes();

    /**
     * Liefert den OPCode aufgrund des Blocknamens.
     *
     * Diese Methode liefert immer ein 8Bit Opcode
     * 
     * @param name
     *            Bezeichnung des Blocks
     * @param blockNr
     *            Nummer des Blocks
     */
    protected int getOpcodeCO(String name, int blockNr)
        throws IllegalArgumentException {
        // Converts the 1-based number to an offset: Output 1 gives 0xD8, Marker 3 gives 0xE2.
        blockNr--;

        // No range check is done. Input 21 yields 0xD4, the first Asi input, as
        // calculateBlockNumber reads it back.
        if (name.equals("Input"))
            return 0xC0 + blockNr;
        if (name.equals("AnalogInput"))
            return 0xF0 + blockNr;
        if (name.equals("AsiInput"))
            return 0xD4 + blockNr;
        if (name.equals("Output"))
            return 0xD8 + blockNr;
        if (name.equals("Marker"))
            return 0xE0 + blockNr;
        if (name.equals("AsiOutput"))
            return 0xEC + blockNr;
        // High and Low ignore blockNr.
        if (name.equals("High"))
            return 0xFD;
        if (name.equals("Low"))
            return 0xFE;
        throw new IllegalArgumentException();
    }

    /**
     * Liefert den OPCode aufgrund des Blocknamens.
     * 
     * @param name
     *            Bezeichnung des Blocks
     */
    protected int getOpcodeGF(String name) throws IllegalArgumentException {

        // Names are matched case-sensitively. Unknown names throw.
        if (name.equals("And"))
            return 0x01;
        if (name.equals("Or"))
            return 0x02;
        if (name.equals("Not"))
            return 0x03;
        if (name.equals("Nand"))
            return 0x04;
        if (name.equals("Nor"))
            return 0x05;
        if (name.equals("Xor"))
            return 0x06;
        if (name.equals("PecAnd"))
            return 0x07;
        if (name.equals("PecNand"))
            return 0x08;

        throw new IllegalArgumentException();
    }

    /**
     * Liefert den OPCode aufgrund des Blocknamens.
     * 
     * @param name
     *            Bezeichnung des Blocks
     */
    protected int getOpcodeSF(String name) throws IllegalArgumentException {

        if (name.equals("OnDelay"))
            return 0x21;
        if (name.equals("OffDelay"))
            return 0x22;
        if (name.equals("PulseRelay"))
            return 0x23;
        if (name.equals("Clock"))
            return 0x24;
        if (name.equals("LatchingRelay"))
            return 0x25;
        if (name.equals("SymPulseGenerator"))
            return 0x26;
        if (name.equals("RetentiveOnDelay"))
            return 0x27;
        if (name.equals("Counter"))
            return 0x28;
        if (name.equals("HoursCounter"))
            return 0x29;
        if (name.equals("WipingRelay"))
            return 0x2A;
        // 0x2B is not assigned to any name.
        if (name.equals("Trigger"))
            return 0x2C;
        if (name.equals("AsymPulseGenerator"))
            return 0x2D;
        if (name.equals("YearClock"))
            return 0x2E;
        if (name.equals("OnOffDelay"))
            return 0x2F;
        if (name.equals("Random"))
            return 0x30;
        if (name.equals("StairsSwitch"))
            return 0x31;
        if (name.equals("ComfortSwitch"))
            return 0x32;
        if (name.equals("WipingRelayPEC"))
            return 0x33;
        if (name.equals("Message"))
            return 0x34;
        if (name.equals("AnalogTrigger"))
            return 0x35;
        if (name.equals("AnalogComparator"))
            return 0x36;
        if (name.equals("Softkey"))
            return 0x37;
        throw new IllegalArgumentException();
    }

    /**
     * Liefert die Adresse einer Verwaltungsinformation. Muss von den
     * Unterklassen ueberschrieben werden.
     */
    protected int getAdress(int name) {
        throw new IllegalArgumentException(
            "Adress: " + name + " not found in class Logo0");
    }

    /**
     * Liefert den Pfad in der aktuellen Sprache bis zum Diesem Geraet.
     */
    public String getLocalizedPath() {
        // The empty default makes the result just "." when no group text exists.
        return Language.getString("hardware.group." + getName(), "") + ".";
    }

    /**
     * Liefert bei Bedarf einen Ersatzblock fuer einen bezuegl. Hardware
     * unbekannten Block.
     */
    public Block getSubstitutionBlock(Block orgBlock) {

        /*
         * Wenn ein Block nicht von der Hardware unterstuetzt wird, mit dem er
         * geladen werden soll, so wird er unveraendert zurueckgegeben.
         */
        return orgBlock;

    }

    /**
     * Liefert eine bestimmte Property
     */
    public Object getProperty(String propertyName)
        throws IllegalArgumentException {
        Object result = null;
        String name = getName();
        // If this hardware name has no entry in cSystemInfoDict, dict is null and the next line
        // throws NullPointerException. An unknown property yields null.
        Dictionary dict = (Dictionary) cSystemInfoDict.get(name);
        result = dict.get(propertyName);

        return result;
    }

    /**
     * Liefert eine bestimmte Property.
     * Anwendung bei Supported in Hardware.
     */
    public Object getPropertyWithoutException(String propertyName) {
        Object result = null;
        String name = getName();
        Dictionary dict = (Dictionary) cSystemInfoDict.get(name);
        // Same lookup as getProperty. supports() relies on the null returned for an unknown
        // property.
        result = dict.get(propertyName);

        return result;
    }

    /**
     * Liefert eine bestimmte Property als int
     */
    public int getIntProperty(String propertyName)
        throws IllegalArgumentException {
        int result = 0;
        Object property = getProperty(propertyName);

        // A missing property is reported as IllegalArgumentException rather than returned as 0.
        if (property == null) {
            throw new IllegalArgumentException("Unknown Propertyname");
        }

        try {
            // A non-Integer value fails the cast, and that failure is rethrown as
            // IllegalArgumentException.
            result = ((Integer) property).intValue();
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }

        return result;
    }

    /**
     * Liefert einen Text, der die bekannten Bloecke und die maximalen
     * Resourcen beschreibt.
     */
    public String getSystemInfoString() {
    	//Bekannte Bloecke:
        StringBuffer buffer = new StringBuffer();
        buffer.append(
            Language.getString(
                "dialog.hardware.knownBlocks",
                "Known blocks:"));
        buffer.append("\n");
        Vector[] allBlocks = getAvailableBlocks();
        for (int i = 0; i < allBlocks.length; i++) {
        	// Element 0 is the group name. The Vector must not be empty, or nextElement throws.
        	Enumeration enumeration = allBlocks[i].elements();
        	//Blockgruppe
            buffer.append(((Block)enumeration.nextElement()).getLocalizedName(false)).append(":\t");
        	//Blocke
            while (enumeration.hasMoreElements()) {
                buffer.append(((Block)enumeration.nextElement()).getLocalizedName(false)).append(",");
            }
            //letztes ,
            buffer.setLength(buffer.length() - 1);
            buffer.append("\n");
        }

        buffer.append("\n");

        // Maxresourcen:
        buffer.append(
            Language.getString(
                "dialog.hardware.maxResources",
                "Max. Resources:"));
        buffer.append("\n");
        int[] iArr = (int[]) getProperty("maxValues");
        for (int idx = 0; idx < iArr.length; idx++) {
            String[] resNames = HardwareFactory.getInstance().getResourceNames();
            //Ueberspringe Resourcen ohne Anzahl:
            if (iArr[idx] == 0) {
            	continue;
            }
            // M :        80
            StringBuffer buf = new StringBuffer();
            buf.append(Language.getString("hardware." + resNames[idx], resNames[idx]));
            // Fuelle mit leerzeichen auf 30 auf und schneide ggf. ab
            buf.append("                                           ");
            // Pads the name to 30 columns and cuts longer names: "M" plus 29 blanks, then the
            // number.
            buf.setLength(30);
            buffer.append(buf.toString() + iArr[idx] + "\n");
        }
        return buffer.toString();
    }

    /**
     * Prueft, ob ein uebergebener Blockname von dieser Hardware
     * unterstuetzt wird.
     *
     * @param searchValue Blockname, z.B. "And"
     */
    public boolean isBlockNameAvailable(String searchValue) {
        String[][] blockNames = (String[][]) getProperty("knownBlocks");
        for (int i = 0; i < blockNames.length; i++) {
            String[] blockArr = blockNames[i];
            // Starts at 1 to skip the group entry. Compares bare names, not class names.
            for (int j = 1; j < blockArr.length; j++) {
                if (blockArr[j].equals(searchValue)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Prueft, ob der Name dieser Hardware in der uebergebenen Liste
     * enthalten ist. Wenn ja, wird
     * <code>true</code>
     * zurueckgegeben.
     */
    public final boolean isTypeIncluded(Hardware[] hwArr) {
        boolean retValue = false;
        String thisName = getName();

        for (int i = 0; i < hwArr.length; i++) {
            // Compares simple class names, so classes of equal simple name in other packages also
            // match.
            if (hwArr[i].getName().equals(thisName)) {
                retValue = true;
                break;
            }
        }

        return retValue;
    }

    /**
     * Bereitet den Download vor und prueft, ob die Hardware programmiert
     * werden kann.
     *
     * @return diese Hardware
     *
     * @exception ProgramException
     *                Wenn eine neuere Software-Version benoetigt wird.
     */
    public Hardware prepareDownload(DataTransfer dt, WiringDiagram wd)
        throws ProgramException, ExceptionAlreadyHandledException {
        // Stored for the later downloadProgram hooks.
        fDownloadedWiringDiagram = wd;

        if (!isHardwareProgrammable(dt)) {
            throw new ProgramException(
                Language.getString(
                    "error.deviceNeedOtherSWVersion",
                    "You need a newer Software-Version"));
        }

        return this;
    }

    /**
     * Prueft, ob die SW-Version des Programmiergeraets aktueller/gleich der Versionsinformation
     * des Hardwaregeraetes ist.
     */
    private boolean isHardwareProgrammable(DataTransfer dt) throws ExceptionAlreadyHandledException {
    	// Hardware without a true "swVersion" property is always treated as programmable.
    	if (supports("swVersion"))
    	{
	    	try
	    	{
		    	int adress = getAdress(ADR_SW_VERSION);
				// Major byte at the address, minor byte at the next one.
				int remoteMajor = dt.readByte(adress);
				int remoteMinor = dt.readByte(adress+1);
				Version version = Version.getCurrentVersion();
	            // The device's version, compared by major first and then by minor, must be no
	            // greater than the running version.
	            if ((remoteMajor < version.getMajorVersion())
	        		|| ((remoteMajor == version.getMajorVersion())
	        		&& (remoteMinor <= version.getMinorVersion())))
		    	{
		    		return true;
		    	}
	            else
	            {
	            	return false;
	            }
	    	}
			catch (TransmissionFailedException e)
			{
				// No retry here; a transfer failure ends the check.
				throw new ExceptionAlreadyHandledException();
			}		
	    }
    	else
    	{
    		return true;
    	}
    }
    
	/**
     * Bereitet den Upload vor und prueft, ob die Hardware programmiert
     * werden kann.
     * 
     * @exception ProgramException
     *                Wenn eine neuere Software-Version benoetigt wird.
     * @exception ExceptionAlreadyHandledException
     *                Wurde schon behandelt!
     */
    public void prepareUpload(DataTransfer dt)
        throws ProgramException, ExceptionAlreadyHandledException {
        if (!isHardwareProgrammable(dt)) {
            throw new ProgramException(
                Language.getString(
                    "error.deviceNeedOtherSWVersion",
                    "You need a newer Software-Version"));
        }
    }

    /**
     * Prueft, ob eine bestimmte Systemfunktion unterstuetzt wird.
     *
     * @param property
     *            Name der Systemfunktion
     */
    public boolean supports(String property) {

        Object result = getPropertyWithoutException(property);
        
        if (result == null) {
            return false;
        } else {
            // A present property must be a Boolean, or the cast throws ClassCastException.
            return ((Boolean) result).booleanValue();
        }
    }

    /**
     * Liefert den Namen der Hardware, wie er in der Klassendefinition vertreten
     * ist.
     */
    public String toString() {
        return getName();
    }

    /**
     * Lade alle Speicherbereiche der Hardware ein.
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    public void uploadBlocks(DataTransfer dt)
        throws TransmissionFailedException {

        // Alle Bereiche...
        Memory[] memArr = getMemories();
        for (int i = 0; i < memArr.length; i++) {
            memArr[i].upload(dt);
        }
    }

    /**
     * Lade die Checksumme ein
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    protected int uploadChecksum(DataTransfer dt)
        throws TransmissionFailedException {

        int retWert = 0;

        // Checksum
        retWert = (dt.readByte(getAdress(ADR_CHECKSUM)) & 0x00FF) << 8;
        retWert += dt.readNextByte();

        return retWert;
    }

    /**
     * Lade die Firmware-ID
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    public int uploadFirmwareID(DataTransfer dt)
        throws TransmissionFailedException {

        int retWert = 0;

        // Firmware-ID
        retWert = (dt.readByte(getAdress(ADR_FIRMWARE_ID)) & 0x00FF) << 8;
        retWert += dt.readNextByte();

        return retWert;
    }

    /**
     * Lade einen Funktionsparameter ein
     * 
     * @param prgLine ProgrammZeile
     * @param opcode Opcode eines Blocks
     * @param parameterNr Nummer des Parameters
     * @exception TransmissionFailedException Wenn der Transfer nicht OK gemeldet wird.
     * @exception UnsupportedOperationException
     *                Wenn diese Methode von der Hardware nicht unterstuetzt
     *                wird
     */
    public String uploadFunctionParameter(
        DataTransfer dt,
        int prgLine,
        int opcode,
        int parameterNr)
        throws UnsupportedOperationException, TransmissionFailedException {

        throw new UnsupportedOperationException();
    }

    /**
     * Lade das Passwort ein
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    protected String uploadPassword(DataTransfer dt)
        throws TransmissionFailedException {
        String result = "";

        // Passwort
        return result;
    }

    /**
     * Laedt das Schaltbild samt Zusatzinformationen aus dem Logo-Geraet.
     */
    public WiringDiagram uploadProgram(DataTransfer dt)
        throws ExceptionAlreadyHandledException, ProgramException {

        WiringDiagram wd = null;
        boolean tryAgain = true;
        while (tryAgain) {
            System.out.println("Transfering data...");

            tryAgain = false;
            try {
                // Each attempt restarts from a reset transfer.
                dt.reset();

                downloadTransferScreenOn(dt);

                // Inside the try, but a ProgramException is not caught, so a version mismatch ends
                // the upload without a retry.
                prepareUpload(dt);

                // Must precede getChecksum(), which is computed from the memories just filled.
                uploadBlocks(dt);

                // uebernehme Programmnamen, Passwort, AnalogOutputTable und Startscreen
                DrawingProperties drawingProp = uploadAddtionalInfo(dt);

                // Aktuelle Checksum
                int checksum = getChecksum();
                // The device stores only 16 bits, so the local sum is reduced to match.
                checksum = checksum & 0xffff;

                // ...Mit gerade gelesenen vergleichen

                int loadedChecksum = uploadChecksum(dt);

                // A diagram is built only on a match. Otherwise error 241 goes through the retry
                // path, so a normal return always follows a match.
                if (checksum == loadedChecksum) {
                    System.out.println("Creating drawing...");

                    wd =
                    	getCompilerFromHardware().compile(this);
                    wd.setDrawingProperties(drawingProp);

                } else {
                    System.err.println("Checksumerror");
                    System.err
                        .println(
                            "CS calculated: "
                                + Integer.toHexString((checksum & 0xFF00) >> 8)
                                + " "
                                + Integer.toHexString(checksum & 0xFF));
                    System.err
                        .println(
                            "CS loaded    : "
                                + Integer.toHexString(
                                    (loadedChecksum & 0xFF00) >> 8)
                                + " "
                                + Integer.toHexString(loadedChecksum & 0xFF));
                    throw new TransmissionFailedException(241);

                }
            } catch (TransmissionFailedException tfe) {
                // Soll gleiches Program NOCH einmal laden ?
                tryAgain = LogoError.checkRepeatTransmission(tfe);
                if (!tryAgain) {
                    throw new ExceptionAlreadyHandledException();
                }
            }
        }


        return wd;
    }

    /**
     * Lade weitere Informationen uebers Geraete einlesen..
     * 
     * @return DrawingProperties die aktuellen DrawingProperties
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    protected DrawingProperties uploadAddtionalInfo(DataTransfer dt)
        throws TransmissionFailedException {
        DrawingProperties ret = new DrawingProperties();
        // Every uploaded drawing starts with one history entry.
        ret.addHistoryEntry(new DrawingHistoryEntry());

        String programName = uploadProgramName(dt);
        String password = uploadPassword(dt);
        
        int analogOutputTable[] = uploadAnalogOutputTable(dt);
        boolean startScreen = uploadStarScreen(dt);

        ret.setProgramName(programName);
        ret.setPassword(password);        
        ret.setStartScreenIO(startScreen);
        
        // Null, as in the base class, leaves the analog defaults. Otherwise at least 5 entries are
        // needed.
        if (analogOutputTable != null) {
            ret.setAnalogOutputLastValueStatus(
                (analogOutputTable[0] == 1));
            // Bytes 1/2 and 3/4 form words that are divided by 100, so a word of 1000 gives 10.0.
            ret.setAnalogOutputFixedValue1(
            		Util.makeWord(analogOutputTable[1], analogOutputTable[2]) / 100.0);
            ret.setAnalogOutputFixedValue2(
            		Util.makeWord(analogOutputTable[3], analogOutputTable[4]) / 100.0);
        }
        
        return ret;
    }
    /**
     * Lade den Programmnamen ein.
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    protected String uploadProgramName(DataTransfer dt)
        throws TransmissionFailedException {
        // Subclasses that read a real name override this. The base returns 16 blanks.
        String result = "                ";

        return result;
    }

    /**
     * Lade die AnalogOutputtabelle ein.
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    public int[] uploadAnalogOutputTable(DataTransfer dt)
        throws TransmissionFailedException {
        int[] result = null;

        return result;
    }

    /**
     * Lade den Startscreen vom HW-Geraet ein.
     * 
     * @return boolean true: Startscreen io , false: Startscreen nio
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     */
    public boolean uploadStarScreen(DataTransfer dt)
        throws TransmissionFailedException {  	
    	return false;
    }
    
    /**
     * Lade die Sommer und Winterzeit.
     * 
     * @exception TransmissionFailedException
     *                Wenn der Transfer nicht OK gemeldet wird.
     * @exception UnsupportedOperationException
     *                Wenn diese Methode von der Hardware nicht unterstuetzt
     *                wird
     */
    public int[] uploadSummerWintertime(DataTransfer dt)
        throws UnsupportedOperationException, TransmissionFailedException {
        throw new UnsupportedOperationException();
    }

}

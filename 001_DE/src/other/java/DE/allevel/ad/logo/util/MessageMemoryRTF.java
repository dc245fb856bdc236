package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo;

/**
 * Klasse um den Speicherbereich 'Meldungen' das LOGO! zu transferieren.
 * Meldungen sind für RTF-LOGO! angelegt.
 * 
 * Folgende Speicherbereiche liegen im Memory drin, in dieser Reihenfolge:
 * <li><i>Aktueller Zeichensatz und globale Einstellungen</i>
 * <li><i>Meldetextcharakterset-Offsettable</i> 
 * <li><i>Meldetexte</i> 
 * <li><i>Meldungsinfo</i> 
 * <li><i>Tickerflags</i> 
 * <li><i>Balkengrafiken</i> 
 * <li><i>Ein/Ausstatus Zuordnung</i> 
 * <li><i>Ein/Ausstatus Namen</i> 
 */
public class MessageMemoryRTF extends MessageMemory8 {

	/** Die Anzahl der Subspeicher. */
	protected final static int SUB_MEMORIES_COUNT = 16;
	
	/** Die maximale Anzahl der benutzberen Meldungen. */
	public final static int MAX_MSG_COUNT = 50; 
	
	/** Name fuer den Speicherbereich des aktuellen Zeichensatzes. */
	protected final static String MASS_COLLECTION = "Current character set";

	/** Name fuer den Speicherbereich der Meldetextcharakterset-Offsettable. */
	protected final static String MESSAGE_OFFSET =  "Message offset table";

	/** Name fuer den Speicherbereich der Meldetexte. */
	protected final static String MESSAGE_TEXT = "Message text";

	/** Name fuer den Speicherbereich der Meldungsinfo. */
	protected final static String MESSAGE_INFO = "Message info";

	/** Name fuer den Speicherbereich der Tickerflags. */
	protected final static String TICKER_FLAG = "Message Line tick flag";

	/** Name fuer den Speicherbereich der Parameter und Istwerte. */
	protected final static String REF_PAR =  "Parameter and actual value";

	/** Name fuer den Speicherbereich der Balkengrafiken. */
	protected final static String BAR_GRAPH = "Graphic bar";
	
	/** Name fuer den Speicherbereich der Ein/Ausstatus Zuordnung. */
	protected final static String IO_OFFSET = "I/O offset table";

	/** Name fuer den Speicherbereich der Ein/Ausstatus Namen. */
	protected final static String IO_STATUS_NAME = "IO names";

	/** Spezial Name fuer die nicht belegten Subspeicher. */
	protected final static String FREE_ID = "Free message name id";

	/** Die Subspeicher im Speicher. In folgenden Reihenfolge:
	 * <li><i>Aktueller Zeichensatz und globale Einstellungen</i>
	 * <li><i>Meldetextcharakterset-Offsettable</i>
	 * <li><i>Meldetexte</i>
	 * <li><i>Meldungsinfo</i>
	 * <li><i>Tickerflags</i>
	 * <li><i>Balkengrafiken</i>
	 * <li><i>Ein/Ausstatus Zuordnung</i>
	 * <li><i>Ein/Ausstatus Namen</i>
	 * <li><i>Restliche Dummy Bereiche</i>
	 * */
	protected Memory fMemories[];

	/** Gibt an, ob die Basiseinstellungen schon gemacht wurden. */
	public transient boolean fGlobalSettingFinished = false;

	/** Anzahl der zu anzeigenden Messages */
	protected final int fMessageCount;

	/**
	 * Erzeugt eine Instanz des MessageMemory und teilt in intern die Unterspeicher
	 * ein.
	 *
	 * @param name Den Namen des Speicherbereichs.
	 * @param startAddress Die Startadresse, von der der Speicher aus starten soll.
	 * @param messageCount die Anzahl der zu benutzenden Messages
	 */
	public MessageMemoryRTF(String name, int startAddress, int messageCount) {
		// This object's own storage is only a one-byte placeholder. All data lives in the
		// sub-memories created below.
		super(name, 0, 1, 1);
		this.fMessageCount = messageCount;
		initSubMemories(startAddress);
	}

	/**
	 * Teilt den Speicher in die einzelnen Unterbereiche ein. Dabei wird eine
	 * feste Adressverteilung benutzt; zwischen einigen Bereichen liegen Luecken.
	 * Die nicht belegten Subspeicher werden mit Dummy Speichern gefuellt.
	 */
	protected void initSubMemories(int startAddress) {
		// Offsets from startAddress: character set +0 (6 bytes), offset table +6 (100), text +134
		// (6400 in an 8192 span), info +8334 (50), tick flags +8398 (25), bar graph +8558 (256),
		// IO offset +8814 (20), IO names +8834 (640), end +9474. Upload and download walk
		// fMemories in this order.
		fMemories = new Memory[SUB_MEMORIES_COUNT];
		int i = 0;
		int subStartAddress = startAddress;

		fMemories[i++] = new Memory( MASS_COLLECTION,   										  // Current character set,     Subspeicher-Id 0
                                     subStartAddress, 6, 1);
		subStartAddress += 6;
		fMemories[i++] = new Memory( MESSAGE_OFFSET,                            					  // Message offset table,		Subspeicher-Id 1
									 subStartAddress, 2*MAX_MSG_COUNT, 1);
		// Two bytes per message give 100 bytes; the next 28 addresses are left out.
		subStartAddress += 2*MAX_MSG_COUNT + 28;
		fMemories[i++] = new MessageMemory8( MESSAGE_TEXT,  										  // message text,   			Subspeicher-Id 2
											 subStartAddress, 200, 32);
		// 200 blocks of 32 bytes use 6400 bytes, but the next region starts 8192 addresses later.
		subStartAddress += 8192;
		// Luecke wird uebersprungen
		subStartAddress += 8;
		fMemories[i++] = new Memory( MESSAGE_INFO, subStartAddress, MAX_MSG_COUNT, 1);				  // message info,			Subspeicher-Id 3
		// 50 info bytes sit in a 64-address slot.
		subStartAddress += 64;
		fMemories[i++] = new Memory( TICKER_FLAG, subStartAddress, 25, 1);							  // tick flags,				Subspeicher-Id 4
		// 25 bytes hold 4 line flags for each of 50 messages (200 bits). The slot is 32 addresses.
		subStartAddress += 32;
		// Luecke wird uebersprungen
		subStartAddress += 128;
		fMemories[i++] = new Memory( BAR_GRAPH, subStartAddress, 32, 8);							  // bar graph,				Subspeicher-Id 5
		subStartAddress += 256;
		fMemories[i++] = new Memory( IO_OFFSET, subStartAddress, 20, 1);							  // IO offset table,		Subspeicher-Id 6
		subStartAddress += 20;
		fMemories[i++] = new Memory( IO_STATUS_NAME, subStartAddress, 40, 16);						  // IO names,				Subspeicher-Id 7
		subStartAddress += 640;
		// Blindspeicher fuer die restlichen Subspeicher
		for(;  i < SUB_MEMORIES_COUNT; i++){
			// Placeholders are named FREE_ID at address 0. Transfer and toString skip them by that
			// name.
			fMemories[i] = new Memory(FREE_ID, 0, 1, 1);
		}
	}

	/**
	 * Only sub-memories of type MessageMemory8, the text memory here, change transfer mode. Every
	 * transfer of this class goes through the sub-memories.
	 */
	public void setAllByteAtOnce(boolean allByteAtOnce) {
	        this.fAllByteAtOnce = allByteAtOnce;
	        for(int i=0;i < fMemories.length;i++) {
	                if(fMemories[i] instanceof MessageMemory8) {
	                        ((MessageMemory8)fMemories[i]).setAllByteAtOnce(allByteAtOnce);
	                }
	        }
	}

	
	/**
	 * @return the Memory with the name, or null if not found.
	 */
	protected Memory getMemory(String name) {
		// Names are compared by reference, so only the String constants of this class match. An
		// equal string that is a different object gives null.
		int i = 0;
		while (i < fMemories.length && fMemories[i].getName() != name) {
			i++;
		}
		if (i == fMemories.length) {
			return null;
		} else {
			return fMemories[i];
		}
	}
	
	public Memory init() {
		for(int i = 0; i < fMemories.length; i++) {
			// Placeholders are included. Offset entries then read 0xFF, which getNextValidTextID
			// treats as unused.
			fMemories[i].init(0xFF);
		}
		fGlobalSettingFinished = false;
		return this;
	
	}

	/**
	 * 
	 * @param dt ist das Upload dt
	 * @param fastUpload Flag, ob das Fast Upload verwendet werden soll
	 */
	public void upload(DataTransfer dt, boolean fastUpload)
		throws TransmissionFailedException {
		// The offset table (index 1) is uploaded before the text (index 2). The fast path reads
		// that freshly loaded table to pick which texts to fetch.
		for (int i = 0; i < fMemories.length; i++) {
			if(fMemories[i].getName().equals(MESSAGE_TEXT) && fastUpload) {
				// Spezialbehandlung fuer den Textspeicher
				fastUploadMessageText(dt);
				// Example: 32 * 200 = 6400 bytes minus the fast-upload bytes gives the amount the
				// progress maximum drops by.
				int savedBytes = fMemories[i].getBlockSize() * fMemories[i].size() - getFastUploadBytes();
				if (dt.getProgressListener() != null){
					dt.getProgressListener().setMaximum(dt.getHardware().getNumberOfTransferBytes() - savedBytes);
				}
			} else if(fMemories[i].getName().equals(FREE_ID) == false) {
				fMemories[i].upload(dt);
			}
		}
	}

	/**
	 * Each message takes 4 blocks (4 * 32 = 128 bytes). Example: used entries 0, 2 and 7 give one
	 * read of 384 bytes at offset 0 (entries 0..2), then one of 128 bytes at offset 896.
	 */
	public void fastUploadMessageText(DataTransfer dt)
		throws TransmissionFailedException {
		MessageMemory8 msgText = (MessageMemory8)getMemory(MESSAGE_TEXT);
		Memory msgOffset = getMessageOffsetMemory();
		// Texts that are not read keep the reset value.
		msgText.init(0xFF);
		int textSize = msgText.getBlockSize()*4;
		for( int pointer = 0; pointer < msgOffset.size()/2; ) {
			pointer = getNextValidTextID(pointer);
			// No used entry is left.
			if( pointer == -1) {
				return;
			}
			int size = (getThisStepIndex(pointer)-pointer) +1;
			int data[] = null;
			try{
				data = dt.readByteArray(msgText.fTansferStartAdress + pointer*textSize, (size)*textSize);
			} catch(TransmissionFailedException tfe) {
				throw tfe;
			}
			msgText.setPosition(pointer*textSize);
			for(int k = 0; k < data.length; k++) {
				msgText.put(data[k]);
			}
			System.out.println("Point: " + pointer + ", size" + size);
			pointer+=size;
		}
	}

	/**
	 * Liefert die Anzahl der noetigen Bytes bei FastUpload zurueck
	 */
	public int getFastUploadBytes() {
		// Uses the same run logic as fastUploadMessageText. Both must stay in step so the progress
		// maximum matches the bytes actually read.
		int textSize = getMemory(MESSAGE_TEXT).getBlockSize()*4;
		int textCount = getMessageOffsetMemory().size()/2;
		int wholeBytes = 0;
		for(int pointer = 0; pointer < textCount; ) {
			pointer = getNextValidTextID(pointer);
			if( pointer == -1) {
				break;
			}
			int size = (getThisStepIndex(pointer)-pointer) + 1;
			pointer += size;
			wholeBytes += textSize*size;
		}
		return wholeBytes;
	}

	/**
	 * Liefert den letzten Textindex eines zusammenhaengend zu lesenden Abschnitts ab <code>start</code>.
	 */
	private int getThisStepIndex(int start) {
		Memory msgOffset = getMessageOffsetMemory();
		final int connectCost = 3;
		int pos = start;
		int next;
		while(  pos - start + 1 < msgOffset.size()/2 &&
			    (next = getNextValidTextID(pos+1)) != -1 &&
				next - pos <= connectCost ) {
			pos = next;
		}
		return pos;
	}

	/**
	 * An entry counts as used when its first byte is not 0xFF. Returns -1 when no used entry
	 * follows start.
	 */
	private int getNextValidTextID( int start ) {
		Memory msgOffset = getMessageOffsetMemory();
		for(int i = start; i < msgOffset.size()/2; i++) {
			if(msgOffset.get(2*i) != 0xFF) {
				return i;
			}
		}
		return -1;
	}

	public void upload(DataTransfer dt) throws TransmissionFailedException {
		upload(dt, false);
	}

	public void download(DataTransfer dt) throws TransmissionFailedException {
		download(dt, false);
	}
	
	/**
	 * Message info and tick flags are always sent in full, even when fastDownload is true.
	 */
	public void download(DataTransfer dt, boolean fastDownload)
		throws TransmissionFailedException {
		for (int i = 0; i < fMemories.length; i++) {
			if(fMemories[i].getName().equals(FREE_ID) == false) {
				fMemories[i].download(dt, fastDownload && isFastDownloadSupported(fMemories[i]));
			}
		}
	}

	private boolean isFastDownloadSupported(Memory mem) {
		if( mem.getName().equals(MESSAGE_INFO) ||
			mem.getName().equals(TICKER_FLAG) ) {
			return false;
		}
		return true;
	}

	/**
	 * Mirrors download: regions without fast download count their full byte size.
	 */
	public int getFastDownloadBytesCount() {
		int ret = 0;
		for(int i = 0; i < fMemories.length; i++) {
			if(fMemories[i].getName().equals(FREE_ID) == false) {
				if(isFastDownloadSupported(fMemories[i]) ) {
					ret += fMemories[i].getFastDownloadBytesCount();
				} else {
					ret += fMemories[i].getBlockSize() * fMemories[i].size();
				}
			}
		}
		return ret;
	}

	public void createBlocks(WiringDiagram wd, CompilerFromLogo compiler) {
	}

	public int putMemoryBlock(int[] memoryBlock)
		throws IndexOutOfBoundsException {
		return super.putMemoryBlock(memoryBlock);
	}

	/**
	 * Setzt das Zeichensatzflag für den <u>momentan aktiven</u> Zeichensatz
	 * @param characterSetID der aktive Zeichensatz
	 */
	public boolean setCharacterSetCur(int characterSetID) {
		// Region bytes: 0 current character set, 1 analog refresh interval, 2 ticker interval, 3
		// written as 0 with it, 4 normal set, 5 script set. Each value is cut to 8 bits.
		getMemory(MASS_COLLECTION).setPosition(0);
		getMemory(MASS_COLLECTION).put( characterSetID & 0xFF);
		return true;
	}

	/**
	 * @return der momentan aktive Zeichensatz
	 */
	public int getCharacterSetCur() {
		 return getMemory(MASS_COLLECTION).get(0);
	}

	/**
	 * Setzt das Refreshintervall für analoge Meldungen im LOGO!
	 * @param interval das Refreshintervall
	 */
	public boolean setAnalogRefreshInterval(int interval) {
		getMemory(MASS_COLLECTION).setPosition(1);
		getMemory(MASS_COLLECTION).put( interval & 0xFF);
		return true;
	}

	/**
	 * @return das Refreshintervall für analoge Meldungen
	 */
	public int getAnalogRefreshInterval() {
		return getMemory(MASS_COLLECTION).get(1);
	}

	/**
	 * Setzt den aktuellen Tickerwarteintervall
	 * @param interval das Tickerwarteintervall
	 */
	public boolean setTickerInterval(int interval) {
		getMemory(MASS_COLLECTION).setPosition(2);
		getMemory(MASS_COLLECTION).put( interval & 0xFF);
		// Byte 3 is always reset to 0 together with the ticker interval.
		getMemory(MASS_COLLECTION).put(0);
		return true;
	}

	/**
	 * @return das Tickerwarteintervall
	 */
	public int getTickerInterval() {
		return getMemory(MASS_COLLECTION).get(2);
	}

	/**
	 * Setzt den normalen und Script Zeichensatz
	 * @param characterSet0 - Normal        Cur. Character Set
	 * @param characterSet1 - Script        Cur. Script Character Set	
	 */
	public boolean setCharacterSets(int characterSet0, int characterSet1) {
		getMemory(MASS_COLLECTION).setPosition(4);
		getMemory(MASS_COLLECTION).put( characterSet0 & 0xFF);
		getMemory(MASS_COLLECTION).put( characterSet1 & 0xFF);
		return true;
	}

	/**
	 * int[0] := Normal; int[1] := Script
	 */
	public int[] getCharacterSets() {
		int ret[] = new int[2];
		int[] values = getMemory(MASS_COLLECTION).asArray();
		ret[0] = values[4];
		ret[1] = values[5];
		return ret;
	}

	/**
	 * @param msgTextID index des eintrages
	 * @param msgBlockNr [0..127] Bloecke
	 * @param charSetID [0,1] 
	 * @param CharacterSet der Zeichensatz des Eintrages
	 * @return immer true
	 */
	public boolean setMessageTextInfo(int msgTextID, int msgBlockNr, int charSetID, int CharacterSet) {
		Memory offsetMemory = getMemory(MESSAGE_OFFSET);
		offsetMemory.setPosition(msgTextID*2);
		// Bits 0..6 hold the block number and bit 7 the charSetID. Example: block 5, set 1 gives
		// 133 (0x85). Block 127 with set 1 gives 0xFF, the value read as unused.
		offsetMemory.put( (msgBlockNr+(charSetID<<7)) & 0xFF);
		offsetMemory.put( CharacterSet );
		return true;
	}

	/**
	 * @param msgBlockNr [0..127] Bloecke
	 * @param languageSet [0,1]
	 * @return Index der Message in der Tabelle, oder -1 wenn nicht gefunden
	 */
	public int getMessageTextID(int msgBlockNr, int languageSet) {
		Memory offsetMemory = getMemory(MESSAGE_OFFSET);
		// Returns the lowest matching index if several entries carry the same byte.
		int infoByte = (msgBlockNr+(languageSet<<7)) & 0xFF;
		for(int i = 0; i < offsetMemory.size()/2; i++) {
			if(offsetMemory.get(i*2) == infoByte ) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * @param msgBlockNr [0..127] Bloecke
	 * @param languageSet [0,1]
	 * @return der Zeichensatz der Message, oder -1 wenn nicht gefunden
	 */
	public int getMessageTextCharset(int msgBlockNr, int languageSet) {
		Memory offsetMemory = getMemory(MESSAGE_OFFSET);
		int infoByte = (msgBlockNr+(languageSet<<7)) & 0xFF;
		for(int i = 0; i < offsetMemory.size()/2; i++) {
			if(offsetMemory.get(i*2) == infoByte ) {
				return offsetMemory.get(i*2+1);
			}
		}
		return -1;
	}

	/**
	 * Gibt den Offsetspeicher zurueck
	 */
	public Memory getMessageOffsetMemory() {
		return getMemory(MESSAGE_OFFSET);
	}

	/**
	 * Gibt den Textspeicher zurueck
	 */
	public MessageMemory8 getMessageTextMemory() {
		return (MessageMemory8)getMemory(MESSAGE_TEXT);
	}

	/**
	 * Gibt den Balkengraphspeicher zurueck.
	 */
	public Memory getBarGraphMemory() {
		return getMemory(BAR_GRAPH);
	}

	/**
	 * Setzt die Meldungsinfo
	 * @param msgTextID index des Eintrages
	 * @param msgInfo die Meldungsinfo des Meldungsbytes
	 * @return immer true
	 */
	public boolean setMsgInfo(int msgTextID, int msgInfo) {
		Memory offsetMemory = getMemory(MESSAGE_INFO);
		offsetMemory.setPosition(msgTextID);
		offsetMemory.put( msgInfo );
		return true;
	}

	/**
	 * Gibt die Meldungsinfo eines bestimmten Meldungsbytes zurück
	 * @param msgTextID index des eintrages
	 * @return die Meldungsinfo
	 */
	public int getMsgInfo(int msgTextID) {
		return getMemory(MESSAGE_INFO).get(msgTextID);
	}

	/**
	 * Setzt das Flag, das anzeigt, ob eine bestimmte Zeile einer bestimmten Meldung tickern soll
	 * @param msgTextID Index des Meldungseintrages
	 * @param lineNr [0..3] Linien Nummer, welche zur Meldung gehoert
	 * @return immer true
	 */
	public boolean setMsgLineTickerFlag(int msgTextID, int lineNr, boolean tickerFlag) {
		Memory tickMemory = getMemory(TICKER_FLAG);
		// Two messages share one byte. Even IDs use bits 0..3 and odd IDs bits 4..7. Example:
		// message 5, line 2 is byte 2, bit 6.
		int memoryIndex = msgTextID/2;
		int byteIndex = (msgTextID%2)*4+lineNr;
		int settingByte = tickMemory.get(memoryIndex);
		settingByte = setBit(settingByte, byteIndex, (tickerFlag)?1:0);
		// The byte was read and only one bit changed, so the other seven flags are kept.
		tickMemory.setPosition(memoryIndex);
		tickMemory.put(settingByte);
		return true;
	}

	/**
	 * Gibt das Flag zurueck, ob eine Zeile einer bestimmten Meldung auf tick gestellt ist
	 * @param msgTextID Index des Meldungseintrages
	 * @param lineNr [0..3] Linien Nummer, welche zur Meldung gehoert  
	 * @return das ticker flag, also true wenn tickern
	 */
	public boolean getMsgLineTickFlag(int msgTextID, int lineNr) {
		Memory tickMemory = getMemory(TICKER_FLAG);
		int memoryIndex = msgTextID/2;
		int byteIndex = (msgTextID%2)*4+lineNr;
		int settingByte = tickMemory.get(memoryIndex);
		return getBit(settingByte, byteIndex);
	}

	/**
	 * Setzt einen Offset in der Ein/Ausstatus Zuordnung im LOGO!
	 * @param tableIndex ist der Index in der Offsettable.
	 * @param opcodeCO ist der Opcode/CO Wert, der abgespeichert werden soll.
	 */
	public boolean setIO_Offset(int tableIndex, int opcodeCO) {
		Memory offsetMemory = getMemory(IO_OFFSET);
		offsetMemory.setPosition(tableIndex);
		offsetMemory.put( opcodeCO );
		return true;
	}

	/**
	 * Sucht den Index eines Opcode/CO Wertes in der Offsettable.
	 * @param opcodeCO ist der Opcode/CO Wert, fuer den der Index in der Offsettable gesucht wird.
	 * @return der Index in der Offsettable, oder -1 wenn der Wert dort nicht zu finden war.
	 */
	public int getIO_Offset(int opcodeCO) {
		Memory offsetMemory = getMemory(IO_OFFSET);
		// Returns the first match. After init, searching for 0xFF finds the first unset entry.
		for(int i = 0; i < offsetMemory.size(); i++) {
			if(offsetMemory.get(i) == opcodeCO) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Gibt den Speicher zurück, in dem die Ein/Ausstatus Namen hinterlegt werden.
	 */
	public Memory getIO_StatusNameMemory() {
		return getMemory(IO_STATUS_NAME);
	}

	/**
	 * bitValue must be 0 or 1; other values would also change neighbouring bits.
	 */
	private int setBit(int value, int bitIndex, int bitValue) {
		int ret = value;
		final int mask = 1 << bitIndex;
		ret &= ~mask;
		ret |= bitValue << bitIndex;
		return ret;
	}

	private boolean getBit(int settingByte, int bitIndex) {
		final int mask = 1 << bitIndex;
		return (mask & settingByte) != 0;
	}

	public String toString() {
		StringBuffer ret = new StringBuffer(32768);
		for(int i = 0; i < fMemories.length; i++) {
			if(fMemories[i].getName().equals(FREE_ID) == false) {
				ret.append(fMemories[i].toString());
			}
		}
		return ret.toString();
	}
}

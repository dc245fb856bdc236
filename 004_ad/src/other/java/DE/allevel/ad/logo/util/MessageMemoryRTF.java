package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo;

/**
 * Message configuration stored as fixed sub-memories. Slots named FREE_ID are skipped on upload,
 * download and toString.
 */
public class MessageMemoryRTF extends MessageMemory8{
	protected static final int SUB_MEMORIES_COUNT = 16;
	public static final int MAX_MSG_COUNT = 50;

	protected static final String MASS_COLLECTION = "Current character set";
	protected static final String MESSAGE_OFFSET = "Message offset table";
	protected static final String MESSAGE_TEXT = "Message text";
	protected static final String MESSAGE_UNICODE_OFFSET = "Message unicode offset table";
	protected static final String MESSAGE_UNICODE_TEXT = "Message unicode text";
	protected static final String MESSAGE_INFO = "Message info";
	protected static final String TICKER_FLAG = "Message Line tick flag";
	protected static final String REF_PAR = "Parameter and actual value";
	protected static final String BAR_GRAPH = "Graphic bar";
	protected static final String IO_STATUS_NAME = "IO names";
	public static final String FREE_ID = "Free message name id";

	protected Memory[] fMemories;

	public transient boolean fGlobalSettingFinished = false;

	protected int MESSAGE_LINES = 4;

	public MessageMemoryRTF(String name, int startAddress) {
		// The outer memory is only a container with a single one-byte slot. The data lives in
		// fMemories.
		super(name, 0, 1, 1);
		initSubMemories(startAddress);
	}

	public Memory[] getMemory() {
		return fMemories;
	}

	protected void initSubMemories(int startAddress) {
		fMemories = new Memory[SUB_MEMORIES_COUNT];
		// Each sub-memory starts after the span reserved for the one before, which can be larger
		// than its size. The offset table holds 100 bytes but 128 are reserved, and gaps of 8, 128
		// and 20 are skipped. With startAddress 0 the sections start at 0, 6, 134, 8334, 8398,
		// 8558 and 8834.
		int i = 0, subStartAddress = startAddress;
		fMemories[i++] = new Memory(MASS_COLLECTION, subStartAddress, 6, 1);
		subStartAddress += 6;
		fMemories[i++] = new Memory(MESSAGE_OFFSET, subStartAddress, 100, 1);
		subStartAddress += 128;
		fMemories[i++] = new MessageMemory8(MESSAGE_TEXT, subStartAddress, 200, 32);
		subStartAddress += 8192;
		subStartAddress += 8;
		fMemories[i++] = new Memory(MESSAGE_INFO, subStartAddress, 50, 1);
		subStartAddress += 64;
		fMemories[i++] = new Memory(TICKER_FLAG, subStartAddress, 25, 1);
		subStartAddress += 32;
		subStartAddress += 128;
		fMemories[i++] = new Memory(BAR_GRAPH, subStartAddress, 32, 8);
		subStartAddress += 32 * 8;
		subStartAddress += 20;
		fMemories[i++] = new Memory(IO_STATUS_NAME, subStartAddress, 40, 16);
		subStartAddress += 40 * 16;
		// the remaining slots are unused placeholders
		for (; i < fMemories.length; i++)
			fMemories[i] = new Memory(FREE_ID, 0, 1, 1);
	}

	/**
	 * This method serves to (globally) switch on or off the all-bytes-at-once mode for this memory and all message
	 * sub memories.
	 */
	public void setAllByteAtOnce(boolean allByteAtOnce) {
		fAllByteAtOnce = allByteAtOnce;
		for (int i = 0; i < fMemories.length; i++)
			if (fMemories[i] instanceof MessageMemory8)
				((MessageMemory8) fMemories[i]).setAllByteAtOnce(allByteAtOnce);
	}

	protected Memory getMemory(String name) {
		int i = 0;
		// Names are compared by reference, so callers must pass these constants. Returns null when
		// no sub-memory matches.
		while (i < fMemories.length && fMemories[i].getName() != name)
			i++;
		if (i == fMemories.length)
			return null;
		return fMemories[i];
	}

	public Memory init() {
		for (int i = 0; i < fMemories.length; i++)
			fMemories[i].init(0xff);

		fGlobalSettingFinished = false;
		return this;
	}

	public void upload(DataTransfer dt, boolean fastUpload) throws TransmissionFailedException {
		for (int i = 0; i < fMemories.length; i++)
			if (fMemories[i].getName().equals(MESSAGE_TEXT) && fastUpload) {
				fastUploadMessageText(dt);
				// The progress maximum drops by the bytes the fast path skips: the full text
				// memory (block size times size) minus the bytes actually read.
				int savedBytes = fMemories[i].getBlockSize() * fMemories[i].size() - getFastUploadBytes();
				if (dt.getProgressListener() != null)
					dt.getProgressListener().setMaximum(dt.getHardware().getNumberOfUploadTransferBytes() - savedBytes);
			} else if (!fMemories[i].getName().equals(FREE_ID))
				fMemories[i].upload(dt);
	}

	/** Uploads the MESSAGE_TEXT Memory in a fast way: only texts with a valid offset entry are read,
	 * texts lying close together are transmitted in one step.
	 * */
	public void fastUploadMessageText(DataTransfer dt) throws TransmissionFailedException {
		MessageMemory8 msgText = (MessageMemory8) getMemory(MESSAGE_TEXT);
		Memory msgOffset = getMessageOffsetMemory();
		// Cleared to 0 first, so texts that are not read stay zero.
		msgText.init(0);
		// One text spans MESSAGE_LINES blocks, so 32-byte blocks give 128 bytes per text.
		int textSize = msgText.getBlockSize() * MESSAGE_LINES;

		for (int pointer = 0; pointer < msgOffset.size() / 2;) {
			pointer = getNextValidTextID(pointer);

			if (pointer == -1) return;

			// size counts every text from pointer through the last merged one, including unused
			// IDs in between.
			int size = getThisStepIndex(pointer) - pointer + 1;
			int[] data = null;
			try {
				data = dt.readByteArray(msgText.fTansferStartAdress + pointer * textSize, size * textSize);
			} catch (TransmissionFailedException tfe) {
				throw tfe;
			}
			msgText.setPosition(pointer * textSize);

			for (int k = 0; k < data.length; k++)
				msgText.put(data[k]);

			pointer += size;
		}
	}

	/** Calculates the count of bytes which are needed to upload with the fast upload function.
	 * 
	 * @return the byte count for the fast upload. */
	public int getFastUploadBytes() {
		// The 4 here matches MESSAGE_LINES' initial value, and the two must agree for this count
		// to equal what fastUploadMessageText reads.
		int textSize = getMemory(MESSAGE_TEXT).getBlockSize() * 4;
		int textCount = getMessageOffsetMemory().size() / 2;
		int wholeBytes = 0;
		int pointer = 0;

		while (pointer < textCount) {
			pointer = getNextValidTextID(pointer);
			if (pointer == -1) break;
			int size = getThisStepIndex(pointer) - pointer + 1;
			pointer += size;
			wholeBytes += size * textSize;
		}

		return wholeBytes;
	}

	/** Determines the Index until which contiguous data can be transmitted in one step.
	 * 
	 * @param start Text ID to start the search from.
	 * @return The index of the last element which can be transmitted in the same step with start.
	 * */
	private int getThisStepIndex(int start) {
		Memory msgOffset = getMessageOffsetMemory();
		// The next valid text joins the current read if it is at most 3 IDs further on, so runs of
		// up to 2 unused entries are read along. For example, valid IDs 0, 3 and 7 give one read
		// covering 0..3 (size 4) and another for 7.
		int pos, next, connectCost = 3;
		for (pos = start; pos - start + 1 < msgOffset.size() / 2;) {
			next = getNextValidTextID(pos + 1);
			if (next == -1 || next - pos > connectCost) break;
			pos = next;
		}

		return pos;
	}

	/**
	 * Returns the next Index of MESSAGE_TExT Memory, where the respective offset entry in MESSAGE_OFFSET Memory is not
	 * equal to 255
	 * 
	 * @param start Text ID to start the search from.
	 * @return -1, if no next valid ID is available, otherwise the corresponding index of MESSAGE_TEXT.
	 */
	private int getNextValidTextID(int start) {
		Memory msgOffset = getMessageOffsetMemory();
		for (int i = start; i < msgOffset.size() / 2; i++) {
			// Each text has two offset bytes, and only the first is tested. 0xff marks an unused
			// entry, which is the value init() fills in.
			if (msgOffset.get(i * 2) != 0xff) return i;
		}
		return -1;
	}

	public void upload(DataTransfer dt) throws TransmissionFailedException {
		upload(dt, false);
	}

	public void download(DataTransfer dt) throws TransmissionFailedException {
		download(dt, false);
	}

	public void download(DataTransfer dt, boolean fastDownload) throws TransmissionFailedException {
		for (int i = 0; i < fMemories.length; i++)
			if (!fMemories[i].getName().equals(FREE_ID)) fMemories[i].download(dt, fastDownload && isFastDownloadSupported(fMemories[i]));
	}

	private boolean isFastDownloadSupported(Memory mem) {
		if ((mem.getName().equals(MESSAGE_INFO)) || (mem.getName().equals(TICKER_FLAG))) return false;

		return true;
	}

	public int getFastDownloadBytesCount() {
		int ret = 0;
		for (int i = 0; i < fMemories.length; i++)
			if (!fMemories[i].getName().equals(FREE_ID)) if (isFastDownloadSupported(fMemories[i]))
				ret += fMemories[i].getFastDownloadBytesCount();
			else
				ret += fMemories[i].getBlockSize() * fMemories[i].size();
		return ret;
	}

	public void createBlocks(WiringDiagram wd, CompilerFromLogo compiler) {
	}

	public int putMemoryBlock(int[] memoryBlock) throws IndexOutOfBoundsException {
		return super.putMemoryBlock(memoryBlock);
	}

	public boolean setCharacterSetCur(int characterSetID) {
		getMemory(MASS_COLLECTION).setPosition(0);
		getMemory(MASS_COLLECTION).put(characterSetID & 0xff);
		return true;
	}

	public int getCharacterSetCur() {
		return getMemory(MASS_COLLECTION).get(0);
	}

	public boolean setAnalogRefreshInterval(int interval) {
		getMemory(MASS_COLLECTION).setPosition(1);
		getMemory(MASS_COLLECTION).put(interval & 0xff);
		return true;
	}

	public int getAnalogRefreshInterval() {
		return getMemory(MASS_COLLECTION).get(1);
	}

	public boolean setMessageline(int msgLine) {
		getMemory(MASS_COLLECTION).setPosition(6);
		getMemory(MASS_COLLECTION).put(msgLine & 0xff);
		return true;
	}

	public int getMessageline() {
		return getMemory(MASS_COLLECTION).get(6);
	}

	public boolean setTickerInterval(int interval) {
		getMemory(MASS_COLLECTION).setPosition(2);
		getMemory(MASS_COLLECTION).put(interval & 0xff);
		// The ticker interval occupies bytes 2 and 3, and the high byte is always written as 0.
		getMemory(MASS_COLLECTION).put(0x00);
		return true;
	}

	public int getTickerInterval() {
		return getMemory(MASS_COLLECTION).get(2);
	}

	public boolean setCharacterSets(int characterSet0, int characterSet1) {
		getMemory(MASS_COLLECTION).setPosition(4);
		getMemory(MASS_COLLECTION).put(characterSet0 & 0xff);
		getMemory(MASS_COLLECTION).put(characterSet1 & 0xff);
		return true;
	}

	public int[] getCharacterSets() {
		int[] ret = new int[2];
		int[] values = getMemory(MASS_COLLECTION).asArray();
		ret[0] = values[4];
		ret[1] = values[5];
		return ret;
	}

	/**
	 * This method will set the message text offset info to the given values. 'msgTextID' is the entry in the
	 * MESSAGE_OFFSET table, it's the address, where the offset info will be written into the memory. 'msgBlockNr' is
	 * the text block number, where the text is stored. 'charsetID' is the character set used to display the text in.
	 * 'CharacterSet' is the position of the message start in the text block.
	 * 
	 * @return always true.
	 */
	public boolean setMessageTextInfo(int msgTextID, int msgBlockNr, int charSetID, int CharacterSet) {
		Memory offsetMemory = getMemory(MESSAGE_OFFSET);

		offsetMemory.setPosition(msgTextID * 2);
		// The first byte packs the block number into bits 0..6 and the charset into bit 7. Block 5
		// with charset 1 gives 0x85. The mask keeps only the charset's lowest bit. The second byte
		// holds the start position.
		offsetMemory.put((msgBlockNr + (charSetID << 7)) & 0xff);
		offsetMemory.put(CharacterSet);

		return true;
	}

	/**
	 * This method will set the message text offset info to the given values. 'msgTextID' is the entry in the
	 * MESSAGE_UNICODE_OFFSET table, it's the address, where the offset info will be written into the memory.
	 * 'msgBlockNr' is the text block number, where the text is stored. 'charsetID' is the character set used to
	 * display the text in. 'CharacterSet' is the position of the message start in the text block.
	 * 
	 * @return always true.
	 */
	public boolean setMessageUnicodeTextInfo(int msgTextID, int msgBlockNr, int charSetID, int CharacterSet) {
		Memory offsetMemory = getMemory(MESSAGE_UNICODE_OFFSET);

		offsetMemory.setPosition(msgTextID * 2);
		offsetMemory.put((msgBlockNr + (charSetID << 7)) & 0xff);
		offsetMemory.put(CharacterSet);

		return true;
	}

	public int getMessageTextID(int msgBlockNr, int languageSet) {
		Memory offsetMemory = getMemory(MESSAGE_OFFSET);
		// This uses the same packing as setMessageTextInfo. It returns the first matching entry
		// index, or -1 if none matches.
		int infoByte = (msgBlockNr + (languageSet << 7)) & 0xff;

		for (int i = 0; i < offsetMemory.size() / 2; i++)
			if (offsetMemory.get(i * 2) == infoByte) return i;

		return -1;
	}

	public int getMessageTextCharset(int msgBlockNr, int languageSet) {
		Memory offsetMemory = getMemory(MESSAGE_OFFSET);
		int infoByte = (msgBlockNr + (languageSet << 7)) & 0xff;

		for (int i = 0; i < offsetMemory.size() / 2; i++)
			if (offsetMemory.get(i * 2) == infoByte) return offsetMemory.get(i * 2 + 1);

		return -1;
	}

	public Memory getMessageOffsetMemory() {
		return getMemory(MESSAGE_OFFSET);
	}

	public MessageMemory8 getMessageTextMemory() {
		return (MessageMemory8) getMemory(MESSAGE_TEXT);
	}

	public Memory getBarGraphMemory() {
		return getMemory(BAR_GRAPH);
	}

	public boolean setMsgInfo(int msgTextID, int msgInfo) {
		Memory offsetMemory = getMemory(MESSAGE_INFO);
		offsetMemory.setPosition(msgTextID);
		offsetMemory.put(msgInfo);
		return true;
	}

	public int getMsgInfo(int msgTextID) {
		return getMemory(MESSAGE_INFO).get(msgTextID);
	}

	public boolean setMsgLineTickerFlag(int msgTextID, int lineNr, boolean tickerFlag) {
		Memory tickMemory = getMemory(TICKER_FLAG);
		int memoryIndex = msgTextID / 2;
		// Each ticker byte holds two texts with four line bits each. Text 5, line 2 gives byte 2
		// and bit 1*4+2 = 6. lineNr is expected in 0..3.
		int byteIndex = (msgTextID % 2) * 4 + lineNr;
		int settingByte = tickMemory.get(memoryIndex);
		settingByte = setBit(settingByte, byteIndex, tickerFlag ? 1 : 0);
		tickMemory.setPosition(memoryIndex);
		tickMemory.put(settingByte);
		return true;
	}

	public boolean getMsgLineTickFlag(int msgTextID, int lineNr) {
		Memory tickMemory = getMemory(TICKER_FLAG);
		int memoryIndex = msgTextID / 2;
		int byteIndex = (msgTextID % 2) * 4 + lineNr;
		int settingByte = tickMemory.get(memoryIndex);
		return getBit(settingByte, byteIndex);
	}

	public Memory getIO_StatusNameMemory() {
		return getMemory(IO_STATUS_NAME);
	}

	protected int setBit(int value, int bitIndex, int bitValue) {
		int ret = value;
		int mask = 1 << bitIndex;
		// Clears the bit, then sets it. bitValue must be 0 or 1, or other bits change.
		ret = ret & (~mask);
		ret = ret | (bitValue << bitIndex);
		return ret;
	}

	protected boolean getBit(int settingByte, int bitIndex) {
		int mask = 1 << bitIndex;
		return (mask & settingByte) != 0;
	}

	public String toString() {
		StringBuffer ret = new StringBuffer(0x8000);
		for (int i = 0; i < fMemories.length; i++)
			if (!fMemories[i].getName().equals(FREE_ID)) ret.append(fMemories[i].toString());
		return ret.toString();
	}
}

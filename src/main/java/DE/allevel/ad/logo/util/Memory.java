/*
 * Holds a byte image as a grid of equal-length blocks and reads or writes it through a shared
 * cursor made of a block index and a byte index. The put, putWord and putDoubleWord writers and
 * the next* readers advance that cursor and wrap into the next block at each block end. The get,
 * getWord and replace methods address a flat offset (block * blockSize + byte) and leave the
 * cursor alone. download flattens the grid with asArray and writes it to a DataTransfer at
 * fTansferStartAdress + offset, and upload reads the same range back and refills from position 0.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo;

public class Memory {

  protected String fName;

  /**
   * Device address of flat byte 0: download writes offset i to this address + i, upload reads from
   * it, and load starts indexing its input array here.
   */
  protected int fTansferStartAdress;

  /**
   * Indexed as [block][byte]; getBlockSize and getPosition take the block length from row 0 alone.
   */
  protected int[][] fMemory;

  /** currently used byte index within the current block */
  protected int fByteIndex;

  /** currently used block index */
  protected int fBlockIndex;

  public void createReferences(CompilerFromLogo compiler) {
    // currently empty here
  }

  /**
   * Upper bound on the number of bytes handed to a single writeByteArray call during download.
   */
  private int MAX_TELEGRAM_SIZE = 48;

  /**
   * Largest index distance between two non-default bytes that still lets fast download send them
   * in one telegram, together with the default bytes between them.
   */
  private static final int CONNECT_COST = 100;

  /**
   * Byte value treated as unset; fast download skips runs of it.
   */
  private static final int DEFAULT_VALUE = 255;

  protected Memory() {
    super();
  }

  protected Memory(int memorySize, int blockSize) throws IllegalArgumentException {
    super();
    if ((memorySize < 1) || (blockSize < 1)) throw new IllegalArgumentException();
    fMemory = new int[memorySize][blockSize];
  }

  public Memory(String name, int transferAdress, int memorySize, int blockSize) {
    this(memorySize, blockSize);
    fName = name;
    fTansferStartAdress = transferAdress;
  }

  /**
   * The result has size() * getBlockSize() entries, filled in the order MemoryEnumeration yields
   * them, so index i is the byte written to fTansferStartAdress + i by download.
   */
  public int[] asArray() {
    MemoryEnumeration me = new MemoryEnumeration(fMemory);
    int counter = size() * getBlockSize();
    int[] data = new int[counter];
    counter = 0;
    while (me.hasMoreElements()) {
      data[counter] = me.nextByteAsInt();
      counter++;
    }
    return data;
  }

  public int getBlockSize() {
    return fMemory[0].length;
  }

  public void createBlocks(WiringDiagram wd, CompilerFromLogo compiler) {
  }

  public void download(DataTransfer dt) throws TransmissionFailedException {
    download(dt, false);
  }

  /**
   * Without fastDownload a 100-byte image goes out as chunks of 48, 48 and 4 at offsets 0, 48 and
   * 96. In fast mode runs of DEFAULT_VALUE are skipped, except for AnchorMemory16V7 instances,
   * which still take the fixed-chunk path.
   */
  public void download(DataTransfer dt, boolean fastDownload) throws TransmissionFailedException {
    int[] array = asArray();
    int pointer = 0;
    if (!fastDownload) {
      while (array.length - pointer > 0) {
        int size = Math.min(array.length - pointer, MAX_TELEGRAM_SIZE);
        int[] buffer = new int[size];
        System.arraycopy(array, pointer, buffer, 0, size);
        dt.writeByteArray(fTansferStartAdress + pointer, buffer);
        pointer += size;
      }
    } else {
      while (array.length - pointer > 0) {
        if (!(this instanceof AnchorMemory16V7)) {
          // A result of -1 means every remaining byte is DEFAULT_VALUE, so nothing further is
          // sent.
          pointer = getValidValueIndex(array, pointer);
          if (pointer == -1) break;
          // getThisStepIndex returns an inclusive end index, hence the +1.
          int size = getThisStepIndex(array, pointer) - pointer + 1;
          int[] buffer = new int[size];
          System.arraycopy(array, pointer, buffer, 0, size);
          dt.writeByteArray(fTansferStartAdress + pointer, buffer);
          pointer += size;
        } else {
          int size = Math.min(array.length - pointer, MAX_TELEGRAM_SIZE);
          int[] buffer = new int[size];
          System.arraycopy(array, pointer, buffer, 0, size);
          dt.writeByteArray(fTansferStartAdress + pointer, buffer);
          pointer += size;
        }
      }
    }
  }

  /**
   * Repeats the non-AnchorMemory16V7 fast-download walk without sending anything. Default bytes
   * that are bridged inside a telegram count toward the total.
   */
  public int getFastDownloadBytesCount() {
    int[] array = asArray();
    int pointer = 0;
    int wholeSize = 0;
    while (array.length - pointer > 0) {
      pointer = getValidValueIndex(array, pointer);
      if (pointer == -1) break;
      int size = getThisStepIndex(array, pointer) - pointer + 1;
      pointer += size;
      wholeSize += size;
    }
    return wholeSize;
  }

  /**
   * Returns the last index of a telegram starting at start; gaps of default
   * bytes are bridged as long as they are not wider than CONNECT_COST.
   */
  private int getThisStepIndex(int[] arr, int start) {
    // Non-default bytes at 0, 5 and 200 from start 0: 5 is 5 away and is joined, 200 is 195 away
    // and is not, so indices 0..5 form one telegram. A jump that would carry the end past
    // MAX_TELEGRAM_SIZE ends the telegram.
    int pos = start;
    int next = 0;
    // Stops extending the telegram once it has reached MAX_TELEGRAM_SIZE bytes.
    while (pos - start + 1 < MAX_TELEGRAM_SIZE) {
      next = getValidValueIndex(arr, pos + 1);
      // Ends the telegram when no valid byte is left, when the gap is wider than CONNECT_COST, or
      // when joining the next byte would make it longer than MAX_TELEGRAM_SIZE.
      if (next == -1 || (next - pos) > CONNECT_COST || next - start + 1 > MAX_TELEGRAM_SIZE) {
        break;
      }
      pos = next;
    }
    return pos;
  }

  /** Returns the first index from start on whose value is not the default value, or -1. */
  private int getValidValueIndex(int[] arr, int start) {
    for (int i = start; i < arr.length; i++) {
      if (arr[i] != DEFAULT_VALUE) return i;
    }
    return -1;
  }

  public MemoryEnumeration elements() {
    return new MemoryEnumeration(fMemory);
  }

  /**
   * Compares block count, then block size, then every byte in enumeration order. It logs each
   * differing block/offset rather than stopping at the first one.
   */
  public boolean equals(Object obj) {
    boolean result = true;
    Memory memObj = null;

    result = (obj instanceof Memory);
    if (result) {
      memObj = (Memory) obj;
      result = (this.size() == memObj.size());
    } else Log.println("Other is no Memory");
    
    if (result)
      result = (this.getBlockSize() == memObj.getBlockSize());
    else if (memObj != null) Log.println("\tMemorysize:" + this.size() + " - " + memObj.size());

    if (result) {
      MemoryEnumeration thisElements = this.elements();
      MemoryEnumeration otherElements = memObj.elements();
      for (int i = 0; thisElements.hasMoreElements(); i++) {
        if (thisElements.nextByte() != otherElements.nextByte()) {
          result = false;
          Log.println("\tDifferent Byte in block/offset:" + i/this.getBlockSize() + "/" + i%this.getBlockSize());
        }
      }
    }
    return result;
  }

  /**
   * Plain int sum of all byte values, with no modulus applied.
   */
  public int getChecksum() {
    MemoryEnumeration me = new MemoryEnumeration(fMemory);
    int checksum = 0;
    while (me.hasMoreElements()) {
      checksum += me.nextByteAsInt();
    }
    return checksum;
  }

  public int[] getMemoryBlock(int line) {
    return fMemory[line];
  }

  public final String getName() {
    return fName;
  }

  public final int getOffsetAdress() {
    return fTansferStartAdress;
  }

  public final void setOffsetAddress(int newAddress) {
    fTansferStartAdress = newAddress;
  }

  public int hashCode() {
    return super.hashCode();
  }

  /**
   * After the last byte of the last block, fBlockIndex equals size(), so the next cursor read or
   * write throws ArrayIndexOutOfBoundsException.
   */
  protected void incrementByteAdress() {
    fByteIndex++;
    if (fByteIndex == fMemory[fBlockIndex].length) {
      fBlockIndex++;
      fByteIndex = 0;
    }
  }

  /**
   * Zero-fills every byte and rewinds the cursor to the start, returning this so calls can be
   * chained.
   */
  public Memory init() {
    init(0);
    fBlockIndex = 0;
    fByteIndex = 0;
    return this;
  }

  public void init(int initByte) {
    int blockSize = fMemory[0].length;
    for (int blockIdx = 0; blockIdx < fMemory.length; blockIdx++) {
      for (int byteIdx = 0; byteIdx < blockSize; byteIdx++) {
        fMemory[blockIdx][byteIdx] = initByte;
      }
    }
  }

  public boolean isChecksumRelevant() {
    return false;
  }

  /**
   * data is indexed by absolute device address: with start 16, two blocks of 8 reads data[16..31]
   * into positions 0..15.
   */
  public void load(int[] data) {
    int ende = size() * getBlockSize() + fTansferStartAdress;
    setPosition(0,0);
    for (int i = fTansferStartAdress; i < ende; i++) {
      put(data[i]);
    }
  }
  
  private void incrementBlockAdress() {
    fBlockIndex++;
    fByteIndex = 0;
  }

  /**
   * Stores the caller's array itself as the current block and advances fBlockIndex only;
   * fByteIndex is left as it was. Returns the block index that was used.
   */
  public int putMemoryBlock(int[] memoryBlock) throws IndexOutOfBoundsException {
    int index = fBlockIndex;
    fMemory[fBlockIndex++] = memoryBlock;
    return index;
  }

  public int put(int[] valueArray) throws IndexOutOfBoundsException {
    int retValue = getPosition();
    for (int i = 0; i < valueArray.length; i++) {
      put(valueArray[i]);
    }
    return retValue;
  }

  public int put(byte[] valueArray, int offset, int length) throws IndexOutOfBoundsException {
    int retValue = getPosition();
    for (int i = offset; i < offset + length; i++) {
      // & 0xFF turns a signed Java byte into 0..255.
      put(valueArray[i] & 0xFF);
    }
    return retValue;
  }

  /**
   * Keeps only the low 8 bits. The returned value is the flat position of the byte just written,
   * which stays correct even when the increment wraps into the next block.
   */
  public int put(int aByte) {
    fMemory[fBlockIndex][fByteIndex] = aByte & 0xFF;
    incrementByteAdress();
    return getPosition() - 1;
  }

  /**
   * Little-endian: 0x1234 is written as 0x34 then 0x12, and the position of the low byte is
   * returned.
   */
  public int putWord(int a16BitValue) {
    int retValue = getPosition();
    fMemory[fBlockIndex][fByteIndex] = a16BitValue & 0xFF;
    incrementByteAdress();
    fMemory[fBlockIndex][fByteIndex] = (a16BitValue & 0xFF00) >> 8;
    incrementByteAdress();
    return retValue;
  }

  public int putDoubleWord(int a32BitValue) {
    int retValue = putWord(a32BitValue & 0xFFFF);
    // 0x12345678 ends up as the bytes 78, 56, 34, 12. Any sign bits that >> carries in are removed
    // again by putWord's masks.
    putWord((a32BitValue & 0xFFFF0000) >> 16);
    return retValue;
  }

  public void putMemoryBlock(int position, int[] memoryBlock) throws IndexOutOfBoundsException {
    fBlockIndex = position;
    fMemory[fBlockIndex] = memoryBlock;
    incrementBlockAdress();
  }

  /**
   * Writes at a flat offset without moving the cursor.
   */
  public void replace(int pos, int value) {
    int blockIndex = pos / getBlockSize();
    int byteIndex = pos % getBlockSize();
    fMemory[blockIndex][byteIndex] = value & 0xFF;
  }

  public int put(int blockIndex, int byteIndex, int value) throws IndexOutOfBoundsException {
    fBlockIndex = blockIndex;
    fByteIndex = byteIndex;
    fMemory[blockIndex][byteIndex] = value & 0xFF;
    incrementByteAdress();
    return getPosition() - 1;
  }

  public int getPosition() {
    // With a block size of 8, block 2 byte 3 gives position 19.
    return fBlockIndex * fMemory[0].length + fByteIndex;
  }

  public void setPosition(int blockIndex, int byteIndex) {
    fBlockIndex = blockIndex;
    fByteIndex = byteIndex;
  }

  public void setPosition(int byteOffset) {
    int blockSize = getBlockSize();
    fBlockIndex = byteOffset / blockSize;
    fByteIndex = byteOffset % blockSize;
  }

  public int size() {
    return fMemory.length;
  }

  public String toString() {
    return getName() + toString(0) + "\n";
  }

  /**
   * Prints one line per block, numbered from startLine, as comma-separated uppercase hex padded to
   * two digits.
   */
  protected String toString(int startLine) {
    int lineNr = startLine;
    String result = "\n";
    String hexString = "";
    int blockSize = fMemory[0].length;
    for (int blockIdx = 0; blockIdx < fMemory.length; blockIdx++) {
      result = result + (lineNr++) + ":\t";
      for (int byteIdx = 0; byteIdx < blockSize; byteIdx++) {
        hexString = Integer.toHexString(fMemory[blockIdx][byteIdx]).toUpperCase();
        if (hexString.length() == 1) hexString = "0" + hexString;
        result = result + hexString;
        if (byteIdx < blockSize - 1) result = result + ", ";
      }
      result = result + "\n";
    }
    return result;
  }

  /**
   * Reads the whole image in one call, then rewrites it from position 0; put masks each value to 8
   * bits.
   */
  public void upload(DataTransfer dt) throws TransmissionFailedException {
    int[] data = null;
    int length = size() * getBlockSize();
    try {
      data = dt.readByteArray(fTansferStartAdress, length);
    } catch (TransmissionFailedException tfe) {
      throw tfe;
    }
    setPosition(0, 0);
    for (int i = 0; i < length; i++) {
      put(data[i]);
    }
  }

  public int getElement() {
    int value = fMemory[fBlockIndex][fByteIndex];
    incrementByteAdress();
    return value;
  }

  /**
   * Behaves exactly like getElement: returns the byte at the cursor and advances.
   */
  public int nextByte() {
    int value = fMemory[fBlockIndex][fByteIndex];
    incrementByteAdress();
    return value;
  }

  /**
   * Reassembles the little-endian order used by putWord: the low byte first, then the high byte
   * shifted by 8.
   */
  public int nextWord() {
    int result = nextByte();
    result |= (nextByte() << 8);
    return result;
  }

  public int nextSignedWord() {
    int lowByte = nextByte();
    int highByte = nextByte();
    return Util.makeSignedWord(highByte, lowByte);
  }

  public int nextDoubleWord() {
    int result = nextWord();
    result |= (nextWord() << 16);
    return result;
  }

  /**
   * Reads at a flat offset; the cursor is unaffected.
   */
  public int get(int pos) {
    int blockIndex = pos / getBlockSize();
    int byteIndex = pos % getBlockSize();
    return fMemory[blockIndex][byteIndex];
  }

  public int getWord(int pos) {
    int result = get(pos);
    result |= (get(pos + 1) << 8);
    return result;
  }

  public int getDoubleWord(int pos) {
    int result = getWord(pos);
    result |= (getWord(pos + 2) << 16);
    return result;
  }

  /**
   * Returns the current block array itself and advances to the next block.
   */
  public int[] getMemoryBlock() {
    return fMemory[fBlockIndex++];
  }
}

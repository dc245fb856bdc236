package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo;

/**
 * Memory objects represents the LOGO CPUs internal memory.
 */
public class Memory {

  /**
   * fMemory is indexed [block][byte], with every block the length of block 0. fBlockIndex and
   * fByteIndex form one cursor shared by the put and next methods.
   */
  protected String fName;
  protected int fTansferStartAdress;
  protected int fMemory[][];
  protected int fByteIndex;
  protected int fBlockIndex;

  public void createReferences(CompilerFromLogo compiler) {
  }

  /**
   * MAX_TELEGRAM_SIZE caps the bytes per writeByteArray call. In fast download, DEFAULT_VALUE
   * bytes count as unwritten, and gaps of up to CONNECT_COST such bytes are sent rather than
   * split.
   */
  private int MAX_TELEGRAM_SIZE = 48;
  private static final int CONNECT_COST = 100;
  private static final int DEFAULT_VALUE = 255;

  protected Memory() {
  }

  protected Memory(int memorySize, int blockSize) throws IllegalArgumentException {
    // Both sizes must be at least 1, because getBlockSize and position math read fMemory[0].
    if ( (memorySize < 1) || (blockSize < 1)) {
      throw new IllegalArgumentException();
    }
    fMemory = new int[memorySize][blockSize];
  }

  public Memory(String name, int transferAdress, int memorySize, int blockSize) {
    this(memorySize, blockSize);
    fName = name;
    fTansferStartAdress = transferAdress;
  }

  /**
   * @return returns the Memory content as a one dimensional int array
   */
  public final int[] asArray() {
    // Flattened block-major. With 3-byte blocks, block 2 byte 1 lands at index 7.
    MemoryEnumeration me = new MemoryEnumeration(fMemory);
    int counter = size() * getBlockSize();
    int data[] = new int[counter];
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

  /**
   * Method to download a Memory object to logo module.
   *
   * @param dt DataTransfer instance to transmit data.
   * @throws TransmissionFailedException is thrown if the transmission fails.
   */
  public void download(DataTransfer dt) throws TransmissionFailedException {
    download(dt, false);
  }

  /**
   * Method to download a Memory object to logo module.
   *
   * @param dt DataTransfer instance to transmit data.
   * @param fastDownload if set, runs of default value bytes are skipped.
   * @throws TransmissionFailedException is thrown if the transmission fails.
   */
  public void download(DataTransfer dt, boolean fastDownload) throws TransmissionFailedException {
    int[] array = this.asArray();
    int pointer = 0;
    int size;
    int[] buffer;
    if (!fastDownload) {
      while (array.length - pointer > 0) {
        // A 100-byte memory goes out as 48, 48 and 4 bytes at start address +0, +48 and +96.
        size = Math.min(array.length - pointer, MAX_TELEGRAM_SIZE);
        buffer = new int[size];
        System.arraycopy(array, pointer, buffer, 0, size);
        dt.writeByteArray(fTansferStartAdress + pointer, buffer);
        pointer += size;
      }
    } else {
      while (array.length - pointer > 0) {
        // AnchorMemory16V7 is never skipped over; even in fast mode it sends every byte in
        // full-size chunks.
        if (!(this instanceof AnchorMemory16V7)) {
          pointer = this.getValidValueIndex(array, pointer);
          // Once only DEFAULT_VALUE bytes remain, none of them are transmitted.
          if (pointer == -1) {
            return;
          }
          size = getThisStepIndex(array, pointer) - pointer + 1;
        } else {
          size = Math.min(array.length - pointer, MAX_TELEGRAM_SIZE);
        }
        buffer = new int[size];
        System.arraycopy(array, pointer, buffer, 0, size);
        System.out.println("Array: " + Integer.toHexString(fTansferStartAdress) + ", size: " + array.length + ", Point " + pointer + " , size " + size);
        dt.writeByteArray(fTansferStartAdress + pointer, buffer);
        pointer += size;
      }
    }
  }

  public int getFastDownloadBytesCount() {
    int[] array = this.asArray();
    int pointer = 0;
    int wholeSize = 0;
    int size;
    // Applies the skipping to every subclass, AnchorMemory16V7 included.
    while (array.length - pointer > 0) {
      pointer = this.getValidValueIndex(array, pointer);
      if (pointer == -1) {
        break;
      }
      size = getThisStepIndex(array, pointer) - pointer + 1;
      pointer += size;
      wholeSize += size;
    }
    return wholeSize;
  }

  // Last index of the telegram starting at start; gaps of default bytes up to
  // CONNECT_COST are bridged while the telegram stays below MAX_TELEGRAM_SIZE.
  private int getThisStepIndex(int[] arr, int start) {
    int pos = start;
    while (pos - start + 1 < MAX_TELEGRAM_SIZE) {
      int next = getValidValueIndex(arr, pos + 1);
      // With non-default bytes at 0, 10 and 150, the step is 0..10 (11 bytes, the 255s between
      // them included). 150 starts a new step because its gap of 140 exceeds CONNECT_COST.
      if (next == -1 || next - pos > CONNECT_COST || next - start + 1 > MAX_TELEGRAM_SIZE) {
        break;
      }
      pos = next;
    }
    return pos;
  }

  // First index from start on whose byte differs from DEFAULT_VALUE, or -1.
  private int getValidValueIndex(int[] arr, int start) {
    for (int i = start; i < arr.length; i++) {
      if (arr[i] != DEFAULT_VALUE) {
        return i;
      }
    }
    return -1;
  }

  public MemoryEnumeration elements() {
    return new MemoryEnumeration(fMemory);
  }

  /**
   * Method which compares another <code>Memory</code> with this <code>Memory
   * </code>.
   * <br>The <code>Memory</code> object compared after following rules:
   * <ul>
   *  <li>Memory objects only.</li>
   *  <li>Memory objects of same size.</li>
   *  <li>Memory objects of same content.</li>
   * </ul>
   * <p>
   * Every differing byte is logged.
   * <p>
   * @param obj Memory which should compared.
   */
  @Override
  public boolean equals(Object obj) {
    boolean result = true;
    Memory memObj = null;
    result = obj instanceof Memory;
    if (result) {
      memObj = (Memory) obj;
      // Both block count and block size must match before bytes are compared. Each differing byte
      // is logged, so the loop does not stop at the first one.
      result = (size() == memObj.size());
    } else {
      Log.println("Other is no Memory");
    }
    if (result) {
      result = (getBlockSize() == memObj.getBlockSize());
    } else if (memObj != null) {
      Log.println("\tMemorysize:" + size() + " - " + memObj.size());
    }
    if (result) {
      MemoryEnumeration enum1 = this.elements();
      MemoryEnumeration enum2 = memObj.elements();
      int i = 0;
      while (enum1.hasMoreElements()) {
        if (enum1.nextByte() != enum2.nextByte()) {
          result = false;
          // With 16-byte blocks, i = 35 is logged as block/offset 2/3.
          Log.println("\tDifferent Byte in block/offset:" + i / getBlockSize() +
                      "/" + i % getBlockSize());
        }
        i++;
      }
    }
    return result;
  }

  public int getChecksum() {
    MemoryEnumeration me = new MemoryEnumeration(fMemory);
    int checksum = 0;
    while (me.hasMoreElements()) {
      // A plain int sum of all bytes with no wrap to 8 or 16 bits. For example, three 0xFF bytes
      // give 765.
      checksum += me.nextByteAsInt();
    }
    return checksum;
  }

  public int[] getMemoryBlock(int line) {
    return fMemory[line];
  }

  /** return memory name as String */
  public final String getName() {
    return fName;
  }

  public final int getOffsetAdress() {
    return fTansferStartAdress;
  }
  
  public final void setOffsetAddress(int newAddress) {
    fTansferStartAdress = newAddress;
  }

  /**
   * Method to calculate the Hashcode for this Object.
   */
  @Override
  public int hashCode() {
    return super.hashCode();
  }

  protected void incrementByteAdress() {
    fByteIndex++;
    // Moves to the next block at the end of a block. After the last byte fBlockIndex equals the
    // block count, so the next access throws ArrayIndexOutOfBoundsException.
    if (fByteIndex == fMemory[fBlockIndex].length) {
      fBlockIndex++;
      fByteIndex = 0;
    }
  }

  /**
   * Method to initialize Memory. Memory object will be filled with '<code>0
   * </code>' values and the position is reset.
   * @return returns the Memory object.
   */
  public Memory init() {
    // Fills with 0 and rewinds the cursor. init(int) alone leaves the cursor where it is and
    // stores initByte unmasked.
    init(0);
    fBlockIndex = 0;
    fByteIndex = 0;
    return this;
  }

  /**
   * Method to initialize Memory. Memory object will be filled with '<code>initByte
   * </code>' values.
   */
  public void init(final int initByte) {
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
   * Method to load content of a <code>int</code> array.
   * 
   * @param data
   *            <code>int</code> array to load.
   */
  public void load(int data[]) {
    // data is an image of the whole address space, read from fTansferStartAdress on. With start
    // 256 and 4 blocks of 16, data[256..319] is loaded, so data must be at least 320 long.
    int ende = size() * getBlockSize() + fTansferStartAdress;
    setPosition(0, 0);
    for (int i = fTansferStartAdress; i < ende; i++) {
      put(data[i]);
    }
  }

  private void incrementBlockAdress() {
    fBlockIndex++;
    fByteIndex = 0;
  }

  public int putMemoryBlock(int memoryBlock[]) throws
      IndexOutOfBoundsException {
    int index = fBlockIndex;
    // The array itself is stored at the current block and its length is not checked. fByteIndex is
    // left unchanged.
    fMemory[fBlockIndex++] = memoryBlock;
    return index;
  }

  /**
   * @param valueArray
   */
  public int put(int[] valueArray) throws IndexOutOfBoundsException {
    int retValue = getPosition();
    for (int i = 0; i < valueArray.length; i++) {
      put(valueArray[i]);
    }

    return retValue;
  }

  public int put(final int aByte) {
    // Only the low 8 bits are kept, so 0x1234 is stored as 0x34. Returns the flat index of the
    // written byte.
    fMemory[fBlockIndex][fByteIndex] = aByte & 0x0FF;
    incrementByteAdress();
    return (getPosition()-1);
  }

  /**
   * Method to put a 16 bit value on <br>
   * <code>(blockIndex, byteIndex)</code> position.
   * <br>The low byte is written before the high byte.
   * @param a16BitValue any value greater 1 byte.
   */
  public int putWord(final int a16BitValue) {
    int retValue = getPosition();
    // Little-endian: 0x1234 becomes 0x34 then 0x12, matching nextWord and getWord.
    fMemory[fBlockIndex][fByteIndex] = a16BitValue & 0x000000FF;
    incrementByteAdress();
    fMemory[fBlockIndex][fByteIndex] = (a16BitValue & 0x0000FF00) >> 8;
    incrementByteAdress();

    return retValue;
  }

  /**
   * Method to put a 32 bit value on <br>
   * <code>(blockIndex, byteIndex)</code> position.
   * <br>The low word is written before the high word.
   * @param a32BitValue any value greater 2 bytes.
   */
  public int putDoubleWord(final int a32BitValue) {
    int retValue = this.putWord(a32BitValue & 0x0000FFFF);
    // 0x12345678 becomes 78 56 34 12. Sign extension from >> on a negative value is harmless,
    // because putWord keeps 8 bits per byte.
    this.putWord((a32BitValue & 0xFFFF0000) >> 16);
    return retValue;
  }

  /**
   * Method to set a block.
   * @param position
   * @param memoryBlock
   */
  public void putMemoryBlock(int position, int memoryBlock[]) throws
      IndexOutOfBoundsException {
    this.fBlockIndex = position;
    fMemory[fBlockIndex] = memoryBlock;
    incrementBlockAdress();
  }
  
  public void replace(int pos, int value) {
    // Uses flat positions as getPosition returns them, and leaves the cursor unchanged.
    int blockIndex = pos / getBlockSize();
    int byteIndex = pos % getBlockSize();
    fMemory[blockIndex][byteIndex] = value & 0x0FF;
  }

  public int put(int blockIndex, int byteIndex, int value) throws IndexOutOfBoundsException {
    // Unlike replace, this moves the cursor to just past the written byte.
    this.fBlockIndex = blockIndex;
    this.fByteIndex = byteIndex;
    fMemory[blockIndex][byteIndex] = value & 0x0FF;
    incrementByteAdress();
    return (getPosition()-1);
  }

  public int getPosition() {
    // With 16-byte blocks, block 2 byte 5 is position 37.
    return fBlockIndex * fMemory[0].length + fByteIndex;
  }

  /**
   * Method to set the position for read and write commands.
   * @param blockIndex Index on which a new <code>byte</code> value will be
   * set.
   * @param byteIndex Index on which a new <code>byte</code> value will be
   * set.
   */
  public void setPosition(int blockIndex, int byteIndex) {
    this.fBlockIndex = blockIndex;
    this.fByteIndex = byteIndex;
  }

  /**
   * 
   * @param byteOffset number of byte to read/write.
   */
  public void setPosition(int byteOffset) {
    int blockSize = getBlockSize();
    fBlockIndex = byteOffset / blockSize;
    fByteIndex = byteOffset % blockSize;
  }

  public int size() {
    int result = fMemory.length;
    return result;
  }

  @Override
  public String toString() {
    return getName() + toString(0) + "\n";
  }

  protected String toString(int startLine) {
    int lineNr = startLine;
    String result = "\n";
    String hexString = "";
    int blockSize = fMemory[0].length;

    for (int blockIdx = 0; blockIdx < fMemory.length; blockIdx++) {
      result = result + (lineNr++) + ":\t";
      for (int byteIdx = 0; byteIdx < blockSize; byteIdx++) {
        // Each byte is printed as two uppercase hex digits, and line numbers count from startLine.
        hexString = Integer.toHexString(fMemory[blockIdx][byteIdx]).
            toUpperCase();
        if (hexString.length() == 1) {
          hexString = "0" + hexString;
        }
        result = result + hexString;
        if (byteIdx < (blockSize - 1)) {
          result = result + ", ";
        }
      }
      result = result + "\n";
    }
    return result;
  }

  /**
   * Method to upload a Memory object from the Logo module.
   * @param dt DataTransfer instace for the communication.
   * @throws TransmissionFailedException is thrown if the transmission fails.
   */
  public void upload(DataTransfer dt) throws TransmissionFailedException {
    int[] data = null;
    int length = size() * getBlockSize();
    try {
      // The whole memory is read in one request. It is then written from position 0, masked by
      // put, leaving the cursor past the last byte.
      data = dt.readByteArray(fTansferStartAdress, length);
    }
    catch (TransmissionFailedException tfe) {
      throw tfe;
    }
    this.setPosition(0, 0);
    for (int i = 0; i < length; i++) {
      this.put(data[i]);
    }
  }

  public int getElement() {
    int value = fMemory[fBlockIndex][fByteIndex];
    incrementByteAdress();
    return value;
  }

  public int nextByte() {
    int value = fMemory[fBlockIndex][fByteIndex];
    incrementByteAdress();
    return value;
  }

  public int nextWord() {
    int result = this.nextByte();
    // Low byte first, matching putWord.
    result |= (this.nextByte() << 8);
    return result;
  }

  /**
   * Return the next signed 16 bit integer value.<br>
   */
  public int nextSignedWord() {
    int lowByte = nextByte();
    int highByte = nextByte();
    return Util.makeSignedWord(highByte, lowByte);
  }

  /**
   * Return the next word from the Memory reference.<br>
   * The word extracted as the next 32 bits from current position.
   */
  public int nextDoubleWord() {
    int result = this.nextWord();
    // A high word of 0x8000 or more makes the result a negative int.
    result |= (this.nextWord() << 16);
    return result;
  }

  public int get(int pos) {
    int blockIndex = pos / getBlockSize();
    int byteIndex = pos % getBlockSize();
    return fMemory[blockIndex][byteIndex];
  }

  public int getWord(int pos) {
    int result = get(pos);
    result |= (get(pos+1) << 8);
    return result;
  }
  
  public int getDoubleWord(int pos) {
    int result = getWord(pos);
    result |= (getWord(pos+2) << 16);
    return result;
  }
  
  public int[] getMemoryBlock() {
    // Returns the current block and advances the block index without resetting fByteIndex.
    return fMemory[fBlockIndex++];
  }
}

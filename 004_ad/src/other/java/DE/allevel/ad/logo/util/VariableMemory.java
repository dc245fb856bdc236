package DE.allevel.ad.logo.util;

/**
 * Bildet den flüchtigen (NOSAVE) Speicher der LOGO! ab.
 */
public class VariableMemory
  extends Memory {
  // ~ Konstruktoren
  // ----------------------------------------------
  public VariableMemory(int size) {
    super(1, size); // 1 Block mit 'size' Zeilen
  }

  // ~ Methoden
  // --------------------------------------------------------
  public int put(int adr, int aByte) {
    // An address beyond the single block writes nothing and returns the current position
    // unchanged.
    if (adr >= fMemory[0].length) {
      return getPosition();
    }
    setPosition(adr);
    return put(aByte);
  }

  // ~ Methoden
  // --------------------------------------------------------
  public int putWord(int adr, int a16BitValue) {
    // Unlike put(adr, aByte), this does not check the address against the block size.
    setPosition(adr);
    return putWord(a16BitValue);
  }

  /**
   * Das übergebene (Low-)Word (2Bytes) wird übertragen.
   *
   * @param a16BitValue so interpretiert, als wären es 2 Byte
   * @return die Position, an der das Byte übertragen wurde.
   */
  @Override
  public int putWord(int a16BitValue) {
    // -- retValue enthält die Speicheradresse, an der die Übertragung
    // -- durchgeführt wird
    int retValue = getPosition();

    // -- Die ersten 8 Bit
    fMemory[fBlockIndex][fByteIndex] = (a16BitValue & 0xFF00) >> 8;
    incrementByteAdress();

    // -- Die letzten 8 Bit
    fMemory[fBlockIndex][fByteIndex] = a16BitValue & 0xFF;
    incrementByteAdress();

    return retValue;
  }

  // ~ Methoden
  // --------------------------------------------------------
  public int putDoubleWord(int adr, int a32BitValue) {
    setPosition(adr);
    return putDoubleWord(a32BitValue);
  }

  /**
   * Die übergebenen (Double-)Word (4Bytes) werden übertragen.
   *
   * @param a32BitValue so interpretiert, als wären es 4 Byte
   * @return die Position, an der der Übertragungsvorgang begann
   */
  @Override
  public int putDoubleWord(int a32BitValue) {
    int retValue =
      putWord( (a32BitValue & 0xFFFF0000) >> 16);
    putWord(a32BitValue & 0x0000FFFF);

    return retValue;
  }

  // ~ Methoden
  // --------------------------------------------------------
  /**
   * Liest den Inhalt an der übergebenen Speicheradresse.
   *
   * @param pos
   * @return int
   */
  @Override
  public int get(int pos) {
    int blockIndex = pos / getBlockSize();
    int byteIndex = pos % getBlockSize();

    // Addresses past the memory read as 0 instead of throwing.
    if (blockIndex < fMemory.length && byteIndex < fMemory[0].length) {
      return fMemory[blockIndex][byteIndex];
    }
    else {
      return 0;
    }
  }

  /**
   * Es werden die 2 Byte ab der übergebenen Position gelesen und zu einem
   * 16Bit-Wert zusammengesetzt (MS-Byte ist Position 'pos' );
   *
   * @param pos
   * @return das erzeugte Wort
   */
  @Override
  public int getWord(int pos) {
    int result;

    result = get(pos) << 8;

    result |= get(pos + 1);

    return result;

  }

  @Override
  public int getDoubleWord(int pos) {
    // The first word fills the upper 16 bits. Example: words 0x1234 and 0x5678 give 0x12345678. If
    // bit 31 is set, the int is negative.
    int result = getWord(pos) << 16;

    result |= getWord(pos + 2);

    return result;
  }
}

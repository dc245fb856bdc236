package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo;

// --------------------------------------------------------------------
// Speicher für statische Daten.
// Er entspricht dem Speicherbereich im Parameterzugriff zwischen
// PC-Tool und Logo.
// Dieser kann ausgelesen oder gesetzt werden.
// Die Größe der Speicherbereiche ist nicht veränderbar.
// --------------------------------------------------------------------
public class Memory {
  protected String fName;
  protected int fTansferStartAdress; // Startadressierungsadresse
  protected int[][] fMemory;
  protected int fByteIndex;
  protected int fBlockIndex;

  /**
   * Largest index gap between two non-default bytes that still lets them share one write. The
   * default bytes in such a gap are sent as well.
   */
  private static final int CONNECT_COST = 100;
  // Leerer Tranferwert im Speicherabbild
  private static final int DEFAULT_VALUE = 0xFF;
 
public void createReferences(CompilerFromLogo compiler) {}

protected Memory()
{
	super();
}
// --------------------------------------------------------------------
// Konstruktor f<3>r den Parameterspeicher.
// aSize            - Gesamtgröße des Speichers
// aBlockSize       - Anzahl Bytes im Block
// --------------------------------------------------------------------
protected Memory(int aSize, int aBlockSize) throws IllegalArgumentException
{
   this();
   if ((aSize < 1) || (aBlockSize < 1))
     throw new IllegalArgumentException();
 
   // aSize blocks of aBlockSize ints each. Java fills them with 0, not DEFAULT_VALUE, until init
   // is called.
   this.fMemory = new int[aSize][aBlockSize];
}
// --------------------------------------------------------------------
// Konstruktor f<3>r den Parameterspeicher.
// aName            - Name des Speichers
// startAdresse     - Adresse des Speichers im LogoBaustein
// aSize            - Gesamtgröße des Speichers
// aBlockSize       - Anzahl Bytes im Block
// --------------------------------------------------------------------
public Memory(String aName,int startAdresse,int aSize, int aBlockSize)
{
   this(aSize, aBlockSize);
   this.fName = aName;
   this.fTansferStartAdress = startAdresse;
}
/**
  * Multipliziere ein Blockbyte mit der aktuellen Anzahl der Bl?e und frage alle Bytes ab.
  */
  public final int[] asArray()
  {
    // Flattens block by block. The array is sized size() * getBlockSize(), so every block must
    // have the length of block 0.
    MemoryEnumeration me = new MemoryEnumeration(fMemory);
    int counter = size() * getBlockSize();
    int[] data = new int[counter];
    counter = 0;
    while (me.hasMoreElements()) {
      data[counter] = me.nextByteAsInt();
      counter ++;
    }
    return data;
  }
/**
* returns the size of a memory block in bytes.
* there is only at least one byte.
* @return int size of a block
*/
public int getBlockSize()
{
  // The sized constructors ensure at least one block. The protected no-arg constructor leaves
  // fMemory null, and then this throws.
  return fMemory[0].length;
}
public void createBlocks(WiringDiagram wd, CompilerFromLogo compiler)
{
}
// --------------------------------------------------------------------
 // Daten auf den Logobaustein laden
 // dt    - die DataTransfer Instanz über die geschrieben wird.
 // --------------------------------------------------------------------
  public void download(DataTransfer dt)  throws TransmissionFailedException
  {
    download(dt, false);
  }
// --------------------------------------------------------------------
// Daten auf den Logobaustein laden
// dt    - die DataTransfer Instanz über die geschrieben wird.
// --------------------------------------------------------------------
 public void download(DataTransfer dt, boolean fastDownload)
              throws TransmissionFailedException
 {
   int[] array = asArray();
   int pointer = 0;
   if (!fastDownload)  {
     // Sends the whole image in chunks of up to 512 bytes. Example: 1200 bytes go as 512, 512 and
     // 176 at offsets 0, 512 and 1024 from the start address.
     while (array.length - pointer > 0) {
       int size = Math.min(array.length - pointer, 512);
       int[] buffer = new int[size];
       System.arraycopy(array, pointer, buffer, 0, size);
       dt.writeByteArray(fTansferStartAdress + pointer, buffer);
       pointer += size;
     }
   }
   else  {
     //zuerst Speicher in Bytebuffer bringen
     while (array.length - pointer > 0) {
       //Anfang im Speicher suchen, dessen Wert != leerem Wert ist
       pointer = getValidValueIndex(array, pointer);
       // -1 means everything from pointer onward is DEFAULT_VALUE. It must stop here, before -1 is
       // used as an index.
       if (pointer == -1)
         // in diesem Speicher gibt es keine Werte mehr, deren Wert ungleich
         // dem leeren Wert ist
         break;
       //Ende des "zusammenhängenden" Speicherabschnitts finden.
       //so lange verlängenr, wie die Werte im Speicherabbild
       //nahe zusammen sind und nicht mehr als 512 Bytes ausmachen
       int size = getThisStepIndex(array, pointer) - pointer + 1;
       int[] buffer = new int[size];
       System.arraycopy(array, pointer, buffer, 0, size);
       System.out.println("Array: " + Integer.toHexString(fTansferStartAdress) +
                          ", size: " + array.length + ", Point " + pointer + " , size " + size);
       dt.writeByteArray(fTansferStartAdress + pointer, buffer);
       pointer += size;
     }
   }
   return;
 }
 /**
  * Liefert die Anzahl der Bytes, die ben<3>igt werden,
  * wenn in einem "Default"-Speicherabbild nur solche Bytes
  * ausgetragenwerden m<3>ssen, deren Wert != DEFAULT_VALUE ist.
  * @return int
  */
 public int getFastDownloadBytesCount()
 {
   // Uses the same segmentation as download(dt, true), so the result is the byte count that call
   // writes, including default bytes inside merged gaps.
   int[] array = asArray();
   int pointer = 0;
   int wholeSize = 0;
   while (array.length - pointer > 0) {
     //Anfang im Speicher suchen, dessen Wert != leerem Wert ist
     pointer = getValidValueIndex(array, pointer);
     if (pointer == -1)
       // in diesem Speicher gibt es keine Werte mehr, deren Wert ungleich
       // dem leeren Wert ist
       break;
     //Ende des "zusammenhängenden" Speicherabschnitts finden.
     //so lange verlängenr, wie die Werte im Speicherabbild
     //nahe zusammen sind und nicht mehr als 512 Bytes ausmachen
     int size = getThisStepIndex(array, pointer) - pointer + 1;
     pointer += size;
     wholeSize += size;
   }
   return wholeSize;
 }
 /**
  * End des zusammenhängenden <3>bertragungsbereichs
  * @return int end des zusammenh<3>ngenden <3>bertragungsbereichs
  * @param arr Array of int[]
  * @param start int
  */
 private int getThisStepIndex(int[] arr, int start)
 {
   //Ende des "zusammenhängenden" Speicherabschnitts finden.
   //so lange verlängenr, wie die Werte im Speicherabbild
   //nahe zusammen sind und nicht mehr als 512 Bytes ausmachen
   int pos = start;
   // Extends the segment while it stays within 512 bytes and the next non-default byte
   // lies at most CONNECT_COST positions ahead. Example: non-default bytes at 10, 50 and 200 give
   // 10 to 50 (gap 40), then stop (gap 150), so this returns 50.
   int next;
   while ((pos - start + 1 < 512) &&
      ((next = getValidValueIndex(arr, pos + 1)) != -1) &&
      (next - pos <= CONNECT_COST) &&
      (next - start + 1 <= 512))
      pos = next;
   return pos;
 }
 /**
  * Liefert den ersten Index im Array arr, der ein Element besitzt, dessen Wert nicht == DEFAULT_VALUE ist
  * und nicht kleiner ist als start.
  * Wenn kein solches Element existiert, wird -1 geliefert.
  * @return array position of the first valid element
  * @param arr Array of int[]
  * @param start int
  */
 private int getValidValueIndex(int[] arr, int start)
 {
   // A start equal to arr.length skips the loop and returns -1. getThisStepIndex relies on this
   // when pos is the last index.
   for(int i = start; i < arr.length; i++)
     if (arr[i] != DEFAULT_VALUE)
       return i;
   return -1;
 }
// --------------------------------------------------------------------
// Enumeration ?er die Bytewerte des Objektes anfordern.
// --------------------------------------------------------------------
public MemoryEnumeration elements()
{
   return new MemoryEnumeration(fMemory);
}
// --------------------------------------------------------------------
/**
 * Compares two objects for equality.
 */
public boolean equals(Object other)
{
  boolean result = true;
  Memory otherMemory = null;

  result = other instanceof Memory;
  if (result == true)
  {
    otherMemory = (Memory) other;
    result = this.size() == otherMemory.size();
  }
  else
  {
    Log.println("Other is no Memory");
  }

  if (result == true)
  {
    result = this.getBlockSize() == otherMemory.getBlockSize();
  }
  else if (otherMemory != null)
  {
    Log.println("\tMemorysize:" + this.size() + " - " + otherMemory.size());
  }

  if (result == true)
  {
    MemoryEnumeration enum1 = this.elements();
    MemoryEnumeration enum2 = otherMemory.elements();
    int i = 0;

    // Keeps going after a mismatch so that every differing byte is logged. Only the low 8 bits are
    // compared, because nextByte narrows to byte.
    while (enum1.hasMoreElements())
    {
      //  Informationsbytes k<3>nnen auf modifizierten und ge<3>nderten
      //  Bl<3>cken unterschiedlich sein. Enth<3>lt ein Block jedoch
      //  keine Funktionsbl<3>cke mehr, so sind die Ergebnisse ebenfalls
      //  gleich. (logische Application ist gleich)
      //  Auf diese besondere Ausnahme wird hier allerdings nicht geachtet

      if (enum1.nextByte() != enum2.nextByte())
      {
        result = false;
        Log.println("\tDifferent Byte in block/offset:" +
                     i / this.getBlockSize() +
                     "/" + i % this.getBlockSize());
      }
      i++;
    }
  }

  return result;
}
// --------------------------------------------------------------------
// Liefert eine Pr<3>fsumme über alle Bytes
// --------------------------------------------------------------------
public int getChecksum()
{
	MemoryEnumeration me = new MemoryEnumeration(fMemory);
	int checksum = 0;
	while (me.hasMoreElements())
	{
		// Plain unmasked sum with no wrap at 8 or 16 bits. Example: bytes 0x01 and 0xFF give 256.
		checksum += me.nextByteAsInt();	
	}
	return checksum;
}
// --------------------------------------------------------------------
// Gibt den Speicherbereich lesend zur?
// linie - die Nummer der gewünschten Linie
// Der Bereich darf nur gelesen werden !
// --------------------------------------------------------------------
public int[] getMemoryBlock(int line) { return fMemory[line]; }
// --------------------------------------------------------------------
// Liefert den Namen des Objektes.
// --------------------------------------------------------------------
public final String getName() { return fName; }
// --------------------------------------------------------------------
/**
 * Return the offset adress of the memory where the data range begins.
 */
public final int getOffsetAdress()
{
  return fTansferStartAdress;
}
// --------------------------------------------------------------------
/**
 * Returns a hash code value for the object.
 * @return  a hash code value for this object.
 */
public int hashCode()
{
	return super.hashCode();
}
// --------------------------------------------------------------------
// Verändert die aktuelle Byteadresse, auf die
// neuen Inhalt abgelegt wird.
// --------------------------------------------------------------------
private void incrementByteAdress(){
	
	fByteIndex++;
	
	// After the last byte of the last block, fBlockIndex equals size(). The next put or getElement
	// then throws ArrayIndexOutOfBoundsException.
	if (fByteIndex == fMemory[fBlockIndex].length) { // Adresse liegt im n<3>chsten Speicherblock
		fBlockIndex++;
		fByteIndex = 0;
	}
}
// --------------------------------------------------------------------
// Initialisiert alle Speicherzellen mit 0.
// --------------------------------------------------------------------
public Memory init()
{
	// init(int) leaves the cursor alone, so init() resets it afterwards.
	init(0);
	fBlockIndex = 0;  // Adresszeiger auf den Anfang setzen
	fByteIndex  = 0; 
	return this;
}
// --------------------------------------------------------------------
//Initialisiert alle Speicherzellen mit einem bestimmten Wert
 //
//Parameter der Methode: Neuer Initilaisierungswert
// --------------------------------------------------------------------
public void init(int aByte)
{
	int i,j;
	int len = fMemory[0].length;
	
	for (i = 0; i < fMemory.length; i++) {
		for (j = 0; j < len; j++) {
			fMemory[i][j] = aByte;
		}
	}
}
// --------------------------------------------------------------------
/**
 * Ermittelt ob die Checksumme der Memoryklasse relevant ist.
 * @return <b>true</b> wenn die Checksumme eine Rolle spielt, <b>false</b> wenn nicht.
 */
public boolean isChecksumRelevant()
{
  return false;
}
// --------------------------------------------------------------------
// L<3>dt den Speicher mit Daten aus dem <3>bergebenen Array.
// Es ist dabei darauf zu achten, da<3> die Daten nur bis zur L<3>nge
// des Speichers gelesen werden.
// --------------------------------------------------------------------
public void load(int[] data)
{
	int i;
	
	// data is indexed by absolute device address, so it needs at least start address + size() *
	// getBlockSize() entries.
	int ende = this.size() * this.getBlockSize() + fTansferStartAdress;
	
	setPosition(0,0);
	
	for (i = fTansferStartAdress; i < ende; i++) {
		put(data[i]);
	}
}
// --------------------------------------------------------------------
// Verändert die aktuelle Blockadresse, auf die neue Speicherbl<3>cke
// abgelegt werden.
// --------------------------------------------------------------------
private void incrementBlockAdress(){
	fBlockIndex++;
	fByteIndex = 0;
}
// --------------------------------------------------------------------
// Ablegen eines Speicherblocks an der aktuellen Blockposition.
// 
// memoryBlock - Der aktuelle Speicherblock
//
// return die Position im Speicher
// --------------------------------------------------------------------
public int putMemoryBlock(int[] memoryBlock)
   throws IndexOutOfBoundsException
{
	int index = fBlockIndex;
	// Es wird Bezug genommen, auf den Zeiger!; <20>bernommen, kann genutzt werden
	fMemory[fBlockIndex++] = memoryBlock;

	return index;
}

//---------------------------------------------------
// Schreibt den Inhalt des Arrays als Bytes in den Speicher.
//
// valueArray - Werte, die abgelegt werden sollen
//
// return aktuelle Position
//---------------------------------------------------
public int put(int[] valueArray) throws IndexOutOfBoundsException
{
    // Returns the linear position of the first byte written.
    int retValue = getPosition();
	for (int i = 0; i < valueArray.length; i++) put(valueArray[i]);

    return retValue;
}
// --------------------------------------------------------------------
// Legt eine Byte an die aktuelle Speicherposition.
// 
// aByte   - Byte, welches gespeichert wird
// 
// return Merke Position
// --------------------------------------------------------------------
public int put(int aByte)
{
	// Only the low 8 bits are kept. The result is the linear position of this byte, which stays
	// correct even when incrementByteAdress moved to the next block.
	fMemory[fBlockIndex][fByteIndex] = aByte & 0xFF;
	incrementByteAdress();
	return getPosition()-1;
}
// --------------------------------------------------------------------
// W<3>rt (Word = Little endian) an die aktuelle Stellungsposition
//
// Schreibt 2 Byteteile getrennt weg.
// a16BitValue   - das 16Bitwort
// --------------------------------------------------------------------
public int putWord(int a16BitValue)
{
	int retValue = getPosition();

	// Schreibt 2 Byteteile getrennt weg
	fMemory[fBlockIndex][fByteIndex] = (a16BitValue & 0xFF);
	incrementByteAdress();
	a16BitValue = (a16BitValue & 0xFF00) >> 8;
	fMemory[fBlockIndex][fByteIndex] =  a16BitValue;
	incrementByteAdress();

	return retValue;
}
// --------------------------------------------------------------------
// W<3>rt das Doppelwort (Word = Little endian) an die aktuelle Position
// Adresspostition, r<3>ckt
// vier Bytes weiter.
// aValue   - der 32Bitwert
//
// return aktuelle Position
// --------------------------------------------------------------------
public int putDoubleWord(int aValue)
{
	int lowValue, retValue;
	// Two little-endian words, low word first. Example: 0x12345678 becomes 78 56 34 12. The sign
	// bits that >> 16 drags in are removed again by putWord's 0xFF00 mask.
	lowValue  =  aValue & 0xFFFF;
	retValue  =  putWord(lowValue);
	aValue    =  (aValue & 0xFFFF0000) >> 16;
	putWord(aValue);
	return retValue;
}
// --------------------------------------------------------------------
// Ablegen eines Speicherblocks an der Position position.
// position - Die Position auf die der Block gelegt werden soll
// --------------------------------------------------------------------
public void putMemoryBlock(int position, int[] memoryBlock)
   throws IndexOutOfBoundsException
{
	fBlockIndex = position;
	// Es wird Bezug genommen, auf den Zeiger!; <20>bernommen, kann genutzt werden
	fMemory[fBlockIndex] = memoryBlock;
	incrementBlockAdress();
}
// --------------------------------------------------------------------
/**
 * Legt den Wert an der Memoryposition pos ab
 * @param pos int
 * @param value int
 */
public void replace(int pos, int value)
{
  // Linear position to block/byte. Example: block size 16, pos 35 gives block 2, byte 3. The
  // cursor is not moved.
  int blockIndex = pos / this.getBlockSize();
  int byteIndex  = pos % this.getBlockSize();
  
  fMemory[blockIndex][byteIndex] = value & 0xFF;
}
// --------------------------------------------------------------------
// Zeiger auf Postion <blockPosition, bytePosition> setzen
// blockPosition - Die Position auf die der Block gelegt werden soll
// bytePosition  - Die Position des Bytes im Block
// --------------------------------------------------------------------
public int put(int blockPosition, int bytePosition, int aValue)
   throws IndexOutOfBoundsException
{
	// Moves the cursor, writes the low 8 bits, and leaves the cursor after this byte.
	fBlockIndex = blockPosition;
	fByteIndex  = bytePosition;
	fMemory[blockPosition][bytePosition] = aValue & 0xFF;
	incrementByteAdress();
	return getPosition()-1;
}
// --------------------------------------------------------------------
/**
 *  return the byte position in the according memory block.
 *  If there is more than 1 memory block, then add the block offset.
 */
public int getPosition() { return fBlockIndex*fMemory[0].length+fByteIndex; }
// --------------------------------------------------------------------
//Zeiger auf Postion <blockPosition, bytePosition> setzen
//blockPosition - Die Position auf die der Block gelegt werden soll
//bytePosition  - Die Postion des Bytes im Block
// --------------------------------------------------------------------
public void setPosition(int blockPosition, int bytePosition)
{
	// Durch index geleitetes Setzen der Zeigeposition
	fBlockIndex = blockPosition;
	fByteIndex  = bytePosition;
}
// --------------------------------------------------------------------
// Zeiger auf lineare Postion setzen
// bytePosition  - Die lineare Position des Bytes im Speicher
// --------------------------------------------------------------------
public void setPosition(int bytePosition)
{
	int blockSize = getBlockSize();
	fBlockIndex      = bytePosition / blockSize;
	fByteIndex       = bytePosition % blockSize;
}
// --------------------------------------------------------------------
// Gibt die Anzahl der enthaltenen Speicherblöcke zurück
// --------------------------------------------------------------------
public int size()
{
   int result = fMemory.length; 
   return result;
}
// --------------------------------------------------------------------
// Gibt alle Speicherzellen als Zeichen wieder.
// --------------------------------------------------------------------
public String toString()
{
	return getName()+toString(0)+"\n";
}


 
// --------------------------------------------------------------------
/**
* gibt alle Speicherzellen als Zeichen wieder beginnend bei startLine
* @param startLine int
* @return String
*/
public String toString(int startLine)
{
	int i,j,lineNr = startLine;
	String result = "\n";
  String hexString = "";

	int blockSize = fMemory[0].length;
	
	// startLine only shifts the printed line numbers. All blocks are always printed, as two-digit
	// upper-case hex.
	for (i = 0; i < fMemory.length; i++) {
		result += lineNr++ + ":\t";
		
		for (j = 0; j < blockSize; j++) {
      hexString = Integer.toHexString(fMemory[i][j]).toUpperCase();
      if (hexString.length() == 1)
        hexString = "0" + hexString;
			result += hexString;
			if (j < blockSize-1) result += ", ";
		}
		result += "\n";		
	}	
	
	return result;
}
/**
 * Abfragen aller Werte des Memory Objektes vom Baustein.
 * @param dt DataTransfer
 */
public void upload(DataTransfer dt)  throws TransmissionFailedException
{
	 int[] data = null;
     int length=this.size()*this.getBlockSize();
    
	 try {
	     // Reads the whole image in one call from the start address, then overwrites every byte
	     // (masked to 8 bits). The cursor ends past the last byte.
	     data = dt.readByteArray(fTansferStartAdress, length);
		 }
	 catch (TransmissionFailedException tfe)
		 {
		 throw tfe;
		 }

	 setPosition(0,0);	 
	 for (int i = 0; i < length; i++) put(data[i]);
}
// --------------------------------------------------------------------
// Can be used for discouraged access to the memory array
// directly. It returns the value at the current position of the
// internal postion pointer.
//
// return - The value
// --------------------------------------------------------------------
public int getElement()
{
	int value;

	// Kopiere Wert 
	value = fMemory[fBlockIndex][fByteIndex];
	incrementByteAdress();

	return value;
}
// --------------------------------------------------------------------
/**
 * Liest das n<3>chste Byte im Datenspeicher
 * @return int ein Byte des Datenspeichers
 */
public int nextByte()
{
  return getElement();
}
/**
 * Liest das n<3>chste Wort im Datenspeicher
 * @return int zwei Byte des Datenspeichers
 */
public int nextWord()
{
  // Little endian: the first byte read is the low byte.
  int result  = nextByte();
  result |=       nextByte() << 8;

  return result;
}
/**
 * Liest das n<3>chste Wort im Datenspeicher.
 * Beachtet die Vorzeichenkodierung.
 * @return int
 */
public int nextSignedWord()
{
  int lowByte = nextByte();
  int highByte = nextByte();
  
  return Util.makeSignedWord(highByte, lowByte);
}
/**
 * Liest das n<3>chste Doppelwort im Datenspeicher
 * @return int zwei Worte des Datenspeichers
 */
public int nextDoubleWord()
{
  // Low word first. Example: bytes 78 56 34 12 give 0x12345678.
  int result  = nextWord();
  result |=       nextWord() << 16;

  return result;
}

// --------------------------------------------------------------------
/**
 * Entsprechen get( line, offset ), nur dass
 * die getrennte Adressierungsart entf<3>llt.
 * @param pos int
 */
public int get(int pos)
{
  // Random access by linear position. The cursor is not moved.
  int blockIndex = pos / this.getBlockSize();
  int byteIndex  = pos % this.getBlockSize();
  
  return fMemory[blockIndex][byteIndex];
}
// --------------------------------------------------------------------
/**
 * Entsprechen get( line, offset ), nur dass
 * die getrennte Adressierungsart entf<3>llt.
 * @param pos int
 */
public int getWord(int pos)
{
  // Linear addressing, so a word may span two blocks.
  int result = get(pos);
  result |=    get(pos + 1) << 8;
  return result;
}
// --------------------------------------------------------------------
/**
 * Entsprechen get( line, offset ), nur dass
 * die getrennte Adressierungsart entf<3>llt.
 *
 * @param pos int
 * @return int
 */
public int getDoubleWord(int pos)
{
  int result = getWord(pos);
  result |=    getWord(pos + 2) << 16;
  return result;
}
//---------------------------------------------------------------------
/**
 * Liefert den n<3>chsten Speicherblock zur?
 *@return -der erm<3>glichte Speicherblock
 */
public int[] getMemoryBlock()
{
	// Es wird Bezug genommen, auf den Zeiger!
	return fMemory[fBlockIndex++];
}
}

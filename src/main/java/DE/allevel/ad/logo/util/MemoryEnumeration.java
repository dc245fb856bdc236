package DE.allevel.ad.logo.util;

// --------------------------------------------------------------------
// Enumeration über die Bytewerte eines Speicherabbilds.
// Durchläuft die Speicherblöcke zeilenweise.
// --------------------------------------------------------------------
public class MemoryEnumeration
{
	protected int[][] fMemory;
	protected int fByteIndex;
	protected int fBlockIndex;
// --------------------------------------------------------------------
// Konstruktor ohne Parameter
// --------------------------------------------------------------------
public MemoryEnumeration()
{
   super();
}
// --------------------------------------------------------------------
// Konstruktor für die Enumeration über einen Speicher.
// speicher			- die zu durchlaufenden Speicherblöcke
// --------------------------------------------------------------------
public MemoryEnumeration(int[][] speicher)
{
   this();
   // Keeps a reference to the array, so writes made to the memory during iteration are seen.
   this.fMemory = speicher;
}
// --------------------------------------------------------------------
// Fragt ab, ob weitere Elemente existieren
// --------------------------------------------------------------------
public boolean hasMoreElements()
{
   boolean result = false;
   
   // Uses block 0's length for every block, so it assumes equal-length blocks. It becomes false
   // once the block index reaches the block count.
   if((fBlockIndex < fMemory.length) && (fByteIndex < fMemory[0].length))
      result = true;
   return result;
}
// --------------------------------------------------------------------
// Verändert die aktuelle Byteadresse, auf die neuen Inhalt abgelegt wird.
// --------------------------------------------------------------------
private void incrementByteAdress(){
	
	fByteIndex++;
	
	// Advances using the current block's own length. After the last byte the block index equals
	// fMemory.length, which ends hasMoreElements.
	if (fByteIndex == fMemory[fBlockIndex].length) { // Adresse liegt im nächsten Speicherblock
		fBlockIndex++;
		fByteIndex = 0;
	}
}
// --------------------------------------------------------------------
// Liefert einen Zeiger auf den Speicherblock,
// auf den in der Enumeration gerade gezeigt wird.
// return - der Speicherblock
// --------------------------------------------------------------------
public int[] nextBlock()
{
	// Es wird Bezug genommen, auf den Zeiger!
	return fMemory[fBlockIndex++];
}
// --------------------------------------------------------------------
// Gibt das nächste geordnete Word (bestehend aus 2 Bytes) im Speicher zurück
// Die Bytereihenfolge ist wie bei einem PC, also Little Endian
// return das Nächste Word im Speicher
// --------------------------------------------------------------------
public int nextWord()
{
	int result  = nextByteAsInt();
	result |= 		nextByteAsInt() << 8;

	return result;
}
// --------------------------------------------------------------------
public byte nextByte(){
	// Narrows to a signed byte. Example: 0xFF becomes -1.
	return (byte)nextByteAsInt();
}
// --------------------------------------------------------------------
// Liefert nächsten Wert aus Memory zurück
// return - der Wert
// --------------------------------------------------------------------
public int nextByteAsInt()
{
	int result;
	
	// Kopiere Wert
	result = fMemory[fBlockIndex][fByteIndex];
	incrementByteAdress();

	return result;
}
// --------------------------------------------------------------------
// Gibt alle Speicherzellen als Zeichen wieder.
// --------------------------------------------------------------------
public String toString()
{
	int i,j,lineNr = 0;
	String result = "";

	int blockSize = 0;
	
	for (i = 0; i < fMemory.length; i++) {
		result += "\n"+i+":\t";
		
		// Uses each block's own length and prints values in decimal.
		blockSize = fMemory[i].length;
		
		for (j = 0; j < blockSize; j++) {
			result += fMemory[i][j];
			if (j < blockSize-1) result += ",\t";
		}		
	}	
	
	return result;	
}
}

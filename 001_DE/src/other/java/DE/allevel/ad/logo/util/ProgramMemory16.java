package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;

/**
 * Memory-Objekt zur Programmierung des LOGO-Bausteins mit allen Programmzeilen.
 *
 */
public class ProgramMemory16 extends Memory16
{   
	Block[] fBlockObjArr = null;

	/**
	 * Standardkonstruktor für Memory-Objekt; ruft Konstruktor von Memory auf.
	 */
	public ProgramMemory16()
	{
		super();
	}
	
	/**
	 * Normalkonstruktor für Memory-Objekt; ruft Konstruktor von Memory auf.
	 * 
	 * @param memorySize The <code>number</code> of memory elements.
	 * @param blockSize The <code>size</code> of one single element.
	 * @exception IllegalArgumentException is thrown by the super constructor.
	 * @see Memory
	 */
	public ProgramMemory16(int memorySize, int blockSize) throws IllegalArgumentException
	{
		super(memorySize, blockSize);
	}
	
	/**
	 * Konstruktor, der ProgramMemory16-Objekte entsprechend des gegebenen Namens
	 * erstellt.
	 * 
	 * @param name The <code>name</code> of the memory.
	 * @param startAdresse The <code>startadress</code> of the first memory element. 
	 * @param memorySize The <code>number</code> of memory elements.
	 * @param blockSize The <code>size</code> of one single element.
	 * @see Memory
	 */
	public ProgramMemory16(String name, int startAdresse,
			int memorySize, int blockSize)
	{
		super(name, startAdresse, memorySize, blockSize);
	}

	
	/**
	 * Returns true; each ProgramMemory is checksum relevant.
	 * 
	 * @return <code>true</code> ProgramMemory is always checksum relevant.
	 */
	public boolean isChecksumRelevant()
	{
		return true;
	}
	
	
	/**
	 * Gibt die Speicherelemente in hexadezimaler Darstellung, mit Komma voneinander
	 * getrennt aus. Jede Programmzeile beginnt mit ihrer Adresse.
	 * 
	 * @param startIndex Not used.
	 * @return String <code>String</code> contains the hexadecimal of each element
	 *         stored in the <code>Memory</code>
	 * @see Memory#toString(int)
	 */
	public String toString(int startIndex)
	{
		StringBuffer buffer = new StringBuffer();
		int intVal = 0;
		String hexString = "";
		MemoryEnumeration elementEnum = this.elements();
		int elementsInRow = 0;
		int elementCount = 0;
		// Starts at 200 with elementsInRow 0, so the first byte opens a row labelled with the hex
		// of 200, "0C8". Each later row adds the previous row's length, e.g. after a 4-byte row
		// the label is 204, "0CC".
		int adress = 200;
		
		//Iteriere über alle Elemente
		while (elementEnum.hasMoreElements())
		{
			intVal = elementEnum.nextByte();
			
			//Zeilenende erreicht? Dann neue Zeile anfangen
			if (elementCount == elementsInRow)
			{
				// A row ends after exactly as many bytes as its first byte's line length. The next
				// byte is then read as the next row's opcode, so one wrong length shifts every
				// following row.
				elementCount = 0;

				// Every row, the first included, starts with a newline, so the result begins with
				// "\n" and is empty when there are no elements.
				buffer.append("\n");
				
				adress += elementsInRow;
				hexString = Integer.toHexString(adress).toUpperCase();
				// Pads to three hex digits with at most one zero; four-digit addresses print
				// without padding.
				if (hexString.length() < 3)
					buffer.append("0");
				buffer.append(hexString).append(":\t");
				
				elementsInRow = getProgramLineLength(intVal);
			}
			
			//Dezimalzahl in Hexadezimalzahl umwandeln und ausgeben
			hexString = Integer.toHexString(intVal & 0x00FF).toUpperCase();
			if (hexString.length() == 1)//0 ggf. zusätzlich voranstellen
				buffer.append("0");
			buffer.append(hexString);
			// A comma goes only between the bytes of a row, never after its last byte.
			if (elementCount < (elementsInRow -1))
				buffer.append(", ");
			
			elementCount++;
		}
		
		return buffer.toString();
	}
	
	
	/**
	 * Liefert die Länge einer Programmzeile in Bytes für den gegebenen Opcode.
	 *
	 * @param opcode The opcode at the start of the program line.
	 * @return The number of bytes of the program line.
	 */
	protected int getProgramLineLength(int opcode)
	{
		//Korrektur des Vorzeichens
		opcode = opcode & 0x00FF;
		
		// The mask makes a sign-extended byte match its case, e.g. -1 becomes 0xFF and gives 20.
		switch (opcode)
		{
			case 0x0000:
			case 0x0024:
			case 0x0039:
			case 0x0040:
			case 0x0044:
			case 0x0080:
			case 0x00FF:
				return 20;
			
			case 0x0001:
			case 0x0002:
			case 0x0004:
			case 0x0005:
			case 0x0007:
			case 0x0008:
			case 0x0022:
			case 0x0023:
			case 0x0027:
			case 0x002D:
			case 0x002E:
			case 0x002F:
			case 0x0030:
			case 0x0031:
			case 0x0038:
			case 0x003C:
			case 0x0042:
				return 12;

			case 0x0003:
				return 4;

			case 0x0006:
			case 0x0021:
			case 0x0025:
			case 0x002A:
			case 0x0034:
			case 0x0037:
				return 8;	

			case 0x002C:
			case 0x0032:
			case 0x0033:
			case 0x0035:
			case 0x003A:
				return 16;
			
			case 0x0036:
			case 0x003B:
				return 24;

			case 0x0029:
			case 0x002B:
				return 28;

			case 0x0041:
				return 36;
				
			case 0x0043:
				return 40;

			default:	//fuer alle anderen unbekannten Opcodes
				System.err.println(
					"ProgramMemory16.getProgLineLength: Unbekannter Opcode: " + opcode);
				// Unknown opcodes get 20 bytes, the same as the first group, plus a message on
				// stderr, so a listing keeps going instead of failing.
				return 20;
		}
	}
}

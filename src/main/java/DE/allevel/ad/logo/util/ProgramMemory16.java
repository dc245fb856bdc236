package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo7;

/**
 * Program memory that always counts towards the checksum. Its dump splits the bytes into lines
 * whose length follows the opcode in each line's first byte.
 */
public class ProgramMemory16 extends Memory16
{
	Block[] fBlockObjArr = null;

	public ProgramMemory16()
	{
		super();
	}

	public ProgramMemory16(int memorySize, int blockSize) throws IllegalArgumentException
	{
		super(memorySize, blockSize);
	}

	public ProgramMemory16(String name, int startAdresse, int memorySize, int blockSize)
	{
		super(name, startAdresse, memorySize, blockSize);
	}

	public boolean isChecksumRelevant()
	{
		return true;
	}

	/**
	*
	* <p>Packt den Programmspeicher zeilenweise in einen String zum Ausgeben, jede Zeile
	* beginnt mit ihrer Adresse, danach folgen die Bytes als Hex-Werte.</p>
	*
	* @param   startLine wird nicht ausgewertet
	* @return String formatierten String
	*/
	protected String toString(int startLine)
	{
		return toString(null, startLine);
	}

	/**
	 * Lines start at address 0 for Logo7 and at 200 otherwise; a null hw takes the non-Logo7 path.
	 * startLine is ignored and the output begins with a newline.
	 */
	public String toString(Hardware hw, int startLine)
	{
		StringBuffer buffer = new StringBuffer();
		MemoryEnumeration keys = elements();
		String line = "";
		int lineLength = 0;
		int lineIdx = 0;
		int adresse;
		if (hw instanceof Logo7)
			adresse = 0;
		else
			adresse = 200;

		while (keys.hasMoreElements())
		{
			int currentValue = keys.nextByte();

			// lineLength starts at 0, so the first byte always opens a line. Each opening byte is
			// read as the opcode that sets the length of its own line.
			if (lineIdx == lineLength)
			{
				lineIdx = 0;
				buffer.append("\n");

				// die neue Adresse bestimmen
				adresse = adresse + lineLength;
				String adr = Integer.toHexString(adresse).toUpperCase();
				// Addresses shorter than three hex digits get one leading zero, so C8 prints as
				// 0C8.
				if (adr.length() < 3)
					buffer.append("0");
				buffer.append(adr).append(":\t");
				//der opcode steht an dem Byte hinter der Adresse
				lineLength = getProgramLineLength(hw, currentValue);
			}

			// Masked to 0..255 so a negative byte prints as two digits, e.g. -1 as FF rather than
			// FFFFFFFF.
			line = Integer.toHexString(currentValue&0xFF).toUpperCase();
			if (line.length() == 1)
				buffer.append("0");
			buffer.append(line);
			// Comma only between bytes of one line; if memory ends before a line is full, that
			// last line ends with a comma.
			if (lineIdx < (lineLength-1))
				buffer.append(", ");

			lineIdx++;
		}

		return buffer.toString();
	}

	/**
    * <p>Die Operationen werden in unterschiedlich als Bytes codiert<br>
    * verschiedene Plattformen haben unterschiedliche Operationstabellen
    * daher muss der Operationscode bereits wichtig sein</p>
    *
    * @param   hw Hardwareelement, die nuzbare Operationen enthält
    * @param   opcode der Operationscode
    * @return Länge der Programmzeile in Bytes
    */
	protected int getProgramLineLength(Hardware hw, int opcode)
	{
		// Mask first so a sign-extended byte still matches the unsigned case labels, e.g. -1
		// matches 0xFF.
		opcode = opcode & 0xFF;
		// Both tables list the same opcodes, but many lengths differ, e.g. Coil 0x21 is 12 bytes
		// on Logo7 and 8 otherwise. Each returned length is twice the hex value noted after it,
		// e.g. 0a gives 20.
		if(hw instanceof Logo7)
		{
			switch (opcode)
			{
				case 0x00:
					return 20; //0a
				case 0x01:
					return 12; //06
				case 0x02:
					return 12; //06 AND
				case 0x03:
					return 8; //04 positive edge trigger
				case 0x04:
					return 12; //06 OR
				case 0x05:
					return 12; //06 XOR
				case 0x06:
					return 8; //04 negated input
				case 0x07:
					return 12; //06 NAND
				case 0x08:
					return 12; //06 NOR
				case 0x21:
					return 12; //06 Coil
				case 0x22:
					return 16; //08 Hauptschutz
				case 0x23:
					return 12; //06 binäre Merkerklemme
				case 0x24:
					return 24; //0C Rising/Falling Edge Trigger
				case 0x25:
					return 12; //06 arithmetischer Vergleich
				case 0x27:
					return 16; //08 S-Flip-Flop
				case 0x29:
					return 32; //10 QH-Flip-Flop
				case 0x2A:
					return 12; //06 Impulse & arithm. Eingang
				case 0x2B:
					return 32; //10 Wochenschaltuhr
				case 0x2C:
					return 20; //0a Jahresschaltuhr
				case 0x2D:
					return 16; //08 Impulsrelais
				case 0x2E:
					return 12; //06 Vergleichen
				case 0x2F:
					return 16; //08 analoger Schwellwertschalter
				case 0x30:
					return 16; //08 Treppenhausautomat
				case 0x31:
					return 16; //08 On-Delay
				case 0x32:
					return 20; //0A Wiscomat
				case 0x33:
					return 20; //0A Off-Delay
				case 0x34:
					return 12; //06 Scale
				case 0x35:
					return 20; //0a On-/Off-delay
				case 0x36:
					return 24; //0c Wischrelais
				case 0x37:
					return 12; //06 dig. Normalisieren
				case 0x38:
					return 12; //06 u. 0x37 #Analogwertbehandlung min max
				case 0x39:
					return 24; //0c Mean value
				case 0x3A:
					return 20; //0a Rampe
				case 0x3B:
					return 28; //0e Erweitertes Schieberegister
				case 0x3C:
					return 16; //08 Fehlerimpulse
				case 0x40:
					return 20; //0A Arithm.&analog. Merker
				case 0x41:
					return 40; //14 Pulsgenerator
				case 0x42:
					return 12; //06 Digitale Ausgangsklemme
				case 0x43:
					return 44; //0x16 Impulstelegramm
				case 0x44:
					return 24; //0x0c Analoge Ausgangsklemme
				case 0x80:
					return 20; //0a Start Makro
				case 0xFF:
					return 20; // wird zum Programm abgrenzung genutzt nicht mit 0x7FFF verwechseln das ist der Debounce
				default:break;
			}
		}
		else
		{
			switch (opcode)
			{
				case 0x00:
					return 20; //0a
				case 0x01:
					return 12; //06
				case 0x02:
					return 12; //06 AND
				case 0x03:
					return 4; //02 positive edge trigger
				case 0x04:
					return 12; //06 OR
				case 0x05:
					return 12; //06 XOR
				case 0x06:
					return 8; //04 negated input
				case 0x07:
					return 12; //06 NAND
				case 0x08:
					return 12; //06 NOR
				case 0x21:
					return 8; //04 Coil
				case 0x22:
					return 12; //06 Hauptschutz
				case 0x23:
					return 12; //06 binäre Merkerklemme
				case 0x24:
					return 20; //0A Rising/Falling Edge Trigger
				case 0x25:
					return 8; //04 arithmetischer Vergleich
				case 0x27:
					return 12; //06 S-Flip-Flop
				case 0x29:
					return 28; //0E QH-Flip-Flop
				case 0x2A:
					return 8; //04 Impulse & arithm. Eingang
				case 0x2B:
					return 28; //0E Wochenschaltuhr
				case 0x2C:
					return 16; //08 Jahresschaltuhr
				case 0x2D:
					return 12; //06 Impulsrelais
				case 0x2E:
					return 12; //06 Vergleichen
				case 0x2F:
					return 12; //06 analoger Schwellwertschalter
				case 0x30:
					return 12; //06 Treppenhausautomat
				case 0x31:
					return 12; //06 On-Delay
				case 0x32:
					return 16; //08 Wiscomat
				case 0x33:
					return 16; //08 Off-Delay
				case 0x34:
					return 8; //04 Scale
				case 0x35:
					return 16; //08 On-/Off-delay
				case 0x36:
					return 24; //0c Wischrelais
				case 0x37:
					return 8; //04 dig. Normalisieren
				case 0x38:
					return 12; //06 u. 0x37 #Analogwertbehandlung min max
				case 0x39:
					return 20; //0A Mean value
				case 0x3A:
					return 16; //08 Rampe
				case 0x3B:
					return 24; //0C Erweitertes Schieberegister
				case 0x3C:
					return 12; //06 Fehlerimpulse
				case 0x40:
					return 20; //0A Arithm.&analog. Merker
				case 0x41:
					return 36; //12 Pulsgenerator
				case 0x42:
					return 12; //06 Digitale Ausgangsklemme
				case 0x43:
					return 40; //0x14 Impulstelegramm
				case 0x44:
					return 20; //0A Analoge Ausgangsklemme
				case 0x80:
					return 20; //0A Start Makro
				case 0xFF:
					return 20; // wird zum Programm abgrenzung genutzt nicht mit 0x7FFF verwechseln das ist der Debounce
				default:break;
			}
		}
		// Unknown opcodes get 20 bytes like the 0xFF marker. No opcode yields less than 4, so
		// every dump line holds at least one byte.
		return 20;
	}
}

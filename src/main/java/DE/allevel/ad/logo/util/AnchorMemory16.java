/*
 * A 16-bit memory that keeps a first opcode, counts toward the checksum, can be reset to a fill
 * pattern and can be dumped as hex text.
 */
package DE.allevel.ad.logo.util;

public class AnchorMemory16 extends Memory16 {
	int fFirstOpcode = 0;

	public AnchorMemory16() {
	}

	public AnchorMemory16(int memorySize, int blockSize)
			throws IllegalArgumentException {
		super(memorySize, blockSize);
	}

	public AnchorMemory16(String name, int startAdresse, int memorySize, int blockSize) {
		super(name, startAdresse, memorySize, blockSize);
	}

	public AnchorMemory16(String name, int startAdresse, int memorySize, int blockSize, int firstOpcode)
			throws IllegalArgumentException {
		super(name, startAdresse, memorySize, blockSize);
		this.fFirstOpcode = firstOpcode;
	}

	@Override
	public Memory init() {
		// Fills the memory with 0xff, then for each i below size() writes the word 0x80 at
		// position (i, 0).
		init(0xff);
		int n = this.size();
		for (int i = 0; i < n; i++) {
			setPosition(i, 0);
			putWord(0x80);
		}
		return this;
	}

	@Override
	protected String toString(int addresseOffset) {
		StringBuffer s = new StringBuffer();
		MemoryEnumeration e = this.elements();

		int adresse = addresseOffset;

		int counter = 0;

		int value = 0;
		int fill3 = 0;

		int entryLenght = 16;

		while (e.hasMoreElements()) {
			value = e.nextByte();

			// Every 16 bytes starts a new line, prefixed with a counter that begins at
			// addresseOffset and rises by one per line.
			if (counter % entryLenght == 0) {
				fill3 = 0;
				s.append("\n");
				s.append(adresse++).append(":").append("\t");
			}

			// Masking with 0xff gives each byte two padded hex digits, so 10 becomes 0A; a comma
			// follows each byte except the 16th of a line.
			String hstring = Integer.toHexString(value & 0xff).toUpperCase();

			if (hstring.length() == 1)
				s.append("0");

			s.append(hstring);

			if (fill3 < (entryLenght - 1))
				s.append(", ");

			counter++;
			fill3++;
		}

		return s.toString();
	}

	@Override
	public boolean isChecksumRelevant() {
		return true;
	}
public int getFirstOpcode() {
	return fFirstOpcode;
}
}

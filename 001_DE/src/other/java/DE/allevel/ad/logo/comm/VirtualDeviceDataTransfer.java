package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.util.Language;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class represents a virtual image of a LOGO!. THis is useful to test
 * offline for example by this way.
 */
public class VirtualDeviceDataTransfer extends DataTransfer {
	protected Hashtable memory;

	public VirtualDeviceDataTransfer() {
		super();
		memory = new Properties();
	}

	/**
	 * Creates a virtual device with a copy of the given memory.
	 */
	public VirtualDeviceDataTransfer(Hashtable memory) {
		super();
		// This copies the table, so writes here do not change the caller's table.
		this.memory = new Hashtable(memory);
	}

	public static void close() {
		if (cPort != null) {
			cPort.closePort();
		}
	}

	public void closePort() {
	}

	public void dump() {
		// Uebernehme das Ergebnis in den Speicher
		Enumeration e = memory.keys();
		Integer key = null;
		Integer value = null;

		while (e.hasMoreElements()) {
			// Keys and values must be Integer; any other type throws ClassCastException. Lines
			// come out in Hashtable order, not sorted by address.
			key = (Integer) e.nextElement();
			value = (Integer) memory.get(key);

			System.out.println(Integer.toHexString(key.intValue()) + "=" + Integer.toHexString(value.intValue()));
		}
	}

	private int getByteFromMemory(int adr) {
		Integer i = (Integer) memory.get(new Integer(adr));
		// Addresses never written read as 0.
		if (i == null) {
			i = new Integer(0);
		}
		return i.intValue();
	}

	public Hashtable getMemory() {
		return memory;
	}

	/**
	 * Fuer die Hexausgabe ist es nützlich die kleinste Adresse im Speicher zu
	 * bestimmen.
	 */
	private int getMinimalAddress(Hashtable mem) {
		// An empty table returns Integer.MAX_VALUE. writeHexToWriter calls this only while entries
		// remain.
		int min = Integer.MAX_VALUE;
		int akt = -1;

		Enumeration e = mem.keys();
		while (e.hasMoreElements()) {
			akt = ((Integer) e.nextElement()).intValue();
			if (akt < min) {
				min = akt;
			}
		}
		return min;
	}

	public int handleError(int error, boolean retry) {
		return 0;
	}

	private void putByteIntoMemory(int adr, int value) {
		memory.put(new Integer(adr), new Integer(value));
	}

	public int readByte(int adr) throws TransmissionFailedException {
		fLastAddress = adr;
		return getByteFromMemory(adr);
	}

	public int uploadHardwareID() throws TransmissionFailedException {
		int hardwareID;

		if (isAddress32()) {
			// Only the low 8 bits are kept, because stored values are not masked when written.
			hardwareID = readByte(0xff1f02) & 0xFF;
		} else {
			hardwareID = readByte(0x1f02) & 0xFF;
		}
		return hardwareID;
	}

	protected int[] readBytes(int startaddr, int size) throws TransmissionFailedException {
		int[] result = new int[size];
		for (int i = 0; i < size; i++) {
			result[i] = getByteFromMemory(startaddr + i);
		}
		return result;
	}

	/**
	 * Reads the memory from hex lines, each an address followed by data bytes.
	 *
	 * @param reader
	 * @throws IOException
	 */
	public void readHexFromReader(BufferedReader reader) throws IOException {
		// Earlier contents are discarded, even if parsing stops partway. A bad address token
		// throws NumberFormatException out of this method.
		memory = new Hashtable();
		String line = null;
		int adress = 0;
		int data = 0;
		while ((line = reader.readLine()) != null) {
			if (line.equals("")) {
				continue;
			}
			StringTokenizer tok = new StringTokenizer(line);
			// "1f00 a 3" stores 0xa at 0x1f00 and 0x3 at 0x1f01.
			adress = Integer.parseInt(tok.nextToken(), 16);

			while (tok.hasMoreTokens()) {
				try {
					data = Integer.parseInt(tok.nextToken(), 16);
					// A data token that fails to parse does not advance the address, so the next
					// valid byte takes that address.
					memory.put(new Integer(adress++), new Integer(data));
				} catch (NumberFormatException ne) {
					System.err.println("NumberformatException at adress:" + adress);
					ne.printStackTrace();
				}
			}

		}
	}

	/**
	 * @return Returns the next sequencial byte
	 * @throws TransmissionFailedException
	 */
	public int readNextByte() throws TransmissionFailedException {
		nextAddress();
		return readByte(fLastAddress);
	}

	public void reset() {
		// Only the byte count is cleared; memory keeps its contents.
		fByteCount = 0;
	}

	protected void resetInternal() {
	}

	/**
	 * the reference to the internal memory object will be replaced
	 *
	 * @param newMem
	 */
	public void setMemory(Properties newMem) {
		// The given table is used directly, not copied, so later changes by the caller show up
		// here.
		memory = newMem;
	}

	public String toString() {
		return Language.getString("msg.com.TransferVia", "Transfer via ") + " int-Array (int[])";
	}

	protected void writeByte(int adr, int newval, int timeout) throws TransmissionFailedException {
		fLastAddress = adr;
		putByteIntoMemory(adr, newval);
	}

	protected void writeBytes(int adr, int[] data) throws TransmissionFailedException {
		fLastAddress = adr;
		for (int i = 0; i < data.length; i++) {
			putByteIntoMemory(adr + i, data[i]);
		}
	}

	/**
	 * Writes the memory as hex lines, each an address followed by data bytes.
	 *
	 * @param writer
	 * @throws IOException
	 */
	public void writeHexToWriter(BufferedWriter writer) throws IOException {
		int actualAdr = -1;
		int startOfLine = -1;
		// Entries are removed from a clone, so memory is unchanged. Taking the smallest remaining
		// address each time writes bytes in ascending order.
		Hashtable mem = (Hashtable) memory.clone();
		while (mem.size() > 0) {
			int aadr = getMinimalAddress(mem);
			// A new line starts on an address gap or after 16 bytes. Bytes at 0x10 to 0x21 give a
			// line "10" with 16 bytes, then a line "20" with 2.
			if (mem.size() == memory.size() || actualAdr > aadr + 1 || aadr - startOfLine >= 16 || aadr - actualAdr > 1) {
				// dann Abbruch in der Zeile
				// Erzeuge neue Zeile
				if (actualAdr > aadr + 1 || aadr - actualAdr > 1) {
					// nur wenn uebersprungen wird
					writer.newLine();
				}
				writer.newLine();
				writer.write(Integer.toHexString(aadr));
				// Set one below, so the increment at the bottom brings it to aadr.
				actualAdr = aadr - 1;
				startOfLine = aadr;
			}
			writer.write(" ");
			Integer val = (Integer) mem.get(new Integer(aadr));
			// Values are written without zero padding, for example 5 becomes "5".
			// readHexFromReader accepts this form.
			writer.write(Integer.toHexString(val.intValue()));
			mem.remove(new Integer(aadr));
			actualAdr++;
		}
	}

	/**
	 * Writes the next byte within the internal address pointer
	 *
	 * @param newval new byte to be written.
	 * @throws TransmissionFailedException on error
	 */
	public void writeNextByte(int newval) throws TransmissionFailedException {
		nextAddress();
		writeByte(fLastAddress, newval);
	}

	public void writeHardwareID(int hardwareID) throws TransmissionFailedException {
		writeCommandByte(0x1f02, hardwareID, 0);
	}
}

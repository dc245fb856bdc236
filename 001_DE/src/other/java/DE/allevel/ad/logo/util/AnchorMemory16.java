package DE.allevel.ad.logo.util;

/**
 * Ankermemory for anchor addresses greater than 255.
 * The anchor numbers occupy two bytes, which affects the size
 * of the needed memory.
 */
public class AnchorMemory16
    extends
        ProgramMemory16
{
    /**
     * Memory nr of the first anker
     */
    int fFirstOpcode = 0;

    /**
     * Constructor for inheriting classes without anchors
     */
    public AnchorMemory16()
    {
    }

    /**
     * Constructor with memorySize and blockSize.
     * <br><b>Pre:</b> <code>size >= 0 </code><br>
     * @param pMemorySize Die gewünschte Größe
     * @param pBlockSize
     * @exception	IllegalArgumentException	Wenn <code>size < 0</code>.
     */
    public AnchorMemory16(int pMemorySize, int pBlockSize) throws IllegalArgumentException
    {
        super(pMemorySize, pBlockSize);
    }

    /**
     * Constructor with name, offset, memorySize and blockSize.
     * <br><b>Pre:</b> <code>size >= 0 </code><br>
     * @param pName
     * @param pOffsetAdresse
     * @param pMemorySize Die gewünschte Größe
     * @param pBlockSize
     * @exception	IllegalArgumentException	Wenn <code>size < 0</code>.
     */
    public AnchorMemory16(String pName, int pOffsetAdresse, int pMemorySize, int pBlockSize)
    {
        super(pName, pOffsetAdresse, pMemorySize, pBlockSize);
    }

    /**
     * Constructor with name, offset, memorySize, blockSize and first reference
     * number.
     * <br><b>Pre:</b> <code>memorySize >= 0 </code><br>
     * @param pName
     * @param pOffsetAdresse
     * @param pMemorySize Die gewünschte Größe
     * @param pBlockSize
     * @param pFirstOpcode number of the first anchor
     * @exception	IllegalArgumentException	Wenn <code>memorySize < 0</code>.
    */
    public AnchorMemory16(String pName, int pOffsetAdresse, int pMemorySize, int pBlockSize, int pFirstOpcode) throws IllegalArgumentException
    {
        super(pName, pOffsetAdresse, pMemorySize, pBlockSize);
        fFirstOpcode = pFirstOpcode;

    }

    /**
     * Initializes the memory with 255 and sets the first word
     * of every anchor to 128.
     */
    @Override
    public Memory init()
    {
        // Every byte becomes 255 first; then the word 128 is written at position 0 of each index
        // below size().
        init(255);
        int max = size();
        for (int idx = 0; idx < max; idx++)
        {
            setPosition(idx, 0);
            putWord(128);
        }
        return this;
    }

    /**
     * Creates the output string for the memory. <b>number</b>
     * specifies the first line number.
     * @param number Die Erste Zeilennummer
     * @return liefert den Memory-Inhalt
     */
    @Override
    public String toString(int number)
    {
        // Output format: each line starts with "\n<number>:\t", and its bytes are two-digit
        // uppercase hex joined by ", ". Example: number 5 with bytes 0x0A and 0xFF on a 2-byte
        // line gives "\n5:\t0A, FF".
        StringBuffer retValue = new StringBuffer();
        String workString = "";

        MemoryEnumeration e = elements();
        int actLineLength = 0;
        int arrayByteCount = 0;
        int actLineNr = number;
        int value = 0;
        while (e.hasMoreElements())
        {
            value = e.nextByte();
            // Both counters start at 0, so the first byte always opens a line. The line's length
            // comes from its first byte.
            if (arrayByteCount==actLineLength)
            {
                arrayByteCount = 0;
                retValue.append("\n");
                retValue.append(actLineNr++).append(":\t");
                actLineLength = getProgramLineLength(value);
            }
            // Masking with 0xFF keeps a negative byte to two hex digits instead of eight.
            workString = Integer.toHexString(value&0xFF).toUpperCase();
            if (workString.length() == 1)
            {
               retValue.append("0");
            }
            retValue.append(workString);

            // No separator follows the last byte of a line.
            if (arrayByteCount < actLineLength -1)
            {
                //only if not the last byte is displayed
               retValue.append(", ");
            }
            arrayByteCount++;
        }
        return retValue.toString();
    }

    /**
     * Returns the index of the first anchor
     * @return the index of the first anchor
     */
    public int getFirstOpcode()
    {
        return fFirstOpcode;
    }
}

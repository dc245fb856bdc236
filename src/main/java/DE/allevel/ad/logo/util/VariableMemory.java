package DE.allevel.ad.logo.util;

/**
 * A single block of the given size in bytes. Multi-byte values are stored big-endian, high byte at
 * the lowest address.
 */
public class VariableMemory extends Memory
{
	public VariableMemory(int size)
	{
		super(1, size);
	}

	public int put(int address, int aByte)
	{
		// A write past the block is dropped, and the current position is returned unchanged.
		if (address >= fMemory[0].length) return getPosition();
		setPosition(address);
		return put(aByte);
	}

	public int putWord(int address, int a16BitValue)
	{
		setPosition(address);
		return putWord(a16BitValue);
	}

	/**
	* put 16 bits to the Heap
	* @param a16BitValue the 16 bit 
	* @return the Position before the put
	*/
	public int putWord(int a16BitValue)
	{

		int retValue = getPosition();

		// put in big-endian order: high byte first
		fMemory[fBlockIndex][fByteIndex] = (a16BitValue & 0xff00) >> 8;
		incrementByteAdress();
		// then the low byte
		fMemory[fBlockIndex][fByteIndex] = a16BitValue & 0xff;
		incrementByteAdress();

		return retValue;
	}

	/**
	 * put 32 bits to the VariableMemory
	 * @param a32BitValue
	 * @return the Position befor put 32Bit Value on the heap
	 */
	public int putDoubleWord(int address, int a32BitValue)
	{
		setPosition(address);
		return putDoubleWord(a32BitValue);
	}

	public int putDoubleWord(int a32BitValue)
	{
		int retValue;

		// put High-Words
		retValue = putWord((a32BitValue & 0xffff0000) >> 16);

		// put Low-Words
		putWord(a32BitValue & 0x0000ffff);

		return retValue;
	}

	/**
	 * put 64 bit to the heap
	 * @param a64BitValue
	 * @return the Position before put the 64 Bit Value to the VariableMemory
	 */
	public int putFourWord(int address, long a64BitValue)
	{
		setPosition(address);
		// The unsigned shift and masks split the value into two 32-bit halves, giving 8 bytes with
		// the high half first.
		int High = (int) ((a64BitValue & 0xffffffff00000000L) >>> 32);
		int Low = (int) (a64BitValue & 0x00000000ffffffffL);

		int retValue;

		// put High-Words
		retValue = putDoubleWord(High);

		// put Low-Words
		putDoubleWord(Low);

		return retValue;
	}

	/**
	 * get a Byte from the VariableMemory
	 * Bits 31-7 are zero
	 * @param pos the Position in the VariableMemory to read from
	 * (must in Range 0 < Pos < length)
	 */
	public int get(int pos)
	{
		int blockIndex = pos / getBlockSize();
		int byteIndex = pos % getBlockSize();
		// Reads outside the block return 0 instead of throwing, so multi-byte reads at the end see
		// 0 for missing bytes.
		if (blockIndex >= fMemory.length || byteIndex >= fMemory[0].length) return 0;
		return fMemory[blockIndex][byteIndex];
	}

	/**
	 * get 16 bit from the VariableMemory
	 * @param pos the Position in the VariablMemory to read from
	 * (must in Ragne < length-1)
	 * Bits 31-15 are zero
	 */
	public int getWord(int pos)
	{
		int result = get(pos) << 8;
		result |= get(pos + 1);
		return result;
	}

	/**
	 * get 32 bit from the VariabelMemory
	 * @param pos the Position in the VariableMemory to read from (must in Range < length-3)
	 */
	public int getDoubleWord(int pos)
	{
		int result = getWord(pos) << 16;
		result |= getWord(pos + 2);
		return result;
	}

	/**
	 * get 64 bit from the VariableMemory
	 * @param pos the Position to read from (must in Range < length - 7) 
	 */
	public long getFourWord(int pos)
	{
		// getDoubleWord can return a negative int, so the low half is masked before the OR.
		// Without the mask, a low half of 0x80000000 would sign-extend and turn the high 32 bits
		// into 0xFFFFFFFF.
		long result = ((long) getDoubleWord(pos)) << 32;
		result |= (((long) getDoubleWord(pos + 4)) & 0x00000000ffffffffL);
		return result;
	}
}

/*
 * Lays out the unicode message memory as three sub memories: a 100-byte offset table, a text area
 * of 300 blocks of 160 bytes, and a trailing 9600-byte region. Block writes through this object's
 * put(byte[], int, int) store nothing.
 */
package DE.allevel.ad.logo.util;

public class MessageUnicodeMemory_V84 extends MessageUnicodeMemory_V8
{
    public static final int UNICODE_MEMORY_LINE_SIZE = 160;
    
    public static final int UNICODE_MEMORY_OFFEST_SIZE = 100;
    /**
     * 300 * 160 = 48000 bytes of text.
     */
    public static final int UNICODE_MEMORY_TEXT_SIZE = 
        300 * MessageUnicodeMemory_V84.UNICODE_MEMORY_LINE_SIZE;
    
    /**
     * 100 + 48000 = 48100; the trailing 9600-byte region is not counted.
     */
    public static final int UNICODE_MEMORY_SIZE = 
        MessageUnicodeMemory_V84.UNICODE_MEMORY_OFFEST_SIZE +
        MessageUnicodeMemory_V84.UNICODE_MEMORY_TEXT_SIZE;
    
	public MessageUnicodeMemory_V84(String name, int startAddress)
	{
		super(name,startAddress);
	}


	protected void initSubMemories(int startAddress)
	{
		fMemories = new Memory[3];
		int subStartAddress = startAddress;
		int i = 0;
		
        fMemories[i++] = new Memory( 
            MESSAGE_UNICODE_OFFSET, 
            subStartAddress, 
            UNICODE_MEMORY_OFFEST_SIZE, 
            1 );
		subStartAddress += UNICODE_MEMORY_OFFEST_SIZE;
		
		fMemories[i++] = new MessageMemory8(
		    MESSAGE_UNICODE_TEXT,    
		    subStartAddress, 
		    300, 
		    UNICODE_MEMORY_LINE_SIZE );		
		subStartAddress += UNICODE_MEMORY_TEXT_SIZE;
        
        // Placed right after the text area, at startAddress + 48100, as one block of 9600 bytes.
        fMemories[i++] = new Memory(
            "Empty Message Memories", 
            subStartAddress, 
            1, 
            9600 );
	}

    
    @Override
    public MessageMemory8 getMessageUnicodeTextMemory()
    {
        return (MessageMemory8)getMemory(MESSAGE_UNICODE_TEXT);
    }
	

    // the data is not stored; only the current position is returned
    @Override
    public int put(byte[] valueArray, int offset, int length)
    throws IndexOutOfBoundsException
    {
        // Nothing here advances the position, so repeated calls return the same value.
        return getPosition();
    }
}

/*
 * Replaces the message layout with two unicode areas: a 100-byte offset table followed by 300
 * lines of 96 bytes, which makes 28800 bytes of text.
 */
package DE.allevel.ad.logo.util;

/**
 * This class represents the memory layout of the
 * unicode messages.
 */
public class MessageUnicodeMemory_V8 extends MessageMemoryRTF_V8
{

   public static final int UNICODE_MEMORY_LINE_SIZE = 96;

   public static final int UNICODE_MEMORY_OFFEST_SIZE = 100;

   public static final int UNICODE_MEMORY_TEXT_SIZE = 28800;

   /**
    * 28800 + 100 = 28900 bytes in total.
    */
   public static final int UNICODE_MEMORY_SIZE = UNICODE_MEMORY_TEXT_SIZE + UNICODE_MEMORY_OFFEST_SIZE;

   /**
    * Constructor
    * @param name
    * @param startAddress
    */
   public MessageUnicodeMemory_V8(String name, int startAddress)
   {
      super(name,startAddress);
   }



   protected void initSubMemories(int startAddress)
   {

      fMemories = new Memory[2];

      int subStartAddress = startAddress;

      int i = 0;

      fMemories[i++] = new Memory("Message unicode offset table", subStartAddress, UNICODE_MEMORY_OFFEST_SIZE, 1);
      subStartAddress += UNICODE_MEMORY_OFFEST_SIZE;

      fMemories[i++] = new MessageMemory8("Message unicode text", subStartAddress, 300, UNICODE_MEMORY_LINE_SIZE);
      subStartAddress += UNICODE_MEMORY_TEXT_SIZE;

   }


   public MessageMemory8 getMessageUnicodeTextMemory()
   {
      // The cast holds because initSubMemories creates this area as a MessageMemory8.
      return (MessageMemory8)this.getMemory("Message unicode text");
   }

    public int put(byte[] valueArray, int offset, int length) throws IndexOutOfBoundsException
    {
      // the given data is not copied into the unicode memory
      return getPosition();
   }



}

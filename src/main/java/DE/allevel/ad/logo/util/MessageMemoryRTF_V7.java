/*
 * Lays out the message memory as sixteen sub-memory slots: seven real areas placed back to back
 * from the start address, followed by one-byte placeholders.
 */
package DE.allevel.ad.logo.util;

public class MessageMemoryRTF_V7 extends MessageMemoryRTF
{



   /**
    * Constructor
    * @param name
    * @param startAddress
    */
   public MessageMemoryRTF_V7(String name, int startAddress)
   {
      super(name,startAddress);
   }



   /**
    * Each step advances the address by entries times block size, so the seven areas total 6 + 100
    * + 6400 + 50 + 25 + 256 + 640 = 7477 bytes.
    */
   protected void initSubMemories(int startAddress)
   {

      fMemories = new Memory[16];

      int subStartAddress = startAddress;

      int i = 0;

      fMemories[i++] = new Memory("Current character set", subStartAddress, 1, 6);
      subStartAddress += 6;

      fMemories[i++] = new Memory("Message offset table", subStartAddress, 100, 1);
      subStartAddress += 100;

      fMemories[i++] = new MessageMemory8("Message text", subStartAddress, 200, 32);
      subStartAddress += 6400;

      fMemories[i++] = new Memory("Message info", subStartAddress, 50, 1);
      subStartAddress += 50;

      fMemories[i++] = new Memory("Message Line tick flag", subStartAddress, 25, 1);
      subStartAddress += 25;

      fMemories[i++] = new Memory("Graphic bar", subStartAddress, 32, 8);
      subStartAddress += 256;

      fMemories[i++] = new Memory("IO names", subStartAddress, 40, 16);
      subStartAddress += 640;

      // The remaining slots get one-byte placeholders at address 0, so the array holds no null
      // entries.
      for (; i < 16; i++)
      {
         fMemories[i] = new Memory("Free message name id", 0, 1, 1);
      }

   }


}

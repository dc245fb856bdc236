/*
 * Lays out a larger message memory as seven contiguous sub-memories and handles them as one unit.
 * init zeroes each one, asArray joins their contents, and put splits an incoming byte array across
 * them, all in the same slot order. The tick flags keep one byte per message text id, with one bit
 * per line.
 */
package DE.allevel.ad.logo.util;

public class MessageMemoryRTF_V8 extends MessageMemoryRTF
{

   /**
    * Constructor
    * @param name
    * @param startAddress
    */
   public MessageMemoryRTF_V8(String name, int startAddress)
   {
      super(name,startAddress);
      // Set after the superclass constructor, so it replaces any value assigned there.
      MESSAGE_LINES = 6;
   }

    public Memory init()
    {
        for(int i = 0; i < fMemories.length; i++) {
            fMemories[i].init(0);
        }
        // Besides zeroing every sub-memory, init clears fGlobalSettingFinished and returns this
        // memory.
        fGlobalSettingFinished = false;
        return this;
    }


   protected void initSubMemories(int startAddress)
   {

      fMemories = new Memory[7];

      int subStartAddress = startAddress;

      int i = 0;

      fMemories[i++] = new Memory("Current character set", subStartAddress, 1, 7);
      subStartAddress += 7;

      fMemories[i++] = new Memory("Message offset table", subStartAddress, 100, 1);
      subStartAddress += 100;

      fMemories[i++] = new MessageMemory8("Message text", subStartAddress, 300, 45);
      // Message text is 300 entries of 45 bytes; with the other areas, the total is 7 + 100 +
      // 13500 + 50 + 50 + 256 + 640 = 14603 bytes.
      subStartAddress += 13500;

      fMemories[i++] = new Memory("Message info", subStartAddress, 50, 1);
      subStartAddress += 50;

      fMemories[i++] = new Memory("Message Line tick flag", subStartAddress, 50, 1);
      subStartAddress += 50;

      fMemories[i++] = new Memory("Graphic bar", subStartAddress, 32, 8);
      subStartAddress += 256;

      fMemories[i++] = new Memory("IO names", subStartAddress, 40, 16);
      subStartAddress += 640;

   }

    public int[] asArray()
    {
      int counter = 0;
      for(int i = 0; i < fMemories.length; i++){
          // The result is sized from entries times block size of each sub-memory and filled in
          // slot order.
          counter += fMemories[i].size() * fMemories[i].getBlockSize() ;
      }

      int[] data = new int[counter];

      int destPos = 0;
      int[] array = new int[1];
      for(int i = 0; i < fMemories.length; i++){
         array = fMemories[i].asArray();
         System.arraycopy(array,0,data,destPos,array.length);
         destPos += array.length;
      }
      return data;
   }

    public int put(byte[] valueArray, int offset, int length) throws IndexOutOfBoundsException
    {

      int retValue = getPosition();
      int subOffset = offset;
      int subMemorySize = 0;
      // Each sub-memory takes the next slice of entries times block size, starting at offset. With
      // offset 0, the character set gets bytes 0 to 6, the offset table bytes 7 to 106 and the
      // text bytes 107 to 13606. The returned value is the position before the copy.
      for (int i = 0; i < fMemories.length; i++)
      {
         subMemorySize = fMemories[i].size() * fMemories[i].getBlockSize();
         fMemories[i].put(valueArray, subOffset, subMemorySize);
         subOffset += subMemorySize;

      }

      return retValue;
   }

    public boolean setMsgLineTickerFlag(int msgTextID, int lineNr, boolean tickerFlag)
    {
      Memory tickMemory = getMemory("Message Line tick flag");      
      // Reads the flag byte for msgTextID, changes bit lineNr, and writes the byte back at the
      // same index.
      int settingByte = tickMemory.get(msgTextID);

      settingByte = setBit(settingByte,lineNr,tickerFlag ? 1 : 0);

      tickMemory.setPosition(msgTextID);
      tickMemory.put(settingByte);

      return true;

   }

    public boolean getMsgLineTickFlag(int msgTextID, int lineNr)
    {
      Memory tickMemory = getMemory("Message Line tick flag");
      int settingByte = tickMemory.get(msgTextID);
      return getBit(settingByte, lineNr);

   }


}

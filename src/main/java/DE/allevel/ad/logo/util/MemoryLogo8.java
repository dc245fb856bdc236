/*
 * Holds the whole image in one block of memorySize bytes, so a flat position equals the byte
 * index. download sends asByteArray in chunks no longer than the hardware's DTDownBufferSize
 * property (252 when that lookup fails), through the program-download call of TcpLogo8DataTransfer
 * or ImageFileDataTransferV8. upload fills the memory from either transfer type; TCP telegrams
 * carry a 16-byte header. Any other DataTransfer type leads to UnsupportedOperationException,
 * which download turns into a TransmissionFailedException.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;

public class MemoryLogo8 extends Memory {

  /**
   * Chunk size used when the hardware property cannot be read.
   */
  private int MAX_DOWN_TELEGRAM_SIZE = 252;
  
  protected MemoryLogo8() {
    super();
  }

  protected MemoryLogo8(int memorySize) throws IllegalArgumentException {
    super();
    if (memorySize < 1) throw new IllegalArgumentException();
    fMemory = new int[1][memorySize];
  }

  public MemoryLogo8(String name, int transferAdress, int memorySize) {
    this(memorySize);
    fName = name;
    fTansferStartAdress = transferAdress;
  }
  
  /**
   * Appends another memory's flattened bytes at the cursor and returns the position where they
   * start.
   */
  public int put(Memory memory) throws IndexOutOfBoundsException {
    int[] valueArray = memory.asArray();
    int retValue = getPosition();
    for (int i = 0; i < valueArray.length; i++) {
      put(valueArray[i]);
    }
    return retValue;
  }
  
  public int getChecksum() {
    MemoryEnumeration me = new MemoryEnumeration(fMemory);
    int checksum = 0;
    while (me.hasMoreElements()) {
      checksum += me.nextByteAsInt();
    }
    return checksum;
  }
  
  /**
   * Any exception, including a missing property, falls back to MAX_DOWN_TELEGRAM_SIZE.
   */
  protected int getDTDownBufferSize(DataTransfer dt) {
    int bufferSize = MAX_DOWN_TELEGRAM_SIZE;
    try {
        bufferSize = (dt.getHardware()).getIntProperty("DTDownBufferSize");
    } catch (Exception e) {
        //ignore, the default size is used
    }
    return bufferSize;
  }
  
  public void download(DataTransfer dt) throws TransmissionFailedException {
    byte[] array = asByteArray();
    int index = 0;
    int offset = 0;
    int maxBufferSize = getDTDownBufferSize(dt);
    while (array.length - offset > 0) {
        int size = Math.min(array.length - offset, maxBufferSize);
        byte[] buffer = new byte[size];
        System.arraycopy(array, offset, buffer, 0, size);
        try {
            if (Global.debug) {
                System.out.println("index: "+ index +", size: "+size+", offset: "+offset);
                index++;
            }
            if (dt instanceof TcpLogo8DataTransfer) {
                ((TcpLogo8DataTransfer)dt).downloadProgram(offset, buffer);
            } else if (dt instanceof ImageFileDataTransferV8) {
                ((ImageFileDataTransferV8)dt).downloadProgram(offset, buffer);
            } else {
                // Caught just below and rethrown as a TransmissionFailedException with the
                // read-timeout cause.
                throw new UnsupportedOperationException();
            }
        } catch (Exception e) {
            // Every failure is reported as a read timeout unless the transfer itself reported a
            // checksum error.
            int cause = DataTransfer.ERROR_READ_TIMEOUT;
            if (e instanceof TransmissionFailedException) {
                if (((TransmissionFailedException)e).getError() == DataTransfer.ERROR_CHECKSUM) 
                    cause = DataTransfer.ERROR_CHECKSUM;
            }
            e.printStackTrace();
            throw new TransmissionFailedException(cause);
        }
        // The offset advances only after the chunk was accepted, so a failure leaves it at the
        // chunk's start.
        offset += size;
    }
  }
  
  /**
   * Writes go to the current cursor, which upload does not reset, so the caller must position it
   * first.
   */
  public void upload(DataTransfer dt) throws TransmissionFailedException {
      int offset = 0;
      int index = 0;
      byte[] buffer = null;
      int totalSize = asArray().length;
      if (dt instanceof ImageFileDataTransferV8) {
          buffer = ((ImageFileDataTransferV8)dt).uploadProgram(totalSize);
          put(buffer, 0, totalSize);
      } else if (dt instanceof TcpLogo8DataTransfer) {
          while (totalSize - offset > 0) {
              try {
                  buffer = ((TcpLogo8DataTransfer)dt).uploadProgram(offset);
              } catch (Exception e) {
                  e.printStackTrace();
                  throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
              }
              if (Global.debug) {
                  System.out.println("index: "+ index +", size: "+buffer.length+", offset: "+offset);
                  index++;
              }
              
              // the first 16 bytes of each upload telegram are header
              int payloadSize = buffer.length - 16;
              /** Error in buffer!*/
              if (payloadSize <= 0) throw new TransmissionFailedException(DataTransfer.ERROR_RCV_BUFFER_EMPTY);
              /** Payload in progbuffer is longer than missing space of internal buffer*/
              if ((payloadSize + offset) > totalSize) payloadSize = totalSize - offset;
              // An 80-byte telegram yields 64 payload bytes; at offset 960 of 1000 these are
              // trimmed to 40, so the memory is never overfilled.
              put(buffer, 16, payloadSize);
              offset += payloadSize;
          }
      } else
          throw new UnsupportedOperationException(); 
  }
  
  /**
   * Same length and order as asArray, but each value is narrowed to a Java byte for the Logo 8
   * transfer calls.
   */
  public byte[] asByteArray() {
    MemoryEnumeration me = new MemoryEnumeration(fMemory);
    int counter = size() * getBlockSize();
    byte[] data = new byte[counter];
    counter = 0;
    while (me.hasMoreElements()) {
      data[counter] = me.nextByte();
      counter++;
    }
    return data;
  }
}

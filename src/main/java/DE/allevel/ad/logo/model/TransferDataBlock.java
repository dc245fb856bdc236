package DE.allevel.ad.logo.model;

/**
 * Interface fuer alle moeglichen Bausteine, die etwas mit dem Transfer
 * von Daten zu tun haben, also mit DB-Zugriffen etc.
 *
 */

public interface TransferDataBlock
{
  /**
   * Address of the data transfer, with meaning fixed by the implementing block.
   */
  int getAddress();
  void setAddress(int address);
  
  int getMemoryType();
  int getBlockType();

  /**
   * Abfrage der Byteadresse des Datenbytes.
   */
  int getBlockByteAddress();
  /**
   * Byte position of the data byte within the block.
   */
  void setBlockByteAddress(int blockByteAddress);
  
  /**
   * Abfrage der Bitadresse des Datenbits.
   */
  int getBlockBitAddress();
  void setBlockBitAddress(int blockBitAddress);

}

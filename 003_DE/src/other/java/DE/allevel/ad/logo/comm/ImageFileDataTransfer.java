/*
 * Emulates device memory in two local byte arrays instead of a live link, so the generic read and
 * write calls of DataTransfer fill an image that can then be saved to a file or loaded from one.
 * Addresses below 0x10000 go straight into the 64 KiB image array. Higher addresses are masked to
 * 16 bits and mapped onto a few fixed slots of the 0x200-byte setting array. The binary file holds
 * the setting area first and the image second, and both stream methods use that order.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileDataTransfer extends DataTransfer{
	
	/**
	 * The last byte of the setting area, index 0x1ff, holds the checksum written by
	 * writeChecksumForSettingArea.
	 */
	private final int SETTING_AREA_SIZE = 0x200;
	private final int IMAGE_FILE_SIZE = 0x10000;
	private final int MODULE_ID_INDEX = 0;
	private final int PASSWORD_FLAG_INDEX = 0x1;
	private final int OHC_EXISTED_INDEX = 0x2;
	private final int DISPLAY_TRANSFER_ON_INDEX = 0x3;
	private final int IMAGE_FILE_CHECKSUM = 0x1ff;
	/**
	 * Every unmapped setting address lands on this one slot, so such writes overwrite each other
	 * and such reads return whatever was written there last.
	 */
	private final int INVALID_INDEX = 0xff;

	private byte[] settingArr = new byte[SETTING_AREA_SIZE];
	private byte[] imageArr = new byte[IMAGE_FILE_SIZE];
	
		
	public ImageFileDataTransfer()
	{
	}
	
	public void closePort()
	{		
	}
	
	
	/**
	 * has to be implemented (abstract)
	 */
	public int readByte(int adr) throws TransmissionFailedException
	{
		if(adr<IMAGE_FILE_SIZE)
		{
			return readByteFromImageArea(adr);
		}
		else
		{
			return readByteFromSettingArea(adr);
		}		
	}
	private int readByteFromImageArea(int adr)
	{
		fLastAddress=adr;
		// The stored byte is read unsigned, so a written 0xF0 reads back as 240. Only image-area
		// access updates fLastAddress.
		return imageArr[adr] & 0xff;
	}
	private int readByteFromSettingArea(int adr)
	{
		// Only the low 16 bits select the slot, so 0xFF1F00 becomes 0x1F00, which maps to the
		// module ID slot 0.
		int newAdr=adr & 0xffff;
		int settingAdr=getSettingAdr(newAdr);
		// Unlike the image read, this value is signed, so a stored 0xF0 reads back as -16.
		return settingArr[settingAdr];
	}
	
	/**
	 * has to be implemented (abstract)
	 */
	public int readNextByte() throws TransmissionFailedException
	{
		nextAddress();
		return readByte(fLastAddress);
	}
	
	public void writeBinToOutputStream(FileOutputStream outputStream)throws IOException
	{
		outputStream.write(settingArr);
		outputStream.write(imageArr);
		
	}
	
	
	
	public void readBinFromFileInputStream(FileInputStream inputStream)throws IOException
	{
		inputStream.read(settingArr);
		inputStream.read(imageArr);
	}
	
	
	

	/**
	 * has to be implemented (abstract)
	 */
	protected void writeByte(int adr, int writeValue, int timeout) 
		throws TransmissionFailedException
	{
		if (adr<IMAGE_FILE_SIZE){
			writeByteToImageArea(adr,writeValue);
		}
		else
		{
			writeByteToSettingArea(adr,writeValue);
		}
	}
	private void writeByteToImageArea(int adr,int writeValue)
	{
		fLastAddress=adr;
		imageArr[adr]=(byte)writeValue;
	}
	private void writeByteToSettingArea(int adr,int writeValue)
	{
		// writes to these two addresses are ignored
		if((adr==0xFF4100)||(adr==0xFF4200))
		{
			return;
		}
		int newAdr=adr & 0xffff;
		int settingAdr=getSettingAdr(newAdr);
		settingArr[settingAdr]=(byte)writeValue;
	}
	
	private int getSettingAdr(int newAdr)
	{	
		if(newAdr==0x1F00)
		{
			return MODULE_ID_INDEX;
		}
		else if(newAdr==0x48FF)
		{
			return PASSWORD_FLAG_INDEX;
		}
		else if(newAdr==0x43AC)
		{
			return OHC_EXISTED_INDEX;
		}
		else if(newAdr==0x4740)
		{
			return DISPLAY_TRANSFER_ON_INDEX;
		}
		else
		{
			return INVALID_INDEX;
		}
			
	}

	/**
	 * has to be implemented (abstract)
	 */
	public void writeNextByte(int value) throws TransmissionFailedException
	{
		nextAddress();
		writeByte (fLastAddress, (byte) value);
	}

		/**
	* has to be implemented (abstract)
	*/
	protected int getReadByteRetryTimes() {
		// No retries are made, since every access stays in local memory.
		return 0;
	}
		/**
	 * Derives the hardware ID from the module ID stored in the setting area.
	 * @return 0x50 for a matching module ID, otherwise 0xff
	 */
	public int uploadHardwareID() throws TransmissionFailedException{
		// The signed byte is masked to bits 4 to 6, so a stored 0x92 gives 0x10 and the method
		// returns 0x50.
		int moduleID=settingArr[MODULE_ID_INDEX];
		moduleID=moduleID&0x70;
		if(moduleID==0x10)
		{
			return 0x50;
		}
		else
		{
			return 0xff;
		}
	}
	
	public void writeHardwareID(int hardwareID) throws TransmissionFailedException{
		if(hardwareID==0x50)
		{
			// This address masks to 0x1F00, the module ID slot, so a later uploadHardwareID
			// returns 0x50 again.
			writeByteToSettingArea(0xFF1F00,0x10);
		}
	}
	
	public void writeChecksumForSettingArea()
	{
		byte checksum=0;
		// The sum wraps modulo 256 over bytes 0 to 0x1fe, so 0x10 plus 0xF5 stores 0x05. Setting
		// bytes written after this call are not covered.
		for(int i=0;i<IMAGE_FILE_CHECKSUM;i++)
		{
			checksum=(byte)(checksum+settingArr[i]);
		}
		settingArr[IMAGE_FILE_CHECKSUM]=checksum;
	}

	protected void resetInternalWait(){
	}
	public String toString() {
		return Language.getString("msg.com.GenerateImageFile", 
								  "Data transfer for generating image file ");
	}
		
	/** 
	 * Nothing to be done
	 */
	public void rebuildConnection() throws ExceptionAlreadyHandledException
	{
	}	
}

package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.model.hardware.Logo7ES1;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileDataTransfer extends DataTransfer {

	
	private final int SETTING_AREA_SIZE = 512;
	protected final int IMAGE_FILE_SIZE = 65536;

	/*
	 * index 0x00 : module id
	 */
	private final int MODULE_ID_INDEX = 0x00;
	/*
	 * index 0x01 : password flag
	 */
	private final int PASSWORD_FLAG_INDEX = 0x01;
	/*
	 * index 0x02 : OHC
	 */
	private final int OHC_EXISTED_INDEX = 0x02;
	/*
	 * index 0x03 : display transfer on
	 */
	private final int DISPLAY_TRANSFER_ON_INDEX = 0x03;
	private final int IMAGE_FILE_CHECKSUM = 0x01FF;
	
	private final int READ_PROTECTED_MASK = 0x01;
	private final int ADR_PASSWORD = 0x3006;
	private final int INVALID_INDEX = 0xFF;


	private byte[] settingArr = new byte[SETTING_AREA_SIZE];
	protected byte[] imageArr = new byte[IMAGE_FILE_SIZE];

	/**
	 * @see DE.allevel.ad.logo.comm.DataTransfer#closePort()
	 */
	public void closePort() {
	}

	/**
	 * @see DE.allevel.ad.logo.comm.DataTransfer#readByte(int)
	 */
	public int readByte(int adr) {
		if (adr < IMAGE_FILE_SIZE) {
			return readByteFromImageArea(adr);
		}
		else {
			return readByteFromSettingArea(adr);
		}
	}

	/**
	 * Reads the bytes one by one.
	 * 
	 * @see DE.allevel.ad.logo.comm.DataTransfer#readBytes(int, int)
	 */
	protected int[] readBytes(int adr, int count) {
		int[] retValue = new int[count];
		for (int i = 0; i < count; i++) {
			retValue[i] = readByte(adr + i);
		}
		return retValue;
	}

	public int[] readByteArray(int adr, int count) {
		int[] byteArray = null;
		byteArray = readBytes(adr, count);
		return byteArray;
	}

	private int readByteFromImageArea(int adr) {
		fLastAddress = adr;
		return imageArr[adr] & 0xff;
	}

	private int readByteFromSettingArea(int adr) {
		if (adr == 0xFF48FF) {
			// password flag is derived from the stored password bytes
			int[] intArray = readByteArray(new Logo7().getAdress(ADR_PASSWORD), 10);
			int passwordSetted = 0x00;
			for (int i = 0; i < intArray.length; i++) {
				if (intArray[i] == 0x00)
					break;
				if (intArray[i] != 0x00) {
					passwordSetted = 0x01;
					break;
				}
			}
			return passwordSetted;
		}
		else {
			adr = adr & 0xFFFF;
			int settingAdr = getSettingAdr(adr);
			return (int) settingArr[settingAdr];
		}
	}

	/**
	 * @see DE.allevel.ad.logo.comm.DataTransfer#readNextByte()
	 */
	public int readNextByte() throws TransmissionFailedException {
		nextAddress();
		return readByte(fLastAddress);
	}

	/**
	 * Writes file out
	 * 
	 * @param outputStream
	 * @throws IOException
	 */
	public void writeBinToOutputStream(FileOutputStream outputStream) throws IOException {
		outputStream.write(settingArr);
		outputStream.write(imageArr);
	}

	/**
	 * Reads file in
	 * 
	 * @param inputStream
	 * @throws IOException
	 */
	public void readBinFromFileInputStream(BufferedInputStream inputStream) throws IOException {
		inputStream.read(settingArr);
		inputStream.read(imageArr);
	}

	/**
	 * @see DE.allevel.ad.logo.comm.DataTransfer#writeByte(int, int, int)
	 */
	protected void writeByte(int adr, int writeValue, int timeout) throws TransmissionFailedException {
		if (adr < IMAGE_FILE_SIZE) {
			writeByteToImageArea(adr, writeValue);
		}
		else {
			writeByteToSettingArea(adr, writeValue);
		}

	}

	private void writeByteToImageArea(int adr, int writeValue) {
		fLastAddress = adr;
		imageArr[adr] = (byte) writeValue;
	}

	private void writeByteToSettingArea(int adr, int writeValue) {
		if (adr == 0xFF4100 || adr == 0xFF4200) {
			return;
		}

		adr = adr & 0xFFFF;
		int settingAdr = getSettingAdr(adr);
		settingArr[settingAdr] = (byte) writeValue;
	}

	private int getSettingAdr(int adr) {
		if (adr == 0x1F00) {
			return MODULE_ID_INDEX;
		}
		else if (adr == 0x48FF) {
			return PASSWORD_FLAG_INDEX;
		}
		else if (adr == 0x43AC) {
			return OHC_EXISTED_INDEX;
		}
		else if (adr == 0x4740) {
			return DISPLAY_TRANSFER_ON_INDEX;
		}
		return INVALID_INDEX;

	}

	/**
	 * @see DE.allevel.ad.logo.comm.DataTransfer#writeNextByte(int)
	 */
	public void writeNextByte(int value) throws TransmissionFailedException {
		nextAddress();
		writeByte(fLastAddress, (byte) value);
	}

	/**
	 * @see DE.allevel.ad.logo.comm.DataTransfer#getReadByteRetryTimes()
	 */
	protected int getReadByteRetryTimes() {
		return 0;
	}

	/**
	 * @return ID for hardware from bits 6-4 of the first byte of settingArr:
	 *         0x50 for 0x10; 0x55 for 0x20; 0x60 for 0x30; else 0xFF
	 * @throws TransmissionFailedException
	 */
	public int uploadHardwareID() throws TransmissionFailedException {
		int moduleID = settingArr[MODULE_ID_INDEX];
		moduleID = 0x70 & moduleID;
		if (moduleID == 0x10) {
			return 0x50;
		}
		else if (moduleID == 0x20) {
			return 0x55;
		}
		else if (moduleID == 0x30) {
			return 0x60;
		}

		return INVALID_INDEX;
	}

	/**
	 * @param hardwareID
	 * @throws TransmissionFailedException
	 */
	public void writeHardwareID(int hardwareID) throws TransmissionFailedException {
		if (hardwareID == 0x50)
			writeByteToSettingArea(MODULE_ID_INDEX + 0xFF1F00, 0x10);
		else if (hardwareID == 0x55)
			writeByteToSettingArea(MODULE_ID_INDEX + 0xFF1F00, 0x20);
		else if (hardwareID == 0x60)
			writeByteToSettingArea(MODULE_ID_INDEX + 0xFF1F00, 0x30);
	}

	/**
	 * Nothing to reset for image files.
	 * 
	 * @see DE.allevel.ad.logo.comm.DataTransfer#resetInternalWait()
	 */
	protected void resetInternalWait() {
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return Language.getString("msg.com.GenerateImageFile", "Data transfer for generating image file ");
	}

	/**
	 * @see DE.allevel.ad.logo.comm.DataTransfer#rebuildConnection()
	 */
	public void rebuildConnection() throws ExceptionAlreadyHandledException {
	}
	
	/**
	 * Writes checksum for setting area.
	 */
	public void writeChecksumForSettingArea() {
		byte checksum = 0;
		
		for (int i = 0; i < IMAGE_FILE_CHECKSUM; i++) {
			checksum += settingArr[i];
		}
		settingArr[IMAGE_FILE_CHECKSUM] = checksum;
	}

	/**
	 * Is program protection bit set in setting area?
	 * 
	 * @return
	 */
	public boolean isReadProtected() {
		Hardware hardware = this.getHardware();
		if (hardware instanceof Logo7ES1) {
			byte moduleID = settingArr[MODULE_ID_INDEX];
			if ((moduleID & READ_PROTECTED_MASK) != 0) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * @return The remote address, maybe IP address or serial port. It depends on
	 *         connection.
	 */
	public String getRemoteAddress() {
		return "";
	}

}

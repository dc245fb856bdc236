/*
 * Serves the data-transfer interface from two in-memory byte arrays instead of a live connection:
 * a 64 KiB image and a 512-byte setting area, saved to and loaded from a bin file as setting area
 * followed by image. Reads and writes below 0x10000 go straight to the image. Higher addresses are
 * setting addresses, and their low 16 bits pick one of four setting slots. The module id slot
 * carries the hardware type, and on Logo7ES1 hardware it also carries the read-protect flag.
 */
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

	private final int SETTING_AREA_SIZE = 0x200;
	protected final int IMAGE_FILE_SIZE = 0x10000;

	private final int MODULE_ID_INDEX = 0;
	private final int PASSWORD_FLAG_INDEX = 1;
	private final int OHC_EXISTED_INDEX = 2;
	private final int DISPLAY_TRANSFER_ON_INDEX = 3;
	private final int IMAGE_FILE_CHECKSUM = 0x1FF;

	private final int READ_PROTECTED_MASK = 1;

	private final int ADR_PASSWORD = 0x3006;
	private final int INVALID_INDEX = 0xFF;

	private byte[] settingArr = new byte[SETTING_AREA_SIZE];
	protected byte[] imageArr = new byte[IMAGE_FILE_SIZE];

	private String filePath;

	@Override
	public void closePort() {

	}

	@Override
	public int readByte(int adr) {
		// Addresses below 0x10000 index the image directly, and anything higher is treated as a
		// setting address.
		if (adr < IMAGE_FILE_SIZE) {
			return readByteFromImageArea(adr);
		} else {
			return readByteFromSettingArea(adr);
		}
	}

	@Override
	protected int[] readBytes(int adr, int count) {
		int[] retValue = new int[count];
		for (int i = 0; i < count; i++) {
			retValue[i] = readByte(adr + i);
		}
		return retValue;
	}

	@Override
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
		// The password flag is derived rather than stored: 10 bytes at the Logo7 password address
		// are read, and the result is 1 only when the first of them is nonzero.
		if (adr == 0xFF48FF) {
			int[] intArray = readByteArray(new Logo7().getAdress(ADR_PASSWORD), 10);
			int passwordSetted = 0;
			for (int i = 0; i < intArray.length && intArray[i] != 0; i++) {

				if (intArray[i] != 0) {
					passwordSetted = 1;
					break;
				}
			}
			return passwordSetted;
		}
		// Only the low 16 bits select the slot, so 0xFF43AC becomes 0x43AC, which is slot 2.
		adr = 0xFFFF & adr;
		int settingAdr = getSettingAdr(adr);
		return settingArr[settingAdr];
	}

	@Override
	public int readNextByte() throws TransmissionFailedException {
		nextAddress();
		return readByte(fLastAddress);
	}

	public void writeBinToOutputStream(FileOutputStream outputStream) throws IOException {
		// The setting area is written first and readBinFromFileInputStream reads in the same
		// order, so the two arrays keep their sizes and order in the file.
		outputStream.write(settingArr);
		outputStream.write(imageArr);
	}

	public void readBinFromFileInputStream(BufferedInputStream inputStream) throws IOException {

		inputStream.read(settingArr);
		inputStream.read(imageArr);

	}

	@Override
	protected void writeByte(int adr, int writeValue, int timeout) throws TransmissionFailedException {
		if (adr < IMAGE_FILE_SIZE) {
			writeByteToImageArea(adr, writeValue);
		} else {
			writeByteToSettingArea(adr, writeValue);
		}
	}

	private void writeByteToImageArea(int adr, int writeValue) {
		fLastAddress = adr;
		imageArr[adr] = (byte) writeValue;
	}

	private void writeByteToSettingArea(int adr, int writeValue) {
		// Writes to these two setting addresses are dropped.
		if (adr == 0xFF4100 || adr == 0xFF4200) {
			return;
		}
		adr = 0xFFFF & adr;
		int settingAdr = getSettingAdr(adr);
		settingArr[settingAdr] = (byte) writeValue;
	}

	// maps the low 16 bits of a setting address to its index in the setting area
	private int getSettingAdr(int adr) {
		// Any other address maps to slot 0xFF, so every unmapped setting address shares that one
		// byte.
		if (adr == 0x1F00) {
			return MODULE_ID_INDEX;
		} else if (adr == 0x48FF) {
			return PASSWORD_FLAG_INDEX;
		} else if (adr == 0x43AC) {
			return OHC_EXISTED_INDEX;
		} else if (adr == 0x4740) {
			return DISPLAY_TRANSFER_ON_INDEX;
		}
		return INVALID_INDEX;
	}

	@Override
	public void writeNextByte(int value) throws TransmissionFailedException {
		nextAddress();
		writeByte(fLastAddress, (byte) value);
	}

	@Override
	protected int getReadByteRetryTimes() {
		return 0;
	}

	@Override
	public int uploadHardwareID() throws TransmissionFailedException {

		int moduleID = settingArr[MODULE_ID_INDEX];
		// Bits 4 to 6 carry the hardware type, so 0x35 & 0x70 = 0x30 gives 96, and any other
		// pattern gives 255.
		moduleID = 0x70 & moduleID;

		if (moduleID == 0x10) {
			return 80;
		} else if (moduleID == 0x20) {
			return 85;
		} else if (moduleID == 0x30) {
			return 96;
		} else {
			return 255;
		}

	}

	public void writeHardwareID(int hardwareID) throws TransmissionFailedException {
		// This is the inverse of uploadHardwareID. Storing the whole byte also clears bit 0, the
		// Logo7ES1 read-protect flag, and any other ID leaves the byte unchanged.
		if (hardwareID == 80) {
			writeByteToSettingArea(0xFF1F00, 0x10);
		} else if (hardwareID == 85) {
			writeByteToSettingArea(0xFF1F00, 0x20);
		} else if (hardwareID == 96) {
			writeByteToSettingArea(0xFF1F00, 0x30);
		}
	}

	public void writeChecksumForSettingArea() {
		byte checksum = 0x00;
		// Bytes 0 to 0x1FE are summed in a byte, so overflow wraps and the stored value is the sum
		// modulo 256. Call this after the last setting write, or the checksum goes stale.
		for (int i = 0; i < IMAGE_FILE_CHECKSUM; i++) {
			checksum += settingArr[i];
		}
		settingArr[IMAGE_FILE_CHECKSUM] = checksum;
	}

	@Override
	protected void resetInternalWait() {

	}

	@Override
	public String toString() {
		return Language.getString("msg.com.GenerateImageFile", "Data transfer for generating image file ");
	}

	@Override
	public void rebuildConnection() throws ExceptionAlreadyHandledException {

	}

	public boolean isReadProtected() {
		Hardware hardware = getHardware();
		// Only Logo7ES1 hardware uses bit 0 of the module id byte as the read-protect flag, and
		// other hardware reports false.
		if (hardware instanceof Logo7ES1) {
			byte moduleID = settingArr[MODULE_ID_INDEX];
			return (moduleID & READ_PROTECTED_MASK) == 0 ? false : true;
		}
		return false;
	}

	@Override
	public String getRemoteAddress() {
		return "";
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
}

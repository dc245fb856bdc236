/*
 * Keeps a LOGO 8 image file in memory as a single module-id byte plus one image byte array, in
 * place of the parent's separate setting and image areas. readBinFromFileInputStream fills
 * moduleid and imageArr, and writeBinToOutputStream writes them back in the same order.
 * uploadHardwareID and writeHardwareID map between moduleid and a hardware ID. downloadProgram
 * copies diagram bytes into imageArr, and uploadProgram returns that array. Block reads go through
 * readByteArray, since single-byte reads return 0xFF and byte writes do nothing.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.LogoMath;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileDataTransferV8 extends ImageFileDataTransfer {
	/**
	 * This field hides the parent's IMAGE_FILE_SIZE, so code in this class uses this larger size
	 * while inherited parent methods still use 65536.
	 */
	protected final int IMAGE_FILE_SIZE = Logo8.PROGRAM_SIZE + 30000 + 28900;
	protected final int HEADER_LEN = 32;
	protected final int PROTECTED_BYTE_INDEX = 7;
	protected int moduleid;

	public ImageFileDataTransferV8() {
		super();
		// Subclass field initializers have already run here, so this replaces the parent's
		// 65536-byte array with one of this class's size.
		imageArr = new byte[IMAGE_FILE_SIZE];
	}

	/**
	 * Reads current byte.
	 * 
	 * @see DE.allevel.ad.logo.comm.ImageFileDataTransfer#readByte(int)
	 */
	public int readByte(int adr) {
		return 0xFF;
	}

	/**
	 * Reads bytes.
	 * 
	 * @see DE.allevel.ad.logo.comm.ImageFileDataTransfer#readByteArray(int,
	 *      int)
	 */
	public int[] readByteArray(int adr, int count) {

		int[] byteArray = new int[count];
		// A range past the end returns all zeros instead of throwing; for example, adr =
		// IMAGE_FILE_SIZE - 2 with count 4 gives four zeros.
		if ((adr + count) > IMAGE_FILE_SIZE)
			return byteArray;

		for (int i = 0; i < count; i++) {
			// Masking turns signed bytes into 0..255, so a stored (byte) 0xF0 is read as 240.
			byteArray[i] = imageArr[adr + i] & 0xFF;
		}
		return byteArray;
	}

	/**
	 * Writes all content of byte array to file.
	 * 
	 * @see DE.allevel.ad.logo.comm.ImageFileDataTransfer#writeBinToOutputStream(java.io.FileOutputStream)
	 */
	public void writeBinToOutputStream(FileOutputStream outputStream) throws IOException {
		// The module byte written here is the one readBinFromFileInputStream reads back, and 0x30
		// is the value uploadHardwareID maps to hardware ID 0x60.
		switch (this.getHardware().getID()) {
		case 0x60:
			outputStream.write(0x30);
			break;
		default:
			outputStream.write(0xFF);
			break;
		}

		outputStream.write(imageArr);
	}

	/**
	 * Reads the module id byte followed by the image content.
	 * 
	 * @see DE.allevel.ad.logo.comm.ImageFileDataTransfer#readBinFromFileInputStream(java.io.BufferedInputStream)
	 */
	public void readBinFromFileInputStream(BufferedInputStream inputStream) throws IOException {
		// At end of stream read() returns -1, which uploadHardwareID treats as unknown.
		moduleid = inputStream.read();
		inputStream.read(imageArr);
	}

	/**
	 * @see DE.allevel.ad.logo.comm.ImageFileDataTransfer#writeByte(int, int, int)
	 */
	protected void writeByte(int adr, int writeValue, int timeout) throws TransmissionFailedException {

	}

	public void setCopyToSDCardTimeout() throws TransmissionFailedException {

	}

	/**
	 * @see DE.allevel.ad.logo.comm.ImageFileDataTransfer#writeNextByte(int)
	 */
	public void writeNextByte(int value) throws TransmissionFailedException {

	}
	
	/**
	 * No retries for image files.
	 * 
	 * @see DE.allevel.ad.logo.comm.ImageFileDataTransfer#getReadByteRetryTimes()
	 */
	protected int getReadByteRetryTimes() {
		return 0;
	}
	
	/**
	 * Reads hardware ID of V8 series, else 0xFF.
	 * 
	 * @see DE.allevel.ad.logo.comm.ImageFileDataTransfer#uploadHardwareID()
	 */
	public int uploadHardwareID() throws TransmissionFailedException {
		int hardwareid = 0xFF;

		// Only 0x30 maps to a hardware ID; every other value keeps 0xFF.
		switch (moduleid) {
		case 0x30:
			hardwareid = 0x60;
			break;
		case 0xFF:
		default:
			break;
		}
		return hardwareid;
	}

	/**
	 * @see DE.allevel.ad.logo.comm.ImageFileDataTransfer#writeHardwareID(int)
	 */
	public void writeHardwareID(int hardwareID) throws TransmissionFailedException {
		switch (hardwareID) {
		case 0x60:
			moduleid = 0x30;
			break;
		default:
			break;
		}
	}

	/**
	 * @see DE.allevel.ad.logo.comm.ImageFileDataTransfer#writeChecksumForSettingArea()
	 */
	public void writeChecksumForSettingArea() {
	}

	/**
	 * @see DE.allevel.ad.logo.comm.ImageFileDataTransfer#isReadProtected()
	 */
	public boolean isReadProtected() {
		byte[] header = new byte[HEADER_LEN];
		System.arraycopy(imageArr, 0, header, 0, HEADER_LEN);
		// Only the first 32 bytes are decrypted, using the bin-file key, and byte 7 equal to 1
		// marks the program as protected.
		header = LogoMath.symDecrypt(header, LogoMath.keyForBinFile);
		if (header[PROTECTED_BYTE_INDEX] == 0x01) {
			return true;
		} else {
			return false;
		}
	}

	public boolean downloadProgram(int offset, byte[] diagramBytes) throws Exception {
		try {
			// offset is a byte position in imageArr, and diagramBytes.length bytes are copied from
			// there.
			System.arraycopy(diagramBytes, 0, imageArr, offset, diagramBytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public byte[] uploadProgram(int totalSize) throws TransmissionFailedException {
		// The internal array itself is returned whatever totalSize is, so changes made by the
		// caller show up in the buffer.
		return imageArr;
	}

}

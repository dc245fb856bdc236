package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.LogoMath;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file data transfer for the LOGO! 8 binary image format. The image is
 * held in memory instead of being transferred to a device.
 * 
 */
public class ImageFileDataTransferV8 extends ImageFileDataTransfer {

	protected final int HEADER_LEN = 32;

	protected final int PROTECTED_BYTE_INDEX = 7;
	protected int moduleid = 0;

	public ImageFileDataTransferV8() {
		// getImageSize() runs here before subclass fields are set, so overrides may use only
		// locals and statics.
		imageArr = new byte[getImageSize()];
		/**
		 * encrypt first 48 bytes for binary file.
		 */
		initSecurityBytes();
	}

	/**
	 * set securitybytes for LOGO!8 binfile
	 */
	private void initSecurityBytes() {
		// Encrypts the first 48 bytes in place, so the image must hold at least 48 bytes.
		byte data[] = new byte[48];
		int i = 0;
		for (i = 0; i < data.length; i++) {
			data[i] = (byte) imageArr[i];
		}
		data = LogoMath.symEncrypt(data, LogoMath.keyForBinFile);

		for (i = 0; i < data.length; i++) {
			imageArr[i] = data[i];
		}
	}

	/**
	 * Size of the image held in memory.
	 * 
	 * @return image size in bytes
	 */
	protected int getImageSize() {
		return Logo8.PROGRAM_SIZE + 30000 + 28900;
	}

	@Override
	protected void writeByte(int adr, int data, int successSign)
			throws TransmissionFailedException {
		// do nothing here.
	}

	@Override
	public int readByte(int adr) {
		// do nothing here.
		return 0xff;
	}

	@Override
	public void setCopyToSDCardTimeout() throws TransmissionFailedException {
		// do nothing here.
	}

	@Override
	public void writeNextByte(int data) throws TransmissionFailedException {
		// do nothing here.
	}

	@Override
	public int[] readByteArray(int StartAddr, int Length) {
		// A range past the image end yields Length zeros. Bytes come back unsigned, so 0xF0 gives
		// 240.
		int[] tmp = new int[Length];

		if (StartAddr + Length > getImageSize()) {
			return tmp;
		}
		for (int i = 0; i < Length; i++) {
			tmp[i] = imageArr[StartAddr + i] & 0xFF;
		}
		return tmp;
	}

	@Override
	protected int getReadByteRetryTimes() {
		// do nothing here.
		return 0;
	}

	@Override
	public int uploadHardwareID() throws TransmissionFailedException {
		// Module id 48 gives hardware ID 96 and 129 gives 129. Any other id gives 255, including
		// -1 from an empty file.
		int hwid = 255;
		switch (moduleid) {
		case 48:
			hwid = 96;
			break;
		case 129:
			hwid = 129;
			break;
		default:
			break;
		}
		return hwid;
	}

	@Override
	public void writeHardwareID(int hwid) throws TransmissionFailedException {
		switch (hwid) {
		case 96:
			moduleid = 48;
			break;
		case 129:
			moduleid = 129;
			break;
		default:
			break;
		}
	}

	@Override
	public void writeChecksumForSettingArea() {
		// do nothing here for V8.
	}

	@Override
	public boolean isReadProtected() {
		// The image is read-protected when byte 7 of the decrypted 32-byte header equals 1.
		byte b_header[] = new byte[HEADER_LEN];
		System.arraycopy(imageArr, 0, b_header, 0, b_header.length);
		b_header = LogoMath.symDecrypt(b_header, LogoMath.keyForBinFile);
		if (b_header[PROTECTED_BYTE_INDEX] == 1) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void writeBinToOutputStream(FileOutputStream writer)
			throws IOException {
		// File layout is one module-id byte and then the image, the order
		// readBinFromFileInputStream reads back.
		switch (getHardware().getID()) {
		case 96:
			writer.write(48);
			break;
		case 129:
			writer.write(129);
			break;
		default:
			writer.write(255);
			break;
		}
		writer.write(imageArr);
	}

	@Override
	public void readBinFromFileInputStream(BufferedInputStream reader)
			throws IOException {
		moduleid = reader.read();
		reader.read(imageArr);
	}

	public boolean downloadProgram(int iStartAdr, byte[] data)
			throws Exception {
		try {
			// Copy errors are logged, not thrown, and true is returned in every case.
			System.arraycopy(data, 0, imageArr, iStartAdr, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public byte[] uploadProgram(int max) throws TransmissionFailedException {
		// Returns the live image array; max is not used.
		return imageArr;
	}
}

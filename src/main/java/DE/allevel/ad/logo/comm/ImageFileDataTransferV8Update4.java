/*
 * Adapts the V8Update3 image transfer to a layout where `imageArr` is saved to a file behind a
 * one-byte module id and, on write, followed by a SHA-256 hash over chosen image regions. Hardware
 * IDs and module-id bytes map both ways: 96 and 48 pair up, 129/131/132 map to themselves, and
 * unknown values become 255. Modification parameters are a 40000-byte slice copied out of the
 * image and read as 100-byte records. Each record passes only if its 4-byte tag matches and its
 * remaining bytes decrypt with AES-GCM under a key built from the security header descriptor and
 * the user's password. On success the plaintext is written back into the record.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.model.hardware.Logo8Update4;
import DE.allevel.ad.logo.util.Logo8Update4SecurityUtil;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoSecurityConstants;
import com.siemens.logo.security.LogoSecurityUtil;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class ImageFileDataTransferV8Update4 extends ImageFileDataTransferV8Update3 {
	/**
	 * Where the parameter slice starts in the image and how long it is; both are set by
	 * `initModifyParams`.
	 */
	protected int MODIFY_PARAMS_OFFSET;
	protected int MODIFY_MAX_PARAMS_LENGTH;

	public ImageFileDataTransferV8Update4() {
		super();
		// This runs after `super()`, so `modificationParams` always ends up as a 40000-byte array
		// here.
		initModifyParams();
	}

	protected void initModifyParams() {
		MODIFY_PARAMS_OFFSET = 131071;
		MODIFY_MAX_PARAMS_LENGTH = 40000;

		// 40000 bytes hold 400 records of 100 bytes each.
		modificationParams = new byte[MODIFY_MAX_PARAMS_LENGTH];
	}

	protected int getImageSize() {
		return 684063;
	}

	/**
	 * An empty override, so `initSecurityBytes` does nothing for this variant.
	 */
	protected void initSecurityBytes() {
	}

	/**
	 * The image bytes written end at 172079 + layoutLength, which is exactly where the hashed tail
	 * ends. For layoutLength 1000 it writes 1 + 173079 bytes of data and then the hash.
	 */
	public void writeBinToOutputStream(FileOutputStream outputStream) throws IOException {
		int hardwareValue = getHardwareValue();
		outputStream.write(hardwareValue);
		
		
		int layoutLength = getLayoutLength();
		// If 172079 + layoutLength exceeds `imageArr.length`, `FileOutputStream.write` throws
		// `IndexOutOfBoundsException`.
		outputStream.write(imageArr, 0, (172079 + layoutLength));
		
		byte[] hashValues = getHashValues(hardwareValue, layoutLength);
		
		outputStream.write(hashValues);
	}

	/**
	 * Inverse of `uploadHardwareID`; any ID outside the four cases is written as 255.
	 */
	protected int getHardwareValue() {
		int result = 255;
		switch (getHardware().getID()) {
		case 132:
			result = 132;
			break;
		case 131:
			result = 131;
			break;
		case 129:
			result = 129;
			break;
		case 96:
			result = 48;
			break;
		}
		return result;
	}

	private int getLayoutLength() {
		byte[] layoutLengthBytes = new byte[4];
		// The layout length is the 4-byte int at 172031, the first field of the 48-byte block that
		// precedes the layout; `Util.byte4ArrayToInt` decodes it.
		System.arraycopy(imageArr, 172031, layoutLengthBytes, 0, 4);
		return Util.byte4ArrayToInt(layoutLengthBytes, 0);
	}

	private byte[] getHashValues(int hardwareValue, int layoutLength) {
		int hearder2ProgramDataLength = 122932;
		// 1 hardware byte + 122932 image bytes + 48 bytes (4+12+32) + the layout. For layoutLength
		// 1000 that is 123981 bytes.
		byte[] needCalHashDatas = new byte[1 + hearder2ProgramDataLength+4+12+32+layoutLength];
		needCalHashDatas[0] = (byte) hardwareValue;
		System.arraycopy(imageArr, 0, needCalHashDatas, 1, hearder2ProgramDataLength);
		// Image bytes from 122932 up to 172031 are not hashed; only the block from 172031 through
		// the end of the layout is.
		System.arraycopy(imageArr, 172031, needCalHashDatas, hearder2ProgramDataLength+1, 48+layoutLength);
		
		return LogoSecurityUtil.calculateSHA256Hash(needCalHashDatas);
	}

	public byte[] getSecurityHeaderDescriptor() {
		// The descriptor is image bytes 0..575, narrowed from the int values `readByteArray`
		// returns.
		int[] securityHeaderPart1 = readByteArray(0, 576);
		byte[] headerPart1 = new byte[576];
		for (int i = 0; i < headerPart1.length; i++) {
			headerPart1[i] = (byte) securityHeaderPart1[i];
		}

		return headerPart1;
	}

	public byte[] getSecurityHeaderMetadata() {
		// The metadata is the 48 bytes right after the descriptor, 576..623.
		int[] securityHeaderPart2 = readByteArray(576, 48);
		byte[] headerPart2 = new byte[48];
		for (int i = 0; i < headerPart2.length; i++) {
			headerPart2[i] = (byte) securityHeaderPart2[i];
		}
		return headerPart2;
	}

	/**
	 * The module id is the first file byte and `imageArr` takes the rest. Parameters are then
	 * pulled from the loaded image, not from the stream.
	 */
	public void readBinFromFileInputStream(BufferedInputStream inputStream) throws IOException {
		moduleid = inputStream.read();

		inputStream.read(imageArr);

		readModificationParamsFromFileInputStream(inputStream);
	}

	protected int readModificationParamsFromFileInputStream(BufferedInputStream inputStream) {
		// The stream argument is not used; the slice is copied from image offset 131071 through
		// `readByteArray`.
		int[] securityParams = readByteArray(MODIFY_PARAMS_OFFSET, MODIFY_MAX_PARAMS_LENGTH);
		for (int i = 0; i < modificationParams.length; i++) {
			modificationParams[i] = (byte) securityParams[i];
		}

		// The whole region always counts as present, so `getModificationParamsNum` reports 400
		// records.
		actualParamBytes = 40000;
		isContainModificationPrams = true;
		return actualParamBytes;
	}

	/**
	 * Maps the module-id byte read by `readBinFromFileInputStream` back to a hardware ID (48
	 * becomes 96); an unknown byte gives 255.
	 */
	public int uploadHardwareID() throws TransmissionFailedException {
		int hardwareId = 255;
		switch (moduleid) {
		case 132:
			hardwareId = 132;
			break;
		case 131:
			hardwareId = 131;
			break;
		case 129:
			hardwareId = 129;
			break;
		case 48:
			hardwareId = 96;
			break;
		}
		return hardwareId;
	}

	/**
	 * An unknown `hardwareID` leaves `moduleid` unchanged.
	 */
	public void writeHardwareID(int hardwareID) throws TransmissionFailedException {
		switch (hardwareID) {
		case 132:
			moduleid = 132;
			break;
		case 131:
			moduleid = 131;
			break;
		case 129:
			moduleid = 129;
			break;
		case 96:
			moduleid = 48;
			break;
		}
	}

	public int getModificationParamsNum() {
		return actualParamBytes / 100;
	}

	/**
	 * `index` is 1-based. Decryption runs only after the tag matches. A successful check
	 * overwrites the stored record with plaintext, so afterward it no longer holds ciphertext.
	 */
	public boolean isParamValid(int index) {
		boolean result = false;
		byte[] param = getParam(index);
		result = isParamTagValid(param);
		if (result) {
			result = isMacValid(index, param);
		}
		return result;
	}

	private byte[] getParam(int index) {
		// Index 1 covers bytes 0..99 and index 3 covers 200..299; index 0 gives start -100, and
		// `copyOfRange` throws.
		int start = (index - 1) * 100;
		return Arrays.copyOfRange(modificationParams, start, start + 100);
	}

	private boolean isParamTagValid(byte[] param) {
		boolean result = false;
		byte[] paramTag = getParamTag(param);
		int tagValue = Util.byte4ArrayToInt(paramTag, 0);
		// The first four record bytes, decoded as an int, must equal this fixed constant.
		if (-1515870811 == tagValue) {
			result = true;
		}
		return result;
	}

	private byte[] getParamTag(byte[] param) {
		return Arrays.copyOfRange(param, 0, 4);
	}

	private boolean isMacValid(int index, byte[] param) {
		boolean result = true;
		// Bytes 4..99 are the AES-GCM input. A wrong password or altered data makes `doFinal`
		// throw a `BadPaddingException` subtype, which makes the result false.
		byte[] encryptParamData = Arrays.copyOfRange(param, 4, param.length);
		// Any other hardware type causes a `ClassCastException`, which the catch below does not
		// handle.
		Logo8Update4 hardware = (Logo8Update4) getHardware();
		String password = hardware.getUserInputPassword();

		byte[] securityHeaderPart1Bytes = getSecurityHeaderDescriptor();

		byte[] decryptParamDataBytes = null;
		try {
			byte[] sym_key = Logo8Update4SecurityUtil.getSymKeyValue(securityHeaderPart1Bytes, password);
			byte[] ivValue = Logo8Update4SecurityUtil.getIVValue(securityHeaderPart1Bytes);
			Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESGCMAlgorithm(),
					sym_key, ivValue);
			decryptParamDataBytes = decryptCipher.doFinal(encryptParamData);

			upateModifyParamData(index, decryptParamDataBytes);
		} catch (IllegalBlockSizeException | BadPaddingException | ProgramException e) {
			result = false;
			e.printStackTrace();
		}

		return result;
	}

	private void upateModifyParamData(int index, byte[] decryptParamDataBytes) {
		// Plaintext goes right after the 4-byte tag, then record bytes 84..99 are zeroed. For
		// index 2: plaintext starts at 104, and 184..199 are cleared.
		int start = (index - 1) * 100 + 4;
		for (int i = 0; i < decryptParamDataBytes.length; i++) {
			modificationParams[start + i] = decryptParamDataBytes[i];
		}

		start = (index - 1) * 100;
		for (int i = 84; i < 100; i++) {
			modificationParams[start + i] = 0;
		}

	}

	public byte[] getModificationParamBlock(int index, int length) {
		byte[] param = getParam(index);
		// Returns `length` bytes after the tag; a length above 96 runs past the record and the
		// extra bytes come back as zeros.
		return Arrays.copyOfRange(param, 4, length + 4);
	}

}

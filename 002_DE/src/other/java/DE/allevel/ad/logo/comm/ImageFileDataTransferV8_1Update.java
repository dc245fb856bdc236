/*
 * Extends the in-memory LOGO! 8 image so a loaded file may also carry modification parameter
 * records, starting at file offset 0x20000. Reading a file fills the image first, then skips ahead
 * to that offset and reads up to 400 records of 72 bytes each into a buffer. Each record holds a
 * 4-byte tag, a 64-byte payload and a 4-byte CRC32 of its first 68 bytes. Callers count the
 * records, check a record's tag and CRC by ID, then copy out its payload.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.fw.mram81.AccessableEntryRecord;
import DE.allevel.ad.logo.fw.mram81.EeCircuitBinFile;
import DE.allevel.ad.logo.fw.mram81.MemV8_1;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Represent the logo 8.1 image file update feature
 * 
 */
public class ImageFileDataTransferV8_1Update extends ImageFileDataTransferV8 {
	private transient byte[] modificationParams;
	private transient boolean isContainModificationPrams = false;
	private transient int actualParamBytes = 0;

	/**
	 * The first record sits this many bytes into the file, counting the leading module ID byte.
	 */
	private static final int PARAMS_OFFSET = 0x20000;
	private static final int MAX_PARAMS_LENGTH = 400 * 72;
	private static final int VALID_PARAM_TAG = 0xA5A5A5A5;

	public ImageFileDataTransferV8_1Update() {
		super();
		modificationParams = new byte[MAX_PARAMS_LENGTH];
	}

	@Override
	protected int getImageSize() {
		MemV8_1 mem = new MemV8_1();
		AccessableEntryRecord entry = mem
				.GetEntryRecord(EeCircuitBinFile.class);
		int totalSize = entry.GetSize();
		if (Global.isIDECProduct()) {
			totalSize += 1920;
		}
		return totalSize;
	}

	@Override
	public void readBinFromFileInputStream(BufferedInputStream reader)
			throws IOException {
		super.readBinFromFileInputStream(reader);

		readModificationParamsFromFileInputStream(reader);
	}

	private int readModificationParamsFromFileInputStream(
			BufferedInputStream reader) {
		int result = -1;
		try {
			// The stream now stands after one module ID byte plus the image, so this many bytes
			// bring it to PARAMS_OFFSET; skip may return 0 before end of stream, so one byte is
			// read to tell the two cases apart.
			long remaining = PARAMS_OFFSET - getImageSize() - 1;
			while (remaining > 0) {
				long skipped = reader.skip(remaining);
				if (skipped <= 0) {
					if (reader.read() == -1) {
						break;
					}
					skipped = 1;
				}
				remaining -= skipped;
			}
			result = reader.read(modificationParams, 0, MAX_PARAMS_LENGTH);
			// At end of stream the flag stays false and the byte count stays 0.
			if (result != -1) {
				actualParamBytes = result;

				isContainModificationPrams = true;
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return result;
	}

	public boolean isContainModificationPrams() {
		return isContainModificationPrams;
	}

	public int getModificationParamsNum() {
		// Partial records are dropped: 150 bytes read gives 2.
		return actualParamBytes / 72;
	}

	public boolean isParamValid(int paramID) {
		boolean result = false;

		byte[] param = getParam(paramID);
		result = isParamTagValid(param);
		if (result) {
			result = isCrcValid(param);
		}

		return result;
	}

	private byte[] getParam(int paramID) {
		// IDs are 1-based, so ID 2 starts at byte 72; a range past the buffer end comes back
		// zero-padded.
		int start = (paramID - 1) * 72;
		byte[] param = Arrays.copyOfRange(modificationParams, start,
				(start + 72));
		return param;
	}

	private boolean isParamTagValid(byte[] param) {
		boolean result = false;
		byte[] paramTag = getParamTag(param);
		int tagValue = Util.byte4ArrayToInt(paramTag, 0);
		if (VALID_PARAM_TAG == tagValue) {
			result = true;
		}
		return result;
	}

	private byte[] getParamTag(byte[] param) {
		byte[] paramTag = Arrays.copyOfRange(param, 0, 4);
		return paramTag;
	}

	private boolean isCrcValid(byte[] param) {
		boolean result = false;
		CRC32 crc32 = new CRC32();
		crc32.update(Arrays.copyOfRange(param, 0, 68));
		// Keeps only the low 32 bits of the CRC, to compare with the stored 4-byte value.
		int caculatedCrcValue = (int) crc32.getValue();
		byte[] crcBytes = Arrays.copyOfRange(param, 68, 72);
		int crcValue = Util.byte4ArrayToInt(crcBytes, 0);
		if (caculatedCrcValue == crcValue) {
			result = true;
		}
		return result;
	}

	public byte[] getModificationParamBlock(int paramID, int blockLength) {
		byte[] param = getParam(paramID);
		return Arrays.copyOfRange(param, 4, blockLength + 4);
	}

}

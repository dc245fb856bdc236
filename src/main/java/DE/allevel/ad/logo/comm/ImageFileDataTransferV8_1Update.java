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
 * Past the image, from file offset PARAMS_OFFSET, the bin file holds up to 400 records of 72 bytes
 * each. Each record is a 4-byte tag, 64 data bytes, and a CRC32 of bytes 0 to 67 stored in bytes
 * 68 to 71.
 */
public class ImageFileDataTransferV8_1Update extends ImageFileDataTransferV8
{
    protected transient byte[] modificationParams;
    protected transient boolean isContainModificationPrams = false;
    protected transient int actualParamBytes = 0;
	
	protected static final int PARAMS_OFFSET = 128 * 1024; //0x20000;
	protected static final int MAX_PARAMS_LENGTH = 400 * 72;
	
	protected static final int VALID_PARAM_TAG = 0xA5A5A5A5;//hexValue for int

    public ImageFileDataTransferV8_1Update() {
		super();
        modificationParams = new byte[MAX_PARAMS_LENGTH];
    }

	protected int getImageSize() {
		AccessableEntryRecord entry = new MemV8_1().GetEntryRecord(EeCircuitBinFile.class);
		int caclSize = entry.GetSize();
		if (Global.isIDECProduct()) {
			caclSize += 1920;
		}
		return caclSize;		
	}
	
	public void readBinFromFileInputStream(BufferedInputStream iStream) throws IOException {
        super.readBinFromFileInputStream(iStream);
        readModificationParamsFromFileInputStream(iStream);
	}
	
	/** read out modification params value from file steam; 
	 * if it is old bin file, it have no this params value  
	 * @param iStream stream positioned right after the image
	 * @return number of param bytes read, or -1 if there are none
	 */
	protected int readModificationParamsFromFileInputStream(BufferedInputStream iStream) {
	    int readBytes = -1;
		try {
			// The stream sits after the id byte and the image, that is at 1 + imageSize, so this
			// skip lands on PARAMS_OFFSET.
			iStream.skip(PARAMS_OFFSET - getImageSize() - 1);
			readBytes = iStream.read(modificationParams, 0, MAX_PARAMS_LENGTH);
			// An old file with nothing after the image returns -1 and leaves the flag false. Any
			// bytes read set the flag, even a partial record.
			if (-1 != readBytes) {
				actualParamBytes = readBytes;
                isContainModificationPrams = true;
			}
		} catch (Exception exp){
            exp.printStackTrace();
        }
		return readBytes;

	}
	
	public boolean isContainModificationPrams() {
		return isContainModificationPrams;
	}
	
	public int getModificationParamsNum() {
	    // A partial trailing record is not counted: 150 bytes gives 2.
	    return actualParamBytes/72;
	}

	
	public boolean isParamValid(int index) {
		boolean paramsValid = false;
		byte[] param = getParam(index);
		// The CRC is checked only after the tag matches.
		paramsValid = isParamTagValid(param);
		if (paramsValid) {
			paramsValid = isCrcValid(param);
		}
		return paramsValid;
	}
	
	private byte[] getParam(int index) {
		// index is 1-based, from 1 to 400. Index 0 gives a negative offset, and copyOfRange
		// throws.
		int offset = (index-1) * 72;
		return Arrays.copyOfRange(modificationParams, offset, offset + 72);
	}
	
	private boolean isParamTagValid(final byte[] param) {
		boolean paramTagIsValid = false;
		byte[] paramTagInByte = getParamTag(param);
		int paramTagInInt = Util.byte4ArrayToInt(paramTagInByte, 0);
		if (VALID_PARAM_TAG  ==  paramTagInInt) {
			paramTagIsValid = true;
		}
		return paramTagIsValid;
		
	}
	
	private byte[] getParamTag(final byte[] param) {
		return Arrays.copyOfRange(param, 0, 4);
	}
	
	private boolean isCrcValid(final byte[] param) {
		boolean crcValueIsValid = false;
		CRC32 crc32 = new CRC32();
		crc32.update(Arrays.copyOfRange(param, 0, 68));
		// getValue returns an unsigned 32-bit value in a long. The int cast keeps the low 32 bits
		// so it can be compared with the stored int.
		int caculatedCrcValue = (int)(crc32.getValue());
		byte[] crcValueInBytes = Arrays.copyOfRange(param, 68, 72); 
		int crcValue = Util.byte4ArrayToInt(crcValueInBytes, 0);
		if (caculatedCrcValue == crcValue) {
			crcValueIsValid = true;
		}
		return crcValueIsValid;
	}
	
	/** sub data block from a param, taken after its 4 byte tag
	 * @param index 1-based param index
	 * @param length number of data bytes
	 * @return the data bytes
	 */
	public byte[] getModificationParamBlock(int index, int length) {
		byte[] param = getParam(index);
		// A length up to 68 stays within the record. Beyond that, copyOfRange pads with zeros.
		return Arrays.copyOfRange(param, 4, 4 + length);
	}
}

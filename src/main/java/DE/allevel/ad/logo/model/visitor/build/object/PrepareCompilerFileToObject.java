/*
 * Reads a saved program file's header to get its hardware ID without touching the body. The length
 * byte at index 5 tells the old format from the secured one, and only the secured format stores
 * the ID, at offset 22.
 */
package DE.allevel.ad.logo.model.visitor.build.object;

import DE.allevel.ad.logo.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PrepareCompilerFileToObject {

	/**
	 * Returns -1 for a null or empty path, a missing file or an unknown length byte, and 0 for the
	 * old format with length 16. Otherwise it returns the ID that the save wrote, which is 0 when
	 * the drawing was not a LogoDrawing.
	 */
	public static int prepareParseHardware(String filePath) throws IOException {
		if ((null == filePath) || (filePath.isEmpty())) {
			return -1;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return -1;
		}

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			// read header
			byte[] header = new byte[ObjectHeaderContants.OBJECT_SECURITY_HEADER_LENGTH];
			fileInputStream.read(header);
			
			// Masked with 0xFF so the byte reads as 0 to 255 before it is compared with 16 and
			// 113.
			int headerDataLength = header[ObjectHeaderContants.OBJECT_HEADER_MIME_LENGTH
					+ ObjectHeaderContants.OBJECT_HEADER_BLOCK_FLAG_LENGTH] & 0x00FF;
			if (headerDataLength == ObjectHeaderContants.OBJECT_OLD_HEADER_DATA_LENGTH) {
				return 0;
			}
			
			if (headerDataLength != ObjectHeaderContants.OBJECT_SECURITY_HEADER_DATA_LENGTH) {
				return -1;
			}

			// get hardware ID
			byte[] hardwareBytes = new byte[ObjectHeaderContants.OBJECT_HEADER_HARDWARE_ID_LENGTH];
			System.arraycopy(header, ObjectHeaderContants.OBJECT_OLD_HEADER_LENGTH, hardwareBytes, 0,
					ObjectHeaderContants.OBJECT_HEADER_HARDWARE_ID_LENGTH);
			return Util.bytes2Int(hardwareBytes);
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

package DE.allevel.ad.logo.model.visitor.build.object;

/**
 * Program file header format: Old header:
 * MIME(4)+BlockFlag(1)+DataLength(1)+major version(4)+minor version(4) +zoom
 * factor(4)+Object Counter(4) New Header (with password security content):
 * MIME(4)+BlockFlag(1)+DataLength(1)+major version(4)+minor version(4)
 * +zoom factor(4)+Object Counter(4)+device ID(4)+password flag(1) +IV(12, even
 * though user not to input password)+AES key(32, even though user not to input
 * password)+password(48)
 */
public class ObjectHeaderContants {

	// ************** old version header area ****************
	/**
	 * MIME field(4)The Magic Number
	 */
	public static final int OBJECT_HEADER_MIME_LENGTH = 4;
	/**
	 * Block Flag field(1)
	 */
	public static final int OBJECT_HEADER_BLOCK_FLAG_LENGTH = 1;
	/**
	 * Data Length field(1), old version is 16, new version is 113
	 */
	public static final int OBJECT_HEADER_DATA_LENGTH_LENGTH = 1;
	/**
	 * Major version field(4)
	 */
	public static final int OBJECT_HEADER_MAJOR_VERSION_LENGTH = 4;
	/**
	 * Minor version field(4)
	 */
	public static final int OBJECT_HEADER_MINOR_VERSION_LENGTH = 4;
	/**
	 * Zoom factor field(4)
	 */
	public static final int OBJECT_HEADER_ZOOM_LENGTH = 4;
	/**
	 * Object Counter field(4)
	 */
	public static final int OBJECT_HEADER_COUNTER_LENGTH = 4;

	// ************* new version header area *****************
	/**
	 * device ID field(4)
	 */
	public static final int OBJECT_HEADER_HARDWARE_ID_LENGTH = 4;
	/**
	 * password flag field(1)
	 */
	public static final int OBJECT_HEADER_PASSWORD_FLAG_LENGTH = 1;
	/**
	 * IV field(12)
	 */
	public static final int OBJECT_HEADER_IV_DATA_LENGTH = 12;
	/**
	 * AES key field(32)
	 */
	public static final int OBJECT_HEADER_AES_KEY_LENGTH = 32;
	/**
	 * Password field(48)
	 */
	public static final int OBJECT_HEADER_PASSWORD_LENGTH = 48;

	/**
	 * MIME+Block Flag+Data Length : 6is file Flag
	 */
	public static final int OBJECT_HEADER_FILE_FLAG_DATA_LENGTH = 
			OBJECT_HEADER_MIME_LENGTH + OBJECT_HEADER_BLOCK_FLAG_LENGTH + OBJECT_HEADER_DATA_LENGTH_LENGTH;
	/**
	 * old header byte length, counter of MIME+block flag+data length
	 * + major version + minor version + zoom factor + counter=22
	 */
	public static final int OBJECT_OLD_HEADER_LENGTH = OBJECT_HEADER_FILE_FLAG_DATA_LENGTH 
			+ OBJECT_HEADER_MAJOR_VERSION_LENGTH
			+ OBJECT_HEADER_MINOR_VERSION_LENGTH + OBJECT_HEADER_ZOOM_LENGTH + OBJECT_HEADER_COUNTER_LENGTH;
	/**
	 * Old data length, the value 16 indicates the old header value of field dataLength
	 */
	public static final int OBJECT_OLD_HEADER_DATA_LENGTH = 16;
	/**
	 * new header byte length(119), counter of old header(22)+device ID(4)+password flag(1) 
	 * +IV(12)+AES key(32)+password(48)
	 */
	public static final int OBJECT_SECURITY_HEADER_LENGTH = OBJECT_OLD_HEADER_LENGTH + OBJECT_HEADER_HARDWARE_ID_LENGTH 
			+ OBJECT_HEADER_PASSWORD_FLAG_LENGTH + OBJECT_HEADER_IV_DATA_LENGTH + OBJECT_HEADER_AES_KEY_LENGTH 
			+ OBJECT_HEADER_PASSWORD_LENGTH;
	/**
	 * new data length 113, is new header length minus MIME, block flag and data length fields
	 */
	public static final int OBJECT_SECURITY_HEADER_DATA_LENGTH = OBJECT_SECURITY_HEADER_LENGTH 
			- OBJECT_HEADER_MIME_LENGTH - OBJECT_HEADER_BLOCK_FLAG_LENGTH
			- OBJECT_HEADER_DATA_LENGTH_LENGTH;
}

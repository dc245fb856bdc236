/*
 * Fixed byte layout of secured network project files: a header followed by a body of concatenated
 * file blocks. The header holds the signature, a one-byte length of the rest of the header, three
 * four-byte version numbers, a password flag, a 12-byte IV, and slots for the encrypted AES key
 * and encrypted password key, adding up to 4+1+4+4+4+1+12+32+48 = 110 bytes.
 */
package DE.allevel.ad.net.security;

/**
 * 安全的网络工程相关的常量
 */
public class SecurityNetworkProjectConts {
    //标识安全网络工程文件的标识
    public static final byte[] SECURITY_FILETYPE = {(byte) 0xff, (byte) 0xfe, (byte) 0xfd, (byte) 0xfc};
    
    //原来的zip的网络工程文件，可能是网络工程模板，其头部数据与安全的网络工程数据不同，需要进行区分
    public static final byte[] ZIP_FILETYPE = {0x50, 0x4b, 0x03, 0x04};
    
    //文件头 部分 data 数据
    public static final int SECURITY_NETWORK_HEADER_FILETYPE_LENGTH = 4;
    /**
     * This single byte holds SECURITY_NETWORK_HEADER_DATA_LENGTH, which is 110 - 4 - 1 = 105 for
     * the current sizes.
     */
    public static final int SECURITY_NETWORK_HEADER_DATALENGTH_LENGTH = 1;
    public static final int SECURITY_NETWORK_HEADER_MAJORVERSION_LENGTH = 4;
    public static final int SECURITY_NETWORK_HEADER_MINORVERSION_LENGTH = 4;
    public static final int SECURITY_NETWORK_HEADER_BUILDVERSION_LENGTH = 4;
    public static final int SECURITY_NETWORK_HEADER_PASSWORDFLAG_LENGTH = 1;
    public static final int SECURITY_NETWORK_HEADER_IVDATA_LENGTH = 12;
    public static final int SECURITY_NETWORK_HEADER_AESKEY_LENGTH = 32;
    /**
     * The save path copies exactly this many bytes of the encrypted password key into the header.
     */
    public static final int SECURITY_NETWORK_HEADER_PASSWORD_LENGTH = 48;
    
    //文件头总长度
    public static final int SECURITY_NETWORK_HEADER_LENGTH = SECURITY_NETWORK_HEADER_FILETYPE_LENGTH
            + SECURITY_NETWORK_HEADER_DATALENGTH_LENGTH + SECURITY_NETWORK_HEADER_MAJORVERSION_LENGTH
            + SECURITY_NETWORK_HEADER_MINORVERSION_LENGTH + SECURITY_NETWORK_HEADER_BUILDVERSION_LENGTH
            + SECURITY_NETWORK_HEADER_PASSWORDFLAG_LENGTH + SECURITY_NETWORK_HEADER_IVDATA_LENGTH
            + SECURITY_NETWORK_HEADER_AESKEY_LENGTH + SECURITY_NETWORK_HEADER_PASSWORD_LENGTH;
    
    //文件DATA部分长度
    public static final int SECURITY_NETWORK_HEADER_DATA_LENGTH = SECURITY_NETWORK_HEADER_LENGTH
            - SECURITY_NETWORK_HEADER_FILETYPE_LENGTH - SECURITY_NETWORK_HEADER_DATALENGTH_LENGTH;
    
    //下面是关于文件标识块标识
    public static final byte[] SECURITY_NETWORK_DIAGRAM_BLOCK_FLAG = {0x00, 0x00, 0x00, 0x02};
    public static final byte[] SECURITY_NETWORK_PROPERTIES_BLOCK_FLAG = {0x00, 0x00, 0x00, 0x01};
    
    //各种标识和长度所占的字节, 各个文件之间用‘文件标识块’进行分割，格式如下：
    //| 文件标识块标识 | 文件名长度 | 文件名 | 文件数据内容长度 | 文件数据内容 | 文件标识块标识 | ...
    public static final int SECURITY_NETWORK_FILEBLOCK_FLAG_LENGTH = 4;
    /**
     * Each block is a 4-byte flag, 4-byte name length, name bytes, 4-byte data length and data
     * bytes; e.g. a 20-byte name and 100-byte file take 4+4+20+4+100 = 132 bytes.
     */
    public static final int SECURITY_NETWORK_FILENAME_LENGTH_LENGTH = 4;
    public static final int SECURITY_NETWORK_FILEDATA_LENGTH_LENGTH = 4;
}

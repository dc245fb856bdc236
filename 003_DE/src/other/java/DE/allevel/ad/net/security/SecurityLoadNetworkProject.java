/*
 * Reads an encrypted network project file and unpacks the files stored inside it into a temporary
 * directory. The file is a fixed-length header followed by an encrypted body: decrypt splits them,
 * reads a password flag, an IV and two encrypted keys from the header, decrypts both keys with the
 * diagram key from LogoKeyManager, and combines them into the key for the body. When the flag is
 * set, the user confirms the password before the body is decrypted, and the entered value is kept
 * for getPassword. isProjectFileBroken runs the same decryption without the dialog or any file
 * writing and reports any failure as a broken file.
 */
package DE.allevel.ad.net.security;

import DE.allevel.ad.logo.model.visitor.build.object.LogoPasswordException;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.security.SecurityUtil;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

//安全的网络工程文件格式
public class SecurityLoadNetworkProject implements LoadNetworkProject {
    /**
     * Set only by passwordCheck for a file with a password; it stays null until then and is not
     * reset by a later load of a file without one.
     */
    private String password = null;
    
    @Override
    public void loadNetworkProject(File projectFile, String tempDir) throws Exception {
        // Passing true means a password-protected file always triggers the confirmation dialog
        // here.
        decrypt(projectFile, tempDir, true);
    }
    
    /**
     * The password key must be decrypted before the check, and the body key depends on both keys.
     * The whole body is decrypted before extractFileByData runs, so a cipher failure leaves
     * tempDir untouched.
     */
    private void decrypt(File projectFile, String tempDir, boolean isNeedPassword) throws IOException,LogoPasswordException {
        //读取文件所有数据
        byte[] data = Util.readFile(projectFile);
        
        //解析数据
        byte[] header = extractHeader(data);
        // The body is everything after the header; it is empty when the file is exactly as long as
        // the header.
        byte[] body = extractBody(data, header.length);
        //解析header中的数据
        byte passwordFlag = parsePasswordFlag(header);
        
        // Sized from the header constants; parseHeader fills these three arrays in place.
        byte[] ivData = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_IVDATA_LENGTH];
        byte[] encryptedAesKey = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_AESKEY_LENGTH];
        byte[] encryptedPwdKey = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_PASSWORD_LENGTH];
        parseHeader(header, ivData, encryptedAesKey, encryptedPwdKey);
        
        //解密
        byte[] decryptedAesKey = decryptAesKey(encryptedAesKey);
        byte[] decryptedPwdKey = decryptPwdKey(encryptedPwdKey, ivData);
        
        //如果有密码，则进行密码验证
        if (isNeedPassword) {
            // LogoPasswordException is declared here, and it leaves decrypt before the body is
            // decrypted.
            passwordCheck(projectFile.getAbsolutePath(), passwordFlag, decryptedPwdKey);
        }
        
        //生成symKey
        byte[] symKey = caclulateSymKey(passwordFlag, decryptedAesKey, decryptedPwdKey);
        
        //解析data
        byte[] decryptedBody = decryptBody(body, symKey, ivData);
        // The project file name lets getNewFilePath cut the stored absolute paths down to paths
        // under tempDir.
        extractFileByData(decryptedBody, tempDir, Util.getFileName(projectFile));
        
    }
    
    private byte[] extractHeader(byte[] data) {
        byte[] header = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_LENGTH];
        
        // Data shorter than the header makes arraycopy throw IndexOutOfBoundsException, which
        // isProjectFileBroken catches as a RuntimeException.
        System.arraycopy(data, 0, header, 0, SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_LENGTH);
        
        return header;
    }
    
    private byte[] extractBody(byte[] data, int headerLength) {
        int length = data.length - headerLength;
        byte[] body = new byte[length];
        
        System.arraycopy(data, headerLength, body, 0, body.length);
        
        return body;
    }
    
    private byte parsePasswordFlag(byte[] header) {
        // The flag byte sits right after the file type, data length and three version fields.
        int passwordFlagIndex = SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_FILETYPE_LENGTH
                + SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_DATALENGTH_LENGTH
                + SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_MAJORVERSION_LENGTH
                + SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_MINORVERSION_LENGTH
                + SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_BUILDVERSION_LENGTH;
        return header[passwordFlagIndex];
    }
    
    private void parseHeader(byte[] header, byte[] ivData, byte[] encryptedAesKey, byte[] encryptedPwdKey) {
        int offset = SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_FILETYPE_LENGTH
                + SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_DATALENGTH_LENGTH
                + SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_MAJORVERSION_LENGTH
                + SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_MINORVERSION_LENGTH
                + SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_BUILDVERSION_LENGTH
                + SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_PASSWORDFLAG_LENGTH;
        
        // After the password flag the header holds the IV, then the encrypted AES key, then the
        // encrypted password key; offset moves past each field in turn.
        System.arraycopy(header, offset, ivData, 0, SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_IVDATA_LENGTH);
        offset += SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_IVDATA_LENGTH;
        
        System.arraycopy(header, offset, encryptedAesKey, 0,
                SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_AESKEY_LENGTH);
        offset += SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_AESKEY_LENGTH;
        
        System.arraycopy(header, offset, encryptedPwdKey, 0,
                SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_PASSWORD_LENGTH);
    }
    
    private byte[] decryptAesKey(byte[] encryptedAesKey) throws LogoIOException {
        SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey();
        // ECB with no padding takes no IV, and the input length must be a multiple of the AES
        // block size, or doFinal throws IllegalBlockSizeException.
        Cipher decryptCipher = LogoCipherFactory.getDecryptCipher("AES/ECB/NoPadding", key, null);
        byte[] decryptedData = null;
        try {
            decryptedData = decryptCipher.doFinal(encryptedAesKey);
        } catch (IllegalBlockSizeException e) {
            throw new LogoIOException();
        } catch (BadPaddingException e) {
            throw new LogoIOException();
        }
        
        return decryptedData;
    }
    
    private byte[] decryptPwdKey(byte[] encryptedPwdKey, byte[] ivData) throws LogoIOException {
        SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey();
        IvParameterSpec iv = null;
        if (ivData != null) {
            iv = LogoSecurityUtil.getIVParameterSpec(ivData);
        }
        // GCM checks an authentication tag; a mismatch is thrown as AEADBadTagException, a
        // BadPaddingException subtype, so it also becomes LogoIOException.
        Cipher decryptCipher = LogoCipherFactory.getDecryptCipher("AES/GCM/NoPadding", key, iv);
        byte[] decryptedData = null;
        try {
            decryptedData = decryptCipher.doFinal(encryptedPwdKey);
        } catch (IllegalBlockSizeException e) {
            throw new LogoIOException();
        } catch (BadPaddingException e) {
            throw new LogoIOException();
        }
        
        return decryptedData;
    }
    
    /**
     * With a password, the body key is the byte-wise XOR of both decrypted keys, so a key byte
     * 0x0F and a password key byte 0xF0 give 0xFF. Without one, it is the first AESKEY_LENGTH
     * bytes of the decrypted AES key, and the password key is not used.
     */
    private byte[] caclulateSymKey(byte passwordFlag, byte[] decryptedAesKey, byte[] decryptedPwdKey) {
        byte[] symKey = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_AESKEY_LENGTH];
        
        if (isHadPassword(passwordFlag)) {
            symKey = Util.byteArrayXor(decryptedPwdKey, decryptedAesKey);
        } else {
            System.arraycopy(decryptedAesKey, 0, symKey, 0,
                    SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_AESKEY_LENGTH);
        }
        
        return symKey;
    }
    
    private boolean isHadPassword(byte passwordFlag) {
        // Any non-zero flag, such as 0x01 or 0xFF, means a password is set.
        if ((passwordFlag & 0xff) == 0) {
            return false;
        }
        return true;
    }
    
    private boolean passwordCheck(String filePath, byte passwordFlag, byte[] decryptedPwdKey)
            throws LogoPasswordException {
        //如果不存在密码，则不用验证密码，直接返回true
        if (!isHadPassword(passwordFlag)) {
            return true;
        }
        
        String titleKey = "dialog.info.diagram.password.confirm.title";
        String infoKey = "dialog.info.diagram.password.confirm.content";
        // The dialog gets the decrypted password key to compare the input against; the returned
        // input is what getPassword reports afterwards.
        String inputPassword = SecurityUtil.verifyPassword(titleKey, infoKey, filePath, decryptedPwdKey, false);
        setPassword(inputPassword);
        return true;
    }
    
    private byte[] decryptBody(byte[] encryptedBody, byte[] symKey, byte[] ivData) throws LogoIOException {
        // The body uses the same header IV as the password key, but with the combined key.
        Cipher decryptCipher = LogoCipherFactory.getDecryptCipher("AES/GCM/NoPadding", symKey, ivData);
        byte[] decryptedData = null;
        try {
            decryptedData = decryptCipher.doFinal(encryptedBody);
        } catch (IllegalBlockSizeException e) {
            throw new LogoIOException();
        } catch (BadPaddingException e) {
            throw new LogoIOException();
        }
        
        return decryptedData;
        
    }
    
    /**
     * Each block holds a flag, a name length, the name bytes, a data length and the data bytes.
     * For a name length of 5 and a data length of 100, i advances by both length fields, the flag,
     * 5 and 100. A length that points past the end makes arraycopy throw.
     */
    private void extractFileByData(byte[] body, String tempDir, String projectName) throws IOException {
        int i = 0;
        
        byte[] blockFlag = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_FILEBLOCK_FLAG_LENGTH];
        byte[] fileNameLength = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_FILENAME_LENGTH_LENGTH];
        byte[] fileDataLength = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_FILEDATA_LENGTH_LENGTH];
        
        //解析data，依次抽取各个文件，并写入到指定的文件中
        while (i < body.length) {
            //1.读取当前文件的正确标识
            //Todo 检测标识正确性
            System.arraycopy(body, i, blockFlag, 0, SecurityNetworkProjectConts.SECURITY_NETWORK_FILEBLOCK_FLAG_LENGTH);
            // Moves past the flag bytes before the name length is read.
            i += SecurityNetworkProjectConts.SECURITY_NETWORK_FILEBLOCK_FLAG_LENGTH;
            
            //2.读取文件名长度
            System.arraycopy(body, i, fileNameLength, 0,
                    SecurityNetworkProjectConts.SECURITY_NETWORK_FILENAME_LENGTH_LENGTH);
            i += SecurityNetworkProjectConts.SECURITY_NETWORK_FILENAME_LENGTH_LENGTH;
            
            //3.读取文件名
            int nameLength = Util.bytes2Int(fileNameLength);
            byte[] fileName = new byte[nameLength];
            System.arraycopy(body, i, fileName, 0, nameLength);
            i += nameLength;
            
            //4.读取文件数据内容长度
            System.arraycopy(body, i, fileDataLength, 0,
                    SecurityNetworkProjectConts.SECURITY_NETWORK_FILEDATA_LENGTH_LENGTH);
            i += SecurityNetworkProjectConts.SECURITY_NETWORK_FILEDATA_LENGTH_LENGTH;
            
            //5.读取文件数据
            int dataLength = Util.bytes2Int(fileDataLength);
            byte[] fileData = new byte[dataLength];
            System.arraycopy(body, i, fileData, 0, dataLength);
            i += dataLength;
            
            //6.保存文件到临时文件夹
            saveFileToTempDir(fileName, fileData, tempDir, projectName);
        }
    }
    
    private void saveFileToTempDir(byte[] fileName, byte[] fileData, String tempDir, String projectName)
            throws IOException {
        //获取新文件名
        String filePath = new String(fileName);
        // The name bytes are decoded with the platform default charset and mapped into tempDir
        // before the containment check.
        File file = new File(getNewFilePath(filePath, tempDir, projectName));
        // A target outside tempDir is rejected before any directory or file is created.
        if (!isInsideDir(file, tempDir)) {
            throw new LogoIOException();
        }
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // An existing file at the target path is truncated and overwritten.
        OutputStream out = new FileOutputStream(file);
        
        out.write(fileData);
        
        out.flush();
        out.close();
    }
    
    private static boolean isInsideDir(File file, String dir) throws IOException {
        // Canonical paths resolve ".." segments and links before the comparison.
        String base = new File(dir).getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/tmp/ab/x" from passing for base
        // "/tmp/a"; tempDir itself also fails the test.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
    
    private String getNewFilePath(String filePath, String tempDir, String projectName) {
        // Stored names are absolute paths from where the project was packed. With project name
        // "Proj1", ".../Proj1/dev/New1.nxpe" becomes tempDir + "/dev/New1.nxpe", taken after the
        // first occurrence.
        int index = filePath.indexOf(projectName);
        String newFilePath = "";
        if (index != -1) {
            newFilePath = tempDir + filePath.substring(index + projectName.length());
        } else {
            //e.g. D:/Workspace/TestCase/security/netproject/newTempDir/LNP_TEMP_DIR_080e1426/New1.nxpe
            int filePathPrefixIndex = filePath.indexOf("LNP_TEMP_DIR_");
            String subFilePath = filePath.substring(filePathPrefixIndex);
            int firstFileSepIndex = subFilePath.indexOf(File.separator);
            String subFilePath2 = subFilePath.substring(firstFileSepIndex + 1);
            int secondFileSepIndex = subFilePath2.indexOf(File.separator);
            newFilePath = tempDir + subFilePath2.substring(secondFileSepIndex);
        }
        
        return newFilePath;
    }
    
    @Override
    public boolean isProjectFileBroken(File projectFile) {
        // LogoIOException is an IOException, so cipher failures land in the first catch; index and
        // parsing errors land in the second.
        try {
            tryDecryptFile(projectFile);
        } catch (IOException e) {
            return true;
        } catch (RuntimeException e) {
            return true;
        }
        return false;
    }
    
    /**
     * Follows the same steps as decrypt, without the password dialog and without writing files.
     * The password key is still decrypted because a protected file's body key needs it, and the
     * decrypted body is discarded.
     */
    private void tryDecryptFile(File projectFile) throws IOException {
        //读取文件所有数据
        byte[] data = Util.readFile(projectFile);
        
        //解析数据
        byte[] header = extractHeader(data);
        byte[] body = extractBody(data, header.length);
        //解析header中的数据
        byte passwordFlag = parsePasswordFlag(header);
        
        byte[] ivData = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_IVDATA_LENGTH];
        byte[] encryptedAesKey = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_AESKEY_LENGTH];
        byte[] encryptedPwdKey = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_PASSWORD_LENGTH];
        parseHeader(header, ivData, encryptedAesKey, encryptedPwdKey);
        
        //解密
        byte[] decryptedAesKey = decryptAesKey(encryptedAesKey);
        byte[] decryptedPwdKey = decryptPwdKey(encryptedPwdKey, ivData);
        
        //生成symKey
        byte[] symKey = caclulateSymKey(passwordFlag, decryptedAesKey, decryptedPwdKey);
        
        //解析data
        decryptBody(body, symKey, ivData);
        
    }
    
    private void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * Returns the password confirmed during the last load of a protected file.
     */
    @Override
    public String getPassword() {
        return password;
    }
}

/*
 * Writes a secured network project: the given files are packed into one byte stream of flagged
 * blocks, encrypted with AES/GCM under a random per-save key, and written after a fixed header.
 * That random key is encrypted with the diagram key from LogoKeyManager, and when the drawing has
 * a password its SHA-256 hash is XORed into the body key and also stored encrypted in the header.
 * encrypt runs every step in order, and the sizes it produces must fit the header slots defined in
 * SecurityNetworkProjectConts.
 */
package DE.allevel.ad.net.security;

import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.net.NetworkModel;
import DE.allevel.ad.net.ProjectFile;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class SecuritySaveNetworkProject implements SaveNetworkProject {
        
    @Override
    public void saveProject(List<File> list, ProjectFile projectFile, NetworkModel wdNet) throws Exception {  
        encrypt(list, projectFile, wdNet);            
    }
      
    /**
     * Key material is created before the body is encrypted, and the same ivData feeds both the
     * body cipher and the password-key cipher and is stored in the header.
     */
    private void encrypt(List<File> list, ProjectFile projectFile, NetworkModel wdNet) throws IOException {
        byte[] aesKey = LogoKeyManager.getInstance().generateRandomAES256KeyValue();
        byte[] ivData = LogoSecurityUtil.generateRandomIVValue();
                
        String password = extractPwdKey(wdNet);
        byte passwordFlag = getPasswordFalg(password);
        // With no password this is a zero-filled array of key length, so encryptPwdKey still
        // receives 32 bytes and the header slot is always filled.
        byte[] pwdKey = hash256Password(password);
      
        // The body is encrypted with symKey, which mixes in the password hash when the flag is
        // set, while the header keeps aesKey and pwdKey only in encrypted form.
        byte[] symKey = caclulateSymKey(passwordFlag, aesKey, pwdKey);
        
        //生成文件内容
        byte[] projectData = superimposePropertiesAndDiagrams(list);
       
        //加密
        byte[] encryptedAesKey = encryptAesKey(aesKey);
        byte[] encryptedBodyData = encryptProjectdata(projectData, symKey, ivData);
        byte[] encryptedPwdKey = encryptPwdKey(pwdKey, ivData);
        
        //生成文件头
        byte[] header = combineHeader(passwordFlag, ivData, encryptedAesKey, encryptedPwdKey); 
       
        //保存到文件中
        saveDataToFile(header, encryptedBodyData, projectFile.getProjectAbsolutePath());
    }    
    
    /**
     * Returns whatever password the drawing properties hold; null or empty means the project is
     * saved without one.
     */
    private String extractPwdKey(NetworkModel wdNet) {
        DrawingProperties drawingProperties = wdNet.getDrawingProperties();
        return drawingProperties.getPassword();
    }
    
    /**
     * Null and empty passwords both give flag 0x00 and anything else 0x01; this byte is written
     * into the header.
     */
    private byte getPasswordFalg(String password) {
        if (password == null || password.isEmpty()) {
            return 0x00;
        }
        return 0x01;
    }
    
    private byte[] hash256Password(String password) {
        if (password == null || password.isEmpty()) {
            return new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_AESKEY_LENGTH];
        }
        
        return LogoSecurityUtil.calculateSHA256Hash(password);
    }
    
    /**
     * Example: with flag 0x01, byte i of the result is pwdKey[i] XOR aesKey[i]; with flag 0x00 or
     * a null pwdKey it is a copy of the first 32 bytes of aesKey.
     */
    private byte[] caclulateSymKey(byte passwordFlag, byte[] aesKey, byte[] pwdKey) {
        byte[] symKey = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_AESKEY_LENGTH];
        
        if (isHadPassword(passwordFlag) && pwdKey != null) {
            symKey = Util.byteArrayXor(pwdKey, aesKey);
        } else {
            System.arraycopy(aesKey, 0, symKey, 0, SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_AESKEY_LENGTH);
        }
        
        return symKey;
    }
    
    /**
     * Any non-zero flag byte counts as a password; masking with 0xff reads the signed byte as
     * 0..255 before comparing.
     */
    private boolean isHadPassword(byte passwordFlag) {
        if ((passwordFlag & 0xff) == 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Builds one block of flag, 4-byte name length, name, 4-byte content length and content; the
     * stored name is the file's absolute path, not just its name.
     */
    private byte[] convertFileToByteArray(File file, byte[] blockFlag) throws IOException {
        //生成临时文件路径的byte数组
        String filePath = file.getAbsolutePath();
        // The length prefix counts bytes in the platform default charset, not characters.
        byte[] filePathBytes = filePath.getBytes();
        byte[] filePathLenBytes = Util.int2Bytes(filePathBytes.length);
        
        //生成临时文件内容的byte数组
        byte[] fileBytes = Util.readFile(file);
        byte[] fileLenBytes = Util.int2Bytes(fileBytes.length);
        
        // Exact block size; e.g. a 30-byte path and 200-byte content give 4 + 4 + 30 + 4 + 200 =
        // 242.
        int len = SecurityNetworkProjectConts.SECURITY_NETWORK_FILEBLOCK_FLAG_LENGTH
                + SecurityNetworkProjectConts.SECURITY_NETWORK_FILENAME_LENGTH_LENGTH + filePathBytes.length
                + SecurityNetworkProjectConts.SECURITY_NETWORK_FILEDATA_LENGTH_LENGTH + fileBytes.length;
        
        byte[] propertiesBytes = new byte[len];
        
        // index advances by each field's width, so fields sit back to back with no padding.
        int index = 0;
        //写文件标识块标识
        System.arraycopy(SecurityNetworkProjectConts.SECURITY_NETWORK_DIAGRAM_BLOCK_FLAG, 0, propertiesBytes, index, SecurityNetworkProjectConts.SECURITY_NETWORK_FILEBLOCK_FLAG_LENGTH);
        index += SecurityNetworkProjectConts.SECURITY_NETWORK_FILEBLOCK_FLAG_LENGTH;
        //写入文件名长度
        System.arraycopy(filePathLenBytes, 0, propertiesBytes, index, SecurityNetworkProjectConts.SECURITY_NETWORK_FILENAME_LENGTH_LENGTH);
        index += SecurityNetworkProjectConts.SECURITY_NETWORK_FILENAME_LENGTH_LENGTH;
        //写入文件名
        System.arraycopy(filePathBytes, 0, propertiesBytes, index, filePathBytes.length);
        index += filePathBytes.length;
        //写入数据内容长度
        System.arraycopy(fileLenBytes, 0, propertiesBytes, index, SecurityNetworkProjectConts.SECURITY_NETWORK_FILEDATA_LENGTH_LENGTH);
        index += SecurityNetworkProjectConts.SECURITY_NETWORK_FILEDATA_LENGTH_LENGTH;
        //写入数据内容
        System.arraycopy(fileBytes, 0, propertiesBytes, index, fileBytes.length);
        
        return propertiesBytes;
    }
       
    //将所有的文件拼接起来
    private byte[] superimposePropertiesAndDiagrams(List<File> list) throws IOException {
        // A null or empty list yields null instead of an empty body.
        if (list == null || list.size() < 1) {
            return null;
        }
        
        //drawingProperties file is at the last position.
        int size = list.size() - 1;

        // size is the index of the last file, which holds the drawing properties; files 0..size-1
        // go out as diagram blocks first, so a one-file list gives only the properties block.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        for (int i = 0; i < size; i++) {
            byte[] diagramBytes = convertFileToByteArray(list.get(i), SecurityNetworkProjectConts.SECURITY_NETWORK_DIAGRAM_BLOCK_FLAG);
            outputStream.write(diagramBytes);
        }

        byte[] propertiesBytes = convertFileToByteArray(list.get(size), SecurityNetworkProjectConts.SECURITY_NETWORK_PROPERTIES_BLOCK_FLAG);
        outputStream.write(propertiesBytes);

        return outputStream.toByteArray();
    }
        
    /**
     * Encrypts with symKey and ivData under GCM; on a cipher failure the stack trace is printed
     * and null is returned.
     */
    private byte[] encryptProjectdata(byte[] xmlData, byte[] symKey, byte[] ivData) {
        Cipher cipher = LogoCipherFactory.getEncryptCiher("AES/GCM/NoPadding",
            symKey, ivData);
        byte[] encryptedData = null;
        try {
            encryptedData = cipher.doFinal(xmlData);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return encryptedData;
    }
    
    /**
     * The 32-byte key is two AES blocks, so ECB without padding gives exactly 32 bytes for the
     * header's key slot; no IV is passed because ECB uses none.
     */
    private byte[] encryptAesKey(byte[] aesKey) {
        SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey();
        Cipher cipher = LogoCipherFactory.getEncryptCiher("AES/ECB/NoPadding",
            key, null);
        byte[] encryptedData = null;
        try {
            encryptedData = cipher.doFinal(aesKey);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        
        return encryptedData;
    }
    
    /**
     * Uses the diagram key with the same IV as the body; a null ivData passes a null IV spec to
     * the cipher factory.
     */
    private byte[] encryptPwdKey(byte[] pwdKey, byte[] ivData) {
        SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey();
        IvParameterSpec iv = null;
        if (ivData != null) {
            iv = LogoSecurityUtil.getIVParameterSpec(ivData);
        }
        Cipher cipher = LogoCipherFactory.getEncryptCiher("AES/GCM/NoPadding",
            key, iv);
        byte[] encryptedData = null;
        try {
            encryptedData = cipher.doFinal(pwdKey);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }
        return encryptedData;
    }
   
    private byte[] combineHeader(byte passwordFlag, byte[] ivData, byte[] encryptedAesKey,
        byte[] encryptedPwdKey) {
        // Any missing part returns null rather than a partial header.
        if (ivData == null || encryptedAesKey == null || encryptedPwdKey == null) {
            return null;
        }
        
        Version version = Version.getCurrentVersion();
        int majorVersion = version.getMajorVersion();
        int minorVersion = version.getMinorVersion();
        int buildVersion = version.getBuildVersion();
                
        // Fields go in the order of the length constants: signature, data length, major, minor and
        // build version, flag, IV, encrypted AES key, encrypted password key.
        byte[] header = new byte[SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_LENGTH];
        
        int index = 0;
        System.arraycopy(SecurityNetworkProjectConts.SECURITY_FILETYPE, 0, header, index,
            SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_FILETYPE_LENGTH);
        index += SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_FILETYPE_LENGTH;
        
        // Stores 105, the header length after the signature and this byte, as one byte.
        header[index] = (byte) SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_DATA_LENGTH;
        index += SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_DATALENGTH_LENGTH;
        
        System.arraycopy(Util.int2Bytes(majorVersion), 0, header, index,
            SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_MAJORVERSION_LENGTH);
        index += SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_MAJORVERSION_LENGTH;
        
        System.arraycopy(Util.int2Bytes(minorVersion), 0, header, index,
            SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_MINORVERSION_LENGTH);
        index += SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_MINORVERSION_LENGTH;
        
        System.arraycopy(Util.int2Bytes(buildVersion), 0, header, index,
            SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_BUILDVERSION_LENGTH);
        index += SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_BUILDVERSION_LENGTH;
        
        header[index] = passwordFlag;
        index += SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_PASSWORDFLAG_LENGTH;
        
        System.arraycopy(ivData, 0, header, index, SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_IVDATA_LENGTH);
        index += SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_IVDATA_LENGTH;
        
        System.arraycopy(encryptedAesKey, 0, header, index, SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_AESKEY_LENGTH);
        index += SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_AESKEY_LENGTH;
       
        // Copies the first 48 bytes of encryptedPwdKey; this is the last field, so index is not
        // advanced.
        System.arraycopy(encryptedPwdKey, 0, header, index, SecurityNetworkProjectConts.SECURITY_NETWORK_HEADER_PASSWORD_LENGTH);
        
        return header;
    }
    
    /**
     * Creates missing parent directories and the file, then writes the header immediately followed
     * by the body; an existing file is truncated and overwritten.
     */
    private void saveDataToFile(byte[] header, byte[] body, String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file);
        
        //写入文件头
        out.write(header);
        //写入文件内容
        out.write(body);
        
        out.flush();
        out.close();
    }

}

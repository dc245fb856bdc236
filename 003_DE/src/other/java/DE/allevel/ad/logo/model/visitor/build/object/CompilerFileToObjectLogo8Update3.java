/*
 * Decrypts an encrypted diagram file and loads the drawing it holds into an editor. decrypt reads
 * the file and splits off a fixed 119-byte header. It decrypts two keys from that header with the
 * diagram key from the key manager, and may prompt for a password. It then derives the body key,
 * decrypts the body with AES/GCM and puts a rewritten 22-byte header back in front.
 * compilerFileToObject reads that result as an object stream: version and zoom ints, a counted run
 * of skipped objects, then the drawing. The drawing's type is checked against the file extension
 * before it is installed. The password field is shared state: passwordCheck sets it during
 * decrypt, and it is copied into the drawing only after loading succeeds.
 */
package DE.allevel.ad.logo.model.visitor.build.object;

import CH.ifa.draw.standard.StandardDrawing;

import DE.allevel.ad.kop.app.LogoDrawingKOP;
import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.security.SecurityUtil;
import DE.allevel.ad.udf.LogoDrawingUDF;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInput;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * @Description: 加载logo8u3解密文件
 *
 */
public class CompilerFileToObjectLogo8Update3 implements CompilerFileToObject
{
    
    /**
     * Holds the password from the last passwordCheck call that prompted; a load without a password
     * check copies whatever value it still holds.
     */
    private String password = "";
    
    /**
     * 解密文件并加载文件
     *
     * @throws IOException
     */
    private void compilerFileToObject(AbstractLogoDrawingEditor editor, final String file, ProgressListener progressListener, boolean isNeedPassword) throws IOException
    {
        // The plaintext is the 22-byte header plus the decrypted body, so the rest of this method
        // reads it like an unencrypted file.
        byte[] data = decrypt(file, isNeedPassword); // 解密文件
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data); // 转byte[]为inputStream
        // The extension is the text after the last dot, e.g. "a.b.lld" gives "lld"; a name with no
        // dot gives the whole name because lastIndexOf returns -1.
        String fileExtension = file.substring(file.lastIndexOf(".") + 1);
        int major = 0;
        ObjectInput s_in = null;
        
        try
        {
            s_in = CompilerFileToObject.objectInput(byteArrayInputStream);
            
            // The current drawing is released before the new one is read, so it stays released
            // even if a later step throws.
            if (editor.drawing() != null)
            {
                editor.drawing().release();
            }
            
            // The first int is the major version and is stored globally; the second int is read
            // only to advance the stream.
            major = s_in.readInt();
            s_in.readInt();
            Global.latestFileCreaterVersion = major;
            int zoomf = s_in.readInt();
            int counter = s_in.readInt();
            
            if (progressListener != null)
            {
                progressListener.setMinimum(0);
                progressListener.setMaximum(counter + 1);
                progressListener.setValue(0);
            }
            
            // Progress is updated about 100 times at most: with 250 objects step is 2 and every
            // second index is reported; with 100 or fewer every index is reported, and with 0 the
            // loop does not run.
            int step = 1;
            
            if (counter > 100)
            {
                step = counter / 100;
            }
            
            for (int i = 0; i < counter; i++)
            {
                if ((progressListener != null) && ((i % step) == 0))
                {
                    progressListener.setValue(i);
                }
                // These objects are read and discarded; each must be consumed so the stream
                // reaches the drawing.
                s_in.readObject();
            }
            StandardDrawing drawing = (StandardDrawing)s_in.readObject();

            // An lsc file must not hold a KOP or UDF drawing, and an lld file must hold a KOP
            // drawing; other extensions are not checked.
            if ("lsc".equals(fileExtension) && (drawing instanceof LogoDrawingKOP || drawing instanceof LogoDrawingUDF))
            {
                String errorMessage =
                    Language.getString("msg.errNotFbdDiagram", "% is not a FBD diagram, please check it", file);
                throw new LogoIOException("msg.errDiagramType", errorMessage);
            }

            if ("lld".equals(fileExtension) && !(drawing instanceof LogoDrawingKOP))
            {
                String errorMessage =
                    Language.getString("msg.errNotLadDiagram", "% is not a lad diagram, please check it", file);
                throw new LogoIOException("msg.errDiagramType", errorMessage);
            }

            if (progressListener != null)
            {
                progressListener.setValue(counter + 1);
            }
            
            // Zoom is applied before the drawing is set, and the password is applied only once the
            // drawing is installed.
            editor.view().getZoomManager().setZoom(zoomf);

            editor.setDrawing(drawing);
            
            // 给程序设置输入的密码
            AbstractLogoDrawing abDrawing = (AbstractLogoDrawing) drawing;
            abDrawing.getDrawingProperties().setPassword(getPassword());
        }
        catch (ClassNotFoundException e)
        {
            String s;
            // Only a message equal to "SuitableHardware" maps to the localized hardware text; any
            // other missing class is shown in the status bar and printed. Both cases are rethrown
            // as IOException.
            if (e.getMessage().equals("SuitableHardware"))
            {
                s = Language.getString("log.msg.noSuitableHardware", "No suitable Hardware found");
            }
            else
            {
                s = "Class not found: " + e;
                editor.showStatus(s);
                System.out.println(s);
            }
            throw new IOException(s);
        }
        finally
        {
            if (s_in != null)
            {
                s_in.close();
            }
        }
    }
    
    private byte[] decrypt(String filePath, boolean isNeedPassword) throws IOException
    {
        // 文件转byte[]
        byte[] data = readFile(filePath);
        
        // The header is always the first 119 bytes and the body is everything after it.
        byte[] header = extractHeader(data);
        byte[] body = extractBody(data, header.length);
        
        // 解析
        byte passwordFlag = parsePasswordFlag(header);
        // The four parts total 22 + 12 + 32 + 48 = 114 bytes; with the 4 skipped bytes and the 1
        // flag byte they fill the 119-byte header.
        byte[] oldHeader = new byte[22];
        byte[] ivData = new byte[12];
        byte[] encryptedAesKey = new byte[32];
        byte[] encryptedPwdKey = new byte[48];
        parseHeader(header, oldHeader, ivData, encryptedAesKey, encryptedPwdKey);
        
        // 解aesKey，pwdKey
        byte[] decryptedAesKey = decryptAesKey(encryptedAesKey);
        // The same IV from the header is used again later for the body.
        byte[] decryptedPwdKey = decryptPwdKey(encryptedPwdKey, ivData);
        
        // 密码校验,如果无密码，跳过密码校验的操作
        if (isNeedPassword)
        {
            // Runs before the symmetric key is built, so a failed check stops decryption before
            // any body bytes are processed.
            passwordCheck(filePath, passwordFlag, decryptedPwdKey);
        }
        
        // 计算对称密钥
        byte[] symKey = caclulateSymKey(passwordFlag, decryptedAesKey, decryptedPwdKey);
        
        // 解身体部分
        byte[] decryptedBody = decryptBody(body, symKey, ivData);
        
        // 组合数据：开头的22个字节 + 解密后的文件
        return combineData(oldHeader, decryptedBody);
    }
    
    /**
     * 文件转换到byte[]
     *
     * @param filePath
     * @return
     * @throws IOException
     */
    private byte[] readFile(String filePath) throws IOException
    {
        // Returns null for an empty path or a missing file; extractHeader then receives null.
        if (null == filePath || filePath.isEmpty())
        {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists())
        {
            return null;
        }
        FileInputStream fis = new FileInputStream(file);
        // The array is sized from the file length up front and filled in chunks of up to 1024
        // bytes, with count as the write offset.
        int length = (int)file.length(); // 获取文件大小
        byte[] data = new byte[length];
        byte[] bytes = new byte[1024];
        int n = 0, count = 0;
        try
        {
            while ((n = fis.read(bytes)) != -1)
            {
                System.arraycopy(bytes, 0, data, count, n);
                count += n;
            }
        }
        finally
        {
            try
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        
        return data;
    }
    
    /**
     * 截取头部
     *
     * @param data
     * @return
     */
    private byte[] extractHeader(byte[] data)
    {
        // Input shorter than 119 bytes makes arraycopy throw IndexOutOfBoundsException.
        byte[] header = new byte[119];
        System.arraycopy(data, 0, header, 0, 119);
        return header;
    }
    
    /**
     * 截取身体部分
     *
     * @param data
     * @return
     */
    private byte[] extractBody(byte[] data, int headerLength)
    {
        int length = data.length - headerLength;
        byte[] body = new byte[length];
        System.arraycopy(data, headerLength, body, 0, length);
        return body;
    }
    
    /**
     * 得到密码枚举字节
     *
     * @param header 密文的头部
     * @return 头部第27个字节，密码枚举
     */
    private byte parsePasswordFlag(byte[] header)
    {
        // Index 26 is 22 + 4: the byte right after the legacy header and the 4 skipped bytes.
        int passwordFlagIndex = 26;
        return header[passwordFlagIndex];
    }
    
    /**
     * 解析头部
     *
     * @param header 头部数据
     * @param oldHeader 之前的头部数据
     * @param ivData
     * @param encryptedAesKey
     * @param encryptedPwdKey
     */
    private void parseHeader(byte[] header, byte[] oldHeader, byte[] ivData, byte[] encryptedAesKey, byte[] encryptedPwdKey)
    {
        int offset = 0;
        // Bytes 0 to 21 are copied unchanged except byte 5, which is overwritten with 16 so the
        // legacy reader sees that length value.
        System.arraycopy(header, offset, oldHeader, 0, 22); // 前22位没变
        int headerDataLengthIndex = 5;
        int oldHeaderDataLength = 16;
        oldHeader[headerDataLengthIndex] = (byte)oldHeaderDataLength; // 改写oldHeader头部信息里表示数据长度的字节
        offset += 22;
        // Resulting offsets: IV at 27 to 38, AES key at 39 to 70, password key at 71 to 118.
        offset += 4; // 跳过4个字节
        offset += 1; // 1个字节表示密码枚举
        System.arraycopy(header, offset, ivData, 0, 12); // iv起始
        offset += 12;
        System.arraycopy(header, offset, encryptedAesKey, 0, 32); // aes key起始
        offset += 32;
        System.arraycopy(header, offset, encryptedPwdKey, 0, 48); // pwd key起始
    }
    
    /**
     * 解密aes key
     *
     * @param encryptedAesKey 从文件加密中读出来的aes key
     * @return 解密后的aes key
     * @throws LogoIOException
     */
    private byte[] decryptAesKey(byte[] encryptedAesKey) throws LogoIOException
    {
        //密钥
        SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey();
        //解密器
        Cipher decryptCipher = LogoCipherFactory.getDecryptCipher("AES/ECB/NoPadding", key, null);
        // ECB with no padding needs whole 16-byte blocks; the 32-byte key is two blocks.
        byte[] decryptedData = null;
        try
        {
            decryptedData = decryptCipher.doFinal(encryptedAesKey);
        }
        catch (IllegalBlockSizeException e)
        {
            throw new LogoIOException();
        }
        catch (BadPaddingException e)
        {
            throw new LogoIOException();
        }
        return decryptedData;
    }
    
    /**
     * 解密pwd key
     *
     * @param encryptedPwdKey 从加密文件中读取出来的pwd key
     * @param ivData 从加密文件中读取出来的iv值
     * @return 解密后的pwd key
     * @throws LogoIOException
     */
    private byte[] decryptPwdKey(byte[] encryptedPwdKey, byte[] ivData) throws LogoIOException
    {
        //密钥
        SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey();
        // The caller always passes the 12-byte array, so the IV spec is always built here.
        IvParameterSpec iv = null;
        if (null != ivData)
        {
            iv = LogoSecurityUtil.getIVParameterSpec(ivData);
        }
        //解密器
        Cipher decryptCipher = LogoCipherFactory.getDecryptCipher("AES/GCM/NoPadding", key, iv);
        // In GCM a failed tag check raises AEADBadTagException, a BadPaddingException subclass, so
        // a wrong key or altered data ends as LogoIOException.
        byte[] decryptedData = null;
        try
        {
            decryptedData = decryptCipher.doFinal(encryptedPwdKey);
        }
        catch (IllegalBlockSizeException e)
        {
            throw new LogoIOException();
        }
        catch (BadPaddingException e)
        {
            throw new LogoIOException();
        }
        return decryptedData;
    }
    
    /**
     * 计算对称密钥
     *
     * @param passwordFlag 从加密文件中读出来的密码枚举
     * @param decryptedAesKey 解密后的aeskey
     * @param decryptedPwdKey 解密后的pwdkey
     * @return 返回对称密钥
     */
    private byte[] caclulateSymKey(byte passwordFlag, byte[] decryptedAesKey, byte[] decryptedPwdKey)
    {
        // A nonzero flag means the key is the XOR of the password key and the AES key; otherwise
        // the first 32 bytes of the AES key are copied into a fresh array.
        byte[] symKey = new byte[32];
        if (isHadPassword(passwordFlag))
        {
            // 如果密码存在，pwd key与aes key异或
            symKey = Util.byteArrayXor(decryptedPwdKey, decryptedAesKey);
        }
        else
        {
            // 如果密码不存在,直接使用解密的aes key
            System.arraycopy(decryptedAesKey, 0, symKey, 0, 32);
        }
        return symKey;
    }
    
    /**
     * 密码是否存在
     *
     * @param passwordFlag 从加密文件中读出来的密码枚举
     * @return true 密码存在，false 密码不存在
     */
    private boolean isHadPassword(byte passwordFlag)
    {
        // Any nonzero flag byte counts as password present; masking with 0xFF does not change the
        // zero test.
        int flag = passwordFlag & 0xFF;
        return flag == 0 ? false : true;
    }
    
    /**
     * @param filePath
     * @param passwordFlag 从文件加密中读出来的头部密码枚举
     * @param decryptedPwdKey 解密后的pwd key
     */
    private boolean passwordCheck(String filePath, byte passwordFlag, byte[] decryptedPwdKey) throws LogoPasswordException
    {
        // A file without a password passes without a prompt and leaves the password field
        // unchanged.
        if (!isHadPassword(passwordFlag))
        {
            return true;
        }
        String titleKey = null;
        String infoKey = null;
        String additionalInfo = null;
        // The network-load flag is cleared here, so it affects only one check; it decides whether
        // the dialog names the device or the file path.
        if (Application.getInstance().isLoadNetWorkDiagram()) // 是否从网络设备加载，如果是则校验密码时的信息调整
        {
            Application.getInstance().setLoadNetWorkDiagram(false);
            titleKey = "dialog.info.diagram.password.confirm.title";
            infoKey = "dialog.info.diagram.password.confirm.content";
            additionalInfo = Application.getInstance().getLoadNetworkDeviceName();
        }
        else
        {
            titleKey = "dialog.info.diagram.password.confirm.title";
            infoKey = "dialog.info.diagram.password.confirm.content";
            additionalInfo = filePath;
        }
        // The entered password is checked against the decrypted password key; the returned input
        // is stored as the drawing's password.
        String inputPassword =
            SecurityUtil.verifyPassword(titleKey, infoKey, additionalInfo, decryptedPwdKey, true);
        setPassword(inputPassword); // 设置正确输入密码
        return true;
    }
    
    /**
     * 解身体部分
     *
     * @param encryptedBody 加密文件的身体部分
     * @param symKey 通过密码枚举计算好的symkey
     * @param ivData 头部的Iv信息
     * @return 解密后的内容
     * @throws LogoIOException
     */
    private byte[] decryptBody(byte[] encryptedBody, byte[] symKey, byte[] ivData) throws LogoIOException
    {
        //解密器
        Cipher decryptCipher = LogoCipherFactory.getDecryptCipher("AES/GCM/NoPadding", symKey, ivData);
        // The body is decrypted with the derived key and the header IV; a wrong password key makes
        // the tag check fail here.
        byte[] decryptedData = null;
        try
        {
            decryptedData = decryptCipher.doFinal(encryptedBody);
        }
        catch (IllegalBlockSizeException e)
        {
            throw new LogoIOException();
        }
        catch (BadPaddingException e)
        {
            throw new LogoIOException();
        }
        return decryptedData;
        
    }
    
    /**
     * 组合数据
     * @param oldHeader 原始头部信息
     * @param body 解密后的内容
     * @return 可被LOGO现有打开程序打开的内容
     */
    private byte[] combineData(byte[] oldHeader, byte[] body)
    {
        // Legacy header first, then the plaintext body, in one new array.
        int length = oldHeader.length + body.length;
        byte[] data = new byte[length];
        System.arraycopy(oldHeader, 0, data, 0, oldHeader.length);
        System.arraycopy(body, 0, data, oldHeader.length, body.length);
        return data;
    }
    
    private String getPassword()
    {
        return password;
    }
    
    private void setPassword(String password)
    {
        this.password = password;
    }

    /**
     * Prompts for the password if the file's flag byte says one is set.
     */
    @Override
    public void compilerFileToObjectWithPassword(AbstractLogoDrawingEditor editor, String file,
            ProgressListener progressListener) throws IOException
    {
        compilerFileToObject(editor, file, progressListener, true);
    }

    /**
     * Skips the prompt but still derives the key from the flag, so only the stored password field
     * is left unset.
     */
    @Override
    public void compilerFileToObjectWithoutPassword(AbstractLogoDrawingEditor editor, String file,
            ProgressListener progressListener) throws IOException
    {
        compilerFileToObject(editor, file, progressListener, false);
    }

    @Override
    public boolean isHasPassword(String filePath) throws IOException
    {
        // Reads the whole file only to test header byte 26; a missing file or a file shorter than
        // 119 bytes throws instead of returning false.
        byte[] data = readFile(filePath);

        byte[] header = extractHeader(data);

        byte passwordFlag = parsePasswordFlag(header);
        return passwordFlag == 0 ? false : true;

    }
}

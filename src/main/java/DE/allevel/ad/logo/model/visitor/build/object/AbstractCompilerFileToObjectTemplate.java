/*
 * Loads a drawing into an editor from an encrypted diagram file. The file is read whole and split
 * into a fixed 119-byte header and an encrypted body. Two keys in the header are decrypted with
 * the subclass key from getLogoDiagramKey and, when the header's password flag is set, XORed
 * together to form the body key. The decrypted body, prefixed with a rebuilt 22-byte header, is
 * deserialized into version and zoom values, a run of skipped objects and the drawing, which is
 * checked against the file extension and installed in the editor.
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
import com.siemens.logo.security.LogoSecurityConstants;
import com.siemens.logo.security.LogoSecurityUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.nio.file.Files;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Subclasses supply only the key that decrypts the two header keys; the header layout, key
 * derivation and deserialization are fixed here.
 */
public abstract class AbstractCompilerFileToObjectTemplate implements CompilerFileToObject {
    /**
     * Written only by passwordCheck, so a load without a password check reuses whatever an earlier
     * load on this instance stored.
     */
    private String password = "";

    /**
     * Decrypts first and deserializes second; isNeedPassword only decides whether the user is
     * asked for the password, not whether the password key is used.
     */
    private void compilerFileToObject(AbstractLogoDrawingEditor editor, String file,
                                      ProgressListener progressListener, boolean isNeedPassword) throws IOException {
        byte[] data = decrypt(file, isNeedPassword);

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);

        // Takes the text after the last dot, so "plant.lld" gives "lld"; with no dot lastIndexOf
        // returns -1 and the whole name is used, and the match below is case-sensitive.
        String fileExtension = file.substring(file.lastIndexOf(".") + 1);

        int major = 0;
        ObjectInput input = null;
        try {
            input = CompilerFileToObject.objectInput(byteArrayInputStream);
            // clean old drawing
            if (editor.drawing() != null) {
                // The old drawing is released before anything is read, so it is gone even if the
                // read fails later.
                editor.drawing().release();
            }

            // read Drawing Info
            major = input.readInt();
            // The second int is read only to move the stream past it.
            input.readInt();
            Global.latestFileCreaterVersion = major;
            int zoomf = input.readInt();
            // Number of serialized objects that precede the drawing in the stream.
            int counter = input.readInt();

            // create nodes
            if (progressListener != null) {
                progressListener.setMinimum(0);
                // The maximum is one past the object count, so the final setValue after the
                // drawing is read marks the bar as full.
                progressListener.setMaximum(counter + 1);
                progressListener.setValue(0);
            }
            int step = 1;
            // For example counter 250 gives step 2 and the bar moves on every second object; with
            // 100 or fewer objects it moves on each one, and with 0 the loop is skipped.
            if (counter > 100) {
                step = counter / 100;
            }
            for (int i = 0; i < counter; i++) {
                if (progressListener != null) {
                    if (i % step == 0) {
                        progressListener.setValue(i); // update the progress bar
                    }
                }
                // Each object is read and discarded; reading them advances the stream to the
                // drawing.
                input.readObject();
            }
            StandardDrawing drawing = (StandardDrawing) input.readObject();

            // An "lsc" file must not hold a ladder or UDF drawing, an "lld" file must hold a
            // ladder drawing, and any other extension is not checked.
            if ("lsc".equals(fileExtension) && (drawing instanceof LogoDrawingKOP || drawing instanceof LogoDrawingUDF)) {
                String errorMessage = Language.getString("msg.errNotFbdDiagram",
                        "% is not a FBD diagram, please check it", file);
                throw new LogoIOException("msg.errDiagramType", errorMessage);
            }
            if ("lld".equals(fileExtension) && !(drawing instanceof LogoDrawingKOP)) {
                String errorMessage = Language.getString("msg.errNotLadDiagram",
                        "% is not a lad diagram, please check it", file);
                throw new LogoIOException("msg.errDiagramType", errorMessage);
            }
            if (progressListener != null) {
                progressListener.setValue(counter + 1); // update the progress bar
            }

            // update editor
            editor.view().getZoomManager().setZoom(zoomf);
            editor.setDrawing(drawing);
            ((AbstractLogoDrawing) drawing).getDrawingProperties().setPassword(getPassword());
        } catch (ClassNotFoundException e) {
            String s;
            // A missing class whose message is "SuitableHardware" becomes a localized hardware
            // message; any other is also shown in the status bar and printed, and both are
            // rethrown as IOException.
            if (e.getMessage().equals("SuitableHardware")) {
                s = Language.getString("log.msg.noSuitableHardware", "No suitable Hardware found");
            } else {
                s = "Class not found: " + e;
                editor.showStatus(s);
                System.out.println(s);
            }
            throw new IOException(s);
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Header layout as sliced below: bytes 0-21 old header, 22-25 skipped, 26 password flag, 27-38
     * IV, 39-70 encrypted AES key, 71-118 encrypted password key, giving 22+4+1+12+32+48 = 119
     * bytes.
     */
    private byte[] decrypt(String filePath, boolean isNeedPassword) throws IOException {
        // step1 - readfile
        byte[] data = readFile(filePath);

        // step2 - extract Header
        byte[] header = extractHeader(data);

        // step3 - extract body
        byte[] body = extractBody(data, header.length);

        // step4 - check password flag
        byte passwordFlag = parsePasswordFlag(header);

        // step5 - parse header
        byte[] oldHeader = new byte[22]; //只用于拼接文件时使用
        byte[] ivData = new byte[12];
        byte[] encryptedAesKey = new byte[32];
        byte[] encryptedPwdKey = new byte[48];
        parseHeader(header, oldHeader, ivData, encryptedAesKey, encryptedPwdKey);

        // step6 - decrypt AES key
        byte[] decryptedAesKey = decryptAesKey(encryptedAesKey);

        // step7 - decrypt Pwd key
        byte[] decryptedPwdKey = decryptPwdKey(encryptedPwdKey, ivData);

        // step8 - password Check
        if (isNeedPassword) {
            // Without this check the password key is still decrypted and still enters the
            // symmetric key when the flag is set.
            passwordCheck(filePath, passwordFlag, decryptedPwdKey);
        }

        // step9 - caclulate booth key
        byte[] symKey = caclulateSymKey(passwordFlag, decryptedAesKey, decryptedPwdKey);

        // step10 - decrypt body Data
        byte[] decryptedBody = decryptBody(body, symKey, ivData);

        // step11 - combine Data 结合加密前的头部与解密之后的body
        return combineData(oldHeader, decryptedBody);
    }

    private byte[] readFile(String filePath) throws IOException {
        // Returns null for a null or empty path or a file that does not exist.
        if (null == filePath || filePath.isEmpty()) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        InputStream stream = Files.newInputStream( file.toPath() );
        // The buffer is sized from the file length once, and each read of up to 1024 bytes is
        // copied in at the running offset.
        int length = (int) file.length();
        byte[] data = new byte[length];
        byte[] bs = new byte[1024]; //每次读取的字节数
        int result = 0;
        int count = 0;
        try {
            while((result = stream.read(bs)) != -1) {
                System.arraycopy(bs, 0, data, count, result);
                count += result;
            }
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // A failure while closing is printed, not thrown, so the data already read is
                // still returned.
                e.printStackTrace();
            }
        }
        return data;
    }

    private byte[] extractHeader(byte[] data) {
        // 119 is the sum of the header fields that parseHeader slices out.
        byte[] header = new byte[119];
        System.arraycopy(data, 0, header, 0, 119);
        return header;
    }

    private byte[] extractBody(byte[] data, int headerLength) {
        // Everything after the header is body, so a 1119-byte file gives a 1000-byte body.
        int length = data.length - headerLength;
        byte[] body = new byte[length];
        System.arraycopy(data, headerLength, body, 0, length);
        return body;
    }

    private byte parsePasswordFlag(byte[] header) {
        // Index 26 follows the 22-byte old header and the 4 skipped bytes.
        int passwordFlagIndex = 26;
        return header[passwordFlagIndex];
    }

    private void parseHeader(byte[] header, byte[] oldHeader, byte[] ivData, byte[] encryptedAesKey, byte[] encryptedPwdKey) {
        int offset = 0;
        System.arraycopy(header, offset, oldHeader, 0, 22);
        int headerDataLengthIndex = 5;
        int oldHeaderDataLength = 16;
        // Only the copy is changed; the header array itself keeps its original byte 5.
        oldHeader[headerDataLengthIndex] = (byte)oldHeaderDataLength; // restore the header data length of the old format
        // 22 + 4 + 1 = 27, the index where the IV starts.
        offset = offset + 22 + 4 + 1; //去掉password标志位的一个字节
        System.arraycopy(header, offset, ivData, 0, 12);
        offset += 12;
        System.arraycopy(header, offset, encryptedAesKey, 0, 32);
        offset += 32;
        System.arraycopy(header, offset, encryptedPwdKey, 0, 48);
    }

    /**
     * Uses the ECB algorithm with no IV; both cipher failures become a LogoIOException that
     * carries neither message nor cause.
     */
    private byte[] decryptAesKey(byte[] encryptedAesKey) throws LogoIOException{
        SecretKey key = getLogoDiagramKey();
        Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESECBAlgorithm(), key, null);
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

    private byte[] decryptPwdKey(byte[] encryptedPwdKey, byte[] ivData) throws LogoIOException{
        SecretKey key = getLogoDiagramKey();
        IvParameterSpec iv = null;
        // decrypt always passes a 12-byte array, so an IV spec is built on every call from this
        // class.
        if(ivData != null) {
            iv = LogoSecurityUtil.getLIVParameterSpec(ivData);
        }
        Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESGCMAlgorithm(), key, iv);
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
     * With the flag set the two decrypted keys are XORed through Util.byteArrayXor, replacing the
     * preallocated array; otherwise the first 32 bytes of the AES key are copied.
     */
    private byte[] caclulateSymKey(byte passwordFlag, byte[] decryptedAesKey, byte[] decryptedPwdKey) {
        byte[] symKey = new byte[32];
        if (isHadPassword(passwordFlag)) {
            symKey = Util.byteArrayXor(decryptedPwdKey, decryptedAesKey);
        } else {
            System.arraycopy(decryptedAesKey, 0, symKey, 0, 32);
        }
        return symKey;
    }

    private boolean isHadPassword(byte passwordFlag) {
        // Masking with 0xFF does not change the zero test, so this agrees with the plain
        // comparison in isHasPassword.
        if ((passwordFlag & 0xFF) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true on every path; the prompt text keys are the same in both branches, and only the
     * extra information shown differs: the network device name or the file path.
     */
    private boolean passwordCheck(String filePath, byte passwordFlag, byte[] decryptedPwdKey) throws LogoPasswordException {
        if (!isHadPassword(passwordFlag)) {
            return true;
        }
        String titleKey = null;
        String infoKey = null;
        String additionalInfo = null;

        if (Application.getInstance().isLoadNetWorkDiagram()) { //是否是online加载程序
            Application.getInstance().setLoadNetWorkDiagram(false); //恢复状态，避免影响加载其他离线程序
            titleKey = "dialog.info.diagram.password.confirm.title";
            infoKey = "dialog.info.diagram.password.confirm.content";
            additionalInfo = Application.getInstance().getLoadNetworkDeviceName();
        } else {
            titleKey = "dialog.info.diagram.password.confirm.title";
            infoKey = "dialog.info.diagram.password.confirm.content";
            additionalInfo = filePath;
        }
        // The password returned by verifyPassword is stored so that compilerFileToObject can copy
        // it into the drawing.
        String inputPassword = SecurityUtil.verifyPassword(titleKey, infoKey, additionalInfo, decryptedPwdKey, true);
        setPassword(inputPassword);
        return true;
    }

    private byte[] decryptBody(byte[] encryptedBody, byte[] symKey, byte[] ivData) throws LogoIOException{
        // The derived key and the header IV are passed as raw bytes; a wrong key or tampered body
        // surfaces as a bare LogoIOException.
        Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESGCMAlgorithm(), symKey, ivData);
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

    private byte[] combineData(byte[] oldHeader, byte[] body) {
        // The result is the 22-byte old header followed by the decrypted body, e.g. 22 + 900 = 922
        // bytes.
        int length = oldHeader.length + body.length;
        byte[] data = new byte[length];
        System.arraycopy(oldHeader, 0, data, 0, oldHeader.length);
        System.arraycopy(body, 0, data, oldHeader.length, body.length);
        return data;
    }

    private String getPassword() {
        return password;
    }

    private void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void compilerFileToObjectWithPassword(AbstractLogoDrawingEditor editor, String file,
                                                 ProgressListener progressListener) throws IOException {
        // Asks for the password when the header flag is set.
        compilerFileToObject(editor, file, progressListener, true);
    }

    @Override
    public void compilerFileToObjectWithoutPassword(AbstractLogoDrawingEditor editor, String file,
                                                    ProgressListener progressListener) throws IOException {
        // Skips the prompt, but the password key from the header still takes part in decryption.
        compilerFileToObject(editor, file, progressListener, false);
    }

    @Override
    public boolean isHasPassword(String filePath) throws IOException {
        // step1 - readfile
        byte[] data = readFile(filePath);

        // step2 - extract Header
        byte[] header = extractHeader(data);

        // step3 - check password flag
        byte passwordFlag = parsePasswordFlag(header);
        if (passwordFlag == 0) {
            return false;
        }
        return true;
    }

    /**
     * Key used by decryptAesKey and decryptPwdKey to unwrap the two keys stored in the header.
     */
    protected abstract SecretKey getLogoDiagramKey();
}

/*
 * Saves the editor's drawing as an encrypted file in the layout the reader template parses.
 * encrypt makes a random 32-byte AES key and IV, hashes a non-empty drawing password with SHA-256,
 * and XORs hash and key into the body key. The drawing is serialized while its password property
 * holds the hash, and is then switched back to plaintext. The first 22 serialized bytes stay in
 * clear in a 119-byte header, together with the hardware ID, the password flag, the IV and the two
 * keys encrypted under the subclass's diagram key. The rest of the stream is encrypted with
 * AES-GCM.
 */
package DE.allevel.ad.logo.model.visitor.build.object;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityConstants;
import com.siemens.logo.security.LogoSecurityUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public abstract class AbstractCompilerObjectToFileTemplate implements CompilerObjectToFile {

    /**
     * encrypt builds the complete file in memory before the output file is opened. An exception
     * thrown there therefore leaves any existing file unopened and unchanged.
     */
    @Override
    public void compilerObjectToFile(File file, AbstractLogoDrawingEditor editor, ProgressListener progressListener) throws IOException {
        OutputStream fileOutputStream = null;
        try {
            byte[] data = encrypt(editor, progressListener);
            fileOutputStream = Files.newOutputStream(file.toPath());
            fileOutputStream.write(data);
            fileOutputStream.flush();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: updateHashedPassword must run before convertDiagramToBytes so that the
     * serialized drawing carries the hash, and updatePlaintextPassword after it so the live
     * drawing gets the plaintext back.
     */
    private byte[] encrypt(AbstractLogoDrawingEditor editor, ProgressListener progressListener) throws IOException{
        byte[] aesKey = LogoKeyManager.getInstance().generateLRandomAES256KeyValue();
        byte[] ivData = LogoSecurityUtil.generateLRandomIVValue();
        // A null editor yields a null password, which gives flag 0 and a body key equal to the
        // random AES key.
        String password = getPassword(editor);
        byte passwordFlag = getPasswordFalg(password);
        // With no password this returns a new 32-byte array, which still gets encrypted into the
        // header's 48-byte slot.
        byte[] pwdKey = hash256Password(password);
        // new String(bytes) decodes the hash with the platform default charset before it is stored
        // as the password property.
        updateHashedPassword(passwordFlag, pwdKey, editor);     // 将hash后的密码存储到图对象中
        byte[] symKey = caclulateSymKey(passwordFlag, aesKey, pwdKey);
        byte[] encryptedAesKey = encryptAesKey(aesKey);
        // Serializes the drawing into a byte array; the reader's compilerFileToObject reads back
        // the same field order.
        byte[] data = convertDiagramToBytes(editor, progressListener);
        updatePlaintextPassword(passwordFlag, password, editor);// 把存储的密码修改为明文形式
        byte[] oldHeader = extractOldHeader(data);
        byte[] body = extractBodyData(data);
        byte[] encryptedBodyData = encryptBody(body, symKey, ivData);
        // The password hash is encrypted with the diagram key but reuses the body's IV, which is
        // the single IV the reader takes from the header.
        byte[] encryptedPwdKey = encryptPwdKey(pwdKey, ivData);

        byte[] hardwareID = getHardwareID(editor);
        byte[] header = combineNewHeader(oldHeader, hardwareID, passwordFlag, ivData, encryptedAesKey, encryptedPwdKey);

        return combineData(header, encryptedBodyData);
    }

    private String getPassword(AbstractLogoDrawingEditor editor) {
        if (null == editor) {
            return null;
        }
        return editor.drawing().getDrawingProperties().getPassword();
    }

    private byte getPasswordFalg(String password) {
        if (password != null && !password.isEmpty()) {
            return 1;
        }
        return 0;
    }

    private byte[] hash256Password(String password) {
        if (password != null && !password.isEmpty()) {
            return LogoSecurityUtil.calculateLSHA256Hash(password);
        }
        return new byte[32];
    }

    private byte[] caclulateSymKey(byte passwordFlag, byte[] aesKey, byte[] pwdKey) {
        byte[] symKey = new byte[32];
        if (isHadPassword(passwordFlag) && pwdKey != null) {
            symKey = Util.byteArrayXor(pwdKey, aesKey);
        } else {
            System.arraycopy(aesKey, 0, symKey, 0, 32);
        }
        return symKey;
    }

    private void updateHashedPassword(byte passwordFlag, byte[] hashedPassword, AbstractLogoDrawingEditor editor) {
        if (isHadPassword(passwordFlag)) {
            String hashedPasswordStr = new String(hashedPassword);
            editor.drawing().getDrawingProperties().setPassword(hashedPasswordStr);
        }
    }

    private void updatePlaintextPassword(byte passwordFlag, String password, AbstractLogoDrawingEditor editor) {
        if (isHadPassword(passwordFlag)) {
            editor.drawing().getDrawingProperties().setPassword(password);
        }
    }

    /**
     * Figures are enumerated twice: first only to count them, because the count is written before
     * the figures themselves.
     */
    private byte[] convertDiagramToBytes(AbstractLogoDrawingEditor editor, ProgressListener progressListener) throws IOException {
        ObjectOutput output = null;
        byte[] bs = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        output = new ObjectOutputStream(byteArrayOutputStream );

        FigureEnumeration enumeration = editor.drawing().figures();
        int counter = 0;
        while (enumeration.hasMoreElements()) {
            enumeration.nextFigure();
            counter ++;
        }//end while

        if (progressListener != null) {
            progressListener.setNote(Language.getString("msg.saveMessage", "Saving program..."));
            progressListener.setMinimum(0);
            // Maximum is counter + 1, and the second loop sets values 1 through counter, one per
            // figure.
            progressListener.setMaximum(counter + 1);
            progressListener.setVisible(true);
        }
        // write Drawing Info
        Version version = Version.getCurrentVersion();
        // The four ints are written in the order the reader expects: major, minor, zoom, figure
        // count.
        output.writeInt(version.getMajorVersion());
        output.writeInt(version.getMinorVersion());
        output.writeInt(editor.view().getZoomManager().getZoom());
        output.writeInt(counter);

        counter = 1;
        enumeration = editor.drawing().figures();
        while (enumeration.hasMoreElements()) {
            if (progressListener != null) {
                progressListener.setValue(counter);
            }
            Figure f = enumeration.nextFigure();
            // Each figure is written on its own, then the drawing. Later references to these
            // figures inside the drawing are written as stream back-references.
            output.writeObject(f);
            counter ++;
        }//end while
        output.writeObject(editor.drawing());
        bs = byteArrayOutputStream.toByteArray();
        output.close();
        return bs;
    }

    private boolean isHadPassword(byte passwordFlag) {
        if ((passwordFlag & 0xFF) == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The first 22 bytes of the serialized stream stay unencrypted in the header; decrypt puts
     * them back in front when reading.
     */
    private byte[] extractOldHeader(byte[] data) {
        byte[] oldHeader = new byte[22];
        System.arraycopy(data, 0, oldHeader, 0, 22);
        return oldHeader;
    }

    private byte[] extractBodyData(byte[] data) {
        int oldBodyLength = data.length - 22;
        byte[] body = new byte[oldBodyLength];
        System.arraycopy(data, 22, body, 0, oldBodyLength);
        return body;
    }

    /**
     * AES-GCM with the derived body key and the random IV. On a cipher exception the trace is
     * printed and null is returned.
     */
    private byte[] encryptBody(byte[] data, byte[] symKey, byte[] ivData) {
        Cipher cipher = LogoCipherFactory.getLEncryptCiher(LogoSecurityConstants.getAESGCMAlgorithm(), symKey, ivData);
        byte[] encryptedData = null;
        try {
            encryptedData = cipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * Wraps the random AES key with the subclass's diagram key in ECB mode, with no IV.
     */
    private byte[] encryptAesKey(byte[] aesKey) {
        SecretKey key = getLogoDiagramKey();
        Cipher cipher = LogoCipherFactory.getLEncryptCiher(LogoSecurityConstants.getAESECBAlgorithm(), key, null);
        byte[] encryptedData = null;
        try {
            encryptedData = cipher.doFinal(aesKey);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    private byte[] encryptPwdKey(byte[] pwdKey, byte[] ivData) {
        SecretKey key = getLogoDiagramKey();
        IvParameterSpec iv = null;
        if(ivData != null) {
            iv = LogoSecurityUtil.getLIVParameterSpec(ivData);
        }
        Cipher cipher = LogoCipherFactory.getLEncryptCiher(LogoSecurityConstants.getAESGCMAlgorithm(), key, iv);
        byte[] encryptedData = null;
        try {
            encryptedData = cipher.doFinal(pwdKey);
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * The ID is 0 unless the drawing is a LogoDrawing, in which case the wiring diagram's hardware
     * ID is used. The header copies 4 bytes of it.
     */
    private byte[] getHardwareID(AbstractLogoDrawingEditor editor) {
        AbstractLogoDrawing logoDrawing = editor.drawing();
        int id = 0;
        if(logoDrawing instanceof LogoDrawing)
        {
            Hardware hardware = ((LogoDrawing)logoDrawing).getWiringDiagram().getHardware();
            id = hardware.getID();
        }
        return Util.int2Bytes(id);
    }

    /**
     * Builds the 119-byte header: bytes 0–21 prefix, 22–25 hardware ID, 26 flag, 27–38 IV, 39–70
     * encrypted AES key, 71–118 encrypted password key. Returns null if any part is null.
     */
    private byte[] combineNewHeader(byte[] oldHeader, byte[] hardwareID, byte passwordFlag,
                                    byte[] ivData, byte[] encryptedAesKey, byte[] encryptedPwdKey) {
        if(oldHeader == null || hardwareID == null || ivData == null || encryptedAesKey == null || encryptedPwdKey == null) {
            return null;
        }

        int headerDataLengthIndex = 5;
        // Writes into the caller's oldHeader array itself; decrypt later overwrites this index
        // with 16.
        oldHeader[headerDataLengthIndex] = 113; //修改整个头部的字符数
        byte[] header = new byte[119];
        int index = 0;
        System.arraycopy(oldHeader, 0, header, index, 22);
        index += 22;
        System.arraycopy(hardwareID, 0, header, index, 4);
        index += 4;
        header[index] = passwordFlag;
        index += 1;
        System.arraycopy(ivData, 0, header, index, 12);
        index += 12;
        System.arraycopy(encryptedAesKey, 0, header, index, 32);
        index += 32;
        System.arraycopy(encryptedPwdKey, 0, header, index, 48);

        return header;
    }

    /**
     * Returns null when either part is null; otherwise the result is the 119-byte header followed
     * by the ciphertext.
     */
    private byte[] combineData(byte[] header, byte[] encryptedBody) {
        if(null == header || null == encryptedBody) {
            return null;
        }

        byte[] data = new byte[header.length + encryptedBody.length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(encryptedBody, 0, data, header.length, encryptedBody.length);

        return data;
    }

    /**
     * Must return the same key as the reader's getLogoDiagramKey, or files saved here cannot be
     * opened.
     */
    protected abstract SecretKey getLogoDiagramKey();

}

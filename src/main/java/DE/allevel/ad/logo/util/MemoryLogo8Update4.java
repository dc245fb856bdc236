/*
 * Converts this memory image to and from the encrypted form exchanged with a device, either over
 * HTTP or through an image file. download takes the byte image and encrypts the program block with
 * AES-GCM, under a key derived from the security header and the password. It then encrypts the
 * optional layout block under its own key, wraps that layout key with the diagram key and, for
 * HTTP, frames the image with a leading byte and a SHA-256 hash. upload reverses only the program
 * part: it stores the header first, because decryptProgramData rebuilds the key from the header
 * already held in memory, then writes the plain program data and the layout bytes unchanged.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.HttpDataTransfer84;
import DE.allevel.ad.logo.comm.ImageFileDataTransferV8Update4;
import DE.allevel.ad.logo.comm.TransmissionFailedException;

import com.siemens.logo.security.LogoCipherFactory;
import com.siemens.logo.security.LogoKeyManager;
import com.siemens.logo.security.LogoSecurityConstants;
import com.siemens.logo.security.LogoSecurityUtil;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;

/**
 * This class inherits from Memory. Contains specific functionality for Logo8Update4 
 */
public class MemoryLogo8Update4 extends MemoryLogo8Update3{
    protected MemoryLogo8Update4(){
        
    }
    
    /**
     * Rejects sizes below 1 and keeps the image as a single row of memorySize ints.
     */
    protected MemoryLogo8Update4(int memorySize) throws IllegalArgumentException
    {

        if (memorySize < 1)
            throw new IllegalArgumentException();
        fMemory = new int[1][memorySize];
    }
    
    /**
     * The password stored here feeds every key derivation in download and upload, so it must match
     * the one the image was protected with.
     */
    public MemoryLogo8Update4(String name, int transferAdress, int memorySize, String password) {
        this(memorySize);
        fName = name;
        fTansferStartAdress = transferAdress;
        this.password = password;
    }
    
    /**
     * Downloads this Memory
     * @param dt the used data transfer device
     * @throws TransmissionFailedException 
     */
    @Override
    public void download(DataTransfer dt) throws TransmissionFailedException
    {

        // Both encryption steps work in place on this byte copy, program first and then layout; a
        // false result from either aborts before anything is sent.
        byte[] array = asByteArray();
        boolean encryptedResult = encryptProgramData(array);
        if (encryptedResult == false) {
            throw new UnsupportedOperationException();
        }
        boolean encryptLayoutResult = encryptLayoutData(array);
        if (encryptLayoutResult == false) {
            throw new UnsupportedOperationException();
        }
        byte[] buffer = new byte[array.length];
        System.arraycopy(array, 0, buffer, 0, array.length);
        try
        {
            if (dt instanceof HttpDataTransfer84) {
                // Over HTTP the device first receives the framed image and is then told to load
                // it; a non-CORRECT answer to the transfer maps to error 300.
                byte[] downloadBytes = generateDownloadBinBytes(buffer);
                Global.DownloadErrorCode downloadResult = ((HttpDataTransfer84) dt).download(downloadBytes);
                if (Global.DownloadErrorCode.CORRECT != downloadResult) {
                    throw new TransmissionFailedException(300);
                }
                Global.DownloadErrorCode loadResult = ((HttpDataTransfer84)dt).loadDownloadedDiagram();
                // A failed copy to SD card is only reported as a message, and only outside batch
                // downloads; it does not abort the download, while LOAD_FAILED and
                // LOAD_RESP_FAILED become error 301.
                if (loadResult == Global.DownloadErrorCode.COPY2SD_FAILED) {
                    if (!dt.isBatchDownload()) {
                        new LogoError(null, Language.getString("error.com.transferFailedCopyToSDCard", "Failed to copy program to SD card. \nPlease check:\n-SD card is inserted\n-SD card is not write-protected\n-SD card is not full", 1)).showErrorMessage();
                    }
                } else {
                    if ((loadResult == Global.DownloadErrorCode.LOAD_FAILED) || (loadResult == Global.DownloadErrorCode.LOAD_RESP_FAILED)) {
                        throw new TransmissionFailedException(301);
                    }
                }
            } else {
                if (dt instanceof ImageFileDataTransferV8Update4) {
                    ((ImageFileDataTransferV8Update4) dt).downloadProgram(0, buffer);
                    dt.getProgressListener().setValue(100);
                } else {
                    throw new UnsupportedOperationException();
                }
            }
            return;
        }
        catch (Exception e)
        {
            // Every exception leaves as a TransmissionFailedException, including the
            // UnsupportedOperationException for an unknown transfer type. Its own error code is
            // kept when it already is one; otherwise ERROR_READ_TIMEOUT is used.
            int cause = DataTransfer.ERROR_READ_TIMEOUT;
            if (e instanceof TransmissionFailedException) {
                cause = ((TransmissionFailedException)e).getError();
            }
            e.printStackTrace();
            throw new TransmissionFailedException(cause);
        }
    }
    
    /**
     * Takes the first 576 bytes as the security header and derives the key and IV from it and the
     * password. It then encrypts the 122292 bytes starting at 624 and writes the cipher output
     * back at 624. Key or cipher errors return false instead of throwing.
     */
    private boolean encryptProgramData(byte[] binFileDatas) {
        boolean result = true;
        int programDataOffset = 624;
        byte[] securityHeaderPart1Bytes = new byte[576];
        System.arraycopy(binFileDatas, 0, securityHeaderPart1Bytes, 0, 576);
        byte[] programDatas = new byte[122292];
        System.arraycopy(binFileDatas, programDataOffset, programDatas, 0, 122292);
        byte[] sym_key = null;
        try {
            sym_key = Logo8Update4SecurityUtil.getSymKeyValue(securityHeaderPart1Bytes, this.password);
        } catch (ProgramException ex) {
            ex.printStackTrace();
            result = false;
        }
        byte[] ivValue = Logo8Update4SecurityUtil.getIVValue(securityHeaderPart1Bytes);
        Cipher encryptCipher = LogoCipherFactory.getLEncryptCiher(LogoSecurityConstants.getAESGCMAlgorithm(), sym_key, ivValue);
        try {
            byte[] encryptDatas = encryptCipher.doFinal(programDatas);
            // The output can be longer than the input; getHashValues and upload both count it as
            // 122292 + 16 = 122308 bytes from offset 624.
            System.arraycopy(encryptDatas, 0, binFileDatas, programDataOffset, encryptDatas.length);
        } catch (IllegalBlockSizeException | BadPaddingException ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * The layout block has a 48-byte header at 172031: a 4-byte length, a 12-byte IV at 172035 and
     * a 32-byte AES key at 172047. Data therefore starts at 172031 + 4 + 12 + 32 = 172079.
     */
    private boolean encryptLayoutData(byte[] binFileDatas) {
        boolean result = true;
        int layoutDataOffset = 172079;
        byte[] securityHeaderPart1Bytes = new byte[576];
        System.arraycopy(binFileDatas, 0, securityHeaderPart1Bytes, 0, 576);
        byte[] layoutLengthBytes = new byte[4];
        System.arraycopy(binFileDatas, 172031, layoutLengthBytes, 0, 4);
        int layoutLength = Util.byte4ArrayToInt(layoutLengthBytes, 0);
        // With no layout nothing is encrypted, and the key at 172047 stays as it is.
        if (layoutLength == 0) {
            return true;
        }
        // Only layoutLength - 16 bytes are read as plain data; a stored length of 1016 encrypts
        // 1000 bytes from 172079.
        byte[] layoutDatas = new byte[layoutLength - 16];
        System.arraycopy(binFileDatas, layoutDataOffset, layoutDatas, 0, layoutDatas.length);
        byte[] ivValue = new byte[12];
        System.arraycopy(binFileDatas, 172035, ivValue, 0, ivValue.length);
        byte[] aesKey = new byte[32];
        System.arraycopy(binFileDatas, 172047, aesKey, 0, aesKey.length);
        
        byte[] layout_sym_key = null;
        try {
            layout_sym_key = Logo8Update4SecurityUtil.getLayoutSymKeyValue(aesKey, this.password);
        } catch (ProgramException ex) {
            ex.printStackTrace();
            result = false;
        }
        Cipher encryptCipher = LogoCipherFactory.getLEncryptCiher(LogoSecurityConstants.getAESGCMAlgorithm(), layout_sym_key, ivValue);
        try {
            byte[] encryptLayoutDatas = encryptCipher.doFinal(layoutDatas);
            System.arraycopy(encryptLayoutDatas, 0, binFileDatas, layoutDataOffset, encryptLayoutDatas.length);
        } catch (IllegalBlockSizeException | BadPaddingException ex) {
            ex.printStackTrace();
            result = false;
        }
        // The plain layout key at 172047 is overwritten by its AES-ECB encryption under the
        // diagram key, so it must already have been used for the layout cipher above.
        byte[] encryptedLayoutAESKeyValue = getEncryptedLayoutAESKey(aesKey);
        System.arraycopy(encryptedLayoutAESKeyValue, 0, binFileDatas, 172047, encryptedLayoutAESKeyValue.length);
        return result;
    }

    /**
     * Encrypts the 32-byte key with the LDK83 diagram key from LogoKeyManager; on a cipher error
     * the exception is printed and the result stays null.
     */
    private byte[] getEncryptedLayoutAESKey(byte[] layoutAESKey) {
        SecretKey key = LogoKeyManager.getInstance().getLogoDiagramKey(LogoSecurityConstants.LDKType.LDK83.getType());
        Cipher encryptCipher = LogoCipherFactory.getLEncryptCiher(LogoSecurityConstants.getAESECBAlgorithm(), key, null);
        byte[] encryptedLayoutAESKeyValue = null;
        try {
            encryptedLayoutAESKeyValue = encryptCipher.doFinal(layoutAESKey);
        } catch (IllegalBlockSizeException | BadPaddingException ex) {
            ex.printStackTrace();
        }
        return encryptedLayoutAESKeyValue;
    }

    /**
     * Builds the HTTP image: the byte -124, then the first 172031 + 48 + L bytes of the encrypted
     * image, then a 32-byte SHA-256 hash. For L = 1000 the array holds 172032 + 48 + 1000 + 32 =
     * 173112 bytes. The copy fills indices 1 to 173079, and the hash lands at 173080.
     */
    private byte[] generateDownloadBinBytes(byte[] lscDiagramBytes) {
        int layoutLength = getLayoutLength(lscDiagramBytes);
        int layoutHeaderLength = 48;
        int binFileBytesLength = 172032 + layoutHeaderLength + layoutLength + 32;
        byte[] diagramBytes = new byte[binFileBytesLength];
        diagramBytes[0] = (byte) -124;
        System.arraycopy(lscDiagramBytes, 0, diagramBytes, 1, 172031 + layoutHeaderLength + layoutLength);
        byte[] hashValues = getHashValues(lscDiagramBytes, layoutLength);
        System.arraycopy(hashValues, 0, diagramBytes, binFileBytesLength - 32, hashValues.length);
        return diagramBytes;
    }
    
    /**
     * The hash covers the same leading byte, the header with the encrypted program (624 + 122292 +
     * 16 = 122932 bytes), and the layout header plus layout. The bytes between 122932 and 172031
     * are skipped.
     */
    private byte[] getHashValues(byte[] lscDiagramBytes, int layoutLength) {
        int hearder2ProgramDataLength = 624 + 122292 + 16;
        int layoutHeaderLength = 48;
        byte[] needCalHashDatas = new byte[1 + hearder2ProgramDataLength + layoutHeaderLength + layoutLength];
        needCalHashDatas[0] = (byte) -124;
        System.arraycopy(lscDiagramBytes, 0, needCalHashDatas, 1, hearder2ProgramDataLength);
        System.arraycopy(lscDiagramBytes, 172031, needCalHashDatas, 1 + hearder2ProgramDataLength, layoutHeaderLength + layoutLength);
        return LogoSecurityUtil.calculateSHA256Hash(needCalHashDatas);
    }
    
    /**
     * Reads the 4-byte layout length at 172031 with Util.byte4ArrayToInt; layout encryption leaves
     * this field untouched, so it matches the value encryptLayoutData used.
     */
    private int getLayoutLength(byte[] lscDiagramBytes) {
        byte[] layoutLengthBytes = new byte[4];
        System.arraycopy(lscDiagramBytes, 172031, layoutLengthBytes, 0, 4);
        return Util.byte4ArrayToInt(layoutLengthBytes, 0);
    }

    /**
     *  Uploads this Memory
     * @param dt the used data transfer device
     * @throws TransmissionFailedException 
     */
    @Override
    public void upload(DataTransfer dt) throws TransmissionFailedException {
        // These offsets fit the image-file layout. The HTTP buffer carries one extra leading byte,
        // so there the program data starts at 625 and the layout at 172032, and the layout length
        // is whatever follows 172032 rather than the fixed 512000.
        byte[] buffer = null;
        byte[] encryptedProgramDatas = new byte[122308];
        int programDataOffset = 624;
        int totalSize = asArray().length;
        int layoutOffset = 172031;
        int layoutLength = 512000;
        if (dt instanceof ImageFileDataTransferV8Update4) {
            buffer = ((ImageFileDataTransferV8Update4)dt).uploadProgram(totalSize);
            // The header must be stored before decryption, because decryptProgramData reads the
            // key material back from this memory.
            put(buffer, 0, programDataOffset);
            System.arraycopy(buffer, programDataOffset, encryptedProgramDatas, 0, encryptedProgramDatas.length);
        } else {
            if (dt instanceof HttpDataTransfer84) {
                try {
                    buffer = ((HttpDataTransfer84)dt).uploadDiagram();
                    put(buffer, 1, programDataOffset);
                    System.arraycopy(buffer, programDataOffset+1, encryptedProgramDatas, 0, encryptedProgramDatas.length);
                    layoutOffset = 172032;
                    layoutLength = buffer.length - 172032;
                }
                catch (Exception e) {
                    int cause = DataTransfer.ERROR_READ_TIMEOUT;
                    if (e instanceof TransmissionFailedException) {
                        cause = ((TransmissionFailedException)e).getError();
                    }
                    e.printStackTrace();
                    throw new TransmissionFailedException(cause);
                }
            } else {
                throw new UnsupportedOperationException();
            }
        }
        // A wrong password or damaged data makes decryption fail; any such exception is turned
        // into ERROR_READ_TIMEOUT.
        try {
            byte[] decryptBinDataBytes = decryptProgramData(encryptedProgramDatas);
            put(decryptBinDataBytes, 0, decryptBinDataBytes.length);
        } catch (Exception exp) {
            exp.printStackTrace();
            throw new TransmissionFailedException(DataTransfer.ERROR_READ_TIMEOUT);
        }
        // The layout is copied back still encrypted, together with its wrapped key, starting at
        // 172031.
        setPosition(172031);
        put(buffer, layoutOffset, layoutLength);
    }

    /**
     * Derives the key and IV the same way encryptProgramData does, from the first 576 bytes of the
     * current memory and the stored password. It then decrypts the 122308 bytes, and a cipher
     * failure becomes a ProgramException with a localized message.
     */
    private byte[] decryptProgramData(byte[] encryptedProgramDatas) throws ProgramException {
        byte[] securityHeaderPart1Bytes = new byte[576];
        System.arraycopy(asByteArray(), 0, securityHeaderPart1Bytes, 0, 576);
        byte[] sym_key = Logo8Update4SecurityUtil.getSymKeyValue(securityHeaderPart1Bytes, this.password);
        byte[] ivValue = Logo8Update4SecurityUtil.getIVValue(securityHeaderPart1Bytes);
        byte[] decryptBinDataBytes = null;
        Cipher decryptCipher = LogoCipherFactory.getLDecryptCipher(LogoSecurityConstants.getAESGCMAlgorithm(), sym_key, ivValue);
        try {
            decryptBinDataBytes = decryptCipher.doFinal(encryptedProgramDatas);
            return decryptBinDataBytes;
        } catch (IllegalBlockSizeException | BadPaddingException ex) {
            ex.printStackTrace();
            throw new ProgramException(Language.getString("error.bin.decrypt.wrong.program", "Decrypt bin file program data failed."));
        }
    }
}

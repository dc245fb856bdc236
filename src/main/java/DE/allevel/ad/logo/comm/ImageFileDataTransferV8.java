/*
 * Stands in for a device connection by keeping a whole V8 program image in a byte array, imageArr,
 * so reads and writes touch memory instead of hardware. The image is sized by getImageSize, and
 * its first 48 bytes are encrypted with the bin-file key at construction; isReadProtected decrypts
 * the first 32 of them to read the protection flag. Bin files are written and read as one module
 * id byte followed by the raw image, and the module id is mapped to and from hardware ids 96 and
 * 129.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.model.hardware.Logo8;
import DE.allevel.ad.logo.util.LogoMath;
import DE.allevel.ad.logo.util.MessageUnicodeMemory_V8;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileDataTransferV8 extends ImageFileDataTransfer
{
    protected final int HEADER_LEN = 32;
    /**
     * Index inside the decrypted header whose value 1 marks the image as read protected.
     */
    protected final int PROTECTED_BYTE_INDEX = 7;

    // Module id byte stored in front of the image in the bin file
    protected int moduleid;


    public int readByte(int adr)
    {
        // Single-byte reads are not backed by the image; every address yields 0xff.
        return 0xff;
    }


    public ImageFileDataTransferV8() {
        // Must be allocated before initSecurityBytes, which reads and rewrites its start; a
        // subclass override of getImageSize is already used here.
        imageArr = new byte[getImageSize()];
        initSecurityBytes();
    }

    protected void initSecurityBytes() {
        byte[] securityBytes = new byte[48];
        for (int i = 0; i < securityBytes.length; i++) {
            securityBytes[i] = imageArr[i];
        }
        securityBytes = LogoMath.symEncrypt(securityBytes, LogoMath.keyForBinFile);
        for (int i = 0; i < securityBytes.length; i++) {
            imageArr[i] = securityBytes[i];
        }
    }

    protected int getImageSize() {
        return Logo8.PROGRAM_SIZE + 30000 + MessageUnicodeMemory_V8.UNICODE_MEMORY_SIZE;
    }

    public int[] readByteArray(int adr, int count)
    {
        int[] byteArray = new int[count];
        // Requests running past the end give a zeroed array rather than an exception, e.g. adr =
        // size - 2 with count 4.
        if (adr + count > getImageSize()) {
            return byteArray; // return all zeros;
        }
        for (int i = 0; i < count; i++)
        {
            // Bytes are returned unsigned, so 0xFF arrives as 255.
            byteArray[i] = imageArr[adr+i] & 0xff;
        }
        return byteArray;
    }

    public byte[] uploadProgram(int totalSize) throws TransmissionFailedException
    {
        return imageArr;
    }

    public boolean downloadProgram(int offset, byte[] diagramBytes) throws Exception {
        try {
            System.arraycopy(diagramBytes, 0, imageArr, offset, diagramBytes.length);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean isReadProtected()
    {
        // find out read protection
        byte[] header = new byte[HEADER_LEN];
        System.arraycopy(imageArr, 0, header, 0, HEADER_LEN);
        header = LogoMath.symDecrypt(header, LogoMath.keyForBinFile);
        if (header[PROTECTED_BYTE_INDEX] == 1) {
            return true;
        }
        return false;
    }

    protected int getReadByteRetryTimes() { return 0; }

    protected void writeByte(int adr, int writeValue, int timeout) throws TransmissionFailedException {
    }

    public void setCopyToSDCardTimeout() throws TransmissionFailedException {
    }

    public void writeChecksumForSettingArea() {
    }

    public void writeNextByte(int value) throws TransmissionFailedException {
    }

    public void writeBinToOutputStream(FileOutputStream oStream) throws IOException {
        switch (getHardware().getID()) {
            case 96:
                oStream.write(0x30);
                break;
            case 129:
                oStream.write(0x81);
                break;
            // Any other hardware id is stored as 0xff, which uploadHardwareID reads back as 255.
            default:
                oStream.write(0xff);
                break;
        }
        oStream.write(imageArr);
    }

    public void readBinFromFileInputStream(BufferedInputStream iStream) throws IOException {
        moduleid = iStream.read();
        iStream.read(imageArr);
    }

    public int uploadHardwareID() throws TransmissionFailedException {
        int id = 255;
        switch (moduleid){
            case 0x30:
                id = 96;
                break;
            case 0x81:
                id = 129;
                break;
        }
        return id;
    }

    public void writeHardwareID(int hardwareID) throws TransmissionFailedException {
        switch (hardwareID){
            case 96:
                moduleid = 0x30;
                break;
            case 129:
                moduleid = 0x81;
                break;
        }
    }
}

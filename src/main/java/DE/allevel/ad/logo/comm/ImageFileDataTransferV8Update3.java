/*
 * Variant of the image transfer with a fixed 105216-byte image that is not encrypted at
 * construction and that adds hardware id 131 (module byte 0x83). Read protection comes from a flag
 * set through setSDProtected rather than from the image header, and the security header can be
 * taken out as two byte arrays. Reading a bin file also picks up the modification params stored
 * after the image.
 */
package DE.allevel.ad.logo.comm;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileDataTransferV8Update3 extends ImageFileDataTransferV8_1Update {
    /**
     * Only the value 1 counts as protected, so 0xff reads as unprotected until setSDProtected is
     * called.
     */
    protected byte sdProtected = (byte) 0xff; // set it invalid at first

    protected int getImageSize() {
        int imageSize = 105216;
        return imageSize;
    }

    /**
     * Overridden empty so the constructor leaves the start of the image unencrypted.
     */
    protected void initSecurityBytes() {}

    public void writeBinToOutputStream(FileOutputStream oStream) throws IOException {
        switch (getHardware().getID()) {
            case 96:
                oStream.write(0x30);
                break;
            case 129:
                oStream.write(0x81);
                break;
            case 131:
                oStream.write(0x83);
                break;
            default:
                oStream.write(0xff);
        }
        oStream.write(imageArr);
    }

    public byte[] getSecurityHeaderPart1() {
        // Header part 1 is image bytes 0 to 319, and part 2 is bytes 320 to 367. Casting back to
        // byte gives the stored bytes again.
        int[] result = readByteArray(0, 320);
        byte[] res = new byte[result.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = (byte) result[i];
        }
        return res;
    }

    public byte[] getSecurityHeaderPart2() {
        int[] result = readByteArray(320, 48);
        byte[] res = new byte[result.length];
        for (int i = 0; i < res.length; i++) {
            res[i] = (byte) result[i];
        }
        return res;
    }

    public void readBinFromFileInputStream(BufferedInputStream iStream) throws IOException {
        moduleid = iStream.read();
        iStream.read(imageArr);
        // After 1 module byte and 105216 image bytes, the params reader skips 131072 - 105216 - 1
        // = 25855 bytes to reach offset 131072 in the file.
        readModificationParamsFromFileInputStream(iStream);
    }

    public int uploadHardwareID() throws TransmissionFailedException {
        // Module bytes other than the three known ones give 255.
        int id = 255;
        switch (moduleid) {
            case 0x30:
                id = 96;
                break;
            case 0x81:
                id = 129;
                break;
            case 0x83:
                id = 131;
        }
        return id;
    }

    public void writeHardwareID(int hardwareID) throws TransmissionFailedException {
        switch (hardwareID) {
            case 96:
                moduleid = 0x30;
                break;
            case 129:
                moduleid = 0x81;
                break;
            case 131:
                moduleid = 0x83;
                break;
        }
    }

    public boolean isReadProtected() {
        boolean readProtected = false;
        if (1 == sdProtected) {
            readProtected = true;
        }
        return readProtected;
    }

    public void setSDProtected(byte sdFlag) {
        sdProtected = sdFlag;
    }
}

/*
 * Moves certificates between this side and a device through a DataTransfer, with each step writing
 * one built request and reading one LogoResponse. Reading goes through uploadCertificate, which
 * requests chunks and recurses until the reported end reaches the total length. Writing is split
 * into a start call, a continue call that recurses over slices of at most 700 bytes, and a finish
 * call carrying the signature. An IOException in any step becomes a TransmissionFailedException
 * with ERROR_READ_TIMEOUT.
 */
package DE.allevel.ad.logo.comm;

import java.io.IOException;
import java.util.Arrays;

public class CertificateDataTransferUtils {

    public static final int RESULT_OK = 0;
    public static final int ERROR_READ_TIMEOUT = 0xf4;
    public static final int MAX_HOST_IP_COUNT = 16;
    private static final int MAX_CERTIFICATE_TRANSFER_SIZE = 700;

    /**
     * The request carries length and start as words, then certType. A non-OK result at any
     * recursion depth makes the whole call return null, and the chunks come back joined in request
     * order.
     */
    public static byte[] uploadCertificate(DataTransfer dataTransfer, int startIndex,
            int length, int certType) throws TransmissionFailedException {
        LogoRequest request = new LogoRequest.Builder("UpCert").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
        request.setWordParameter(length);
        request.setWordParameter(startIndex);
        request.setParameter(certType);
        try {
            dataTransfer.writeBytes(request.getRequestByte());
            LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
            if (RESULT_OK != response.getResult()) {
                return null;
            }
            // Response bytes 0-1 hold the total certificate size and bytes 2-3 the number of bytes
            // this reply covers; the certificate data itself starts at index 5.
            int totallength = response.getUInt16FromParameter(0);
            int offset = response.getUInt16FromParameter(2);
            int endIndex = startIndex + offset;
            byte[] cert = Arrays.copyOfRange(response.getParameter(), 5, response.getParameter().length);

            // E.g. total 1500, start 0, count 700: endIndex 700 < 1500, so the next request starts
            // at 700.
            if (endIndex < totallength) {
                byte[] nextCertPack = uploadCertificate(dataTransfer, (endIndex), totallength, certType);
                if (nextCertPack == null) {
                    return null;
                }
                // This chunk goes first and the recursively fetched remainder is appended after
                // it, which keeps the bytes in their original order.
                byte[] result = Arrays.copyOf(cert, cert.length + nextCertPack.length);
                System.arraycopy(nextCertPack, 0, result, cert.length, nextCertPack.length);
                return result;
            } else {
                return cert;
            }
        } catch (IOException ex) {
            throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
        }
    }

    /**
     * Returns false on a non-OK result rather than throwing, unlike the continue step.
     */
    public static boolean startUpdateCertificateToBM(DataTransfer dataTransfer, int certType)
            throws TransmissionFailedException {
        LogoRequest request = new LogoRequest.Builder("TUStart").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
        request.setParameter(certType);
        try {
            dataTransfer.writeBytes(request.getRequestByte());
            LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
            if (RESULT_OK != response.getResult()) {
                return false;
            }
            return true;
        } catch (IOException ex) {
            throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
        }
    }

    /**
     * Sends certificate bytes from startIndex onward, then recurses from the new end until all are
     * sent. For 1500 bytes the slices are 0-700, 700-1400 and 1400-1500, the last with size 100.
     * startIndex must not exceed certificate.length, or size turns negative and copyOfRange
     * throws.
     */
    public static void continueUpdateCertificateToBM(DataTransfer dataTransfer,byte[] certificate,
            int certType, int startIndex) throws TransmissionFailedException {
        LogoRequest request = new LogoRequest.Builder("TUContinue").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
        // Send the certificate in chunks of at most MAX_CERTIFICATE_TRANSFER_SIZE bytes
        int size = Math.min(certificate.length - startIndex, MAX_CERTIFICATE_TRANSFER_SIZE);

        request.setByteArrayParameter(Arrays.copyOfRange(certificate, startIndex, startIndex+size));

        int endIndex = startIndex + size;
        try {
            dataTransfer.writeBytes(request.getRequestByte());
            LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
            if (RESULT_OK != response.getResult()) {
                System.out.println("RPC TUContinue fail");
                // This exception is not an IOException, so it passes the catch below and reaches
                // the caller with ERROR_UNKNOWN; a failure on any later chunk propagates up the
                // recursion the same way.
                throw new TransmissionFailedException(DataTransfer.ERROR_UNKNOWN);
            }
            if (endIndex < certificate.length) {
                continueUpdateCertificateToBM(dataTransfer,certificate,certType, endIndex);
            }
        } catch (IOException ex) {
            throw new TransmissionFailedException(ERROR_READ_TIMEOUT);
        }
    }

    /**
     * Sends the full signature as one byte array; a non-OK result gives false.
     */
    public static boolean finishUpdateCertificateToBM(DataTransfer dataTransfer,
            byte[] signature,
            int certType) throws TransmissionFailedException {
        LogoRequest request = new LogoRequest.Builder("TUFinish").syncCallFlg(1).needReturnFlg(1).requestFlg(1).build();
        request.setByteArrayParameter(Arrays.copyOfRange(signature, 0, signature.length));

        try {
            dataTransfer.writeBytes(request.getRequestByte());
            LogoResponse response = new LogoResponse(dataTransfer.readBytes(), true);
            if (RESULT_OK != response.getResult()) {
                return false;
            }
            return true;
        } catch (IOException ex) {
            System.out.println("RPC TUFinish fail");
            throw new TransmissionFailedException(ERROR_READ_TIMEOUT);

        }

    }
}

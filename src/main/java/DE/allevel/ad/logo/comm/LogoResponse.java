/*
 * Decodes the header of a received frame into its length and signed result, and copies the
 * parameter bytes when asked to. The accessors read by offset from that private copy, so the raw
 * array can be reused by the caller.
 */
package DE.allevel.ad.logo.comm;

import java.util.Arrays;

/**
 * A response telegram from a base module or text display. The frame is the one described at
 * {@link LogoRequest}: a 16-byte header (total length, command, flags, result) and the
 * parameter bytes, multi-byte values least significant byte first.
 */
public class LogoResponse {

    private final int length;
    private final int result;
    private final byte[] parameter;

    /**
     * @param raw           the bytes read from the device
     * @param withParameter true when raw holds the whole frame; false when only the header is
     *                      to be read (e.g. to learn how many bytes are still to come)
     */
    public LogoResponse(byte[] raw, boolean withParameter) {
        // Input shorter than a header is not rejected. It yields length 0, result −1 and no
        // parameters, so a caller comparing the result with 0 sees a failure.
        if (raw == null || raw.length < LogoRequest.HEADER_LENGTH) {
            this.length = 0;
            this.result = -1;
            this.parameter = new byte[0];
            return;
        }
        this.length = (raw[0] & 0xFF) | ((raw[1] & 0xFF) << 8);
        // The cast to short sign-extends, so bytes FF FF give −1 rather than 65535.
        this.result = (short) ((raw[LogoRequest.OFFSET_RESULT] & 0xFF)
                | ((raw[LogoRequest.OFFSET_RESULT + 1] & 0xFF) << 8));
        // Parameters run from offset 16 to the header's length, clamped between 16 and raw.length.
        // Length 20 with 18 bytes received copies 2 bytes; a header claiming less than 16 copies
        // none.
        int end = Math.min(Math.max(length, LogoRequest.HEADER_LENGTH), raw.length);
        this.parameter = withParameter ? Arrays.copyOfRange(raw, LogoRequest.HEADER_LENGTH, end) : new byte[0];
    }

    /** Total length of the frame as the header gives it, header included. */
    public int getLength() {
        return length;
    }

    public int getResult() {
        return result;
    }

    public byte[] getParameter() {
        // Returns a copy so a caller cannot change the stored bytes.
        return parameter.clone();
    }

    /** The parameter bytes as unsigned values. */
    public int[] getParameterByteArray() {
        int[] values = new int[parameter.length];
        for (int i = 0; i < parameter.length; i++) {
            values[i] = parameter[i] & 0xFF;
        }
        return values;
    }

    public byte getByteFromParameter(int start) {
        // Returned signed; a start outside the parameters throws ArrayIndexOutOfBoundsException
        // here and in the other accessors.
        return parameter[start];
    }

    public int getUInt8FromParameter(int start) {
        return parameter[start] & 0xFF;
    }

    public int getUInt16FromParameter(int start) {
        return (parameter[start] & 0xFF) | ((parameter[start + 1] & 0xFF) << 8);
    }

    /** INT32 from four bytes. */
    public int getIntFromParameter(int start) {
        return LogoResponseUtil.getIntFromParameter(getParameterByteArray(), start);
    }

    /** INT32 from four bytes, widened to long (so -1 stays -1). */
    public long getLongFromParameter(int start) {
        return getIntFromParameter(start);
    }
}

/*
 * Collects a command name, three flag bits and parameter bytes, then serialises them into one
 * frame. A request is built in two steps: Builder fixes the command and flags, then the setter
 * calls append parameters in call order. getRequestByte reflects every byte appended so far, so it
 * must be called after the last setter.
 */
package DE.allevel.ad.logo.comm;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A request telegram to a base module or text display over TCP. The answer is read with
 * {@link LogoResponse}, which uses the same frame.
 *
 * <pre>
 * offset size
 *  0      2   total length of the frame, header included (uint16, least significant byte first)
 *  2     11   command name, ASCII, padded with 0 (e.g. "GetIp", "StartDownV2")
 * 13      1   flags: bit 0 syncCall, bit 1 needReturn, bit 2 request
 * 14      2   result (int16): 0 in a request; the device's answer code in a response
 * 16      n   parameters, in the order they were set; words and double words least
 *             significant byte first
 * </pre>
 *
 * A frame without parameters is 16 bytes long, so a response whose length is 16 + n carries n
 * parameter bytes.
 */
public class LogoRequest {

    static final int HEADER_LENGTH = 16;
    static final int COMMAND_LENGTH = 11;
    static final int OFFSET_COMMAND = 2;
    static final int OFFSET_FLAGS = 13;
    static final int OFFSET_RESULT = 14;

    static final int FLAG_SYNC_CALL = 0x01;
    static final int FLAG_NEED_RETURN = 0x02;
    static final int FLAG_REQUEST = 0x04;

    /** setParameterIntArray mode: one byte per value. */
    static final int MODE_BYTE = 0;
    /** setParameterIntArray mode: one word per value. */
    static final int MODE_WORD = 1;
    /** setParameterIntArray mode: one double word per value. */
    static final int MODE_DOUBLE_WORD = 2;

    private final String command;
    private final int flags;
    private final ByteArrayOutputStream parameter = new ByteArrayOutputStream();

    private LogoRequest(Builder builder) {
        this.command = builder.command;
        // Any non-zero argument to a Builder flag method sets its bit. For example,
        // syncCallFlg(1), needReturnFlg(1) and requestFlg(1) give flags 0x07, and a Builder with
        // no flag calls gives 0.
        this.flags = (builder.syncCallFlg != 0 ? FLAG_SYNC_CALL : 0)
                | (builder.needReturnFlg != 0 ? FLAG_NEED_RETURN : 0)
                | (builder.requestFlg != 0 ? FLAG_REQUEST : 0);
    }

    public static class Builder {
        private final String command;
        private int syncCallFlg;
        private int needReturnFlg;
        private int requestFlg;

        public Builder(String command) {
            // The check counts chars against the 11-byte field. getRequestByte encodes the name as
            // US_ASCII, one byte per char, and shorter names leave the rest of the field zero.
            if (command == null || command.length() > COMMAND_LENGTH) {
                throw new IllegalArgumentException("Illegal command: " + command);
            }
            this.command = command;
        }

        public Builder syncCallFlg(int flag) {
            this.syncCallFlg = flag;
            return this;
        }

        public Builder needReturnFlg(int flag) {
            this.needReturnFlg = flag;
            return this;
        }

        public Builder requestFlg(int flag) {
            this.requestFlg = flag;
            return this;
        }

        public LogoRequest build() {
            return new LogoRequest(this);
        }
    }

    /** Appends one byte. */
    public void setParameter(int value) {
        // Only the low 8 bits are kept; for example, 0x1234 appends 0x34.
        parameter.write(value & 0xFF);
    }

    /** Appends a word, least significant byte first. */
    public void setWordParameter(int value) {
        parameter.write(value & 0xFF);
        // The mask keeps bits 8 to 15 whatever the sign, so 0x1234 appends 0x34 then 0x12.
        parameter.write((value >> 8) & 0xFF);
    }

    /** Appends a double word, least significant byte first. */
    public void setDoubleWordParameter(int value) {
        // Low word first, then high word: 0x12345678 appends 78 56 34 12.
        setWordParameter(value);
        setWordParameter(value >> 16);
    }

    public void setByteArrayParameter(byte[] value) {
        // The whole array is appended; a null array throws NullPointerException from value.length.
        parameter.write(value, 0, value.length);
    }

    /**
     * Appends every value as a byte (mode 0), a word (mode 1) or a double word (mode 2).
     */
    public void setParameterIntArray(int[] values, int mode) {
        // The mode is checked per value. An empty array appends nothing and never throws, while a
        // bad mode with a non-empty array throws on the first value before anything is appended.
        for (int value : values) {
            switch (mode) {
            case MODE_BYTE:
                setParameter(value);
                break;
            case MODE_WORD:
                setWordParameter(value);
                break;
            case MODE_DOUBLE_WORD:
                setDoubleWordParameter(value);
                break;
            default:
                throw new IllegalArgumentException("Illegal mode: " + mode);
            }
        }
    }

    public byte[] getRequestByte() {
        int length = HEADER_LENGTH + parameter.size();
        // The length field has 16 bits, so more than 65535 − 16 = 65519 parameter bytes cannot be
        // described and are refused.
        if (length > 0xFFFF) {
            throw new IllegalStateException("Request too long: " + length);
        }
        byte[] frame = new byte[length];
        // Length, low byte first; a frame with 4 parameter bytes starts 0x14 0x00.
        frame[0] = (byte) length;
        frame[1] = (byte) (length >> 8);
        byte[] name = command.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(name, 0, frame, OFFSET_COMMAND, name.length);
        // The result bytes at offsets 14 and 15 stay 0 from the new array, as a request requires.
        frame[OFFSET_FLAGS] = (byte) flags;
        System.arraycopy(parameter.toByteArray(), 0, frame, HEADER_LENGTH, parameter.size());
        return frame;
    }
}

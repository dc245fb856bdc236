package DE.allevel.ad.logo.model.visitor.build;

public class UDFConstants {
    public final static int MAX_TYPE = 32;
    public final static int MAX_MACRO = 64;
    public final static int GUID_LEN = 8;
    public final static int MACRO_NAME_LEN = 8;
    public final static int MACRO_USER_DEFINED_NAME_LEN_LOGO7 = 8;
    public final static int MACRO_USER_DEFINED_NAME_LEN_LOGO8 = 12;
    public final static int PASSWORD_LEN = 10;
    public final static int MAX_INPUT = 8;
    public final static int MAX_OUTPUT = 4;
    public final static int MAX_PARAM = 8;
    public final static int PARAM_NAME_LEN = 4;
    public final static int MACRO_LINE_LEN = 86;
    public final static int MAX_OVERLAP_DEPTH = 8;
    public final static int MAX_PROGRAM_LINE = 500;
    public final static int TOP_UDF_LEN_LOGO7 = 58;
    public final static int TOP_UDF_LEN_LOGO8 = 62;

    /**
     * Get the calculated index within the memory area covered by UDF. 
     * 
     * @param paEncoding A PA type encoding.
     * @return The index, e.g. can be used directly as array index.
     */
    public static int getPackedIndex(int paEncoding) {
        paEncoding &= 0xffff;    // For safety.
        // Maps three 0x40-wide PA ranges onto one contiguous index: 0x81..0xC0 to 0x00..0x3F,
        // 0x1C1..0x200 to 0x40..0x7F, and 0x321..0x360 to 0x80..0xBF. For example, 0x1C5 maps to
        // 0x44. Any value outside these ranges returns -1.
        if (paEncoding >= 0x81 && paEncoding < 0xC1) {
            return paEncoding - 0x81;
        } else if (paEncoding >= 0x1C1 && paEncoding < 0x201) {
            return paEncoding - 0x1C1 + 0x40;
        } else if (paEncoding >= 0x321 && paEncoding < 0x361) {
            return paEncoding - 0x321 + 0x80;
        }
        return -1;
    }

    /**
     * Get the PA-type encoding for one packed index. 
     * 
     * @param packedIndex An index in the memory area covered by UDF.
     * @return A PA-type encoding.
     */
    public static int getPAEncoding(int packedIndex) {
        // Inverse of getPackedIndex, so 0x85 maps to 0x326. Indexes from 0xC0 up, and negative
        // indexes, return -1.
        if (packedIndex >= 0x0 && packedIndex < 0x40) {
            return packedIndex + 0x81;
        } else if (packedIndex >= 0x40 && packedIndex < 0x80) {
            return packedIndex - 0x40 + 0x1C1;
        } else if (packedIndex >= 0x80 && packedIndex < 0xC0) {
            return packedIndex - 0x80 + 0x321;
        }
        return -1;
    }
}

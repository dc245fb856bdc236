package DE.allevel.ad.logo.comm;

public class LogoResponseUtil {
    /**
     * Get INT32 with specified start index.
     * INT32 combines four bytes in the parameter, least significant byte first.
     */
    public static int getIntFromParameter(int[] parameter, int start){
        // Needs four values from start; with length 6, start may be at most 2.
        if(start > parameter.length - 4){
            throw new IllegalArgumentException();
        }
        // Bytes 0x01, 0x02, 0, 0 give 513.
        int ret = parameter[start++] & 0xFF;
        ret |= (parameter[start++] & 0xFF) << 8;
        ret |= (parameter[start++] & 0xFF) << 16;
        ret |= (parameter[start++] & 0xFF) << 24;
        return ret;
    }
}

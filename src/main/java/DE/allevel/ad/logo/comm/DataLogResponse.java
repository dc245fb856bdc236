package DE.allevel.ad.logo.comm;

/**
 * Holds a data log byte array together with the result code of the response that carried it; the
 * no-argument form leaves the data null and the result -1.
 */
public class DataLogResponse {


    public static final int RESULT_DATA_OVER = 2;
    private byte[] dataLog = null;
    private int responseResult = -1;


    public DataLogResponse() {
    }

    public DataLogResponse(byte[] dataLog, int responseResult) {
        this.dataLog = dataLog;
        this.responseResult = responseResult;
    }

    public byte[] getDataLog() {
        return dataLog;
    }

    public int getResponseResult() {
        return responseResult;
    }
}

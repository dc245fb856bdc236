package DE.allevel.ad.logo.util.cloud;

public class CloudUtils {
    /**
     * Non-numeric major or minor parts throw NumberFormatException.
     */
    public static boolean isCloudFunctionSupported(String strFWVersion){
        String[] arrayMin = "1.83.0".split("\\.");
        String[] arrayCurrent = strFWVersion.split("\\.");

        if(Integer.parseInt(arrayCurrent[0])<Integer.parseInt(arrayMin[0])){
            return false;
        }
        // a newer major version supports the cloud function regardless of the minor version
        if(Integer.parseInt(arrayCurrent[0])>Integer.parseInt(arrayMin[0])){
            return true;
        }
        // Patch is never compared, so 1.83.0 and 1.83.9 pass but 1.82.9 fails.
        if(Integer.parseInt(arrayCurrent[1])<Integer.parseInt(arrayMin[1])){
            return false;
        }
        return true;
    }
}

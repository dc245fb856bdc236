package DE.allevel.ad.logo.model.hardware;

import java.util.Dictionary;

/**
 * Special Unknown which only occurs if trying to read a hardware ID of a
 * device that is not in the right password state as not supported.
 *
 */
public class AccessFailedUnknown extends Unknown {
    static final long serialVersionUID = 1;

    private int unknownSerializedDataVersion = 1;

    static { cSystemInfoDict.put("AccessFailedUnknown", getSystemInfo()); }

    //get Icon name that represents the type of this class
    @Override
    protected String getIconName(){return "UnknownIcon.gif";}


    /**
     * Fixed sort position for this class.
     */
    @Override
    public int getOrder(){
        return 10001;
    }

    /*
     * Returns the default system info
     */
    static protected Dictionary getSystemInfo() {
        // Delegates so the static registration and direct callers of getSystemInfoDefault get the
        // same content.
        return getSystemInfoDefault();
    }

    /*
     * Can be called if a specific Logo class provides no unique definition
     */
    public static Dictionary getSystemInfoDefault() {
        // Every key except clockOneProtection keeps the value from Logo4's system info.
        Dictionary dict = Logo4.getSystemInfo(); // use information from Logo4
        dict.put("clockOneProtection", Boolean.FALSE); // overwrite protection mode: do not check for clockOneProtection
        return dict;
    }
}

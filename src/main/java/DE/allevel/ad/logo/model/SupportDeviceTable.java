package DE.allevel.ad.logo.model;

/**
 * Property key for the supported device type.
 */

public interface SupportDeviceTable {
    /**
     * The value is a property key, so stored data and lookups depend on this exact spelling.
     */
    public static final String PROP_SUPPORT_DEVICE_TYPE = "supprotDeviceType";
}

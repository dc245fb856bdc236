/*
 * Declares the shared property key for a supported device type.
 */
package DE.allevel.ad.logo.model;

public interface SupportDeviceTable
{
  public final static String PROP_SUPPORT_DEVICE_TYPE = "supprotDeviceType";
}

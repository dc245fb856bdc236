/*
 * Declares a single method that supplies device type names as a string array.
 */
package DE.allevel.ad.logo.model;

public interface INetworkDeviceList {

    String[] getDeviceTypeList();
    
}

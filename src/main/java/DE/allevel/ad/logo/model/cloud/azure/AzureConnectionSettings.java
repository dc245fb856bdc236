/*
 * Reads Azure IoT Hub settings from a fixed-layout byte block into a hub URL, a device ID and a
 * device primary key; they count as valid once the URL and the ID are both non-empty.
 */
package DE.allevel.ad.logo.model.cloud.azure;

import DE.allevel.ad.logo.model.cloud.IConnectionSettings;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.cloud.Cloud;

import java.util.Arrays;

public class AzureConnectionSettings implements IConnectionSettings{
    private String iotHubUrl;
    private String deviceId;
    private String devicePrimaryKey;

    public String getIotHubUrl() {
        return iotHubUrl;
    }

    public void setIotHubUrl(String iotHubUrl) {
        this.iotHubUrl = iotHubUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDevicePrimaryKey() {
        return devicePrimaryKey;
    }

    public void setDevicePrimaryKey(String devicePrimaryKey) {
        this.devicePrimaryKey = devicePrimaryKey;
    }

    @Override
    public Cloud getCloudType() {
        return Cloud.Azure;
    }

    @Override
    public byte[] getBytes() {
        return null;
    }

    @Override
    public boolean loadBytes(byte[] datas) {
        // 323 bytes is the shortest block accepted; anything shorter, or null, returns false with
        // the fields unchanged.
        if ( datas == null || datas.length < 323) {
            return false;
        }
        // Bytes 0 and 128 are skipped. The URL takes bytes 1 to 127 and the ID bytes 129 to 257,
        // each trimmed of padding.
        iotHubUrl = new String(Arrays.copyOfRange(datas, 1, 128)).trim();
        deviceId = new String(Arrays.copyOfRange(datas, 129, 258)).trim();
        // The key runs to the end of the array, so a 323-byte block gives it 65 bytes before
        // trimming.
        devicePrimaryKey = new String(Arrays.copyOfRange(datas, 258, datas.length)).trim();
        return true;
    }

    @Override
    public boolean isValid() {
        // The primary key is not checked.
        return !Util.isEmptyString(deviceId) && !Util.isEmptyString(iotHubUrl);
    }

    

}

/*
 * Holds the values that an Azure IoT Hub registration collects: hub name, its primary connection
 * string, host URL, the chosen device ID and key, and a list of existing device IDs. Only
 * existingDeviceId has a non-null default; the other fields are null until they are set, and every
 * setter stores its argument as is.
 */
package DE.allevel.ad.logo.model.cloud.azure;

import DE.allevel.ad.logo.model.cloud.ICloudRegisterParameters;

import java.util.ArrayList;
import java.util.List;

public class AzureRegisterParameters implements ICloudRegisterParameters {
    private String iotHubName;
    private String iotPrimaryConnectionString;
    /**
     * Starts empty rather than null, though setExistingDeviceId can replace it with any list
     * reference, null included.
     */
    private List<String> existingDeviceId = new ArrayList<>();
    private String deviceId;
    private String iotHubHostUrl;
    private String devicePrimaryKey;
    
    public List<String> getExistingDeviceId() {
        return existingDeviceId;
    }

    public void setExistingDeviceId(List<String> existingDeviceId) {
        this.existingDeviceId = existingDeviceId;
    }

    public String getIotHubName() {
        return iotHubName;
    }

    public void setIotHubName(String iotHubName) {
        this.iotHubName = iotHubName;
    }

    public String getIotPrimaryConnectionString() {
        return iotPrimaryConnectionString;
    }

    public void setIotPrimaryConnectionString(String iotPrimaryConnectionString) {
        this.iotPrimaryConnectionString = iotPrimaryConnectionString;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getIotHubHostUrl() {
        return iotHubHostUrl;
    }

    public void setIotHubHostUrl(String iotHubHostUrl) {
        this.iotHubHostUrl = iotHubHostUrl;
    }

    public String getDevicePrimaryKey() {
        return devicePrimaryKey;
    }

    public void setDevicePrimaryKey(String devicePrimaryKey) {
        this.devicePrimaryKey = devicePrimaryKey;
    }
}

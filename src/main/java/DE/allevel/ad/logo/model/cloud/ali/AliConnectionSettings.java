/*
 * Turns a fixed-layout byte block into Alibaba connection settings, pulling out a host URL, a
 * device name and a topic type from set offsets, and judges validity by the device name alone.
 */
package DE.allevel.ad.logo.model.cloud.ali;

import DE.allevel.ad.logo.model.cloud.IConnectionSettings;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.cloud.Cloud;

import java.util.Arrays;

public class AliConnectionSettings implements IConnectionSettings {
    private String mqttHostUrl;
    private int topicType;
    private String deviceName;

    @Override
    public Cloud getCloudType() {
        return Cloud.Alibaba;
    }

    @Override
    public byte[] getBytes() {
        return null;
    }

    @Override
    public boolean loadBytes(byte[] datas) {
        // Index 228 is the last byte read, so 229 bytes is the shortest usable block; a null or
        // shorter array returns false and leaves the earlier values untouched.
        if ( datas != null && datas.length >= 229) {
            // Byte 0 is skipped, and copyOfRange excludes its end, so the URL spans bytes 1 to 127
            // and the name spans bytes 162 to 194. Both are decoded with the platform default
            // charset, and trim strips space and NUL padding.
            mqttHostUrl = new String(Arrays.copyOfRange(datas, 1, 128)).trim();
            deviceName = new String(Arrays.copyOfRange(datas, 162, 195)).trim();
            // A Java byte is signed, so stored values from 128 to 255 come out negative.
            topicType = datas[228];
            return true;
        }
        return false;
    }

    @Override
    public boolean isValid() {
        return !Util.isEmptyString(deviceName);
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMqttHostUrl() {
        return mqttHostUrl;
    }

    public void setMqttHostUrl(String mqttHostUrl) {
        this.mqttHostUrl = mqttHostUrl;
    }

    public int getTopicType() {
        return topicType;
    }
}

/*
 * Plain holder for a cloud device's name, secret and MQTT host URL, filled through setters and
 * compared by value.
 */
package DE.allevel.ad.logo.model.cloud.ali;

import java.util.Objects;

/**
 * A device registered in the cloud: its name, its secret and the MQTT host it connects to.
 * Devices are the same when name and secret are.
 */
public class Device {

    private String deviceName;
    private String deviceSecret;
    private String mqttHostUrl;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSecret() {
        return deviceSecret;
    }

    public void setDeviceSecret(String deviceSecret) {
        this.deviceSecret = deviceSecret;
    }

    public String getMqttHostUrl() {
        return mqttHostUrl;
    }

    public void setMqttHostUrl(String mqttHostUrl) {
        this.mqttHostUrl = mqttHostUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Device)) {
            return false;
        }
        Device other = (Device) obj;
        // The host URL is left out, so two devices that differ only in their host compare equal
        // and share one entry in a hash set; Objects.equals lets either field be null.
        return Objects.equals(deviceName, other.deviceName) && Objects.equals(deviceSecret, other.deviceSecret);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, which keeps the two consistent; changing name or
        // secret while the device sits in a hashed collection leaves it unfindable there.
        return Objects.hash(deviceName, deviceSecret);
    }
}

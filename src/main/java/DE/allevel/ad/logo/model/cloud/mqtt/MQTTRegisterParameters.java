/*
 * Holds the values that an MQTT registration collects: broker address and port, client ID, user
 * name and password, an authentication type, broker and device certificate and key file paths, and
 * publish and subscribe topics with their QoS levels. Nothing is validated; each setter stores
 * whatever it is given.
 */
package DE.allevel.ad.logo.model.cloud.mqtt;

import DE.allevel.ad.logo.model.cloud.ICloudRegisterParameters;

public class MQTTRegisterParameters implements ICloudRegisterParameters {
    /**
     * Text fields start as "" instead of null, so callers can read them without null checks before
     * anything is set.
     */
    private String brokerUrl = "";
    /**
     * Port, auth type and both QoS values start at -1. Ports and QoS levels are never negative, so
     * -1 lets a caller tell a field that is still unset from a real value.
     */
    private int port = -1;
    private String clientId = "";
    private String userName = "";
    private String password = "";
    /**
     * Stored as a plain int with no range check, so any value a caller passes is kept.
     */
    private int authType = -1;
    /**
     * Paths are stored only as text; this class never opens or checks the files.
     */
    private String brokerCertFilePath = "";
    private String deviceCertFilePath = "";
    private String deviceKeyFilePath = "";
    private String publishTopic = ""; 
    private int publishQoS = -1;
    private String subscribeTopic = "";
    private int subscribeQoS = -1;

    public String getBrokerUrl() {
        return brokerUrl;
    }

    public void setBrokerUrl(String brokerUrl) {
        this.brokerUrl = brokerUrl;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getBrokerCertFilePath() {
        return brokerCertFilePath;
    }

    public void setBrokerCertFilePath(String brokerCertFilePath) {
        this.brokerCertFilePath = brokerCertFilePath;
    }

    public String getDeviceCertFilePath() {
        return deviceCertFilePath;
    }

    public void setDeviceCertFilePath(String deviceCertFilePath) {
        this.deviceCertFilePath = deviceCertFilePath;
    }

    public String getDeviceKeyFilePath() {
        return deviceKeyFilePath;
    }

    public void setDeviceKeyFilePath(String deviceKeyFilePath) {
        this.deviceKeyFilePath = deviceKeyFilePath;
    }

    public String getPublishTopic() {
        return publishTopic;
    }

    public void setPublishTopic(String publishTopic) {
        this.publishTopic = publishTopic;
    }

    public int getPublishQoS() {
        return publishQoS;
    }

    public void setPublishQoS(int publishQoS) {
        this.publishQoS = publishQoS;
    }

    public String getSubscribeTopic() {
        return subscribeTopic;
    }

    public void setSubscribeTopic(String subscribeTopic) {
        this.subscribeTopic = subscribeTopic;
    }

    public int getSubscribeQoS() {
        return subscribeQoS;
    }

    public void setSubscribeQoS(int subscribeQoS) {
        this.subscribeQoS = subscribeQoS;
    }

}

/*
 * Fills MQTT broker settings from a fixed-layout byte block: broker URL, client ID, and publish
 * and subscribe topics, each decoded as UTF-8. Device and server names are not kept; their getters
 * return null and their setters discard the value. Validity needs a client ID and a broker URL but
 * not the topics.
 */
package DE.allevel.ad.logo.model.cloud.mqtt;

import DE.allevel.ad.logo.model.cloud.IConnectionSettings;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.cloud.Cloud;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class MQTTConnectionSettings implements IConnectionSettings {
    /**
     * All four fields start as empty strings, so the getters return "" rather than null before
     * loadBytes succeeds.
     */
    private String brokerUrl = "";
    private String clientId = ""; 
    
    private String publishTopic = "";
    private String subscribeTopic = "";

    @Override
    public Cloud getCloudType() {
        return Cloud.MQTT;
    }

    @Override
    public String getDeviceName() {
        return null;
    }

    @Override
    public void setDeviceName(String deviceName) {
        
    }

    @Override
    public String getServerName() {
        return null;
    }

    @Override
    public void setServerName(String serverName) {
        
    }

    public String getBrokerUrl() {
        return brokerUrl;
    }

    public void setBrokerUrl(String brokerUrl) {
        this.brokerUrl = brokerUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public byte[] getBytes() {
        return null;
    }

    @Override
    public boolean loadBytes(byte[] datas) {
        // 2566 bytes are required, even though the last byte read is at index 2563.
        if (datas != null && datas.length >= 2566) {
            try {
                // Each range excludes its end: client ID bytes 259 to 513, broker URL 1 to 255,
                // publish topic 1540 to 2050, and subscribe topic 2053 to 2563.
                clientId = new String(Arrays.copyOfRange(datas, 259, 514), "UTF-8").trim();
                brokerUrl = new String(Arrays.copyOfRange(datas, 1, 256),"UTF-8").trim();
                publishTopic = new String(Arrays.copyOfRange(datas, 1540, 2051),"UTF-8").trim();
                subscribeTopic = new String(Arrays.copyOfRange(datas, 2053, 2564),"UTF-8").trim();
                return true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean isValid() {
        return !Util.isEmptyString(clientId) && !Util.isEmptyString(brokerUrl);
    }

    public String getPublishTopic() {
        return publishTopic;
    }

    public String getSubscribeTopic() {
        return subscribeTopic;
    }
}

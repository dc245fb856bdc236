/*
 * Lists the cloud connection targets, each paired with a fixed integer code that getCloudCode
 * returns.
 */
package DE.allevel.ad.logo.util.cloud;

public enum Cloud {
    DEFAULT(0),
    AWS(1),
    Azure(2),
    Alibaba(3),
    MQTT(4);

    /**
     * Only the constructor assigns this value.
     */
    private int cloudCode;

    Cloud(int cloudCode) {
        this.cloudCode = cloudCode;
    }

    public int getCloudCode() {
        return this.cloudCode;
    }
}

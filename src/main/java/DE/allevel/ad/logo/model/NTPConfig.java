/*
 * Plain holder for NTP settings: time zone offset, server IP, whether the server is on, and the
 * last sync value. The setters store values without checks, and serverIp stays null until it is
 * set.
 */
package DE.allevel.ad.logo.model;

/**
 * NTP配置模型类
 */
public class NTPConfig {
    private int timezoneOffset;      // 时区偏移
    private String serverIp;         // NTP服务器IP
    private boolean serverEnabled;   // 是否启用NTP服务器
    private long lastSync;          // 上次同步时间

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public boolean isServerEnabled() {
        return serverEnabled;
    }

    public void setServerEnabled(boolean serverEnabled) {
        this.serverEnabled = serverEnabled;
    }

    public long getLastSync() {
        return lastSync;
    }

    public void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }
}

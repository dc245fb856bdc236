/*
 * Immutable value object for hash-based maps: two keys are equal exactly when both port and ip
 * match, and hashCode is built from the same two fields, so equal keys always hash alike.
 */
package DE.allevel.ad.logo.comm;

import java.util.Objects;

/**
 * Key of an HTTPS data transfer: the device's IP address and port.
 */
public class HttpsDataTransferMapKey {

    private final String ip;

    private final int port;

    public HttpsDataTransferMapKey(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpsDataTransferMapKey)) {
            return false;
        }
        HttpsDataTransferMapKey other = (HttpsDataTransferMapKey) obj;
        // Objects.equals lets two keys with a null ip match instead of throwing.
        return port == other.port && Objects.equals(ip, other.ip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, Integer.valueOf(port));
    }
}

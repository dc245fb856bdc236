/*
 * Two kinds of device connection: Normal or Dynamic.
 */
package DE.allevel.ad.net.handler;

public enum DeviceConnectionType {
	Normal, Dynamic
}

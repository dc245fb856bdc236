/*
 * Holds what one scan answer said about a device, fixed at construction since every field is
 * final. DeviceScanner.parseAnswer builds it from a UDP answer and marks it UDP_BROADCAST. The
 * type code is kept as a plain int, and getDeviceClass turns it into a model class through the
 * Application singleton only when asked.
 */
package DE.allevel.ad.net.scan;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.net.model.device.DeviceType;

/**
 * A device that answered a scan: its addresses, name, kind and type code, and how it was found.
 */
public class DeviceInfo {

	/** How a device was last found: by a TCP connection or by the UDP broadcast scan. */
	public enum ScanMethod {
		TCP_DATATRANSFER, UDP_BROADCAST
	}

	private final String ip;
	private final String mac;
	private final String mask;
	private final String gateway;
	private final String deviceName;
	private final DeviceType deviceType;
	/**
	 * When built by DeviceScanner.parseAnswer this lies between 0 and 65535, because it is read
	 * from two unsigned bytes.
	 */
	private final int fwSeries;
	private final ScanMethod scanMethod;

	/**
	 * @param fwSeries the type code of the device model (IEthernetDevice.TYPE_CODE_*)
	 */
	public DeviceInfo(String ip, String mac, String mask, String gateway, String deviceName,
			DeviceType deviceType, int fwSeries, ScanMethod scanMethod) {
		this.ip = ip;
		this.mac = mac;
		this.mask = mask;
		this.gateway = gateway;
		this.deviceName = deviceName;
		this.deviceType = deviceType;
		this.fwSeries = fwSeries;
		this.scanMethod = scanMethod;
	}

	public String getIp() {
		return ip;
	}

	/** Six hexadecimal pairs in capitals joined by '-', e.g. 00-1B-1B-12-34-56. */
	public String getMac() {
		return mac;
	}

	public String getMask() {
		return mask;
	}

	public String getGateway() {
		return gateway;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public int getFWSeries() {
		return fwSeries;
	}

	/** The device model class of the type code, or null for a code the program does not know. */
	public Class getDeviceClass() {
		// Not cached: every call asks the Application singleton again for the class of the stored
		// code.
		return Application.getInstance().getClassByTypeCode(fwSeries);
	}

	public ScanMethod getScanMethod() {
		return scanMethod;
	}
}

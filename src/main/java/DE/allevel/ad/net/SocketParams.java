/*
 * Holds the three address strings exactly as given, with no parsing or checks, and offers them
 * only through getters.
 */
package DE.allevel.ad.net;

/**
 * Address of a device on Ethernet: IP address, subnet mask and gateway.
 */
public class SocketParams {

	private String ip;

	private String mask;

	private String gateWay;

	public SocketParams(String ip, String mask, String gateWay) {
		this.ip = ip;
		this.mask = mask;
		this.gateWay = gateWay;
	}

	public String getIP() {
		return ip;
	}

	public String getMask() {
		return mask;
	}

	public String getGateWay() {
		return gateWay;
	}
}
